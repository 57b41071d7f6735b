/*
 * Path and name recorded for a file request awaiting its reply, kept in pendingTasks by request
 * id.
 */
package com.solraren.phone;

class PendingOperation {

	final ActivitySNSFileExplorer activity;
	String path;
	String name;
	
	PendingOperation(ActivitySNSFileExplorer activity) {
		this.activity = activity;
	}
}
