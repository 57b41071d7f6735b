/*
 * Shows one channel group as a list page inside the live tab's pager. Creating the view builds a
 * message handler, a poster cache whose loads report through PosterLoadListener to that handler,
 * and the row adapter. Destroying the view resets row posters, releases the cache and drops queued
 * messages, in that order. Row taps are passed to the registered ChannelClickListener together
 * with the group index fixed at construction.
 */
package com.solraren.phone;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.solraren.media.Channel;

/**
 * The group and its index arrive only through this constructor and are kept in fields, not in
 * fragment arguments.
 */
@SuppressLint("ValidFragment")
public class ChannelListFragment extends Fragment implements
		AdapterView.OnItemClickListener {
	
	private int groupIndex = -1;
	/**
	 * Package-visible so the adapter, handler and guide listener all read the same group.
	 */
	Channel group = null;
	private ListView listView = null;
	ChannelListAdapter adapter = null;
	ImageCache posterCache = null;
	private final int MSG_POSTER_LOADED = 0x100;
	/**
	 * Set to null in onDestroyView. PosterLoadListener checks for null before posting.
	 */
	ChannelListHandler handler = null;
	private ChannelClickListener clickListener = null;
	
	public ChannelListFragment(Channel ch, int index) {
		groupIndex = index;
		group = ch;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View root = inflater.inflate(R.layout.media_fragment_live_channel_list, null);
		
		handler = new ChannelListHandler(this);
		posterCache = new ImageCache(2);
		posterCache.setListener(new PosterLoadListener(this));
		
		listView = (ListView) root.findViewById(R.id.mediaLiveChannelList);
		adapter = new ChannelListAdapter(this, getActivity());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		return root;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		
		if (adapter != null) {
			// Rows drop their cache bitmaps for the default poster before the cache is released.
			adapter.resetPosters();
		}
		
		if (posterCache != null) {
			posterCache.release();
			posterCache = null;
		}
		
		if (handler != null) {
			// With queued poster messages removed and the handler nulled, later load callbacks
			// recycle their bitmaps instead of posting them.
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		
		super.onDestroyView();
	}
	

	/**
	 * cid is a channel item's id, sent to the guide screen as the CHANNEL_NO extra.
	 */
	void openEpg(int cid) {

		Intent i = new Intent();
		i.setClass(getActivity(), ActivityMediaLiveEpg.class);
		i.putExtra("CHANNEL_NO", cid);
		startActivity(i);
		getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);			
	}

	public void refreshList() {

		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
	
	public void setClickListener(ChannelClickListener callback) {
		clickListener = callback;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		// Ignores positions outside the group's current items.
		if (position >=0 && position < group.items.size()) {
			
			if (clickListener != null) {
				clickListener.onChannelChanged(groupIndex, position, group.items.get(position));
			}
		}
	}
}
