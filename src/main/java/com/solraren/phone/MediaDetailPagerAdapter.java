/*
 * Pager adapter for the media detail screen: fragments added with addFragment become pages in the
 * order added, and getItem returns the stored instance at that index.
 */
package com.solraren.phone;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

class MediaDetailPagerAdapter extends FragmentPagerAdapter {

	final ActivityMediaDetailNew activity; // 宿主界面（影片详情）

	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();

	public MediaDetailPagerAdapter(ActivityMediaDetailNew activity, FragmentManager fm) {
		super(fm);
		this.activity = activity;
	}

	public void addFragment(Fragment fragment) {
		fragments.add(fragment);
	}

	@Override
	public int getCount() {
		return this.fragments.size();
	}

	@Override
	public Fragment getItem(int pos) {
		// An out-of-range pos throws IndexOutOfBoundsException.
		return fragments.get(pos);
	}


}
