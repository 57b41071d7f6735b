/*
 * Callback the collect store invokes after addMedia, and after removeMedia when it finds its item.
 */
package com.solraren.media;

public interface CollectListener {
	void onChanged();
}
