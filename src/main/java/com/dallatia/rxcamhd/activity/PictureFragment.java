package com.dallatia.rxcamhd.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.viewdata.GroupInfo;
import com.dallatia.rxcamhd.customadapter.CustomExpandableAdapter;
import com.quavavel.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Pictures tab: the snapshots saved in live view and playback, one group per device and one row
 * per channel with its newest picture and the picture count. Reloaded from the database on each
 * resume. The local videos tab is the same list of recordings (type 1).
 */
public class PictureFragment extends Fragment {
	/** 0 pictures, 1 videos, as CustomExpandableAdapter takes it. */
	protected int mType = 0;
	private ExpandableListView mExpandableListView;
	private CustomExpandableAdapter mCustomExpandableAdapter;
	private List<GroupInfo> mListGroups = new ArrayList<GroupInfo>();
	private DBhelper mDBhelper;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.media_list, container, false);
		mExpandableListView = (ExpandableListView) view.findViewById(R.id.media_expandable_list);
		TextView emptyText = (TextView) view.findViewById(R.id.media_empty_text);
		emptyText.setText(mType == 0 ? R.string.media_no_pictures : R.string.media_no_videos);
		mExpandableListView.setEmptyView(emptyText);
		mCustomExpandableAdapter = new CustomExpandableAdapter(getActivity(), mListGroups, mType);
		mExpandableListView.setAdapter(mCustomExpandableAdapter);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mDBhelper == null) {
			mDBhelper = DBhelper.getInstance(getActivity());
		}
		mListGroups.clear();
		mListGroups.addAll(mType == 0 ? mDBhelper.loadAllPictures() : mDBhelper.loadAllVideos());
		mCustomExpandableAdapter.notifyDataSetChanged();
	}
}
