package com.dallatia.rxcam.customwidget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.quavavel.R;

/**
 * Wait dialog: a spinner and an optional message, without a title. Touching outside does not
 * close it; the back key does.
 */
public class ProgressDialog extends Dialog {

	private TextView mMsgText;

	public ProgressDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.widget_progress_dialog);
		setCanceledOnTouchOutside(false);
		mMsgText = (TextView) findViewById(R.id.widget_progress_msg);
	}

	/**
	 * @param resId string resource of the message; 0 shows the spinner alone
	 */
	public void setMsgText(int resId) {
		if (resId == 0) {
			mMsgText.setText("");
			mMsgText.setVisibility(View.GONE);
		} else {
			mMsgText.setText(resId);
			mMsgText.setVisibility(View.VISIBLE);
		}
	}
}
