/*
 * Lists the devices that can receive alarm pushes and lets the user switch push on or off for each
 * one. The device names in groupList drive the list adapter, and each row's switch carries its row
 * position as a tag. The listener uses that position to look up the device and starts the push
 * registration service. A handler registered with DevicesManager adds newly connected devices. A
 * broadcast receiver, registered in onResume and removed in onStop, shows and hides a wait dialog
 * and refreshes the rows as bind and unbind actions arrive.
 */
package com.dallatia.rxcamhd.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.dallatia.rxcam.customwidget.Intents;
import com.dallatia.rxcam.customwidget.ProgressDialog;
import com.dallatia.rxcam.customwidget.Switch;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.pushmanager.SmartPushManager;
import com.dallatia.rxcam.service.NotificationService;
import com.dallatia.rxcam.service.PushRegisterIntentService;
import com.dallatia.rxcam.util.AppUtil;
import com.quavavel.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class AlarmManagerLayout extends LinearLayout {
	private static final String TAG = AlarmManagerLayout.class.getSimpleName();
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	
	private Context mContext;
	private ListView listView;
	private DevicesManager devManager;
	/**
	 * Device names in display order. Adapter positions and switch tags index into this list, and
	 * rows look their device up again by name.
	 */
	private List<String> groupList = new ArrayList<String>();
	private DeviceAdapter deviceAdapter;
	private IntentFilter mIntentFilter;
	/**
	 * Set while the receiver is registered, so onStop unregisters it only once.
	 */
	private boolean isRegister = false;
	private ProgressDialog mWaitDialog;
	private Handler handler;
	
	/**
	 * Only the single-argument constructor inflates the layout and sets mContext, devManager,
	 * listView and the handler; this one leaves all of them null.
	 */
	public AlarmManagerLayout(Context context, AttributeSet attrs){
		super(context, attrs);
	}
	
	public AlarmManagerLayout(Context context){
		super(context, null);
		
		LayoutInflater.from(context).inflate(R.layout.alarm_manager, this, true);
		
		mContext = context;
				
		devManager = DevicesManager.getInstance(context);		
		listView = (ListView) findViewById(R.id.alarmlistview);
		
		handler = new ProcessHandler(this);
		// Connection results for added devices now reach ProcessHandler; setAddDevHandlerNull
		// removes this link.
		devManager.setAddDevHandler(handler);
	}

	/**
	 * Rebuilds groupList from scratch. A device is listed when it is logged in and has a login
	 * response, or when it is not logged in but has a push id that is not empty and not the
	 * literal "null". A logged-in device without a login response is skipped.
	 */
	private void getDevices(){
		groupList.clear();
		EyeHomeDevice[] eyeDevices = devManager.getAllDevices();
		if(eyeDevices != null){
			for(int i = 0; i < eyeDevices.length; i++){
				EyeHomeDevice eyeDevice = eyeDevices[i];
				if(eyeDevice.isLogined()){
					if(eyeDevice.getLoginRsp() != null){
						groupList.add(eyeDevice.getDeviceName());
					}
				} else if(eyeDevice.getPushId() != null && !eyeDevice.getPushId().equals("") && !eyeDevice.getPushId().equals("null")){
					groupList.add(eyeDevice.getDeviceName());
				}
			}
		}
	}
	
	/**
	 * Holds the layout only weakly, so a pending message does not keep it alive; messages that
	 * arrive after it is collected are dropped.
	 */
	static class ProcessHandler extends Handler {
		WeakReference<AlarmManagerLayout> mWeakReference; 
		public ProcessHandler(AlarmManagerLayout alarmManagerActivity) {
			mWeakReference = new WeakReference<AlarmManagerLayout>(alarmManagerActivity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			AlarmManagerLayout mAlarmManagerLayout = mWeakReference.get();
			if(mAlarmManagerLayout != null) {
				switch (msg.what) {
				case Intents.ADD_DEV_CON_SUCCESSFUL:
				case Intents.ADD_DEV_CON_FAIL:
					// Success and failure both refresh, using arg2 as the device id.
					mAlarmManagerLayout.refreshDevicesData(msg.arg2);
					if(mAlarmManagerLayout.deviceAdapter != null){
						mAlarmManagerLayout.deviceAdapter.notifyDataSetChanged();
					}
					break;
				default:
					break;
				}
			}
		}
	}
	
	/**
	 * Appends the device only if its name is not already listed, so repeated connect messages for
	 * one device add it once. An unknown id returns without changes. An empty list skips the name
	 * search and goes straight to addDevices.
	 */
	private void refreshDevicesData(int devId){
		int groupSize = groupList.size();
		EyeHomeDevice eyeDevice = devManager.getEyeHomeDeviceByDvrID(devId);
		if(eyeDevice == null){
			return;
		}
		
		if(groupSize != 0){
			boolean isDevice = false;
			for(int i = 0 ; i < groupSize; i++){
				String devName = groupList.get(i);
				if(eyeDevice.getDeviceName().equals(devName)){
					isDevice = true;
					break;
				}
			}

			if(!isDevice){
				addDevices(eyeDevice);
			}
		} else {
			addDevices(eyeDevice);
		}
   	}
	
	/**
	 * Applies the same listing rule as getDevices; a device that fails it is left out without
	 * notice.
	 */
	private void addDevices(EyeHomeDevice eyeDevice){
		if(eyeDevice.isLogined()){
			if(eyeDevice.getLoginRsp() != null){
				groupList.add(eyeDevice.getDeviceName());
			}
		} else {
			if(eyeDevice.getPushId() != null && !eyeDevice.getPushId().equals("") && !eyeDevice.getPushId().equals("null")){
				groupList.add(eyeDevice.getDeviceName());
			}
		}
	}

	private void changeState() {
		if (deviceAdapter != null) {
			deviceAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * The adapter is created once and reused. The list is then rebuilt and redrawn. The wait
	 * dialog is created before the receiver is registered, because the receiver shows and
	 * dismisses it as soon as a broadcast arrives.
	 */
	public void onResume(){
		if(deviceAdapter == null){
			deviceAdapter = new DeviceAdapter(mContext);
		}
		listView.setAdapter(deviceAdapter);
		getDevices();
		changeState();
		initWaitDialog();
		initBroadcastReceiver();
	}
	
	
	/**
	 * Returns true only when the availability result is SUCCESS; any other result shows a long
	 * toast and returns false.
	 */
	private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext);
        if (resultCode != ConnectionResult.SUCCESS) {
        	Toast.makeText(mContext, R.string.no_play_services, Toast.LENGTH_LONG).show();
        	
            return false;
        }
        return true;
    }
	
	
	public void setAddDevHandlerNull(){
		devManager.setAddDevHandler(null);
	}
	
	private void initBroadcastReceiver() {
		if(mIntentFilter == null){
			mIntentFilter = new IntentFilter();
		}
		
		mIntentFilter.addAction(Intents.ACTION_PUSH_DEVICE_BIND_START);
		mIntentFilter.addAction(Intents.ACTION_PUSH_DEVICE_BIND_END);
		mIntentFilter.addAction(Intents.ACTION_PUSH_DEVICE_UNBIND_START);
		mIntentFilter.addAction(Intents.ACTION_PUSH_DEVICE_UNBIND_END);
		// The filter holds only the bind and unbind start and end actions.
		mContext.registerReceiver(broadcastReceiver, mIntentFilter);
		isRegister = true;
	}
	
	/**
	 * The isRegister guard keeps a repeated onStop, or an onStop without a preceding onResume,
	 * from unregistering a receiver that is not registered.
	 */
	protected void onStop() {
		if(isRegister && broadcastReceiver != null){
			isRegister = false;
			mContext.unregisterReceiver(broadcastReceiver);
		}
	};
	
	private void initWaitDialog(){
		mWaitDialog = new ProgressDialog(mContext);
		mWaitDialog.setMsgText(0);
	}
	
	CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener(){
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// The tag is the row position set in getView, so this relies on groupList not having
			// changed since that row was drawn.
			Integer pos = (Integer)buttonView.getTag();
			String deviceName = groupList.get(pos);
			EyeHomeDevice eyeDevice = devManager.getEyeHomeDeviceByDevName(deviceName);
			// A device that is not logged in only gets a toast; the push request below still goes
			// ahead.
			if(!eyeDevice.isLogined()){
				Toast.makeText(mContext, R.string.login_fail, Toast.LENGTH_SHORT).show();
			}
			
			if(!SmartPushManager.isInit){
				Toast.makeText(mContext, R.string.no_init_error, Toast.LENGTH_SHORT).show();
				Intent in_init = new Intent(mContext, NotificationService.class);
				in_init.setAction(Intents.ACTION_START_SMART_INIT);
				mContext.startService(in_init);
				// Redrawing resets the switch to the device's current push state when no wait
				// dialog is showing, which undoes the user's toggle while push is not initialised.
				changeState();
			} else {
				Intent in = new Intent(mContext, PushRegisterIntentService.class);
				Bundle data = new Bundle();
				data.putString("pushid", AppUtil.getDevMac(eyeDevice));
				data.putInt("channelnum", eyeDevice.getChannelNum());
				data.putInt("pushtype", 1);
				data.putString("devicename", eyeDevice.getDeviceName());
				// A request is sent only when the switch differs from the device's current push
				// state. Checking an already enabled device, or unchecking a disabled one, sends
				// nothing.
				if(isChecked){
					if(!eyeDevice.isUsedPush()){
						in.putExtras(data);
						in.setAction(Intents.ACTION_ENABLE_DEVICE_PUSH);
						mContext.startService(in);
					}
				}else{
					if(eyeDevice.isUsedPush()){
						data.putBoolean("del_flag", false);
						in.putExtras(data);
						in.setAction(Intents.ACTION_DISABLE_DEVICE_PUSH);
						mContext.startService(in);
					}
				}
			}
		}
	};
	
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			// Start actions show the dialog and end actions dismiss it. Both end actions also
			// redraw the rows in the last check below.
			if(intent.getAction().equals(Intents.ACTION_PUSH_DEVICE_BIND_START)
				|| intent.getAction().equals(Intents.ACTION_PUSH_DEVICE_UNBIND_START)){
				mWaitDialog.show();
			}
			
			if(intent.getAction().equals(Intents.ACTION_PUSH_DEVICE_BIND_END)
					|| intent.getAction().equals(Intents.ACTION_PUSH_DEVICE_UNBIND_END)){
				mWaitDialog.dismiss();
			}
			
			if(intent.getAction().equals(Intents.ACTION_PUSH_DEVICE_BIND_END)
					|| intent.getAction().equals(Intents.ACTION_PUSH_DEVICE_UNBIND_END) 
					|| intent.getAction().equals(Intents.ACTION_PUSH_DEVICE_BIND_FAIL)
					|| intent.getAction().equals(Intents.ACTION_PUSH_DEVICE_UNBIND_FAIL) 
					|| intent.getAction().equals(Intents.ACTION_PUSH_DEVICE_BIND_SUCCESSFUL) 
					|| intent.getAction().equals(Intents.ACTION_PUSH_DEVICE_UNBIND_SUCCESSFUL)){
				if(deviceAdapter != null){
					deviceAdapter.notifyDataSetChanged();
				}
			}
			
		}
	};
	
	class DeviceAdapter extends BaseAdapter {
		private  LayoutInflater mInflater;
		
		public DeviceAdapter(Context ctx) {
			mInflater = LayoutInflater.from(ctx);
		}

		@Override
		public int getCount() {
			return groupList.size();
		}
		
		/**
		 * Only delegates to BaseAdapter.
		 */
		@Override   
	    public void notifyDataSetChanged() {      
			super.notifyDataSetChanged();
	    } 

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the device name or device object.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row is inflated only when there is no view to recycle; recycled rows reuse the
			// holder stored in their tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.alarm_listview_item, null);
				holder = new ViewHolder();
				holder.devStatusImg = (ImageView)convertView.findViewById(R.id.device_status_img);
				holder.deviceText = (TextView)convertView.findViewById(R.id.alarm_device_name_text);
				holder.deviceipText = (TextView)convertView.findViewById(R.id.alarm_deviceip);
				holder.pushSwitcher = (Switch)convertView.findViewById(R.id.alarm_push_switch);
				convertView.setTag(holder);
				
			} else {
				holder  = (ViewHolder) convertView.getTag();
			}
			// the switch tag is the row position read by onCheckedChangeListener
			holder.pushSwitcher.setTag(position);
			
			EyeHomeDevice eyeDevice = devManager.getEyeHomeDeviceByDevName(groupList.get(position));
			holder.deviceText.setText(eyeDevice.getDeviceName());
			String ipStr = "";
			// DDNS devices show their push id in place of an IP address.
			if(!eyeDevice.isUseDDNSid()){
				ipStr = mContext.getString(R.string.login_ip) + ":" + eyeDevice.getDeviceIP();
			}else{
				ipStr = mContext.getString(R.string.login_ddns_id) + ":" + eyeDevice.getPushId();
			}
			holder.deviceipText.setText(ipStr);
			if(eyeDevice.isLogined()){
				holder.devStatusImg.setBackgroundResource(R.drawable.list_device);
			}else{
				holder.devStatusImg.setBackgroundResource(R.drawable.list_device_off);
			}
			
			// While the wait dialog is showing, the switch is left as the user set it. Otherwise
			// the listener is removed before setChecked, so syncing the switch to the device state
			// does not trigger onCheckedChanged and start a push request.
			if(!mWaitDialog.isShowing()){
				if(holder.pushSwitcher.isChecked() != eyeDevice.isUsedPush()){
					holder.pushSwitcher.setOnCheckedChangeListener(null);
					holder.pushSwitcher.setChecked(eyeDevice.isUsedPush());
				}
			}
			// The listener is reattached on every row, including recycled rows whose listener was
			// removed above.
			holder.pushSwitcher.setOnCheckedChangeListener(onCheckedChangeListener);
			
			return convertView;
		}
		
		class ViewHolder {
			ImageView devStatusImg;
			TextView deviceText;
			TextView deviceipText;
			Switch pushSwitcher;
		}
	}

	
}
