package com.dallatia.rxcam.timebar;

/**
 * One recorded range of a day: its start and end as hour/minute/second and as seconds of the day
 * (the end second is included). type is the record type asked for in the day search.
 */
public class VideoHourOfDayInfo {
	private int type;
	private int startHour, startMin, startSec;
	private int endHour, endMin, endSec;
	private int startSeconds, endSeconds;

	public VideoHourOfDayInfo(int type, int startHour, int startMin, int startSec, int endHour,
			int endMin, int endSec, int startSeconds, int endSeconds) {
		this.type = type;
		this.startHour = startHour;
		this.startMin = startMin;
		this.startSec = startSec;
		this.endHour = endHour;
		this.endMin = endMin;
		this.endSec = endSec;
		this.startSeconds = startSeconds;
		this.endSeconds = endSeconds;
	}

	public int getType() {
		return type;
	}

	public int getStartHour() {
		return startHour;
	}

	public int getStartMin() {
		return startMin;
	}

	public int getStartSec() {
		return startSec;
	}

	public int getEndHour() {
		return endHour;
	}

	public int getEndMin() {
		return endMin;
	}

	public int getEndSec() {
		return endSec;
	}

	public int getStartSeconds() {
		return startSeconds;
	}

	public int getEndSeconds() {
		return endSeconds;
	}
}
