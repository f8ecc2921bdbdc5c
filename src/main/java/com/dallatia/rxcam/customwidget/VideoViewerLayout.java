package com.dallatia.rxcam.customwidget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavavel.R;

/**
 * One cell of the video grid: holds a VideoViewer, the label with the viewer's text over it,
 * and the white image that flashes on a snapshot. The border shows whether the cell is the
 * selected one. The viewer can be popped out (to be dragged in its own window) and a viewer,
 * its own or another cell's, pushed back in.
 */
public class VideoViewerLayout extends FrameLayout {

	private VideoViewer mVideoViewer;

	private TextView mLabel;

	private ImageView mShowImageView;

	private GradientDrawable mBackground;

	private int mBorderWidth;

	public VideoViewerLayout(Context context) {
		super(context);
		float density = getResources().getDisplayMetrics().density;
		mBorderWidth = Math.max(1, (int) (2 * density));

		mBackground = new GradientDrawable();
		mBackground.setColor(getResources().getColor(R.color.widget_viewer_idle));
		setBackground(mBackground);
		setBgColor(true);
		setPadding(mBorderWidth, mBorderWidth, mBorderWidth, mBorderWidth);

		mLabel = new TextView(context);
		mLabel.setTextColor(getResources().getColor(R.color.widget_viewer_label_text));
		mLabel.setBackgroundColor(getResources().getColor(R.color.widget_viewer_label_bg));
		mLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		mLabel.setSingleLine(true);
		int pad = (int) (4 * density);
		mLabel.setPadding(pad, pad / 2, pad, pad / 2);
		mLabel.setVisibility(View.GONE);
		addView(mLabel, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT));

		mShowImageView = new ImageView(context);
		mShowImageView.setScaleType(ImageView.ScaleType.FIT_XY);
		mShowImageView.setImageResource(R.drawable.widget_snapshot_flash);
		mShowImageView.setVisibility(View.GONE);
		addView(mShowImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		pushVideoViewer(new VideoViewer(context));
	}

	public VideoViewer getVideoViewer() {
		return mVideoViewer;
	}

	/**
	 * Attaches this cell's current viewer again if it was popped.
	 */
	public void pushVideoViewer() {
		pushVideoViewer(mVideoViewer);
	}

	/**
	 * Makes videoViewer this cell's viewer and attaches it under the label. It must have no parent.
	 */
	public void pushVideoViewer(VideoViewer videoViewer) {
		mVideoViewer = videoViewer;
		if (mVideoViewer.getParent() == null) {
			// back from a drag window: fill the cell, not the window's size.
			if (!(mVideoViewer.getLayoutParams() instanceof LayoutParams)) {
				mVideoViewer.setBgWidthHeight(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
			}
			addView(mVideoViewer, 0);
		}
		mVideoViewer.setTextView(mLabel);
	}

	/**
	 * Detaches the viewer so it has no parent; getVideoViewer still returns it.
	 */
	public void popVideoViewer() {
		removeView(mVideoViewer);
		mVideoViewer.setTextView(null);
		mLabel.setText("");
		mLabel.setVisibility(View.GONE);
	}

	/** 请求绘制一帧 */
	public void videoViewerDraw() {
		mVideoViewer.DrawFrame();
	}

	/** 抓拍时显示的图片 */
	public ImageView getShowImageView() {
		return mShowImageView;
	}

	public void showImage() {
		mShowImageView.setVisibility(View.VISIBLE);
	}

	public void hideImage() {
		mShowImageView.setVisibility(View.GONE);
	}

	/**
	 * @param isPrevious true: the unselected border, false: the border of the selected cell
	 */
	public void setBgColor(boolean isPrevious) {
		int color = getResources().getColor(isPrevious ? R.color.widget_viewer_unselected : R.color.widget_viewer_selected);
		mBackground.setStroke(mBorderWidth, color);
	}
}
