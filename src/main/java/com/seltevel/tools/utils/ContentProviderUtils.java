/*
 * Wraps the four SQLite calls a content provider makes, each in the same try block, which turns a
 * failure into a logged message and a neutral result. The query registers the URI for change
 * notices on the cursor it returns; insert, update and delete notify the URI's observers after
 * writing.
 */
package com.seltevel.tools.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * The table operations of SelteVelContentProvider. Each tells the ContentResolver of the change;
 * an SQL error, or the null database of a provider whose onCreate failed, is logged and gives
 * null or 0.
 */
public class ContentProviderUtils {

    public static Cursor tryQuery(String table, SQLiteDatabase database, ContentResolver cr, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        try {
            Cursor cursor = database.query(table, projection, selection, selectionArgs, null, null, sortOrder);
            // Ties the cursor to uri, so the notifyChange calls of the write methods reach whoever
            // watches it.
            cursor.setNotificationUri(cr, uri);
            return cursor;
        } catch (SQLException | NullPointerException e) {
            Logger.d("TutoTools", "Exception: ContentProviderUtils::tryQuery: " + e.getMessage());
            return null;
        }
    }

    public static Uri tryInsert(String table, SQLiteDatabase database, ContentResolver cr, Uri contentUri, ContentValues values) {
        try {
            // insertOrThrow throws SQLException where insert would return -1, so a failed insert
            // ends in the catch; a new row id of 7 gives contentUri with /7 appended.
            Uri uri = ContentUris.withAppendedId(contentUri, database.insertOrThrow(table, null, values));
            cr.notifyChange(uri, null);
            return uri;
        } catch (SQLException | NullPointerException e) {
            Logger.d("TutoTools", "Exception: ContentProviderUtils::tryInsert: " + e.getMessage());
            return null;
        }
    }

    public static int tryUpdate(String table, SQLiteDatabase database, ContentResolver cr, Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        try {
            int count = database.update(table, values, selection, selectionArgs);
            // The notice goes out even when no row matched and count is 0.
            cr.notifyChange(uri, null);
            return count;
        } catch (SQLException | NullPointerException e) {
            Logger.d("TutoTools", "Exception: ContentProviderUtils::tryUpdate: " + e.getMessage());
            return 0;
        }
    }

    public static int tryDelete(String table, SQLiteDatabase database, ContentResolver cr, Uri uri, String selection, String[] selectionArgs) {
        try {
            int count = database.delete(table, selection, selectionArgs);
            // As with update, observers are notified whatever the count.
            cr.notifyChange(uri, null);
            return count;
        } catch (SQLException | NullPointerException e) {
            Logger.d("TutoTools", "Exception: ContentProviderUtils::tryDelete: " + e.getMessage());
            return 0;
        }
    }
}
