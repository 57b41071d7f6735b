/*
 * Wraps a Dialog holding a list of names, optionally with icons, sized to the screen height and
 * offset horizontally. The position of a tapped row goes to the OnItemSelectedListener. setItems
 * and setItemsWithIcons replace the lists shared with ResourceListAdapter and refresh it. The
 * context must be an Activity, because layoutWindow reads its window frame.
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

public class ResourceSelectorDialog {
	OnItemSelectedListener listener = null;
	Context context = null;
	private Dialog dialog = null;
	private ListView listView = null;
	List<String> mList = new ArrayList<String>();
	List<Integer> iconList = new ArrayList<Integer>();
	private ResourceListAdapter adapter = null;
	
	public ResourceSelectorDialog(final Context context) {
        this.context = context;
        dialog = new Dialog(context, R.style.dialog_push_right);
        dialog.setContentView(R.layout.media_dialog_resource_selector);
        this.listView = (ListView)(dialog.findViewById(R.id.mediaResourceList));
        
        adapter = new ResourceListAdapter(this);
        this.listView.setAdapter(adapter);
        this.listView.setOnItemClickListener(new ResourceItemClickListener(this));
        
        this.layoutWindow();
        dialog.setCanceledOnTouchOutside(true);
	}
	
	public void layoutWindow() {
		DisplayMetrics dm = this.context.getResources().getDisplayMetrics();
		
		Rect localRect = new Rect();
		((Activity)(this.context)).getWindow().getDecorView().getWindowVisibleDisplayFrame(localRect);
		// The top of the visible frame is taken as the status bar height.
		int statusBarHeight = localRect.top;
		
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)listView.getLayoutParams();
		// The list fills the screen less 48 dp and the status bar. On a 1920 px high screen where
		// 48 dp is 144 px and the status bar is 72 px, that is 1704 px.
		lp.height = dm.heightPixels 
					- MediaViewUtils.dpToPx(this.context, 48)
					- statusBarHeight;
		listView.setLayoutParams(lp);
		
		Window win = dialog.getWindow();
        WindowManager.LayoutParams dialogLp = win.getAttributes();
        // On a 1080 px wide screen where 120 dp is 360 px, x is 360.
        dialogLp.x = (dm.widthPixels - MediaViewUtils.dpToPx(context, 120)) / 2;
        dialogLp.y = 0;

        win.setAttributes(dialogLp);
	}
	
	public void setListener(OnItemSelectedListener listener) {
		this.listener = listener;
	}
	
	public void setItems(List<String> items) {
		mList.clear();
		// Clearing the icons means rows set through setItems draw no icons.
		iconList.clear();
		mList.addAll(items);
		adapter.notifyDataSetInvalidated();
	}
	
	public void setItemsWithIcons(List<String> items,List<Integer> icons) {
		mList.clear();
		iconList.clear();
		mList.addAll(items);
		this.iconList.addAll(icons);
		adapter.notifyDataSetInvalidated();
	}
	
	public void show() {
		dialog.show();
	}
	
	public void dismiss() {
		dialog.dismiss();
	}
	
	public boolean isShowing() {
		return dialog.isShowing();
	}
}
