/*
 * Hosts the settings screen: a menu list picks which panel fills one content container, under a
 * head bar with a title and two buttons. Each show method empties the container, reuses or
 * rebuilds its cached panel, sets the title and adds the panel. That title id later decides what
 * the back button does, and the action button's text decides between add and save. While the
 * fragment is started, a login-data broadcast refreshes whichever device or favorite list is on
 * screen. The device form gets its handler when shown and loses it when another panel or onStop
 * replaces it.
 */
package com.dallatia.rxcamhd.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dallatia.rxcam.customwidget.Intents;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.viewdata.ChildInfo;
import com.dallatia.rxcam.viewdata.GroupInfo;
import com.dallatia.rxcamhd.customadapter.DeviceDataAdapter;
import com.dallatia.rxcamhd.customadapter.FavoriteChannelExpandableAdapter;
import com.dallatia.rxcamhd.customadapter.SettingItemInfoAdapter;
import com.dallatia.rxcamhd.customwigdet.FavriteExpandableListView;
import com.dallatia.rxcamhd.customwigdet.SettingHeadLayout;
import com.quavavel.R;

import java.lang.ref.WeakReference;
import java.util.List;

public class SettingFragment extends Fragment {
	private static final String TAG = SettingFragment.class.getSimpleName();

	private ListView mItemList;
	private SettingHeadLayout mSettingHeadbar;
	private SettingItemInfoAdapter mSettingItemInfoAdapter;
	/**
	 * Set by registerBroadcastReceiver and cleared by unregisterBroadcastReceiver, so
	 * unregisterReceiver is only called while the receiver is registered.
	 */
	private boolean isRegisterBroadcastReceiver = false ;
	/** 设备列表 **/
	private ListView mItemDetailList;
	/**
	 * Add/edit device form shared by the add path, the edit path and scanResult; built lazily and
	 * replaced only when it is still attached to some parent.
	 */
	private SettingDeviceLinearLayout mSettingDeviceLinearLayout;
	private DeviceDataAdapter mDeviceDataAdapter;

	private DevicesManager mDevicesManager;
	private SCDevice mScDevice;
	/**
	 * Created in initView and handed to the help panel; a SHOW_ABOUT_VIEW message on it switches
	 * to the about panel.
	 */
	private ProcessHandler mHandler;
	private FavriteExpandableListView mFavoriteListView;
	private FavoriteChannelExpandableAdapter mChannelListAdapter;
	private AlarmManagerLayout mAlarmManagerLayout;
	private LinearLayout mSettingContentLayout;
	private LinearLayout mAboutLinearLayout;
	private LinearLayout mHelpLinearLayout;
    private boolean isRegist=false;
	private DBhelper mDBhelper;
	private View mFavoriteListViewLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * 加载配置线性布局的对象
	 */
	private void initView() {
		// Built here, on the main thread, so its messages are handled on the main looper.
		mHandler = new ProcessHandler(this);

		// Views are looked up through the activity, so the fragment's layout must already be in
		// the activity's hierarchy, which is why this runs from onActivityCreated.
		mItemList = (ListView) getActivity().findViewById(R.id.setting_itemlist);
		mSettingContentLayout = (LinearLayout) getActivity().findViewById(R.id.setting_items_content);

		mSettingHeadbar = (SettingHeadLayout) getActivity().findViewById(R.id.setting_head_bar);
		mSettingHeadbar.setHeadTitle(R.string.menu_device_title);

		mSettingItemInfoAdapter = new SettingItemInfoAdapter(getActivity());
		mItemList.setAdapter(mSettingItemInfoAdapter);
		mItemList.setOnItemClickListener(mItemListListener);

		mDeviceDataAdapter = new DeviceDataAdapter(getActivity());
		// The device list is built in code, not taken from the layout; showDevices builds a new
		// one with the same adapter and listener if this one is still attached elsewhere.
		mItemDetailList = new ListView(getActivity());
		mItemDetailList.setAdapter(mDeviceDataAdapter);
		mItemDetailList.setOnItemClickListener(mItemDetailListListener);

		mSettingHeadbar.actionBtn.setOnClickListener(actionBtnOnClickListener);

		mSettingHeadbar.gobackDeviceBtn.setOnClickListener(gobackDeviceBtnOnClickListener);
	}

	/** 显示添加设备布局 **/
	private void showDeviceInfo() {
		mSettingHeadbar.setHeadTitle(R.string.login_headTitle);
		mSettingContentLayout.removeAllViews();
		// Emptying the container above detaches the cached form if it was shown there; if it sits
		// in another parent, that parent is emptied too, and a new form is built only if it still
		// has a parent after that.
		if (mSettingDeviceLinearLayout != null && mSettingDeviceLinearLayout.getParent() != null) {
			((ViewGroup) mSettingDeviceLinearLayout.getParent()).removeAllViews();
		}
		if (mSettingDeviceLinearLayout == null || mSettingDeviceLinearLayout.getParent() != null) {
			mSettingDeviceLinearLayout = new SettingDeviceLinearLayout(getActivity());
		}
		mSettingDeviceLinearLayout.setAddDevHandler();
		// A null device opens the form for a new entry; the edit path passes the clicked
		// EyeHomeDevice instead.
		mSettingDeviceLinearLayout.initDeviceInfo(null);
		mSettingContentLayout.addView(mSettingDeviceLinearLayout);
	}

	/** 显示About布局 **/
	private void showAboutView() {
        // Leaving the device form, so its handler is cleared; every other panel does the same.
        if (mSettingDeviceLinearLayout!=null) {
        	mSettingDeviceLinearLayout.setAddDevHandlerNull();
		}
		mSettingHeadbar.setHeadTitle(R.string.menu_about_title);
		mSettingContentLayout.removeAllViews();
		if (mAboutLinearLayout != null && mAboutLinearLayout.getParent() != null) {
			((ViewGroup) mAboutLinearLayout.getParent()).removeAllViews();
		}
		if (mAboutLinearLayout == null || mAboutLinearLayout.getParent() != null) {
			mAboutLinearLayout = new AboutLinearLayout(getActivity());
		}
		mSettingContentLayout.addView(mAboutLinearLayout);
	}

	/** 显示Help布局 **/
	private void showHelpView() {
		if (mSettingDeviceLinearLayout!=null) {
        	mSettingDeviceLinearLayout.setAddDevHandlerNull();
		}
		mSettingHeadbar.setHeadTitle(R.string.menu_about_title);
		mSettingContentLayout.removeAllViews();
		if (mHelpLinearLayout != null && mHelpLinearLayout.getParent() != null) {
			((ViewGroup) mHelpLinearLayout.getParent()).removeAllViews();
		}
		if (mHelpLinearLayout == null || mHelpLinearLayout.getParent() != null) {
			// The help panel gets mHandler so it can ask this fragment to show the about panel.
			mHelpLinearLayout = new HelpLinearLayout(getActivity(), mHandler);
		}
		mSettingContentLayout.addView(mHelpLinearLayout);
	}

	/**
	 * 关闭输入法键盘
	 */
	public  void hideIME() {
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden only when the input method is active and a focused view with a
		// window token exists; otherwise nothing happens.
		if (imm.isActive()) {
			View view = getActivity().getCurrentFocus();
			if (view != null) {
				IBinder mTokenBinder = view.getApplicationWindowToken();
				if (mTokenBinder != null) {
					imm.hideSoftInputFromWindow(mTokenBinder, InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}

		}
	}

	/** 显示设备列表 **/
	private void showDevices() {
		if (mSettingDeviceLinearLayout!=null) {
        	mSettingDeviceLinearLayout.setAddDevHandlerNull();
		}
		mSettingHeadbar.setHeadTitle(R.string.menu_device_title);

		mSettingContentLayout.removeAllViews();
		if (mItemDetailList != null && mItemDetailList.getParent() != null) {
			((ViewGroup) mItemDetailList.getParent()).removeAllViews();
		}
		if (mItemDetailList == null || mItemDetailList.getParent() != null) {
			mItemDetailList = new ListView(getActivity());
			mItemDetailList.setAdapter(mDeviceDataAdapter);
			mItemDetailList.setOnItemClickListener(mItemDetailListListener);
		}
		mSettingContentLayout.addView(mItemDetailList);

		// The adapter is asked to refresh each time the list is shown, not only when it is first
		// built.
		mDeviceDataAdapter.refreshList();

	}

	/** 显示收藏频道列表 **/
	private void showFavoriteChannels() {
		if (mSettingDeviceLinearLayout!=null) {
        	mSettingDeviceLinearLayout.setAddDevHandlerNull();
		}
    
		// Favorites are read from the database again on each visit, across every device the
		// manager holds, and wrapped in a new adapter; mDBhelper and mDevicesManager must already
		// be set by initDevice.
		List<GroupInfo> mListGroups = mDBhelper.loadAllChannelInFavorite(mDevicesManager.getAllDevices());
		mChannelListAdapter = new FavoriteChannelExpandableAdapter(getActivity(), mListGroups);

		mSettingContentLayout.removeAllViews();
		if (mFavoriteListViewLayout != null && mFavoriteListViewLayout.getParent() != null) {
			((ViewGroup) mFavoriteListViewLayout.getParent()).removeAllViews();
		}
		if (mFavoriteListViewLayout == null || mFavoriteListViewLayout.getParent() != null) {
			// With a null root the attach argument has no effect, and the inflated layout comes
			// back without a parent.
			mFavoriteListViewLayout = LayoutInflater.from(getActivity()).inflate(R.layout.favorite_channels, null, true);
			mFavoriteListView = (FavriteExpandableListView) mFavoriteListViewLayout.findViewById(R.id.favorite_channel_listview);

		}
		// Adapter and listener are set on every visit because a new adapter was just built.
		mFavoriteListView.setAdapter(mChannelListAdapter);
		mFavoriteListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				ChildInfo listChild = (ChildInfo) mChannelListAdapter.getChild(groupPosition, childPosition);
				CheckBox check = (CheckBox) v.findViewById(R.id.favorite_channel_check);
				// The checkbox state decides the direction: checked means the channel is a
				// favorite, so it is deleted and unchecked; otherwise it is saved and checked. The
				// flag follows, 1 for favorite and 0 for not.
				int flag = 0;
				if (check.isChecked()) {
					mDBhelper.deleteFavorite(listChild.getDeviceName(), listChild.getChannel());
					check.setChecked(false);
				} else {
					mDBhelper.saveFavorite(listChild.getDeviceName(), listChild.getChannel());
					flag = 1;
					check.setChecked(true);
				}

				listChild.setFavoriteFlag(flag);
				// Returning false leaves the click unconsumed, so the list's default click
				// handling still runs.
				return false;
			}
		});
		mSettingHeadbar.setHeadTitle(R.string.setting_favorites);
		mSettingContentLayout.addView(mFavoriteListViewLayout);

	}

	/** 显示告警管理布局 **/
	private void showAlarmManagerView() {
       if (mSettingDeviceLinearLayout!=null) {
        	mSettingDeviceLinearLayout.setAddDevHandlerNull();
		}
		mSettingHeadbar.setHeadTitle(R.string.menu_alarm_title);

		mSettingContentLayout.removeAllViews();
		if(mAlarmManagerLayout!=null && mAlarmManagerLayout.getParent()!=null){
			((ViewGroup) mAlarmManagerLayout.getParent()).removeAllViews();
		}
		if(mAlarmManagerLayout==null || mAlarmManagerLayout.getParent()!=null){
			mAlarmManagerLayout=new AlarmManagerLayout(getActivity());
		}
		mSettingContentLayout.addView(mAlarmManagerLayout);
		// The layout is not tied to the fragment lifecycle, so it is resumed here and stopped by
		// the menu listener when another item is picked, or by onStop.
		mAlarmManagerLayout.onResume();

	}

	/**
	 * View id of the last chosen menu item; menu rows carry drawable resource ids as their view
	 * ids, which the switch below depends on. Starts on the device entry and is checked on menu
	 * change and in onStop to stop the alarm panel.
	 */
	private int currIndex = R.drawable.setting_devicemanage;
	// 返回按钮监听事件
	View.OnClickListener gobackDeviceBtnOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
            // The title tells which panel is shown: the add form (login_headTitle) or edit form
            // (edit_device) restore the form's earlier data and return to the device list,
            // favorites_channel reloads favorites, and any other title only hides the keyboard.
            int titleId=mSettingHeadbar.getHeadTitleId();
            if (titleId==R.string.login_headTitle||titleId==R.string.edit_device) {
				if (mSettingDeviceLinearLayout!=null) {
					mSettingDeviceLinearLayout.recoverOldDeviceInfo();
				}
				showDevices();
			}else if (titleId==R.string.favorites_channel) {
				showFavoriteChannels();
			}
			hideIME();

		}
	};
	// actionbar按钮监听事件，保存添加设备信息
	View.OnClickListener actionBtnOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// The button text is compared with the localized strings, ignoring case: add opens an
			// empty form, save stores the current form, and any other text does nothing.
			String btnText = mSettingHeadbar.actionBtn.getText().toString();
			
			if(getString(R.string.login_add).equalsIgnoreCase(btnText)){
				showDeviceInfo();
			}else if(getString(R.string.save).equalsIgnoreCase(btnText)){
				
				if(mSettingDeviceLinearLayout!=null){
					mSettingDeviceLinearLayout.saveDeviceDBInfo();
				}				
			}
			hideIME();

		}
	};

	// listview选中菜单监听事件
	AdapterView.OnItemClickListener mItemListListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapter, View view, int pos, long id) {
			// The alarm panel is stopped before every switch, even when the alarm item is picked
			// again, since showAlarmManagerView resumes it.
			if (currIndex == R.drawable.menu_alarm && mAlarmManagerLayout != null) {
				mAlarmManagerLayout.onStop();
			}
			// currIndex is updated before the switch, so an id that matches no case still becomes
			// the current item.
			currIndex = view.getId();
			switch (view.getId()) {
			case R.drawable.menu_alarm:

				showAlarmManagerView();

				mSettingItemInfoAdapter.setmSelectedTag(R.string.menu_alarm_title);

				mSettingItemInfoAdapter.notifyDataSetChanged();

				break;
			case R.drawable.setting_devicemanage:

				showDevices();
				mSettingItemInfoAdapter.setmSelectedTag(R.string.menu_device_title);

				mSettingItemInfoAdapter.notifyDataSetChanged();

				break;

			// The help entry opens the about panel.
			case R.drawable.setting_help:
				showAboutView();
				mSettingItemInfoAdapter.setmSelectedTag(R.string.menu_about_title);
				mSettingItemInfoAdapter.notifyDataSetChanged();

				break;
			case R.drawable.setting_myfavorites:

				showFavoriteChannels();
				mSettingItemInfoAdapter.setmSelectedTag(R.string.setting_favorites);
				mSettingItemInfoAdapter.notifyDataSetChanged();

				break;

			default:
				break;
			}
			hideIME();

		}

	};
	// 设备列表项的监听事件
	AdapterView.OnItemClickListener mItemDetailListListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapter, View view, int pos, long id) {
			// Same reuse rule as showDeviceInfo, but the form is filled with the clicked device
			// and titled edit_device, which the back button later reads.
			mSettingHeadbar.setHeadTitle(R.string.edit_device);
			mSettingContentLayout.removeAllViews();
			if (mSettingDeviceLinearLayout != null && mSettingDeviceLinearLayout.getParent() != null) {
				((ViewGroup) mSettingDeviceLinearLayout.getParent()).removeAllViews();
			}
			if (mSettingDeviceLinearLayout == null || mSettingDeviceLinearLayout.getParent() != null) {
				mSettingDeviceLinearLayout = new SettingDeviceLinearLayout(getActivity());
			}
			mSettingDeviceLinearLayout.setAddDevHandler();
			mSettingDeviceLinearLayout.initDeviceInfo((EyeHomeDevice) mDeviceDataAdapter.getItem(pos));
			mSettingContentLayout.addView(mSettingDeviceLinearLayout);

		}

	};
	
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only lists that are on screen are refreshed; the favorites list gets a fresh group
			// list from the database before redrawing.
			if(intent.getAction().equals(Intents.ACTION_LOGIN_DATA_CHANGE_REFRESH_VIEW)){
				if (mItemDetailList != null && mItemDetailList.isShown()) {
					mDeviceDataAdapter.notifyDataSetChanged();
				}
				if (mFavoriteListView != null && mFavoriteListView.isShown()) {
					List<GroupInfo> mListGroups = mDBhelper.loadAllChannelInFavorite(mDevicesManager.getAllDevices());
					mChannelListAdapter.setmListGroups(mListGroups);
					mChannelListAdapter.notifyDataSetChanged();
				}
			}
		}

	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Not attached here; the fragment manager adds the view to the container itself.
		View view = inflater.inflate(R.layout.setting_view, container, false);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// initView must come first so the adapters exist; initDevice then supplies the device
		// manager and database helper that the favorites panel needs.
		initView();
		initDevice();

	}

	private void initDevice() {
		if (mDevicesManager == null) {
			mDevicesManager = DevicesManager.getInstance(getActivity());
		}
		if(mDBhelper==null){
			mDBhelper=DBhelper.getInstance(getActivity());
		}

		// SCDevice is fetched and initialized at most once per fragment instance, guarded by the
		// null check.
		if (mScDevice == null) {
			mScDevice = SCDevice.getInstance();

			mScDevice.init();

		}

	}

	/**
	 * Works only after the device form has been created; before that, as in a recreated fragment,
	 * mSettingDeviceLinearLayout is null and the result is dropped.
	 */
	public void scanResult(String textCode,int scanId) {
		if (mSettingDeviceLinearLayout == null) return;

		mSettingDeviceLinearLayout.setAddDevHandler();
		mSettingDeviceLinearLayout.scanResult(textCode,scanId);
	}

	/**
	 * isRegist is false on the first resume and after every onStop. Only then is the receiver
	 * registered and the view reset to the device list. Coming back from the camera keeps the open
	 * form so the scan result can reach it, and attaches it to login updates again; a recreated
	 * fragment has no form and shows the device list.
	 */
	@Override
	public void onResume() {
		if(isRegist){
		    super.onResume();
		}else{
			if(!isRegist){
				registerBroadcastReceiver(); 
				isRegist=true;
			}
			if (!SettingDeviceLinearLayout.isOpenCamera || mSettingDeviceLinearLayout == null) {
				showDevices();
			}else{
				SettingDeviceLinearLayout.isOpenCamera=false;
				mSettingDeviceLinearLayout.setAddDevHandler();
			}
			mSettingItemInfoAdapter.setmSelectedTag(R.string.menu_device_title);
			mSettingItemInfoAdapter.notifyDataSetChanged();
			super.onResume();
		}
	}

	@Override
	public void onStop() {
		// Unregistering and clearing isRegist lets the next onResume register again and reset the
		// view.
		if(isRegist){
			unregisterBroadcastReceiver();
			isRegist=false;
		}
		if (mSettingDeviceLinearLayout!=null) {
        	mSettingDeviceLinearLayout.setAddDevHandlerNull();
		}
		// Mirrors the menu listener: the alarm panel is only stopped if it was the current item.
		if (currIndex == R.drawable.menu_alarm && mAlarmManagerLayout != null) {
			mAlarmManagerLayout.onStop();
		}
		// While the camera is open for a scan the content is kept, so the form is still there when
		// onResume sees isOpenCamera.
		if (!SettingDeviceLinearLayout.isOpenCamera) {
			mSettingContentLayout.removeAllViews();
		}
		super.onStop();
	}

	@Override
	public void onDestroy() {
		mChannelListAdapter = null;
		super.onDestroy();
	}

	/**
	 * Holds the fragment weakly so pending messages don't keep it alive; a message that arrives
	 * after it is collected is ignored.
	 */
	static class ProcessHandler extends Handler {
		WeakReference<SettingFragment> mWeakReference;

		public ProcessHandler(SettingFragment settingFragment) {
			mWeakReference = new WeakReference<SettingFragment>(settingFragment);
		}

		@Override
		public void handleMessage(Message msg) {
			SettingFragment settingFragment = mWeakReference.get();
			if (settingFragment != null) {
				switch (msg.what) {
				case Intents.SHOW_ABOUT_VIEW:
					settingFragment.showAboutView();
					settingFragment.mSettingItemInfoAdapter.setmSelectedTag(R.string.menu_about_title);
					settingFragment.mSettingItemInfoAdapter.notifyDataSetChanged();
					break;
				default:
					break;
				}
			}

		}
	};
	
	private void registerBroadcastReceiver() {
		// Registered on the activity for the login-data refresh action only.
		IntentFilter intentFilter=new IntentFilter(Intents.ACTION_LOGIN_DATA_CHANGE_REFRESH_VIEW);
		getActivity().registerReceiver(broadcastReceiver, intentFilter);
		isRegisterBroadcastReceiver = true;
	}	
	private void unregisterBroadcastReceiver() {
		if(isRegisterBroadcastReceiver ){
			getActivity().unregisterReceiver(broadcastReceiver);
			isRegisterBroadcastReceiver = false;
		}
	}	
	 
}
