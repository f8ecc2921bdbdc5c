package com.dallatia.rxcam.network;

/**
 * Status and event codes of the DVR library. Each value equals the matching
 * {@code Intents.NET_MSG_*} number; the search and query values lie outside 1 and 2 because the
 * callback type 1/2 (live/playback event) is tested first.
 */
public enum PlayInfo {
	NetMsgConnectStart(0),
	NetMsgConnectSuccess(1),
	NetMsgConnectFail(2),
	NetMsgLoginSuccess(5),
	NetMsgLoginNoUserName(7),
	NetMsgLoginPasswordError(8),
	NetMsgLoginFail(9),
	NetMsgOverMaxUser(12),
	NetMsgPreviewWaitLogin(13),
	NetMsgPreviewOpenStream(14),
	NetMsgPreviewOpenStreamSuccess(15),
	NetMsgPreviewOpenStreamFail(16),
	NetMsgPreviewStreamClosed(17),
	NetMsgPreviewDevOffLine(18),
	NetMsgPreviewDevOnLine(19),
	NetMsgPreviewCloseVideo(20),
	NetMsgPreviewMaxPrevNumErr(21),
	NetMsgRecordPlayClosed(22),
	NetMsgRecordPlayNoData(23),
	NetMsgRecordPlayWaitLogin(24),
	NetMsgRecordPlayOpenStream(25),
	NetMsgRecordPlayOpenStreamSuccess(26),
	NetMsgRecordPlayOpenStreamFail(27),
	NetMsgRecordPlayMutexPlayback(28),
	NetMsgSearchDayDone(29),
	NetMsgSearchMonthDone(30),
	NetMsgQueryOK(31),
	NetTypeP2PRelay(32);

	private final int mValue;

	PlayInfo(int value) {
		mValue = value;
	}

	public int getValue() {
		return mValue;
	}
}
