/*
 * Maps each pan, tilt, zoom, focus and iris action to a fixed command code and forwards it, with
 * the caller's device id and channel, to the SCDevice given at construction. The controller keeps
 * no other state, so its calls need no order and one instance can serve any device.
 */
package com.dallatia.rxcam.network;

/**
 * Pan/tilt/zoom commands for a channel of a device. Every method sends one command through
 * {@link SCDevice#ptzControl}; {@code spOrpo} (speed or preset) and {@code flag} (start/stop) are
 * passed on unchanged.
 */
public class PTZController {

	/**
	 * Command codes passed to ptzControl as its third argument: 1 to 8 are the eight directions,
	 * the four straight ones first and then the diagonals.
	 */
	public static final int PTZ_UP = 1;
	public static final int PTZ_DOWN = 2;
	public static final int PTZ_LEFT = 3;
	public static final int PTZ_RIGHT = 4;
	public static final int PTZ_LEFT_UP = 5;
	public static final int PTZ_LEFT_DOWN = 6;
	public static final int PTZ_RIGHT_UP = 7;
	public static final int PTZ_RIGHT_DOWN = 8;
	public static final int PTZ_AUTO_SCAN = 9;
	public static final int PTZ_ZOOM_IN = 10;
	public static final int PTZ_ZOOM_OUT = 11;
	public static final int PTZ_FOCUS_NEAR = 12;
	public static final int PTZ_FOCUS_FAR = 13;
	public static final int PTZ_IRIS_OPEN = 14;
	public static final int PTZ_IRIS_CLOSE = 15;

	/**
	 * The only state; every method below uses it, so one controller sends all of its commands
	 * through the same SCDevice.
	 */
	private SCDevice mScDevice;

	public PTZController(SCDevice scDevice) {
		mScDevice = scDevice;
	}

	/**
	 * Every method has this shape and differs only in the code it passes; for example,
	 * directionUp(3, 0, s, f) calls ptzControl(3, 0, 1, s, f).
	 */
	public void directionUp(int dvrId, int channel, int spOrpo, int flag) {
		mScDevice.ptzControl(dvrId, channel, PTZ_UP, spOrpo, flag);
	}

	public void directionDown(int dvrId, int channel, int spOrpo, int flag) {
		mScDevice.ptzControl(dvrId, channel, PTZ_DOWN, spOrpo, flag);
	}

	public void directionLeft(int dvrId, int channel, int spOrpo, int flag) {
		mScDevice.ptzControl(dvrId, channel, PTZ_LEFT, spOrpo, flag);
	}

	public void directionRight(int dvrId, int channel, int spOrpo, int flag) {
		mScDevice.ptzControl(dvrId, channel, PTZ_RIGHT, spOrpo, flag);
	}

	public void directionLeftUp(int dvrId, int channel, int spOrpo, int flag) {
		mScDevice.ptzControl(dvrId, channel, PTZ_LEFT_UP, spOrpo, flag);
	}

	public void directionLeftDown(int dvrId, int channel, int spOrpo, int flag) {
		mScDevice.ptzControl(dvrId, channel, PTZ_LEFT_DOWN, spOrpo, flag);
	}

	public void directionRightUp(int dvrId, int channel, int spOrpo, int flag) {
		mScDevice.ptzControl(dvrId, channel, PTZ_RIGHT_UP, spOrpo, flag);
	}

	public void directionRightDown(int dvrId, int channel, int spOrpo, int flag) {
		mScDevice.ptzControl(dvrId, channel, PTZ_RIGHT_DOWN, spOrpo, flag);
	}

	/**
	 * Auto scan goes through the same call as a move, so the caller's flag alone decides whether
	 * it begins or ends.
	 */
	public void directionAutoScan(int dvrId, int channel, int spOrpo, int flag) {
		mScDevice.ptzControl(dvrId, channel, PTZ_AUTO_SCAN, spOrpo, flag);
	}

	/**
	 * Zoom, focus and iris follow as opposite pairs with consecutive codes: 10/11, 12/13 and
	 * 14/15.
	 */
	public void cameraZoomin(int dvrId, int channel, int spOrpo, int flag) {
		mScDevice.ptzControl(dvrId, channel, PTZ_ZOOM_IN, spOrpo, flag);
	}

	public void cameraZoomout(int dvrId, int channel, int spOrpo, int flag) {
		mScDevice.ptzControl(dvrId, channel, PTZ_ZOOM_OUT, spOrpo, flag);
	}

	public void cameraFocusNear(int dvrId, int channel, int spOrpo, int flag) {
		mScDevice.ptzControl(dvrId, channel, PTZ_FOCUS_NEAR, spOrpo, flag);
	}

	public void cameraFocusFar(int dvrId, int channel, int spOrpo, int flag) {
		mScDevice.ptzControl(dvrId, channel, PTZ_FOCUS_FAR, spOrpo, flag);
	}

	public void cameraIrisOpen(int dvrId, int channel, int spOrpo, int flag) {
		mScDevice.ptzControl(dvrId, channel, PTZ_IRIS_OPEN, spOrpo, flag);
	}

	public void cameraIrisClose(int dvrId, int channel, int spOrpo, int flag) {
		mScDevice.ptzControl(dvrId, channel, PTZ_IRIS_CLOSE, spOrpo, flag);
	}
}
