/*
 * Holds the ordered list of channel list pages shown by the live pager. getItem's position is the
 * index at which a page was added. Pages are only appended, or cleared all at once.
 * refreshFragments asks each held page to rebind its rows.
 */
package com.solraren.phone;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

public class LiveGroupAdapter extends FragmentStatePagerAdapter {

	final LiveFragment owner;
	private ArrayList<ChannelListFragment> fragments = new ArrayList<ChannelListFragment>();

	public LiveGroupAdapter(LiveFragment outer, FragmentManager fm) {
		super(fm);
		owner = outer;
	}

	public void clearFragments() {
		fragments.clear();
	}

	public void addFragment(ChannelListFragment frag) {
		fragments.add(frag);
	}

	public void refreshFragments() {

		for (ChannelListFragment f : fragments) {
			f.refreshList();
		}
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}
}
