/*
 * Shows an expandable list whose group rows are devices and whose child rows are media entries
 * with an item count and a thumbnail. Each group row looks up the current device record by the
 * group's device name, showing its DDNS id or IP, or a deleted-device text if no device has that
 * name. Child rows show the entry's media count with a picture or video unit, chosen by mType, and
 * a thumbnail decoded at reduced size from the snapshot directory. Each row's view holder is kept
 * as its tag so that a recycled row skips the view lookups.
 */
package com.dallatia.rxcamhd.customadapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallatia.rxcam.db.ApplicationAttr;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.viewdata.ChildInfo;
import com.dallatia.rxcam.viewdata.GroupInfo;
import com.quavavel.R;

import java.util.List;

public class CustomExpandableAdapter extends BaseExpandableListAdapter {

	private static final String TAG = CustomExpandableAdapter.class
			.getSimpleName();

	private Context mContext;
	private List<GroupInfo> mListGroups;
	private LayoutInflater mInflater;
	private DevicesManager mDevicesManager;
	/**
	 * 0 selects the picture unit and the default-image fallback; any other value selects the video
	 * unit and the record-file icon.
	 */
	private int mType = 0;

	/**
	 * Held as the row view's tag so a recycled group row reuses its looked-up child views.
	 */
	class GroupViewHolder {
		TextView deviceName;
		TextView deviceInfo;
		ImageView deviceImage;
		ImageView deviceArrowImage;
	}

	class ChildViewHolder {
		TextView pictureNameText;
		TextView pictureTotalsText;
		ImageView imageViewIcon;
	}

	/**
	 * The group list is held by reference, so the adapter reads whatever the caller later puts in
	 * that same list.
	 */
	public CustomExpandableAdapter(Context ctx, List<GroupInfo> listGroups,
			int type) {
		this.mContext = ctx;
		this.mListGroups = listGroups;
		this.mInflater = LayoutInflater.from(this.mContext);
		this.mType = type;
		// On a new instance the field is still null here, so the shared DevicesManager is always
		// fetched.
		if (this.mDevicesManager == null) {
			mDevicesManager = DevicesManager.getInstance(ctx);
		}

	}

	@Override
	public int getGroupCount() {
		return mListGroups == null ? 0 : mListGroups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A null group list or a group with null children counts as zero children.
		return mListGroups != null
				&& mListGroups.get(groupPosition).getListChilds() != null ? mListGroups
				.get(groupPosition).getListChilds().size() : 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mListGroups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		List<ChildInfo> listChilds = mListGroups.get(groupPosition)
				.getListChilds();
		// If the children are null or childPosition is past the end, an empty string is returned
		// instead of a ChildInfo.
		return listChilds != null && listChilds.size() > childPosition ? listChilds
				.get(childPosition) : "";
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are the positions themselves, so a child's id is unique only within its group.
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
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupViewHolder mViewHolder;
		if (convertView == null) {
			mViewHolder = new GroupViewHolder();
			convertView = mInflater
					.inflate(R.layout.favorite_channel_group, null);
			mViewHolder.deviceName = (TextView) convertView
					.findViewById(R.id.favorite_channel_group_name_text);
			mViewHolder.deviceInfo = (TextView) convertView
					.findViewById(R.id.favorite_channel_group_info);
			mViewHolder.deviceImage = (ImageView) convertView
					.findViewById(R.id.favorite_item_img);
			mViewHolder.deviceArrowImage = (ImageView) convertView
					.findViewById(R.id.favorite_channel_group_img);
			convertView.setTag(mViewHolder);
		} else {
			// Recycled rows keep their old text and images, so every field below is set again on
			// each bind.
			mViewHolder = (GroupViewHolder) convertView.getTag();
		}
		GroupInfo listGroup = (GroupInfo) getGroup(groupPosition);
		mViewHolder.deviceName.setText(listGroup.getDeviceName());
		// The match is by display name only; a null result is shown as the deleted-device text.
		EyeHomeDevice eyeHomeDevice = mDevicesManager
				.getEyeHomeDeviceByDevName(listGroup.getDeviceName());
		if (eyeHomeDevice != null) {
			if (eyeHomeDevice.isUseDDNSid()) {
				mViewHolder.deviceInfo.setText(eyeHomeDevice.getDdnsid());
			} else {
				mViewHolder.deviceInfo.setText(eyeHomeDevice.getDeviceIP());
			}
		} else {
			mViewHolder.deviceInfo.setText(mContext
					.getString(R.string.device_has_del));
		}
		mViewHolder.deviceImage.setImageResource(R.drawable.list_device);
		// The arrow image tracks the expansion state passed in on each bind.
		if (isExpanded) {
			mViewHolder.deviceArrowImage
					.setImageResource(R.drawable.device_arrow_down);
		} else {
			mViewHolder.deviceArrowImage
					.setImageResource(R.drawable.device_arrow_right);
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHolder holder;
		if (convertView == null) {
			holder = new ChildViewHolder();
			convertView = mInflater.inflate(R.layout.picture_item, null);
			holder.pictureNameText = (TextView) convertView
					.findViewById(R.id.picture_name_text);
			holder.pictureTotalsText = (TextView) convertView
					.findViewById(R.id.picture_totals);
			holder.imageViewIcon = (ImageView) convertView
					.findViewById(R.id.picture_image);
			convertView.setTag(holder);
		} else {
			holder = (ChildViewHolder) convertView.getTag();
		}

		ChildInfo listChild = (ChildInfo) getChild(groupPosition, childPosition);
		holder.pictureNameText.setText(listChild.getName());
		// For example, 12 media items with mType 0 give "12 " followed by the picture unit string.
		if (mType == 0) {
			holder.pictureTotalsText.setText(new StringBuilder(
					String.valueOf(listChild.getMediaInfoList().size()))
					.append(" ")
					.append(mContext.getString(R.string.picture_unit))
					.toString());
		}else {
			holder.pictureTotalsText.setText(new StringBuilder(
					String.valueOf(listChild.getMediaInfoList().size()))
					.append(" ")
					.append(mContext.getString(R.string.video_unit))
					.toString());
		}
		
		// The snapshot directory string and the image name are joined directly, with no separator
		// put between them.
		String path = new StringBuilder(String.valueOf(ApplicationAttr.getSnapshotImageDir()))
				.append(listChild.getImageName()).toString();
		BitmapFactory.Options options = new BitmapFactory.Options();
		// A sample size of 4 decodes a quarter of the width and height, so a 1280x720 image
		// becomes 320x180, one sixteenth of the pixels.
		options.inSampleSize = 4;
		
		if (mType == 0) {
			Bitmap bit = BitmapFactory.decodeFile(path, options);
			if (bit != null) {
				holder.imageViewIcon.setImageBitmap(bit);
			} else {
				// A recycled row may still hold another picture's thumbnail.
				holder.imageViewIcon.setImageDrawable(null);
				holder.imageViewIcon
						.setBackgroundResource(R.drawable.defaultimage);
			}
		}else {
			Bitmap bit = BitmapFactory.decodeFile(path, options);
			if (bit != null) {
				// setImageBitmap replaces any recycled thumbnail, and on failure setImageResource
				// does the same with the record-file icon.
				holder.imageViewIcon.setImageBitmap(bit);
			} else {
				holder.imageViewIcon
						.setImageResource(R.drawable.recordfile);
			}
		}
		
		return convertView;
	}
}
