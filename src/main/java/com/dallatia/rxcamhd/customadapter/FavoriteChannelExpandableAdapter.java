package com.dallatia.rxcamhd.customadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.viewdata.ChildInfo;
import com.dallatia.rxcam.viewdata.GroupInfo;
import com.quavavel.R;

import java.util.List;

/**
 * Favourites list of the settings screen: one group per device, one child per channel with a
 * check box that is ticked when the channel is a favourite (flag 1). The check box takes no
 * clicks; SettingFragment's child click listener toggles it and the stored favourite.
 */
public class FavoriteChannelExpandableAdapter extends BaseExpandableListAdapter {

	private Context mContext;
	private List<GroupInfo> mListGroups;
	private LayoutInflater mInflater;
	private DevicesManager mDevicesManager;

	class GroupViewHolder {
		TextView deviceName;
		TextView deviceInfo;
		ImageView deviceImage;
		ImageView deviceArrowImage;
	}

	class ChildViewHolder {
		TextView channelName;
		CheckBox favoriteCheck;
	}

	public FavoriteChannelExpandableAdapter(Context ctx, List<GroupInfo> listGroups) {
		mContext = ctx;
		mListGroups = listGroups;
		mInflater = LayoutInflater.from(ctx);
		mDevicesManager = DevicesManager.getInstance(ctx);
	}

	public void setmListGroups(List<GroupInfo> listGroups) {
		mListGroups = listGroups;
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
			convertView = mInflater.inflate(R.layout.device_list_favorite_child, null);
			holder.channelName = (TextView) convertView.findViewById(R.id.device_list_favorite_name);
			holder.favoriteCheck = (CheckBox) convertView.findViewById(R.id.favorite_channel_check);
			convertView.setTag(holder);
		} else {
			holder = (ChildViewHolder) convertView.getTag();
		}
		ChildInfo listChild = (ChildInfo) getChild(groupPosition, childPosition);
		holder.channelName.setText(mContext.getString(R.string.channel) + " " + (listChild.getChannel() + 1));
		holder.favoriteCheck.setChecked(listChild.getFavoriteFlag() == 1);
		return convertView;
	}
}
