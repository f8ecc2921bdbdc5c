package com.dallatia.rxcam.db;

import com.dallatia.rxcam.network.LoginRsp;
import com.dallatia.rxcam.network.UserRightParam;

/**
 * One device (DVR or IP camera) as the user entered it, with its login state. {@code dvrId} is
 * the id of its database row (0 or less = not saved yet).
 */
public class EyeHomeDevice {
	private int dvrId = 0;
	private String deviceName = "";
	private String deviceIP = "";
	private int devicePort = 6001;
	private String ddnsid = "";
	private String pushId = "";
	private String usrName = "";
	private String usrPassword = "";
	private int channelNum = 0;
	private boolean isUseDDNSid = false;
	/** Kind of DDNS id (AppUtil.checkDDNSIDType); 0 and 2 need no port, so the default is 1. */
	private int p2pType = 1;
	private int loginType = 0;
	private int connectStatus = -1;
	private volatile boolean isLogined = false;
	private boolean isUsedPush = false;
	private LoginRsp loginRsp;
	private UserRightParam usrRight;
	private volatile boolean isLoginThreadRunning = false;
	private volatile boolean isLoginThreadStop = false;

	public int getDvrId() {
		return dvrId;
	}

	public void setDvrId(int dvrId) {
		this.dvrId = dvrId;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public String getDeviceIP() {
		return deviceIP;
	}

	public void setDeviceIP(String deviceIP) {
		this.deviceIP = deviceIP;
	}

	public int getDevicePort() {
		return devicePort;
	}

	public void setDevicePort(int devicePort) {
		this.devicePort = devicePort;
	}

	public String getDdnsid() {
		return ddnsid;
	}

	public void setDdnsid(String ddnsid) {
		this.ddnsid = ddnsid;
	}

	public String getPushId() {
		return pushId;
	}

	public void setPushId(String pushId) {
		this.pushId = pushId;
	}

	public String getUsrName() {
		return usrName;
	}

	public void setUsrName(String usrName) {
		this.usrName = usrName;
	}

	public String getUsrPassword() {
		return usrPassword;
	}

	public void setUsrPassword(String usrPassword) {
		this.usrPassword = usrPassword;
	}

	public int getChannelNum() {
		return channelNum;
	}

	public void setChannelNum(int channelNum) {
		this.channelNum = channelNum;
	}

	public boolean isUseDDNSid() {
		return isUseDDNSid;
	}

	public void setUseDDNSid(boolean isUseDDNSid) {
		this.isUseDDNSid = isUseDDNSid;
	}

	public int getP2pType() {
		return p2pType;
	}

	public void setP2pType(int p2pType) {
		this.p2pType = p2pType;
	}

	/** 1 = a P2P login that may go through a relay. */
	public int getLoginType() {
		return loginType;
	}

	public void setLoginType(int loginType) {
		this.loginType = loginType;
	}

	/** The last connect/login status (a PlayInfo value), -1 when none. */
	public int getConnectStatus() {
		return connectStatus;
	}

	public void setConnectStatus(int connectStatus) {
		this.connectStatus = connectStatus;
	}

	/** The status of the P2P connection; it is the connect status of the device. */
	public int getP2pConnectStatus() {
		return connectStatus;
	}

	public boolean isLogined() {
		return isLogined;
	}

	public void setLogined(boolean isLogined) {
		this.isLogined = isLogined;
	}

	/** Whether alarm push is bound for this device. */
	public boolean isUsedPush() {
		return isUsedPush;
	}

	public void setUsedPush(boolean isUsedPush) {
		this.isUsedPush = isUsedPush;
	}

	/** The reply of the last successful login, null before one. */
	public LoginRsp getLoginRsp() {
		return loginRsp;
	}

	public void setLoginRsp(LoginRsp loginRsp) {
		this.loginRsp = loginRsp;
	}

	/** The device type from the login reply, 0 before a login. */
	public int getDeviceType() {
		return loginRsp == null ? 0 : loginRsp.deviceType;
	}

	public UserRightParam getUsrRight() {
		return usrRight;
	}

	public void setUsrRight(UserRightParam usrRight) {
		this.usrRight = usrRight;
	}

	/** True while a login of this device is in progress. */
	public boolean isLoginThreadRunning() {
		return isLoginThreadRunning;
	}

	void setLoginThreadRunning(boolean isLoginThreadRunning) {
		this.isLoginThreadRunning = isLoginThreadRunning;
	}

	/** Asks a login in progress to end without reporting its result. */
	public void setLoginThreadStop(boolean isLoginThreadStop) {
		this.isLoginThreadStop = isLoginThreadStop;
	}

	boolean isLoginThreadStop() {
		return isLoginThreadStop;
	}
}
