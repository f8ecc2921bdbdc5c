package com.dallatia.rxcam.network;

/**
 * One run of a day search: {@code time} is its length in minutes, {@code flag > 0} marks a recorded
 * run and 0 a gap.
 */
public class TimeInfo {
	public int time;
	public int flag;
}
