/*
 * Backs the call log with an in-memory SQLite table, so app code can query, insert and update
 * calls through the ContentResolver as on a device. Inserts and updates send a change notification
 * on the URI, so observers registered on the call log react. Deletes send none. log builds one
 * call row and inserts it through the resolver, which reaches insert here once the provider is
 * registered under CallLog.AUTHORITY.
 */
package com.talletia.rbt.modes;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CallLog;

/** The device's call log for tests: an in-memory table behind CallLog.Calls.CONTENT_URI. */
public class CallLogProvider extends ContentProvider {

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		// A null path gives an in-memory database, so each new provider instance starts with an
		// empty table.
		db = SQLiteDatabase.create(null);
		// The column names match the CallLog.Calls constants (_id, number, type, new, date), so
		// projections and selections written with those constants work against this table.
		db.execSQL("create table calls (_id integer primary key autoincrement, number text, type integer, new integer, date integer)");
		return true;
	}

	/** A call of the given type, as the phone would log it; the log's observers hear of it. */
	public static void log(android.content.Context c, int type, boolean isNew) {
		ContentValues v = new ContentValues();
		// Every logged call has the same number; the tests tell calls apart only by type and new
		// flag.
		v.put(CallLog.Calls.NUMBER, "13900000000");
		v.put(CallLog.Calls.TYPE, type);
		v.put(CallLog.Calls.NEW, isNew ? 1 : 0);
		v.put(CallLog.Calls.DATE, System.currentTimeMillis());
		// It goes through the resolver rather than straight to the table, so insert below runs and
		// observers are notified.
		c.getContentResolver().insert(CallLog.Calls.CONTENT_URI, v);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		return db.query("calls", projection, selection, args, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = db.insert("calls", null, values);
		// This notification is what a call-log observer reacts to; without it a logged missed call
		// would go unseen.
		getContext().getContentResolver().notifyChange(uri, null);
		// SQLiteDatabase.insert returns -1 on failure, and the returned URI then ends in -1.
		return Uri.withAppendedPath(uri, String.valueOf(id));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		int n = db.update("calls", values, selection, args);
		// Updates also notify, so marking calls as read reaches observers in the same way a new
		// call does.
		getContext().getContentResolver().notifyChange(uri, null);
		return n;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return db.delete("calls", selection, args);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
