/*
 * Redraws a ViewChatSubtitle surface about every 10 ms on the subtitle's handler thread, clearing
 * it once when stopped is set and otherwise drawing only while active items exist.
 */
package com.solraren.common;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.SystemClock;

class SubtitleDrawTask implements Runnable {
	final ViewChatSubtitle subtitle;
	
	SubtitleDrawTask(ViewChatSubtitle subtitle){
		this.subtitle = subtitle;
	}
	
	@Override
	public void run() {
		final int periodTime = 10;
		final long start     = SystemClock.uptimeMillis();
		final long diff ;
		final long time;
		Canvas canvas;
		
		if (subtitle.stopped) {
			subtitle.stopped = false;
			canvas = subtitle.holder.lockCanvas();
			if (canvas != null) {
				canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
				subtitle.holder.unlockCanvasAndPost(canvas);
			}
		} else if (subtitle.activeItems.size() > 0) {
			canvas = subtitle.holder.lockCanvas();
			if (canvas != null) {
				canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
				subtitle.drawFrame(canvas);
				subtitle.holder.unlockCanvasAndPost(canvas);
			}
		}

		diff  = SystemClock.uptimeMillis() - start;
		if (subtitle.handler != null) {
			// Removing pending callbacks keeps one scheduled copy of this task; draw time is
			// subtracted, so a 4 ms draw reposts after 6 ms and a 12 ms draw after 10 ms.
			subtitle.handler.removeCallbacksAndMessages(null);			
			if (diff < periodTime) {
				time = periodTime - diff <= 0 ? 1 : periodTime - diff;
				subtitle.handler.postDelayed(this, time);
			} else {
				subtitle.handler.postDelayed(this, periodTime);
			}
		}
	}
}
