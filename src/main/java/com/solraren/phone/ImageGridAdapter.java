/*
 * Adapts a list of media to poster grid cells and loads their thumbnails one request at a time.
 * getView creates a slot per position and records every inflated cell; markReady and markNotReady
 * flag which slots may load, and loadNext picks the next eligible slot round-robin and asks the
 * ImageLoader for it. setBitmap later installs the result on every cell showing that position.
 * start must run before any load happens, and stop or release drop the bitmaps.
 */
package com.solraren.phone;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solraren.common.ImageLoader;
import com.solraren.media.MediaInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ImageGridAdapter extends BaseAdapter
{
	final int maxLoads = 3;
	/**
	 * One slot per adapter position, guarded by its own lock; setBitmap takes the views lock while
	 * holding this one.
	 */
	private Map<Integer, ImageSlot> states = new HashMap<Integer, ImageSlot>();
	/**
	 * Every cell view ever inflated, so setBitmap can reach all cells whose holder currently shows
	 * a position.
	 */
	private List<View> views = new ArrayList<View>();
	private ImageLoader imageLoader = null;
	boolean active = false;
	private int nextIndex = 0;
	private final int MSG_LOAD = 0x101;
	private Handler handler = new ThumbHandler(this);
	private LayoutInflater inflater;
	private List<MediaInfo> items;

	public ImageGridAdapter(Context context, List<MediaInfo> media)
	{
		inflater = LayoutInflater.from(context);
		items = media;
	}

	private ImageSlot getState(Integer position)
	{
		ImageSlot state = null;
		synchronized (states)
		{
			state = states.get(position);
		}
		return state;
	}

	private void addView(View view)
	{
		synchronized (views)
		{
			views.add(view);
		}
	}

	private void createState(Integer position, String picUrl)
	{
		synchronized (states)
		{
			ImageSlot state = new ImageSlot(this);
			state.position = position;
			state.url = picUrl;
			state.bitmap = null;
			state.loaded = false;
			state.state = 0;
			state.pending = false;

			states.put(position, state);
		}
	}

	/**
	 * Returns true only if some cell currently shows this position; the bitmap is stored even when
	 * none does, and the old bitmap is recycled only after the cells point at the new one.
	 */
	boolean setBitmap(int position, Bitmap bitmap)
	{
		int count = 0;
		synchronized (states)
		{
			if (active == false)
			{
				return false;
			}
			// update all associated views
			ImageSlot state = states.get(position);
			if (state == null)
			{
				return false;
			}
			Bitmap oldBitmap = state.bitmap;
			state.bitmap = bitmap;
			state.loaded = false;
			synchronized (views)
			{
				for (View view : views)
				{
					ViewHolder holder = (ViewHolder) view.getTag();
					if (holder.position == position)
					{
						holder.imageView.setImageBitmap(bitmap);
						count++;
					}
				}
			}
			if (oldBitmap != null)
			{
				oldBitmap.recycle();
			}
		}
		return count > 0;
	}

	/**
	 * Clears the in-flight mark so the slot can be tried again, and counts the failure; loadNext
	 * skips a slot after three failures.
	 */
	final void recordFailure(int position)
	{
		ImageSlot state = getState(position);
		state.loaded = false;
		state.state += 1;
	}

	/**
	 * Views get the default poster before bitmaps are recycled, so none draws a recycled bitmap.
	 * Every slot keeps its ready flag, so start reloads the ready ones. Slots without a bitmap also
	 * keep their failure count.
	 */
	private void clearImages()
	{
		synchronized (views)
		{
			for (View v : views)
			{
				try
				{
					ViewHolder holder = (ViewHolder) v.getTag();
					if (holder.imageView != null)
					{
						holder.imageView.setImageResource(R.drawable.common_default_poster);
					}
				}
				catch (Exception e)
				{}
			}
		}
		synchronized (states)
		{
			for (Integer position : states.keySet())
			{
				ImageSlot state = states.get(position);
				if (state != null)
				{
					state.loaded = false;
					if (state.bitmap != null)
					{
						state.bitmap.recycle();
						state.bitmap = null;
						state.state = 0;
					}
				}
			}
		}
	}

	final void loadNext()
	{
		// Dropping any queued MSG_LOAD first keeps at most one pending.
		handler.removeMessages(MSG_LOAD);
		if (active == false)
		{
			return;
		}
		if (LoadPermit.peekInstance().isNetworkAvailable() == false)
		{
			return;
		}
		// Only one request is issued per call. Example: with five slots and nextIndex 3, the scan
		// checks array indices 3, 4, 0, 1, 2; if index 0 qualifies it is requested and nextIndex
		// becomes 1.
		int loads = 1;
		while (loads > 0)
		{
			Set<Integer> positions = states.keySet();
			// No cell has been laid out yet, so try again after 100 ms.
			if (positions.size() == 0)
			{
				handler.sendEmptyMessageDelayed(MSG_LOAD, 100);
				return;
			}
			Integer[] array = new Integer[positions.size()];
			int index = 0;
			for (Integer i : positions)
			{
				array[index] = i;
				index += 1;
			}
			while (true)
			{
				if (nextIndex < 0)
				{
					nextIndex = 0;
				}
				// The cursor wraps to 0 when the slot set has shrunk below it.
				if (nextIndex >= positions.size())
				{
					nextIndex = 0;
				}
				int count = 0;
				while (count < array.length)
				{
					Integer position = array[nextIndex];
					ImageSlot state = getState(position);
					// Eligible means no bitmap, marked ready, fewer than three failures, no
					// request in flight and a URL present.
					if (state.bitmap == null && state.pending == true && state.state < 3 && state.loaded == false && state.url != null)
					{
						imageLoader.load(handler, state.url, position.intValue(), 2);
						// loaded marks a request in flight until setBitmap or recordFailure clears
						// it.
						state.loaded = true;
						loads -= 1;
						nextIndex = (nextIndex + 1) % positions.size();
						break;
					}
					count++;
					nextIndex = (nextIndex + 1) % positions.size();
				}
				// A full pass found nothing eligible, so the call ends without scheduling another.
				if (count >= array.length)
				{
					return;
				}
				break;
			}
		}
	}

	final void scheduleLoad()
	{
		handler.removeMessages(MSG_LOAD);
		handler.sendEmptyMessage(MSG_LOAD);
	}

	public void start()
	{
		// The loader is created once and kept across stop and start; only release stops it.
		if (imageLoader == null)
		{
			imageLoader = new ImageLoader();
			imageLoader.start();
		}
		active = true;
		scheduleLoad();
	}

	/**
	 * Ignored for positions without a slot, that is cells getView has not laid out yet.
	 */
	public void markReady(int position)
	{
		synchronized (states)
		{
			ImageSlot state = states.get(position);
			if (state != null)
			{
				state.pending = true;
				if (active)
				{
					scheduleLoad();
				}
			}
		}
	}

	public void stop()
	{
		active = false;
		handler.removeMessages(MSG_LOAD);
		clearImages();
	}

	public void markNotReady(int position)
	{
		synchronized (states)
		{
			ImageSlot state = states.get(position);
			if (state != null)
			{
				state.pending = false;
			}
		}
	}

	/**
	 * Unlike stop, this also stops the loader, drops every queued handler message and forgets all
	 * slots, so later getView calls rebuild them.
	 */
	public void release()
	{
		active = false;
		if (imageLoader != null)
		{
			imageLoader.stop();
			imageLoader = null;
		}
		handler.removeCallbacksAndMessages(null);
		clearImages();
		states.clear();
	}

	@Override
	public int getCount()
	{
		return items.size();
	}

	@Override
	public Object getItem(int position)
	{
		return position;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		// New cells are recorded in views; recycled cells keep their holder and only change
		// position below.
		if (convertView == null)
		{
			// inflate the layout
			convertView = inflater.inflate(R.layout.media_grid_view_item, null);
			holder = new ViewHolder(this);
			holder.imageView = (ImageView) convertView.findViewById(R.id.item_imageView);
			holder.titleView = (TextView) convertView.findViewById(R.id.item_textView);
			convertView.setTag(holder);
			addView(convertView);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		MediaInfo item = items.get(position);
		holder.titleView.setText(item.title);

		ImageSlot state = getState(position);
		boolean flag = true;
		// A first visit creates the slot with no bitmap, so the default poster shows until a load
		// completes.
		if (state == null)
		{
			createState(position, item.picUrl);
			flag = false;
		}
		else
		{
			if (state.bitmap != null)
			{
				holder.imageView.setImageBitmap(state.bitmap);
				flag = true;
			}
			else
			{
				flag = false;
			}
		}

		if (flag == false)
		{
			holder.imageView.setImageResource(R.drawable.common_default_poster);
		}
		// Set last, so setBitmap matches this cell to its new position.
		holder.position = position;
		return convertView;
	}

}
