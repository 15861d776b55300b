/*
 * Stand-in for Android's contacts provider (authority com.android.contacts), which Robolectric
 * lacks. Not part of the app: the tests and the start register it. It keeps groups and data rows in
 * an in-memory SQLite database and runs the caller's own projection, selection and order on them:
 * Groups.CONTENT_URI reads the groups table, Data.CONTENT_URI the data table, and Phone.CONTENT_URI
 * the data rows of the phone mimetype. Each data row carries its contact's display_name, as the
 * real provider's joined views do. Rows go in through insert on the same URIs.
 */
package org.dalritro.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;

public class ContactsProvider extends ContentProvider {
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE groups (_id INTEGER PRIMARY KEY, title TEXT, account_name TEXT,"
				+ " group_visible INTEGER DEFAULT 1, system_id TEXT)");
		db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, raw_contact_id INTEGER, mimetype TEXT,"
				+ " display_name TEXT, data1 TEXT, data2 INTEGER, is_primary INTEGER DEFAULT 0)");
		return true;
	}

	/** "groups" for Groups.CONTENT_URI, "data" for Data.CONTENT_URI and Phone.CONTENT_URI. */
	private static String table(Uri uri) {
		return uri.getPathSegments().get(0);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		if (uri.equals(Phone.CONTENT_URI)) {
			selection = DatabaseUtils.concatenateWhere(Data.MIMETYPE + "=?", selection);
			selectionArgs = DatabaseUtils.appendSelectionArgs(new String[] {Phone.CONTENT_ITEM_TYPE},
					selectionArgs == null ? new String[0] : selectionArgs);
		}
		return db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (uri.equals(Phone.CONTENT_URI))
			values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
		return ContentUris.withAppendedId(uri, db.insertOrThrow(table(uri), null, values));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("the picker only reads");
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("the picker only reads");
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
