/*
 * Shows the related-media list on the detail screen: onCreateView builds a RelativeMediaAdapter
 * over the activity's mediaItems and binds it to the ListView, and onDestroyView releases it.
 * Tapping a row opens that item's detail screen and finishes the current one.
 */
package com.solraren.phone;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.solraren.media.MediaInfo;

// 相关影片界面
class RelativeFragment extends Fragment implements AdapterView.OnItemClickListener {

	final ActivityMediaDetailNew activity; // 宿主界面（影片详情）

	private ListView listView = null;
	private RelativeMediaAdapter adapter = null;

	RelativeFragment(ActivityMediaDetailNew activity) {
		super();
		this.activity = activity;
	}

	// 刷新列表
	public void refreshAdapter() {
		// Does nothing when no view exists, before onCreateView or after onDestroyView.
		if (adapter != null) adapter.notifyDataSetChanged();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.media_detail_fragment_relative, null);

		this.listView = (ListView) view.findViewById(R.id.listView_relative_mediaItemDetail);

		adapter = new RelativeMediaAdapter(activity, this.getActivity());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		return view;
	}

	@Override
	public void onDestroyView() {
		if (adapter != null) {
			// Stops the image loader and clears pending poster messages before the reference is
			// dropped.
			adapter.release();
			adapter = null;
		}
		listView = null;
		super.onDestroyView();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (position < 0 || position >= activity.mediaItems.size())
			return;
		MediaInfo item = activity.mediaItems.get(position);
		// Opens a new detail screen for the tapped item and finishes this one, so detail screens
		// replace each other rather than stack.
		Intent intent = new Intent(getActivity(), ActivityMediaDetailNew.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("typeId", item.mediaTypeId);
		intent.putExtra("mid", item.id);
		this.startActivity(intent);
		activity.finish();
		activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

}
