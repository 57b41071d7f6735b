/*
 * Reads and writes text-message rows through the content provider at TEXTMSG_URI, scoping every
 * query, insert and update to the user id given at construction through the myid column. Queries
 * page newest-first by id, and setHasNew updates the new-message flag on all rows for one fid.
 */
package com.solraren.textmsg;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class TextMsgDao {
	private ContentResolver resolver;
	Uri uri = TextMsgUris.TEXTMSG_URI;
	private int userId;

	public TextMsgDao(Context context, int userId) {
		this.resolver = context.getContentResolver();
		this.userId = userId;
	}

	public List<TextMsgRecord> queryMessages(int pageIndex, int pageSize) {
		// Pages are 1-based and newest first: pageIndex 3 with pageSize 20 gives offset 40, so
		// rows 41 to 60 by descending id. The limit clause rides on the sort-order string.
		Cursor cursor = this.resolver.query(this.uri, null, "myid=?", new String[] { Integer.toString(this.userId) }, " id desc limit " + (pageIndex - 1) * pageSize + "," + pageSize);
		List<TextMsgRecord> records = new ArrayList<TextMsgRecord>();
		while (cursor.moveToNext()) {
			// Columns are read by position; with a null projection they follow the table's
			// creation order (id, msg, fid, myid, mymsg, hasnew, msgtime). The flag columns are
			// parsed as text and count as true when greater than zero.
			records.add(new TextMsgRecord(this, cursor.getString(1), cursor.getInt(2), cursor.getInt(3), Integer.parseInt(cursor.getString(4)) > 0, Integer.parseInt(cursor.getString(5)) > 0, cursor.getString(6)));
		}
		cursor.close();
		return records;
	}

	public void addMessage(String msg, int fid, boolean mymsg, boolean hasnew, String msgtime) {
		ContentValues values = new ContentValues();
		values.put("msg", msg);
		values.put("fid", Integer.valueOf(fid));
		values.put("myid", Integer.valueOf(this.userId));
		// Booleans are stored as 1 or 0 to fit the char(1) flag columns.
		values.put("mymsg", Integer.valueOf(mymsg ? 1 : 0));
		values.put("hasnew", Integer.valueOf(hasnew ? 1 : 0));
		values.put("msgtime", msgtime);
		this.resolver.insert(this.uri, values);
	}

	public boolean setHasNew(int fid, boolean hasnew) {
		Cursor cursor = this.resolver.query(this.uri, null, "fid=? and myid=?", new String[] { Integer.toString(fid), Integer.toString(this.userId) }, "id asc");
		// The count query only guards the update; the method returns true whether or not any row
		// matched.
		if (cursor.getCount() > 0) {
			ContentValues values = new ContentValues();
			values.put("hasnew", Integer.valueOf(hasnew ? 1 : 0));
			this.resolver.update(this.uri, values, "fid=? and myid=?", new String[] { Integer.toString(fid), Integer.toString(this.userId) });
		}
		cursor.close();
		return true;
	}
}
