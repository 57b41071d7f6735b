/*
 * Popup offering two choices, list view and grid view, each shown with an icon. The adapter and
 * click listener read this object's package-private fields directly. A selection reaches
 * OnResourceSelectedListener as an index, 0 for list and 1 for grid, and does not dismiss the
 * dialog. The context must be an Activity because updatePosition casts it.
 */
package com.solraren.phone;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class ResourceSelectorDialog2 {
	OnResourceSelectedListener listener = null;
	Context context = null;
	private Dialog dialog = null;
	private ListView listView = null;
	List<String> resourceNames = new ArrayList<String>();
	List<Integer> resourceIcons = new ArrayList<Integer>();

	private ResourceAdapter adapter = null;

	/**
	 * Names and icons are added in matching order so each index pairs a label with its icon.
	 * Filling them after setAdapter works because the adapter reads the lists live.
	 */
	public ResourceSelectorDialog2(Context context) {
		this.context = context;
		dialog = new Dialog(context, R.style.dialog_push_right);
		dialog.setContentView(R.layout.media_dialog_resource_selector);
		listView = (ListView) dialog.findViewById(R.id.mediaResourceList);
		adapter = new ResourceAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new ResourceItemClickListener2(this));

		this.resourceNames
				.add(context.getResources().getString(
						R.string.sns_explore_view_list));
		this.resourceNames
				.add(context.getResources().getString(
						R.string.sns_explore_view_grid));

		this.resourceIcons.add(R.drawable.sns_fs_view_list);
		this.resourceIcons.add(R.drawable.sns_fs_view_grid);

		updatePosition();

		dialog.setCanceledOnTouchOutside(true);
	}

	/**
	 * 更新位置
	 */
	public void updatePosition() {
		// Sets the list height to 109dp and offsets the window. For example, a 1080x1920 screen at
		// density 3 gives a list height of 327, x = (1080 - 360) / 2 = 360 and y = 228 - (1920 -
		// 327) / 2 = -568.
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		Rect frame = new Rect();
		((Activity) context).getWindow().getDecorView()
				.getWindowVisibleDisplayFrame(frame);
		int statusBarHeight = frame.top;

		LinearLayout.LayoutParams listLayout = (LinearLayout.LayoutParams) listView
				.getLayoutParams();
		listLayout.height = MediaViewUtils.dpToPx(context, 109);
		listView.setLayoutParams(listLayout);

		Window window = dialog.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.x = (dm.widthPixels - MediaViewUtils.dpToPx(context, 120)) / 2;
		params.y = MediaViewUtils.dpToPx(context, 76)
				- (dm.heightPixels - listLayout.height) / 2;

		window.setAttributes(params);
	}

	public void setListener(OnResourceSelectedListener listener) {
		this.listener = listener;
	}

	public void show() {
		dialog.show();
	}

	public void dismiss() {
		dialog.dismiss();
	}
}
