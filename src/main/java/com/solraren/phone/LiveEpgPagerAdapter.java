/*
 * Feeds a pager with the EPG list fragments that the live EPG activity adds through addPage; page
 * count and positions follow that list in the order of adding.
 */
package com.solraren.phone;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

public class LiveEpgPagerAdapter extends FragmentStatePagerAdapter {

	final ActivityMediaLiveEpg activity; // 宿主界面（直播EPG）

	private ArrayList<ActivityMediaLiveEpg.FragmentMediaLiveEpgList> pages = new ArrayList<ActivityMediaLiveEpg.FragmentMediaLiveEpgList>();

	public LiveEpgPagerAdapter(ActivityMediaLiveEpg activity, FragmentManager fm) {
		super(fm);
		this.activity = activity;
	}

	final void addPage(ActivityMediaLiveEpg.FragmentMediaLiveEpgList page) {
		pages.add(page);
	}

	@Override
	public int getCount() {
		return this.pages.size();
	}

	@Override
	public Fragment getItem(int pos) {
		// There is no range check, so a pos outside 0..size-1 throws IndexOutOfBoundsException.
		return pages.get(pos);
	}
}
