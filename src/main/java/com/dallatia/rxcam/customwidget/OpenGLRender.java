/*
 * Draws one device channel into a GL surface by passing each frame to the shared SCDevice
 * singleton. The surface view sets the target through setRenderDevice and the isOpen flag through
 * refreshSurfaceChanged. GLSurfaceView then calls onSurfaceCreated, onSurfaceChanged and
 * onDrawFrame, and the size that onSurfaceChanged stores decides the drawing rectangle.
 */
package com.dallatia.rxcam.customwidget;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.Log;

import com.dallatia.rxcam.network.SCDevice;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class OpenGLRender implements GLSurfaceView.Renderer {
	private int mWidth = 0;// 当前显示窗口宽高
	private int mHeight = 0;

	private GL10 gl10;

	private SCDevice scDevice = null;
	/**
	 * Both stay -1 until setRenderDevice runs, and -1 is what onDrawFrame passes to render until
	 * then.
	 */
	private int dvrId = -1;
	private int channel = -1;

	public boolean clearScreen = true;// 是否清屏

	private boolean isOpen = false;

	public OpenGLRender() {
		// Every new renderer calls init on the same singleton, so each view runs it once.
		scDevice = SCDevice.getInstance();
		scDevice.init();
	}

	public void onDrawFrame(GL10 gl) {
		int resW = mWidth;
		int resH = mHeight;
		int resX = 0;
		int resY = 0;
		// When isOpen is set, the frame shrinks to 80 percent on each side and moves up by 20
		// percent of the height. On a 1000x600 surface, render gets x 0, y 120, width 800 and
		// height 480. When it is not set, render gets 0, 0, 1000, 600.
		if (isOpen) {
			resW = (int) (mWidth * 0.8);
			resH = (int) (mHeight * 0.8);
			resY = (int) (mHeight * 0.2);
		}
		scDevice.render(dvrId, channel, clearScreen, resX, resY, resW, resH);
	}

	public void setRenderDevice(int dvrId, int channel) {
		this.dvrId = dvrId;
		this.channel = channel;
	}

	public int getDeviceId() {
		return dvrId;
	}

	public int getDeviceChannel() {
		return channel;
	}

	public void refreshSurfaceChanged(int deviceId, int deviceChannel, boolean isOpen) {
		Log.i("OpenGLRender", "refreshSurfaceChanged=============================" + isOpen + " mWidth="
				+ mWidth + "  height=" + mHeight);
		this.isOpen = isOpen;

	}

	public void onSurfaceChanged(GL10 gl, int width, int height) {
		mWidth = width;
		mHeight = height;
		Log.i("OpenGLRender", "onSurfaceChanged=============================" + isOpen + " mWidth="
				+ mWidth + "  height=" + mHeight);
		gl10 = gl;

		// clearScreen stays false on later frames until setClearFlag on the view sets it again.
		clearScreen = false;

		GLES20.glViewport(0, 0, width, height);
	}

	public void onSurfaceCreated(GL10 gl, EGLConfig config) {

		clearScreen = false;
		scDevice.opengl2Init();
	}

	public int getmWidth() {
		return mWidth;
	}

	public int getmHeight() {
		return mHeight;
	}

	public void setmWidth(int mWidth) {
		this.mWidth = mWidth;
	}

	public void setmHeight(int mHeight) {
		this.mHeight = mHeight;
	}

}
