package com.seltevel.tools.providers;

import static com.seltevel.tools.providers.SelteVelContentProvider.TABLE_SHARED_PREFERENCES_ROW_PREF_KEY;
import static com.seltevel.tools.providers.SelteVelContentProvider.TABLE_SHARED_PREFERENCES_ROW_PREF_VALUE;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.seltevel.tools.utils.DataStructures.AppData;
import com.seltevel.tools.utils.InstalledAppsUtils;
import com.seltevel.tools.utils.Logger;
import com.seltevel.tools.utils.crypto.DataObfuscator;

import java.util.List;

public class SharedPrefsManager {

    public static void setValue(Context context, String key, String value){


        ContentValues values = new ContentValues();
        ContentResolver cr = context.getContentResolver();
        values.put(TABLE_SHARED_PREFERENCES_ROW_PREF_KEY, key);
        // The key is stored as-is and only the value is transformed, so one ContentValues is
        // reused for every app.
        values.put(TABLE_SHARED_PREFERENCES_ROW_PREF_VALUE, DataObfuscator.obfuscate(value, key));

        List<AppData> apps = InstalledAppsUtils.getAppList(context);
        for (AppData app: apps) {
            ContentProviderClient client = null;
            Cursor curs = null;
            try {
                Uri url =  Uri.parse("content://"+ app.getBundleID() +".SelteVelProvider/sharedPrefs");
                // If no provider answers this authority, client is null and the query below
                // throws; the catch logs it and the loop moves to the next app.
                client = context.getContentResolver().acquireContentProviderClient(url);
                curs = client.query(url, new String[]{TABLE_SHARED_PREFERENCES_ROW_PREF_VALUE}, TABLE_SHARED_PREFERENCES_ROW_PREF_KEY + "=?", new String[]{key}, null);
                if(curs == null){
                    Logger.d("TutoTools", "Error: SharedPrefsManager::setPrefValue: Query Failed at bundle ID: " + app.getBundleID());
                } else if(curs.getCount() == 0) {
                    // A zero row count means the key is new in this app's table, so it is
                    // inserted; otherwise every row with that key is updated.
                    cr.insert(url, values);
                } else {
                    cr.update(url, values, TABLE_SHARED_PREFERENCES_ROW_PREF_KEY + "=?", new String[]{key});
                }
            } catch (Exception e) {
                Logger.d("TutoTools", "Exception: SharedPrefsManager::setPrefValue: at bundle ID: " + app.getBundleID() + " with error: " + e.getMessage());
            } finally {
                // Cursor and client are released per app in finally, even when the query or the
                // write throws.
                if(curs != null) curs.close();
                if(client != null) client.release();
            }
        }
    }

    public static String getValue(Context context, String key, String defaultValue){
        // Apps are tried in list order and the first hit wins, so when copies differ, the earliest
        // app in the list decides the result.
        List<AppData> apps = InstalledAppsUtils.getAppList(context);
        for (AppData app: apps) {
            ContentProviderClient client = null;
            Cursor curs = null;
            try {
                Uri url =  Uri.parse("content://"+ app.getBundleID() +".SelteVelProvider/sharedPrefs");
                client = context.getContentResolver().acquireContentProviderClient(url);
                curs = client.query(url, new String[]{TABLE_SHARED_PREFERENCES_ROW_PREF_VALUE}, TABLE_SHARED_PREFERENCES_ROW_PREF_KEY + "=?", new String[]{key}, null);
                if(curs == null){
                    Logger.d("TutoTools", "Error: SharedPrefsManager::getPrefValue: Query Failed at bundle ID: " + app.getBundleID());
                } else if(curs.moveToFirst()) {
                    // The projection has one column, so the cursor position, 0 after moveToFirst,
                    // also serves as the column index of pref_value.
                    return DataObfuscator.unobfuscate(curs.getString(curs.getPosition()), key);
                }else{
                    Logger.d("TutoTools", "Error: SharedPrefsManager::getPrefValue: key: " + key + " not found  at bundle ID: " + app.getBundleID());
                }
            } catch (Exception e) {
                Logger.d("TutoTools", "Exception: SharedPrefsManager::getPrefValue: at bundle ID: " + app.getBundleID() + " with error: " + e.getMessage());
            } finally {
                if(curs != null) curs.close();
                if(client != null) client.release();
            }
        }
        // Reached when no app holds the key or every lookup failed.
        return defaultValue;

    }

    public static void removeValue(Context context, String key){
        ContentResolver cr = context.getContentResolver();
        List<AppData> apps = InstalledAppsUtils.getAppList(context);
        for (AppData app: apps) {
            ContentProviderClient client = null;
            Cursor curs = null;
            try {
                Uri url =  Uri.parse("content://"+ app.getBundleID() +".SelteVelProvider/sharedPrefs");
                client = context.getContentResolver().acquireContentProviderClient(url);
                curs = client.query(url, new String[]{TABLE_SHARED_PREFERENCES_ROW_PREF_VALUE}, TABLE_SHARED_PREFERENCES_ROW_PREF_KEY + "=?", new String[]{key}, null);
                if(curs == null){
                    Logger.d("TutoTools", "Error: SharedPrefsManager::removeValue: Query Failed at bundle ID: " + app.getBundleID());
                } else if(curs.moveToFirst()) {
                    // The delete runs only where the key query found a row; apps without the key
                    // are skipped without logging.
                    cr.delete(url, TABLE_SHARED_PREFERENCES_ROW_PREF_KEY + "=?", new String[]{key});
                }
            } catch (Exception e) {
                Logger.d("TutoTools", "Exception: SharedPrefsManager::removeValue: at bundle ID: " + app.getBundleID() + " with error: " + e.getMessage());
            } finally {
                if(curs != null) curs.close();
                if(client != null) client.release();
            }
        }
    }
}
