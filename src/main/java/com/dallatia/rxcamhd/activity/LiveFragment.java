package com.dallatia.rxcamhd.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dallatia.rxcam.customadapter.DragGridViewAdapter;
import com.dallatia.rxcam.customwidget.DataUpdater;
import com.dallatia.rxcam.customwidget.Intents;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.decode.BeepManager;
import com.dallatia.rxcam.network.PlayInfo;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.viewdata.ChildInfo;
import com.dallatia.rxcam.viewdata.GroupInfo;
import com.dallatia.rxcam.viewdata.PlayVideoData;
import com.dallatia.rxcamhd.customadapter.ExpandableListAdapter;
import com.dallatia.rxcamhd.customwigdet.DragExpandableListView;
import com.dallatia.rxcamhd.customwigdet.VideoViewPager;
import com.dallatia.rxcamhd.mediamanager.PlayVideoViewerManager;
import com.quavavel.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The live tab: the device list, the pages of live windows and the tool bar. It is the mode 0
 * user of the shared PlayVideoViewerManager, and its ProcessHandler receives what the manager and
 * the window pages report while live is shown. The played windows and the layout are saved when
 * the tab stops and restored when it comes back.
 */
public class LiveFragment extends Fragment{
	/**
	 * True while the live tab is stopped; live play requests from an alarm or a login are then
	 * dropped (MainFragmentActivity, message 905).
	 */
	public static boolean isLiveToStop = false;
	/**
	 * Live sound on or off. The manager reads it to unmute or mute the selected window.
	 */
	public static boolean isOpenAudio = false;
	/**
	 * Speed given to every PTZ command.
	 */
	private static final int PTZ_SPEED = 5;

	private PlayVideoViewerManager mLiveVideoViewerManager;
	private ExpandableListAdapter mExpandableListAdapter = null;
	private DragGridViewAdapter mDragGridViewAdapter;
	private DragExpandableListView mDragExpandableListView = null;
	private VideoViewPager mLiveViewPager;
	private BeepManager mBeepManager;
	private Handler mHandler;
	private DevicesManager mDevicesManager;
	private DBhelper mDBhelper;
	private SCDevice mScDevice;
	private DataUpdater mDataUpdater;
	private List<GroupInfo> mListGroups = new ArrayList<GroupInfo>();
	private Button mCaptureBtn, mRecordBtn, mFavoriteBtn, mSoundBtn, mStopPlayBtn, mStopPlayAllBtn;
	private Button mStreamTypeBtn, mPrePageBtn, mNextPageBtn, mPtzBtn;
	private View mPtzPanel;
	private TextView mStatusTextView;
	private boolean isAutoScan = false;
	private boolean isRegister = false;
	private boolean isRegisterBroadcastReceiver = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.live_view, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The handler exists before the manager is set up, because the manager is given it.
		mHandler = new ProcessHandler(this);
		mLiveVideoViewerManager = PlayVideoViewerManager.getInstance();
		initDevice();
		initListView();
		initPlayTool();
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		// As in the playback tab, setup runs only after a stop (isRegister false): each return to
		// the tab binds the shared manager to live again, rebuilds the windows and restores what
		// was playing.
		if(!isRegister){
			registerBroadcastReceiver();
			mLiveVideoViewerManager.init(mHandler, getActivity(), Intents.LIVE_MODE);
			mLiveVideoViewerManager.setExpandableListAdapter(mExpandableListAdapter);
			initPageView();
			mDataUpdater.registerObserver(mLiveVideoViewerManager);
			isRegister = true;
			mBeepManager.updatePrefs();
			getAllDevices();
			mExpandableListAdapter.notifyDataSetChanged();
			mLiveVideoViewerManager.itemPositionClick(0);
			restoreLiveStatus();
			isLiveToStop = false;
			refreshToolButtons();
		}
		super.onResume();
	}

	@Override
	public void onStop() {
		progressStop(false);
		// The live pages are dropped with their windows, so the playback tab, which shares the
		// manager, builds its own pages; live builds new ones on the next resume.
		mLiveViewPager.removeAllViews();
		mLiveVideoViewerManager.cleanViewPagers();
		super.onStop();
	}

	/**
	 * Saves the played windows and the layout, then stops every window. isExit chooses the
	 * manager's exit stop, which only closes the streams.
	 */
	public void progressStop(boolean isExit){
		isLiveToStop = true;
		unregisterBroadcastReceiver();
		mLiveVideoViewerManager.saveLiveStatus();
		if(isRegister){
			mDataUpdater.unRegisterObserver(mLiveVideoViewerManager);
			isRegister = false;
		}
		if(isExit){
			mLiveVideoViewerManager.exitStopAllPlayVideoViews();
		}else{
			mLiveVideoViewerManager.stopAllPlayVideoViews();
		}
		mLiveVideoViewerManager.clearRelayPlayTimerTaskList();
	}

	/**
	 * Plays a channel of the device in the first window; channel -1 plays all its channels.
	 */
	public void playVideoByNotification(String deviceName, int channel){
		mLiveVideoViewerManager.playVideoByNotification(deviceName, channel);
		refreshToolButtons();
	}

	private void initDevice() {
		if(mBeepManager == null){
			mBeepManager = new BeepManager(getActivity(), true);
		}
		if(mDevicesManager == null){
			mDevicesManager = DevicesManager.getInstance(getActivity());
		}
		if(mScDevice == null){
			mScDevice = SCDevice.getInstance();
		}
		// The data updater is given to SCDevice only when it is first obtained.
		if(mDataUpdater == null){
			mDataUpdater = DataUpdater.getInstance();
			mScDevice.setDataUpdater(mDataUpdater);
		}
		if(mDBhelper == null){
			mDBhelper = DBhelper.getInstance(getActivity());
		}
	}

	private void initListView() {
		mDragExpandableListView = (DragExpandableListView) getView().findViewById(R.id.live_devicelist_expandble);
		mDragExpandableListView.setLiveVideoViewerManager(mLiveVideoViewerManager);
		mExpandableListAdapter = new ExpandableListAdapter(getActivity(), mListGroups);
		mDragExpandableListView.setAdapter(mExpandableListAdapter);
	}

	/**
	 * Builds the windows anew: pages left by the playback tab, which shares the manager, are
	 * dropped (it makes only one), so the manager creates its 36 live pages over the new window
	 * adapter.
	 */
	private void initPageView() {
		mLiveViewPager = (VideoViewPager) getView().findViewById(R.id.live_pager);
		mLiveViewPager.removeAllViews();
		mLiveVideoViewerManager.cleanViewPagers();
		mDragGridViewAdapter = new DragGridViewAdapter(getActivity());
		mLiveVideoViewerManager.initViewPager(mLiveViewPager, mDragGridViewAdapter);
	}

	private void initPlayTool() {
		View root = getView();
		mCaptureBtn = (Button) root.findViewById(R.id.live_capture_btn);
		mCaptureBtn.setOnClickListener(onClickListener);
		mRecordBtn = (Button) root.findViewById(R.id.live_record_btn);
		mRecordBtn.setOnClickListener(onClickListener);
		mFavoriteBtn = (Button) root.findViewById(R.id.live_favorite_btn);
		mFavoriteBtn.setOnClickListener(onClickListener);
		mSoundBtn = (Button) root.findViewById(R.id.live_sound_btn);
		mSoundBtn.setOnClickListener(onClickListener);
		mStopPlayBtn = (Button) root.findViewById(R.id.live_stop_play_btn);
		mStopPlayBtn.setOnClickListener(onClickListener);
		mStopPlayAllBtn = (Button) root.findViewById(R.id.live_stop_play_all_btn);
		mStopPlayAllBtn.setOnClickListener(onClickListener);
		mStreamTypeBtn = (Button) root.findViewById(R.id.live_stream_type_btn);
		mStreamTypeBtn.setOnClickListener(onClickListener);
		mPrePageBtn = (Button) root.findViewById(R.id.live_pre_page_btn);
		mPrePageBtn.setOnClickListener(onClickListener);
		mNextPageBtn = (Button) root.findViewById(R.id.live_next_page_btn);
		mNextPageBtn.setOnClickListener(onClickListener);
		mPtzBtn = (Button) root.findViewById(R.id.live_ptz_btn);
		mPtzBtn.setOnClickListener(onClickListener);
		mStatusTextView = (TextView) root.findViewById(R.id.live_status_text);
		setSoundBtnText();

		mPtzPanel = root.findViewById(R.id.live_ptz_panel);
		int[] ptzIds = {R.id.ptz_tool_zoom_down, R.id.ptz_tool_zoom_up, R.id.ptz_tool_focus_down,
				R.id.ptz_tool_focus_up, R.id.ptz_tool_iris_down, R.id.ptz_tool_iris_up,
				R.id.ptz_tool_arrow_right, R.id.ptz_tool_arrow_right_down, R.id.ptz_tool_arrow_right_up,
				R.id.ptz_tool_arrow_left, R.id.ptz_tool_arrow_left_down, R.id.ptz_tool_arrow_left_up,
				R.id.ptz_tool_arrow_down, R.id.ptz_tool_arrow_up};
		for (int id : ptzIds) {
			root.findViewById(id).setOnTouchListener(onPtzTouchListener);
		}
		root.findViewById(R.id.ptz_tool_revolve_imageview).setOnClickListener(onClickListener);
	}

	/**
	 * The saved state is restored only when some window was saved as played; the manager clears
	 * the preferences after reading them.
	 */
	private void restoreLiveStatus(){
		SharedPreferences sharedPreferences = getActivity().getSharedPreferences("live", Context.MODE_PRIVATE);
		String datalist = sharedPreferences.getString("datalist", "");
		if(!datalist.equals("")){
			mLiveVideoViewerManager.restoreLiveStatus(datalist.split(";"));
			// Selects the saved window, so its frame and the tool bar follow it.
			mLiveVideoViewerManager.itemPositionClick(mLiveVideoViewerManager.getCurrPosition());
		}
	}

	/**
	 * Rebuilds the device tree, as the playback tab does: one group per device, one child per
	 * channel.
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
				String deviceName = eyeHomeDevices[i].getDeviceName();
				int channels = eyeHomeDevices[i].getChannelNum();
				// A stored count of 0 is replaced by the count of the logged-in device.
				if(channels == 0){
					channels = mDevicesManager.scDevice.getChannelNum(eyeHomeDevices[i].getDvrId());
					if(channels > 0){
						eyeHomeDevices[i].setChannelNum(channels);
					}
				}

				GroupInfo listGroup = new GroupInfo(deviceName);
				List<ChildInfo> childInfos = mDBhelper.loadChannelInfo(deviceName, channels);
				if(childInfos != null && childInfos.size() > 0){
					listGroup.getListChilds().addAll(childInfos);
				}
				mListGroups.add(listGroup);
			}
		}
	}

	/**
	 * Makes the tool bar follow the selected window and the current page: stop or play for the
	 * window, stop all or play all for the page (play all when some window of the page was
	 * stopped by the user), its recording state and its stream type.
	 */
	private void refreshToolButtons(){
		mStopPlayBtn.setEnabled(mLiveVideoViewerManager.isPlayedCurrVideoView());
		if(mLiveVideoViewerManager.isUseCurrVideoView()){
			mStopPlayBtn.setText(R.string.live_stop_one);
		}else{
			mStopPlayBtn.setText(R.string.live_play_one);
		}
		mStopPlayAllBtn.setEnabled(mLiveVideoViewerManager.isExistPlayedVideoViewInCurrPage());
		if(mLiveVideoViewerManager.isExistPauseVideoViewInCurrPage()){
			mStopPlayAllBtn.setText(R.string.live_play_all);
		}else{
			mStopPlayAllBtn.setText(R.string.live_stop_all);
		}
		PlayVideoData playVideoData = mLiveVideoViewerManager.getPlayVideoData(mLiveVideoViewerManager.getCurrPosition());
		if(playVideoData.isUsed() && playVideoData.isRecording()){
			setRecordBtnText(1);
		}else{
			setRecordBtnText(0);
		}
		setStreamTypeBtnText(playVideoData.getStreamType());
	}

	/**
	 * flag 0 means not recording; any other value means recording.
	 */
	private void setRecordBtnText(int flag){
		if(flag == 0){
			mRecordBtn.setText(R.string.live_record);
		}else{
			mRecordBtn.setText(R.string.live_record_stop);
		}
	}

	/**
	 * Stream type 0 is the main stream; the others are sub streams.
	 */
	private void setStreamTypeBtnText(int streamType){
		if(streamType == 0){
			mStreamTypeBtn.setText(R.string.live_stream_main);
		}else{
			mStreamTypeBtn.setText(R.string.live_stream_sub);
		}
	}

	private void setSoundBtnText(){
		if(isOpenAudio){
			mSoundBtn.setText(R.string.live_sound_on);
		}else{
			mSoundBtn.setText(R.string.live_sound_off);
		}
	}

	/**
	 * Turns live sound on or off and applies it at once to the selected window when it plays
	 * (type 0 sound, -1 mute, as the manager does when a window is selected).
	 */
	private void switchSound(){
		isOpenAudio = !isOpenAudio;
		setSoundBtnText();
		PlayVideoData playVideoData = mLiveVideoViewerManager.getPlayVideoData(mLiveVideoViewerManager.getCurrPosition());
		if(playVideoData.isUsed() && playVideoData.isPlayed() && !playVideoData.isLoading()){
			int type = 0;
			if(!isOpenAudio){
				type = -1;
			}
			mScDevice.liveMute(playVideoData.getDvrId(), playVideoData.getChannel(), type);
		}
	}

	/**
	 * Switches the selected window between the main stream (0) and the device's default sub
	 * stream (-1 lets the manager pick it); the window restarts with the new stream.
	 */
	private void switchStreamType(){
		PlayVideoData playVideoData = mLiveVideoViewerManager.getPlayVideoData(mLiveVideoViewerManager.getCurrPosition());
		if(playVideoData.isUsed()){
			int streamType = -1;
			if(playVideoData.getStreamType() != 0){
				streamType = 0;
			}
			mLiveVideoViewerManager.selectPlayVideoType(streamType);
			setStreamTypeBtnText(streamType);
		}
	}

	/**
	 * PTZ works on one playing window shown alone: a window of a larger layout is first shown
	 * alone, as a double tap does.
	 */
	private void switchPtzPanel(){
		if(mPtzPanel.isShown()){
			mPtzPanel.setVisibility(View.GONE);
		}else if(mLiveVideoViewerManager.isUseCurrVideoView()){
			if(!mLiveVideoViewerManager.checkChannelAuthorizedInPTZ()){
				mLiveVideoViewerManager.selectedModeAndRefreshViews(1, false, true, true);
			}
			mPtzPanel.setVisibility(View.VISIBLE);
		}else{
			showToast(R.string.live_ptz_no_video);
		}
	}

	/**
	 * Handles a live stream event for the window that asked for the stream (matched by device,
	 * channel and request flag); events for earlier requests match no window and are ignored.
	 * Success starts drawing. A failure stops the window but keeps its channel, so play can start
	 * it again; it is toasted only when the window was still playing.
	 */
	private void progressStreamState(int what, PlayVideoData object){
		PlayVideoData playVideoData = mLiveVideoViewerManager.getPlayVideoData(object.getDvrId(), object.getChannel(), object.getFlag());
		if(playVideoData == null){
			return;
		}
		int stateRes;
		boolean isFail = true;
		switch (what) {
		case Intents.NET_MSG_PREVIEW_WAIT_LOGIN:
			stateRes = R.string.live_state_wait_login;
			isFail = false;
			break;
		case Intents.NET_MSG_PREVIEW_OPEN_STREAM:
			stateRes = R.string.live_state_open_stream;
			isFail = false;
			break;
		case Intents.NET_MSG_PREVIEW_OPEN_STREAM_SUCCESS:
			mLiveVideoViewerManager.processPlayVideoViewSuccessful(object);
			stateRes = R.string.live_state_playing;
			isFail = false;
			break;
		case Intents.NET_MSG_PREVIEW_OPEN_STREAM_FAIL:
			stateRes = R.string.live_state_open_fail;
			break;
		case Intents.NET_MSG_PREVIEW_STREAM_CLOSED:
			stateRes = R.string.live_state_stream_closed;
			break;
		case Intents.NET_MSG_PREVIEW_DEV_OFF_LIVE:
			stateRes = R.string.live_state_device_offline;
			break;
		case Intents.NET_MSG_PREVIEW_DEV_ON_LIVE:
			stateRes = R.string.live_state_device_online;
			isFail = false;
			break;
		case Intents.NET_MSG_PREVIEW_CLOSE_VIDEO:
			stateRes = R.string.live_state_video_closed;
			break;
		default:
			stateRes = R.string.live_state_max_preview;
			break;
		}
		String text = playVideoData.getDeviceName() + " " + getString(R.string.channel) + " "
				+ (playVideoData.getChannel() + 1) + ": " + getString(stateRes);
		mStatusTextView.setText(text);
		if(isFail && playVideoData.isUsed()){
			mLiveVideoViewerManager.processPlayVideoViewFail(object, playVideoData.isLoading());
			showToast(text);
		}
		refreshToolButtons();
	}

	/**
	 * Toasts only while the tab is set up, so messages that arrive after progressStop stay silent.
	 */
	private void showToast(int resId){
		if(isRegister){
			Toast.makeText(getActivity(), resId, Toast.LENGTH_SHORT).show();
		}
	}

	private void showToast(String text){
		if(isRegister){
			Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
		}
	}

	private void registerBroadcastReceiver(){
		IntentFilter intentFilter = new IntentFilter(Intents.ACTION_LOGIN_DATA_CHANGE_REFRESH_VIEW);
		getActivity().registerReceiver(broadcastReceiver, intentFilter);
		isRegisterBroadcastReceiver = true;
	}

	private void unregisterBroadcastReceiver(){
		if(isRegisterBroadcastReceiver){
			getActivity().unregisterReceiver(broadcastReceiver);
			isRegisterBroadcastReceiver = false;
		}
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if(id == R.id.live_capture_btn){
				mLiveVideoViewerManager.doSnapCapture(mBeepManager);
			}else if(id == R.id.live_record_btn){
				mLiveVideoViewerManager.doRecord();
			}else if(id == R.id.live_favorite_btn){
				mLiveVideoViewerManager.addViewToFavorite();
			}else if(id == R.id.live_sound_btn){
				switchSound();
			}else if(id == R.id.live_stop_play_btn){
				// Only a window that has played has a channel to start again.
				if(mLiveVideoViewerManager.isPlayedCurrVideoView()){
					mLiveVideoViewerManager.stopOrPlayOne();
				}
				refreshToolButtons();
			}else if(id == R.id.live_stop_play_all_btn){
				mLiveVideoViewerManager.stopOrPlayAll();
				refreshToolButtons();
			}else if(id == R.id.live_stream_type_btn){
				switchStreamType();
			}else if(id == R.id.live_pre_page_btn){
				mLiveVideoViewerManager.gotoPrePage();
			}else if(id == R.id.live_next_page_btn){
				mLiveVideoViewerManager.gotoNextPage();
			}else if(id == R.id.live_ptz_btn){
				switchPtzPanel();
			}else if(id == R.id.ptz_tool_revolve_imageview){
				// Auto scan keeps running after the press: one click starts it, the next stops it.
				isAutoScan = !isAutoScan;
				mLiveVideoViewerManager.operateDirection(id, PTZ_SPEED, isAutoScan ? 0 : 1);
			}
		}
	};

	/**
	 * A PTZ button moves the camera while it is held: press starts the command (flag 0), release
	 * stops it (flag 1).
	 */
	View.OnTouchListener onPtzTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getAction();
			if(action == MotionEvent.ACTION_DOWN){
				mLiveVideoViewerManager.operateDirection(v.getId(), PTZ_SPEED, 0);
			}else if(action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL){
				mLiveVideoViewerManager.operateDirection(v.getId(), PTZ_SPEED, 1);
			}
			// Not consumed, so the button still shows its pressed state.
			return false;
		}
	};

	/**
	 * Every login change reloads the device tree. On a connect or login failure the device's
	 * group is collapsed.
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
					if(dvrId > 0){
						groupPos = mDevicesManager.getEyeHomeDeviceInPos(dvrId);
					}
					if(groupPos > -1){
						mDragExpandableListView.collapseGroup(groupPos);
					}
				}
				mExpandableListAdapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * Holds the fragment weakly; built on the main thread in onActivityCreated, so every case runs
	 * on the UI thread.
	 */
	static class ProcessHandler extends Handler{
		WeakReference<LiveFragment> mWeakReference;
		public ProcessHandler(LiveFragment liveFragment){
			mWeakReference = new WeakReference<LiveFragment>(liveFragment);
		}

		@Override
		public void handleMessage(Message msg) {
			final LiveFragment mLiveView = mWeakReference.get();
			if(mLiveView == null){
				return;
			}
			switch (msg.what) {
			case Intents.NET_MSG_PREVIEW_WAIT_LOGIN:
			case Intents.NET_MSG_PREVIEW_OPEN_STREAM:
			case Intents.NET_MSG_PREVIEW_OPEN_STREAM_SUCCESS:
			case Intents.NET_MSG_PREVIEW_OPEN_STREAM_FAIL:
			case Intents.NET_MSG_PREVIEW_STREAM_CLOSED:
			case Intents.NET_MSG_PREVIEW_DEV_OFF_LIVE:
			case Intents.NET_MSG_PREVIEW_DEV_ON_LIVE:
			case Intents.NET_MSG_PREVIEW_CLOSE_VIDEO:
			case Intents.NET_MSG_PREVIEW_MAX_PREV_NUM_ERR:
				if(msg.obj != null){
					mLiveView.progressStreamState(msg.what, (PlayVideoData) msg.obj);
				}
				break;
			case Intents.ACTION_REFRESH_VIDEO_VIEW:
				PlayVideoData playVideoData = (PlayVideoData) msg.obj;
				if(playVideoData != null){
					mLiveView.mLiveVideoViewerManager.startRender(playVideoData);
				}
				break;
			case Intents.ACTION_REFRESH_PLAY_FAIL:
				// The device was not logged in (or not within the wait): the window is cleared.
				mLiveView.mLiveVideoViewerManager.stopPlayVideoView(msg.arg1, false, false, true);
				mLiveView.showToast(R.string.connect_fail);
				mLiveView.refreshToolButtons();
				break;
			case Intents.ACTION_USER_NO_RIGHT:
				mLiveView.showToast(R.string.authority_limited);
				break;
			case Intents.ACTION_USE_CHANNEL_NO_RIGHT:
				mLiveView.showToast(R.string.channel_authority_limited);
				break;
			case Intents.ACTION_STOPALL_PLAY_VIDEOS:
				// arg1 is a device id; negative values are ignored.
				if(msg.arg1 > -1){
					mLiveView.mLiveVideoViewerManager.stopAllPlayVideoViewsInDev(msg.arg1);
					mLiveView.mScDevice.logoutDevice(msg.arg1);
					mLiveView.refreshToolButtons();
				}
				break;
			case Intents.ACTION_STOP_RELAY_VIDEO:
				mLiveView.mLiveVideoViewerManager.stopRelayPlayVideoInTask(msg.getData().getString("ddnsid"));
				mLiveView.refreshToolButtons();
				break;
			case Intents.ACTION_STOP_RELAY_VIDEO_TOAST:
				mLiveView.showToast(R.string.relay_mode_connection);
				break;
			case Intents.ACTION_SNAPSHOT_TOAST:
				mLiveView.showToast(R.string.snapshot_done);
				mLiveView.mLiveVideoViewerManager.hideImageAfterSnapshot(msg.getData().getInt("position"));
				break;
			case Intents.ACTION_NO_SDCARD_TOAST:
				mLiveView.showToast(R.string.no_sdcard);
				break;
			case Intents.ACTION_REFRESH_DEV_LIST_ADD_FAVORITE:
				mLiveView.showToast(R.string.live_favorite_added);
				break;
			case Intents.ACTION_REFRESH_DEV_LIST_DEL_FAVORITE:
				mLiveView.showToast(R.string.live_favorite_removed);
				break;
			case Intents.ACTION_STOP_SEL_VIDEO:
				// A window dropped on the delete bar; -1 means no window.
				if(msg.arg1 != -1){
					mLiveView.mLiveVideoViewerManager.stopPlayVideoView(msg.arg1, true, true, true);
					mLiveView.refreshToolButtons();
				}
				break;
			case Intents.ACTION_REFRESH_VIDEO_VIEW_RESET_SIZE:
				// A page changed size. Once live is stopped its pages are gone, so a late one is
				// dropped.
				if(mLiveView.isRegister){
					mLiveView.mLiveVideoViewerManager.refreshGridViewsAfterChangeWindowWidth(msg.arg1);
				}
				break;
			case Intents.ACTION_SET_RECORD_BTN_IMAGE:
				mLiveView.setRecordBtnText(msg.arg1);
				break;
			case Intents.ACTION_SAVE_RECORDS_MSG:
				mLiveView.showToast(R.string.record_done);
				break;
			case Intents.ACTION_SELECT_PAGE_MODE:
				// A swipe up or down on the windows asks for the next or previous layout.
				mLiveView.mLiveVideoViewerManager.selectedModeAndRefreshViews(msg.arg1, true, false, false);
				mLiveView.refreshToolButtons();
				break;
			case Intents.ACTION_SET_TOOL_BAR_STATE:
				// Sent when a window is selected while the pages show the playback full-screen
				// bar. Live has no such bar and its tool bar is never hidden, so there is nothing
				// to toggle; the pages are rebuilt for live with the bar off.
				break;
			case Intents.ACTION_REFRESH_STOP_STOPALL_BTN:
			case Intents.ACTION_REFRESH_STOPALL_BTN:
				// 145: another window was selected (arg1); 146: the page changed.
				mLiveView.refreshToolButtons();
				break;
			default:
				break;
			}
		}
	}
}
