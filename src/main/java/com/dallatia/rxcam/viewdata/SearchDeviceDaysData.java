package com.dallatia.rxcam.viewdata;

/**
 * The month search of one device: which month, the day mask found (-1 while pending), the flag
 * that stamps the request and whether a search is pending.
 */
public class SearchDeviceDaysData {
	private int dvrId;
	private int month;
	private int days;
	private String deviceName = "";
	private long flag;
	private boolean isSearchMonth = false;

	/** A month search reply: device, day mask and the flag of its request. */
	public SearchDeviceDaysData(int dvrId, int days, long flag) {
		this.dvrId = dvrId;
		this.days = days;
		this.flag = flag;
	}

	public SearchDeviceDaysData(int month, int days, String deviceName, int dvrId, long flag) {
		this.month = month;
		this.days = days;
		this.deviceName = deviceName;
		this.dvrId = dvrId;
		this.flag = flag;
	}

	public int getDvrId() {
		return dvrId;
	}

	public int getMonth() {
		return month;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public int getDays() {
		return days;
	}

	public void setDays(int days) {
		this.days = days;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public long getFlag() {
		return flag;
	}

	public void setFlag(long flag) {
		this.flag = flag;
	}

	public boolean isSearchMonth() {
		return isSearchMonth;
	}

	public void setSearchMonth(boolean isSearchMonth) {
		this.isSearchMonth = isSearchMonth;
	}
}
