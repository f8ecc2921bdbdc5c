package com.dallatia.rxcam.network;

/**
 * The reply of a successful device login, filled by {@link SCDevice#loginDevice}: the device's MAC
 * address (text bytes, 0-terminated), its channel count and its device type.
 */
public class LoginRsp {
	public byte[] macAddr;
	public int channelNum;
	public int deviceType;

	public byte[] getMacAddr() {
		return macAddr;
	}
}
