/*
 * Handles the avatar thread's messages: kind 1 runs a retry pass, and kind 2 reports a load for
 * the user id in arg2. For kind 2, arg1 36865 brings a bitmap in obj and 36866 bumps the retry
 * count.
 */
package com.solraren.sns;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.solraren.common.UrlParams;

class AvatarHandler extends Handler {
	
	final AvatarCacheThread owner;
	
	AvatarHandler(AvatarCacheThread thread) {
		super();
		this.owner = thread;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			this.owner.retryPending();
			break;
		case 2:
			switch (msg.arg1) {
			case 36865:
				// The preview, copy and thumbnail are all built before the received bitmap is
				// recycled; an id no longer in the map still gets its bitmap recycled.
				Bitmap bitmap = (Bitmap) msg.obj;
				if (bitmap != null) {
					Integer userId = Integer.valueOf(msg.arg2);

					ListItem item = this.owner.avatars.get(userId);
					if (item != null) {
						item.preview = UrlParams.createRoundedBitmap(bitmap, 80, 80, 5.0F);
						item.image = UrlParams.copyBitmap(bitmap);
						item.thumb = UrlParams.createThumbnail(item.image);
						item.selected = false;

						SNSManager.getInstance().dispatchEvent(161087490, userId.intValue(), 0, item.image);
					}

					bitmap.recycle();
				}

				this.owner.scheduleRefresh();
				
				break;
			case 36866:
				Integer userId = Integer.valueOf(msg.arg2);

				ListItem item = this.owner.avatars.get(userId);
				if (item != null) {
					item.count += 1;
					item.selected = false;
				}

				this.owner.scheduleRefresh();
				
				break;
			}
			
			break;
		}
	}
}
