package com.solraren.phone;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.solraren.common.ImageLoader;
import com.solraren.media.MediaCategory;
import com.solraren.media.MediaRepository;

import java.util.ArrayList;
import java.util.List;

/**
 * The "hot" home page: one horizontal poster row per catalogue category. The categories come from
 * MediaRepository, or are fetched (request id 256) when the splash did not load them. The mark
 * bar at the right edge shows which row is at the top of the page: the page is split into one
 * segment per row, and the bar covers the segment of markPosition.
 */
public class DownloadFragment extends Fragment {

	/** Poster column width in dp. */
	private static final int POSTER_WIDTH = 110;

	int markPosition = 0;
	int shownMarkPosition = -1;
	View markBar = null;

	private final DownloadPanelHandler handler = new DownloadPanelHandler(this);
	private final List<ImageGridAdapter> adapters = new ArrayList<ImageGridAdapter>();
	private final List<View> rows = new ArrayList<View>();
	private ImageLoader loader = null;
	private ScrollView scrollView = null;
	private LinearLayout rowsLayout = null;
	private View loadingView = null;
	private View failedView = null;
	private boolean resumed = false;

	private final ViewTreeObserver.OnScrollChangedListener scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
		public void onScrollChanged() {
			int y = scrollView.getScrollY();
			int position = 0;
			while (position < rows.size() - 1 && rows.get(position).getBottom() <= y) {
				position++;
			}
			markPosition = position;
			handler.sendEmptyMessage(256);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.media_fragment_hot, container, false);
		scrollView = (ScrollView) view.findViewById(R.id.mediaHotScroll);
		rowsLayout = (LinearLayout) view.findViewById(R.id.mediaHotRows);
		markBar = view.findViewById(R.id.mediaHotMarkBar);
		loadingView = view.findViewById(R.id.mediaHotLoading);
		failedView = view.findViewById(R.id.mediaHotFailed);
		failedView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				requestCategories();
			}
		});
		scrollView.getViewTreeObserver().addOnScrollChangedListener(scrollListener);

		if (MediaRepository.getCategories().size() > 0) {
			onCategoriesLoaded();
		} else {
			requestCategories();
		}
		return view;
	}

	private void requestCategories() {
		loadingView.setVisibility(View.VISIBLE);
		failedView.setVisibility(View.GONE);
		if (loader == null) {
			loader = new ImageLoader();
			loader.start();
		}
		loader.load(handler, ApiUrls.getHotMediaUrl(), 256, 1);
	}

	/** Builds the rows and marks the posters of the first screen width ready to load. */
	void onCategoriesLoaded() {
		if (rowsLayout == null) {
			return;
		}
		loadingView.setVisibility(View.GONE);
		failedView.setVisibility(View.GONE);
		releaseRows();
		final int posterPx = MediaViewUtils.dpToPx(getActivity(), POSTER_WIDTH);
		final int screenWidth = getResources().getDisplayMetrics().widthPixels;
		for (MediaCategory category : MediaRepository.getCategories()) {
			if (category.medias == null || category.medias.isEmpty()) {
				continue;
			}
			View row = MediaViewUtils.createRow(getActivity(), category, POSTER_WIDTH, adapters);
			rowsLayout.addView(row);
			rows.add(row);
			if (resumed) {
				adapters.get(adapters.size() - 1).start();
			}
		}
		markPosition = 0;
		// The bar is sized, and the posters' slots exist, once the rows are laid out.
		scrollView.post(new Runnable() {
			public void run() {
				if (markBar == null) {
					return;
				}
				for (ImageGridAdapter adapter : adapters) {
					for (int i = 0; i < adapter.getCount() && i * posterPx < screenWidth; i++) {
						adapter.markReady(i);
					}
				}
				handler.sendEmptyMessage(257);
				handler.sendEmptyMessage(256);
			}
		});
	}

	void onRequestFailed() {
		if (loadingView != null) {
			loadingView.setVisibility(View.GONE);
			failedView.setVisibility(View.VISIBLE);
		}
	}

	/** One segment of the page height per row, at the top; hidden with fewer than two rows. */
	void resetMarkBar() {
		if (markBar == null) {
			return;
		}
		int count = rows.size();
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) markBar.getLayoutParams();
		params.height = (count > 0) ? scrollView.getHeight() / count : 0;
		markBar.setLayoutParams(params);
		markBar.setTranslationY(0);
		markBar.setVisibility((count > 1) ? View.VISIBLE : View.GONE);
	}

	void updateMarkBar(int barHeight, int position) {
		markBar.setTranslationY(barHeight * position);
	}

	private void releaseRows() {
		for (ImageGridAdapter adapter : adapters) {
			adapter.release();
		}
		adapters.clear();
		rows.clear();
		rowsLayout.removeAllViews();
	}

	@Override
	public void onResume() {
		super.onResume();
		resumed = true;
		for (ImageGridAdapter adapter : adapters) {
			adapter.start();
		}
	}

	@Override
	public void onPause() {
		resumed = false;
		for (ImageGridAdapter adapter : adapters) {
			adapter.stop();
		}
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		handler.removeCallbacksAndMessages(null);
		if (loader != null) {
			loader.stop();
			loader = null;
		}
		scrollView.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
		releaseRows();
		rowsLayout = null;
		markBar = null;
		super.onDestroyView();
	}
}
