/*
 * Builds the menu's three button groups from parallel icon and title arrays. Each button gets an
 * id made from a group base (100, 200 or 300) plus its index, and MenuClickListener maps that id
 * back to a screen. openMedia asks ActivityMain to switch fragments. When the switch succeeds, the
 * menu is closed 200 ms later through MenuHandler. When it fails, the menu is toggled at once.
 */
package com.solraren.phone;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

public class MediaMenuFragment extends Fragment {

	private LinearLayout myInfoLayout = null;
	private LinearLayout hotMediaLayout = null;
	private LinearLayout categoryLayout = null;

	/**
	 * Icon and title arrays are read in pairs: the loops index the titles by the icon count, so
	 * each title array must be at least as long as its icon array.
	 */
	private final Integer[] collectIcons = {
		R.drawable.main_menu_media_icon_collect,
		R.drawable.main_menu_media_icon_history
	};
	private final Integer[] collectTitles = {
		R.string.main_media_collect,
		R.string.main_media_history
	};
	private final Integer[] hotIcons = {
		R.drawable.main_menu_media_icon_hot,
		R.drawable.main_menu_media_icon_pop
	};
	private final Integer[] hotTitles = {
		R.string.main_media_hotmedia,
		R.string.main_media_popmedia
	};

	/**
	 * Order sets the ids: entry i gets id 300+i, so reordering entries changes which category
	 * MenuClickListener opens for a button.
	 */
	private final Integer[] categoryIcons = {
		R.drawable.main_menu_media_icon_live,
		R.drawable.main_menu_media_icon_movie,
		R.drawable.main_menu_media_icon_teleplay,
		R.drawable.main_menu_media_icon_cartoon,
		R.drawable.main_menu_media_icon_variety,
		R.drawable.main_menu_media_icon_edu,
		R.drawable.main_menu_media_icon_sports,
		R.drawable.main_menu_media_icon_docu,
		R.drawable.main_menu_media_icon_music
	};
	private final Integer[] categoryTitles = {
		R.string.main_media_live,
		R.string.main_media_movie,
		R.string.main_media_teleplay,
		R.string.main_media_cartoon,
		R.string.main_media_variety,
		R.string.main_media_edu,
		R.string.main_media_sports,
		R.string.main_media_docu,
		R.string.main_media_music
	};

	/**
	 * Carries the delayed close that openMedia schedules.
	 */
	private Handler handler = new MenuHandler(this);

	/**
	 * Inflates a button with no parent, sets its text and a 32 by 32 left icon, and appends it at
	 * full width. The caller then sets its id and listener.
	 */
	private Button addMenuButton(LayoutInflater inflater, LinearLayout layout,
		int iconId, int textId) {
		Button btn = (Button) inflater.inflate(R.layout.main_menu_media_button,
			null);
		btn.setText(textId);
		MediaViewUtils.setDrawableLeft(getActivity(), btn, iconId, 32, 32);
		layout.addView(btn, new LinearLayout.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.WRAP_CONTENT));
		return btn;
	}

	/**
	 * Removing the old buttons first keeps a repeated onCreateView from duplicating them.
	 */
	private void populateCollectButtons(LayoutInflater inflater) {
		myInfoLayout.removeAllViews();
		// One listener instance serves every button in the group and tells buttons apart by id.
		MenuClickListener listener = new MenuClickListener(this);
		for (int i = 0; i < collectIcons.length; i++) {
			Button btn = addMenuButton(inflater,
				myInfoLayout,
				collectIcons[i],
				collectTitles[i]);

			// Gives ids 100 and 101.
			btn.setId(100 + i);
			btn.setOnClickListener(listener);
		}
	}

	/**
	 * Assumes the hosting activity is an ActivityMain.
	 */
	final void openMedia(MediaType type, int categoryId) {
		ActivityMain ma = (ActivityMain) getActivity();
		if (ma.switchFragment(type, categoryId)) {
			// The menu closes after 200 ms through CLOSE_MENU_MSG.
			handler.sendEmptyMessageDelayed(MenuHandler.CLOSE_MENU_MSG, 200);
		} else {
			ma.toggle();
		}
	}

	private void populateHotButtons(LayoutInflater inflater) {
		hotMediaLayout.removeAllViews();

		MenuClickListener listener = new MenuClickListener(this);
		for (int i = 0; i < hotIcons.length; i++) {
			Button btn = addMenuButton(inflater,
				hotMediaLayout,
				hotIcons[i],
				hotTitles[i]);

			// Gives ids 200 and 201.
			btn.setId(200 + i);
			btn.setOnClickListener(listener);
		}
	}

	private void populateCategoryButtons(LayoutInflater inflater) {
		categoryLayout.removeAllViews();

		MenuClickListener listener = new MenuClickListener(this);
		for (int i = 0; i < categoryIcons.length; i++) {
			Button btn = addMenuButton(inflater,
				categoryLayout,
				categoryIcons[i],
				categoryTitles[i]);

			// Gives ids 300 to 308 for the nine categories.
			btn.setId(300 + i);
			btn.setOnClickListener(listener);
		}
	}

	public MediaMenuFragment() {

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.main_menu_media, null);

		myInfoLayout = (LinearLayout)
		view.findViewById(R.id.mainMenuMediaMyInfoLayout);
		hotMediaLayout = (LinearLayout)
		view.findViewById(R.id.mainMenuMediaHotMediaLayout);
		categoryLayout = (LinearLayout)
		view.findViewById(R.id.mainMenuMediaCategoryLayout);

		populateCollectButtons(inflater);
		populateHotButtons(inflater);
		populateCategoryButtons(inflater);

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
