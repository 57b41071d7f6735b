/*
 * Lays out the repository's history items as a grid of poster tiles with captions, and each tile
 * opens a detail page when tapped. With an empty history, it shows a loading layout and starts an
 * SNS search. SNS events reach dispatch, which forwards one event code to the handler. Tiles
 * repeat in cycles of ten: computeLayout sets the sizes and itemRect places each tile by its
 * index. The SNS listener and poster cache are released with the view, and queued messages with
 * the fragment.
 */
package com.solraren.phone;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solraren.media.MediaInfo;
import com.solraren.media.MediaRepository;
import com.solraren.sns.SNSManager;
import com.solraren.sns.SnsCallback;

import java.util.ArrayList;
import java.util.List;

public class PopularFragment extends Fragment implements View.OnClickListener,
		SnsCallback {

	LinearLayout loadingLayout = null;
	LinearLayout emptyLayout = null;
	static final int MSG_POSTER_LOADED = 0x100;
	static final int MSG_REFRESH_ITEMS = 0x101;
	private List<MediaInfo> items = new ArrayList<MediaInfo>();
	RelativeLayout listArea = null;
	private ImageCache posterCache = null;
	/**
	 * Nulled in onDestroy, after which dispatch stops posting.
	 */
	Handler handler = new PhotoHandler(this);
	/**
	 * Tile sizes in pixels, all set by computeLayout, which must run before itemRect reads them.
	 */
	private int bigWidth = 0;
	private int bigHeight = 0;
	private int midWidth = 0;
	private int smallHeight = 0;
	private int smallWidth = 0;
	private int midHeight = 0;
	private int gap = 0;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View root = inflater.inflate(R.layout.media_fragment_pop, null);
		loadingLayout = (LinearLayout) root
				.findViewById(R.id.mediaPopListWaitforInit);
		emptyLayout = (LinearLayout) root.findViewById(R.id.mediaPopEmpty);

		listArea = (RelativeLayout) root.findViewById(R.id.mediaPopListArea);

		posterCache = new ImageCache(2);
		posterCache.setListener(new HandlerBitmapCallback(this));
		posterCache.setImageWidth(300);

		// Registered with each new view and removed in onDestroyView.
		SNSManager.getInstance().addListener(this);

		List<MediaInfo> r = MediaRepository.getHistory();

		if (r.size() == 0) {

			loadingLayout.setVisibility(View.VISIBLE);
			SNSManager.getInstance().startSearch();
		} else {

			refreshItems();
		}
		return root;
	}

	@Override
	public void onDestroy() {

		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}

		super.onDestroy();
	}

	@Override
	public void onDestroyView() {

		SNSManager.getInstance().removeListener(this);

		if (posterCache != null) {
			posterCache.release();
			posterCache = null;
		}

		items.clear();

		super.onDestroyView();
	}

	/**
	 * Places a tile by slot (position % 10). Slots 0 and 1 stack to the left of big slot 2. Slots
	 * 3 and 4 split a row in half. Big slot 5 has 6 and 7 stacked to its right. Slots 8 and 9
	 * split the last row.
	 */
	private Rect itemRect(int position) {

		int x = 0;
		int y = 0;
		int w = 0;
		int h = 0;

		// Height of one ten-tile cycle: two bands, each a big row, a gap and a small row, plus
		// gaps.
		int tileSize = (bigHeight + gap + smallHeight) * 2 + gap;
		int cycle = position / 10;

		switch (position % 10) {

		case 0: {
			x = gap;
			y = 0;
			w = smallWidth;
			h = midHeight;
		}
			break;
		case 1: {
			x = gap;
			y = midHeight + gap;
			w = smallWidth;
			h = midHeight;
		}
			break;
		case 2: {
			x = gap + gap + smallWidth;
			y = 0;
			w = bigWidth;
			h = bigHeight;
		}
			break;
		case 3: {
			x = gap;
			y = bigHeight + gap;
			w = midWidth;
			h = smallHeight;
		}
			break;
		case 4: {
			x = gap + gap + midWidth;
			y = bigHeight + gap;
			w = midWidth;
			h = smallHeight;
		}
			break;
		case 5: {
			x = gap;
			y = bigHeight + gap * 2 + smallHeight;
			w = bigWidth;
			h = bigHeight;
		}
			break;
		case 6: {
			x = bigWidth + gap * 2;
			y = bigHeight + gap * 2 + smallHeight;
			w = smallWidth;
			h = midHeight;
		}
			break;
		case 7: {
			x = bigWidth + gap * 2;
			y = bigHeight + gap * 3 + smallHeight + midHeight;
			w = smallWidth;
			h = midHeight;
		}
			break;
		case 8: {
			x = gap;
			y = bigHeight * 2 + smallHeight + gap * 3;
			w = midWidth;
			h = smallHeight;
		}
			break;
		case 9: {
			x = gap + gap + midWidth;
			y = bigHeight * 2 + smallHeight + gap * 3;
			w = midWidth;
			h = smallHeight;
		}
			break;
		default:
			break;
		}

		// Shifts the tile down by whole cycles plus one leading gap. For example, position 13 is
		// slot 3 of cycle 1, so y = bigHeight + gap + tileSize + gap.
		y += tileSize * cycle + gap;
		return new Rect(x, y, x + w, y + h);
	}

	private View createItemView(LayoutInflater inf, int pos, MediaInfo m) {

		View v = inf.inflate(R.layout.media_pop_item, null);
		ImageView iv = (ImageView) v.findViewById(R.id.item_imageView);

		if (m.picUrl != null && m.picUrl.length() > 0) {

			Bitmap b = posterCache.get(pos, m.picUrl);

			if (b != null) {
				iv.setImageBitmap(b);
			} else {
				posterCache.load(pos, m.picUrl);
				iv.setImageResource(R.drawable.common_default_poster);
			}
		} else {
			iv.setImageResource(R.drawable.common_default_poster);
		}

		// The same viewer-count text is put in front of every caption.
		String online = "1000+";
		TextView tv = (TextView) v.findViewById(R.id.item_textView);
		tv.setText(online + " 在线" + " @" + m.title);

		// The tag is the index into items, read back in onClick.
		v.setTag(pos);
		v.setClickable(true);
		v.setOnClickListener(this);
		return v;
	}

	/**
	 * Copies the current history into items. If it has any entries, every tile is rebuilt with
	 * sizes recomputed from the display; otherwise the empty layout is shown. Both branches hide
	 * the loading layout.
	 */
	final void refreshItems() {

		items.clear();
		List<MediaInfo> r = MediaRepository.getHistory();
		items.addAll(r);

		if (items.size() > 0) {

			emptyLayout.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.GONE);

			computeLayout();
			listArea.removeAllViews();

			LayoutInflater inf = LayoutInflater.from(getActivity());

			for (int i = 0; i < items.size(); i++) {

				MediaInfo m = items.get(i);
				View v = createItemView(inf, i, m);
				Rect rect = itemRect(i);
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
						rect.width(), rect.height());
				lp.topMargin = rect.top;
				lp.leftMargin = rect.left;

				listArea.addView(v, lp);
			}
		} else {
			emptyLayout.setVisibility(View.VISIBLE);
			loadingLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {

		int position = (Integer) v.getTag();
		// Ignores tags outside items, for example after items were cleared in onDestroyView.
		if (position >= 0 && position < items.size()) {

			MediaInfo info = items.get(position);

			Intent i = new Intent(getActivity(), ActivityMediaDetailNew.class)
					.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.putExtra("typeId", info.mediaTypeId);
			i.putExtra("mid", info.id);
			getActivity().startActivity(i);

			getActivity().overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
		}
	}

	/**
	 * Derives tile sizes from the display, minus 100 dp of height, with a 10 dp gap. For example,
	 * at 1080x1920 with the gap at 30 px and 100 dp at 300 px: tileW 990 and tileH 1590, giving
	 * bigWidth 660, smallWidth 330, bigHeight 908, smallHeight 681, midHeight 439 and midWidth
	 * 495. Two mid tiles plus a gap equal one big height (439 * 2 + 30 = 908).
	 */
	private void computeLayout() {

		DisplayMetrics dm = getActivity().getResources().getDisplayMetrics();
		int w = dm.widthPixels;
		int h = dm.heightPixels;

		h -= MediaViewUtils.dpToPx(getActivity(), 100);
		
		int g = MediaViewUtils.dpToPx(getActivity(), 10);
		int tileW = w - g * 3;
		int tileH = h - g;

		gap = g;

		bigWidth = tileW * 2 / 3;
		smallWidth = tileW * 1 / 3;
		bigHeight = tileH * 4 / 7;
		smallHeight = tileH * 3 / 7;
		midHeight = (bigHeight - g) / 2;
		midWidth = tileW / 2;
	}

	@Override
	public void dispatch(int what, int arg1, int arg2, Object obj) {

		// only the "popular list ready" event is forwarded
		if (what == 161021973) {

			if (handler != null) {
				// Copies the event fields into a Message so the handler processes the event on its
				// own thread.
				Message m = new Message();
				m.what = what;
				m.arg1 = arg1;
				m.arg2 = arg2;
				m.obj = obj;
				handler.sendMessage(m);
			}
		}
	}
}
