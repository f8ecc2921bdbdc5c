package com.dallatia.rxcamhd.timebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.dallatia.rxcam.customwidget.Intents;
import com.dallatia.rxcam.timebar.TimeBarUtil;
import com.dallatia.rxcam.timebar.VideoHourOfDayInfo;
import com.dallatia.rxcam.timebar.VideoOneDayInfo;
import com.dallatia.rxcam.viewdata.PlayVideoData;
import com.dallatia.rxcamhd.mediamanager.PlayVideoViewerManager;
import com.quavavel.R;

import java.util.List;
import java.util.Locale;

/**
 * The four playback time bars, one row per playback window (rows 1 to 4 from the top). Each bar
 * draws its window's day: the recorded ranges as blocks over an hour scale and a cursor at the
 * time under it (TimeBarUtil.getSelectTime). The zoom buttons change how much of the day a bar
 * shows. Dragging on the bar of a playing window moves its cursor with the finger; on release
 * 1001 (arg1 = window) goes to the handler, which seeks the window to the cursor time. In sync
 * mode every bar follows the dragged one (215 per bar to redraw it).
 */
public class TimeBarsLayout extends ViewGroup {
	private static final int BAR_COUNT = 4;

	/** Scale steps in seconds; the smallest one whose labels do not overlap is used. */
	private static final int[] STEPS = {60, 300, 600, 1800, 3600, 2 * 3600, 3 * 3600, 6 * 3600};

	private TimeBar[] mTimeBars = new TimeBar[BAR_COUNT];
	private TimeBarUtil[] mTimeBarUtils = new TimeBarUtil[BAR_COUNT];
	private Handler mHandler;
	private PlayVideoViewerManager mPlayVideoViewerManager;

	private Paint mBgPaint, mDayPaint, mRecordPaint, mScalePaint, mTextPaint, mNumberPaint, mCursorPaint, mCursorTextPaint;
	private float mDensity;

	public TimeBarsLayout(Context context) {
		this(context, null);
	}

	public TimeBarsLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TimeBarsLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mDensity = getResources().getDisplayMetrics().density;
		float textSize = 10 * getResources().getDisplayMetrics().scaledDensity;
		mBgPaint = newPaint(R.color.timebar_bg);
		mDayPaint = newPaint(R.color.timebar_day);
		mRecordPaint = newPaint(R.color.timebar_record);
		mScalePaint = newPaint(R.color.timebar_scale);
		mTextPaint = newPaint(R.color.timebar_scale);
		mTextPaint.setTextSize(textSize);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mNumberPaint = newPaint(R.color.timebar_scale);
		mNumberPaint.setTextSize(textSize);
		mCursorPaint = newPaint(R.color.timebar_cursor);
		mCursorPaint.setStrokeWidth(2 * mDensity);
		mCursorTextPaint = newPaint(R.color.timebar_cursor);
		mCursorTextPaint.setTextSize(textSize);
		for (int i = 0; i < BAR_COUNT; i++) {
			mTimeBarUtils[i] = new TimeBarUtil();
			mTimeBars[i] = new TimeBar(context, i);
			addView(mTimeBars[i]);
		}
	}

	private Paint newPaint(int colorId) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(getResources().getColor(colorId));
		return paint;
	}

	/** The handler gets 1001 and 215; the manager holds the windows and their days. */
	public void initTimeBarsLayout(Handler handler, PlayVideoViewerManager playVideoViewerManager) {
		mHandler = handler;
		mPlayVideoViewerManager = playVideoViewerManager;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = resolveSize(Math.round(BAR_COUNT * 32 * mDensity), heightMeasureSpec);
		int barWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int barHeightSpec = MeasureSpec.makeMeasureSpec(height / BAR_COUNT, MeasureSpec.EXACTLY);
		for (int i = 0; i < BAR_COUNT; i++) {
			mTimeBars[i].measure(barWidthSpec, barHeightSpec);
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int barHeight = (b - t) / BAR_COUNT;
		for (int i = 0; i < BAR_COUNT; i++) {
			mTimeBars[i].layout(0, i * barHeight, r - l, (i + 1) * barHeight);
			mTimeBarUtils[i].setWidth(r - l);
		}
	}

	/**
	 * Rebuilds every bar from its window's day, each cursor back at the start of the day. width is
	 * the bar width until the layout has one (-1 keeps it); isKeepScale false zooms back out to the
	 * whole day.
	 */
	public void buildTimeBar(int width, boolean isKeepScale) {
		for (int i = 0; i < BAR_COUNT; i++) {
			if (width > 0 && getWidth() == 0) {
				mTimeBarUtils[i].setWidth(width);
			}
			if (!isKeepScale) {
				mTimeBarUtils[i].resetScale();
			}
			buildTimeBarByTime(i);
		}
	}

	/** Empties the bar of window pos: today, no recordings. */
	public void buildDefaultTimeBarbyPos(int pos) {
		if (pos >= 0 && pos < BAR_COUNT) {
			mTimeBarUtils[pos].setDateDefault();
			mTimeBars[pos].postInvalidate();
		}
	}

	/**
	 * Shows the day of window pos with the ranges found for its device, channel and date, the
	 * cursor where playback of that day starts. A window without a day gets an empty bar.
	 */
	public void buildTimeBarByTime(int pos) {
		if (pos < 0 || pos >= BAR_COUNT) {
			return;
		}
		PlayVideoData playVideoData = mPlayVideoViewerManager != null ? mPlayVideoViewerManager.getPlayVideoData(pos) : null;
		if (playVideoData == null || !playVideoData.isPlayed() || playVideoData.getYear() == 0) {
			mTimeBarUtils[pos].setDateDefault();
		} else {
			VideoOneDayInfo videoOneDayInfo = findVideoOneDayInfo(playVideoData);
			mTimeBarUtils[pos].setDay(playVideoData.getYear(), playVideoData.getMonth(), playVideoData.getDay(),
					videoOneDayInfo != null ? videoOneDayInfo.getVideoHourOfDayInfoList() : null);
		}
		mTimeBars[pos].postInvalidate();
	}

	private VideoOneDayInfo findVideoOneDayInfo(PlayVideoData playVideoData) {
		List<VideoOneDayInfo> list = mPlayVideoViewerManager.getmVideoOneDayInfoList();
		for (int i = 0; i < list.size(); i++) {
			VideoOneDayInfo videoOneDayInfo = list.get(i);
			if (videoOneDayInfo.getDvrId() == playVideoData.getDvrId()
					&& videoOneDayInfo.getChannel() == playVideoData.getChannel()
					&& videoOneDayInfo.getYear() == playVideoData.getYear()
					&& videoOneDayInfo.getMonth() == playVideoData.getMonth()
					&& videoOneDayInfo.getDay() == playVideoData.getDay()) {
				return videoOneDayInfo;
			}
		}
		return null;
	}

	/** Moves the cursor of window pos to the play time (seconds since 1970), unless it is dragged. */
	public void refreshTimeBarForEachSec(long timestamp, int pos) {
		if (pos < 0 || pos >= BAR_COUNT || isDraging(pos)) {
			return;
		}
		mTimeBarUtils[pos].setSelectTime(TimeBarUtil.getTimeInMillis(timestamp));
		mTimeBars[pos].invalidate();
	}

	public void invalidateTimeBarByPos(int pos) {
		if (pos >= 0 && pos < BAR_COUNT) {
			mTimeBars[pos].invalidate();
		}
	}

	/**
	 * Zooms the bars (all of them, or with isAll false only the selected window's): reduce true
	 * shows more of the day, false less. width is the bar width until the layout has one.
	 */
	public void resetUserType(int width, boolean isAll, boolean reduce) {
		for (int i = 0; i < BAR_COUNT; i++) {
			if (isAll || i == mPlayVideoViewerManager.getCurrPosition()) {
				if (width > 0 && getWidth() == 0) {
					mTimeBarUtils[i].setWidth(width);
				}
				mTimeBarUtils[i].zoom(reduce);
				mTimeBars[i].invalidate();
			}
		}
	}

	/** Every bar shows today with no recordings. */
	public void setDateDefault() {
		for (int i = 0; i < BAR_COUNT; i++) {
			mTimeBarUtils[i].setDateDefault();
			mTimeBars[i].postInvalidate();
		}
	}

	/** Scrolls the bar of window pos back to the start of the day. */
	public void resetScollTo(int pos) {
		if (pos >= 0 && pos < BAR_COUNT) {
			mTimeBarUtils[pos].resetScroll();
			mTimeBars[pos].postInvalidate();
		}
	}

	public TimeBarUtil getTimeBarUtil(int pos) {
		return mTimeBarUtils[pos];
	}

	/** The bars follow their windows when two windows swap places. */
	public void exchangeTimeBarData(int src, int dst) {
		if (src >= 0 && src < BAR_COUNT && dst >= 0 && dst < BAR_COUNT) {
			TimeBarUtil timeBarUtil = mTimeBarUtils[src];
			mTimeBarUtils[src] = mTimeBarUtils[dst];
			mTimeBarUtils[dst] = timeBarUtil;
			mTimeBars[src].postInvalidate();
			mTimeBars[dst].postInvalidate();
		}
	}

	/**
	 * Sync mode: puts every other bar's cursor at the time of bar index and sends 215 for each of
	 * them so the handler redraws it.
	 */
	public void sendMessageDelayedAll(int index) {
		int seconds = mTimeBarUtils[index].getSelectSeconds();
		for (int i = 0; i < BAR_COUNT; i++) {
			if (i != index) {
				mTimeBarUtils[i].setSelectSeconds(seconds);
				if (mHandler != null) {
					Message msg = mHandler.obtainMessage();
					msg.what = Intents.ACTION_INVALIDATE_TIME_BAR_BY_POS;
					msg.arg1 = i;
					mHandler.sendMessage(msg);
				}
			}
		}
	}

	private boolean isDraging(int pos) {
		PlayVideoData playVideoData = mPlayVideoViewerManager.getPlayVideoData(pos);
		return playVideoData != null && playVideoData.isDragingTimeBar();
	}

	/**
	 * A drag starts only on a window that is playing and while no bar is being dragged. It marks
	 * the window as dragged (in sync mode every playing window, and the shared clock pauses), so
	 * the play time no longer moves the cursor until the seek.
	 */
	private boolean beginDrag(int pos) {
		if (mPlayVideoViewerManager == null) {
			return false;
		}
		PlayVideoData playVideoData = mPlayVideoViewerManager.getPlayVideoData(pos);
		if (playVideoData == null || !playVideoData.isUsed() || !playVideoData.isPlayed()
				|| !mPlayVideoViewerManager.checkAllVideoViewIsDragingTimeBarStop()) {
			return false;
		}
		if (mPlayVideoViewerManager.isSync()) {
			for (int i = 0; i < BAR_COUNT; i++) {
				PlayVideoData data = mPlayVideoViewerManager.getPlayVideoData(i);
				if (data.isUsed() && data.isPlayed()) {
					data.setDragingTimeBar(true);
				}
			}
			mPlayVideoViewerManager.playPauseSync();
		} else {
			playVideoData.setDragingTimeBar(true);
		}
		return true;
	}

	private void moveDrag(int pos, float x) {
		TimeBarUtil timeBarUtil = mTimeBarUtils[pos];
		timeBarUtil.setSelectSeconds(timeBarUtil.xToSeconds(x));
		mTimeBars[pos].invalidate();
		mPlayVideoViewerManager.sendMessageDelayedAll(pos);
	}

	/** The handler seeks the window to the cursor time and clears the drag marks. */
	private void endDrag(int pos) {
		if (mHandler != null) {
			Message msg = mHandler.obtainMessage();
			msg.what = 1001;
			msg.arg1 = pos;
			mHandler.sendMessage(msg);
		}
	}

	private static String formatSeconds(int seconds, boolean isShowSeconds) {
		if (isShowSeconds) {
			return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
		}
		return String.format(Locale.US, "%02d:%02d", seconds / 3600, seconds / 60 % 60);
	}

	/** One window's bar; its model is mTimeBarUtils[mPosition]. */
	private class TimeBar extends View {
		private final int mPosition;
		private boolean isDraging = false;

		TimeBar(Context context, int position) {
			super(context);
			mPosition = position;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			TimeBarUtil timeBarUtil = mTimeBarUtils[mPosition];
			int width = getWidth();
			int height = getHeight();
			float textHeight = mTextPaint.getTextSize();
			float bandTop = 2 * mDensity;
			float bandBottom = height - textHeight - 3 * mDensity;
			canvas.drawRect(0, 0, width, height, mBgPaint);
			canvas.drawRect(0, bandTop, width, bandBottom, mDayPaint);

			List<VideoHourOfDayInfo> list = timeBarUtil.getVideoHourOfDayInfoList();
			for (int i = 0; i < list.size(); i++) {
				VideoHourOfDayInfo info = list.get(i);
				float x1 = timeBarUtil.secondsToX(info.getStartSeconds());
				// A range that runs to midnight comes with its end wrapped to 00:00:59.
				int endSeconds = info.getEndSeconds() < info.getStartSeconds() ? TimeBarUtil.DAY_SECONDS - 1 : info.getEndSeconds();
				float x2 = timeBarUtil.secondsToX(endSeconds + 1);
				if (x2 >= 0 && x1 <= width) {
					canvas.drawRect(Math.max(0, x1), bandTop, Math.min(width, x2), bandBottom, mRecordPaint);
				}
			}

			// Hour scale: ticks under the band, a label under each tick.
			int start = timeBarUtil.getStartSeconds();
			int span = timeBarUtil.getSpanSeconds();
			float labelWidth = mTextPaint.measureText("00:00") + 16 * mDensity;
			int step = STEPS[STEPS.length - 1];
			for (int i = 0; i < STEPS.length; i++) {
				if (width > 0 && STEPS[i] * (float) width / span >= labelWidth) {
					step = STEPS[i];
					break;
				}
			}
			float lastLabelX = -labelWidth;
			for (int t = (start + step - 1) / step * step; t <= start + span; t += step) {
				float x = timeBarUtil.secondsToX(t);
				canvas.drawLine(x, bandBottom - 4 * mDensity, x, bandBottom + mDensity, mScalePaint);
				// Labels at the ends are pushed inside the bar; one that would then touch the
				// previous label is left out.
				float labelX = Math.max(labelWidth / 2, Math.min(width - labelWidth / 2, x));
				if (labelX - lastLabelX >= labelWidth) {
					canvas.drawText(formatSeconds(t, false), labelX, height - 2 * mDensity, mTextPaint);
					lastLabelX = labelX;
				}
			}

			canvas.drawText(String.valueOf(mPosition + 1), 3 * mDensity, bandTop + textHeight, mNumberPaint);

			// The cursor only on a bar that shows recordings.
			if (list.size() > 0) {
				int seconds = timeBarUtil.getSelectSeconds();
				float x = timeBarUtil.secondsToX(seconds);
				if (x >= 0 && x <= width) {
					canvas.drawLine(x, 0, x, bandBottom, mCursorPaint);
					String text = formatSeconds(seconds, true);
					float textWidth = mCursorTextPaint.measureText(text);
					float textX = x + 3 * mDensity;
					if (textX + textWidth > width) {
						textX = x - 3 * mDensity - textWidth;
					}
					canvas.drawRect(textX - mDensity, bandTop, textX + textWidth + mDensity, bandTop + textHeight + 2 * mDensity, mBgPaint);
					canvas.drawText(text, textX, bandTop + textHeight, mCursorTextPaint);
				}
			}
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				if (!beginDrag(mPosition)) {
					return false;
				}
				isDraging = true;
				getParent().requestDisallowInterceptTouchEvent(true);
				moveDrag(mPosition, event.getX());
				return true;
			case MotionEvent.ACTION_MOVE:
				if (isDraging) {
					moveDrag(mPosition, event.getX());
				}
				return isDraging;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (isDraging) {
					isDraging = false;
					if (event.getActionMasked() == MotionEvent.ACTION_UP) {
						moveDrag(mPosition, event.getX());
					}
					endDrag(mPosition);
				}
				return true;
			default:
				return isDraging;
			}
		}
	}
}
