package com.dallatia.rxcam.timebar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Model of one playback window's time bar: the day shown (month 1-based) with its recorded
 * ranges, the time under the cursor, the visible part of the day (a span of seconds chosen by
 * zoom, starting at a scroll position), and the conversions between an x position on the bar and
 * a second of the day. Device play times are seconds since 1970 and become the cursor time through
 * getTimeInMillis.
 */
public class TimeBarUtil {
	public static final int DAY_SECONDS = 24 * 3600;

	/** Visible spans in seconds, from the whole day (index 0, the default) down to ten minutes. */
	private static final int[] SPANS = {DAY_SECONDS, 12 * 3600, 6 * 3600, 3 * 3600, 2 * 3600, 3600, 1800, 600};

	private int mYear, mMonth, mDay;
	private List<VideoHourOfDayInfo> mVideoHourOfDayInfoList = new ArrayList<VideoHourOfDayInfo>();
	private Calendar mSelectTime = Calendar.getInstance();
	private int mSpanIndex = 0;
	private int mStartSeconds = 0;
	private int mWidth = 0;

	public TimeBarUtil() {
		setDateDefault();
	}

	/** Seconds of the day of h:m:s. */
	public static int getSecondes(int h, int m, int s) {
		return h * 3600 + m * 60 + s;
	}

	/** A device timestamp (seconds since 1970) as milliseconds for a Calendar. */
	public static long getTimeInMillis(long deviceTimestamp) {
		return deviceTimestamp * 1000L;
	}

	/** A copy of the time under the cursor. */
	public synchronized Calendar getSelectTime() {
		return (Calendar) mSelectTime.clone();
	}

	/**
	 * Puts the cursor where playback of the day starts: at the first recorded range, or at 00:00:00
	 * when the day has none, and scrolls it into view.
	 */
	public synchronized void resetSelectTime() {
		int seconds = 0;
		if (mVideoHourOfDayInfoList.size() > 0) {
			seconds = mVideoHourOfDayInfoList.get(0).getStartSeconds();
		}
		setSelectSeconds(seconds);
	}

	/** Today, with no recordings, the cursor at 00:00:00 and the scroll at the start. */
	public synchronized void setDateDefault() {
		Calendar today = Calendar.getInstance();
		setDay(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH), null);
		mStartSeconds = 0;
	}

	/** Shows the given day (month 1-based) with these ranges (null = none) and resets the cursor. */
	public synchronized void setDay(int year, int month, int day, List<VideoHourOfDayInfo> list) {
		mYear = year;
		mMonth = month;
		mDay = day;
		mVideoHourOfDayInfoList = list != null ? list : new ArrayList<VideoHourOfDayInfo>();
		resetSelectTime();
	}

	public synchronized List<VideoHourOfDayInfo> getVideoHourOfDayInfoList() {
		return mVideoHourOfDayInfoList;
	}

	/** Moves the cursor to a play time and scrolls it into view. */
	public synchronized void setSelectTime(long timeInMillis) {
		mSelectTime.setTimeInMillis(timeInMillis);
		keepSelectVisible();
	}

	/** Moves the cursor to a second of the shown day, kept within the day. */
	public synchronized void setSelectSeconds(int seconds) {
		seconds = Math.max(0, Math.min(DAY_SECONDS - 1, seconds));
		mSelectTime = Calendar.getInstance();
		mSelectTime.clear();
		mSelectTime.set(mYear, mMonth - 1, mDay, seconds / 3600, seconds / 60 % 60, seconds % 60);
		keepSelectVisible();
	}

	/** The second of the day under the cursor. */
	public synchronized int getSelectSeconds() {
		return getSecondes(mSelectTime.get(Calendar.HOUR_OF_DAY), mSelectTime.get(Calendar.MINUTE),
				mSelectTime.get(Calendar.SECOND));
	}

	public synchronized void setWidth(int width) {
		mWidth = width;
	}

	/** First second of the day shown at x = 0. */
	public synchronized int getStartSeconds() {
		return mStartSeconds;
	}

	/** Seconds shown across the whole width. */
	public synchronized int getSpanSeconds() {
		return SPANS[mSpanIndex];
	}

	public synchronized float secondsToX(int seconds) {
		return (seconds - mStartSeconds) * (float) mWidth / SPANS[mSpanIndex];
	}

	/** The second of the day at x, kept within the visible part. */
	public synchronized int xToSeconds(float x) {
		x = Math.max(0, Math.min(mWidth, x));
		int seconds = mStartSeconds;
		if (mWidth > 0) {
			seconds += Math.round(x * SPANS[mSpanIndex] / mWidth);
		}
		return Math.min(DAY_SECONDS - 1, seconds);
	}

	/** reduce true shows more of the day, false less; the cursor is centred when it fits. */
	public synchronized void zoom(boolean reduce) {
		if (reduce) {
			mSpanIndex = Math.max(0, mSpanIndex - 1);
		} else {
			mSpanIndex = Math.min(SPANS.length - 1, mSpanIndex + 1);
		}
		scrollTo(getSelectSeconds() - SPANS[mSpanIndex] / 2);
	}

	/** Back to the whole day. */
	public synchronized void resetScale() {
		mSpanIndex = 0;
		mStartSeconds = 0;
	}

	/** Scrolls back to the start of the day. */
	public synchronized void resetScroll() {
		mStartSeconds = 0;
	}

	/** When the cursor is outside the visible part, scrolls so that it is in the middle. */
	private void keepSelectVisible() {
		int seconds = getSelectSeconds();
		if (seconds < mStartSeconds || seconds >= mStartSeconds + SPANS[mSpanIndex]) {
			scrollTo(seconds - SPANS[mSpanIndex] / 2);
		}
	}

	private void scrollTo(int startSeconds) {
		mStartSeconds = Math.max(0, Math.min(DAY_SECONDS - SPANS[mSpanIndex], startSeconds));
	}
}
