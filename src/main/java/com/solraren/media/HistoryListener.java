/*
 * Callback the history store invokes after each recordHistory call.
 */
package com.solraren.media;

public interface HistoryListener {
	void onChanged();
}
