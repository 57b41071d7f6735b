/*
 * Shows the user's collected media. refreshList reloads the list from MediaCollectStore, and it
 * does so when the view is created, when the store reports a change and when selected SNS events
 * are forwarded. Change and SNS notifications are posted to CollectHandler, so the reload happens
 * on the handler's thread. Posters load through an ImageCache created with each view, and finished
 * posters reach CollectHandler as posterWhat messages. Listeners are added in onCreateView. They
 * are removed and the cache is released in onDestroyView, and pending messages are dropped in
 * onDestroy.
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

import com.solraren.media.CollectListener;
import com.solraren.media.MediaCollectStore;
import com.solraren.media.MediaInfo;
import com.solraren.sns.SNSManager;
import com.solraren.sns.SnsCallback;

import java.util.List;

public class CollectFragment extends Fragment implements
		AdapterView.OnItemClickListener, CollectListener, SnsCallback {

	private ListView collectList = null;
	CollectAdapter collectAdapter = null;
	/**
	 * Null until the first refreshList, then replaced by the store's list on each refresh.
	 */
	List<MediaInfo> collectItems = null;

	private LinearLayout emptyView = null;

	ImageCache imageLoader = null;

	/**
	 * CollectHandler reads the row position from arg1 and the bitmap from obj.
	 */
	static final int posterWhat = 0x101;

	/**
	 * Requires onCreateView to have set emptyView and the adapter. An empty store shows the empty
	 * view instead of a blank list.
	 */
	final void refreshList() {
		collectItems = MediaCollectStore.peekInstance().getMedia();
		if (collectItems.size() == 0) {
			emptyView.setVisibility(View.VISIBLE);
		} else {
			emptyView.setVisibility(View.GONE);
		}
		collectAdapter.notifyDataSetInvalidated();
	}

	@Override
	public void onChanged() {
		if (handler != null) {
			handler.sendEmptyMessage(161087496);
		}
	}

	Handler handler = new CollectHandler(this);

	@Override
	public void dispatch(int what, int arg1, int arg2, Object obj) {
		// 161087496 is also the code that onChanged posts, so both paths reach the same refresh
		// case.
		if (what == 161021953
				|| what == 161021955
				|| what == 161087496) {
			if (handler != null) {
				Message msg = new Message();
				msg.what = what;
				msg.arg1 = arg1;
				msg.arg2 = arg2;
				msg.obj = obj;
				handler.sendMessage(msg);
			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.media_fragment_collect, null);

		// Released and set to null in onDestroyView.
		imageLoader = new ImageCache(3);
		imageLoader.setListener(new HistoryPosterCallback(this));
		imageLoader.setImageWidth(300);

		emptyView = (LinearLayout) view.findViewById(R.id.mediaCollectEmpty);

		collectList = (ListView) view.findViewById(R.id.mediaCollectList);
		collectList.setOnItemClickListener(this);
		collectAdapter = new CollectAdapter(this, getActivity());
		collectList.setAdapter(collectAdapter);
		// The first fill happens before the listeners are registered.
		refreshList();
		
		SNSManager.getInstance().addListener(this);
		MediaCollectStore.peekInstance().addListener(this);

		return view;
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
		MediaCollectStore.peekInstance().removeListener(this);
		SNSManager.getInstance().removeListener(this);
		if (imageLoader != null) {
			imageLoader.release();
			imageLoader = null;
		}
		super.onDestroyView();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Ignores positions outside the current list.
		if (position < 0 || position >= collectItems.size()) {
			return;
		}

		MediaInfo item = collectItems.get(position);

		// The detail activity receives the media's type id as "typeId" and its id as "mid".
		// CLEAR_TOP removes activities above an existing instance of the detail activity.
		Intent intent = new Intent(getActivity(),
				ActivityMediaDetailNew.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("typeId", item.mediaTypeId);
		intent.putExtra("mid", item.id);
		getActivity().startActivity(intent);
		getActivity()
				.overridePendingTransition(
						R.anim.push_left_in,
						R.anim.push_left_out);
	}

}
