package com.dallatia.rxcamhd.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * "help" tab: the about/help page (the user guide shown by AboutLinearLayout).
 */
public class HelpFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new AboutLinearLayout(getActivity());
	}
}
