/*
 * Exposes a SQLite database with two tables, key/value preference rows and recorded ad clicks,
 * through a ContentProvider whose authority is the host package name plus ".SelteVelProvider".
 * onCreate builds the authority, the UriMatcher and the public content URIs before opening the
 * database, so those static fields are set only once the system has created the provider. Each
 * CRUD method matches the URI against the two table paths and hands the table name, database and
 * ContentResolver to ContentProviderUtils. Unmatched URIs give null or 0. The nested
 * SQLiteOpenHelper creates both tables and, on upgrade, drops and recreates them.
 */
package com.seltevel.tools.providers;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.seltevel.tools.utils.ContentProviderUtils;
import com.seltevel.tools.utils.Logger;

public class SelteVelContentProvider extends ContentProvider {



    private static String AUTHORITY;
    private static String URL_BASE;

    /**
     * Null until onCreate has run; TutoAdsPrefsManager.setAdClick inserts through
     * CONTENT_URI_TUTO_ADS_CLICKS, so it depends on that.
     */
    public static Uri CONTENT_URI_SHARED_PREFERENCES;
    public static Uri CONTENT_URI_TUTO_ADS_CLICKS;

    private static UriMatcher uri_matcher;

    // Database
    private static final String DATABASE_NAME = "seltevel";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing installs, which drops both
     * tables and every row stored in them.
     */
    private static final int DATABASE_VERSION = 2;

    // URI INDEXES
    private static final int INDEX_SHARED_PREFERENCES = 1;
    /**
     * These are the codes uri_matcher returns; each CRUD switch branches on them.
     */
    private static final int INDEX_TUTO_ADS_CLICKS = 2;

    //SQL TABLES
    public static final String TABLE_NAME_SHARED_PREFERENCES = "sharedPrefs";
    public static final String TABLE_NAME_TUTO_ADS_CLICKS = "tutoAdsClicks";


    //SQL ROWS
    public static final String TABLE_SHARED_PREFERENCES_ROW_PREF_KEY = "pref_key";
    public static final String TABLE_SHARED_PREFERENCES_ROW_PREF_VALUE = "pref_value";

    public static final String TABLE_TUTO_ADS_CLICKS_ROW_BUNDLE_ID = "bundle_id";
    public static final String TABLE_TUTO_ADS_CLICKS_ROW_PRODUCTION_APP_ID = "production_app_id";
    public static final String TABLE_TUTO_ADS_CLICKS_ROW_REFERRER = "referrer";
    public static final String TABLE_TUTO_ADS_CLICKS_ROW_TIMESTAMP = "timestamp";

    //SQL Creation clauses
    public static final String CREATE_DB_TABLE_SHARED_PREFERENCES =
            "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_SHARED_PREFERENCES + " " +
                    "(" + TABLE_SHARED_PREFERENCES_ROW_PREF_KEY + " TEXT (1024) NOT NULL, " +
                    TABLE_SHARED_PREFERENCES_ROW_PREF_VALUE + " TEXT (1024) NOT NULL);";
    /**
     * Both create statements use IF NOT EXISTS, so running them against a database that already
     * has the tables leaves them as they are.
     */
    public static final String CREATE_DB_TABLE_TUTO_ADS_CLICKS =
            "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_TUTO_ADS_CLICKS + " " +
                    "(" + TABLE_TUTO_ADS_CLICKS_ROW_BUNDLE_ID + " TEXT (256)  NOT NULL, " +
                    TABLE_TUTO_ADS_CLICKS_ROW_PRODUCTION_APP_ID + " INT (10)  NOT NULL, " +
                    TABLE_TUTO_ADS_CLICKS_ROW_REFERRER + "  TEXT (512)  NOT NULL, " +
                    TABLE_TUTO_ADS_CLICKS_ROW_TIMESTAMP + " BIGINT (15) NOT NULL);";

    // SQL database
    private SQLiteDatabase database;

    @Override
    public boolean onCreate() {
        AUTHORITY = getContext().getPackageName() + ".SelteVelProvider";
        URL_BASE = "content://" + AUTHORITY + "/";

        // With NO_MATCH, any other path makes match return -1, which falls into the default
        // branches.
        uri_matcher = new UriMatcher(UriMatcher.NO_MATCH);

        uri_matcher.addURI(AUTHORITY, "sharedPrefs", INDEX_SHARED_PREFERENCES);
        uri_matcher.addURI(AUTHORITY, "tutoAdsClicks", INDEX_TUTO_ADS_CLICKS);

        CONTENT_URI_SHARED_PREFERENCES = Uri.parse(URL_BASE + "sharedPrefs");
        CONTENT_URI_TUTO_ADS_CLICKS = Uri.parse(URL_BASE + "tutoAdsClicks");

        // Create the SQL DB
        try{
            Context context = getContext();
            DatabaseManager dbManager = new DatabaseManager(context);
            // Opening the writable database runs DatabaseManager.onCreate or onUpgrade when
            // needed. A SQLiteException is only logged and leaves database null.
            database = dbManager.getWritableDatabase();
        }catch (SQLiteException e){
            Logger.d("TutoTools","Exception: SelteVelContentProvider::onCreate: " + e.getMessage());
        }

        // Returning false reports the failed start to the system; the URI fields above are set
        // either way.
        return database != null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        ContentResolver cr = getContext().getContentResolver();
        switch (uri_matcher.match(uri))
        {
            case INDEX_SHARED_PREFERENCES:
                // Both tables share one code path; only the table name differs.
                return ContentProviderUtils.tryQuery(TABLE_NAME_SHARED_PREFERENCES, database, cr, uri, projection, selection, selectionArgs, sortOrder);
            case INDEX_TUTO_ADS_CLICKS:
                return ContentProviderUtils.tryQuery(TABLE_NAME_TUTO_ADS_CLICKS, database, cr, uri, projection, selection, selectionArgs, sortOrder);
            default:
                return null;
        }
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentResolver cr = getContext().getContentResolver();
        switch (uri_matcher.match(uri))
        {
            case INDEX_SHARED_PREFERENCES:
                // Insert passes the table's fixed content URI rather than the incoming uri, unlike
                // query, update and delete.
                return ContentProviderUtils.tryInsert(TABLE_NAME_SHARED_PREFERENCES, database, cr, CONTENT_URI_SHARED_PREFERENCES, values);
            case INDEX_TUTO_ADS_CLICKS:
                return ContentProviderUtils.tryInsert(TABLE_NAME_TUTO_ADS_CLICKS, database, cr, CONTENT_URI_TUTO_ADS_CLICKS, values);
            default:
                return null;
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        ContentResolver cr = getContext().getContentResolver();
        switch (uri_matcher.match(uri))
        {
            case INDEX_SHARED_PREFERENCES:
                return ContentProviderUtils.tryUpdate(TABLE_NAME_SHARED_PREFERENCES, database, cr, uri, values, selection, selectionArgs);
            case INDEX_TUTO_ADS_CLICKS:
                return ContentProviderUtils.tryUpdate(TABLE_NAME_TUTO_ADS_CLICKS, database, cr, uri, values, selection, selectionArgs);
            default:
                // Unknown URIs report zero rows changed.
                return 0;
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        ContentResolver cr = getContext().getContentResolver();
        switch (uri_matcher.match(uri))
        {
            case INDEX_SHARED_PREFERENCES:
                return ContentProviderUtils.tryDelete(TABLE_NAME_SHARED_PREFERENCES, database, cr, uri, selection, selectionArgs);
            case INDEX_TUTO_ADS_CLICKS:
                return ContentProviderUtils.tryDelete(TABLE_NAME_TUTO_ADS_CLICKS, database, cr, uri, selection, selectionArgs);
            default:
                return 0;
        }
    }

    /**
     * Opens the "seltevel" database at DATABASE_VERSION in the given context.
     */
    private static class DatabaseManager extends SQLiteOpenHelper {
        DatabaseManager(Context context){
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(CREATE_DB_TABLE_SHARED_PREFERENCES);
            db.execSQL(CREATE_DB_TABLE_TUTO_ADS_CLICKS);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Any upgrade discards all rows in both tables; errors raised here are only logged.
            try{
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_SHARED_PREFERENCES);
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_TUTO_ADS_CLICKS);
                // Recreates both tables with the current schema after the drops.
                onCreate(db);
            }
            catch (Exception e)
            {
                Logger.d("TutoTools", "Exception: SelteVelContentProvider::onUpgrade: " + e.getMessage());
            }
        }
    }
}
