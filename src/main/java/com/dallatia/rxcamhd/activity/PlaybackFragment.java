/*
 * Drives the video playback screen: it looks up views from the host activity, fills a device and
 * channel tree, and sends every button press and calendar choice to the shared
 * PlayVideoViewerManager. Results come back as Messages to ProcessHandler, which updates icons,
 * speed text, time bars and the calendar, or shows toasts. Setup runs in onActivityCreated and
 * then onResume, while progressStop undoes it on onStop. The isRegister flag records whether the
 * data observer and time bar are set up. Many controls exist twice, normal and full screen, and
 * each state change is applied to both.
 */
package com.dallatia.rxcamhd.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dallatia.rxcam.calview.CalendarLayout;
import com.dallatia.rxcam.calview.CalendarView;
import com.dallatia.rxcam.calview.Cell;
import com.dallatia.rxcam.customadapter.DragGridViewAdapter;
import com.dallatia.rxcam.customwidget.DataUpdater;
import com.dallatia.rxcam.customwidget.FixedScroller;
import com.dallatia.rxcam.customwidget.Intents;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.decode.BeepManager;
import com.dallatia.rxcam.network.PlayInfo;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.timebar.VideoOneDayInfo;
import com.dallatia.rxcam.viewdata.ChildInfo;
import com.dallatia.rxcam.viewdata.GroupInfo;
import com.dallatia.rxcam.viewdata.PlayVideoData;
import com.dallatia.rxcam.viewdata.SearchDeviceDaysData;
import com.dallatia.rxcamhd.customadapter.ExpandableListAdapter;
import com.dallatia.rxcamhd.customwigdet.DragExpandableListView;
import com.dallatia.rxcamhd.customwigdet.VerticalTabWigdet;
import com.dallatia.rxcamhd.customwigdet.VideoViewPager;
import com.dallatia.rxcamhd.mediamanager.PlayVideoViewerManager;
import com.dallatia.rxcamhd.timebar.TimeBarsLayout;
import com.quavavel.R;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class PlaybackFragment extends Fragment{
	private static final String TAG = PlaybackFragment.class.getSimpleName();
	long lastClick;
	private ImageButton mHideDeviceListBtn, mPlaybackStartBtn;
	private ImageButton mPlaybackPauseBtn, mPlaybackStopBtn, mPlaybackCaptureBtn, mPlaybackRecordBtn;
	private ImageButton mPlaybackFlowBtn, mPlaybackFastBtn, mHideTimeBarBtn, mPlaybackNextFrameBtn;
	private ImageButton mPlaybackPlayAllBtn, mPlaybackStopAllBtn, mInFullPlayBtn, mOutFullPlayBtn;
	private ImageButton mFullScreenPlaybackStartBtn, mFullScreenPlaybackPauseBtn, mFullScreenPlaybackStopBtn;
	private ImageButton mFullScreenPlaybackCaptureBtn, mFullScreenPlaybackRecordBtn;
	private ImageButton mFullScreenPlaybackFlowBtn, mFullScreenPlaybackFastBtn, mFullScreenHideTimeBarBtn;
	private ImageButton mFullScreenPlaybackNextFrameBtn, mFullScreenPlaybackPlayAllBtn, mFullScreenPlaybackStopAllBtn;
	private ImageButton mScaleBtn, mReduceBtn, mPlaybackSoundBtn, mFullScreenScaleBtn, mFullScreenReduceBtn, mFullScreenPlaybackSoundBtn;
	
	private ImageButton mPlaySearchChannelsTimeBtn;
	private LinearLayout mPlaybackViewScreen;
	private TextView mCalendarTextView;
	private CheckBox mPlaybackSyncCheckBox;
	private RelativeLayout mRxcamTitlebar, mPlaybackToolBar;
	private CalendarLayout mCalendarLayout;
	private CalendarView mCalendarView;
	private TextView mPlaybackSpeedTextView, mFullScreenPlaybackSpeedTextView;
	
	// 存储窗口数据结构
	PlayVideoViewerManager mPlaybackVideoViewerManager;
	private ExpandableListAdapter mExpandableListAdapter = null;
	
	private TimeBarsLayout mTimeBarsLayout;
	private DragGridViewAdapter mDragGridViewAdapter;
	private DragExpandableListView mDragExpandableListView = null;
	private BeepManager mBeepManager;
	private Handler mHandler;
	private DevicesManager mDevicesManager;
	private DBhelper mDBhelper;
	private VideoViewPager mPlaybackViewPager;
	private LinearLayout mListLinearLayout;
	/**
	 * This list object is handed to ExpandableListAdapter in initListView, so getAllDevices clears
	 * and refills it in place rather than replacing it, and callers then notify the adapter.
	 */
	private List<GroupInfo> mListGroups = new ArrayList<GroupInfo>();
	private SCDevice mScDevice;
	private DataUpdater mDataUpdater;
	private RelativeLayout mFullScreenPlaybackToolBar;
	private VerticalTabWigdet mTabWigdet;
	/**
	 * Measured size of the time bar layout, taken on the first global layout after each reset of
	 * isSetTimeBarWidth; the width feeds buildTimeBar and resetUserType, and the height is passed
	 * to the device list when the time bar is hidden.
	 */
	private int mNormalScreenWidth, mNormalScreenHeight;
	/**
	 * False until onGlobalLayout has measured the time bar; progressStop sets it back so the next
	 * layout measures again.
	 */
	private boolean isSetTimeBarWidth = false;
	/**
	 * 0 for the normal layout, 1 when the device list is hidden, 2 for full screen, as set by the
	 * click listener and playWindowInit.
	 */
	private int mScreenType=0;
	/**
	 * True while the DataUpdater observer is registered and the time bar is built; onResume only
	 * does its setup when this is false, and showToast(int) stays silent while it is false.
	 */
	private boolean isRegister = false;
	/**
	 * Tracks the receiver registration so unregisterBroadcastReceiver never calls
	 * unregisterReceiver on a receiver that is not registered, which Android rejects with an
	 * exception.
	 */
	private boolean isRegisterBroadcastReceiver = false;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.playback_view, container, false);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The handler and manager must exist before the init methods run, because initListView
		// passes both to the device list and the time bar layout.
		mHandler = new ProcessHandler(this);
		mPlaybackVideoViewerManager = PlayVideoViewerManager.getInstance();
		// initListView must run before onResume, which relies on the sync checkbox and time bar it
		// finds.
		initDevice();
		initListView();
		initDragView();
		initPlayTool();
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onResume() {
		// A resume with isRegister still true skips all setup. Setup runs again only after
		// progressStop, called from onStop, has cleared the flag.
		if(isRegister){
			super.onResume();
		}else{
			// Resetting the sync box triggers onCheckedChangeListener only if it was checked,
			// which stops all playback and turns sync off in the manager.
			mPlaybackSyncCheckBox.setChecked(false);
			registerBroadcastReceiver();
			// The manager is re-initialised in playback mode with this fragment's handler, so its
			// results reach ProcessHandler.
			mPlaybackVideoViewerManager.init(mHandler, getActivity(),Intents.PLAYBACK_MODE);
			// Rebuilds the pager and its grid adapter each resume, because onStop removes all
			// pager views.
			initPageView();
			if(!isRegister){
				mDataUpdater.registerObserver(mPlaybackVideoViewerManager);
				// Builds the time bar with the last measured width. On the first resume that width
				// may still be 0, and onGlobalLayout builds it again once measured.
				mTimeBarsLayout.buildTimeBar(mNormalScreenWidth, false);
				isRegister = true;
			}
			mBeepManager.updatePrefs();
			// Reloads the device tree before the adapter is told to redraw.
			getAllDevices();
			mExpandableListAdapter.notifyDataSetChanged();
			// Selects the first window so the selection-driven icon and time bar updates start
			// from a known position.
			mPlaybackVideoViewerManager.itemPositionClick(0);
			// Speed index 4 is the value this class passes whenever a window is reset or not
			// playing.
			String strSpeed = mPlaybackVideoViewerManager.getSpeedInfo(4);
			setSpeedText(strSpeed);
			super.onResume();
		}
	}
	
	@Override
	public void onStop() {
		// Activity 对用户再也不可见的时候调用该方法
		progressStop(false);
		mPlaybackSyncCheckBox.setSelected(false);
		mPlaybackViewPager.removeAllViews();
		super.onStop();
	}
	
	@Override
	public void onDestroy() {
		// Leaves the manager with its full-screen toolbar flag off and hides that bar, in case the
		// fragment is destroyed while in full screen.
		if(mFullScreenPlaybackToolBar != null){
			mPlaybackVideoViewerManager.showFullToolBar(false);
			mFullScreenPlaybackToolBar.setVisibility(View.GONE);
		}
		super.onDestroy();
	}
	
	/**
	 * Shared teardown. isExit picks the manager's exit-time stop over the normal stop; both paths
	 * then clear relay timer tasks and the manager's list.
	 */
	public void progressStop(boolean isExit){
		unregisterBroadcastReceiver();
		// Forces the time bar to be measured again on the next layout pass.
		isSetTimeBarWidth = false;
		if(isRegister){
			mDataUpdater.unRegisterObserver(mPlaybackVideoViewerManager);
			isRegister = false;
		}
		
		if(isExit){
			mPlaybackVideoViewerManager.exitStopAllPlayVideoViews();
		}else{
			mPlaybackVideoViewerManager.stopAllPlayVideoViews();
		}
		
		mPlaybackVideoViewerManager.clearRelayPlayTimerTaskList();
		mPlaybackVideoViewerManager.destroyList();
	}

	/**
	 * Each helper is fetched only when its field is still null, so repeated calls keep the same
	 * instances. The DataUpdater is also given to SCDevice when it is first fetched.
	 */
	private void initDevice() {
	    if(mBeepManager==null){
	    	mBeepManager = new BeepManager(getActivity(), true);
	    }
		if(mDevicesManager == null){
			mDevicesManager = DevicesManager.getInstance(getActivity());
		}
		if(mScDevice == null){
			mScDevice = SCDevice.getInstance();
		}
		if(mDataUpdater==null){
			mDataUpdater = DataUpdater.getInstance();
			mScDevice.setDataUpdater(mDataUpdater);
		}
		
		if(mDBhelper == null){
			mDBhelper = DBhelper.getInstance(getActivity());
		}
	}
	
	/**
	 * Finds the calendar, sync checkbox, device tree and time bar in the activity's view
	 * hierarchy, then links the adapter and time bar to the manager so it can update them.
	 */
	private void initListView() {
		mCalendarLayout = (CalendarLayout) getActivity().findViewById(R.id.mycalendar);
		mCalendarView = mCalendarLayout.getMainView();
		mCalendarView.setMonthChangeListener(onMonthChangeListener);
		mCalendarTextView = (TextView) getActivity().findViewById(R.id.month);
		// Month title is built as year number, localized year word, month number, localized month
		// word; onMonthChanged rebuilds it the same way.
		mCalendarTextView.setText(new StringBuilder().append(mCalendarView.getYear()).append(getString(R.string.year)).append(mCalendarView.getMonth()).append(getString(R.string.month)).toString());
		mPlaybackSyncCheckBox = (CheckBox)getActivity().findViewById(R.id.playback_sync_checkbox);
		mPlaybackSyncCheckBox.setOnCheckedChangeListener(onCheckedChangeListener);
		mPlaySearchChannelsTimeBtn = (ImageButton)getActivity().findViewById(R.id.playback_search_channels_time);
		mPlaySearchChannelsTimeBtn.setOnClickListener(onClickListener);
		
		mPlaybackViewScreen = (LinearLayout) getActivity().findViewById(R.id.playback_view_screen);
		mListLinearLayout = (LinearLayout) getActivity().findViewById(R.id.list_linearlayout);
		// 动态树结构设备列表
		mDragExpandableListView = (DragExpandableListView) getActivity().findViewById(R.id.playback_devicelist_expandble);
		mDragExpandableListView.setLiveVideoViewerManager(mPlaybackVideoViewerManager);
		mExpandableListAdapter = new ExpandableListAdapter(getActivity(), mListGroups);
		mDragExpandableListView.setAdapter(mExpandableListAdapter);
		mPlaybackVideoViewerManager.setExpandableListAdapter(mExpandableListAdapter);
		mTimeBarsLayout = (TimeBarsLayout) getActivity().findViewById(R.id.playback_progressbar);
		mTimeBarsLayout.initTimeBarsLayout(mHandler, mPlaybackVideoViewerManager);
		ViewTreeObserver vto = mTimeBarsLayout.getViewTreeObserver();
		// The listener stays attached, so it fires on every layout pass, but isSetTimeBarWidth
		// limits the work to the first pass after a reset.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				// getMeasuredWidth returns 0 before the view is measured, which is why the size is
				// read here rather than in initListView.
				if(!isSetTimeBarWidth){
					mNormalScreenWidth = mTimeBarsLayout.getMeasuredWidth();
					mNormalScreenHeight =  mTimeBarsLayout.getMeasuredHeight();
					isSetTimeBarWidth = true;
					mTimeBarsLayout.buildTimeBar(mNormalScreenWidth, false);
				}
			}

		});
		mPlaybackVideoViewerManager.setmTimeBarsLayout(mTimeBarsLayout);
	}
	
	/**
	 * Asks the manager for the recorded days of the named device in the month shown by the
	 * calendar; the reply reaches ProcessHandler as ACTION_SEARCH_DEVICE_DAYS_IN_MONTH.
	 */
	private void searchDays(String deviceName) {
		mPlaybackVideoViewerManager.searchDays(deviceName, mCalendarView.getYear(), mCalendarView.getMonth());
	}
	
	/**
	 * Looks up the views that full-screen mode hides or shows; they belong to the activity, not to
	 * this fragment's inflated layout.
	 */
	private void initDragView() {
		mRxcamTitlebar = (RelativeLayout)getActivity().findViewById(R.id.rxcam_titlebar);
		mTabWigdet = (VerticalTabWigdet) getActivity().findViewById(android.R.id.tabs);
		mFullScreenPlaybackToolBar = (RelativeLayout) getActivity().findViewById(R.id.full_screen_playback_tool_bar);
		mPlaybackToolBar = (RelativeLayout)getActivity().findViewById(R.id.playback_tool_bar);
	}
	
	private void initPageView() {
		mPlaybackViewPager = (VideoViewPager)getActivity().findViewById(R.id.pager);
		// Swaps ViewPager's private scroller for a FixedScroller with an accelerate-decelerate
		// curve by reflection; if the field cannot be reached, the pager keeps its own scroller.
		try {
			Field mScroller;
			mScroller = ViewPager.class.getDeclaredField("mScroller");
			mScroller.setAccessible(true);
			Interpolator sInterpolator = new AccelerateDecelerateInterpolator();
			FixedScroller scroller = new FixedScroller(mPlaybackViewPager.getContext(), sInterpolator);  
			mScroller.set(mPlaybackViewPager, scroller);  
		} catch (NoSuchFieldException | IllegalArgumentException | IllegalAccessException e) {
		}
		
		// Clears any leftover page views before the manager installs a fresh adapter.
		mPlaybackViewPager.removeAllViews();
		mDragGridViewAdapter = new DragGridViewAdapter(getActivity());
		mPlaybackVideoViewerManager.initViewPager(mPlaybackViewPager, mDragGridViewAdapter);
	}
	
	/**
	 * Every normal and full-screen control shares one onClickListener, which routes by view id.
	 * Both speed labels start empty until onResume fills them.
	 */
	private void initPlayTool() {
		mHideDeviceListBtn = (ImageButton) getActivity().findViewById(R.id.playback_hide_devicelist_btn);
		mHideDeviceListBtn.setOnClickListener(onClickListener);
		
		mPlaybackStartBtn = (ImageButton) getActivity().findViewById(R.id.playback_start_btn);
		mPlaybackStartBtn.setOnClickListener(onClickListener);
		mPlaybackPauseBtn = (ImageButton) getActivity().findViewById(R.id.playback_pause_btn);
		mPlaybackPauseBtn.setOnClickListener(onClickListener);
		mPlaybackStopBtn = (ImageButton) getActivity().findViewById(R.id.playback_stop_btn);
		mPlaybackStopBtn.setOnClickListener(onClickListener);
		mPlaybackCaptureBtn = (ImageButton) getActivity().findViewById(R.id.playback_capture_btn);
		mPlaybackCaptureBtn.setOnClickListener(onClickListener);
		mPlaybackRecordBtn = (ImageButton) getActivity().findViewById(R.id.playback_record_btn);
		mPlaybackRecordBtn.setOnClickListener(onClickListener);
		mPlaybackFlowBtn = (ImageButton) getActivity().findViewById(R.id.playback_flow_btn);
		mPlaybackFlowBtn.setOnClickListener(onClickListener);
		mPlaybackFastBtn = (ImageButton) getActivity().findViewById(R.id.playback_fast_btn);
		mPlaybackFastBtn.setOnClickListener(onClickListener);
		mPlaybackNextFrameBtn = (ImageButton) getActivity().findViewById(R.id.playback_next_frame_btn);
		mPlaybackNextFrameBtn.setOnClickListener(onClickListener);
		mPlaybackPlayAllBtn = (ImageButton)getActivity().findViewById(R.id.playback_playall_btn);
		mPlaybackPlayAllBtn.setOnClickListener(onClickListener);
		mPlaybackStopAllBtn = (ImageButton)getActivity().findViewById(R.id.playback_stopall_btn);
		mPlaybackStopAllBtn.setOnClickListener(onClickListener);
		mInFullPlayBtn = (ImageButton) getActivity().findViewById(R.id.in_fullplay_screen_btn);
		mInFullPlayBtn.setOnClickListener(onClickListener);
		mPlaybackSoundBtn = (ImageButton)getActivity().findViewById(R.id.playback_sound_btn);
		mPlaybackSoundBtn.setOnClickListener(onClickListener);
		mScaleBtn = (ImageButton)getActivity().findViewById(R.id.scale_button);
		mScaleBtn.setOnClickListener(onClickListener);
		mReduceBtn = (ImageButton)getActivity().findViewById(R.id.reduce_button);
		mReduceBtn.setOnClickListener(onClickListener);
		mPlaybackSpeedTextView = (TextView) getActivity().findViewById(R.id.playback_speed_text);
		mPlaybackSpeedTextView.setText("");
		mHideTimeBarBtn = (ImageButton)getActivity().findViewById(R.id.playback_hide_timebar_btn);
		mHideTimeBarBtn.setOnClickListener(onClickListener);
		
		mFullScreenPlaybackStartBtn = (ImageButton)getActivity().findViewById(R.id.fullscreen_playback_start_btn);
		mFullScreenPlaybackStartBtn.setOnClickListener(onClickListener);
		mFullScreenPlaybackPauseBtn = (ImageButton)getActivity().findViewById(R.id.fullscreen_playback_pause_btn);
		mFullScreenPlaybackPauseBtn.setOnClickListener(onClickListener);
		mFullScreenPlaybackStopBtn = (ImageButton)getActivity().findViewById(R.id.fullscreen_playback_stop_btn);
		mFullScreenPlaybackStopBtn.setOnClickListener(onClickListener);
		mFullScreenPlaybackCaptureBtn = (ImageButton)getActivity().findViewById(R.id.fullscreen_playback_capture_btn);
		mFullScreenPlaybackCaptureBtn.setOnClickListener(onClickListener);
		mFullScreenPlaybackRecordBtn = (ImageButton)getActivity().findViewById(R.id.fullscreen_playback_record_btn);
		mFullScreenPlaybackRecordBtn.setOnClickListener(onClickListener);
		mFullScreenPlaybackFlowBtn = (ImageButton)getActivity().findViewById(R.id.fullscreen_playback_flow_btn);
		mFullScreenPlaybackFlowBtn.setOnClickListener(onClickListener);
		mFullScreenPlaybackFastBtn = (ImageButton)getActivity().findViewById(R.id.fullscreen_playback_fast_btn);
		mFullScreenPlaybackFastBtn.setOnClickListener(onClickListener);
		mFullScreenPlaybackNextFrameBtn = (ImageButton)getActivity().findViewById(R.id.fullscreen_playback_next_frame_btn);
		mFullScreenPlaybackNextFrameBtn.setOnClickListener(onClickListener);
		mFullScreenPlaybackPlayAllBtn = (ImageButton)getActivity().findViewById(R.id.fullscreen_playback_playall_btn);
		mFullScreenPlaybackPlayAllBtn.setOnClickListener(onClickListener);
		mFullScreenPlaybackStopAllBtn = (ImageButton)getActivity().findViewById(R.id.fullscreen_playback_stopall_btn);
		mFullScreenPlaybackStopAllBtn.setOnClickListener(onClickListener);
		mOutFullPlayBtn = (ImageButton)getActivity().findViewById(R.id.out_fullplay_screen_btn);
		mOutFullPlayBtn.setOnClickListener(onClickListener);
		mFullScreenPlaybackSoundBtn = (ImageButton) getActivity().findViewById(R.id.fullscreen_playback_sound_btn);
		mFullScreenPlaybackSoundBtn.setOnClickListener(onClickListener);
		mFullScreenScaleBtn = (ImageButton)getActivity().findViewById(R.id.fullscreen_scale_button);
		mFullScreenScaleBtn.setOnClickListener(onClickListener);
		mFullScreenReduceBtn = (ImageButton)getActivity().findViewById(R.id.fullscreen_reduce_button);
		mFullScreenReduceBtn.setOnClickListener(onClickListener);
		mFullScreenPlaybackSpeedTextView = (TextView) getActivity().findViewById(R.id.fullscreen_playback_speed_text);
		mFullScreenPlaybackSpeedTextView.setText("");
		mFullScreenHideTimeBarBtn = (ImageButton)getActivity().findViewById(R.id.fullscreen_playback_hide_timebar_btn);
		mFullScreenHideTimeBarBtn.setOnClickListener(onClickListener);
	}
	
	/**
	 * Handles a notice that the device's stream is used by another playback. It only acts when
	 * every window of that device is playing and a window matches the message's device, channel
	 * and flag. It then stops all windows of the device and shows a toast.
	 */
	public void progressManyOpteration(PlayVideoData object) {
		if (this.mPlaybackVideoViewerManager.checkAllVideoViewIsPlayedByDvrId(object.getDvrId())) {
			int pos = mPlaybackVideoViewerManager.getPlayVideoDataPos(object.getDvrId(), object.getChannel(), object.getFlag());
			if (pos >= 0) {
				PlayVideoData playVideoData = mPlaybackVideoViewerManager.getPlayVideoData(pos);
				// If the matched window is the selected one and was playing, the pause buttons
				// switch to the resume icon and the speed label resets to index 4 before the stop.
				if(pos == mPlaybackVideoViewerManager.getCurrPosition() && playVideoData.isPlayed() && playVideoData.isUsed()){
					mPlaybackPauseBtn.setImageResource(R.drawable.playback_remuseplayer_selector);
					mFullScreenPlaybackPauseBtn.setImageResource(R.drawable.playback_remuseplayer_selector);
					String strSpeed=mPlaybackVideoViewerManager.getSpeedInfo(4);
					setSpeedText(strSpeed);
				}
				
				this.mPlaybackVideoViewerManager.stopAllPlayVideoViewsInDev(playVideoData.getDvrId());
				// After the stop, the selected window's pause buttons are set back to the pause
				// icon.
				if(pos == mPlaybackVideoViewerManager.getCurrPosition()){
					mPlaybackPauseBtn.setImageResource(R.drawable.live_play_pause_selector);
					mFullScreenPlaybackPauseBtn.setImageResource(R.drawable.live_play_pause_selector);
				}
				
				showToast(R.string.more_user_operation_playback);
			}
		}
	}
	
	/**
	 * The manager returns 1 when it paused and 0 when it resumed. For any other value the icons
	 * stay as they are, and the flash below still uses the resume images set as defaults.
	 */
	private void pausePlayVideo(boolean isPlayAll){
		int flag = this.mPlaybackVideoViewerManager.pausePlayVideo(isPlayAll);
		int resId = R.drawable.playback_remuseplayer_selector;
		int resBg = R.drawable.playback_remuseplayer2;
		// Example: flag 1 shows the resume icon with the pause status text, and both buttons
		// briefly show playback_remuseplayer2 before the 300 ms message restores the resume
		// selector.
		if(flag == 1){
			mPlaybackPauseBtn.setImageResource(R.drawable.playback_remuseplayer_selector);
			mFullScreenPlaybackPauseBtn.setImageResource(R.drawable.playback_remuseplayer_selector);
			String strSpeed = getString(R.string.pause_status);
			setSpeedText(strSpeed);
		}else if(flag == 0){
			resId = R.drawable.live_play_pause_selector;
			resBg = R.drawable.live_play_pause2;
			mPlaybackPauseBtn.setImageResource(R.drawable.live_play_pause_selector);
			mFullScreenPlaybackPauseBtn.setImageResource(R.drawable.live_play_pause_selector);
			String strSpeed=mPlaybackVideoViewerManager.getSpeedInfo(4);
			setSpeedText(strSpeed);
		}
		// Runs after the branch so the flash ends on whatever icon the branch chose.
		sendDelayTimeMsg(mPlaybackPauseBtn, resBg, resId);
		sendDelayTimeMsg(mFullScreenPlaybackPauseBtn, resBg, resId);
	}
	
	/**
	 * isStopAll is passed to the manager; the pause icon and speed label reset only when it
	 * reports that something stopped.
	 */
	private void stopPlayVideo(boolean isStopAll) {
		if(mPlaybackVideoViewerManager.stopPlayVideo(isStopAll)){
			mPlaybackPauseBtn.setImageResource(R.drawable.playback_remuseplayer_selector);
			mFullScreenPlaybackPauseBtn.setImageResource(R.drawable.playback_remuseplayer_selector);
			String strSpeed = mPlaybackVideoViewerManager.getSpeedInfo(4);
			setSpeedText(strSpeed);
		}
	}

	/**
	 * Syncs the pause buttons with the selected window's paused state, used after a speed change;
	 * windows not in use leave the icons unchanged.
	 */
	private void setCurrPauseIcon(){
		PlayVideoData playVideoData = this
				.mPlaybackVideoViewerManager.getPlayVideoData(mPlaybackVideoViewerManager.getCurrPosition());
		if(playVideoData.isUsed()){
		    if (playVideoData.isPause()) {
		    	mPlaybackPauseBtn.setImageResource(R.drawable.playback_remuseplayer_selector);
		    	mFullScreenPlaybackPauseBtn.setImageResource(R.drawable.playback_remuseplayer_selector);
			} else {
				mPlaybackPauseBtn.setImageResource(R.drawable.live_play_pause_selector);
				mFullScreenPlaybackPauseBtn.setImageResource(R.drawable.live_play_pause_selector);
			}
		}
	}
	
	/**
	 * Called when a stream opens; it changes the pause buttons only if the opened stream is the
	 * selected window's device and channel and that window is not paused, so other windows opening
	 * do not disturb the icons.
	 */
	private void setPauseBtnIconPause(int dvrId,int channel){
		PlayVideoData playVideoData = this
				.mPlaybackVideoViewerManager.getPlayVideoData(mPlaybackVideoViewerManager.getCurrPosition());
		if (playVideoData != null
				&& playVideoData.getDvrId() == dvrId
				&& playVideoData.getChannel() == channel) {
			if(!playVideoData.isPause()){
				mPlaybackPauseBtn.setImageResource(R.drawable.live_play_pause_selector);
				mFullScreenPlaybackPauseBtn.setImageResource(R.drawable.live_play_pause_selector);
				String strSpeed = mPlaybackVideoViewerManager.getSpeedInfo(playVideoData.getPlaySpeedIndex());
				setSpeedText(strSpeed);
			}
		}
	}
	
	private void setSpeedText(String speed){
		mFullScreenPlaybackSpeedTextView.setText(speed);
		mPlaybackSpeedTextView.setText(speed);
	}
	
	/**
	 * Redraws pause icon, speed label and sound icon for the window at position, for a window that
	 * has been played and for one that has not.
	 */
	private void setPlayBackSelView(int position) {
		PlayVideoData playVideoData = this
				.mPlaybackVideoViewerManager.getPlayVideoData(position);
		if (playVideoData != null
				&& playVideoData.isPlayed()) {
			// A paused or stopped window shows the resume icon. A paused window in use at index 4
			// shows the step label if in single-frame mode and the pause label if not. At any
			// other index it shows that speed.
			if(playVideoData.isPause() || playVideoData.isStop()){
				mPlaybackPauseBtn.setImageResource(R.drawable.playback_remuseplayer_selector);
				mFullScreenPlaybackPauseBtn.setImageResource(R.drawable.playback_remuseplayer_selector);
				String strSpeed;
				if(playVideoData.isUsed() && playVideoData.isPause()){
				     if(playVideoData.getPlaySpeedIndex()==4){
				    	if(playVideoData.isSingleFrame()){
				    		strSpeed=getString(R.string.stepin);
				    	 }else{
								strSpeed=getString(R.string.pause_status);
							}
				     }else{
				    	 strSpeed = mPlaybackVideoViewerManager.getSpeedInfo(playVideoData.getPlaySpeedIndex());
						 }
				   setSpeedText(strSpeed);
				}else{
					strSpeed = mPlaybackVideoViewerManager.getSpeedInfo(playVideoData.getPlaySpeedIndex());
				}
				// Both sub-branches end here, so the label always reflects the chosen text.
				setSpeedText(strSpeed);
			} else {
				mPlaybackPauseBtn.setImageResource(R.drawable.live_play_pause_selector);
				mFullScreenPlaybackPauseBtn.setImageResource(R.drawable.live_play_pause_selector);
				String strSpeed = mPlaybackVideoViewerManager.getSpeedInfo(playVideoData.getPlaySpeedIndex());
				setSpeedText(strSpeed);
			}
			
			// Sound icon follows the window's audio flag; type 0 is the open icon and 1 the closed
			// one, with refBg 0 so no flash happens.
			if(playVideoData.isOpenAudio()){
				setSound(0,0);
			}else{
				setSound(1,0);
			}
		} else {
			mPlaybackPauseBtn.setImageResource(R.drawable.live_play_pause_selector);
			mFullScreenPlaybackPauseBtn.setImageResource(R.drawable.live_play_pause_selector);
			setSound(1,0);
			String strSpeed = mPlaybackVideoViewerManager.getSpeedInfo(4);
			setSpeedText(strSpeed);
		}
	}
	
	/**
	 * type 0 shows the open sound icon on both buttons and any other value the closed one. refBg 1
	 * adds the pressed-image flash, for example type 0, refBg 1 shows live_open_sound2 then after
	 * 300 ms live_open_sound_selector.
	 */
	private void setSound(int type,int refBg){
		int resId = R.drawable.live_close_sound_selector;
		int resBg = R.drawable.live_close_sound2;
		if(type == 0){
			resId = R.drawable.live_open_sound_selector;
			resBg = R.drawable.live_open_sound2;
			mPlaybackSoundBtn.setImageResource(R.drawable.live_open_sound_selector);
			mFullScreenPlaybackSoundBtn.setImageResource(R.drawable.live_open_sound_selector);
		}else{
			mPlaybackSoundBtn.setImageResource(R.drawable.live_close_sound_selector);
			mFullScreenPlaybackSoundBtn.setImageResource(R.drawable.live_close_sound_selector);
		}
		if(refBg == 1){
			sendDelayTimeMsg(mPlaybackSoundBtn, resBg, resId);
			sendDelayTimeMsg(mFullScreenPlaybackSoundBtn, resBg, resId);
		}
	}

	
	/**
	 * Searches recording times for the window at position on the day touched in the calendar.
	 * Without a touched day it toasts and stops the window if it is not in time-only mode.
	 */
	private void searchPlayTimeByChannel(int position){
		PlayVideoData playVideoData = mPlaybackVideoViewerManager.getPlayVideoData(position);
		if(playVideoData!=null){
			Cell mCurrDayCell = mCalendarView.getmTouchedCell();
			if(mCurrDayCell==null){
				showToast(R.string.not_select_date);
				if(playVideoData!=null && playVideoData.isNotOnlyShowTime()){
					mPlaybackVideoViewerManager.stopPlayVideoView(position, false, true, true);
				}
			}else{
				// Cached hour data for that device, channel and day lets the detail step run at
				// once; otherwise the manager is asked to search the day.
				VideoOneDayInfo videoHourInfosList = mPlaybackVideoViewerManager.getExistVideoOneDayInfosList(
						playVideoData.getDvrId(), playVideoData.getChannel(), mCurrDayCell.getYear(), 
						mCurrDayCell.getMonth(), mCurrDayCell.getDayOfMonth());
				// The window's previous date is kept in the old fields before the touched day
				// overwrites it, and the search flag marks the window as searching by channel.
				playVideoData.setOldYear(playVideoData.getYear());
				playVideoData.setOldMonth(playVideoData.getMonth());
				playVideoData.setOldDay(playVideoData.getDay());
				playVideoData.setYear(mCurrDayCell.getYear());
				playVideoData.setMonth(mCurrDayCell.getMonth());
				playVideoData.setDay(mCurrDayCell.getDayOfMonth());
				playVideoData.setPlaySearchChannelDay(true);
				if(videoHourInfosList!=null){				
					this.mPlaybackVideoViewerManager.searchDayDetail(playVideoData);
				}else{
					this.mPlaybackVideoViewerManager.searchDay(position, mCurrDayCell.getYear(), 
						mCurrDayCell.getMonth(), mCurrDayCell.getDayOfMonth());		
				}
			}
		}	
   }
	
	/**
	 * flag 0 shows the idle record icon and any other value the recording icon; refBg 1 adds the
	 * pressed-image flash, same pattern as setSound.
	 */
	private void setRecordBtnImage(int flag,int refBg){
		int resId = R.drawable.live_record_selector;
		int resBg = R.drawable.live_record2;
		if(flag == 0){
			mPlaybackRecordBtn.setImageResource(R.drawable.live_record_selector);
			mFullScreenPlaybackRecordBtn.setImageResource(R.drawable.live_record_selector);
		}else{
			mPlaybackRecordBtn.setImageResource(R.drawable.live_play_record_selector);
			mFullScreenPlaybackRecordBtn.setImageResource(R.drawable.live_play_record_selector);
			resId = R.drawable.live_play_record_selector;
			resBg = R.drawable.live_play_record2;
		}
		
		if(refBg == 1){
			sendDelayTimeMsg(mPlaybackRecordBtn, resBg, resId);
			sendDelayTimeMsg(mFullScreenPlaybackRecordBtn, resBg, resId);
		}
	}

	/**
	 * Toggles the full-screen toolbar. Showing it also starts a five-second task that hides it
	 * again if it is still shown then.
	 */
	private void setToolBarState(){
		if(mFullScreenPlaybackToolBar.isShown()){
			mFullScreenPlaybackToolBar.setVisibility(View.GONE);
		}else{
			mFullScreenPlaybackToolBar.setVisibility(View.VISIBLE);
			new HideViewTimeAsynTask().execute();
		}
	}
	
	/**
	 * Skipped while isRegister is false, so results arriving after progressStop do not toast.
	 */
	private void showToast(int resId){
		if(this.isRegister){
			Toast.makeText(getActivity(), resId, Toast.LENGTH_SHORT).show();
		}
	}
	
	private void showToast(String res){
		Toast.makeText(getActivity(), res, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * The Bundle must carry the device key under ddnsid; relay playback tasks for it are stopped
	 * by the manager.
	 */
	private void stopRelayVideoViews(Bundle data){
		String ddnsid = data.getString("ddnsid");
		mPlaybackVideoViewerManager.stopRelayPlayVideoInTask(ddnsid);
	}
	
	/**
	 * Expects passwd, deviceName, channel, count, position and isNotOnlyShowTime in the Bundle.
	 * After the manager stores the new password, the windows are reopened through onViewStopDrag
	 * with type -1.
	 */
	private void updatePasswdSuccessful(Bundle data){
		showToast(R.string.reset_password_success);
		String passwd = data.getString("passwd");
		String deviceName = data.getString("deviceName");
		int channel = data.getInt("channel");
		int count = data.getInt("count");
		int position = data.getInt("position");
		boolean isNotOnlyShowTime = data.getBoolean("isNotOnlyShowTime");
		this.mPlaybackVideoViewerManager.updatePasswdByDeviceName(deviceName, passwd);
		mPlaybackVideoViewerManager.onViewStopDrag(deviceName, channel, count, position, -1, isNotOnlyShowTime);
	}
	
	/**
	 * Rebuilds mListGroups with one group per device, in the order returned. The device manager's
	 * list comes first; when it returns null, the database list is used and copied into the
	 * manager.
	 */
	private void getAllDevices(){
		mListGroups.clear();
		EyeHomeDevice[] eyeHomeDevices = mDevicesManager.getAllDevices();
		if(eyeHomeDevices == null){
			eyeHomeDevices = mDBhelper.getAllDevices();
			mDevicesManager.insertDevices(eyeHomeDevices);
		}
		
		if(eyeHomeDevices != null){
			int size = eyeHomeDevices.length;
			for(int i=0;i<size;i++){
				String deviceName=eyeHomeDevices[i].getDeviceName();
				int channels=eyeHomeDevices[i].getChannelNum();
				// A stored channel count of 0 is replaced by the count SCDevice reports, and kept
				// on the device only if positive. Otherwise loadChannelInfo is called with 0.
				if(channels==0){
					channels = mDevicesManager.scDevice.getChannelNum(eyeHomeDevices[i].getDvrId());
					if(channels>0){
						eyeHomeDevices[i].setChannelNum(channels);
					}
				}
				
				GroupInfo listGroup = new GroupInfo(deviceName);
				List<ChildInfo> childInfos = mDBhelper.loadChannelInfo(deviceName, channels);
				// A null or empty channel list leaves the group with no children, but the group is
				// still added.
				if(childInfos!=null && childInfos.size()>0){
					listGroup.getListChilds().addAll(childInfos);
				}
				mListGroups.add(listGroup);
			}
		}
	}
	
	/**
	 * Listens only for login data change broadcasts; the flag lets progressStop unregister exactly
	 * once.
	 */
	private void registerBroadcastReceiver(){
		IntentFilter  intentFilter = new IntentFilter(Intents.ACTION_LOGIN_DATA_CHANGE_REFRESH_VIEW);
		getActivity().registerReceiver(broadcastReceiver, intentFilter);	
		isRegisterBroadcastReceiver = true;
	}
	
	private void unregisterBroadcastReceiver(){
		if(isRegisterBroadcastReceiver){
			getActivity().unregisterReceiver(broadcastReceiver);
			isRegisterBroadcastReceiver = false;
		}
	}
	
	/**
	 * Changing sync first stops all windows. Turning it on gives the manager the played-window
	 * count at that moment and enables sync. If every window is then playing, all are paused
	 * together. The device list gets the new sync state.
	 */
	CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			stopPlayVideo(true);
			if(isChecked){
				mPlaybackVideoViewerManager.setCountSyncPlay(mPlaybackVideoViewerManager.getAllVideoViewPlayedCount());
				mPlaybackVideoViewerManager.setSync(true);
			}else{
				mPlaybackVideoViewerManager.setSync(false);
			}
			if(mPlaybackVideoViewerManager.checkAllVideoViewIsPlayed()){
				pausePlayVideo(true);
			}
			mDragExpandableListView.setSync(isChecked);
		}
	};

	/**
	 * On a month change, marks in the calendar are cleared with 0 and the title text is rebuilt;
	 * days are filled later by ACTION_SEARCH_DEVICE_DAYS_IN_MONTH.
	 */
	CalendarView.OnMonthChangeListener onMonthChangeListener = new CalendarView.OnMonthChangeListener() {
		@Override
		public void onMonthChanged() {
			int searchYear=mCalendarView.getYear();
			int searchMonth=mCalendarView.getMonth();
			mCalendarView.setMonthData(0);
			mCalendarTextView.setText(new StringBuilder().append(searchYear)
					.append(getString(R.string.year)).append(searchMonth)
					.append(getString(R.string.month)).toString());
		};

	};

	/**
	 * One listener for every control. Each normal button shares a branch with its full-screen
	 * twin, and most branches end with sendDelayTimeMsg on the pressed view for a short pressed
	 * image.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
		    // Toggles the device list. Both branches set show type 0 in the manager, and
		    // mScreenType records 1 for hidden and 0 for visible.
		    if(id== R.id.playback_hide_devicelist_btn){
				if(mListLinearLayout.isShown()){
					mListLinearLayout.setVisibility(View.GONE);
					mPlaybackVideoViewerManager.setShowType(0);
					mScreenType=1;
				}else{
					mListLinearLayout.setVisibility(View.VISIBLE);
					mPlaybackVideoViewerManager.setShowType(0);
					mScreenType=0;
				}
			}
		    else if(id== R.id.playback_start_btn ||id== R.id.fullscreen_playback_start_btn){
		    	
			}
		    else if(id== R.id.playback_pause_btn || id== R.id.fullscreen_playback_pause_btn){
		    	pausePlayVideo(false);
			}
		    else if(id== R.id.playback_stop_btn || id== R.id.fullscreen_playback_stop_btn){
		    	stopPlayVideo(false);
		    	sendDelayTimeMsg((ImageView)v, R.drawable.playback_play_stop2, R.drawable.playback_play_stop_selector);
			}
		    else if(id== R.id.playback_capture_btn || id== R.id.fullscreen_playback_capture_btn){
		    	mPlaybackVideoViewerManager.doSnapCapture(mBeepManager);
		    	sendDelayTimeMsg((ImageView)v, R.drawable.live_capture2, R.drawable.live_capture_selector);
			}
		    else if(id== R.id.playback_record_btn || id== R.id.fullscreen_playback_record_btn){
		    	mPlaybackVideoViewerManager.doRecord();
		    }
		    else if(id== R.id.playback_flow_btn || id== R.id.fullscreen_playback_flow_btn){
		    	// videoPlayFF(false) slows and videoPlayFF(true) speeds up. Each returns the label
		    	// text, and setCurrPauseIcon then redraws pause icons in case the speed change
		    	// also changed the paused state.
		    	String strSpeed=mPlaybackVideoViewerManager.videoPlayFF(false);
		    	setSpeedText(strSpeed);
		    	setCurrPauseIcon();
		    	sendDelayTimeMsg((ImageView)v, R.drawable.playback_flowplayer2, R.drawable.playback_flowplay_selector);
			}
		    else if(id== R.id.playback_fast_btn || id== R.id.fullscreen_playback_fast_btn){
		    	String strSpeed=mPlaybackVideoViewerManager.videoPlayFF(true);
		    	setSpeedText(strSpeed);
		    	setCurrPauseIcon();
		    	sendDelayTimeMsg((ImageView)v, R.drawable.playback_fastplayer2, R.drawable.playback_fastplay_selector);
			}
		    else if(id== R.id.playback_next_frame_btn || id== R.id.fullscreen_playback_next_frame_btn){
		    	// A result of 1 means a single frame was stepped, so both pause buttons show
		    	// resume and both labels show the step text.
		    	int res = mPlaybackVideoViewerManager.playSingleFrame();
		    	if(res==1){
						mPlaybackPauseBtn.setImageResource(R.drawable.playback_remuseplayer_selector);
						mFullScreenPlaybackPauseBtn.setImageResource(R.drawable.playback_remuseplayer_selector);
						mFullScreenPlaybackSpeedTextView.setText(R.string.stepin);
						mPlaybackSpeedTextView.setText(R.string.stepin);
		    	}
		    	sendDelayTimeMsg((ImageView)v, R.drawable.playback_play_next_frame2, R.drawable.playback_play_next_frame_selector);
			}
			else if(id== R.id.playback_playall_btn || id== R.id.fullscreen_playback_playall_btn){
				mPlaybackVideoViewerManager.rePlayAllVideo();
				sendDelayTimeMsg((ImageView)v, R.drawable.live_open_allplay2, R.drawable.live_open_allplay_selector);
			}
			else if(id== R.id.playback_stopall_btn || id== R.id.fullscreen_playback_stopall_btn){
				// Before stopping, a playing selected window has its pause icon and speed label
				// reset. The manager then stops every window without resetting their data.
				PlayVideoData playVideoData = mPlaybackVideoViewerManager.getPlayVideoData(mPlaybackVideoViewerManager.getCurrPosition());
				if(playVideoData.isPlayed() && playVideoData.isUsed())
				{
					mPlaybackPauseBtn.setImageResource(R.drawable.playback_remuseplayer_selector);
					mFullScreenPlaybackPauseBtn.setImageResource(R.drawable.playback_remuseplayer_selector);
					String strSpeed=mPlaybackVideoViewerManager.getSpeedInfo(4);
					setSpeedText(strSpeed);
				}
				mPlaybackVideoViewerManager.stopAllVideosNotResetData();
				sendDelayTimeMsg((ImageView)v, R.drawable.live_close_allplay2, R.drawable.live_close_allplay_selector);
			}
			else if(id== R.id.in_fullplay_screen_btn){
				mPlaybackVideoViewerManager.showFullToolBar(true);
				mPlaybackVideoViewerManager.setShowType(3);;
				mListLinearLayout.setVisibility(View.GONE);
				mRxcamTitlebar.setVisibility(View.GONE);
				mTabWigdet.setVisibility(View.GONE);
				mFullScreenPlaybackToolBar.setVisibility(View.VISIBLE);
				new HideViewTimeAsynTask().execute();
				mPlaybackToolBar.setVisibility(View.GONE);
				mScreenType=2;
			}
			else if(id== R.id.out_fullplay_screen_btn){
				mPlaybackVideoViewerManager.showFullToolBar(false);
				mPlaybackVideoViewerManager.setShowType(0);
				mListLinearLayout.setVisibility(View.VISIBLE);
				mRxcamTitlebar.setVisibility(View.VISIBLE);
				mTabWigdet.setVisibility(View.VISIBLE);
				mFullScreenPlaybackToolBar.setVisibility(View.GONE);
				mPlaybackToolBar.setVisibility(View.VISIBLE);
				mScreenType=0;
			}
			else if(id== R.id.playback_hide_timebar_btn || id== R.id.fullscreen_playback_hide_timebar_btn){
				// Hiding the time bar gives the device list the measured bar height, and showing
				// it gives 0. Both toggle icons are switched to the opposite action.
				if(mTimeBarsLayout.isShown()){
					mTimeBarsLayout.setVisibility(View.GONE);
					mHideTimeBarBtn.setImageResource(R.drawable.playback_show_timebar_selector);
					mFullScreenHideTimeBarBtn.setImageResource(R.drawable.playback_show_timebar_selector);
					mDragExpandableListView.setTimeBarHeight(mNormalScreenHeight);
				}else{
					mTimeBarsLayout.setVisibility(View.VISIBLE);
					mHideTimeBarBtn.setImageResource(R.drawable.playback_hide_timebar_selector);
					mFullScreenHideTimeBarBtn.setImageResource(R.drawable.playback_hide_timebar_selector);
					mDragExpandableListView.setTimeBarHeight(0);
				}
			}else if(id== R.id.reduce_button || id== R.id.fullscreen_reduce_button){
				// Reduce and scale differ only in the last flag given to resetUserType, both using
				// the measured normal width.
				mTimeBarsLayout.resetUserType(mNormalScreenWidth,true, true);
			}else if(id== R.id.scale_button || id== R.id.fullscreen_scale_button){
				mTimeBarsLayout.resetUserType(mNormalScreenWidth,true, false);
			}else if(id== R.id.playback_sound_btn || id== R.id.fullscreen_playback_sound_btn){
				mPlaybackVideoViewerManager.setSound();
			}else if(id== R.id.playback_search_channels_time){
				mPlaybackVideoViewerManager.searchSelectChannelTime();
				sendDelayTimeMsg((ImageView)v, R.drawable.search_press, R.drawable.search_channels_selector);
			}
		}
	};
	
	/**
	 * Static so it does not hold the fragment directly; it reaches it only through a
	 * WeakReference, so queued messages do not keep the fragment reachable. Every case below uses
	 * the fragment it gets from that reference.
	 */
	static class ProcessHandler extends Handler{
		WeakReference<PlaybackFragment> mWeakReference;
		public ProcessHandler(PlaybackFragment playbackView){
			mWeakReference = new WeakReference<PlaybackFragment>(playbackView);
		}
		
		@Override
		public void handleMessage(Message msg) {
			Bundle updataData = msg.getData();
			final PlaybackFragment mPlaybackView=mWeakReference.get();
			switch (msg.what) {
			// arg1 is the window position to stop after a failed refresh; the connect failure
			// toast follows.
			case Intents.ACTION_REFRESH_PLAY_FAIL:
				mPlaybackView.mPlaybackVideoViewerManager.stopPlayVideoView(msg.arg1, false, false, true);
				mPlaybackView.showToast(R.string.connect_fail);
				break;
			case Intents.ACTION_REFRESH_VIDEO_VIEW:
				PlayVideoData playVideoData = (PlayVideoData)msg.obj;
				if (playVideoData != null) {
					mPlaybackView.mPlaybackVideoViewerManager.startRender(playVideoData);
				}
				break;
			// Stream opened: the manager updates the window, then the pause icon is refreshed only
			// if it is the selected window.
			case Intents.NET_MSG_RECORD_PLAY_OPEN_STREAM_SUCCESS:
				playVideoData = (PlayVideoData)msg.obj;
				if (playVideoData != null) {
					mPlaybackView.mPlaybackVideoViewerManager.processPlayVideoViewSuccessful(playVideoData);
					mPlaybackView.setPauseBtnIconPause(playVideoData.getDvrId(),playVideoData.getChannel());
				}
				break;
			case Intents.NET_MSG_RECORD_PLAY_MUTEX_PLAYBACK:
				mPlaybackView.progressManyOpteration((PlayVideoData)msg.obj);
				break;
			case Intents.NET_MSG_RECORD_PLAY_OPEN_STREAM_FAIL:
				playVideoData = (PlayVideoData)msg.obj;
				if (playVideoData != null) {
					mPlaybackView.mPlaybackVideoViewerManager.processPlayVideoViewFail(playVideoData, true);
				}
				break;
			case Intents.ACTION_USER_NO_RIGHT:
				mPlaybackView.showToast(R.string.authority_limited);
				break;
			case Intents.ACTION_USE_CHANNEL_NO_RIGHT:
				mPlaybackView.showToast(R.string.channel_authority_limited);
				break;
			case Intents.ACTION_STOP_RELAY_VIDEO_TOAST:
				mPlaybackView.showToast(R.string.relay_mode_connection);
				break;
			case Intents.ACTION_UPDATE_PASSWD_SUCCESSFUL:
				mPlaybackView.updatePasswdSuccessful(msg.getData());
				break;
			case Intents.ACTION_STOP_ALL_VIDEOS:
				mPlaybackView.mPlaybackVideoViewerManager.stopAllPlayVideoViews();
				break;
			case Intents.ACTION_STOP_RELAY_VIDEO:
				mPlaybackView.stopRelayVideoViews(msg.getData());
				break;
			case Intents.ACTION_STOP_SEL_VIDEO:
				// arg1 of -1 means no window; otherwise that window is stopped and the time bar is
				// rebuilt for the selected window, which may differ from arg1.
				if (msg.arg1 != -1) {
					mPlaybackView.mPlaybackVideoViewerManager.stopPlayVideoView(msg.arg1, true, true, true);
					mPlaybackView.mTimeBarsLayout.buildDefaultTimeBarbyPos(mPlaybackView.mPlaybackVideoViewerManager.getCurrPosition());
				}
				break;
			case Intents.ACTION_REFRESH_VIDEO_VIEW_RESET_SIZE:
				mPlaybackView.mPlaybackVideoViewerManager.refreshGridViewsAfterChangeWindowWidth(msg.arg1);
				break;
			case Intents.ACTION_STOPALL_PLAY_VIDEOS:
				// arg1 carries a device id here; its windows are stopped before the device is
				// logged out.
				if (msg.arg1 > -1) {
					mPlaybackView.mPlaybackVideoViewerManager.stopAllPlayVideoViewsInDev(msg.arg1);
					mPlaybackView.mScDevice.logoutDevice(msg.arg1);
				}
				break;
			case Intents.ACTION_SEARCH_CHANNEL_PLAYTIME_DONE:
				// Only a query result equal to NetMsgQueryOK goes on to the day detail step; every
				// other value shows a failure toast.
				if (msg.arg1 == PlayInfo.NetMsgQueryOK.getValue()) {
					playVideoData = (PlayVideoData) msg.obj;
					if (playVideoData != null) {
						mPlaybackView.mPlaybackVideoViewerManager.searchDayDetail(playVideoData);
					}
				} else {
					Toast.makeText(mPlaybackView.getActivity(), R.string.search_day_fail, Toast.LENGTH_SHORT).show();
				}
				break;
			case Intents.ACTION_SEARCH_DAYS:
				mPlaybackView.searchDays(updataData.getString("devicename"));
				break;
			case Intents.ACTION_SEARCH_DEVICE_DAYS_IN_MONTH:
				SearchDeviceDaysData searchDeviceDaysData = (SearchDeviceDaysData) msg.obj;
				if(searchDeviceDaysData!=null){
					// The day count comes from SCDevice's month result for that device; zero or a
					// negative value is passed to the calendar as 0.
					searchDeviceDaysData.setDays(mPlaybackView.mScDevice.getMonthResult(searchDeviceDaysData.getDvrId()));
					if(searchDeviceDaysData.getDays()<=0){
						mPlaybackView.mCalendarView.setMonthData(0);
					}else{
						mPlaybackView.mCalendarView.setMonthData(searchDeviceDaysData.getDays());
					}
				}
				break;
			case Intents.ACTION_RESET_PROGRESSDRAG:
				mPlaybackView.mPlaybackVideoViewerManager.resetProgreeDrag(msg.arg1);
				break;
			case Intents.ACTION_REFRESH_PLAYBACKTIME_BARS:
				mPlaybackView.mPlaybackVideoViewerManager.refreshTimeBarsTimeForEachSec(msg.arg1);
				break;
			case Intents.ACTION_REFRESH_TIME_BAR:
				mPlaybackView.mTimeBarsLayout.refreshTimeBarForEachSec(updataData.getLong("timestamp"),msg.arg1);
				break;
			// After rebuilding the bar for window arg1, a click on that position is repeated when
			// it is the selected window so the selection view refreshes.
			case Intents.ACTION_REFRESH_TIME_BAR_BY_TIME:
				mPlaybackView.mTimeBarsLayout.buildTimeBarByTime(msg.arg1);
				if(msg.arg1 == mPlaybackView.mPlaybackVideoViewerManager.getCurrPosition()){
					mPlaybackView.mPlaybackVideoViewerManager.itemPositionClick(msg.arg1);
				}
				break;
			case Intents.ACTION_NO_SDCARD_TOAST:
				mPlaybackView.showToast(R.string.no_sdcard);
				break;
			 case Intents.ACTION_SAVE_RECORDS_MSG:
				 mPlaybackView.showToast(R.string.record_done);
		         break;
			 case Intents.ACTION_SNAPSHOT_TOAST:
				mPlaybackView.showToast(R.string.snapshot_done);
				// Toast comes first, then the snapshot overlay for the window named in the
				// Bundle's position key is hidden.
				mPlaybackView.mPlaybackVideoViewerManager.hideImageAfterSnapshot(msg.getData().getInt("position"));
				break;
			 case Intents.ACTION_SET_RECORD_BTN_IMAGE:
				 mPlaybackView.setRecordBtnImage(msg.arg1,msg.arg2);
				 break;
			 case Intents.ACTION_SET_SOUND:
				 mPlaybackView.setSound(msg.arg1,msg.arg2);
				 break;
			case Intents.ACTION_SET_TOOL_BAR_STATE:
				mPlaybackView.setToolBarState();
				break;
			case Intents.ACTION_SEARCH_CHANNEL_PLAYTIME_EXIST:
				mPlaybackView.searchPlayTimeByChannel(msg.arg1);
				break;
			case Intents.ACTION_INVALIDATE_TIME_BAR_BY_POS:
				mPlaybackView.mTimeBarsLayout.invalidateTimeBarByPos(msg.arg1);
				break;
			case Intents.ACTION_SET_PLAYBACK_SEL_VIEW:
				mPlaybackView.setPlayBackSelView(msg.arg1);
				break;
			case Intents.ACTION_PLAYBACK_VIDEO_NOT_FIND_DATE:
				mPlaybackView.showToast(R.string.not_found_videos);
				break;
			// Second half of sendDelayTimeMsg: obj is the button and arg1 the resting image
			// resource to put back.
			case Intents.ACTION_DELAY_TIME_BACKGROUND:
				((ImageView) msg.obj).setImageResource(msg.arg1);
				break;
			case Intents.ACTION_SEARCH_MONTH_FAIL:
				mPlaybackView.showToast(R.string.search_month_fail);
				break;
			// Playback after a drag is started on a new background thread, so dragStopToPlay for
			// window arg1 runs off the handler's thread.
			case 1001:
				final int pos = msg.arg1;
				// 在后台线程中执行拖动后的播放
				new Thread(){
					@Override
					public void run() {
						mPlaybackView.mPlaybackVideoViewerManager.dragStopToPlay(pos);
					}
				}.start();
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Shows resBg on the view now and posts a message that puts resId back 300 ms later. For
	 * example a capture press shows live_capture2, then live_capture_selector.
	 */
	private void sendDelayTimeMsg(final ImageView v,final int resBg,final int resId){
		v.setImageResource(resBg);
		mHandler.sendMessageDelayed(mHandler.obtainMessage(Intents.ACTION_DELAY_TIME_BACKGROUND, resId, 0, v), 300);
	}
	
	/**
	 * Sleeps five seconds off the UI thread, then hides the full-screen toolbar if it is still
	 * shown; a toolbar already hidden in the meantime is left alone.
	 */
	public class HideViewTimeAsynTask extends AsyncTask<Void, Void, Void>{
		
		private HideViewTimeAsynTask(){
		}
		
		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				Thread.sleep(5000);
			} catch (InterruptedException e){
				
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if(mFullScreenPlaybackToolBar.isShown()){
				mFullScreenPlaybackToolBar.setVisibility(View.GONE);
			}
		}	
	}
	
	/**
	 * Goes to full screen like the in-full-screen button, then also hides the time bar, switches
	 * both time bar icons to show, and has the manager select mode 1 with the three given flags
	 * false.
	 */
	private void playWindowInit(){
		mPlaybackVideoViewerManager.showFullToolBar(true);
		mPlaybackVideoViewerManager.setShowType(3);
		mListLinearLayout.setVisibility(View.GONE);
		mRxcamTitlebar.setVisibility(View.GONE);
		mTabWigdet.setVisibility(View.GONE);
		mPlaybackVideoViewerManager.showFullToolBar(true);
		mFullScreenPlaybackToolBar.setVisibility(View.VISIBLE);
		new HideViewTimeAsynTask().execute();
		mPlaybackToolBar.setVisibility(View.GONE);
		mScreenType=2;
		
		mTimeBarsLayout.setVisibility(View.GONE);
		mHideTimeBarBtn.setImageResource(R.drawable.playback_show_timebar_selector);
		mFullScreenHideTimeBarBtn.setImageResource(R.drawable.playback_show_timebar_selector);
		mPlaybackVideoViewerManager.selectedModeAndRefreshViews(1,false,false,false);
	}
	
	/**
	 * On a login data change, the device tree is reloaded. For a connect or login failure with a
	 * positive dvrId, that device's group is collapsed if the device manager finds its position.
	 * The adapter is notified in every case.
	 */
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(Intents.ACTION_LOGIN_DATA_CHANGE_REFRESH_VIEW)){
				getAllDevices();
				Bundle data = intent.getExtras();
				int dvrId = data.getInt("dvrId");
				int status = data.getInt("status");
				if(status == PlayInfo.NetMsgConnectFail.getValue() || status == PlayInfo.NetMsgLoginFail.getValue()){
					int groupPos = -1;
					if(dvrId>0){
						groupPos=mDevicesManager.getEyeHomeDeviceInPos(dvrId);
					}
					if(groupPos>-1){
						mDragExpandableListView.collapseGroup(groupPos);
					}
				}
				mExpandableListAdapter.notifyDataSetChanged();
			}
		}
	};
	
	/**
	 * 收到推送通知，播放需要播放的视频
	 * @param deviceName
	 * @param channel
	 * @param playTime
	 * @param type
	 */
	public void playVideoByNotification(String deviceName,int channel,long playTime,int type){
		// The push time is stored in the manager and also marks the matching calendar day, so day
		// searches use the notified date.
		mPlaybackVideoViewerManager.setPushPlayTime(playTime);
		mCalendarView.setmTouchedCell(playTime);
		playWindowInit();
		// Starts the notified channel in window 0 as a single-window play with the given type,
		// after the full-screen layout is in place.
		mPlaybackVideoViewerManager.onViewStopDrag(deviceName, channel, 1, 0, type, true);
	}
}
