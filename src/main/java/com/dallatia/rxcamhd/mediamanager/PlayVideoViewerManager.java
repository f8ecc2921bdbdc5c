/*
 * Drives a grid of video views for live viewing (36 slots) or recorded playback (4 slots). Each
 * slot is a PlayVideoData at a fixed index, and ViewPager pages of MultiViewLayout each show
 * showViews slots starting at currPageIndex. User actions update slot flags and send start, stop,
 * mute, record and PTZ commands through SCDevice and PTZController, while UI changes go out as
 * Handler messages. Device callbacks arrive through DataObserver and find their slot by dvrId,
 * channel and the flag set at each start. init must run before initViewPager, and time-bar calls
 * need setmTimeBarsLayout first; in sync playback, countSyncPlay and countPlay decide when the
 * shared start is sent.
 */
package com.dallatia.rxcamhd.mediamanager;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.dallatia.rxcam.customadapter.DragGridViewAdapter;
import com.dallatia.rxcam.customwidget.Intents;
import com.dallatia.rxcam.customwidget.VideoViewerLayout;
import com.dallatia.rxcam.db.ApplicationAttr;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.decode.BeepManager;
import com.dallatia.rxcam.network.PTZController;
import com.dallatia.rxcam.network.PlayInfo;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.network.SearchChannelObject;
import com.dallatia.rxcam.network.TimeInfo;
import com.dallatia.rxcam.network.UserRightParam;
import com.dallatia.rxcam.timebar.TimeBarUtil;
import com.dallatia.rxcam.timebar.VideoHourOfDayInfo;
import com.dallatia.rxcam.timebar.VideoOneDayInfo;
import com.dallatia.rxcam.util.AppUtil;
import com.dallatia.rxcam.util.DataObserver;
import com.dallatia.rxcam.util.RalayStopTimerTask;
import com.dallatia.rxcam.util.TimerTaskManager;
import com.dallatia.rxcam.viewdata.ChildInfo;
import com.dallatia.rxcam.viewdata.PlayVideoData;
import com.dallatia.rxcam.viewdata.SearchDeviceDaysData;
import com.dallatia.rxcamhd.activity.LiveFragment;
import com.dallatia.rxcamhd.customadapter.ExpandableListAdapter;
import com.dallatia.rxcamhd.customwigdet.MultiViewLayout;
import com.dallatia.rxcamhd.customwigdet.VideoViewPager;
import com.dallatia.rxcamhd.timebar.TimeBarsLayout;
import com.quavavel.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;

/**
 * Implements DataObserver. viewUpdate and viewInfoUpdate receive device callbacks and mostly turn
 * them into Handler messages rather than touching views; the month-search reply also updates
 * mSearchDeviceDaysDataList.
 */
public class PlayVideoViewerManager implements DataObserver {
	private static final String TAG = PlayVideoViewerManager.class
			.getSimpleName();
	/**
	 * Single shared instance. It is created on the first getInstance call and handed to each
	 * MultiViewLayout page as its manager.
	 */
	public static PlayVideoViewerManager mLiveVideoViewerManager;
	private PTZController mPtzController = null;
	/**
	 * Slot i holds the state of the view at absolute position i across all pages; the shown page
	 * covers indexes currPageIndex to currPageIndex + showViews - 1. init refills the list with 36
	 * or 4 fresh entries.
	 */
	private List<PlayVideoData> mPlayVideoDataList = new LinkedList<PlayVideoData>();
	/**
	 * Month-search results, with at most one entry per dvrId, because the five-argument
	 * saveSearchDeviceDaysData updates an existing entry for that dvrId instead of adding a new
	 * one.
	 */
	private List<SearchDeviceDaysData> mSearchDeviceDaysDataList = new ArrayList<SearchDeviceDaysData>();
	/**
	 * Views shown per page. Together with pages and totalViews it is reset by init,
	 * restoreLiveStatus and selectedModeAndRefreshViews.
	 */
	private int showViews = 1;
	private int pages = 36;
	/**
	 * Kept as pages * showViews; for example, 9 views on 4 pages gives 36.
	 */
	private int totalViews = 36;
	/**
	 * Layout count before the last mode change. saveLiveStatus stores it, and restoreLiveStatus
	 * rebuilds pages only when it differs from the restored showViews.
	 */
	private int oldShowViews = 1;
	/**
	 * Selection before the last itemPositionClick; the highlight swap and the mute step read it.
	 */
	private int oldCurrPosition = 0;
	private int currPosition = 0;
	/**
	 * Absolute index of the first slot on the shown page, taken from the page layout or computed
	 * as currPage * showViews.
	 */
	private int currPageIndex = 0;
	private int currPage = 0;//view page的id
	/**
	 * Page whose views were last brought up; the page listener swaps playing views only when
	 * currPage differs from it.
	 */
	private int oldPage = 0;
	private VideoViewPager mLiveViewPager;
	private LiveViewPageAdapter mLiveViewPageAdapter;
	private DevicesManager mDevicesManager;
	private DBhelper mDBhelper;
	private DragGridViewAdapter mDragGridViewAdapter;
	/**
	 * Cache of day record segments filled by getVideoOneDayInfosList. Lookups skip entries without
	 * segments, so empty results are fetched again.
	 */
	private List<VideoOneDayInfo> mVideoOneDayInfoList = new ArrayList<VideoOneDayInfo>();
	private int mPlayMode = Intents.LIVE_MODE;
	private TimeBarsLayout mTimeBarsLayout;
	private boolean isFullScreen = false;
	/**
	 * When true, playback is started, paused, sped up, stepped and stopped through the Sync calls
	 * of SCDevice, alongside or instead of per-slot calls.
	 */
	private boolean isSync = false;
	/**
	 * Set by setPushPlayTime and consumed by the next real start into slot 0, which marks that
	 * slot so searchDayDetail begins at pushPlayTime.
	 */
	private boolean isPush = false;
	private long pushPlayTime = 0;
	/**
	 * Number of slots expected to start in sync playback; countPlay counts those started so far,
	 * and playSync fires when the two match.
	 */
	private int countSyncPlay = 0;
	private int countPlay = 0;
	private SCDevice mScDevice;
	/**
	 * Delay in milliseconds (ten minutes) for tasks scheduled on relayStopTimer.
	 */
	private static final int EXECUTE_TIME = 600000;
	private Handler mHandler;
	private ExpandableListAdapter mExpandableListAdapter;
	private TimerTaskManager mTimerTaskManager;
	private Timer relayStopTimer;
	/**
	 * Speed table indexed by a slot's play speed index. getSpeedInfo labels index 0 as 1/16, index
	 * 4 as x1 and index 8 as x16. Every reset path sets the index back to 4, whose value is 1.
	 */
	private int[] playSpeeds = { -16, -8, -4, -2, 1, 2, 4, 8, 16 };
	/**
	 * One MultiViewLayout per page, created by the adapter and kept across resetViewPage calls.
	 * cleanViewPagers empties it so the next initViewPager builds a new adapter.
	 */
	private List<MultiViewLayout> pageViews = new ArrayList<MultiViewLayout>();
	private Context mContext;

	/**
	 * Lazily creates the shared instance; the first call decides the object every later caller
	 * gets.
	 */
	public static PlayVideoViewerManager getInstance() {
		if (mLiveVideoViewerManager == null) {
			mLiveVideoViewerManager = new PlayVideoViewerManager();
		}
		return mLiveVideoViewerManager;
	}
	
	/**
	 * Each call fills the list anew with 36 (live) or 4 (playback) slots. Live starts with one view
	 * on 36 pages, playback with 4 views on one page.
	 */
	public void init(Handler handler,Context context,int playMode) {
		mHandler = handler;
		mContext = context;
		mPlayMode = playMode;
		mPlayVideoDataList.clear();
		if(mPlayMode == Intents.LIVE_MODE){
			showViews = 1;
			pages = 36;
			totalViews = 36;
			oldShowViews = 1;
			for (int i=0;i<36;i++) {
				mPlayVideoDataList.add(new PlayVideoData());
			}
		}else{
			showViews = 4;
			pages = 1;
			totalViews = 4;
			oldShowViews = 4;
			for (int i=0;i<4;i++) {
				mPlayVideoDataList.add(new PlayVideoData());
			}
		}
		// The timer and the collaborators set up in initDevice are created only once and kept
		// across later init calls.
		if (relayStopTimer == null) relayStopTimer = new Timer();
		mTimerTaskManager = TimerTaskManager.getInstance();
		initDevice();
	}
	
	/**
	 * Binds the PTZ controller, device manager, SCDevice and database helper singletons; each is
	 * fetched only while its field is still null.
	 */
	private void initDevice(){
		if (mPtzController == null) {
			mPtzController = new PTZController(SCDevice.getInstance());
		}
		// Reached only while mDevicesManager is null, so the play handler is registered with
		// DevicesManager on the first init alone; later init calls with a new handler do not
		// register it again.
		if (mDevicesManager == null) {
			mDevicesManager = DevicesManager.getInstance(mContext);
			mDevicesManager.setPlayHandler(mHandler);
		}
		if (mScDevice == null) {
			mScDevice = SCDevice.getInstance();
		}
		if (mDBhelper == null) {
			mDBhelper = DBhelper.getInstance(mContext);
		}
	}
	
	/**
	 * mLiveViewPager must be assigned before the page adapter is built, because the adapter
	 * constructor sets the pager's offscreen limit from pages.
	 */
	public void initViewPager(VideoViewPager videoViewPager,DragGridViewAdapter dragGridViewAdapter) {
		mLiveViewPager = videoViewPager;
		mLiveViewPager.initVideoPageView(pageViews);
		mDragGridViewAdapter = dragGridViewAdapter;
		// With no pages yet, the adapter constructor creates one MultiViewLayout per page;
		// otherwise the existing layouts are re-initialised with the current slot list and grid
		// adapter.
		if (pageViews.size() == 0) {
			mLiveViewPageAdapter = new LiveViewPageAdapter(mContext,this);
		}else {
			int size = pageViews.size();
			for (int i=0;i<size;i++) {
				MultiViewLayout multiViewLayout = pageViews.get(i);
				multiViewLayout.init(mContext, mHandler, mPlayVideoDataList, mDragGridViewAdapter, mLiveVideoViewerManager);
			}
		}
		// Live starts with one view per page and playback with four, matching the showViews that
		// init chose.
		if(mPlayMode == Intents.LIVE_MODE){
			mLiveViewPageAdapter.resetViewPage(1);
		}else{
			mLiveViewPageAdapter.resetViewPage(4);
		}
		mLiveViewPager.setAdapter(mLiveViewPageAdapter);
		mLiveViewPager.setCurrentItem(0);
		mLiveViewPager.setOnPageChangeListener(new LivePageChangeListener());
	}
	
	/**
	 * Opens a device in the first view of the first page. A channel of 0 or more plays that
	 * channel in slot 0. A negative channel switches the layout to the device's channel count and
	 * plays channels 0 to count - 1.
	 */
	public void playVideoByNotification(String deviceName,int channel){
		mLiveViewPager.setCurrentItem(0);
		pageViews.get(0).videoViewClick(0);
		if (channel >= 0) {
			onViewStopDrag(deviceName, channel, 1, 0, -1, true);
		}else {
			EyeHomeDevice eyeHomeDevice = mDevicesManager.getEyeHomeDeviceByDevName(deviceName);
			int count = eyeHomeDevice.getChannelNum();
			// The channel count is passed as the view count; in live mode, 4 channels gives 4
			// views on ceil(32 / 4) = 8 pages.
			selectedModeAndRefreshViews(count, true,false,false);
			mLiveViewPager.setCurrentItem(0);
			if (eyeHomeDevice.getChannelNum() > 0) {
				// With count > 1, onViewStopDrag places channel i in slot currPageIndex + i.
				onViewStopDrag(deviceName, 0, eyeHomeDevice.getChannelNum(), 0, -1, true);
			}
		}
	}
	
	/**
	 * Reapplies the layout saved by saveLiveStatus and restarts the saved channels. Missing keys
	 * fall back to 4 views on 8 pages.
	 */
	public void restoreLiveStatus(String[] dataArray) {
		SharedPreferences mSharedPreferences = mContext.getSharedPreferences("live",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		currPosition = mSharedPreferences.getInt("currPosition", 0);
		showViews = mSharedPreferences.getInt("showViews", 4);
		pages = mSharedPreferences.getInt("pages", 8);
		currPage = mSharedPreferences.getInt("currPage", 0);
		isFullScreen = mSharedPreferences.getBoolean("isFullScreen", false);
		oldShowViews = mSharedPreferences.getInt("oldShowViews", 1);
		// The stored keys are cleared right after reading, so the same state is restored only
		// once.
		editor.clear();
		editor.commit();
		totalViews = showViews * pages;
		// Pages are rebuilt only when the saved layout differs from the one before it was saved.
		if (oldShowViews != showViews) {
			mLiveViewPageAdapter.resetViewPage(showViews);
		}
		oldPage = currPage;
		MultiViewLayout multiViewLayout = pageViews.get(currPage);
		mLiveViewPager.setCurrentItem(currPage);
		currPageIndex = multiViewLayout.getCurrPageIndex();
		// Each entry reads channel:deviceName:played:position, the four fields getAllPlayedInfo
		// writes per slot; position picks the slot.
		int size = dataArray.length;
		for (int i = 0; i < size; i++) {
			String[] dataValues = dataArray[i].split(":");
			PlayVideoData playVideoData = mPlayVideoDataList.get(Integer
					.valueOf(dataValues[3]));
			playVideoData.setChannel(Integer.valueOf(dataValues[0]));
			playVideoData.setDeviceName(dataValues[1]);
			playVideoData.setPlayed(Boolean.valueOf(dataValues[2]));
			playVideoData.setPosition(Integer.valueOf(dataValues[3]));
			// Marked stopped but played and not paused. This is the form the page listener and
			// progressCurrPagePlayVideo treat as a slot to restart.
			playVideoData.setStop(true);
			playVideoData.setPlayed(true);
			playVideoData.setPause(false);
			playVideoData.setSingleFrame(false);
			// Only slots on the shown page start now. If that page begins at index 8 with 4 views,
			// positions 8 to 11 start; the rest start when their page is reached.
			if (currPageIndex <= playVideoData.getPosition() && playVideoData.getPosition() < currPageIndex + showViews) {
				onViewStopDrag(playVideoData.getDeviceName(), playVideoData.getChannel(), 1, playVideoData.getPosition(), -1, true);
			}
		}
	}

	public void saveLiveStatus() {
		// Stores the layout and played channels only in live mode, only when at least one slot is
		// in use, and only when getAllPlayedInfo returns some text.
		if (checkAllVideoViewIsUsed() && mPlayMode == Intents.LIVE_MODE) {
			String data = getAllPlayedInfo();
			if (!data.equalsIgnoreCase("")) {
				SharedPreferences mSharedPreferences = mContext
						.getSharedPreferences("live", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = mSharedPreferences.edit();
				editor.putString("datalist", data);
				editor.putInt("showViews", showViews);
				editor.putInt("pages", pages);
				editor.putInt("currPage", mLiveViewPager.getCurrentItem());
				editor.putInt("currPosition", currPosition);
				editor.putBoolean("isFullScreen", isFullScreen);
				editor.putInt("oldShowViews", oldShowViews);
				editor.commit();
			}
		}
	}
	
	public void refreshGridViewsAfterChangeWindowWidth(int page){
		// Forces the page's layout to be measured again after the window width changes.
		MultiViewLayout multiViewLayout = pageViews.get(page);
		multiViewLayout.requestLayout();
	}
	
	/**
	 * 抓拍
	 * */
	public void doSnapCapture(final BeepManager beepManager) {
		// Snapshots the selected slot only when it is in use and external storage is present; with
		// no storage, a toast message is posted instead.
		PlayVideoData playVideoData = getPlayVideoData(currPosition);
		if(playVideoData != null){
			if (playVideoData.isUsed()) {
				if (AppUtil.existSDCard()) {
					beepManager.playBeepSoundAndVibrate();
					final int dvrId = playVideoData.getDvrId();
					final int channel = playVideoData.getChannel();
					// The file name from AppUtil is joined to the snapshot folder. The database
					// row is written right away while the device snapshot runs on a background
					// thread, so the row can exist before the file.
					String imageName = AppUtil.getMediaFileName("IMAGE", "");
					final String path = ApplicationAttr.getSnapshotImageDir() + imageName;
					new Thread() {
						public void run() {
							SCDevice.snapshot(dvrId, channel, path,0);
							super.run();
						}
					}.start();
					mDBhelper.savePicture(playVideoData.getDeviceName(),channel, imageName);
					
					// Shows the still-image overlay and fades it from alpha 1.0 to 0.1 over 300
					// ms; the overlay is hidden when the animation ends.
					final VideoViewerLayout videoViewer = getVideoViewerLayout(currPosition);
					videoViewer.showImage();
					AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.1f);
					alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
						
						@Override
						public void onAnimationStart(Animation animation) {
							
						}
						
						@Override
						public void onAnimationRepeat(Animation animation) {
							
						}
						
						@Override
						public void onAnimationEnd(Animation animation) {
							videoViewer.hideImage();
						}
					});
					alphaAnimation.setDuration(300);
					videoViewer.getShowImageView().setAnimation(alphaAnimation);
					alphaAnimation.start();
					// Posts the snapshot toast one second later, with the slot position in its
					// data under the key position.
					if (mHandler != null) {
						final Message msg = mHandler.obtainMessage();
						msg.what = Intents.ACTION_SNAPSHOT_TOAST;
						Bundle data = new Bundle();
						data.putInt("position", currPosition);
						msg.setData(data);
						mHandler.sendMessageDelayed(msg, 1*1000);
					}
				} else {
					if (mHandler != null) {
						mHandler.sendEmptyMessage(Intents.ACTION_NO_SDCARD_TOAST);
					}
				}
			}
		}
	}
	
	public void hideImageAfterSnapshot(int pos){
		// Hides the snapshot overlay of the view at pos.
		final VideoViewerLayout videoViewer = getVideoViewerLayout(pos);
		videoViewer.hideImage();
	}

	public void doRecord() {
		// Toggles recording of the selected slot when it is in use, SCDevice is present and
		// external storage is mounted; an unmounted card only posts the no-storage toast.
		PlayVideoData playVideoData = getPlayVideoData(currPosition);
		if (playVideoData.isUsed()) {
			if (mScDevice != null) {
				String liveRecordState = Environment.getExternalStorageState();
				if (!liveRecordState.equals(Environment.MEDIA_MOUNTED)) {
					if (mHandler != null) {
						mHandler.sendEmptyMessage(Intents.ACTION_NO_SDCARD_TOAST);
					}
				} else {
					if (!playVideoData.isRecording()) {
						startRecord(playVideoData);
					} else {
						stopRecord(playVideoData);
					}
				}
			}
		}
	}

	private void startRecord(final PlayVideoData playVideoData) {
		// The recording flag and the record button change at once. The thumbnail snapshot and the
		// record start (live or playback per mPlayMode) run on a background thread, while the
		// database row naming both files is saved immediately.
		playVideoData.setRecording(true);
		if (mHandler != null) {
			Message msg = mHandler.obtainMessage();
			msg.what = Intents.ACTION_SET_RECORD_BTN_IMAGE;
			msg.arg1 = 1;
			msg.arg2 = 1;
			mHandler.sendMessage(msg);
		}
		String imageName = AppUtil.getMediaFileName("IMAGE", "");
		final String imagepath = ApplicationAttr.getSnapshotImageDir()
				+ imageName;
		String videoName = AppUtil.getMediaFileName("VIDEO", "");
		final String videopath = ApplicationAttr.getRecordVideoDir()
				+ videoName;
		new Thread() {
			public void run() {
				SCDevice.snapshot(playVideoData.getDvrId(), playVideoData.getChannel(), imagepath,0);
				if(mPlayMode == Intents.LIVE_MODE){
					mScDevice.liveStartRecord(playVideoData.getDvrId(), playVideoData.getChannel(), videopath);
				}else{
					mScDevice.playRecordStart(playVideoData.getDvrId(), playVideoData.getChannel(), videopath);
				}
				super.run();
			}
		}.start();
		mDBhelper.saveRecord(playVideoData.getDeviceName(),playVideoData.getChannel(), videoName,imageName);
	}

	public void stopRecord(PlayVideoData playVideoData) {
		// Clears the recording flag, resets the record button with arg1 0, stops the live or
		// playback recording and asks the handler to save records. resetLiveMiniView and
		// startPlayVideo call it before a stream is stopped.
		playVideoData.setRecording(false);
		if (mHandler != null) {
			final Message msg = mHandler.obtainMessage();
			msg.what = Intents.ACTION_SET_RECORD_BTN_IMAGE;
			msg.arg1 = 0;
			msg.arg2 = 1;
			mHandler.sendMessage(msg);
		}
		if(mPlayMode == Intents.LIVE_MODE){
			mScDevice.liveStopRecord(playVideoData.getDvrId(), playVideoData.getChannel());
		}else{
			mScDevice.playRecordStop(playVideoData.getDvrId(), playVideoData.getChannel());
		}
		if (mHandler != null) {
			mHandler.sendEmptyMessage(Intents.ACTION_SAVE_RECORDS_MSG);
		}
	}

	private void resetRecordBg(int flag, int refBg) {
		// Posts the record button message with the given flags. itemPositionClick sends refBg 0,
		// while startRecord and stopRecord send 1.
		if (mHandler != null) {
			final Message msg = mHandler.obtainMessage();
			msg.what = Intents.ACTION_SET_RECORD_BTN_IMAGE;
			msg.arg1 = flag;
			msg.arg2 = refBg;
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * 添加/移除收藏
	 */
	public void addViewToFavorite() {
		// Toggles the selected used slot's device and channel in the favourites table, and tells
		// the device list whether the entry was added or removed.
		final PlayVideoData playVideoData = getPlayVideoData(currPosition);
		if (playVideoData != null) {
			if (playVideoData.isUsed()) {
				String name = playVideoData.getDeviceName();
				int channel = playVideoData.getChannel();
				if (!mDBhelper.isFavorite(name, channel)) {
					mDBhelper.saveFavorite(name, channel);
					if (mHandler != null) {
						mHandler.sendEmptyMessage(Intents.ACTION_REFRESH_DEV_LIST_ADD_FAVORITE);
					}
				} else {
					mDBhelper.deleteFavorite(name, channel);
					if (mHandler != null) {
						mHandler.sendEmptyMessage(Intents.ACTION_REFRESH_DEV_LIST_DEL_FAVORITE);
					}
				}
			}
		}
	}
	
	/** 停止或播放当前的video view, true 代表停止 false代表播放 */
	public boolean stopOrPlayOne() {
		// Stopping keeps the slot's device and channel (no data reset) and marks it paused. The
		// next call finds it unused and restarts the same channel in the same slot.
		boolean isStopPlay = true;
		PlayVideoData playVideoData = getPlayVideoData(currPosition);
		if (playVideoData.isUsed()) {
			stopPlayVideoView(currPosition, false, true,false);
			playVideoData.setPause(true);
			playVideoData.setSingleFrame(false);
			isStopPlay = true;
		} else {
			if (playVideoData != null) {
				onViewStopDrag(playVideoData.getDeviceName(), playVideoData.getChannel(), 1, currPosition, -1,true);
			}
			isStopPlay = false;
		}
		return isStopPlay;
	}
	
	/** 停止或播放当前页所有的video view(如果当前页存在暂停的video view，则重新播放), true 代表停止 false代表播放 */
	public boolean stopOrPlayAll() {
		boolean isStopPlay = true;
		// With nothing paused on the page, every played and used slot there is stopped and paused;
		// otherwise every played slot there that is no longer in use is restarted.
		if (!isExistPauseVideoViewInCurrPage()) {
			int size = mPlayVideoDataList.size();
			for (int i = 0; i < size; i++) {
				if (i>=currPageIndex && i<(currPageIndex+showViews)){
					PlayVideoData playVideoData = mPlayVideoDataList.get(i);
					if (playVideoData.isPlayed() && playVideoData.isUsed()) {
						stopPlayVideoView(i, false, true,false);
						playVideoData.setSingleFrame(false);
						playVideoData.setPause(true);
					}
				}
			}
			isStopPlay = true;
		} else {
			int size = mPlayVideoDataList.size();
			for (int i = 0; i < size; i++) {
				if (i >= currPageIndex && i < (currPageIndex + showViews)) {
					PlayVideoData playVideoData = mPlayVideoDataList.get(i);
					if (!playVideoData.isUsed() && playVideoData.isPlayed()) {
						onViewStopDrag(playVideoData.getDeviceName(), playVideoData.getChannel(), 1, i, -1, true);
					}
				}
			}
			isStopPlay = false;
		}
		return isStopPlay;
	}
	
	public void stopAllPlayVideoViews() {
		// Stops every slot and clears its data; the loop size matches the 36 or 4 slots init
		// created. Playback also resets the date and rebuilds the time bars, and all in-use marks
		// are dropped from the channel list.
		int size = 36;
		if (mPlayMode == Intents.PLAYBACK_MODE) {
			size = 4;
		}
		if (isSync) {
			mScDevice.stopPlaySync(true);
		}
		for (int i=0;i<size;i++) {
			PlayVideoData playVideoData = getPlayVideoData(i);
			if (playVideoData.isUsed() || playVideoData.isLoading() || playVideoData.isPlayed()) {
				stopPlayVideoView(i, false, true,true);
			}
		}
		if (mPlayMode == Intents.PLAYBACK_MODE) {
			mTimeBarsLayout.setDateDefault();
	    	mTimeBarsLayout.buildTimeBar(-1, false);
		}
		if (mExpandableListAdapter != null) {
			mExpandableListAdapter.removeAllUsingDatas();
		}
	 }
	
	public void stopAllPlayVideoViewsInDev(int dvrId) {
		// Stops and clears only the slots showing dvrId. In playback their time bars return to
		// default, and sync is stopped only in playback mode.
		int size = 36;
		if (mPlayMode == Intents.PLAYBACK_MODE) {
			size = 4;
			if (isSync) {
				mScDevice.stopPlaySync(true);
			}
		}
		for (int i=0;i<size;i++) {
			PlayVideoData playVideoData = getPlayVideoData(i);
			if (dvrId == playVideoData.getDvrId()) {
				if (playVideoData.isUsed() || playVideoData.isLoading() || playVideoData.isPlayed()) {
					stopPlayVideoView(i, false, true,true);
				}
				if (mPlayMode == Intents.PLAYBACK_MODE) {
					mTimeBarsLayout.buildDefaultTimeBarbyPos(i);
				}
	    	}
		}
	 }
	
	public void stopAllVideosNotResetData(){
		// Stops every active slot but keeps its device, channel and date, marking each one paused
		// so it can be replayed later. Playback time bars are scrolled back and rebuilt.
		int size = 36;
		if (mPlayMode == Intents.PLAYBACK_MODE) {
			size = 4;
			if (isSync) {
				mScDevice.stopPlaySync(true);
			}
		}
		for (int i=0;i<size;i++) {
			PlayVideoData playVideoData = getPlayVideoData(i);
			if (playVideoData.isUsed() || playVideoData.isLoading() || playVideoData.isPlayed()) {
				stopPlayVideoView(i, false, true,false);
				playVideoData.setSingleFrame(false);
				playVideoData.setPause(true);
			}
			if (mPlayMode == Intents.PLAYBACK_MODE) {
				mTimeBarsLayout.resetScollTo(i);
			}
		}
		if (mPlayMode == Intents.PLAYBACK_MODE) {
			mTimeBarsLayout.setDateDefault();
			mTimeBarsLayout.buildTimeBar(-1, false);
		}
		if (mExpandableListAdapter != null) {
			mExpandableListAdapter.removeAllUsingDatas();
		}
	}
	
	public void exitStopAllPlayVideoViews() {
		// Sends mute and stop commands for every active slot without changing PlayVideoData, the
		// view refresh or the time bars.
		int size = 36;
		if (mPlayMode == Intents.PLAYBACK_MODE) {
			size = 4;
		}
		for (int i=0;i<size;i++) {
			PlayVideoData playVideoData = getPlayVideoData(i);
			if (playVideoData.isUsed() || playVideoData.isLoading() || playVideoData.isPlayed()){
				if(mPlayMode == Intents.LIVE_MODE){
					if (currPosition == i) {
						mScDevice.liveMute(playVideoData.getDvrId(), playVideoData.getChannel(), -1);
					}
					// 关闭直播
					mScDevice.liveStop(playVideoData.getDvrId(), playVideoData.getChannel());
				}else{
					if (currPosition == i) {
						mScDevice.playMute(playVideoData.getDvrId(), playVideoData.getChannel(), -1);
					}
					// 关闭回放
					if (isSync) {
						mScDevice.stopPlaySync(true);
					}
					mScDevice.playStop(playVideoData.getDvrId(), playVideoData.getChannel(),isSync);
				}
			}
		}
	}
	
	public boolean stopRelayPlayVideo(String ddnsid) {
		// Resets the selected played slot to normal speed, restores its default time bar and stops
		// it with a full data reset. Returns false when no played slot is selected.
		// mTimeBarsLayout must be set.
		boolean isStopPlay = true;
		PlayVideoData playVideoData = getPlayVideoData(currPosition);
		if (playVideoData != null && playVideoData.isPlayed()) {
			mScDevice.playFF(playVideoData.getDvrId(), playVideoData.getChannel(), playSpeeds[4]);
			playVideoData.setPlaySpeedIndex(4);
			mTimeBarsLayout.buildDefaultTimeBarbyPos(currPosition);
			stopPlayVideoView(currPosition, false, true,true);
		}else {
			isStopPlay = false;
		}
		return isStopPlay;
	}
	
	public void stopPlayVideoView(int position,boolean isPopView,boolean isStop,boolean isResetData) {
		// Stops the view's frame refresh first. When isPopView is true it then calls
		// pushVideoViewer, and finally resets the slot through resetLiveMiniView.
		VideoViewerLayout vLayout = getVideoViewerLayout(position);
		PlayVideoData playVideoData = getPlayVideoData(position);
		vLayout.getVideoViewer().stopRefresh(playVideoData.getDvrId(),playVideoData.getChannel());
		if(isPopView)vLayout.pushVideoViewer();
		resetLiveMiniView(position, isStop, isResetData,false);
	}

	private void resetLiveMiniView(int position, boolean isStop,boolean isResetData,boolean isLoading) {
		// Shared teardown for a slot. Play success is cleared for any slot; the rest runs only for
		// an active slot (used, loading or played): mute it if selected, cancel the relay task if
		// this is the device's last slot, stop recording, send the stop command when isStop, drop
		// the in-use mark, then clear the data fully or partly.
		PlayVideoData playVideoData = getPlayVideoData(position);
		if(playVideoData != null)playVideoData.setPlaySuccessful(false);
		if (playVideoData != null) {
			if (playVideoData.isUsed() || playVideoData.isLoading() || playVideoData.isPlayed()) {
				if (currPosition == position) {
					if(mPlayMode == Intents.LIVE_MODE){
						mScDevice.liveMute(playVideoData.getDvrId(), playVideoData.getChannel(), -1);
					}else{
						mScDevice.playMute(playVideoData.getDvrId(), playVideoData.getChannel(), -1);
					}
				}
				// getLiveMiniViewByName counts slots holding this device name in any state, so 1
				// means no other slot still names the device. Only then is the relay timer task
				// removed, and only for a login type 1 device with a ddns id on a P2P relay
				// connection.
				if (getLiveMiniViewByName(playVideoData.getDeviceName()) == 1) {
					EyeHomeDevice eyeHomeDevice = mDevicesManager.getEyeHomeDeviceByDevName(playVideoData.getDeviceName());
					if (eyeHomeDevice != null
							&& eyeHomeDevice.isUseDDNSid()
							&& eyeHomeDevice.getLoginType() == 1
							&& eyeHomeDevice.getConnectStatus() == PlayInfo.NetTypeP2PRelay.getValue()) {
						removeRelayPlayTimerTask(eyeHomeDevice.getDdnsid());
					}
				}
				if (playVideoData.isRecording()) {
					stopRecord(playVideoData);
				}
				// stopRecord leaves used, loading and played unchanged, so this test matches the
				// outer one; isStop alone decides whether a stop command goes out.
				if (isStop && (playVideoData.isUsed() || playVideoData.isLoading() || playVideoData.isPlayed())) {
					if(mPlayMode == Intents.LIVE_MODE){
						mScDevice.liveStop(playVideoData.getDvrId(), playVideoData.getChannel());
					}else{
						mScDevice.playStop(playVideoData.getDvrId(), playVideoData.getChannel(),isSync);
					}
				}
				if(mExpandableListAdapter != null)mExpandableListAdapter.removeInUsingData(playVideoData.getDeviceName(), playVideoData.getChannel());
				
				// A full reset blanks the slot: empty name, ids of -1, date of 0 and speed index
				// 4, so nothing later treats it as played or restartable.
				if (isResetData) {
					playVideoData.setDeviceName("");
					playVideoData.setDvrId(-1);
					playVideoData.setChannel(-1);
					playVideoData.setOldDvrId(-1);
					playVideoData.setOldChannel(-1);
					playVideoData.setStop(true);
					playVideoData.setPlayed(false);
					playVideoData.setUsed(false);
					playVideoData.setLoading(false);
					playVideoData.setRecording(false);
					playVideoData.setSingleFrame(false);
					playVideoData.setPause(false);
					playVideoData.setOpenAudio(false);
					playVideoData.setYear(0);
					playVideoData.setMonth(0);
					playVideoData.setDay(0);
					playVideoData.setOldYear(0);
					playVideoData.setOldMonth(0);
					playVideoData.setOldDay(0);
					playVideoData.setSearchChannelObjects(null);
					playVideoData.setStreamType(-1);
					playVideoData.setOldStreamType(-1);
					playVideoData.setPosition(-1);
					playVideoData.setProgressDrag(false);
					playVideoData.setPlaySpeedIndex(4);
					playVideoData.setPush(false);
				} else {
					// stopPlayVideoView is the only caller and passes isLoading false. This branch
					// therefore marks the slot stopped, unused and not loading while keeping
					// device, channel and played, which lets later code restart it.
					if (!isLoading){
						playVideoData.setStop(true);
						playVideoData.setUsed(false);
						playVideoData.setLoading(false);
					}
					playVideoData.setRecording(false);
					playVideoData.setPlaySpeedIndex(4);
					playVideoData.setPush(false);
				}
				// After either reset the slot counts as a real play again, and any pending reopen
				// is cancelled.
				playVideoData.setNotOnlyShowTime(true);
				if(playVideoData.isReopen())playVideoData.setReopen(false);
			}
		}
	}
	
	/**
	 * Restarts the current view with streamType and remembers that type.
	 */
	public void selectPlayVideoType(int streamType) {
		PlayVideoData playVideoData = mPlayVideoDataList.get(currPosition);
		if (playVideoData != null && playVideoData.isUsed()) {
			// Restarts the same channel in the same slot with the new stream type, then records
			// that type as the old stream type.
			onViewStopDrag(playVideoData.getDeviceName(),playVideoData.getChannel(), 1, currPosition, streamType, true);
			playVideoData.setOldStreamType(streamType);
		}
	}

	/** 切换不同view 显示模式，并刷新 */
	public void selectedModeAndRefreshViews(int newShowViews,boolean isStop,boolean isFull,boolean isDoubleClick) {
		// Kept so that both paths can pass the full-screen state from before this call to
		// stopNotCurrPageVideoViews.
		boolean beforeisFull = isFullScreen;
		// A double click in single-view mode only toggles full screen; the page count and layout
		// stay as they are.
		if(isDoubleClick && showViews == 1 && newShowViews == 1){
			oldShowViews = newShowViews;
			isFullScreen = isFull;
			stopNotCurrPageVideoViews(isDoubleClick,beforeisFull);
		}else{
			oldShowViews = showViews;
			showViews = newShowViews;
			if(isStop){
				// showViews already holds newShowViews here, so this sets oldShowViews to 1 and
				// drops the previous layout.
				if (!isFull && newShowViews == 1) {
					oldShowViews = showViews;
				}
			}
			isFullScreen = isFull;
			// In live mode, one view gives 36 pages; other counts divide 32 and round up: 4 -> 8,
			// 6 -> 6, 8 -> 4, 9 -> 4, 16 -> 2, 36 -> 1. Example: currPosition 13 with 4 views
			// gives currPage 3 and currPageIndex 12, so the selection stays on screen.
			if(mPlayMode == Intents.LIVE_MODE){
				if(newShowViews == 1){
					pages = (int)Math.ceil(36.0f / newShowViews);
				}else{
					pages = (int)Math.ceil(32.0f / newShowViews);
				}
				totalViews = pages*newShowViews;
				oldPage = currPage = currPosition / newShowViews;
				currPageIndex = currPage*newShowViews;
			}else{
				// Playback always has 4 slots: one view per page gives 4 pages, and any other
				// count gives one page.
				if(newShowViews == 1){
					pages = 4;
				}else{
					pages = 1;
				}
				totalViews = 4;
				oldPage = currPage = currPosition / newShowViews;
				currPageIndex = currPage*newShowViews;
			}
			// The adapter is rebuilt before the pager moves, so the new page count already exists
			// when setCurrentItem runs.
			mLiveViewPageAdapter.resetViewPage(newShowViews);
			mLiveViewPageAdapter.notifyDataSetChanged();
			mLiveViewPager.setCurrentItem(currPage);
			// With isStop, slots off the new page are stopped and stopped slots on it are
			// restarted.
			if (isStop) {
				stopNotCurrPageVideoViews(isDoubleClick,beforeisFull);
			}
		}
	}
	
	private void stopNotCurrPageVideoViews(boolean isDoubleClick,boolean beforeisFull){
		// Live mode restarts and stops slots page by page; playback restarts only the selected
		// slot.
		if(mPlayMode == Intents.LIVE_MODE){
			progressCurrPagePlayVideo(isDoubleClick,beforeisFull);
		}else{
			progressCurrPagePlaybackPlayVideo();
		}
	}

	private void progressCurrPagePlayVideo(boolean isDoubleClick,boolean beforeisFull) {
		// Walks all 36 live slots. On the shown page, a slot that is played, stopped, not paused
		// and unused is restarted with its last stream type; off the page, every used slot is
		// stopped with its data kept.
		for (int i = 0; i < 36; i++) {
			if (i >= currPageIndex && i < (currPageIndex + showViews)) {
				PlayVideoData playVideoData = mPlayVideoDataList.get(i);
				if (!playVideoData.isUsed() && !playVideoData.isPause() && playVideoData.isStop() && playVideoData.isPlayed()) {
					int type  = playVideoData.getStreamType();
					onViewStopDrag(playVideoData.getDeviceName(), playVideoData.getChannel(),1, i, type, true);
				}
			}
			if ((i < currPageIndex || i >= (currPageIndex + showViews))) {
				PlayVideoData playVideoData = mPlayVideoDataList.get(i);
				if (playVideoData.isUsed()) {
					stopPlayVideoView(i, false, true,false);
				}
			}
		}
	}
	
	private void progressCurrPagePlaybackPlayVideo(){
		// Stops all playback slots while keeping their data, then restarts only the selected slot
		// through onViewStopDragSync, with full screen forcing stream type 0. When sync is off,
		// that call only reports a device that is not logged in.
		stopAllVideosNotResetData();
		PlayVideoData playVideoData = mPlayVideoDataList.get(currPosition);
		if (!playVideoData.isUsed() && playVideoData.isPlayed()) {
			int type = playVideoData.getStreamType();
			if (isFullScreen) {
				type = 0;
			}
			onViewStopDragSync(playVideoData.getDeviceName(), playVideoData.getChannel(),1, currPosition, type,true);
		}
	}

	public void gotoNextPage() {
		// Moves one page forward when one exists. currPage and currPageIndex follow at once, while
		// oldPage stays, so the page listener swaps playing views when scrolling goes idle.
		int page = mLiveViewPager.getCurrentItem() + 1;
		if (page < pages && currPage != page) {
			mLiveViewPager.setCurrentItem(page);
			currPageIndex = pageViews.get(page).getCurrPageIndex();
			currPage = page;
		}
	}

	public void gotoPrePage() {
		// Mirror of gotoNextPage for the previous page, with page 0 as the lower bound.
		int page = mLiveViewPager.getCurrentItem() - 1;
		if (page >= 0 && currPage != page) {
			mLiveViewPager.setCurrentItem(page);
			currPageIndex = pageViews.get(page).getCurrPageIndex();
			currPage = page;
		}
	}
	
	public boolean isUseCurrVideoView(){
		// True only when the selected slot is in use; an empty list gives false.
		boolean isUse = false;
		if (mPlayVideoDataList != null && mPlayVideoDataList.size() > 0) {
			PlayVideoData playVideoData = mPlayVideoDataList.get(currPosition);
			if (playVideoData != null && playVideoData.isUsed()) {
				isUse = true;
			}
		}
		return isUse;
	}
	
	public boolean isExistPauseVideoViewInCurrPage() {
		// Scans only the shown page, indexes currPageIndex to currPageIndex + showViews - 1.
		if (mPlayVideoDataList != null) {
			int size = mPlayVideoDataList.size();
			for (int i=0;i<size;i++) {
				if (i>=currPageIndex && i<(currPageIndex+showViews)){
					PlayVideoData playVideoData = mPlayVideoDataList.get(i);
					if (playVideoData != null && playVideoData.isPause()) {
						return true;
					}
				}
			}
		}
		return false;
	}
	
	public boolean isPlayedCurrVideoView(){
		// True when the selected slot has played, even if it is stopped now.
		boolean isPlayed = false;
		if (mPlayVideoDataList != null && mPlayVideoDataList.size() > 0) {
			PlayVideoData playVideoData = mPlayVideoDataList.get(currPosition);
			if (playVideoData != null && playVideoData.isPlayed()) {
				isPlayed = true;
			}
		}
		return isPlayed;
	}
	
	public boolean isExistPlayedVideoViewInCurrPage() {
		if (mPlayVideoDataList != null) {
			int size = mPlayVideoDataList.size();
			for (int i=0;i<size;i++) {
				if (i>=currPageIndex && i<(currPageIndex+showViews)){
					PlayVideoData playVideoData = mPlayVideoDataList.get(i);
					if (playVideoData != null && playVideoData.isPlayed()) {
						return true;
					}
				}
			}
		}
		return false;
	}
	
	public void itemPositionClick(int position){
		// Moves the selection to position. The old slot is muted if it was streaming, the record
		// button follows the new slot, and the new slot's audio is opened per mode. The channel
		// list highlights a new in-use slot, and the handler gets a playback or live button
		// refresh with the position in arg1.
		currPage = mLiveViewPager.getCurrentItem();
		MultiViewLayout multiViewLayout = pageViews.get(currPage);
		if (multiViewLayout.isShowFullBar) {
			if (mHandler != null) {
				mHandler.sendEmptyMessage(Intents.ACTION_SET_TOOL_BAR_STATE);
			}
		}
		// oldCurrPosition must be saved before currPosition changes, because the highlight swap
		// and the mute step read both.
		oldCurrPosition = currPosition;
		currPageIndex = multiViewLayout.getCurrPageIndex();
		currPosition = position;
		setSelectedVideoViewsBGColor();//设置焦点变化（view边框变化）
		PlayVideoData playVideoData = null;
		// Audio and record-button work runs only when the selection really moved; clicking the
		// same view only refreshes the highlight and the buttons.
		if (oldCurrPosition != currPosition) {
			playVideoData = mPlayVideoDataList.get(oldCurrPosition);
			if (playVideoData.isUsed() && playVideoData.isPlayed() && !playVideoData.isLoading()) {
				if(mPlayMode == Intents.LIVE_MODE){
					mScDevice.liveMute(playVideoData.getDvrId(), playVideoData.getChannel(), -1);
				}else{
					if (playVideoData.isOpenAudio()) {
						mScDevice.playMute(playVideoData.getDvrId(), playVideoData.getChannel(), -1);
					}
				}
			}
			playVideoData = mPlayVideoDataList.get(currPosition);
			if (playVideoData.isUsed() && playVideoData.isPlayed()) {
				if (playVideoData.isRecording()) {
					resetRecordBg(1, 0);
				} else {
					resetRecordBg(0, 0);
				}
			}
			/**
			 * 设置某一个view 播放时的声音
			 * */
			if (playVideoData.isUsed() && playVideoData.isPlayed() && !playVideoData.isLoading()) {
				// In live mode, liveMute gets 0 when the live screen's audio is on and -1
				// otherwise. Playback opens sound only for a slot whose own audio is on.
				if(mPlayMode == Intents.LIVE_MODE){
					int type = 0;
					if(!LiveFragment.isOpenAudio){
						type = -1;
					}
					mScDevice.liveMute(playVideoData.getDvrId(), playVideoData.getChannel(), type);
				}else{
					if (playVideoData.isOpenAudio()) {
						mScDevice.playMute(playVideoData.getDvrId(), playVideoData.getChannel(), 0);
					}
				}
			}
		}
		playVideoData = mPlayVideoDataList.get(currPosition);
		if (playVideoData.isUsed()) {
			if(mExpandableListAdapter != null)mExpandableListAdapter.setSelectPosition(playVideoData.getDeviceName(),playVideoData.getChannel());
		}
		if(mPlayMode == Intents.PLAYBACK_MODE){
			if(mHandler != null){
				Message msg = mHandler.obtainMessage(Intents.ACTION_SET_PLAYBACK_SEL_VIEW,currPosition,0); 
				mHandler.sendMessage(msg);
			}
		}else{
			if(mHandler != null){
				Message msg = mHandler.obtainMessage(Intents.ACTION_REFRESH_STOP_STOPALL_BTN,currPosition,0);
				mHandler.sendMessage(msg);
			}
		}
	}
	
	/**
	 * 设置选取view的背景颜色
	 * */
	public void setSelectedVideoViewsBGColor() {
		((VideoViewerLayout) mDragGridViewAdapter.getItem(oldCurrPosition)).setBgColor(true);
		((VideoViewerLayout) mDragGridViewAdapter.getItem(currPosition)).setBgColor(false);
	}
	
	/** 选中正在播放指定设备通道的view */
	public void selectDeviceItemBGColor(String deviceName,int channel) {
		// Selects the first in-use slot showing deviceName and channel through itemPositionClick;
		// nothing happens when no slot matches.
		int size = mPlayVideoDataList.size();
		for (int i=0;i<size;i++) {
			PlayVideoData playVideoData = mPlayVideoDataList.get(i);
			if (playVideoData.isUsed() && deviceName.equals(playVideoData.getDeviceName()) && channel == playVideoData.getChannel()) {
				itemPositionClick(i);
				break;
			}
		}
	}

	/**
	 * 分割view
	 * 
	 * @param isGroup
	 *            是否按设备通道数分割
	 * @param count
	 *            需要分割为的view数量
	 * */
	public int onViewDragging(boolean isGroup, int count) {
		// Group mode rounds count up to the next supported layout: any count up to 1 gives 1, 3
		// gives 4, 5 gives 6, 7 gives 8, 10 gives 16 and 20 gives 36; playback always uses 4. The
		// layout changes only when it differs from showViews, and the return value is the view
		// count afterwards.
		int newCount = 1;
		if (isGroup) {
			if(mPlayMode == Intents.LIVE_MODE){
				if (-1 < count && count <= 1) {
					newCount = 1;
				} else if (1 < count && count <= 4) {
					newCount = 4;
				} else if (4 < count && count <= 6) {
					newCount = 6;
				} else if (6 < count && count <= 8) {
					newCount = 8;
				} else if (8 < count && count <= 9) {
					newCount = 9;
				} else if (9 < count && count <= 16) {
					newCount = 16;
				} else if (16 < count) {
					newCount = 36;
				}
			}else{
				newCount = 4;
			}
			if (showViews != newCount) {
				selectedModeAndRefreshViews(newCount, true,false,false);
			}
		} else {
			// Without grouping, the layout grows one step only when the in-use slots across all
			// pages equal the views per page; for example, 4 used with 4 shown moves to 6. A
			// 36-view layout never grows.
			int livePlayCount = getUsedMiniViewCounts();
			if (showViews != 36 && showViews == livePlayCount) {
				if(mPlayMode == Intents.LIVE_MODE){
					if (showViews == 1) {
						newCount = 4;
					} else if (showViews == 4) {
						newCount = 6;
					} else if (showViews == 6) {
						newCount = 8;
					} else if (showViews == 8) {
						newCount = 9;
					} else if (showViews == 9) {
						newCount = 16;
					} else if (showViews == 16) {
						newCount = 36;
					}
				}else{
					newCount = 4;
				}
				if (showViews != newCount) {
					selectedModeAndRefreshViews(newCount, true,false,false);
				}
			}
		}
		return showViews;
	}
	
	public void onViewStopDragSync(String deviceName, int channel,int count,int position,int type,boolean isNotOnlyShowTime) {
		// Sync-playback variant of onViewStopDrag. A device that is not logged in gets fail
		// messages; otherwise it acts only in sync mode with count 1. The slot takes the channel,
		// the expected sync count becomes the number of played slots, all playback stops with data
		// kept, and every played slot of the 4 is started again.
		EyeHomeDevice eyeHomeDevice = mDevicesManager.getEyeHomeDeviceByDevName(deviceName);
		if (!eyeHomeDevice.isLogined()) {
			if (mHandler != null) {
				if (count == 1) {
					Message msg = mHandler.obtainMessage();
					msg.what = Intents.ACTION_REFRESH_PLAY_FAIL;
					msg.arg1 = position;
					mHandler.sendMessage(msg);
				} else if (count > 1) {
					for (int i = 0; i < count; i++) {
						Message msg = mHandler.obtainMessage();
						msg.what = Intents.ACTION_REFRESH_PLAY_FAIL;
						msg.arg1 = currPageIndex + i;
						mHandler.sendMessage(msg);
					}
				}
			}
		} else {
			if(isSync){
				if(count == 1){
					stopExistLiveMiniView(deviceName, channel, position);
					setPlayVideoData(deviceName, eyeHomeDevice.getDvrId(), channel, position,isNotOnlyShowTime);
					// Set before stopPlayVideo, which leaves the counters alone. playSync compares
					// countPlay with this value, so the shared start waits until that many slots
					// have started.
					setCountSyncPlay(getAllVideoViewPlayedCount());
					stopPlayVideo(false);
					if(mExpandableListAdapter != null)mExpandableListAdapter.removeAllUsingDatas();
					for (int i=0;i<4;i++) {
						PlayVideoData playVideoData = mPlayVideoDataList.get(i);
						if(playVideoData.isPlayed()){
							// Pause and drag flags are cleared so that each restart begins as a
							// fresh play.
							playVideoData.setPause(false);
							playVideoData.setProgressDrag(false);
							playVideoData.setProgressDragRun(false);
							onViewStopDrag(playVideoData.getDeviceName(), playVideoData.getChannel(), 1, i, -1, isNotOnlyShowTime);
						}
					}
				}
			}
		}
	}

	/**
	 * 停止拖拽，拖拽为多个时是和解绑操作一块进行
	 * */
	public void onViewStopDrag(String deviceName, int channel,int count,int position,int type,boolean isNotOnlyShowTime) {
		EyeHomeDevice eyeHomeDevice = mDevicesManager.getEyeHomeDeviceByDevName(deviceName);
		// A device that is not logged in only gets fail messages: for the given position when
		// count is 1, or for positions currPageIndex to currPageIndex + count - 1 when several
		// channels were dropped.
		if (!eyeHomeDevice.isLogined()) {
			if (mHandler != null) {
				if (count == 1) {
					Message msg = mHandler.obtainMessage();
					msg.what = Intents.ACTION_REFRESH_PLAY_FAIL;
					msg.arg1 = position;
					mHandler.sendMessage(msg);
				} else if (count > 1) {
					for (int i = 0; i < count; i++) {
						Message msg = mHandler.obtainMessage();
						msg.what = Intents.ACTION_REFRESH_PLAY_FAIL;
						msg.arg1 = currPageIndex + i;
						mHandler.sendMessage(msg);
					}
				}
			}
		} else {
			if (isNotOnlyShowTime) {
				// A stream type of -1 means the default: 2 for devices of type 2 and 1 for all
				// others.
				int streamType = type;
				if (type == -1) {
					if (eyeHomeDevice.getDeviceType() == 2) {
						streamType = 2;
					} else {
						streamType = 1;
					}
				}
				// The channel count is capped at the slot count, 36 in live mode or 4 in playback.
				int liveCounts = count;
				if(mPlayMode == Intents.LIVE_MODE){
					if (count > 36) {
						liveCounts = 36;
					}
				}else{
					if(count > 4){
						liveCounts = 4;
					}
				}
				// Puts every target view into loading state before any start command. One channel
				// goes to position with its own channel number; several go to slots currPageIndex
				// + i as channel i. For example, 3 channels from index 8 fill slots 8, 9 and 10,
				// labelled channels 1 to 3.
				for (int i = 0; i < liveCounts; i++) {
					int pos = currPageIndex + i;
					int channum = i;
					if (liveCounts == 1) {
						pos = position; 
						channum = channel;
						PlayVideoData play = getPlayVideoData(position);
						// A normal single start first stops and clears any other slot already
						// showing this channel, unless this slot is being reopened.
						if(play != null && !play.isReopen() && play.isNotOnlyShowTime() && liveCounts == 1){
							stopExistLiveMiniView(deviceName, channel, position);
						}
					}
					PlayVideoData playVideoData = getPlayVideoData(pos);
					playVideoData.setPush(false);
					// Each loading start resets the time-bar jump tolerance to 10 ticks;
					// refreshTimeBarsTimeForEachSec reads it.
					playVideoData.setPlayCount(10);
					playVideoData.setLoading(true);
					playVideoData.setDragingTimeBar(false);
					playVideoData.setProgressDrag(false);
					playVideoData.setProgressDragRun(false);
					playVideoData.setPlaySuccessful(false);
					String channelInfo = deviceName + " " + mContext.getString(R.string.channel) + " " + (channum + 1) + " "+ mContext.getString(R.string.request_start_play);
					final VideoViewerLayout vLayout = getVideoViewerLayout(pos);
					vLayout.getVideoViewer().loadingRefresh(-1, -1, channelInfo);
				}
				// After a drop of several channels, sync playback is stopped. Then played slots
				// from index count up to the last slot are stopped and cleared, and the channel
				// list's in-use marks are dropped.
				if (count > 1) {
					if (isSync) {
						mScDevice.stopPlaySync(true);
					}
					for (int i = count; i < mPlayVideoDataList.size(); i++) {
						PlayVideoData playVideoData = getPlayVideoData(i);
						if(playVideoData.isPlayed() && playVideoData.isNotOnlyShowTime()){
							stopPlayVideoView(i,false,true,true);
						}
					}
					if(mExpandableListAdapter != null)mExpandableListAdapter.removeAllUsingDatas();
				}
				playVoide(deviceName, channel, liveCounts, position, streamType,isNotOnlyShowTime);
			} else {
				// Time-only loads skip the loading state and pass count and type unchanged, so a
				// type of -1 is not mapped and count is not capped.
				playVoide(deviceName, channel, count, position, type,isNotOnlyShowTime);
			}
		}
	}

	public void resetCurrViewPage() {
		// Returns to the first page only when another page is shown.
		if (currPage != 0) {
			mLiveViewPager.setCurrentItem(0);
		}
	}

	public void operateDirection(int id, int spOrpo, int flag) {
		// Sends the PTZ command matching the button id for the selected in-use slot. spOrpo and
		// flag are passed through unchanged, and an unknown id sends nothing.
		PlayVideoData playVideoData = getPlayVideoData(currPosition);
		if (playVideoData != null && playVideoData.isUsed()) {
			int dvrId = playVideoData.getDvrId();
			int channel = playVideoData.getChannel();
			if (id == R.id.ptz_tool_zoom_down) {
				mPtzController.cameraZoomout(dvrId, channel, spOrpo, flag);
			} else if (id == R.id.ptz_tool_zoom_up) {
				mPtzController.cameraZoomin(dvrId, channel, spOrpo, flag);
			} else if (id == R.id.ptz_tool_focus_down) {
				mPtzController.cameraFocusFar(dvrId, channel, spOrpo, flag);
			} else if (id == R.id.ptz_tool_focus_up) {
				mPtzController.cameraFocusNear(dvrId, channel, spOrpo, flag);
			} else if (id == R.id.ptz_tool_iris_down) {
				mPtzController.cameraIrisClose(dvrId, channel, spOrpo, flag);
			} else if (id == R.id.ptz_tool_iris_up) {
				mPtzController.cameraIrisOpen(dvrId, channel, spOrpo, flag);
			} else if (id == R.id.ptz_tool_arrow_right) {
				mPtzController.directionRight(dvrId, channel, spOrpo, flag);
			} else if (id == R.id.ptz_tool_arrow_right_down) {
				mPtzController.directionRightDown(dvrId, channel, spOrpo, flag);
			} else if (id == R.id.ptz_tool_arrow_right_up) {
				mPtzController.directionRightUp(dvrId, channel, spOrpo, flag);
			} else if (id == R.id.ptz_tool_arrow_left) {
				mPtzController.directionLeft(dvrId, channel, spOrpo, flag);
			} else if (id == R.id.ptz_tool_arrow_left_down) {
				mPtzController.directionLeftDown(dvrId, channel, spOrpo, flag);
			} else if (id == R.id.ptz_tool_arrow_left_up) {
				mPtzController.directionLeftUp(dvrId, channel, spOrpo, flag);
			} else if (id == R.id.ptz_tool_arrow_down) {
				mPtzController.directionDown(dvrId, channel, spOrpo, flag);
			} else if (id == R.id.ptz_tool_arrow_up) {
				mPtzController.directionUp(dvrId, channel, spOrpo, flag);
			} else if (id == R.id.ptz_tool_revolve_imageview) {
				mPtzController.directionAutoScan(dvrId, channel, spOrpo, flag);
			}
		}
	}

	private boolean checkUpdataPasswd(String deviceName, int channel,int count, int position, EyeHomeDevice eyeHomeDevice, int dvrId,boolean isNotOnlyShowTime) {
		return false;
	}

	public UserRightParam getUsrRight(int dvrId) {
		// Returns the user rights filled in by SCDevice when the call returns 0 or more. Returns
		// null on a negative result or when SCDevice is not set.
		UserRightParam param = null;
		if (mScDevice != null) {
			UserRightParam userRight = new UserRightParam();
			int ret = mScDevice.getUserRight(dvrId, userRight);
			if (ret >= 0) {
				param = userRight;
			}
		}
		return param;
	}

	private void playVoide(String deviceName, int channel, int count, int position, int type,boolean isNotOnlyShowTime) {
		// Looks up the device's dvrId and gives up when it is 0 or less. One channel starts in the
		// given slot; several start channels 0 to count - 1 in slots currPageIndex + i.
		EyeHomeDevice eyeHomeDevice = mDevicesManager.getEyeHomeDeviceByDevName(deviceName);
		int dvrId = eyeHomeDevice.getDvrId();
		if (dvrId <= 0) {
			return;
		}
		if (checkUpdataPasswd(deviceName, channel, count, position, eyeHomeDevice, dvrId,isNotOnlyShowTime)) {
			return;
		}
		if (count == 1) {
			startPlayVideo(deviceName, channel, position, dvrId, eyeHomeDevice, type,isNotOnlyShowTime);
		} else if (count > 1) {
			for (int i = 0; i < count; i++) {
				startPlayVideo(deviceName, i, i + currPageIndex, dvrId, eyeHomeDevice, type,isNotOnlyShowTime);
			}
		}
	}
	
	private void startPlayVideo(final String deviceName,final int channel,final int position,final int dvrId,final EyeHomeDevice eyeHomeDevice,final int type,final boolean isNotOnlyShowTime){
		// Starts one channel in one slot. The old in-use mark is dropped first. For a real play,
		// any recording on the selected slot is stopped and the old stream closed before the slot
		// takes the new device and channel.
		final PlayVideoData playVideoData = getPlayVideoData(position);
		if(playVideoData.isUsed() && mExpandableListAdapter != null){
			mExpandableListAdapter.removeInUsingData(playVideoData.getDeviceName(), playVideoData.getChannel());
		}
		if (isNotOnlyShowTime) {
			if (currPosition == position && playVideoData.isRecording()) {
				stopRecord(playVideoData);
			}
			if (playVideoData.isUsed()) {
				if(mPlayMode == Intents.LIVE_MODE){
					mScDevice.liveStop(playVideoData.getDvrId(), playVideoData.getChannel());
				}else{
					mScDevice.playStop(playVideoData.getDvrId(), playVideoData.getChannel(),isSync);
				}
				playVideoData.setStop(true);
			}
		}
		setPlayVideoData(deviceName, dvrId, channel, position,isNotOnlyShowTime);
		// A pending push time applies only to a real start into slot 0, and it is used up here.
		if (isNotOnlyShowTime && position == 0) {
			if (isPush) {
				playVideoData.setPush(true);
				isPush = false;
			}
		}
		new Thread() {
			@Override
			public void run() {
				// 等待设备登录，最多尝试10次，超时则通知播放失败
				boolean isTimeout = true;
				// Polls the device login up to 10 times, 500 ms apart, about 5 seconds in all.
				// Live sets a fresh flag and starts the stream; playback posts a playtime-search
				// message for the position one second later. The wait ends early, with no failure,
				// once the slot is no longer in use.
				for (int i=0;i<10;i++) {
					if(eyeHomeDevice.isLogined()){
						if(mPlayMode == Intents.LIVE_MODE){
							// The flag is the start time in milliseconds. Callbacks are matched by
							// dvrId, channel and flag, so replies for an older start of the same
							// channel find no slot.
							playVideoData.setFlag(System.currentTimeMillis());
							mScDevice.liveStart(dvrId, channel,type,playVideoData.getFlag());
							playVideoData.setStreamType(type);
						}else{
							if (mHandler != null) {
								Message msg = mHandler.obtainMessage();
								msg.what = Intents.ACTION_SEARCH_CHANNEL_PLAYTIME_EXIST;
								msg.arg1 = position;
								mHandler.sendMessageDelayed(msg,1*1000);
							}
						}
						isTimeout = false;
						break;
					}else{
						if(!playVideoData.isUsed()){
							isTimeout = false;
							break;
						}
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {}
					}
				}
				// When a real play times out, the view shows failure. In sync mode one fewer slot
				// is then expected, so the remaining slots can still trigger the shared start.
				if(isTimeout && isNotOnlyShowTime){
					if (mHandler != null) {
						Message msg = mHandler.obtainMessage();
						msg.what = Intents.ACTION_REFRESH_PLAY_FAIL;
						msg.arg1 = position;
						mHandler.sendMessage(msg);
						if(isSync)countSyncPlay--;
						playSync(isNotOnlyShowTime);
					}
				}
				super.run();
			}
		}.start();
	}

	public void searchDay(int position,int year,int month,int day) {
		// Records a day search for the slot. The previous date moves to the old fields, which
		// startPlayVideo later compares to decide on a time-bar refresh, and a new flag ties the
		// reply to this request.
		PlayVideoData playVideoData = getPlayVideoData(position);
		playVideoData.setOldYear(playVideoData.getYear());
		playVideoData.setOldMonth(playVideoData.getMonth());
		playVideoData.setOldDay(playVideoData.getDay());
		playVideoData.setYear(year);
		playVideoData.setMonth(month);
		playVideoData.setDay(day);
		playVideoData.setFlag(System.currentTimeMillis());
		mScDevice.searchDay(playVideoData.getDvrId(), playVideoData.getChannel(), year, month, day, 0xFF,playVideoData.getFlag());
	}

	public void processPlayVideoViewFail(PlayVideoData object,boolean isLoading) {
		// Finds the slot by dvrId, channel and flag and stops it without clearing its data; a
		// stale flag finds nothing and changes nothing.
		int position = getPlayVideoDataPos(object.getDvrId(), object.getChannel(), object.getFlag());
		if(position != -1)stopPlayVideoView(position,false,true,false);
	}

	public void processPlayVideoViewSuccessful(PlayVideoData object) {
		// Acts only on the first success report of the current start, guarded by playSuccessful.
		// The selected slot gets its audio setting (in playback, liveMute is sent with 0) and a
		// list highlight. The view shows its label, the loading and stop flags clear, and the
		// channel is marked in use.
		int position = getPlayVideoDataPos(object.getDvrId(), object.getChannel(), object.getFlag());
		if(position != -1){
			PlayVideoData playVideoData = getPlayVideoData(position);
			if (playVideoData.isUsed()) {
				if(!playVideoData.isPlaySuccessful()){
					playVideoData.setPlaySuccessful(true);
					if(playVideoData != null){
						if (position == currPosition) {
							int type = 0;
							if(mPlayMode == Intents.LIVE_MODE){
								if(!LiveFragment.isOpenAudio){
									type = -1;
								}
							}
							mScDevice.liveMute(playVideoData.getDvrId(), playVideoData.getChannel(),type);
							if(mExpandableListAdapter != null)mExpandableListAdapter.setSelectPosition(playVideoData.getDeviceName(),playVideoData.getChannel());
						}
						// The label uses a 1-based channel number, so channel 0 shows as 1.
						String channelInfo = playVideoData.getDeviceName() + " " + mContext.getString(R.string.channel) + " " + (playVideoData.getChannel() + 1);
						mDevicesManager.getEyeHomeDeviceByDvrID(object.getDvrId());
						final VideoViewerLayout videoViewerLayout = getVideoViewerLayout(position);
						videoViewerLayout.getVideoViewer().playRefresh(object.getDvrId(), object.getChannel(), channelInfo);
					}
					if(playVideoData.isLoading())playVideoData.setLoading(false);
					if(playVideoData.isStop())playVideoData.setStop(false);
					if(mExpandableListAdapter != null)mExpandableListAdapter.addInUsingData(playVideoData.getDeviceName(), object.getChannel());
				}
			}
		}
	}

	private void setPlayVideoData(String name, int dvrId, int channel,int viewid,boolean isNotOnlyShowTime) {
		// Copies the current dvrId and channel into the old fields before overwriting them. Played
		// is always set; used is set and pause cleared only for a real play, so a time-only load
		// stays unused.
		PlayVideoData playVideoData = mPlayVideoDataList.get(viewid);
		playVideoData.setOldChannel(playVideoData.getChannel());
		playVideoData.setOldDvrId(playVideoData.getDvrId());
		if (isNotOnlyShowTime) {
			playVideoData.setUsed(true);
		}
		playVideoData.setPlayed(true);
		playVideoData.setDvrId(dvrId);
		playVideoData.setDeviceName(name);
		playVideoData.setChannel(channel);
		playVideoData.setSingleFrame(false);
		if (isNotOnlyShowTime) {
			playVideoData.setPause(false);
		}
		playVideoData.setNotOnlyShowTime(isNotOnlyShowTime);
	}

	/** 
	 * 查找已经播放的指定设备的channel,如果存在，则停止该窗口播放第二个窗口
	 * **/
	private void stopExistLiveMiniView(String name,int channel,int position) {
		// Stops sync playback first, then stops and clears the first other slot showing this
		// device and channel, whatever its state, skipping the target position. In playback that
		// slot's time bar returns to default.
		int size = mPlayVideoDataList.size();
		if(isSync){
			mScDevice.stopPlaySync(true);
		}
		for (int i = 0; i < size; i++) {
			PlayVideoData playVideoData = mPlayVideoDataList.get(i);
			if (position == i) {
				continue;
			}
			if (name.equals(playVideoData.getDeviceName()) && channel == playVideoData.getChannel()) {
				stopPlayVideoView(i, false, true,true);
				if(mPlayMode == Intents.PLAYBACK_MODE){
					mTimeBarsLayout.buildDefaultTimeBarbyPos(i);
				}
				break;
			}
		}
	}

	/** 获取多少窗口播放了数据 */
	public int getUsedMiniViewCounts() {
		// Counts in-use slots over the whole list, not just the shown page.
		int livePlayCount = 0;
		int size = mPlayVideoDataList.size();
		for (int i=0;i<size;i++) {
			PlayVideoData playVideoData = mPlayVideoDataList.get(i);
			if(playVideoData.isUsed()){
				livePlayCount++;
			}
		}
		return livePlayCount;
	}
	
	/** 停止P2P过程的relay回放视频**/
	public void stopRelayPlayVideoInTask(String ddnsid) {
		// Loops over 36 positions in both modes; in playback, getPlayVideoData returns null past
		// slot 3 and those positions are skipped. Every played slot of the device with this ddns
		// id is stopped and cleared, then its relay task is removed.
		for (int i = 0; i < 36; i++) {
			PlayVideoData playVideoData = getPlayVideoData(i);
			if(playVideoData != null && playVideoData.isPlayed()){
				EyeHomeDevice eyeHomeDevice = mDevicesManager.getEyeHomeDeviceByDevName(playVideoData.getDeviceName());
				if(eyeHomeDevice.getDdnsid().equals(ddnsid)){
					stopPlayVideoView(i, false, true,true);
				}
			}
		}
		removeRelayPlayTimerTask(ddnsid);
	}
	
	/** 清除P2P过程的relay回放自动断开**/
	public void clearRelayPlayTimerTaskList(){
		// Drops every relay stop task held by TimerTaskManager.
		mTimerTaskManager.clearTimerTask();
	}
	
	/** 根据设备名称查找miniview播放的数量*/
	public int getLiveMiniViewByName(String deviceName){
		// Counts slots whose device name matches, ignoring case and slot state; cleared slots
		// carry an empty name.
		int viewCount = 0;
		int count = mPlayVideoDataList.size();
		for (int i=0;i<count;i++) {
			PlayVideoData playVideoData = mPlayVideoDataList.get(i);
			if(deviceName.equalsIgnoreCase(playVideoData.getDeviceName())){
				viewCount ++;
			}
		}
		return viewCount;
	}
	
	/** 是否存在已经播放的view * true 存在  false不存在 */
	public boolean checkAllVideoViewIsPlayed() {
		// True when any slot has played, even if it is stopped now.
		int size = mPlayVideoDataList.size();
		if (size > 0) {
			for (int i = 0; i<size; i++) {
				PlayVideoData playVideoData = mPlayVideoDataList.get(i);
				if (playVideoData.isPlayed()) {
					return true;
				}
			}
		}
		return false;
	}
	
	/** 是否存在指定设备id已经播放的view * true 存在  false不存在 */
	public boolean checkAllVideoViewIsPlayedByDvrId(int dvrId) {
		int size = mPlayVideoDataList.size();
		if (size > 0) {
			for (int i = 0; i<size; i++) {
				PlayVideoData playVideoData = mPlayVideoDataList.get(i);
				if (playVideoData.isPlayed() && playVideoData.getDvrId() == dvrId) {
					return true;
				}
			}
		}
		return false;
	}
	
	/** 所有view是否都已经未点击timebar滑动* true 停止滑动  false 其中一个正在滑动*/
	public boolean checkAllVideoViewIsDragingTimeBarStop() {
		// An empty list counts as no drag in progress and returns true.
		boolean isDragingTimeBarAllStop = true;
		int size = mPlayVideoDataList.size();
		if (size > 0) {
			for (int i = 0; i<size; i++) {
				PlayVideoData playVideoData = mPlayVideoDataList.get(i);
				if (playVideoData.isDragingTimeBar()) {
					isDragingTimeBarAllStop = false;
					break;
				}
			}
		}
		return isDragingTimeBarAllStop;
	}
	
	/** 获取所有已经播放的view的数量* */
	public int getAllVideoViewPlayedCount() {
		// Counts played slots, including stopped and paused ones.
		int count = 0;
		int size = mPlayVideoDataList.size();
		if (size > 0) {
			for (int i = 0; i< size; i++) {
				PlayVideoData playVideoData = mPlayVideoDataList.get(i);
				if (playVideoData.isPlayed()) {
					count ++;
				}
			}
		}
		return count;
	}
	
	/** 获取所有已经使用的view的数量* */
	public int getAllVideoViewUsedCount(){
		int count = 0;
		int size = mPlayVideoDataList.size();
		if (size > 0) {
			for (int i = 0; i< size; i++) {
				PlayVideoData playVideoData = mPlayVideoDataList.get(i);
				if (playVideoData.isUsed()) {
					count ++;
				}
			}
		}
		return count;
	}
	
	/** 是否存在暂停的view true 存在 false不存在 ***/
	private boolean checkAllVideoViewIsPause(){
		int size = mPlayVideoDataList.size();
		if (size > 0) {
			for (int i = 0; i< size; i++) {
				PlayVideoData playVideoData = mPlayVideoDataList.get(i);
				if (playVideoData.isPause()) {
					return true;
				}
			}
		}
		return false;
	}
	
	/** 是否存在正在使用的view true 存在 false不存在 ***/
	private boolean checkAllVideoViewIsUsed(){
		int size = mPlayVideoDataList.size();
		if (size > 0) {
			for (int i = 0; i< size; i++) {
				PlayVideoData playVideoData = mPlayVideoDataList.get(i);
				if (playVideoData.isUsed()) {
					return true;
				}
			}
		}
		return false;
	}
	
	/** 获取所有播放过的信息***/
	private String getAllPlayedInfo() {
		// Builds one entry per played, unpaused slot as channel:name:played:index; — for example,
		// slot 5 playing channel 2 of device cam gives 2:cam:true:5;. trim leaves the final
		// semicolon in place.
		int size = mPlayVideoDataList.size();
		StringBuffer data = new StringBuffer();
		for (int i=0;i<size;i++) {
			PlayVideoData playVideoData = mPlayVideoDataList.get(i);
			if (playVideoData.isPlayed() && !playVideoData.isPause()) {
				data.append(playVideoData.getChannel()+":");
				data.append(playVideoData.getDeviceName()+":");
				data.append(playVideoData.isPlayed() + ":");
				data.append(i + ";");
			}
		}
		return data.toString().trim();
	}
	
	/** 获取某个View其他所有参数信息**/
	public PlayVideoData getPlayVideoData(int position){
		// Returns null for any position outside 0 to size - 1, including -1.
		PlayVideoData playVideoData = null;
		if(mPlayVideoDataList.size() > position && position >= 0){
			playVideoData =  mPlayVideoDataList.get(position);
		}
		return playVideoData;
	}
	
	public PlayVideoData getPlayVideoData(int dvrId,int channel,long flag) {
		// Returns the first slot matching dvrId, channel and flag, or null; a flag from an older
		// start never matches.
		PlayVideoData playVideoData;
		int size = mPlayVideoDataList.size();
		for (int i = 0; i < size; i++) {
			playVideoData = mPlayVideoDataList.get(i);
			if(dvrId == playVideoData.getDvrId()){
				if(channel == playVideoData.getChannel() && flag == playVideoData.getFlag()){
					return playVideoData;
				}
			}
		}
		return null;
	}
	
	public int getPlayVideoDataPos(int dvrId,int channel,long flag) {
		// Uses the same match as getPlayVideoData(dvrId, channel, flag) but returns the index, or
		// -1.
		PlayVideoData playVideoData;
		int size = mPlayVideoDataList.size();
		for (int i = 0; i < size; i++) {
			playVideoData = mPlayVideoDataList.get(i);
			if(dvrId == playVideoData.getDvrId()){
				if(channel == playVideoData.getChannel() && flag == playVideoData.getFlag()){
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * Frame callback: posts a refresh message whose object is a new PlayVideoData carrying only
	 * dvrId, channel and flag, which later lookups use to find the slot.
	 */
	@Override
	public void viewUpdate(int dvrId,int channel,long flag) {
		if (mHandler != null) {
			if(mHandler != null){
				Message message = mHandler.obtainMessage();
				message.what = Intents.ACTION_REFRESH_VIDEO_VIEW;
				message.obj = new PlayVideoData(dvrId, channel, flag);
				mHandler.sendMessage(message);
			}
		}
	}

	/**
	 * Routes status callbacks. Type 1 (live status) and type 2 (record-play status) go to the
	 * mappers below; a search-day-done reply is forwarded one second later, only in playback, with
	 * param in arg1.
	 */
	@Override
	public void viewInfoUpdate(int type, int infoType, int param,int dvrId,int channel,long flag) {
		if (type == 1) {
			processPreviewAction(type, infoType, param,dvrId,channel,flag);
		} else if (type == 2) {
			processPlayRecordAction(type, infoType, param,dvrId,channel,flag);
		} else if (type == PlayInfo.NetMsgSearchDayDone.getValue()) {
			if (mPlayMode == Intents.PLAYBACK_MODE) {
				if (mHandler != null) {
					Message msg = mHandler.obtainMessage();
					msg.what = Intents.ACTION_SEARCH_CHANNEL_PLAYTIME_DONE;
					msg.obj = new PlayVideoData(dvrId,channel, flag);
					msg.arg1 = param;
					mHandler.sendMessageDelayed(msg, 1*1000);
				}
			}
		}else if(type == PlayInfo.NetMsgSearchMonthDone.getValue()){
			if (mPlayMode == Intents.PLAYBACK_MODE) {
				// Accepted only when dvrId and flag match a pending request. The day result
				// arrives in infoType and is stored as days. Any other param posts 222 and ends
				// the pending request with no days, so the device can be searched again.
				if(param == PlayInfo.NetMsgQueryOK.getValue()){
					SearchDeviceDaysData object = new SearchDeviceDaysData(dvrId, infoType, flag);
					if(checkSearchDeviceDaysDataExist(object)){
						saveSearchDeviceDaysData(dvrId, infoType);
						if (mHandler != null) {
							Message msg = mHandler.obtainMessage();
							msg.what = Intents.ACTION_SEARCH_DEVICE_DAYS_IN_MONTH;
							msg.obj = object;
							mHandler.sendMessage(msg);
						}
					}
				}else{
					saveSearchDeviceDaysData(dvrId, 0);
					mHandler.sendEmptyMessage(Intents.ACTION_SEARCH_MONTH_FAIL);
				}
			}
		}
	}

	/**
	 * Maps each live status infoType to its UI message. An infoType not listed is still sent, with
	 * what left as obtainMessage set it; the object carries dvrId, channel and flag for matching.
	 */
	private void processPreviewAction(int type, int infoType, int param,int dvrId,int channel,long flag) {
		if (mHandler != null) {
			Message msg = mHandler.obtainMessage();
			if (infoType == PlayInfo.NetMsgPreviewWaitLogin.getValue()) {
				msg.what = Intents.NET_MSG_PREVIEW_WAIT_LOGIN;
			} else if (infoType == PlayInfo.NetMsgPreviewOpenStream.getValue()) {
				msg.what = Intents.NET_MSG_PREVIEW_OPEN_STREAM;
			} else if (infoType == PlayInfo.NetMsgPreviewOpenStreamSuccess.getValue()) {
				msg.what = Intents.NET_MSG_PREVIEW_OPEN_STREAM_SUCCESS;
			} else if (infoType == PlayInfo.NetMsgPreviewOpenStreamFail.getValue()) {
				msg.what = Intents.NET_MSG_PREVIEW_OPEN_STREAM_FAIL;
			} else if (infoType == PlayInfo.NetMsgPreviewStreamClosed.getValue()) {
				msg.what = Intents.NET_MSG_PREVIEW_STREAM_CLOSED;
			} else if (infoType == PlayInfo.NetMsgPreviewDevOffLine.getValue()) {
				msg.what = Intents.NET_MSG_PREVIEW_DEV_OFF_LIVE;
			} else if (infoType == PlayInfo.NetMsgPreviewDevOnLine.getValue()) {
				msg.what = Intents.NET_MSG_PREVIEW_DEV_ON_LIVE;
			} else if (infoType == PlayInfo.NetMsgPreviewCloseVideo.getValue()) {
				msg.what = Intents.NET_MSG_PREVIEW_CLOSE_VIDEO;
			} else if (infoType == PlayInfo.NetMsgPreviewMaxPrevNumErr.getValue()) {
				msg.what = Intents.NET_MSG_PREVIEW_MAX_PREV_NUM_ERR;
			}
			msg.obj = new PlayVideoData(dvrId, channel, flag);
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * Same mapping, for record-play status codes.
	 */
	private void processPlayRecordAction(int type, int infoType, int param,int dvrId,int channel,long flag) {
		if (mHandler != null) {
			Message msg = mHandler.obtainMessage();
			if (infoType == PlayInfo.NetMsgRecordPlayClosed.getValue()) {
				msg.what = Intents.NET_MSG_RECORD_PLAY_CLOSED;
			} else if (infoType == PlayInfo.NetMsgRecordPlayNoData.getValue()) {
				msg.what = Intents.NET_MSG_RECORD_PLAY_NO_DATA;
			} else if (infoType == PlayInfo.NetMsgRecordPlayWaitLogin.getValue()) {
				msg.what = Intents.NET_MSG_RECORD_PLAY_WAIT_LOGIN;
			} else if (infoType == PlayInfo.NetMsgRecordPlayOpenStream.getValue()) {
				msg.what = Intents.NET_MSG_RECORD_PLAY_OPEN_STREAM;
			} else if (infoType == PlayInfo.NetMsgRecordPlayOpenStreamSuccess.getValue()) {
				msg.what = Intents.NET_MSG_RECORD_PLAY_OPEN_STREAM_SUCCESS;
			} else if (infoType == PlayInfo.NetMsgRecordPlayOpenStreamFail.getValue()) {
				msg.what = Intents.NET_MSG_RECORD_PLAY_OPEN_STREAM_FAIL;
			} else if (infoType == PlayInfo.NetMsgRecordPlayMutexPlayback.getValue()) {
				msg.what = Intents.NET_MSG_RECORD_PLAY_MUTEX_PLAYBACK;
			}
			msg.obj = new PlayVideoData(dvrId, channel, flag);
			mHandler.sendMessage(msg);
		}
	}

	public void startRender(final PlayVideoData object) {
		// For playback slots 0 to 3 that are not being dragged, a pending drag schedules one reset
		// message 1.5 s later; otherwise the time bars are refreshed. The frame is drawn only once
		// the start has been reported successful.
		int view = getPlayVideoDataPos(object.getDvrId(), object.getChannel(), object.getFlag());
		if(view != -1){
			PlayVideoData playVideoData = getPlayVideoData(view);
			if (mPlayMode != Intents.LIVE_MODE && view < 4 && !playVideoData.isDragingTimeBar()) {
				if (playVideoData.isProgressDrag()) {
					if (!playVideoData.isProgressDragRun()) {
						final Message msg = mHandler.obtainMessage();
						msg.what = Intents.ACTION_RESET_PROGRESSDRAG;
						msg.arg1 = view;
						mHandler.sendMessageDelayed(msg, 1500);
						playVideoData.setProgressDragRun(true);
					}
				}else {
					final Message msg = mHandler.obtainMessage();
					msg.what = Intents.ACTION_REFRESH_PLAYBACKTIME_BARS;
					msg.arg1 = view;
					mHandler.sendMessage(msg);
				}
			}
			if(playVideoData != null && playVideoData.isPlaySuccessful()){
				((VideoViewerLayout)mDragGridViewAdapter.getItem(view)).videoViewerDraw();
			}
		}
	}
	
	public void resetProgreeDrag(int position) {
		// Clears both drag flags so that startRender resumes time-bar refreshes for the slot.
		PlayVideoData playVideoData = getPlayVideoData(position);
		playVideoData.setProgressDrag(false);
		playVideoData.setProgressDragRun(false);
	}
	
	public void removeRelayPlayTimerTask(String ddnsid) {
		// A null or empty ddns id is ignored.
		if (ddnsid != null && !ddnsid.equals("")) {
			mTimerTaskManager.removeTimerTask(ddnsid);
		}
	}

	@SuppressWarnings("unused")
	private void startRelayPlayTimerTask(final EyeHomeDevice eyeHomeDevice) {
		if(eyeHomeDevice.getLoginType() == 1 && eyeHomeDevice.getP2pConnectStatus() == PlayInfo.NetTypeP2PRelay.getValue() && !mTimerTaskManager.isTimerTaskExist(eyeHomeDevice.getDdnsid())){
			RalayStopTimerTask relayPlayTimerTask = new RalayStopTimerTask(eyeHomeDevice.getDdnsid()){
				@Override
				public void run() {
					if (mHandler != null) {
						final Message msg = mHandler.obtainMessage();
						msg.what = Intents.ACTION_STOP_RELAY_VIDEO;
						Bundle data = new Bundle();
						data.putString("ddnsid", this.getDdnsid());
						msg.setData(data);
						mHandler.sendMessage(msg);
					}
				}
			};
			relayStopTimer.schedule(relayPlayTimerTask, EXECUTE_TIME);
			mTimerTaskManager.insertTimerTask(relayPlayTimerTask);
			if (mHandler != null) {
				mHandler.sendEmptyMessage(Intents.ACTION_STOP_RELAY_VIDEO_TOAST);
			}
		}
	}
	
	public void updatePasswdByDeviceName(String deviceName,String passwd){
		// Changes the password in memory and in the database row of the device's dvrId; the device
		// must exist.
		EyeHomeDevice eyeHomeDevice = mDevicesManager.getEyeHomeDeviceByDevName(deviceName);
		eyeHomeDevice.setUsrPassword(passwd);
		mDBhelper.updataPasswd(passwd, eyeHomeDevice.getDvrId());
	}
	
	public List<PlayVideoData> getPlayVideoDataList() {
		return mPlayVideoDataList;
	}
	
	private void removeAllViewsInMultiViewLayout(){
		// Empties the pages from index 1 on; page 0 keeps its children.
		int size = pageViews.size();
		for (int i=1;i<size;i++) {
			pageViews.get(i).removeAllViews();
		}
	}
	
	public void cleanViewPagers(){
		// Empties and forgets every page, so the next initViewPager creates a new adapter and
		// fresh pages.
		int size = pageViews.size();
		for (int i=0;i<size;i++) {
			pageViews.get(i).removeAllViews();
		}
		pageViews.clear();
	}
	
	public void setExpandableListAdapter(ExpandableListAdapter mExpandableListAdapter) {
		this.mExpandableListAdapter = mExpandableListAdapter;
	}

	public void setShowType(int type) {
		pageViews.get(currPage).setShowType(type);
	}
	
	public void setScaledToFull(boolean isScaledToFull){
		pageViews.get(currPage).isScaledToFull = isScaledToFull;
	}

	/**
	 * Pager adapter over list, the pages currently exposed; after a shrink, pageViews may hold
	 * more layouts than list.
	 */
	class LiveViewPageAdapter extends PagerAdapter {
		private List<MultiViewLayout> list = new ArrayList<MultiViewLayout>();
		
		public LiveViewPageAdapter(Context context,PlayVideoViewerManager mLiveVideoViewerManager) {
			// Asks the pager to keep up to pages pages alive, then builds one layout per page with
			// showViews views and adds each to both pageViews and list.
			mLiveViewPager.setOffscreenPageLimit(pages);
			for (int i=0; i<pages; i++) {
				MultiViewLayout multiViewLayout = new MultiViewLayout(context, mHandler, i, showViews, mPlayVideoDataList,mDragGridViewAdapter,mLiveVideoViewerManager);
				pageViews.add(multiViewLayout);
				list.add(multiViewLayout);
			}
		}
		
		/**
		 * Reuses the layouts in pageViews and adds those missing: playback builds one page, and
		 * its single view takes four. A single view per page is drawn scaled to full.
		 */
		private void resetViewPage(int views){
			// Page 0 is not emptied; the other pages lose their children before being resized.
			removeAllViewsInMultiViewLayout();
			list.clear();
			for (int i=0; i<pages; i++) {
				// Missing layouts are added one at a time; going from 8 to 36 pages appends
				// layouts 8 to 35. Surplus layouts stay in pageViews but leave list.
				if (i == pageViews.size()) {
					pageViews.add(new MultiViewLayout(mContext, mHandler, i, views, mPlayVideoDataList, mDragGridViewAdapter, mLiveVideoViewerManager));
					pageViews.get(i).removeAllViews();
				}
				MultiViewLayout multiViewLayout = pageViews.get(i);
				multiViewLayout.resizeDragItem(views);
				if(views == 1){
					multiViewLayout.isScaledToFull = true;
				}else{
					multiViewLayout.isScaledToFull = false;
				}
				list.add(multiViewLayout);
			}
			// Setting the adapter again makes the pager rebuild its pages from the new list.
			mLiveViewPager.setAdapter(this);
			notifyDataSetChanged();
		}

		/**
		 * The index check covers a list that shrank after resetViewPage.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			if(position < list.size())((VideoViewPager) container).removeView(list.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			MultiViewLayout view = list.get(position);
			((VideoViewPager) container).addView(view);
			return view;
		}

		@Override
		public int getCount() {
			return list.size();
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	class LivePageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrolled(int position, float positionOffset,int positionOffsetPixels) {
		}

		/**
		 * When the selected page differs from oldPage, the selection moves to that page's first
		 * slot, currPage * showViews; page 2 with 4 views selects slot 8.
		 */
		@Override
		public void onPageSelected(int position) {
			currPage = position;
			if (oldPage != currPage) {
				itemPositionClick(currPage * showViews);
			}
		}

		/**
		 * Reads the new page's start index and marks the page as scrolling on every state change.
		 */
		@Override
		public void onPageScrollStateChanged(int state) {
			MultiViewLayout multiViewLayout = pageViews.get(currPage);
			currPageIndex = multiViewLayout.getCurrPageIndex();
			multiViewLayout.setViewPageScrolling(true);
			// While settling, the current page is laid out again.
			if (state == ViewPager.SCROLL_STATE_SETTLING) {
				multiViewLayout.requestLayout();
			}
			// Views are swapped only when scrolling goes idle, so a swipe that returns
			// to the same page changes nothing.
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				multiViewLayout.setViewPageScrolling(false);//设置当前页的多窗口布局不再滚动
				if (oldPage != currPage) {
					multiViewLayout = pageViews.get(oldPage);
					multiViewLayout.setViewPageScrolling(false);
					// For each view index i, the old page's used slot is stopped with its data
					// kept, unless in full screen. The new page's slot restarts when played,
					// stopped, not paused and unused, or, in full-screen playback, when played and
					// unused.
					for (int i=0;i<showViews;i++) {
						int index = i+multiViewLayout.getCurrPageIndex();
						PlayVideoData playVideoData = mPlayVideoDataList.get(index);
						if(playVideoData.isUsed() && !isFullScreen){
							stopPlayVideoView(index,false,true,false);
						}
						index = i + currPageIndex;
						PlayVideoData pagePlayVideoData = mPlayVideoDataList.get(index);
						boolean isRestart = !pagePlayVideoData.isUsed() && !pagePlayVideoData.isPause() && pagePlayVideoData.isStop() && pagePlayVideoData.isPlayed();
						if (isFullScreen && mPlayMode == Intents.PLAYBACK_MODE) {
							if(!pagePlayVideoData.isUsed() && pagePlayVideoData.isPlayed()){
								isRestart = true;
							}else {
								isRestart = false;
							}
						}
						if(isRestart){
							int type  = pagePlayVideoData.getStreamType();
							onViewStopDrag(pagePlayVideoData.getDeviceName(), pagePlayVideoData.getChannel(),1, index, type, true);
						}
					}
					// The swap is done, so later idle events on this page change nothing.
					oldPage = currPage;
					if(mHandler != null)mHandler.sendEmptyMessage(Intents.ACTION_REFRESH_STOPALL_BTN);
				}

			}
		}
	}
	
	public int getCurrPosition() {
		return currPosition;
	}
	
	public List<MultiViewLayout> getPageViews() {
		return pageViews;
	}
	
	public MultiViewLayout getCurrMultiViewLayout(){
		return pageViews.get(currPage);
	}

	public int getOldShowViews(){
		return oldShowViews;
	}
	
	public int getShowViews(){
		return showViews;
	}
	
	public int getmPlayMode(){
		return mPlayMode;
	}
	
	/** 当前view已使用且当前页为单窗口全屏时才允许PTZ操作 */
	public boolean checkChannelAuthorizedInPTZ() {
		// PTZ needs an in-use selected slot on a page drawn scaled to full, which resetViewPage
		// sets for one view per page.
		boolean checkUsableChannel = false;
		PlayVideoData playVideoData = mPlayVideoDataList.get(currPosition);
		if (playVideoData.isUsed()) {
			MultiViewLayout multiViewLayout = getCurrMultiViewLayout();
			if (multiViewLayout != null && multiViewLayout.isScaledToFull && currPosition != -1) {
				checkUsableChannel = true;
			}
		}
		return checkUsableChannel;
	}
	
	public VideoViewerLayout getVideoViewerLayout(int position){
		// Returns null when there is no grid adapter or the position is negative.
		if(mDragGridViewAdapter != null && position >= 0){
			return (VideoViewerLayout)mDragGridViewAdapter.getItem(position);
		}else{
			return null;
		}
	}
	
	public VideoViewerLayout getCurrVideoViewerLayout(){
		return (VideoViewerLayout)mDragGridViewAdapter.getItem(currPosition);
	}
	
	public void setOldCurrPosition(int oldCurrPosition) {
		this.oldCurrPosition = oldCurrPosition;
	}
	
	public void setCurrPosition(int currPosition) {
		this.currPosition = currPosition;
	}
	
	public int playSingleFrame() {
		// In sync mode, the shared single-frame step is sent once, before the first active slot,
		// and then each played and used slot steps; returns 1 when any slot stepped. Without sync,
		// only the selected slot steps.
		int isPlaybackResult = 0;
		if (isSync) {
			boolean isFirst = true;
			for (int i=0;i<4;i++) {
				PlayVideoData playVideoData = getPlayVideoData(i);
				if(playVideoData != null && playVideoData.isPlayed() && playVideoData.isUsed()){
					isPlaybackResult = 1;
					if(isFirst){
						mScDevice.playSingleFrameSync();
						isFirst = false;
					}
					int dvrId = playVideoData.getDvrId();
					int channel = playVideoData.getChannel();
					playVideoData.setSingleFrame(true);
					playVideoData.setPause(true);
					mScDevice.playSingleFrame(dvrId, channel);
					if(currPosition == i){
						if (playVideoData.isOpenAudio()) {
							mScDevice.playMute(dvrId, channel, 1);
						}
					}
				}
			}
		}else {
			isPlaybackResult = playSingleFrame(currPosition);
		}
		return isPlaybackResult;
	}
	
	private int playSingleFrame(int currPosition) {
		// The parameter shadows the field, so the selected-slot test compares it with
		// this.currPosition. A selected slot with audio on is muted (1) while stepping; returns 0
		// when the slot is missing, unplayed or unused.
		int isPlaybackResult = 1;
		PlayVideoData playVideoData = getPlayVideoData(currPosition);
		if(playVideoData != null && playVideoData.isPlayed() && playVideoData.isUsed()){
			int dvrId = playVideoData.getDvrId();
			int channel = playVideoData.getChannel();
			if(currPosition == this.currPosition){
				if (playVideoData.isOpenAudio()) {
					mScDevice.playMute(dvrId, channel, 1);
				}
			}
			mScDevice.playSingleFrame(dvrId, channel);
			playVideoData.setPause(true);
			playVideoData.setSingleFrame(true);
		}else {
			isPlaybackResult = 0;
		}
		return isPlaybackResult;
	}
	
	public String videoPlayFF(boolean isFast){
		// In sync mode, every used slot's speed index is stepped without per-slot speed commands,
		// then one shared speed is sent, taken from the last played and used slot, or index 4 when
		// there is none. The label returned is the last used slot's result, or empty when no slot
		// is used.
		String videoPeed;
		if (isSync) {
			videoPeed = "";
			int multiple = 4;
			for (int i=0;i<4;i++) {
				PlayVideoData playVideoData = getPlayVideoData(i);
				if (playVideoData.isUsed()) {
					videoPeed = videoPlayFF(isFast,i);
				}
				if (playVideoData != null && playVideoData.isPlayed() && playVideoData.isUsed()) {
					multiple = playVideoData.getPlaySpeedIndex();
				}
			}
			mScDevice.playFFSync(playSpeeds[multiple]);
		}else {
			videoPeed = videoPlayFF(isFast,currPosition);
		}
		return videoPeed;
	}
	public String videoPlayFF(boolean isFast,int currPosition) {
		// Moves the speed index by one, for example from 4 (x1) to 5 (x2). Past either end the
		// index is not stored and the label shows the end value, so fast at index 8 still shows
		// x16. Any result other than 4, including an out-of-range one, marks the slot paused.
		String strSpeed = getSpeedInfo(4);
		PlayVideoData playVideoData = getPlayVideoData(currPosition);
		if (playVideoData != null && playVideoData.isPlayed() && playVideoData.isUsed()) {
			int dvrId = playVideoData.getDvrId();
			int channel = playVideoData.getChannel();
			int multiple = playVideoData.getPlaySpeedIndex();
			if (isFast) {
				multiple++;
			}else {
				multiple--;
			}
			if (multiple > -1 && multiple < playSpeeds.length) {
				playVideoData.setPlaySpeedIndex(multiple);
				if (!isSync) {
					mScDevice.playFF(dvrId, channel, playSpeeds[multiple]);
				}
				// The selected slot has sound only at normal speed with audio on; 0 opens the
				// sound and 1 mutes it.
				if (currPosition == this.currPosition) {
					if (playVideoData.isOpenAudio() && multiple == 4) {
						mScDevice.playMute(playVideoData.getDvrId(), playVideoData.getChannel(), 0);
					} else {
						mScDevice.playMute(playVideoData.getDvrId(), playVideoData.getChannel(), 1);
					}
				}
				strSpeed = getSpeedInfo(multiple);
			} else if (multiple >= playSpeeds.length) {
				strSpeed = getSpeedInfo(playSpeeds.length - 1);
			} else if (multiple < 0) {
				strSpeed = getSpeedInfo(0);
			}
			
			playVideoData.setSingleFrame(false);
			if(multiple != 4){
				playVideoData.setPause(true);
			}else {
				playVideoData.setPause(false);
			}
		}
		return strSpeed;
	}

	public String getSpeedInfo(int multiple) {
		// Label for a speed index, the fraction or multiple of playSpeeds at that index; anything
		// outside 0 to 8 gives an empty string.
		String strPeed = "";
		if(multiple == 0){
			strPeed = "1/16";
		}else if (multiple == 1) {
			strPeed = "1/8";
		}else if (multiple == 2) {
			strPeed = "1/4";
		}else if (multiple == 3) {
			strPeed = "1/2";
		}else if(multiple == 4){
			strPeed = "x1";
		}else if (multiple == 5) {
			strPeed = "x2";
		}else if (multiple == 6) {
			strPeed = "x4";
		}else if (multiple == 7) {
			strPeed = "x8";
		}else if (multiple == 8) {
			strPeed = "x16";
		}
		return strPeed;
	}
	
	public int pausePlayVideo(boolean isPlayAll) {
		// In sync mode, if any slot is paused all resume, otherwise all pause, with the shared
		// speed reset to normal first. Returns 0 for a resume or when no slot is used, and 1 for a
		// pause. Each of the 4 slots is then toggled on its own.
		boolean isPause = true;
		int isPlaybackResult;
		if(isSync){
			isPlaybackResult = 0;
			isPause = checkAllVideoViewIsPause();
			boolean isUse = checkAllVideoViewIsUsed();
			if (isUse) {
				mScDevice.playFFSync(playSpeeds[4]);
				if (isPause) {
					mScDevice.playResumeSync();
				} else {
					mScDevice.playPauseSync();
					isPlaybackResult = 1;
				}
			}
			for (int i=0;i<4;i++) {
				pausePlayVideo(i);
			}
		}else {
			// Without sync, play-all toggles each of the 4 slots separately and returns 0 if any
			// slot was paused before, 1 otherwise.
			if(isPlayAll){
				isPause = checkAllVideoViewIsPause();
				for (int i=0;i<4;i++) {
					pausePlayVideo(i);
				}
				isPlaybackResult = isPause ? 0 : 1;
			}else{
				isPlaybackResult = pausePlayVideo(currPosition);
			}
		}
		return isPlaybackResult;
	}
	
	/**
	 * 播放暂停当前页的一个
	 * @return  -1 点击的是loading状态，   0  表示播放状态  1 暂停状态
	 * */
	public int pausePlayVideo(int currPosition) {
		// -1 also covers a missing or never-played slot. A played slot that is no longer in use is
		// restarted and reported as playing.
		int isPlaybackResult = -1;
		PlayVideoData playVideoData = getPlayVideoData(currPosition);
		if (playVideoData != null && playVideoData.isPlayed() && !playVideoData.isLoading()) {
			playVideoData.setNotOnlyShowTime(true);
			if (playVideoData.isUsed()) {
				if (playVideoData.isPause()) {
					mScDevice.playFF(playVideoData.getDvrId(),playVideoData.getChannel(), playSpeeds[4]);
					playVideoData.setPlaySpeedIndex(4);
					playVideoData.setPause(false);
					playVideoData.setSingleFrame(false);
					// The resume branch sends playFF and playResume whatever isSync is, while the
					// pause branch below skips them in sync mode.
					mScDevice.playResume(playVideoData.getDvrId(),playVideoData.getChannel());
					if (currPosition == this.currPosition) {
						if (playVideoData.isOpenAudio() && playVideoData.getPlaySpeedIndex() == 4) {
							mScDevice.playMute(playVideoData.getDvrId(), playVideoData.getChannel(),0);
						} else {
							mScDevice.playMute(playVideoData.getDvrId(), playVideoData.getChannel(),1);
						}
					}
					isPlaybackResult = 0;
				} else {
					if (!isSync) {
						mScDevice.playFF(playVideoData.getDvrId(),playVideoData.getChannel(), playSpeeds[4]);
					}
					playVideoData.setPlaySpeedIndex(4);
					playVideoData.setPause(true);
					playVideoData.setSingleFrame(false);
					if (!isSync) {
						mScDevice.playPause(playVideoData.getDvrId(),playVideoData.getChannel());
					}
					isPlaybackResult = 1;
				}
			} else {
				if (!isSync) {
					mScDevice.playFF(playVideoData.getDvrId(), playVideoData.getChannel(), playSpeeds[4]);
				}
				playVideoData.setPlaySpeedIndex(4);
				playVideoData.setPause(false);
				onViewStopDrag(playVideoData.getDeviceName(), playVideoData.getChannel(), 1, currPosition, -1, true);
				isPlaybackResult = 0;
			}
		}
		return isPlaybackResult;
	}
	
	public boolean stopPlayVideo(boolean isStopAll) {
		// In sync mode, the shared play stops first, the result reports whether any slot had
		// played, all 4 slots stop, and the shared speed is reset. Without sync, stop-all stops
		// all 4 slots and stop-one stops only the selected slot.
		boolean stopResult = true;
		if (isSync) {
			mScDevice.stopPlaySync(true);
			stopResult = checkAllVideoViewIsPlayed();
			for (int i=0;i<4;i++) {
				stopPlayVideo(i);
			}
			mScDevice.playFFSync(playSpeeds[4]);
		}else {
			if(isStopAll){
				stopResult = checkAllVideoViewIsPlayed();
				for (int i=0;i<4;i++) {
					stopPlayVideo(i);
				}
			}else{
				stopResult = stopPlayVideo(currPosition);
			}
		}
		return stopResult;
	}
	
	public boolean stopPlayVideo(int currPosition) {
		// Scrolls the slot's time bar back even when nothing plays, so mTimeBarsLayout must be
		// set. A played slot returns to normal speed, stops with its data kept, is marked paused
		// and has its selected time reset; otherwise the method returns false.
		boolean isStop = true;
		mTimeBarsLayout.resetScollTo(currPosition);
		PlayVideoData playVideoData = getPlayVideoData(currPosition);
		if(playVideoData != null && playVideoData.isPlayed()){
			if(!isSync){
				mScDevice.playFF(playVideoData.getDvrId(), playVideoData.getChannel(), playSpeeds[4]);
			}
			playVideoData.setPlaySpeedIndex(4);
			stopPlayVideoView(currPosition, false, true,false);
			playVideoData.setPause(true);
			playVideoData.setSingleFrame(false);
			mTimeBarsLayout.getTimeBarUtil(currPosition).resetSelectTime();
			isStop = true;
		}else{
			isStop = false;
		}
		return isStop;
	}
	
	/**
	 * 停止播放的view重新播放
	 * */
	public void rePlayAllVideo(){
		// Each played slot that is no longer in use is restarted in place as a real play with the
		// default stream type.
		int size = mPlayVideoDataList.size();
		for (int i=0;i<size;i++) {
			PlayVideoData playVideoData = mPlayVideoDataList.get(i);
			if (playVideoData != null && playVideoData.isPlayed() && !playVideoData.isUsed()) {
				playVideoData.setNotOnlyShowTime(true);
				onViewStopDrag(playVideoData.getDeviceName(), playVideoData.getChannel(), 1, i, -1, true);
			}
		}
	}
	
	public void searchDaysInMonth(String deviceName) {
		// Works only outside live mode: asks the handler to search days, passing the device name
		// under the key devicename.
		if(mPlayMode != Intents.LIVE_MODE){
			if (mHandler != null) {
				Message msg = mHandler.obtainMessage();
				msg.what = Intents.ACTION_SEARCH_DAYS;
				Bundle data = new Bundle();
				data.putString("devicename", deviceName);
				msg.setData(data);
				mHandler.sendMessage(msg);
			}
		}
	}
	
	/**
	 * Keeps one entry per device, its month stored as year * 100 + month. A hit needs the same
	 * name, year and month and days > 0, and is posted as 217. Otherwise a month search is sent
	 * only when none is pending for this dvrId.
	 */
	public void searchDays(String deviceName,int year,int month) {
		// A new request stores days of -1 and a fresh flag, so viewInfoUpdate can match the reply.
		// A cache hit clears the pending mark before the cached entry is posted.
		EyeHomeDevice eyeHomeDevice = mDevicesManager.getEyeHomeDeviceByDevName(deviceName);
		if(eyeHomeDevice != null){
			int dvrId = eyeHomeDevice.getDvrId();
			int yearMonth = year * 100 + month;
			int i = checkSearchChannelDataExistDyas(yearMonth, deviceName);
			if(i == -1){
				SearchDeviceDaysData searchDeviceDaysData = getSearchChannelDataExistDyas(dvrId);
				if(searchDeviceDaysData == null){
					long flag = System.currentTimeMillis();
					saveSearchDeviceDaysData(deviceName, yearMonth, -1, dvrId, flag);
					mScDevice.searchMonth(dvrId, year, month,flag);
				}else{
					if(!searchDeviceDaysData.isSearchMonth()){
						long flag = System.currentTimeMillis();
						saveSearchDeviceDaysData(deviceName, yearMonth, -1, dvrId, flag);
						mScDevice.searchMonth(dvrId, year, month,flag);
					}
				}
			}else{
				getSearchChannelDataExistDyas(dvrId).setSearchMonth(false);
				if(mHandler != null){
					Message msg = mHandler.obtainMessage();
					msg.what = Intents.ACTION_SEARCH_DEVICE_DAYS_IN_MONTH;
					msg.obj = mSearchDeviceDaysDataList.get(i);
					mHandler.sendMessage(msg);
				}
			}
		}
	}
	
	public synchronized VideoOneDayInfo getVideoOneDayInfosList(boolean isUse,PlayVideoData playVideoData,int type) {
		// Returns the cached day for the slot's dvrId, channel and date, or builds it from
		// searchDayDetail when isUse is true. Each TimeInfo covers time minutes counted from
		// midnight UTC; segments with flag > 0 become hour entries whose end seconds are fixed at
		// 59. Example: 60 minutes with flag 0, then 30 with flag 1, yields 01:00:00 to 01:30:59.
		int dvrId = playVideoData.getDvrId();
		int channel = playVideoData.getChannel();
		int year = playVideoData.getYear();
		int month = playVideoData.getMonth();
		int day = playVideoData.getDay();
		VideoOneDayInfo cachedVideoOneDayInfo = getExistVideoOneDayInfosList(dvrId, channel, year, month,day);
		VideoOneDayInfo videoOneDayInfo;
		if(cachedVideoOneDayInfo == null){
			if (isUse) {
				SearchChannelObject searchChannelObject = mScDevice.searchDayDetail(playVideoData.getDvrId(),playVideoData.getChannel());
				ArrayList<TimeInfo> timeInfos = searchChannelObject.times;
				videoOneDayInfo = null;
				if (timeInfos != null) {
					videoOneDayInfo = new VideoOneDayInfo(dvrId, channel,year,month, day);
					int size = timeInfos.size();
					Calendar startCalendar = Calendar.getInstance();
					startCalendar.setTimeZone(TimeZone.getTimeZone("UTC"));
					// The slot's month goes to Calendar.set unchanged, and Calendar counts months
					// from 0.
					startCalendar.set(year, month, day, 0, 0, 0);
					Calendar endCalendar = Calendar.getInstance();
					endCalendar.setTimeZone(TimeZone.getTimeZone("UTC"));
					endCalendar.set(year, month, day, 0, 0, 0);
					for (int i = 0; i < size; i++) {
						TimeInfo timeInfo = timeInfos.get(i);
						endCalendar.add(Calendar.MINUTE, timeInfo.time);
						if (timeInfo.flag > 0) {
							int startHour = startCalendar.get(Calendar.HOUR_OF_DAY);
							int startMin = startCalendar.get(Calendar.MINUTE);
							int startSec = startCalendar.get(Calendar.SECOND);
							int endHour = endCalendar.get(Calendar.HOUR_OF_DAY);
							int endMin = endCalendar.get(Calendar.MINUTE);
							int endSec = 59;
							int startSeconds = TimeBarUtil.getSecondes(startHour,startMin, startSec);
							int endSeconds = TimeBarUtil.getSecondes(endHour,endMin, endSec);
							VideoHourOfDayInfo videoHourOfDayInfo = new VideoHourOfDayInfo(type,startHour, startMin, startSec, endHour, endMin,endSec, startSeconds, endSeconds);
							videoOneDayInfo.getVideoHourOfDayInfoList().add(videoHourOfDayInfo);
						}
						// startCalendar advances only after the segment is read, so it trails
						// endCalendar by exactly one segment.
						startCalendar.add(Calendar.MINUTE, timeInfo.time);
					}
					// Cached even without segments, but getExistVideoOneDayInfosList skips such
					// entries, so the device is asked again next time.
					mVideoOneDayInfoList.add(videoOneDayInfo);
				}
			}else {
				videoOneDayInfo = null;
			}
		}else{
			videoOneDayInfo = cachedVideoOneDayInfo;
		}
		return videoOneDayInfo;
	}
	
	public synchronized VideoOneDayInfo getExistVideoOneDayInfosList(int dvrId,int channel,int year,int month,int day) {
		// Only entries with at least one segment can match; the others are skipped.
		VideoOneDayInfo videoOneDayInfo;
		int size = mVideoOneDayInfoList.size();
		for (int i = 0; i < size; i++) {
			videoOneDayInfo = mVideoOneDayInfoList.get(i);
			if (videoOneDayInfo != null) {
				if (videoOneDayInfo.getVideoHourOfDayInfoList().size() > 0) {
					if (videoOneDayInfo.getDvrId() == dvrId
							&& videoOneDayInfo.getChannel() == channel
							&& videoOneDayInfo.getYear() == year
							&& videoOneDayInfo.getMonth() == month
							&& videoOneDayInfo.getDay() == day ) {
							return videoOneDayInfo;
						}
				}
			}
		}
		return null;
	}

	public List<VideoOneDayInfo> getmVideoOneDayInfoList() {
		return mVideoOneDayInfoList;
	}
	
	public void destroyList() {
		// Empties the day cache.
		mVideoOneDayInfoList.clear();
	}
	
	public void refreshTimeBarsTimeForEachSec(int position) {
		// For an active, unstopped slot that is not being dragged, reads the device play time (the
		// shared time in sync mode) and posts a time-bar refresh when it runs ahead of the
		// selected time. Requires mTimeBarsLayout.
		PlayVideoData playVideoData = getPlayVideoData(position);
		if(!playVideoData.isDragingTimeBar() && playVideoData.isPlayed() && playVideoData.isUsed() && !playVideoData.isStop()){
			long timestamp;
			if(!isSync){
				timestamp = mScDevice.getPlayTime(playVideoData.getDvrId(), playVideoData.getChannel());
			}else{
				timestamp = mScDevice.getPlayTimeSync();
			}
			if (timestamp >= 0) {
				boolean isLarge = false;
				TimeBarUtil timeBarUtil = mTimeBarsLayout.getTimeBarUtil(position);
				long currTime = TimeBarUtil.getTimeInMillis(timestamp);
				long selTime = timeBarUtil.getSelectTime().getTimeInMillis();
				// A time less than 3 s ahead, or behind, is trusted at once. Bigger jumps count up
				// until the counter reaches the slot's play count (10 after a start, 90 after a
				// drag); then one jump is accepted and the counter resets. From a zero counter, a
				// jump of five minutes is accepted on the tenth tick after a start.
				if(currTime - selTime < 3000){
					isLarge = true;
				}
				if(!isLarge){
					playVideoData.setLargeTimeCount(playVideoData.getLargeTimeCount() + 1);
				}
				if(playVideoData.getLargeTimeCount() == playVideoData.getPlayCount()){
					isLarge = true;
					playVideoData.setLargeTimeCount(0);
				}
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(currTime);
				// Refreshes only for a trusted time more than 500 ms ahead; selected 10:00:00 with
				// device time 10:00:01.2 qualifies. In sync mode, the same timestamp is sent for
				// all 4 slots, each message from its own thread.
				if (mHandler != null && currTime > selTime && (currTime - selTime) > 500 && isLarge) {
					if (isSync) {
						for(int i = 0;i<4;i++){
							final int pos = i;
							final long time = timestamp;
							new Thread(){
								public void run() {
									Message msg = mHandler.obtainMessage();
									msg.what = Intents.ACTION_REFRESH_TIME_BAR;
									msg.arg1 = pos;
									Bundle data = new Bundle();
									data.putLong("timestamp", time);
									msg.setData(data);
									mHandler.sendMessage(msg);
									super.run();
								}
							}.start();
						}
					}else {
						Message msg = mHandler.obtainMessage();
						msg.what = Intents.ACTION_REFRESH_TIME_BAR;
						msg.arg1 = position;
						Bundle data = new Bundle();
						data.putLong("timestamp", timestamp);
						msg.setData(data);
						mHandler.sendMessage(msg);
					}
				}
			}
		}
	}
	
	/**
	 * 回放时查询每个通道的时间段范围
	 * 
	 * @param object
	 */
	public void searchDayDetail(PlayVideoData object) {
		// Acts on a stopped slot whose day search is pending. With recorded segments, a pushed
		// slot starts at the push time's local hour, minute and second, and any other slot at
		// midnight. Missing data stops and clears the slot, lowers the sync count and may fire the
		// shared start; an unmatched reply does the same with playSync(true).
		PlayVideoData playVideoData = getPlayVideoData(object.getDvrId(), object.getChannel(), object.getFlag());
		if (playVideoData != null) {
			if (playVideoData.isStop()) {
				if (playVideoData.isPlaySearchChannelDay()) {
					playVideoData.setPlaySearchChannelDay(false);
					VideoOneDayInfo videoOneDayInfo = getVideoOneDayInfosList(true, playVideoData,3);
					if (videoOneDayInfo != null) {
						if (videoOneDayInfo != null) {
							if (videoOneDayInfo.getVideoHourOfDayInfoList().size() > 0) {
								if(playVideoData.isPush()){
									Calendar calendar = Calendar.getInstance();
									if(pushPlayTime > 0){
										calendar.setTimeInMillis(pushPlayTime);
										startPlayVideo(playVideoData, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND), true);
									}else {
										startPlayVideo(playVideoData, 0, 0, 0, true);
									}
									playVideoData.setPush(false);
								}else {
									startPlayVideo(playVideoData, 0, 0, 0, true);
								}
							} else {
								stopPlayByNoData(object);
								if (isSync) {
									countSyncPlay -= 1;
								}
								playSync(playVideoData.isNotOnlyShowTime());
							}
						} else {
							stopPlayByNoData(object);
							if (isSync) {
								countSyncPlay -= 1;
							}
							playSync(playVideoData.isNotOnlyShowTime());
						}
					}else {
						stopPlayByNoData(object);
						if (isSync) {
							countSyncPlay -= 1;
						}
						playSync(playVideoData.isNotOnlyShowTime());
					}
				} else {
					stopPlayByNoData(object);
					if (isSync) {
						countSyncPlay -= 1;
					}
					playSync(playVideoData.isNotOnlyShowTime());
				}
			}
		} else {
			stopPlayByNoData(object);
			if (isSync) {
				countSyncPlay -= 1;
			}
			playSync(true);
		}
	}
	
	private void playSync(boolean isNotOnlyShowTime){
		// Fires the shared start once countPlay equals countSyncPlay, for example 3 expected and 3
		// started. A failure lowers countSyncPlay, so 3 expected with one failure fires after 2
		// starts. countPlay resets on a match even when the start itself is skipped.
		if (countSyncPlay == countPlay && isSync) {
			if(isNotOnlyShowTime)mScDevice.startPlaySync();
			countPlay = 0;
		}
	}

	/**
	 * 查询对应指定的设备里面没有搜索到某一天时该做的操作
	 * 
	 * @param object
	 */
	private void stopPlayByNoData(PlayVideoData object) {
		// Stops the view's refresh and clears the slot's data without sending a stream stop
		// command, restores the default time bar and reports that no recording was found.
		int position = getPlayVideoDataPos(object.getDvrId(), object.getChannel(), object.getFlag());
		if(position != -1){
			stopPlayVideoView(position,false,false,true);
			mTimeBarsLayout.buildDefaultTimeBarbyPos(position);
			if (mHandler != null) {
				mHandler.sendEmptyMessage(Intents.ACTION_PLAYBACK_VIDEO_NOT_FIND_DATE);
			}
		}
	}
	
	public void exchangeTimeBarDate(int position,int destination) {
		// Swaps two slots' time-bar data, in playback only.
		if(mPlayMode == Intents.PLAYBACK_MODE) {
			mTimeBarsLayout.exchangeTimeBarData(position,destination);
		}
	}
	
	public void playPauseSync(){
		// Pauses the shared play only in sync mode.
		if(isSync){
			mScDevice.playPauseSync();
		}
	}
	
	public synchronized void dragStopToPlay(int position){
		// In sync mode, every active slot seeks, the shared play restarts, and then each slot's
		// record is replayed. Without sync, only position seeks.
		if (isSync) {
			for (int i=0;i<4;i++) {
				PlayVideoData playVideoData = getPlayVideoData(i);
				if(playVideoData.isUsed() && playVideoData.isPlayed()){
					dragStopToPlayVideoView(i);
				}
			}
			mScDevice.stopPlaySync(false);
			mScDevice.startPlaySync();
			for (int i=0;i<4;i++) {
				PlayVideoData playVideoData = getPlayVideoData(i);
				if(playVideoData.isUsed() && playVideoData.isPlayed()){
					mScDevice.playReplayRecord(playVideoData.getDvrId(), playVideoData.getChannel());
				}
			}
		}else{
			dragStopToPlayVideoView(position);
		}
	}
	
	public synchronized void dragStopToPlayVideoView(int position) {
		// Seeks to the time selected on the slot's time bar, running through 23:59:59 of its date.
		// The drag flag makes startRender schedule a reset, and a play count of 90 lets
		// refreshTimeBarsTimeForEachSec wait longer before accepting a time jump.
		TimeBarUtil timeBarUtil = mTimeBarsLayout.getTimeBarUtil(position);
		PlayVideoData playVideoData = getPlayVideoData(position);
		playVideoData.setProgressDrag(true);
		playVideoData.setDragingTimeBar(false);
		playVideoData.setLargeTimeCount(0);
		playVideoData.setPlayCount(45*2);
		if (playVideoData.isUsed()) {
			Calendar calendar = timeBarUtil.getSelectTime();
			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			int min = calendar.get(Calendar.MINUTE);
			int sec = calendar.get(Calendar.SECOND);
			mScDevice.playSeek(playVideoData.getDvrId(),playVideoData.getChannel(), playVideoData.getYear(),
							   playVideoData.getMonth(), playVideoData.getDay(), hour,min, sec, 23, 59, 59, isSync);
		}
	}
	
	private void startPlayVideo(PlayVideoData playVideoData,int startHour,int startMin,int startSec,boolean isRefresh) {
		// Each start gets a fresh flag, so callbacks from any earlier start of this slot no longer
		// match it.
		playVideoData.setFlag(System.currentTimeMillis());
		// Only a real play sends playStart; a time-only load still counts toward sync and can
		// refresh its time bar.
		if(playVideoData.isNotOnlyShowTime()){
			mScDevice.playStart(playVideoData.getDvrId(),playVideoData.getChannel(),playVideoData.getYear(), playVideoData.getMonth(), playVideoData.getDay(),
				startHour, startMin, startSec, 23, 59,59, isSync,playVideoData.getFlag());
		}
		// Sync mode counts this start; otherwise the counter is zeroed so playSync stays idle.
		if (isSync) {
			countPlay++;
		}else {
			countPlay = 0;
		}
		playSync(playVideoData.isNotOnlyShowTime());
		// The time bar is rebuilt only when device, channel or date differ from the old values
		// saved by setPlayVideoData and searchDay; the position is found with the new flag.
		if (isRefresh) {
			if (playVideoData.getDvrId() != playVideoData.getOldDvrId() 
				|| playVideoData.getChannel() != playVideoData.getOldChannel()
				|| playVideoData.getYear() != playVideoData.getOldYear()
				|| playVideoData.getMonth() != playVideoData.getOldMonth()
				|| playVideoData.getDay() != playVideoData.getOldDay()) {
				if (mHandler != null) {
					Message msg = mHandler.obtainMessage();
					msg.what = Intents.ACTION_REFRESH_TIME_BAR_BY_TIME;
					msg.arg1 = getPlayVideoDataPos(playVideoData.getDvrId(), playVideoData.getChannel(), playVideoData.getFlag());
					mHandler.sendMessage(msg);
				}
			}
		}
		mDevicesManager.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());
		// Sound opens only when the slot's audio is on and it shows the same device and channel as
		// the selected slot; otherwise it is muted.
		if(playVideoData.isNotOnlyShowTime()){
			PlayVideoData currPlayVideoData = getPlayVideoData(currPosition);
			if (playVideoData.isOpenAudio() 
					&& currPlayVideoData.getDvrId() == playVideoData.getDvrId()
					&& currPlayVideoData.getChannel() == playVideoData.getChannel()) {
				mScDevice.playMute(playVideoData.getDvrId(), playVideoData.getChannel(),0);
			} else {
				mScDevice.playMute(playVideoData.getDvrId(), playVideoData.getChannel(),1);
			}
		}
	}

	public void setSound() {
		// Toggles audio for the selected played slot and updates the sound button. The mute
		// command is sent only at normal speed, because other speeds keep the sound muted.
		PlayVideoData playVideoData = getPlayVideoData(currPosition);
		if (playVideoData.isPlayed()) {
			Message msg;
			if (!playVideoData.isOpenAudio()) {
				playVideoData.setOpenAudio(true);
				if (playVideoData.getPlaySpeedIndex() == 4) {
					mScDevice.playMute(playVideoData.getDvrId(), playVideoData.getChannel(),0);
				}
				msg = mHandler.obtainMessage(Intents.ACTION_SET_SOUND, 0, 1);
			} else {
				playVideoData.setOpenAudio(false);
				if (playVideoData.getPlaySpeedIndex() == 4) {
					mScDevice.playMute(playVideoData.getDvrId(), playVideoData.getChannel(),1);
				}
				msg = mHandler.obtainMessage(Intents.ACTION_SET_SOUND, 1, 0);
			}
			if(mHandler != null)mHandler.sendMessage(msg);
		}
	}
	
	public void searchSelectChannelTime(){
		// Clears every slot, then loads each chosen channel into slot i as a time-only load
		// (isNotOnlyShowTime false), which sets slot data without stop or start commands. In sync
		// mode the expected count is the list size.
		stopAllPlayVideoViews();
		List<ChildInfo> list = mExpandableListAdapter.getmSyncListChildList();
		int size = list.size();
		if(isSync){
			setCountSyncPlay(size);
			stopPlayVideo(true);
		}
		for (int i=0;i<size;i++) {
			ChildInfo listChild = list.get(i);
			onViewStopDrag(listChild.getDeviceName(), listChild.getChannel(), 1, i, -1, false);
		}
	}
	
	public void setmTimeBarsLayout(TimeBarsLayout mTimeBarsLayout) {
		this.mTimeBarsLayout = mTimeBarsLayout;
	}
	
	public void sendMessageDelayedAll(int index) {
		// Forwards to the time bars only when the channel list is in sync mode.
		if(mExpandableListAdapter != null && mExpandableListAdapter.isSync()){
			mTimeBarsLayout.sendMessageDelayedAll(index);
		}
	}
	
	public void showFullToolBar(boolean flag) {
		// Applies the full tool bar flag to every page.
		for (MultiViewLayout multiViewLayout: pageViews) {
			if (flag) {
				multiViewLayout.isShowFullBar = true;
			}else {
				multiViewLayout.isShowFullBar = false;
			}
		}
	}

	public void setPushPlayTime(long stayBackPlayTime) {
		// Arms a push start: the next real start into slot 0 takes the mark, and searchDayDetail
		// begins at this time.
		isPush = true;
		this.pushPlayTime = stayBackPlayTime;
	}

	public boolean isSync() {
		return isSync;
	}

	public void setSync(boolean isSync) {
		this.isSync = isSync;
	}

	public void setCountSyncPlay(int countSyncPlay) {
		// Resets the started count together with the expected count, so a new sync round starts
		// from zero.
		this.countSyncPlay = countSyncPlay;
		countPlay = 0;
	}
	
	private boolean checkSearchDeviceDaysDataExist(SearchDeviceDaysData object){
		// A reply is current only if its dvrId and flag match the stored entry; replies to an
		// older request carry an older flag.
		int size = mSearchDeviceDaysDataList.size();
		for (int i=0;i<size;i++) {
			SearchDeviceDaysData searchDeviceDaysData = mSearchDeviceDaysDataList.get(i);
			if(object.getDvrId() == searchDeviceDaysData.getDvrId() && searchDeviceDaysData.getFlag() == object.getFlag()){
				return true;
			}
		}
		return false;
	}
	
	private void saveSearchDeviceDaysData(int dvrId,int days){
		// Stores the month result and ends the pending search, but only for a device known to
		// DevicesManager that already has an entry; otherwise the call does nothing.
		EyeHomeDevice eyeHomeDevice = mDevicesManager.getEyeHomeDeviceByDvrID(dvrId);
		if(eyeHomeDevice != null){
			int i = checkSearchChannelDataExist(dvrId);
			if (i != -1) {
				SearchDeviceDaysData searchDeviceDaysData = mSearchDeviceDaysDataList.get(i);
				searchDeviceDaysData.setSearchMonth(false);
				searchDeviceDaysData.setDays(days);
			}
		}
	}
	
	public void saveSearchDeviceDaysData(String deviceName,int mon,int days,int dvrId,long flag) {
		// Inserts or updates the entry for dvrId and marks its month search as pending; the first
		// entry of an empty list is added directly.
		SearchDeviceDaysData searchDeviceDaysData;
		if (mSearchDeviceDaysDataList.size() > 0) {
			int i = checkSearchChannelDataExist(dvrId);
			if (i == -1) {
				searchDeviceDaysData = new SearchDeviceDaysData(mon, days, deviceName, dvrId, flag);
				mSearchDeviceDaysDataList.add(searchDeviceDaysData);
			}else {
				searchDeviceDaysData = mSearchDeviceDaysDataList.get(i);
				searchDeviceDaysData.setDays(days);
				searchDeviceDaysData.setMonth(mon);
				searchDeviceDaysData.setFlag(flag);
				searchDeviceDaysData.setDeviceName(deviceName);
			}
		}else {
			searchDeviceDaysData = new SearchDeviceDaysData(mon, days, deviceName, dvrId, flag);
			mSearchDeviceDaysDataList.add(searchDeviceDaysData);
		}
		searchDeviceDaysData.setSearchMonth(true);
	}
	
	public SearchDeviceDaysData getSearchChannelDataExistDyas(int dvrId) {
		// Returns the first entry for dvrId, or null.
		int size = mSearchDeviceDaysDataList.size();
		if (size > 0) {
			for (int i=0;i<size;i++) {
				SearchDeviceDaysData data = mSearchDeviceDaysDataList.get(i);
				if (data.getDvrId() == dvrId) {
					return data;
				}
			}
		}else {
			return null;
		}
		return null;
	}

	private int checkSearchChannelDataExistDyas(int mon,String deviceName) {
		// Index of an entry with this name and month and days > 0; a pending entry (-1) or a
		// failed search (0) is not a hit.
		int size = mSearchDeviceDaysDataList.size();
		if (size > 0) {
			for (int i=0;i<size;i++) {
				SearchDeviceDaysData searchDeviceDaysDataTemp = mSearchDeviceDaysDataList.get(i);
				if (searchDeviceDaysDataTemp.getDeviceName().equals(deviceName) && searchDeviceDaysDataTemp.getMonth() == mon
						&& searchDeviceDaysDataTemp.getDays() > 0) {
					return i;
				}
			}
		}else {
			return -1;
		}
		return -1;
	}
	
	private int checkSearchChannelDataExist(int dvrId) {
		// Index of the entry for dvrId, or -1.
		int size = mSearchDeviceDaysDataList.size();
		if (size > 0) {
			for (int i=0;i<size;i++) {
				SearchDeviceDaysData searchDeviceDaysDataTemp = mSearchDeviceDaysDataList.get(i);
				if (searchDeviceDaysDataTemp.getDvrId() == dvrId) {
					return i;
				}
			}
		}else {
			return -1;
		}
		return -1;
	}
}
