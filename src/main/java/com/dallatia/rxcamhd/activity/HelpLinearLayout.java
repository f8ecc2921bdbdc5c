package com.dallatia.rxcamhd.activity;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.quavavel.R;
import com.dallatia.rxcam.customwidget.Intents;

/**
 * Settings help panel: short instructions and a button that opens the user guide by sending 904
 * to the settings handler, which switches to the About panel.
 */
public class HelpLinearLayout extends LinearLayout {
	private Handler mHandler;

	public HelpLinearLayout(Context context, Handler handler) {
		super(context);
		mHandler = handler;
		LayoutInflater.from(context).inflate(R.layout.help_view, this, true);
		findViewById(R.id.help_open_guide_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg = mHandler.obtainMessage();
				msg.what = Intents.SHOW_ABOUT_VIEW;
				mHandler.sendMessage(msg);
			}
		});
	}
}
