package com.dallatia.rxcamhd.customadapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dallatia.rxcam.viewdata.ChildInfo;
import com.dallatia.rxcam.viewdata.GroupInfo;
import com.quavavel.R;

import java.util.List;

/**
 * Favourites list of the settings screen: one group per device, one child per channel with a
 * check box that is ticked when the channel is a favourite (flag 1). The check box takes no
 * clicks; SettingFragment's child click listener toggles it and the stored favourite. Group
 * rows are the device rows of the playback device tree.
 */
public class FavoriteChannelExpandableAdapter extends ExpandableListAdapter {

	class FavoriteViewHolder {
		TextView channelName;
		CheckBox favoriteCheck;
	}

	public FavoriteChannelExpandableAdapter(Context ctx, List<GroupInfo> listGroups) {
		super(ctx, listGroups);
	}

	public void setmListGroups(List<GroupInfo> listGroups) {
		mListGroups = listGroups;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		FavoriteViewHolder holder;
		if (convertView == null) {
			holder = new FavoriteViewHolder();
			convertView = mInflater.inflate(R.layout.device_list_favorite_child, null);
			holder.channelName = (TextView) convertView.findViewById(R.id.device_list_favorite_name);
			holder.favoriteCheck = (CheckBox) convertView.findViewById(R.id.favorite_channel_check);
			convertView.setTag(holder);
		} else {
			holder = (FavoriteViewHolder) convertView.getTag();
		}
		ChildInfo listChild = (ChildInfo) getChild(groupPosition, childPosition);
		holder.channelName.setText(mContext.getString(R.string.channel) + " " + (listChild.getChannel() + 1));
		holder.favoriteCheck.setChecked(listChild.getFavoriteFlag() == 1);
		return convertView;
	}
}
