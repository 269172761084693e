package com.valsazo.buddhify;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class GuideFragment extends BaseDrawerFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_guide, container, false);

		// Drawer id 3 matches the guide's position in DrawerItem.getItems.
		title = getResources().getString(R.string.title_section4);
		drawerId = 3;
		
		// Nests the guide list inside this fragment, once: the child manager keeps it when the view
		// is recreated. commit only schedules the add, so the list appears after this method returns.
		if (getChildFragmentManager().findFragmentByTag("guidelist") == null) {
			FragmentTransaction ft = getChildFragmentManager().beginTransaction();
			GuideListFragment guideList = new GuideListFragment();
			ft.add(R.id.fragment_container, guideList, "guidelist");
			ft.commit();
		}
		
		return view;

	}

	@Override
	public void onStart() {
		super.onStart();
	}
	
}
