package com.dallatia.rxcamhd.customwigdet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavavel.R;

/**
 * Head bar of the settings screen: back button, title and one action button. The title decides
 * which buttons show: the device list offers "add", the add/edit forms offer "back" and "save".
 * SettingFragment dispatches the action button on its text, so the text is set here.
 */
public class SettingHeadLayout extends RelativeLayout {

	public View gobackDeviceBtn;
	public Button actionBtn;
	private TextView mTitleText;
	private int mHeadTitleId;

	public SettingHeadLayout(Context context) {
		this(context, null);
	}

	public SettingHeadLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.head_setting, this, true);
		gobackDeviceBtn = findViewById(R.id.head_goback_btn);
		mTitleText = (TextView) findViewById(R.id.head_title_text);
		actionBtn = (Button) findViewById(R.id.head_action_btn);
	}

	/** Sets the title and shows the buttons that screen uses. */
	public void setHeadTitle(int resId) {
		mHeadTitleId = resId;
		mTitleText.setText(resId);
		if (resId == R.string.menu_device_title) {
			actionBtn.setText(R.string.login_add);
			actionBtn.setVisibility(View.VISIBLE);
			gobackDeviceBtn.setVisibility(View.GONE);
		} else if (resId == R.string.login_headTitle || resId == R.string.edit_device) {
			actionBtn.setText(R.string.save);
			actionBtn.setVisibility(View.VISIBLE);
			gobackDeviceBtn.setVisibility(View.VISIBLE);
		} else {
			actionBtn.setVisibility(View.GONE);
			gobackDeviceBtn.setVisibility(View.GONE);
		}
	}

	public int getHeadTitleId() {
		return mHeadTitleId;
	}
}
