package com.dallatia.rxcam.customwidget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * One video window's picture: an OpenGL surface bound to a device channel, plus the text the
 * window shows over it ("" when idle, the loading text while a stream is requested, the
 * channel name while playing). A GL surface cannot draw text, so the text goes to the label
 * of the VideoViewerLayout that holds this viewer; it moves with the viewer when viewers are
 * swapped between layouts.
 */
public class VideoViewer extends OpenGLSurfaceView {

	private String mShowText = "";

	// label of the layout this viewer is pushed into, null while detached.
	private TextView mTextView;

	public VideoViewer(Context context) {
		super(context);
	}

	/**
	 * Stream requested, no picture yet: the surface stays cleared and the text is shown.
	 */
	public void loadingRefresh(int dvrId, int channel, String text) {
		setRenderDevice(dvrId, channel);
		setClearFlag(true);
		setShowText(text);
	}

	/**
	 * Stream opened: binds the surface to the device channel, draws it and shows the text.
	 */
	public void playRefresh(int dvrId, int channel, String text) {
		setRenderDevice(dvrId, channel);
		setClearFlag(false);
		setShowText(text);
	}

	/**
	 * Stops drawing: unbinds the device, clears the surface and the text.
	 */
	public void stopRefresh(int dvrId, int channel) {
		setRenderDevice(-1, -1);
		setClearFlag(true);
		setShowText("");
	}

	/**
	 * Sets the size this viewer takes in its layout (MATCH_PARENT = the whole window).
	 * 
	 * @param isReset true drops the current layout params (e.g. the window params of a drag)
	 */
	public void setBgWidthHeight(int width, int height, boolean isReset) {
		ViewGroup.LayoutParams p = getLayoutParams();
		if (isReset || p == null) {
			p = new FrameLayout.LayoutParams(width, height);
		} else {
			p.width = width;
			p.height = height;
		}
		setLayoutParams(p);
	}

	public String getShowText() {
		return mShowText;
	}

	private void setShowText(String text) {
		mShowText = text;
		showText();
	}

	/** Called by VideoViewerLayout on push (its label) and pop (null). */
	void setTextView(TextView textView) {
		mTextView = textView;
		showText();
	}

	private void showText() {
		if (mTextView != null) {
			mTextView.setText(mShowText);
			mTextView.setVisibility(mShowText.length() == 0 ? View.GONE : View.VISIBLE);
		}
	}
}
