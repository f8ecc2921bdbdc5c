package com.dallatia.rxcamhd.customwigdet;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.quavavel.R;

/**
 * Confirm dialog with a title, a message, OK and Cancel. OK sends message `what` (with arg1) to
 * the given handler and closes the dialog; Cancel only closes it.
 */
public class PromptDialog extends Dialog {

	private Handler mHandler;
	private int mWhat;
	private int mArg1;

	public PromptDialog(Context context, Handler handler, int titleRes, int msgRes, int what) {
		this(context, 0, handler, titleRes, msgRes, what);
	}

	/**
	 * @param arg1 sent as msg.arg1 on OK (e.g. the list row the dialog was opened for)
	 */
	public PromptDialog(Context context, int arg1, Handler handler, int titleRes, int msgRes, int what) {
		super(context);
		mHandler = handler;
		mWhat = what;
		mArg1 = arg1;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_prompt);
		((TextView) findViewById(R.id.dialog_prompt_title)).setText(titleRes);
		((TextView) findViewById(R.id.dialog_prompt_msg)).setText(msgRes);
		findViewById(R.id.dialog_prompt_ok).setOnClickListener(okListener);
		findViewById(R.id.dialog_prompt_cancel).setOnClickListener(cancelListener);
	}

	View.OnClickListener okListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mHandler.sendMessage(mHandler.obtainMessage(mWhat, mArg1, 0));
			dismiss();
		}
	};

	View.OnClickListener cancelListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dismiss();
		}
	};
}
