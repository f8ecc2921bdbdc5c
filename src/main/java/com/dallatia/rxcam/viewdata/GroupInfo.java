package com.dallatia.rxcam.viewdata;

import java.util.ArrayList;
import java.util.List;

/**
 * A group row of the expandable lists: a device (or the favourites group) and its channel rows.
 */
public class GroupInfo {
	private String deviceName;
	private boolean isFavorite = false;
	private List<ChildInfo> listChilds = new ArrayList<ChildInfo>();

	public GroupInfo(String deviceName) {
		this.deviceName = deviceName;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public List<ChildInfo> getListChilds() {
		return listChilds;
	}

	/** A favourite group holds channels that may belong to different devices. */
	public boolean isFavorite() {
		return isFavorite;
	}

	public void setFavorite(boolean isFavorite) {
		this.isFavorite = isFavorite;
	}
}
