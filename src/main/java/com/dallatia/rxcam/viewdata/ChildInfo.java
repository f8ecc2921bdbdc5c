package com.dallatia.rxcam.viewdata;

import java.util.ArrayList;
import java.util.List;

/**
 * A child row of the expandable lists: one channel (0-based) of a device. In the pictures and
 * videos lists it also holds the channel's media file names and the image shown for them.
 */
public class ChildInfo {
	private String deviceName;
	private int channel;
	private int favoriteFlag = 0;
	private String name = "";
	private String imageName = "";
	private List<String> mediaInfoList = new ArrayList<String>();

	public ChildInfo(String deviceName, int channel) {
		this.deviceName = deviceName;
		this.channel = channel;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public int getChannel() {
		return channel;
	}

	/** 1 = favourite, 0 = not. */
	public int getFavoriteFlag() {
		return favoriteFlag;
	}

	public void setFavoriteFlag(int favoriteFlag) {
		this.favoriteFlag = favoriteFlag;
	}

	/** The label shown for the row. */
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<String> getMediaInfoList() {
		return mediaInfoList;
	}

	/** File name (under the snapshot dir) of the image shown for the row. */
	public String getImageName() {
		return imageName;
	}

	public void setImageName(String imageName) {
		this.imageName = imageName;
	}
}
