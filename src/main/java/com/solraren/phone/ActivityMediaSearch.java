/*
 * Search entry screen: shows search history and hot keywords as grids, and suggestions in a list.
 * startSearch sends the typed text to the suggest URL through searchRequest, and showPopWords
 * shows or hides the suggestion list depending on the words given. openResult opens
 * ActivityMediaSearchResult, stores the keyword in history and schedules a history redraw. Redraws
 * go through handler messages using the what codes below. onDestroy flushes the history, stops the
 * loader and clears the handler, leaving it null.
 */
package com.solraren.phone;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.solraren.common.ImageLoader;
import com.solraren.common.UrlParams;
import com.solraren.fetch.FetchListener;
import com.solraren.fetch.PushFetchThread;
import com.solraren.media.KeywordStore;
import com.solraren.media.MediaRepository;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 输入搜索的关键词
 */
public class ActivityMediaSearch extends Activity implements
         View.OnClickListener {
    private ImageButton backButton = null;
    private TextView historyTitle = null;
    private Button trashButton= null;
    private TextView hotKeywordsTitle = null;
    GridView hotKeywordsGrid = null;
    GridView historyGrid = null;
    EditText searchInput = null;
    ListView popWordsList = null; // 搜索提示词列表
    List<String> popWords = new ArrayList<String>();
    private PopWordsAdapter popWordsAdapter = null;
    List<String> hotKeywords = null;
    private KeywordStore searchHistory = null;
    List<String> history = null;
    
    /**
     * Message codes for handler. hotKeywordsWhat is sent 100 ms after onCreate when the repository
     * has no hot keywords yet; showHotKeywordsWhat is sent when a keyword fetch finishes.
     */
    static final int hotKeywordsWhat = 0x100;
    static final int showHotKeywordsWhat = 0x101;
    static final int popWordsWhat = 0x102;
    static final int showHistoryWhat = 0x103;
    private final int featureNoTitle = 1;
    
	/**
	 * Started in onCreate and stopped in onDestroy. startSearch sends suggest requests through it,
	 * passing handler as the receiver.
	 */
	private ImageLoader searchRequest = null;
    
    Handler handler = new MediaSearchHandler(this);
    
    final void startSearch(String keyword) {
    	// Null or blank text sends no request and hides the suggestion list instead.
    	if (keyword != null && keyword.trim().length() != 0) {
        	String searchUrl = ApiUrls.getSuggestUrl();
            String s = keyword.trim();
        	try {
    			// The keyword is UTF-8 percent-encoded for the kw parameter. If encoding throws,
    			// the trimmed text is sent as is.
    			s = URLEncoder.encode(s, "UTF-8");
    		} catch (Exception e) {
    		}
        	String url = UrlParams.setParam(searchUrl, "kw", s);
        	searchRequest.load(handler, url, 1, 1);
    	} else {
    		if (popWordsList.getVisibility() != View.GONE) {
    			popWordsList.setVisibility(View.GONE);
    		}
    	}
    }
    
    final void showPopWords(List<String> wordsList) {
    	if (wordsList != null && wordsList.size() > 0) {
    		// Copied into popWords because that is the list popWordsAdapter reads.
    		popWords.clear();
    		popWords.addAll(wordsList);
        	popWordsAdapter.notifyDataSetInvalidated();
        	if (popWordsList.getVisibility() != View.VISIBLE) {
        		popWordsList.setVisibility(View.VISIBLE);
        	}
    	} else {
    		if (popWordsList.getVisibility() != View.GONE) {
    			popWordsList.setVisibility(View.GONE);
    		}
    	}
    }
    
    final void openResult(String keyword) {
    	// Unlike startSearch, the keyword is not trimmed here; only null or empty is rejected.
    	if(keyword != null && keyword.length() != 0) {
    		Intent intent = new Intent(this, ActivityMediaSearchResult.class);
    		intent.putExtra("KEYWORD", keyword);
    		this.startActivity(intent);
    		
    		if (searchHistory != null) {
    			searchHistory.addKeyword(keyword);
    		}
    		
    		if (popWordsList.getVisibility() != View.GONE) {
    			popWordsList.setVisibility(View.GONE);
    		}
    		
    		// Drop any pending history message first, so repeated calls give one message 200 ms after
    		// the last.
    		handler.removeMessages(showHistoryWhat);
    		handler.sendEmptyMessageDelayed(showHistoryWhat  , 200);
    	}
    }
    
    final void showHotKeywords() {
    	// Reread on each call, so keywords the repository gained since onCreate show up.
    	hotKeywords = MediaRepository.getKeywords();
    	KeywordGridAdapter kgadapter = new KeywordGridAdapter(this,
    			this, hotKeywords);
    	hotKeywordsGrid.setAdapter(kgadapter);
    }
    
    final void showHistory() {
    	// A new adapter is built each call so the grid reflects the store's current list.
    	history = searchHistory.getKeywords();
    	KeywordGridAdapter kgadapter = new KeywordGridAdapter(this, this,
				history);
    	historyGrid.setAdapter(kgadapter);
    }
    
    final void fetchHotKeywords() {
    	PushFetchThread pft = new PushFetchThread(this, null);
    	// A listener of its own: FetchListener.onStart() would clash with Activity.onStart().
    	pft.setListener(new FetchListener() {
    		public void onStart() { onFetchStart(); }
    		public void onFinish() { ActivityMediaSearch.this.onFinish(); }
    	});
    	pft.startFetch();
    }
    
    private void closeWithAnimation() {
		this.finish();
		this.overridePendingTransition(R.anim.push_right_out,
				R.anim.push_right_in);

	}
	
	public void onFetchStart() {
	}
	
	public void onFinish() {
		// handler is null after onDestroy, so a fetch that finishes late does nothing.
		if (handler != null) {
			handler.sendEmptyMessage(showHotKeywordsWhat);
		}
	}
	
	@Override
	public void onBackPressed() {
		closeWithAnimation();
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == backButton.getId()) {
			closeWithAnimation();
		} else if (v.getId() == trashButton.getId()) {
			// 清除历史
			searchHistory.clear();
			// As in openResult, pending history messages are collapsed into one sent 200 ms later.
			handler.removeMessages(showHistoryWhat);
    		handler.sendEmptyMessageDelayed(showHistoryWhat  , 200);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFormat(PixelFormat.TRANSLUCENT);
		setContentView(R.layout.activity_media_search);
		backButton = (ImageButton) findViewById(R.id.mediaSearchBack);
		backButton.setOnClickListener(this);
	
		this.historyTitle = (TextView) this.findViewById(R.id.mediaSearchHistoryTitle);
		this.hotKeywordsTitle = (TextView) this.findViewById(R.id.mediaSearchHotKeywordsTitle);
		this.trashButton = (Button) this.findViewById(R.id.mediaSearchHistoryTrash);
		MediaViewUtils.setDrawableLeft(this, historyTitle, R.drawable.media_video_type_bg, 6, 22);
		MediaViewUtils.setDrawableLeft(this, hotKeywordsTitle, R.drawable.media_video_type_bg, 6, 22);
		
		MediaViewUtils.setDrawableLeft(this, trashButton, R.drawable.common_icon_trash, 22, 22);
		
		this.trashButton.setOnClickListener(this);
		
		hotKeywordsGrid = (GridView) this.findViewById(R.id.mediaSearchHotKeywords);
		historyGrid = (GridView) this.findViewById(R.id.mediaSearchHistory);
		hotKeywordsGrid.setOnItemClickListener(new SearchItemClickListener(this));
		historyGrid.setOnItemClickListener(new SearchItemClickListener(this));
				
		
		
		searchInput = (EditText)this.findViewById(R.id.mediaSearchInput);
		searchInput.setOnKeyListener(new SearchKeyListener(this));
		searchInput.addTextChangedListener(new SearchInputWatcher(this));
		popWordsList = (ListView)this.findViewById(R.id.mediaSearchPopWords);
		popWordsAdapter = new PopWordsAdapter(this, this, popWords);
		popWordsList.setAdapter(popWordsAdapter);
		
		// 推荐词显示到一个列表
		popWordsList.setOnItemClickListener(new SearchItemClickListener(this));

		// History is loaded before showHistory reads it; onDestroy calls flush on the same store.
		searchHistory = new KeywordStore(this, "search_history");
		searchHistory.load();
		showHistory();
		
		hotKeywords = MediaRepository.getKeywords();
		// If the repository is still empty, a delayed message is sent instead of drawing an empty
		// grid.
		if (hotKeywords.size() == 0) {
			handler.sendEmptyMessageDelayed(hotKeywordsWhat, 100);
		} else {
			showHotKeywords();
		}
		searchRequest = new ImageLoader();
		searchRequest.start();
	}
	
	@Override
	protected void onDestroy() {
		// History is flushed before the loader and handler are torn down.
		if (searchHistory != null) {
			searchHistory.flush();
		}
		if(searchRequest != null) {
			searchRequest.stop();
			searchRequest = null;
		}
		if(handler != null) {
			// Clearing queued messages stops delayed history or hot-keyword redraws from running
			// after destroy. The null left behind makes onFinish skip its message.
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean action = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: { // 如果有推荐词，先隐藏推荐词列表，否则直接退出Activity
			// Back while suggestions are shown only hides them, and the key counts as handled
			// because action stays true. The next back goes to default handling.
			if (popWordsList.getVisibility() != View.GONE) {
				popWordsList.setVisibility(View.GONE);
			} else {
				action = super.onKeyDown(keyCode, event);
			}
		}
			break;
		default:
			action = super.onKeyDown(keyCode, event);
		}
		return action;
	}
}
