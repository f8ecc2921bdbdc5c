/*
 * Holds the mutable playback state of one video view: the device id, channel, date, stream type
 * and a "previous" set of the same values, plus playback flags, counters and the searched channel
 * objects. Callers read and write it through plain accessors. A few of them lock on the instance
 * so other threads can share it. No method copies values between the current and the old fields or
 * checks their ranges, so callers keep those fields consistent themselves.
 */
package com.dallatia.rxcam.viewdata;

import com.dallatia.rxcam.network.SearchChannelObject;

public class PlayVideoData {
	/**
	 * A value of -1 means nothing is selected yet. The three-argument constructor replaces dvrId
	 * and channel, while the no-argument one leaves both at -1.
	 */
	private int dvrId = -1;
	private int channel = -1;
	/**
	 * The old* fields are a second device, channel, date and stream set kept beside the current
	 * one, written only through their own setters.
	 */
	private int oldDvrId = -1;
	private int oldChannel = -1;
	/**
	 * Starts empty rather than null, so callers can compare it without a null check until
	 * setDeviceName is given null.
	 */
	private String deviceName = "";
	/**
	 * Date parts default to 0, not -1 like the ids, so an unset date reads as 0/0/0.
	 */
	private int year, month, day;
	private int oldYear, oldMonth, oldDay;
	/**
	 * Defaults to 0 and changes only through the three-argument constructor or setFlag.
	 */
	private long flag;
	/**
	 * Starts at -1 like the ids, so 0 is a real position, not "unset".
	 */
	private int position = -1;
	
	private boolean isLoading = false;
	private boolean isReopen;
	/**
	 * A new object reports itself as stopped until setStop(false) is called. Most other flags
	 * start false.
	 */
	private boolean isStop = true;
	private boolean isRecording = false;
	private boolean isUsed;	
	private boolean isPlayed = false;
	
	private boolean isPause = false;
	private boolean isSingleFrame = false;
	/**
	 * Both stream types start at -1, so a value that was never set differs from any real type a
	 * caller stores.
	 */
	private int streamType = -1;
	private int oldStreamType = -1;
	/**
	 * This is an index, not a speed. It starts at 4, and the setter accepts any int without a
	 * bounds check.
	 */
	private int playSpeedIndex = 4;
	private boolean isDragingTimeBar = false;
	private boolean isOpenAudio = false;
	
	private boolean isProgressDrag = false;
	private boolean isProgressDragRun = false;
	/**
	 * Both counters start at 0 and change only through their setters; the class never increments
	 * them itself.
	 */
	private int largeTimeCount = 0;
	private int playCount = 0;
	private boolean isPlaySearchChannelDay = false;
	private boolean isPlaySuccessful = false;
	private boolean isPush = false;
	/**
	 * Starts true, unlike the other display and playback flags.
	 */
	private boolean isNotOnlyShowTime = true;
	
	/**
	 * Null until setSearchChannelObjects is called. The setter stores the array reference as given
	 * and the getter returns that same reference, so element changes made through either side are
	 * seen by both.
	 */
	private SearchChannelObject[] searchChannelObjects;
	
	/**
	 * Leaves every field at its declared default, so dvrId, channel, position and both stream
	 * types are -1.
	 */
	public PlayVideoData(){}
	
	/**
	 * The remaining fields keep their declared defaults.
	 */
	public PlayVideoData(int dvrId, int channel, long flag){
		this.dvrId = dvrId;
		this.channel = channel;
		this.flag = flag;
	}
	
	public int getPlaySpeedIndex() {
		return playSpeedIndex;
	}

	public void setPlaySpeedIndex(int playSpeedIndex) {
		this.playSpeedIndex = playSpeedIndex;
	}

	public int getStreamType() {
		return streamType;
	}

	public void setStreamType(int streamType) {
		this.streamType = streamType;
	}

	public int getOldStreamType() {
		return oldStreamType;
	}

	public void setOldStreamType(int oldStreamType) {
		this.oldStreamType = oldStreamType;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public boolean isPlayed() {
		return isPlayed;
	}

	public void setPlayed(boolean isPlayed) {
		this.isPlayed = isPlayed;
	}

	/**
	 * Locks on this instance, as setUsed and the dvrId accessors do, so those calls from different
	 * threads are serialized against each other.
	 */
	synchronized public boolean isUsed() {
		return isUsed;
	}

	synchronized public void setUsed(boolean isUsed) {
		this.isUsed = isUsed;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	synchronized public int getDvrId() {
		return dvrId;
	}

	synchronized public void setDvrId(int dvrId) {
		this.dvrId = dvrId;
	}

	public int getChannel() {
		return channel;
	}

	/**
	 * Locks on the instance like the dvrId accessors.
	 */
	synchronized public void setChannel(int channel) {
		this.channel = channel;
	}

	public boolean isReopen() {
		return isReopen;
	}

	public void setReopen(boolean isReopen) {
		this.isReopen = isReopen;
	}

	public boolean isLoading() {
		return isLoading;
	}

	public void setLoading(boolean isLoading) {
		this.isLoading = isLoading;
	}

	public boolean isStop() {
		return isStop;
	}

	public void setStop(boolean isStop) {
		this.isStop = isStop;
	}

	public boolean isRecording() {
		return isRecording;
	}

	public void setRecording(boolean isRecording) {
		this.isRecording = isRecording;
	}

	public boolean isPause() {
		return isPause;
	}

	public void setPause(boolean isPause) {
		this.isPause = isPause;
	}

	public boolean isDragingTimeBar() {
		return isDragingTimeBar;
	}

	public void setDragingTimeBar(boolean isDragingTimeBar) {
		this.isDragingTimeBar = isDragingTimeBar;
	}

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public int getMonth() {
		return month;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public int getDay() {
		return day;
	}

	public void setDay(int day) {
		this.day = day;
	}

	public SearchChannelObject[] getSearchChannelObjects() {
		return searchChannelObjects;
	}

	public void setSearchChannelObjects(SearchChannelObject[] searchChannelObjects) {
		this.searchChannelObjects = searchChannelObjects;
	}

	public boolean isOpenAudio() {
		return isOpenAudio;
	}

	public void setOpenAudio(boolean isOpenAudio) {
		this.isOpenAudio = isOpenAudio;
	}

	public boolean isProgressDrag() {
		return isProgressDrag;
	}

	public void setProgressDrag(boolean isProgressDrag) {
		this.isProgressDrag = isProgressDrag;
	}

	public boolean isProgressDragRun() {
		return isProgressDragRun;
	}

	public void setProgressDragRun(boolean isProgressDragRun) {
		this.isProgressDragRun = isProgressDragRun;
	}

	public int getLargeTimeCount() {
		return largeTimeCount;
	}

	public void setLargeTimeCount(int largeTimeCount) {
		this.largeTimeCount = largeTimeCount;
	}

	public int getPlayCount() {
		return playCount;
	}

	public void setPlayCount(int playCount) {
		this.playCount = playCount;
	}

	public boolean isPlaySearchChannelDay() {
		return isPlaySearchChannelDay;
	}

	public void setPlaySearchChannelDay(boolean isPlaySearchChannelDay) {
		this.isPlaySearchChannelDay = isPlaySearchChannelDay;
	}

	public boolean isPlaySuccessful() {
		return isPlaySuccessful;
	}

	public void setPlaySuccessful(boolean isPlaySuccessful) {
		this.isPlaySuccessful = isPlaySuccessful;
	}

	public boolean isPush() {
		return isPush;
	}

	public void setPush(boolean isPush) {
		this.isPush = isPush;
	}

	public boolean isNotOnlyShowTime() {
		return isNotOnlyShowTime;
	}

	public void setNotOnlyShowTime(boolean isNotOnlyShowTime) {
		this.isNotOnlyShowTime = isNotOnlyShowTime;
	}

	public int getOldDvrId() {
		return oldDvrId;
	}

	public int getOldChannel() {
		return oldChannel;
	}

	public int getOldYear() {
		return oldYear;
	}

	public int getOldMonth() {
		return oldMonth;
	}

	public int getOldDay() {
		return oldDay;
	}

	public void setOldDvrId(int oldDvrId) {
		this.oldDvrId = oldDvrId;
	}

	public void setOldChannel(int oldChannel) {
		this.oldChannel = oldChannel;
	}

	public void setOldYear(int oldYear) {
		this.oldYear = oldYear;
	}

	public void setOldMonth(int oldMonth) {
		this.oldMonth = oldMonth;
	}

	public void setOldDay(int oldDay) {
		this.oldDay = oldDay;
	}

	public long getFlag() {
		return flag;
	}

	public void setFlag(long flag) {
		this.flag = flag;
	}

	public boolean isSingleFrame() {
		return isSingleFrame;
	}

	public void setSingleFrame(boolean isSingleFrame) {
		this.isSingleFrame = isSingleFrame;
	}
	
}
