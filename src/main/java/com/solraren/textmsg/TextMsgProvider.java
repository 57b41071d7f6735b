/*
 * Content provider for the textmsg table under the com.solraren.provider authority. URIs match
 * either the whole-table form or a single-row form ending in a numeric id. For the row form,
 * delete, query and update add an id condition to any caller selection and append the id to the
 * caller's arguments. insert accepts only the table form, and each call opens the writable
 * database from the helper created in onCreate.
 */
package com.solraren.textmsg;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

public class TextMsgProvider extends ContentProvider {
	/**
	 * Unmatched URIs give -1 and reach each method's default branch.
	 */
	private static final UriMatcher URI_MATCHER = new UriMatcher(-1);
	private SQLiteOpenHelper dbHelper = null;
	private SQLiteDatabase database = null;
	private String table;

	static {
		URI_MATCHER.addURI("com.solraren.provider", "textmsg", 1);
		// # matches one numeric path segment, so textmsg/5 gives code 2.
		URI_MATCHER.addURI("com.solraren.provider", "textmsg/#", 2);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		database = dbHelper.getWritableDatabase();
		int count = 0;
		switch (URI_MATCHER.match(uri)) {
		case 1:
			count = database.delete(table, selection, selectionArgs);
			break;
		case 2:
			long id = ContentUris.parseId(uri);
			// Example: selection "fid=?" with args {"7"} on textmsg/5 becomes "fid=? and id = ? "
			// with args {"7","5"}.
			String where = TextUtils.isEmpty(selection) ? "id = ? " : new StringBuilder(String.valueOf(selection)).append(" and id = ? ").toString();
			String[] args = { String.valueOf(id) };
			// When a selection comes without arguments, only the id is bound, so such a selection
			// must contain no placeholders of its own.
			if ((!TextUtils.isEmpty(selection)) && (selectionArgs != null)) {
				args = new String[selectionArgs.length + 1];
				for (int i = 0; i < selectionArgs.length; i++)
					args[i] = selectionArgs[i];
				args[selectionArgs.length] = String.valueOf(id);
			}
			count = database.delete(table, where, args);
			break;
		default:
			throw new IllegalArgumentException("Unknown Uri:" + uri);
		}

		return count;
	}

	@Override
	public String getType(Uri uri) {
		String type = null;
		switch (URI_MATCHER.match(uri)) {
		case 1:
			// Directory and item MIME types for the table form and the row form.
			type = "vnd.android.cursor.dir/textmsg";
			break;
		case 2:
			type = "vnd.android.cursor.item/textmsg";
			break;
		default:
			throw new IllegalArgumentException("Unknow Uri:" + uri);
		}
		return type;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		database = dbHelper.getWritableDatabase();
		long retval = 0L;
		switch (URI_MATCHER.match(uri)) {
		case 1:
			// Returns the table URI with the new row id appended; SQLiteDatabase.insert yields -1
			// on failure, and that value is appended as is.
			retval = database.insert(table, "name", values);
			return ContentUris.withAppendedId(uri, retval);
		}
		// The single-row form is rejected here along with unknown URIs.
		throw new IllegalArgumentException("Unknow Uri:" + uri);
	}

	@Override
	public boolean onCreate() {
		// Only the helper is created here; the database itself opens on the first call that asks
		// for it.
		dbHelper = new TextMsgDatabaseHelper(getContext());
		table = "textmsg";
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		database = dbHelper.getWritableDatabase();
		Cursor cursor = null;
		switch (URI_MATCHER.match(uri)) {
		case 1:
			cursor = database.query(table, projection, selection, selectionArgs, null, null, sortOrder);
			break;
		case 2:
			long id = ContentUris.parseId(uri);
			// The id is merged into the selection and arguments the same way as in delete.
			String where = TextUtils.isEmpty(selection) ? "id=?" : new StringBuilder(String.valueOf(selection)).append(" and id=?").toString();
			String[] args = { String.valueOf(id) };
			if ((!TextUtils.isEmpty(selection)) && (selectionArgs != null)) {
				args = new String[selectionArgs.length + 1];
				for (int i = 0; i < selectionArgs.length; i++)
					args[i] = selectionArgs[i];
				args[selectionArgs.length] = String.valueOf(id);
			}
			cursor = database.query(table, projection, where, args, null, null, sortOrder);
			break;
		default:
			throw new IllegalArgumentException("Unknown Uri:" + uri);
		}
		// The cursor is returned open, and the caller must close it, as TextMsgDao does.
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		database = dbHelper.getWritableDatabase();
		int count = 0;
		switch (URI_MATCHER.match(uri)) {
		case 1:
			count = database.update(table, values, selection, selectionArgs);
			break;
		case 2:
			long id = ContentUris.parseId(uri);
			// Same id merge as delete; with no selection, only the row with this id is updated.
			String where = TextUtils.isEmpty(selection) ? " id=? " : new StringBuilder(String.valueOf(selection)).append(" and id = ? ").toString();
			String[] args = { String.valueOf(id) };
			if ((!TextUtils.isEmpty(selection)) && (selectionArgs != null)) {
				args = new String[selectionArgs.length + 1];
				for (int i = 0; i < selectionArgs.length; i++)
					args[i] = selectionArgs[i];
				args[selectionArgs.length] = String.valueOf(id);
			}
			count = database.update(table, values, where, args);
			break;
		default:
			throw new IllegalArgumentException("Unknown Uri :" + uri);
		}
		return count;
	}
}
