/*
 * Shows a dialog listing a media item's episodes, with one marked as current. The constructor
 * parses the episode number string, which chooses compact or wide rows. setEpisodes hands the list
 * to EpisodeAdapter and scrolls to the selection, and showDialog sizes the list to the screen
 * before showing it. Taps and scrolls are reported to the EpisodeSelectorListener.
 */
package com.solraren.phone;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.widget.AbsListView;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;

import com.solraren.media.Episode;

import java.util.List;

public class EpisodeSelector implements AbsListView.OnScrollListener {
    EpisodeSelectorListener listener = null;
    Context context = null;
    
    private Dialog dialog = null;
    private ListView listView = null;
    List<Episode> episodes = null;
    private EpisodeAdapter adapter = null;
    
    /**
     * Holds the number parsed from the constructor argument, or 1 when the argument is missing or
     * not a number.
     */
    private int episodeNo = 1;
    int selectedIndex = -1;
    
    public EpisodeSelector(Context formContext, String formEpisodeNo) {
        context = formContext;
        
        try {
            episodeNo = Integer.parseInt(formEpisodeNo);
        } catch (Exception e) {
            episodeNo = 1;
        }
        
        dialog = new Dialog(formContext, R.style.dialog_translucent);
        dialog.setContentView(R.layout.media_dialog_episode_selector);
        
        listView = (ListView) dialog.findViewById(R.id.mediaEpisodeList);
        
        adapter = new EpisodeAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new EpisodeItemClickListener(this));
        listView.setOnScrollListener(this);
        
        dialog.setCanceledOnTouchOutside(true);
    }
    
    final boolean isWideLayout(){
        // Values 1, 2, 3 and 8 use compact rows; any other value, for example 5, uses left-aligned
        // wide rows.
        return episodeNo != 1 && episodeNo !=2 && episodeNo != 3 && episodeNo != 8;
    }
    
    public void updateSize() {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        
        Rect frame = new Rect();
        Activity activity=(Activity) context;
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = frame.top;
        
        // set height
        LayoutParams params = (LayoutParams) listView.getLayoutParams();
        // The height fills the screen minus the status bar and 88 dp, and the width leaves 80 dp;
        // the cast above needs an Activity context.
        params.height = dm.heightPixels - MediaViewUtils.dpToPx(context, 88.0f) - statusBarHeight;
        params.width = dm.widthPixels - MediaViewUtils.dpToPx(context, 80.0f);
        listView.setLayoutParams(params);
    }
    
    public void setListener(EpisodeSelectorListener onlistener) {
        listener = onlistener;
    }
    
    public void setEpisodes(List<Episode> episodes, int newSelectedIndex) {
        // The list is kept by reference, not copied.
        this.episodes = episodes;
        selectedIndex = newSelectedIndex;
        adapter.notifyDataSetInvalidated();
        // Places the selected row 40 px below the top of the list.
        listView.setSelectionFromTop(selectedIndex, 40);
    }
    
    public void showDialog() {
        updateSize();
        dialog.show();
    }
    
    public void dismiss() {
        dialog.dismiss();
    }
    
    public boolean isShowing() {
        return dialog.isShowing();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        // Every scroll callback is passed on unfiltered when a listener is set.
        if(listener != null)
            listener.onScrolled();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        
    }
}
