/*
 * Pager adapter over channel fragments supplied through addFragment; the page count and page order
 * follow the order of addition. getItem returns the stored instance itself, so the pager receives
 * the same fragment every time it asks for a page.
 */
package com.solraren.phone;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

public class MediaPagerAdapter extends FragmentStatePagerAdapter {
	private ArrayList<ChannelListFragment> fragments;
	final ActivityMediaLivePlayer player;
	
	public MediaPagerAdapter(ActivityMediaLivePlayer player, FragmentManager fm) {
		super(fm);
		
		this.player = player;
		fragments = new ArrayList<ChannelListFragment>();
	}

	 public void addFragment( ChannelListFragment f) {
		 fragments.add(f);
	 }

	
	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public Fragment getItem(int index) {
		return fragments.get(index);
	}
}
