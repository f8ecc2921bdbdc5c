package com.dallatia.rxcam.customwidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.CompoundButton;

import com.quavavel.R;

/**
 * Plain on/off toggle: shows "ON" or "OFF" on a background whose colour follows the checked
 * state (widget_switch_bg). A click toggles it.
 */
public class Switch extends CompoundButton {

	public Switch(Context context) {
		this(context, null);
	}

	public Switch(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
		setFocusable(true);
		setGravity(Gravity.CENTER);
		setBackgroundResource(R.drawable.widget_switch_bg);
		setTextColor(getResources().getColor(R.color.widget_switch_text));
		int padH = (int) (12 * getResources().getDisplayMetrics().density);
		int padV = (int) (6 * getResources().getDisplayMetrics().density);
		setPadding(padH, padV, padH, padV);
		setMinWidth((int) (64 * getResources().getDisplayMetrics().density));
		refreshText();
	}

	@Override
	public void setChecked(boolean checked) {
		super.setChecked(checked);
		// CompoundButton's constructor already calls this, before the text is first set here.
		refreshText();
	}

	private void refreshText() {
		setText(isChecked() ? R.string.widget_switch_on : R.string.widget_switch_off);
	}
}
