/*
 * Runs the app's main tabbed screen: a TabHost whose tab changes swap one fragment at a time into
 * R.id.realtabcontent, plus the handling of notification intents and the exit sequence. onCreate
 * builds the tab indicators, registers the tab-change listener, adds the tabs and sets up
 * ImageLoader. Notification intents arrive through onNewIntent/onResume or the broadcast receiver;
 * both paths go through playVideoByNotification, which switches to the live tab and posts a
 * delayed PLAY_ALARM_DATA message to the static ProcessHandler. The same handler drives exit:
 * progress dialog, background teardown, notification cancellation, then a delayed System.exit.
 * Several fields are public static, so their values are shared process-wide rather than held per
 * instance.
 */
package com.dallatia.rxcamhd.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.dallatia.rxcam.customwidget.Intents;
import com.dallatia.rxcam.customwidget.ProgressDialog;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.receiver.PushRegisterBroadcastReceiver;
import com.dallatia.rxcam.service.NotificationService;
import com.dallatia.rxcam.util.AppUtil;
import com.dallatia.rxcam.util.CrashApplication;
import com.dallatia.rxcamhd.customwigdet.PromptDialog;
import com.dallatia.rxcamhd.customwigdet.VerticalTabWigdet;
import com.quavavel.R;

import java.lang.ref.WeakReference;

public class MainFragmentActivity extends FragmentActivity{
	private static final String TAG = MainFragmentActivity.class.getSimpleName();
	
	private TextView mTitleBarTextView;
	public static boolean isUSBConn = false;
	private CrashApplication application;
	private ProgressDialog progressDialog;
	/**
	 * width and height are filled from the display metrics in onCreate before findTabView runs,
	 * because findTabView derives the tab widget height from height.
	 */
	public static int width = 0;
	public static int height = 0;
	/**
	 * True only while the live tab is selected; each branch of the tab-change listener sets it.
	 */
	public static boolean isOnLive = false;
	/**
	 * True between onResume and onStop.
	 */
	public static boolean isOnStart = false;

	private IntentFilter mIntentFilter;
	private LocalBroadcastReceiver mNotifyReceiver;
	
	private PromptDialog exitPromptDialog;
	
	/**
	 * Pairs registerReceiver in onResume with unregisterReceiver in onStop, so the receiver is
	 * registered at most once and is never unregistered when it is not registered.
	 */
	private boolean isRegisterPushBroadcast = false; 
	/**
	 * Static and replaced on every onCreate; ProcessHandler holds the activity only weakly, so a
	 * pending delayed message does not keep a destroyed activity alive.
	 */
	public static Handler mHandler; 
	
	/**
	 * Set by the tab-change listener when the settings tab is shown; onActivityResult depends on
	 * it being non-null.
	 */
	private SettingFragment mSettingView;
	
	DevicesManager mDevicesManager;
	
	private TabHost tabhost = null;
	private boolean isPush = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);						
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		                     WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Content is set before any findViewById, because the TabHost, tab widget and title view
		// all come from this layout.
		setContentView(R.layout.main);//主视图界面				
		AppUtil.initTable(this);
		
		application = (CrashApplication) getApplication();
		if (mDevicesManager == null) {
			mDevicesManager = DevicesManager.getInstance(this);
		}
		tabhost = (TabHost) findViewById(android.R.id.tabhost);
		// setup() must run before findTabView reads the tab widget and before any addTab call.
		tabhost.setup();
		
		// Metrics are read before findTabView, which sizes the tab widget from height.
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		width = metric.widthPixels;
		height = metric.heightPixels;
		
		// Builds the indicator views that the newTabSpec calls below use, so it must precede them.
		findTabView();
		
		mTitleBarTextView = (TextView) findViewById(R.id.navigationbar_module_title);

		// 使能Tab改变监听器
		TabHost.OnTabChangeListener tabChangeListener = new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				hideIME();//隐藏输入法
				FragmentManager fm = getSupportFragmentManager();			
				LiveFragment liveFragment = (LiveFragment) fm.findFragmentByTag("live");
				PlaybackFragment playbackFragment = (PlaybackFragment) fm.findFragmentByTag("playback");
				LocalPlayFragment localPlayFragment = (LocalPlayFragment) fm.findFragmentByTag("localplay");
				PictureFragment pictureFragment = (PictureFragment) fm.findFragmentByTag("picture");
				SettingFragment settingFragment = (SettingFragment) fm.findFragmentByTag("setting");
				HelpFragment helpFragment = (HelpFragment) fm.findFragmentByTag("help");
				// Every known fragment is detached first, so only the selected one stays attached;
				// detach keeps the instance and its state, so switching back attaches it again
				// rather than recreating it.
				FragmentTransaction ft = fm.beginTransaction();
				if (liveFragment != null) ft.detach(liveFragment);
				if (playbackFragment != null) ft.detach(playbackFragment);
				if (localPlayFragment != null) ft.detach(localPlayFragment);
				if (pictureFragment != null) ft.detach(pictureFragment);
				if (settingFragment != null) ft.detach(settingFragment);
				if (helpFragment != null) ft.detach(helpFragment);
				if (tabId.equalsIgnoreCase("live")) {
					isOnLive = true;
					// On a tab's first visit its fragment is added with the tab id as tag, so the
					// findFragmentByTag calls above find it on later switches.
					if (liveFragment == null) ft.add(R.id.realtabcontent, new LiveFragment(), "live");
					else ft.attach(liveFragment);
					mTitleBarTextView.setText(R.string.menu_live_title);
				}else if (tabId.equalsIgnoreCase("playback")) {
					isOnLive = false;
					if (playbackFragment == null) ft.add(R.id.realtabcontent, new PlaybackFragment(), "playback");
					else ft.attach(playbackFragment);
					mTitleBarTextView.setText(R.string.menu_playback_title);
				}else if(tabId.equalsIgnoreCase("localplay")){
					isOnLive = false;
					if (localPlayFragment == null) ft.add(R.id.realtabcontent, new LocalPlayFragment(), "localplay");
					else ft.attach(localPlayFragment);
					mTitleBarTextView.setText(R.string.menu_localvideo_title);
				}else if(tabId.equalsIgnoreCase("picture")){
					isOnLive = false;
					if (pictureFragment == null) ft.add(R.id.realtabcontent, new PictureFragment(), "picture");
					else ft.attach(pictureFragment);
					mTitleBarTextView.setText(R.string.menu_picture_title);
				}else if(tabId.equalsIgnoreCase("setting")){
					isOnLive = false;
					if (settingFragment == null) {
						// Only the settings fragment is kept in a field, because onActivityResult
						// forwards scan results to it. The field is set when the fragment is
						// created here, or attached again after the activity was recreated.
						mSettingView = new SettingFragment();
						ft.add(R.id.realtabcontent, mSettingView, "setting");
					}
					else ft.attach(mSettingView = settingFragment);
					mTitleBarTextView.setText(R.string.menu_configuration_title);
				}else if(tabId.equalsIgnoreCase("help")){
					isOnLive = false;
					if (helpFragment == null) ft.add(R.id.realtabcontent, new HelpFragment(), "help");
					else ft.attach(helpFragment);
					mTitleBarTextView.setText(R.string.menu_about_title);
				}
					// The transaction is committed before the tab backgrounds are redrawn; commit
					// only schedules it, so the fragment views change on a later pass of the main
					// thread.
					ft.commit();
					// All tab indicators are reset to transparent and only the current index gets
					// the selected background; selecting tab 2 of 5 leaves indices 0, 1, 3 and 4
					// transparent.
					for (int i = 0; i < tabhost.getTabWidget().getChildCount(); i++) {
						View v = tabhost.getTabWidget().getChildAt(i);
						
						v.setMinimumHeight(50);//设置tab的高度
						v.setMinimumHeight(50);
						v.setBackgroundResource(R.color.transparent);
						if (tabhost.getCurrentTab() == i) //选中
						{
							v.setBackgroundResource(R.drawable.maintab_selectedbg);//选中的背景图片
						}
					}
				}			
			};	
		tabhost.setOnTabChangedListener(tabChangeListener);
		
		// What is shown for each tab comes from the fragment that the listener places in
		// R.id.realtabcontent, not from the spec's content. The listener is set before this first
		// addTab; adding the first tab makes it current and fires the listener, so the live
		// fragment is created here.
		liveSpec = tabhost.newTabSpec("live").setIndicator(liveTabIndicator).setContent(new DummyTabContent(getBaseContext()));
		tabhost.addTab(liveSpec);
	
		playbackSpec = tabhost.newTabSpec("playback").setIndicator(playTabIndicator).setContent(new DummyTabContent(getBaseContext()));
		tabhost.addTab(playbackSpec);

		localPlaySpec = tabhost.newTabSpec("localplay").setIndicator(localPlayTabIndicator).setContent(new DummyTabContent(getBaseContext()));
		tabhost.addTab(localPlaySpec);
		
		pictureSpec = tabhost.newTabSpec("picture").setIndicator(pictureTabIndicator).setContent(new DummyTabContent(getBaseContext()));
		tabhost.addTab(pictureSpec);

		setSpec = tabhost.newTabSpec("setting").setIndicator(settingTabIndicator).setContent(new DummyTabContent(getBaseContext()));
		tabhost.addTab(setSpec);
		
		// Tab 0 is already current after the first addTab, so this call does not fire the listener
		// a second time.
		tabhost.setCurrentTab(0);
		
		// The handler must exist before the exit dialog, which is given it together with
		// Intents.ACTION_EXIT_APP, the code ProcessHandler runs the exit sequence on.
		mHandler = new ProcessHandler(this);
		exitPromptDialog = new PromptDialog(this,mHandler,R.string.exit_title,R.string.exit_msg,Intents.ACTION_EXIT_APP);
		// LIFO processing loads the most recently requested image first; only one size per image
		// is kept in the memory cache; disk cache names are MD5 hashes; load threads run below
		// normal priority.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
			.threadPriority(Thread.NORM_PRIORITY - 2)
			.denyCacheImageMultipleSizesInMemory()
			.diskCacheFileNameGenerator(new Md5FileNameGenerator())
			.tasksProcessingOrder(QueueProcessingType.LIFO)
			.writeDebugLogs()
			.build();
		ImageLoader.getInstance().init(config);
	}
		
	// 测试TUTK推送
	private void testTUTKPUSH() {
		// Starts an endless thread that broadcasts ACTION_PROGRESS_TK_MSG with fixed uid and event
		// fields every 30 seconds; an interrupt is only logged and the loop goes on.
		new Thread() {
			public void run() {
				while (true) {
					try {
						sleep(1000 * 30);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					Intent intent = new Intent();
					intent.setAction(Intents.ACTION_PROGRESS_TK_MSG);
					Bundle data = new Bundle();
					data.putString("uid", "YOUR_DEVICE_UID");
					data.putString("event_type", "0");
					data.putString("event_time", "1190536113");
					intent.putExtras(data);
					sendBroadcast(intent);
				}
			}
		}.start();
	}
	
	/**
	 * Does nothing if the live fragment has never been added, since it is found by its tag.
	 */
	private void playAlarmData(String deviceName, int channel) {
		LiveFragment liveFragment = (LiveFragment) getSupportFragmentManager().findFragmentByTag("live");
		if (liveFragment != null) {
			liveFragment.playVideoByNotification(deviceName, channel);				
		}
	}
	
	private void playAlarmData(String deviceName, int channel, long playVideoTime, int devicePlayChannel) {
		// Does nothing if the playback tab has never been visited, since its fragment would not
		// yet exist under the "playback" tag.
		PlaybackFragment playbackFragment = (PlaybackFragment)  getSupportFragmentManager().findFragmentByTag("playback");
		if (playbackFragment != null) {
			playbackFragment.playVideoByNotification(deviceName, channel, playVideoTime, -1);				
		}
	}
	
	/**
	 * progressDialog is assigned only in showExitProgressDialog, so that must have run first.
	 * super.onBackPressed is called directly, not this class's override, which only finishes.
	 */
	private void goback() {
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		super.onBackPressed();
	}

	private void showExitProgressDialog(){
		// A new dialog is created on every call, replacing any earlier one in the field.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMsgText(R.string.exiting_msg);			
		progressDialog.show();		
	}
	
	private void finishView() {
		finish();
		// Called right after finish so the zoom animation replaces the default closing transition.
		overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
	}

	/**
	 * The current tab is found by comparing the title text with the string resources the tab
	 * listener sets. Only the live and playback tabs are stopped; other tabs need no action.
	 */
	private void saveData() {		
		if (mTitleBarTextView.getText().equals(getString(R.string.menu_live_title))) {
			final LiveFragment liveFragment = (LiveFragment) getSupportFragmentManager().findFragmentByTag("live");
			liveFragment.progressStop(true);
		}else if (mTitleBarTextView.getText().equals(getString(R.string.menu_playback_title))) {	
			final PlaybackFragment playbackFragment = (PlaybackFragment) getSupportFragmentManager().findFragmentByTag("playback");
			playbackFragment.progressStop(true);
		}
	}
	
	TabHost.TabSpec liveSpec;
	TabHost.TabSpec playbackSpec;
	TabHost.TabSpec localPlaySpec;
	TabHost.TabSpec pictureSpec;
	TabHost.TabSpec setSpec;
	RelativeLayout playTabIndicator; 
	RelativeLayout liveTabIndicator;
	RelativeLayout localPlayTabIndicator; 
	RelativeLayout pictureTabIndicator;
	RelativeLayout settingTabIndicator;
	RelativeLayout helpTabIndicator;
		
	private void findTabView() {
		// Relies on the layout's structure: the TabHost's first child is a LinearLayout whose
		// second child is the VerticalTabWigdet.
		LinearLayout linearLayout = (LinearLayout) tabhost.getChildAt(0);
		VerticalTabWigdet tw = (VerticalTabWigdet) linearLayout.getChildAt(1);
		// Inflated with tw as parent but not attached, so the root receives layout params for that
		// parent type while the TabHost attaches it later through setIndicator.
		liveTabIndicator =(RelativeLayout) LayoutInflater.from(this).inflate(R.layout.tab_indicator, tw, false);
		ImageView image = (ImageView) liveTabIndicator.getChildAt(0);
		image.setBackgroundResource(R.drawable.maintab_livebutton);
		
		playTabIndicator =(RelativeLayout) LayoutInflater.from(this).inflate(R.layout.tab_indicator, tw, false);
		image = (ImageView) playTabIndicator.getChildAt(0);
		image.setBackgroundResource(R.drawable.maintab_remoteplay);
		
		localPlayTabIndicator =(RelativeLayout) LayoutInflater.from(this).inflate(R.layout.tab_indicator, tw, false);
		image = (ImageView) localPlayTabIndicator.getChildAt(0);
		image.setBackgroundResource(R.drawable.maintab_localplay);

		pictureTabIndicator =(RelativeLayout) LayoutInflater.from(this).inflate(R.layout.tab_indicator, tw, false);
		image = (ImageView) pictureTabIndicator.getChildAt(0);
		image.setBackgroundResource(R.drawable.maintab_picture);
		
		settingTabIndicator =(RelativeLayout) LayoutInflater.from(this).inflate(R.layout.tab_indicator, tw, false);
		image = (ImageView) settingTabIndicator.getChildAt(0);
		image.setBackgroundResource(R.drawable.maintab_configbutton);
			
		ViewGroup.LayoutParams layoutParams = tabhost.getTabWidget().getLayoutParams();
		// Integer division comes first: height 1080 gives 360*2 = 720 and height 800 gives 266*2 =
		// 532 pixels.
		int tabHeight = (height/3)*2;
		// With no params yet, new ones are set; otherwise only the height of the existing object
		// is changed in place.
		if (layoutParams == null) {            
		    layoutParams =new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, tabHeight);
 		    tabhost.getTabWidget().setLayoutParams(layoutParams);
		}else{
			layoutParams.height = tabHeight;
		}
	}

	private void hideIME()
	{
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// The keyboard is hidden only if the IME is active and a focused view with a window token
		// exists; HIDE_NOT_ALWAYS leaves a keyboard that was shown explicitly.
		if(imm.isActive()){
			View view = getCurrentFocus();				
			if (view != null) {
				IBinder mTokenBinder = view.getApplicationWindowToken();
				if (mTokenBinder != null) { 
					imm.hideSoftInputFromWindow(mTokenBinder, InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		}
	}
	@Override
	public void onBackPressed() {
		finish();
	}
	 
	@Override
	protected void onResume() {
		super.onResume();
		application.addActivity(this);	
		isOnStart = true;
		
		if (mNotifyReceiver == null) {
			mNotifyReceiver = new LocalBroadcastReceiver();
		}
		if (mIntentFilter == null) {
			mIntentFilter = new IntentFilter();
		}
		// The actions are added on every resume, but registerReceiver below runs only while
		// isRegisterPushBroadcast is false.
		mIntentFilter.addAction(Intents.ACTION_PLAY_LIVE_VIDEO);
		mIntentFilter.addAction(Intents.ACTION_PLAY_ALARM_VIDEO);
		mIntentFilter.addAction(Intents.ACTION_PUSH_DEVICE_BIND_SUCCESSFUL);
		mIntentFilter.addAction(Intents.ACTION_PUSH_DEVICE_BIND_FAIL);
		mIntentFilter.addAction(Intents.ACTION_PUSH_DEVICE_UNBIND_SUCCESSFUL);
		mIntentFilter.addAction(Intents.ACTION_PUSH_DEVICE_UNBIND_FAIL);
		mIntentFilter.addAction(Intents.ACTION_SHOW_ALARM_DIALOG);
        if (!isRegisterPushBroadcast) {
        	registerReceiver(mNotifyReceiver, mIntentFilter);
        	isRegisterPushBroadcast = true;
		}
        
		// The latest intent (see onNewIntent) is read on resume. Its "isPlayLive" extra chooses
		// between live and alarm playback; its "push" extra is then removed, so it plays once.
		Intent intent = getIntent();
		if (intent != null) {
			Bundle data = intent.getExtras();
			if (data != null) {
				// A missing "isPlayLive" extra reads as false.
				playVideoByNotification(intent, data.getBoolean("isPlayLive"));
				intent.removeExtra("push");
			}
		}
	}
	
	@Override
	protected void onStop() {
		isOnStart = false;
		// Unregistering here means the receiver's broadcasts are delivered only between onResume
		// and onStop.
		if (mNotifyReceiver != null && isRegisterPushBroadcast) {
			unregisterReceiver(mNotifyReceiver);
			isRegisterPushBroadcast = false;
		}
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		// Clears the static start flag so a later launch in the same process sees it unset.
		Intents.isStartInit = false;
		
		application.removeActivity(this);
		super.onDestroy();
	}
	
	/**
	 * The superclass receives every broadcast first; only the two play actions are handled here,
	 * and the other actions in the filter are left to the superclass.
	 */
	class LocalBroadcastReceiver extends PushRegisterBroadcastReceiver{//推送广播接受器

			@Override
			public void onReceive(Context context, Intent intent) {
				super.onReceive(context, intent);
				if (intent.getAction().equals(Intents.ACTION_PLAY_ALARM_VIDEO)) {
					playVideoByNotification(intent, false);			
				}else if (intent.getAction().equals(Intents.ACTION_PLAY_LIVE_VIDEO)) {
					playVideoByNotification(intent, true);
				}
			}			
	}
	
	/**
	 * Acts only when the "push" extra is true; once onResume removes that extra, resuming again
	 * with the same intent does nothing.
	 */
	private void playVideoByNotification(Intent intent, boolean isPlayLive){
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			isPush = bundle.getBoolean("push", false);
			if (isPush) {
				// Native and device initialisation happens at most once per process, guarded by
				// the static Intents.isInitLib flag.
				AppUtil.startInit(getApplicationContext());
				if (!Intents.isInitLib) {
					AppUtil.init(this);
					AppUtil.loadAllDevicesFromDB(this);
					Intents.isInitLib = true;
				}
				
				if (isPlayLive) {
					tabhost.setCurrentTabByTag("live");
				}else{
					tabhost.setCurrentTabByTag("live");
				}
				// -1 means no alarm index was sent, and notification cancellation below is then
				// skipped.
				int alarmIndex = bundle.getInt("alarmindex", -1);
				String deviceName = bundle.getString("devicename");
				int channel = bundle.getInt("channel");
				if (mHandler != null) {
					Message message = mHandler.obtainMessage();
					message.what = Intents.PLAY_ALARM_DATA;
					Bundle data = new Bundle();
					data.putString("devicename", deviceName);
					data.putInt("channel", channel);
					data.putBoolean("isPlayLive", isPlayLive);
					message.setData(data);
					// The 1.5-second delay lets the transaction committed by the tab switch run
					// before the handler looks the fragment up by tag.
					mHandler.sendMessageDelayed(message, 1500);
				}
				
				//取消Notification显示
				if (alarmIndex != -1) {
					// Every stored notification with the same device name and channel is
					// cancelled, using the device name as tag and the stored alarm index as id.
					for (NotificationService.NotificationInfo notificationInfo : NotificationService.mNotificationInfoList) {
						if (notificationInfo.deviceName.equals(deviceName) 
								&& notificationInfo.channel == channel ) {
							NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
							notificationManager.cancel(deviceName, notificationInfo.alarmIndex);
						}
					}				
				}
				isPush = false;
			}			
		}		
	}
	
	/**
	 * A static nested class holds no implicit reference to the activity; the weak reference is the
	 * handler's only link to it.
	 */
	static class ProcessHandler extends Handler {
		
		WeakReference<MainFragmentActivity> mWeakReference;

		public ProcessHandler(MainFragmentActivity mainActivity){
			mWeakReference = new WeakReference<MainFragmentActivity>(mainActivity);
		}
		
		@Override
		public void handleMessage(Message msg) {		
			// Exit (138) runs teardown once on a background thread, guarded by
			// Intents.isDeInitLib. The devices' notifications are cancelled, and message 1000 ends
			// the process 3 s later without blocking this thread, so the progress dialog is drawn.
			final MainFragmentActivity mMainActivity = mWeakReference.get();
			switch (msg.what) {
			case Intents.ACTION_EXIT_APP://退出
				mMainActivity.showExitProgressDialog();//显示退出进度btn				
				mMainActivity.saveData();//保存退出
				// taken before the thread below deletes all devices
				EyeHomeDevice[] eyeHomeDevices = mMainActivity.mDevicesManager.getAllDevices();
				// Teardown runs off the main thread so the progress dialog can be drawn;
				// Intents.isDeInitLib makes a second exit request skip it.
				new Thread(){
					@Override
					public void run() {
						if (!Intents.isDeInitLib) {
							SCDevice.getInstance().deInitP2P();//反初始化P2P
							DBhelper.getInstance(mMainActivity).destroy(); //销毁数据库
							SCDevice.destroyAll();//销毁所有
							mMainActivity.mDevicesManager.deleteAllDevices();//删掉所有设备
							Intents.isDeInitLib = true;
						}
					}
				}.start();

					// The loops pair every device with every stored notification and cancel those
					// whose device name matches, whatever the channel.
					if (eyeHomeDevices != null) {						
						for (EyeHomeDevice eyeHomeDevice : eyeHomeDevices) {
							for (NotificationService.NotificationInfo notificationInfo : NotificationService.mNotificationInfoList) {//获得通知信息
								if (eyeHomeDevice != null && notificationInfo.deviceName.equals(eyeHomeDevice.getDeviceName()) ) {//设备名字相同，也就是这是一个设备通知
									NotificationManager notificationManager = (NotificationManager) mMainActivity.getSystemService(Context.NOTIFICATION_SERVICE);//系统服务----显示通知、报警的
									notificationManager.cancel(eyeHomeDevice.getDeviceName(), notificationInfo.alarmIndex);//按设备名字和通知序号取消通知
								}
							}
						}
					}
					// Message 1000's System.exit ends the whole process, so no lifecycle callbacks run
					// after that point.
					sendEmptyMessageDelayed(Intents.EXIT_APP, 3000);//三秒后退出
					break;
			case Intents.EXIT_APP://退出
				System.exit(0);//退出
				break;
			case Intents.GOBACK_PROGRESS://返回
				mMainActivity.goback();
				break;
			case Intents.PLAY_ALARM_DATA:
				// Returns without acting if the activity has already been collected.
				if (mMainActivity == null) break;
				Bundle data = msg.getData();
				String deviceName = data.getString("devicename");
				int channel = data.getInt("channel");
				boolean isPlayLive = data.getBoolean("isPlayLive");
				// For a live request, playback is skipped while LiveFragment.isLiveToStop is set.
				if (isPlayLive) {
					if (!LiveFragment.isLiveToStop) {
						mMainActivity.playAlarmData(deviceName, channel);
					}
				}else{
					mMainActivity.playAlarmData(deviceName, channel);
				}
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * onResume runs after onNewIntent, so storing the new intent here makes onResume act on it
	 * rather than on the launch intent.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);		
		setIntent(intent);
	}
	
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Only successful results are forwarded; a missing "scan_id" extra reads as 0.
		// mSettingView must already be set, so the settings tab has to have been shown before this
		// result arrives.
		if (RESULT_OK == resultCode) {
			int scanId = data.getIntExtra("scan_id", 0);
			String textCode= data.getExtras().getString("decode_content");
			mSettingView.scanResult(textCode, scanId);
		}
		 super.onActivityResult(requestCode, resultCode, data);
	}

}
