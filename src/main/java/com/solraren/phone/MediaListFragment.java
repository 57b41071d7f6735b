/*
 * Shows one media type as a paged poster grid fetched from the search API, with a new/hot order
 * toggle and genre, region and year filters. pageLoader sends page requests with handler as the
 * target, and MediaListHandler appends each parsed page and clears the loading state. A change of
 * filter or order posts a delayed refresh, and reload then drops everything in flight and starts
 * again from page 0. The loaders are created in onCreateView and stopped in onDestroyView.
 */
package com.solraren.phone;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.solraren.common.FilterDialog;
import com.solraren.common.FilterSelectListener;
import com.solraren.common.ImageLoader;
import com.solraren.common.UrlParams;
import com.solraren.media.MediaCategories;
import com.solraren.media.MediaInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressLint("ValidFragment")
public class MediaListFragment extends Fragment
	implements View.OnClickListener, AdapterView.OnItemClickListener,
	RadioGroup.OnCheckedChangeListener, FilterSelectListener {
	
	/**
	 * Sent as the mt parameter and to the detail screen; the values 8 and 10 switch to landscape
	 * posters in two columns.
	 */
	private int mediaType = 0;
	
	/**
	 * These filters are null when All is chosen and are then left out of the request URL.
	 */
	private String categoryId = null;
	private String areaId = null;
	private String yearFilter = null;
	private String order = "time";
	
	/**
	 * This is the zero-based page to request next; MediaGridAdapter increments it before a
	 * load-more message, and reload resets it to 0.
	 */
	int pageNumber = 0;
	/**
	 * A page shorter than 21 entries marks the end in MediaListHandler.
	 */
	private final int pageSize = 21;
	boolean reachedEnd = false;
	/**
	 * True while a page request is outstanding; loadNextPage refuses to start another until the
	 * handler clears it.
	 */
	boolean loading = false;
	/**
	 * Created in onCreateView and set to null in onDestroyView; loadNextPage does nothing while it
	 * is null.
	 */
	private ImageLoader pageLoader = null;
	
	static final int loadMoreWhat = 256;
	static final int posterWhat = 257;
	static final int refreshWhat = 258;
	
	List<MediaInfo> items = new ArrayList<MediaInfo>();
	private GridView gridView = null;
	MediaGridAdapter adapter = null;
	private LinearLayout loadingMoreView = null;
	private LinearLayout initLoadingView = null;
	
	// 分类
	private RadioGroup categoryGroup = null;
	private RadioButton newButton = null;
	private RadioButton hotButton = null;
	
	// 过滤选择
	private Button filterButton = null;
	private FilterDialog filterDialog = null;
	
	ImageCache imageLoader = null;
	
	Handler handler = null;
	
	public MediaListFragment(int mediaType) {
		this.mediaType = mediaType;
		handler = new MediaListHandler(this);
	}
	
	/**
	 * Builds the groups in the order genre, region, year, each with All at index 0;
	 * onFilterSelected relies on this order and on the offset of one.
	 */
	private void initFilters() {
		String all = getResources().getString(R.string.media_filter_all);
		Integer[] catIds = MediaCategories.genreIds(this.mediaType);
		List<String> cats = new ArrayList<String>();
		cats.add(all);
		for (Integer ci : catIds) {
			cats.add(MediaCategories.genreName(ci));
		}
		filterDialog.addGroup(getResources().getString(R.string.media_filter_type), cats, 0);
		
		Integer[] areaIds = MediaCategories.regionIds();
		List<String> areas = new ArrayList<String>();
		areas.add(all);
		for (Integer ai : areaIds) {
			areas.add(MediaCategories.regionName(ai));
		}
		filterDialog.addGroup(getResources().getString(R.string.media_filter_area), areas, 0);
		
		List<String> years = new ArrayList<String>();
		// Date.getYear counts from 1900. Years run down to 2000 from the current year, which is
		// clamped to at least 2014, so the shortest group is All plus 15 years.
		int year = new Date().getYear() + 1900;
		if (year < 2014) year = 2014;
		years.add(all);
		int ys = year;
		while (ys >= 2000) {
			years.add(Integer.toString(ys));
			ys--;
		}
		filterDialog.addGroup(getResources().getString(R.string.media_filter_year), years, 0);
	}
	
	// media types 8 and 10 use landscape posters
	final boolean isHorizontalPoster() {
		return (mediaType == 8 || mediaType == 10);
	}
	
	/**
	 * Page requests are cancelled and queued messages removed before items are cleared, so queued
	 * replies and load-more messages from the old query are not applied. loading is reset because
	 * loadNextPage refuses while it is set.
	 */
	final void reload() {
		pageLoader.cancelAll();
		handler.removeCallbacksAndMessages(null);
		loading = false;
		items.clear();
		adapter.notifyDataSetInvalidated();
		imageLoader.clear();
		pageNumber = 0;
		reachedEnd = false;
		loadNextPage();
	}
	
	/**
	 * Page 0 shows the full-screen loading view, and later pages show the footer view.
	 */
	private void showLoading() {
		if (pageNumber == 0) {
			if (initLoadingView.getVisibility() != View.VISIBLE) {
				initLoadingView.setVisibility(View.VISIBLE);
			}
		} else {
			if (loadingMoreView.getVisibility() != View.VISIBLE) {
				loadingMoreView.setVisibility(View.VISIBLE);
			}
		}
	}
	
	final void hideLoading() {
		if (loadingMoreView.getVisibility() != View.GONE) {
			loadingMoreView.setVisibility(View.GONE);
		}
		if (initLoadingView.getVisibility() != View.GONE) {
			initLoadingView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Each call reflects the current state; for example, type 1 on page 2 sets mt=1, ps=21, pn=2
	 * and order=time.
	 */
	private String buildUrl() {
		String url = ApiUrls.getSearchMediaUrl();
		url = UrlParams.setParam(url, "mt", Integer.toString(mediaType));
		url = UrlParams.setParam(url, "ps", Integer.toString(pageSize));
		url = UrlParams.setParam(url, "pn", Integer.toString(pageNumber));
		
		if (null != categoryId) {
			url = UrlParams.setParam(url, "ct", categoryId);
		}
		if (null != areaId) {
			url = UrlParams.setParam(url, "area", areaId);
		}
		if (null != yearFilter) {
			url = UrlParams.setParam(url, "year", yearFilter);
		}
		if (null != order) {
			url = UrlParams.setParam(url, "order", order);
		}
		
		return url;
	}
	
	/**
	 * Returns false without a request when the end was reached, the view is gone, or a request is
	 * running; otherwise it marks loading and requests pageNumber.
	 */
	final boolean loadNextPage() {
		if (reachedEnd) {
			return false;
		}
		if (null == pageLoader) {
			return false;
		}
		if (loading) {
			return false;
		}
		
		loading = true;
		
		showLoading();
		
		pageLoader.load(handler, buildUrl(), pageNumber, 1);
		
		return true;
	}
	
	@Override
	public void onFilterSelected(List<Integer> selected, List<String> text) {
		// Expects one index per group in initFilters order; an index of k above 0 maps to array
		// slot k-1, so genre index 3 picks genreIds(mediaType)[2].
		if (selected.size() < 3 || text.size() < 3) {
			return;
		}
		if (selected.get(0) == 0) {
			categoryId = null;
		} else {
			categoryId = Integer.toString(MediaCategories.genreIds(mediaType)[selected.get(0) - 1]);
		}
		if (selected.get(1) == 0) {
			areaId = null;
		} else {
			areaId = Integer.toString(MediaCategories.regionIds()[selected.get(1) - 1]);
		}
		if (selected.get(2) == 0) {
			yearFilter = null;
		} else {
			yearFilter = text.get(2);
		}
		// Replacing any pending refresh folds quick changes into one reload 200 ms later.
		handler.removeMessages(refreshWhat);
		handler.sendEmptyMessageDelayed(refreshWhat, 200);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		String od = "time";
		if (checkedId == R.id.radioButton_hot) {
			od = "hot";
		}
		if (!order.equals(od)) {
			order = od;
			handler.removeMessages(refreshWhat);
			handler.sendEmptyMessageDelayed(refreshWhat, 200);
		}
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == filterButton.getId()) {
			if (filterDialog.isShowing()) {
				filterDialog.dismiss();
			} else {
				filterDialog.show();
			}
			return;
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState) {
		View holder = inflater.inflate(R.layout.media_fragment_itemlist, null);
		
		imageLoader = new ImageCache(3);
		imageLoader.setListener(new MediaImageCallback(this));
		imageLoader.setImageWidth(300);
		
		gridView = (GridView) holder.findViewById(R.id.mediaItemListGrid);
		adapter = new MediaGridAdapter(this, getActivity());
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
		
		if (isHorizontalPoster()) {
			gridView.setNumColumns(2);
		} else {
			gridView.setNumColumns(3);
		}
		
		loadingMoreView = (LinearLayout) holder.findViewById(R.id.mediaItemListMoreDowning);
		initLoadingView = (LinearLayout) holder.findViewById(R.id.mediaItemListWaitforInit);
		
		categoryGroup = (RadioGroup) holder.findViewById(R.id.radioGroup_categoryDetail);
		newButton = (RadioButton) categoryGroup.findViewById(R.id.radioButton_new);
		hotButton = (RadioButton) categoryGroup.findViewById(R.id.radioButton_hot);
		// The button is checked before the listener is set, so this initial state posts no
		// refresh.
		newButton.setChecked(true);
		categoryGroup.setOnCheckedChangeListener(this);
		
		filterButton = (Button) holder.findViewById(R.id.button_filter);
		filterButton.setOnClickListener(this);
		filterDialog = new FilterDialog(getActivity());
		initFilters();
		filterDialog.setListener(this);
		
		pageLoader = new ImageLoader();
		pageLoader.start();
		
		// The first page is requested only once pageLoader exists, because loadNextPage returns
		// false while it is null.
		loadNextPage();
		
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
		if (pageLoader != null) {
			pageLoader.stop();
			pageLoader = null;
		}
		items.clear();
		if (imageLoader != null) {
			imageLoader.release();
			imageLoader = null;
		}
		super.onDestroyView();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (position < 0 || position >= items.size()) {
			return;
		}
		MediaInfo item = items.get(position);
		Intent intent = new Intent(getActivity(), ActivityMediaDetailNew.class)
			.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("typeId", Integer.toString(mediaType));
		intent.putExtra("mid", item.id);
		getActivity().startActivity(intent);
		getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	
}
