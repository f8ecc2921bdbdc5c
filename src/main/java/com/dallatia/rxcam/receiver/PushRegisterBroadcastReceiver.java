package com.dallatia.rxcam.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.dallatia.rxcam.customwidget.Intents;
import com.dallatia.rxcam.service.NotificationService;
import com.quavavel.R;

/**
 * Receives alarm pushes (the GCM RECEIVE broadcast, registered in the manifest) and hands their
 * extras ({@code uid}, {@code event_type}, {@code event_time}) to NotificationService. As the base
 * of MainFragmentActivity's receiver it also tells the user the result of a push bind/unbind.
 */
public class PushRegisterBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (Intents.ACTION_PROGRESS_TK_MSG.equals(action)) {
			Intent alarm = new Intent(context, NotificationService.class);
			alarm.setAction(Intents.ACTION_PROGRESS_SMART_MSG);
			alarm.putExtras(intent);
			context.startService(alarm);
		} else if (Intents.ACTION_PUSH_DEVICE_BIND_SUCCESSFUL.equals(action)) {
			Toast.makeText(context, R.string.push_bind_successful, Toast.LENGTH_SHORT).show();
		} else if (Intents.ACTION_PUSH_DEVICE_BIND_FAIL.equals(action)) {
			Toast.makeText(context, R.string.push_bind_fail, Toast.LENGTH_SHORT).show();
		} else if (Intents.ACTION_PUSH_DEVICE_UNBIND_SUCCESSFUL.equals(action)) {
			Toast.makeText(context, R.string.push_unbind_successful, Toast.LENGTH_SHORT).show();
		} else if (Intents.ACTION_PUSH_DEVICE_UNBIND_FAIL.equals(action)) {
			Toast.makeText(context, R.string.push_unbind_fail, Toast.LENGTH_SHORT).show();
		}
	}
}
