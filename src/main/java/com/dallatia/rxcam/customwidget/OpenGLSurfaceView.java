/*
 * Puts a GLSurfaceView around an OpenGLRender and forwards device selection, the clear flag and
 * the isOpen layout change to it. It draws a frame only when DrawFrame or setClearFlag requests
 * one.
 */
package com.dallatia.rxcam.customwidget;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

public class OpenGLSurfaceView extends GLSurfaceView implements SurfaceHolder.Callback {

	private static final String TAG = OpenGLSurfaceView.class.getSimpleName();
	private OpenGLRender mRenderer;

	// 设置OPENGL版本 初始化OPENGL
	public void init() {
		// The GLES 2 version must be set before setRenderer and the render mode only after it,
		// because GLSurfaceView requires both orders.
		setEGLContextClientVersion(2);
		if (null == mRenderer) {
			mRenderer = new OpenGLRender();
		}
		
		setRenderer(mRenderer);

		// 仅在请求时绘制
		setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
	}

	public OpenGLSurfaceView(Context context) {
		super(context);
		init();
	}

	public OpenGLSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	/**
	 * 设置显示设备
	 * 
	 * @param dvrId
	 * @param channel
	 */
	public void setRenderDevice(int dvrId, int channel) {
		mRenderer.setRenderDevice(dvrId, channel);
	}

	/**
	 * 获取显示的Id标识
	 * 
	 * @return
	 */
	public int getRenderDeviceId() {
		return mRenderer.getDeviceId();
	}
	
	/**
	 * 获取显示的通道
	 * 
	 * @return
	 */
	public int getRenderDeviceChannel() {
		return mRenderer.getDeviceChannel();
	}

	/**
	 * 刷新绘制图像
	 */
	public void DrawFrame() {
		requestRender();
	}

	/**
	 * 设置清屏参数
	 * 
	 * @param isClear
	 */
	public void setClearFlag(boolean isClear) {
		mRenderer.clearScreen = isClear;
		DrawFrame();
	}
	
	/**
	 * 是否是通道云台控制
	 * 
	 * @param isOpen
	 */
	public void refreshSurfaceChanged(int deviceId,int deviceChannel,boolean isOpen) {
		// 间距为0.2
		if (isOpen) {
			// The layout size is multiplied by 0.8 when isOpen is true and divided by 0.8
			// otherwise. The int casts truncate, so 1000 goes to 800 and back to 1000, but 999
			// goes to 799 and back to 998. The view must already have layout params.
			getLayoutParams().width = (int) (getLayoutParams().width * 0.8);
			getLayoutParams().height = (int) (getLayoutParams().height * 0.8);
		} else {
			getLayoutParams().width = (int) (getLayoutParams().width / 0.8);
			getLayoutParams().height = (int) (getLayoutParams().height / 0.8);
		}
		mRenderer.refreshSurfaceChanged(deviceId, deviceChannel, isOpen);
	}

}
