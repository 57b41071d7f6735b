/*
 * Shows the viewing history from MediaHistoryStore as a list, with an empty view when there are no
 * entries, and opens the detail screen for a tapped entry. Store and SNS listener calls and
 * ImageCache results are turned into messages for HistoryHandler. HistoryHandler then reloads the
 * records or applies posters on the handler's thread. Listeners and the image cache are set up in
 * onCreateView and released in onDestroyView. Pending messages are dropped in onDestroy.
 */
package com.solraren.phone;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.solraren.media.HistoryEntry;
import com.solraren.media.HistoryListener;
import com.solraren.media.MediaHistoryStore;
import com.solraren.sns.SNSManager;
import com.solraren.sns.SnsCallback;

import java.util.List;

public class HistoryFragment extends Fragment implements
	AdapterView.OnItemClickListener, HistoryListener, SnsCallback {
	
	private ListView listView = null;
	HistoryAdapter adapter = null;
	/**
	 * This is a snapshot of the store's entries that the adapter reads; it is replaced on each
	 * refresh and stays null until the view is created.
	 */
	List<HistoryEntry> records = null;
	private LinearLayout emptyView = null;
	
	String watchToText = null;
	
	ImageCache imageLoader = null;
	
	private final int posterWhat = 257;
	
	Handler handler = null;
	
	public HistoryFragment() {
		handler = new HistoryHandler(this);
	}
	
	/**
	 * Needs the view to exist, since it uses emptyView and adapter; it re-reads the store and
	 * invalidates the whole list.
	 */
	final void refresh() {
		records = MediaHistoryStore.peekInstance().getEntries();
		if (records.size() == 0) {
			emptyView.setVisibility(View.VISIBLE);
		} else {
			emptyView.setVisibility(View.GONE);
		}
		adapter.notifyDataSetInvalidated();
	}
	
	/**
	 * Splits milliseconds into hours, minutes and seconds, each padded to two digits: 3725000
	 * gives 01:02:05, and 100 or more hours print in full.
	 */
	public String formatDuration(int duration) {
		int hour = 0;
		hour = duration / (60 * 60 * 1000);
		if (hour != 0) {
			duration %= 60 * 60 * 1000;
		}
		
		int min = 0;
		min = duration / (60 * 1000);
		if (min != 0) {
			duration %= 60 * 1000;
		}
		
		int sec = 0;
		sec = duration / 1000;
		
		String hourS = null, minS = null, secS = null;
		
		if (10 > hour) {
			hourS = "0" + String.valueOf(hour);
		} else {
			hourS = String.valueOf(hour);
		}
		
		if (10 > min) {
			minS = "0" + String.valueOf(min);
		} else {
			minS = String.valueOf(min);
		}
		
		if (10 > sec) {
			secS = "0" + String.valueOf(sec);
		} else {
			secS = String.valueOf(sec);
		}
		
		return hourS + ":" + minS + ":" + secS;
	}
	
	@Override
	public void onChanged() {
		if (handler != null) {
			// Posts one of the ids that dispatch accepts, so HistoryHandler reloads the list on
			// its thread.
			handler.sendEmptyMessage(161087497);
		}
	}
	
	@Override
	public void dispatch(int eventId, int arg1, int arg2, Object data) {
		// only events that change the history list are forwarded
		if (eventId != 161021953
			&& eventId != 161021955
			&& eventId != 161087497) {
			return;
		}
		if (handler == null) {
			return;
		}
		Message msg = new Message();
		msg.what = eventId;
		msg.arg1 = arg1;
		msg.arg2 = arg2;
		msg.obj = data;
		handler.sendMessage(msg);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState) {
		View holder = inflater.inflate(R.layout.media_fragment_history, null);
		
		imageLoader = new ImageCache(3);
		// Loaded bitmaps come back through HistoryImageCallback, which forwards them to handler.
		imageLoader.setListener(new HistoryImageCallback(this));
		imageLoader.setImageWidth(300);
		
		emptyView = (LinearLayout) holder.findViewById(R.id.mediaHistoryEmpty);
		listView = (ListView) holder.findViewById(R.id.mediaHistoryList);
		listView.setOnItemClickListener(this);
		
		watchToText = getString(R.string.media_watch_to);
		
		adapter = new HistoryAdapter(this, getActivity());
		listView.setAdapter(adapter);
		// The first fill must come after the adapter is set and emptyView is found, because
		// refresh uses both.
		refresh();
		
		// Both listeners are registered only after the first refresh and are removed again in
		// onDestroyView.
		SNSManager.getInstance().addListener(this);
		MediaHistoryStore.peekInstance().addListener(this);
		
		return holder;
	}
	
	@Override
	public void onDestroy() {
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		super.onDestroy();
	}
	
	@Override
	public void onDestroyView() {
		MediaHistoryStore.peekInstance().removeListener(this);
		SNSManager.getInstance().removeListener(this);
		
		if (imageLoader != null) {
			imageLoader.release();
			imageLoader = null;
		}
		
		super.onDestroyView();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (position < 0 || position >= records.size()) {
			return;
		}
		
		HistoryEntry record = records.get(position);
		Intent intent = new Intent(getActivity(), ActivityMediaDetailNew.class)
			.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("typeId", record.media.mediaTypeId);
		intent.putExtra("mid", record.media.id);
		getActivity().startActivity(intent);
		getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

}
