/*
 * Expandable favourites list that refuses touches starting on a group whose device is known and
 * not logged in. A refused touch-down returns false before the list sees it, so the whole gesture
 * is dropped. Other touch-downs, and all later events, get the standard list handling.
 */
package com.dallatia.rxcamhd.customwigdet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ExpandableListView;

import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.viewdata.GroupInfo;
import com.dallatia.rxcamhd.customadapter.FavoriteChannelExpandableAdapter;

public class FavriteExpandableListView extends ExpandableListView {

	private static final String TAG = FavriteExpandableListView.class.getSimpleName();

	private FavoriteChannelExpandableAdapter mExpandableListAdapter;
	private DevicesManager mDevicesManager;

	public FavriteExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (mDevicesManager == null) {
			mDevicesManager = DevicesManager.getInstance(context);
		}
		
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		boolean flag = false;

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			flag = onClickDown(ev.getX(), ev.getY(), ev.getRawX(), ev.getRawY());
			if (!flag) {
				return flag;
			}
			// falls through to the default handling
		default:
			flag = super.onTouchEvent(ev);
			break;
		}

	
		return flag;
	}
	
	/**
	 * Read on every use: SettingFragment sets a new adapter on each visit of the favourites.
	 */
	private FavoriteChannelExpandableAdapter getDragExpandableAdapter() {
		mExpandableListAdapter = (FavoriteChannelExpandableAdapter) getExpandableListAdapter();
		return mExpandableListAdapter;
	}

	private boolean onClickDown(float x, float y, float rawX, float rawY) {

		// Group rows and child rows both resolve to their group, so a channel is refused whenever
		// its group's device is.
		int mDragPosition = pointToPosition((int) x, (int) y);

		if (mDragPosition == INVALID_POSITION) {
			return false;
		} else {

			long packedPosition = getExpandableListPosition(mDragPosition);
			int mDragListGroupPosition = getPackedPositionGroup(packedPosition);

			GroupInfo listGroup = (GroupInfo) getDragExpandableAdapter().getGroup(mDragListGroupPosition);
			// A group whose device name is unknown to the manager returns null here and is not
			// refused.
			EyeHomeDevice deviceInfo = mDevicesManager.getEyeHomeDeviceByDevName(listGroup.getDeviceName());
			// ignore devices that are not logged in
			if (deviceInfo != null && !deviceInfo.isLogined()) {
				return false;
			}
		}
		return true;
	}
	
	

}
