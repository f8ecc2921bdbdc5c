package com.dallatia.rxcam.timebar;

import java.util.ArrayList;
import java.util.List;

/**
 * The recorded ranges of one channel of one device on one day (month 1-based), in day order.
 */
public class VideoOneDayInfo {
	private int dvrId;
	private int channel;
	private int year, month, day;
	private List<VideoHourOfDayInfo> mVideoHourOfDayInfoList = new ArrayList<VideoHourOfDayInfo>();

	public VideoOneDayInfo(int dvrId, int channel, int year, int month, int day) {
		this.dvrId = dvrId;
		this.channel = channel;
		this.year = year;
		this.month = month;
		this.day = day;
	}

	public List<VideoHourOfDayInfo> getVideoHourOfDayInfoList() {
		return mVideoHourOfDayInfoList;
	}

	public int getDvrId() {
		return dvrId;
	}

	public int getChannel() {
		return channel;
	}

	public int getYear() {
		return year;
	}

	public int getMonth() {
		return month;
	}

	public int getDay() {
		return day;
	}
}
