package com.dallatia.rxcamhd.customadapter;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.viewdata.ChildInfo;
import com.dallatia.rxcam.viewdata.GroupInfo;
import com.quavavel.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Device tree of the playback screen: one group per device, one child per channel. Channels that
 * play in a window are shown in another text colour, the channel of the selected window on a
 * highlighted background. In sync mode a tap on a channel adds it to (or removes it from) the
 * channels searched together, at most four, each marked with a tick.
 */
public class ExpandableListAdapter extends BaseExpandableListAdapter {

	/** One time bar per playback window. */
	private static final int MAX_SYNC_CHANNELS = 4;

	protected Context mContext;
	protected List<GroupInfo> mListGroups;
	protected LayoutInflater mInflater;
	private DevicesManager mDevicesManager;

	/** "deviceName:channel" of every channel playing in a window. */
	private Set<String> mInUsingDatas = new HashSet<String>();
	/** "deviceName:channel" of the selected window's channel. */
	private String mSelectKey;

	private boolean isSync = false;
	private List<ChildInfo> mSyncListChildList = new ArrayList<ChildInfo>();
	/** The channel of the last tap in sync mode. */
	private ChildInfo mTouchChild;
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private Runnable mNotifyChanged = new Runnable() {
		@Override
		public void run() {
			notifyDataSetChanged();
		}
	};

	class GroupViewHolder {
		TextView deviceName;
		TextView deviceInfo;
		ImageView deviceImage;
		ImageView deviceArrowImage;
	}

	class ChildViewHolder {
		TextView channelName;
		TextView tick;
	}

	public ExpandableListAdapter(Context ctx, List<GroupInfo> listGroups) {
		mContext = ctx;
		mListGroups = listGroups;
		mInflater = LayoutInflater.from(ctx);
		mDevicesManager = DevicesManager.getInstance(ctx);
	}

	private static String getKey(String deviceName, int channel) {
		return deviceName + ":" + channel;
	}

	public void addInUsingData(String deviceName, int channel) {
		mInUsingDatas.add(getKey(deviceName, channel));
		notifyDataSetChanged();
	}

	public void removeInUsingData(String deviceName, int channel) {
		mInUsingDatas.remove(getKey(deviceName, channel));
		notifyDataSetChanged();
	}

	public void removeAllUsingDatas() {
		mInUsingDatas.clear();
		notifyDataSetChanged();
	}

	/**
	 * Redraws after the current event: a press on a playing channel selects it on touch-down, and
	 * a list whose data changed during that touch-down takes no long press (drag) from it.
	 */
	public void setSelectPosition(String deviceName, int channel) {
		mSelectKey = getKey(deviceName, channel);
		mHandler.post(mNotifyChanged);
	}

	/** Turning sync on or off starts a new, empty channel selection. */
	public void setSync(boolean isSync) {
		this.isSync = isSync;
		mSyncListChildList.clear();
		mTouchChild = null;
		notifyDataSetChanged();
	}

	public boolean isSync() {
		return isSync;
	}

	public List<ChildInfo> getmSyncListChildList() {
		return mSyncListChildList;
	}

	/**
	 * In sync mode, removes the channel from the selection if it is there, else adds it while
	 * fewer than four are selected.
	 */
	public void progressSyncListChild(int groupPosition, int childPosition) {
		if (!isSync) {
			return;
		}
		ChildInfo child = (ChildInfo) getChild(groupPosition, childPosition);
		mTouchChild = child;
		int index = indexOfSyncChild(child.getDeviceName(), child.getChannel());
		if (index != -1) {
			mSyncListChildList.remove(index);
		} else if (mSyncListChildList.size() < MAX_SYNC_CHANNELS) {
			mSyncListChildList.add(child);
		}
		notifyDataSetChanged();
	}

	/** True when the selection is full and the last tapped channel could not join it. */
	public boolean getPlayChannelStatus() {
		return mTouchChild != null && mSyncListChildList.size() >= MAX_SYNC_CHANNELS
				&& indexOfSyncChild(mTouchChild.getDeviceName(), mTouchChild.getChannel()) == -1;
	}

	/** Matched by device and channel, as the groups are rebuilt on every login change. */
	private int indexOfSyncChild(String deviceName, int channel) {
		int size = mSyncListChildList.size();
		for (int i = 0; i < size; i++) {
			ChildInfo child = mSyncListChildList.get(i);
			if (child.getChannel() == channel && child.getDeviceName().equals(deviceName)) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public int getGroupCount() {
		return mListGroups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return mListGroups.get(groupPosition).getListChilds().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mListGroups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mListGroups.get(groupPosition).getListChilds().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		GroupViewHolder holder;
		if (convertView == null) {
			holder = new GroupViewHolder();
			convertView = mInflater.inflate(R.layout.favorite_channel_group, null);
			holder.deviceName = (TextView) convertView.findViewById(R.id.favorite_channel_group_name_text);
			holder.deviceInfo = (TextView) convertView.findViewById(R.id.favorite_channel_group_info);
			holder.deviceImage = (ImageView) convertView.findViewById(R.id.favorite_item_img);
			holder.deviceArrowImage = (ImageView) convertView.findViewById(R.id.favorite_channel_group_img);
			convertView.setTag(holder);
		} else {
			holder = (GroupViewHolder) convertView.getTag();
		}
		GroupInfo listGroup = (GroupInfo) getGroup(groupPosition);
		holder.deviceName.setText(listGroup.getDeviceName());
		EyeHomeDevice eyeHomeDevice = mDevicesManager.getEyeHomeDeviceByDevName(listGroup.getDeviceName());
		if (eyeHomeDevice != null) {
			holder.deviceInfo.setText(eyeHomeDevice.isUseDDNSid() ? eyeHomeDevice.getDdnsid() : eyeHomeDevice.getDeviceIP());
			holder.deviceImage.setImageResource(eyeHomeDevice.isLogined() ? R.drawable.list_device : R.drawable.list_device_off);
		} else {
			holder.deviceInfo.setText(R.string.device_has_del);
			holder.deviceImage.setImageResource(R.drawable.list_device_off);
		}
		holder.deviceArrowImage.setImageResource(isExpanded ? R.drawable.device_arrow_down : R.drawable.device_arrow_right);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHolder holder;
		if (convertView == null) {
			holder = new ChildViewHolder();
			convertView = mInflater.inflate(R.layout.device_list_child, null);
			holder.channelName = (TextView) convertView.findViewById(R.id.device_list_child_name);
			holder.tick = (TextView) convertView.findViewById(R.id.device_list_child_tick);
			convertView.setTag(holder);
		} else {
			holder = (ChildViewHolder) convertView.getTag();
		}
		ChildInfo listChild = (ChildInfo) getChild(groupPosition, childPosition);
		holder.channelName.setText(mContext.getString(R.string.channel) + " " + (listChild.getChannel() + 1));

		Resources res = mContext.getResources();
		String key = getKey(listChild.getDeviceName(), listChild.getChannel());
		holder.channelName.setTextColor(res.getColor(mInUsingDatas.contains(key)
				? R.color.device_list_in_use : R.color.device_list_child_text));
		convertView.setBackgroundResource(key.equals(mSelectKey)
				? R.color.device_list_selected_bg : R.color.device_list_child_bg);
		holder.tick.setVisibility(indexOfSyncChild(listChild.getDeviceName(), listChild.getChannel()) != -1
				? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}
}
