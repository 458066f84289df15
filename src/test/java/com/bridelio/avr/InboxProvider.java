/*
 * Serves a fixed SMS inbox to the code under test. query ignores its URI, projection, selection
 * and sort order, and builds a new three-column cursor from the static rows on every call. The
 * write methods change nothing and report no rows affected.
 */
package com.bridelio.avr;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

/** Test support: the phone's SMS inbox (content://sms/inbox), holding the rows a test puts in. */
public class InboxProvider extends ContentProvider {
    /**
     * Each entry is {address, body}. It is static, so a test sets it before registering the
     * provider, and it keeps that value into later tests until it is assigned again.
     */
    static String[][] rows = {};

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor inbox = new MatrixCursor(new String[]{"_id", "address", "body"});
        // The _id is the array index, so ids run from 0 to n-1 in array order. For example, two
        // rows get ids 0 and 1.
        for (int i = 0; i < rows.length; i++) inbox.addRow(new Object[]{i, rows[i][0], rows[i][1]});
        return inbox;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
