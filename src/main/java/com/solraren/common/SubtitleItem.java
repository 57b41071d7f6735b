package com.solraren.common;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;

/**
 * One scrolling text. Its position is recomputed from elapsed time on each draw, so speed does not
 * depend on frame rate.
 */
class SubtitleItem
{
	public SubtitleItem(ViewChatSubtitle view, final String text, final int color, final int textSize, final long duration, final int slot)
	{
		this.owner = view;
		this.text = text;
		this.color = color;
		this.textSize = textSize;
		this.duration = duration;
		this.lineIndex = slot;

		// Starts with its left edge at the view's right edge, just out of sight.
		x = view.viewWidth;

		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(this.color);
		paint.setTextSize(this.textSize);

		textWidth = paint.measureText(text);
		startTime = SystemClock.uptimeMillis();
	}

	final ViewChatSubtitle owner;		// view that draws this item
	String text;				// text to display on screen
	int color;
	int textSize;
	Paint paint;				// color and textSize are contained here

	long duration;				// the time it takes to traverse the screen (in ms)
	long startTime;				// when the item appeared on the screen (time)
	float textWidth;			// text width in pixels (as reported by Paint)

	int lineIndex;				// which line the text belongs to (0=top)
	float x;				// current x-coordinate of the text's left edge (in Pixel)

	public void draw(Canvas canvas)
	{
		// Until the owner has a size, x keeps its start value.
		if(owner.viewWidth==0 || owner.viewHeight==0)
		{
			return;
		}

		long t = SystemClock.uptimeMillis() - startTime;		// elapsed time since starTime
		float totalWidth = owner.viewWidth + textWidth;			// total screen width to traverse
		// With width 1000, text 200 and duration 10000 ms, after 5000 ms s = 600 and x = 400.
		float s = totalWidth * t / duration;					// total screen widths to traverse as of now
		x = owner.viewWidth - s;							// determine left edge x-coordinate

		canvas.drawText(text, x, textSize + owner.lineSpacing * lineIndex, paint);
	}

	public boolean isOffScreen()
	{
		return x <= -textWidth;				// same as: (x + textWidth <= 0)
	}

	public boolean isFullyVisible()
	{
		// True once the right edge of the text has entered the view, which frees this line for the
		// next item.
		return x + textWidth < owner.viewWidth;
	}
}
