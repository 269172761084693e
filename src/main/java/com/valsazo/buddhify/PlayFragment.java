package com.valsazo.buddhify;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Section 1: the play background over the Cocos scene, where the meditations are picked.
 */
public class PlayFragment extends BaseDrawerFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		title = getResources().getString(R.string.title_section1);
		drawerId = 0;
		return view;
	}
}
