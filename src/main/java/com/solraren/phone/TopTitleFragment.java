/*
 * Title bar with three image buttons and a flag image for new status. The left button toggles the
 * hosting BaseActivity's menu, the right button shows its secondary menu, and the search button
 * opens ActivityMediaSearch with a push-left animation. The flag methods change visibility only
 * when it differs from the requested state.
 */
package com.solraren.phone;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.solraren.slidingmenu.BaseActivity;

public class TopTitleFragment extends Fragment implements View.OnClickListener {

	private ImageButton leftButton = null;
	private ImageButton rightButton = null;
	private ImageButton searchButton = null;

	/**
	 * Null until onCreateView, so the flag methods must be called after the view is created.
	 */
	private ImageView newStatusFlag = null;

	private void openSearch() {
		Intent intent = new Intent();
		intent.setClass(getActivity(), ActivityMediaSearch.class);
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.push_left_in,
				R.anim.push_left_out);
	}

	/**
	 * Has no effect when the flag is already visible.
	 */
	public void showNewStatusFlag() {
		if (newStatusFlag.getVisibility() != View.VISIBLE) {
			newStatusFlag.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * GONE also frees the flag's layout space, not just its drawing.
	 */
	public void hideNewStatusFlag() {
		if (newStatusFlag.getVisibility() != View.GONE) {
			newStatusFlag.setVisibility(View.GONE);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mainTopTitleLeftBtn:
			// getActivity returns null once detached, so no toggle is attempted then.
			BaseActivity act = (BaseActivity) getActivity();
			if (act != null) {
				act.toggle();
			}
			break;
		case R.id.mainTopTitleRightBtn:
			// Reuses the act variable declared in the previous case, because all cases share one
			// switch scope.
			act = (BaseActivity) getActivity();
			if (act != null) {
				act.showSecondaryMenu();
			}
			break;
		case R.id.mainTopTitleSearchBtn:
			openSearch();
			break;
		default:
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Every button click is routed to this fragment's onClick, which tells the buttons apart
		// by view id.
		View view = inflater.inflate(R.layout.main_page_top_title, null);

		leftButton = (ImageButton) view.findViewById(R.id.mainTopTitleLeftBtn);
		rightButton = (ImageButton) view
				.findViewById(R.id.mainTopTitleRightBtn);
		searchButton = (ImageButton) view
				.findViewById(R.id.mainTopTitleSearchBtn);

		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		searchButton.setOnClickListener(this);

		newStatusFlag = (ImageView) view
				.findViewById(R.id.menuTopTitleNewStatusFlag);
		return view;
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
}
