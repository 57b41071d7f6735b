package com.solraren.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.solraren.phone.MediaViewUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Transparent surface that scrolls texts from right to left on up to maxSlots lines. Texts that
 * find no free line wait in pendingTexts.
 */
public class ViewChatSubtitle extends SurfaceView implements SurfaceHolder.Callback
{
	boolean stopped = false;
	private final long displayDuration = 10000L;                 // the time it takes to traverse the screen (in ms)
	private SubtitleItem[] slots;                   // item currently occupying each line
	private final int emptySlot = -1;
	private List<String> pendingTexts;            // texts waiting to be placed in a free slot
	private int textSize = 16;                       // height of the text (in pixels)
	int lineSpacing = 20;
	private final int maxSlots = 3;
	private int nextSlot = 0;
	List<SubtitleItem> activeItems;
	SurfaceHolder holder;
	private boolean visible = false;
	Handler handler = null;
	private SubtitleDrawTask drawTask;

	float viewWidth = 0;
	float viewHeight = 0;
	private final int padding = 10;

	public ViewChatSubtitle(Context context)
	{
		super(context);
		this.activeItems = new ArrayList<SubtitleItem>();	//alloc and init item list
		this.slots = new SubtitleItem[maxSlots];			//alloc and init slots
		this.pendingTexts = new ArrayList<String>();		//alloc and init text list

		drawTask = new SubtitleDrawTask(this);

		init();
	}

	public ViewChatSubtitle(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.activeItems = new ArrayList<SubtitleItem>();	//alloc and init item list
		this.slots = new SubtitleItem[maxSlots];			//alloc and init slots
		this.pendingTexts = new ArrayList<String>();		//alloc and init text list

		drawTask = new SubtitleDrawTask(this);

		init();
	}

	public ViewChatSubtitle(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.activeItems = new ArrayList<SubtitleItem>();	//alloc and init item list
		this.slots = new SubtitleItem[maxSlots];			//alloc and init slots
		this.pendingTexts = new ArrayList<String>();		//alloc and init text list

		drawTask = new SubtitleDrawTask(this);

		init();
	}

	/**
	 * Expiry and promotion run even while hidden, but x only changes in draw. Hidden items
	 * therefore neither move nor expire.
	 */
	void drawFrame(Canvas canvas)
	{
		removeExpired();                        // remove items that are no longer visible from active item list
		promotePending();                       // if any pending texts, try to take a free slot

		if(visible)
		{
			drawItems(canvas);					//for each item in active item list: item.draw
		}
	}

	/**
	 * A line is free when it is empty or its last item has fully entered. The new item starts at
	 * the right edge, so it cannot overlap the previous one.
	 */
	private boolean tryAddItem(String text, int slot, int color)		// return true if item added to list, false otherwise
	{
		synchronized(activeItems)
		{
			if (slots[slot] == null || slots[slot].isFullyVisible())
			{
				SubtitleItem item = new SubtitleItem(this, text, color, textSize, displayDuration, slot);
				slots[slot] = item;
				activeItems.add(item);
				return true;
			}
		}
		return false;
	}

	private void init()
	{
		// textSize and lineSpacing hold dp values until this point and px after it, so running
		// init twice would convert them again.
		textSize = MediaViewUtils.dpToPx(this.getContext(), textSize);
		lineSpacing = MediaViewUtils.dpToPx(this.getContext(), lineSpacing);
		holder = this.getHolder();
		holder.addCallback(this);
		setFocusable(true);
		// A transparent format with Z-order on top lets the subtitles overlay whatever lies
		// beneath.
		holder.setFormat(PixelFormat.TRANSPARENT);
		setZOrderOnTop(true);

		new SubtitleThread(this).start();
	}

	private void drawItems(Canvas canvas)
	{
		synchronized(activeItems)
		{
			for (int i=0; i < activeItems.size(); i++)
			{
				activeItems.get(i).draw(canvas);
			}
		}
	}

	private void stopHandler()
	{
		if(handler!=null)
			handler.removeCallbacksAndMessages(null);
	}

	private void scheduleDraw()
	{
		// Pending callbacks are cleared before posting, so at most one drawTask is queued. Nothing
		// happens while handler is null.
		if(handler!=null) {
			handler.removeCallbacksAndMessages(null);
			handler.post(drawTask);
		}
	}

	private void removeExpired()
	{
		synchronized(activeItems)
		{
			// Iterates backwards so a removal does not shift entries not yet visited.
			for (int i=activeItems.size()-1; i >= 0; --i) {

				if (activeItems.get(i).isOffScreen()) {
					activeItems.remove(i);
				}
			}
		}
	}

	/**
	 * Places at most one pending text per frame, in the topmost free line.
	 */
	private void promotePending()
	{
		synchronized(activeItems)
		{
			if (pendingTexts.size() > 0)
			{
				int slotIndex = 0;
				while(slotIndex<maxSlots)
				{
					if(slots[slotIndex] == null || slots[slotIndex].isFullyVisible())
					{
						break;
					}
					slotIndex++;
				}
				// slotIndex equals maxSlots when no line is free, and the text stays queued.
				if(slotIndex>=0 && slotIndex<maxSlots)
				{
					tryAddItem(pendingTexts.get(0), slotIndex, Color.WHITE);
					pendingTexts.remove(0);
				}
			}
		}
	}

	public void clearAll() {
		synchronized(activeItems)
		{
			this.pendingTexts.clear();
			this.activeItems.clear();
			Arrays.fill(this.slots, null);
		}
		stopped = true;
	}

	public void showText(String text)
	{
		showColoredText(text, Color.WHITE);
	}

	public void showColoredText(String text, int fontColor)
	{
		// Lines are tried in turn (0, 1, 2, 0, ...) whether free or not. On failure the text
		// queues for the next free line.
		int slotIndex = nextSlot++ % maxSlots;
		synchronized(activeItems)
		{
			if (tryAddItem(text, slotIndex, fontColor) == false) {		//add text to pending list
				pendingTexts.add(text);
			}
		}

		// visible follows the view's current visibility, so frames draw only while it is VISIBLE.
		if (this.getVisibility() == View.VISIBLE)
		{
			visible = true;
		}
		else
		{
			visible = false;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		stopHandler();
		if (handler != null)
		{
			// Quitting the looper ends the thread that serves this handler.
			handler.getLooper().quit();
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		// These sizes set each new item's start x and its travel distance. While either is 0,
		// items are not drawn.
		viewWidth = right - left;
		viewHeight = bottom - top;
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		if(visibility == View.VISIBLE)
		{
			this.visible = true;
			scheduleDraw();
		}
		else
		{
			visible = false;
			stopHandler();
		}
		super.onVisibilityChanged(changedView, visibility);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Sizes are read here as well, so drawing can start as soon as the surface exists.
		viewHeight = this.getHeight();
		viewWidth = this.getWidth();
		scheduleDraw();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		stopHandler();
	}
}
