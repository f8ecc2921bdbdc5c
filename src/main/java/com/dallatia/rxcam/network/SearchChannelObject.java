package com.dallatia.rxcam.network;

import java.util.ArrayList;

/**
 * The result of a day search for one channel: the runs of that day, one after the other from
 * 00:00. {@code times} is null when there is no data.
 */
public class SearchChannelObject {
	public ArrayList<TimeInfo> times;
}
