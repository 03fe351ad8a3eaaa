/*
 * Records ad clicks in the host app's own tutoAdsClicks table and collects, from every listed
 * app's provider, the clicks aimed at the running package. setAdClick inserts one row with the
 * target bundle ID, production app ID, referrer and a timestamp in seconds. getReferrers queries
 * each app from InstalledAppsUtils.getAppList for rows whose bundle_id matches this package, turns
 * each into a Referrer and deletes that row from the source provider, so a recorded click is
 * returned once. Errors for one app are swallowed and the search moves to the next app.
 */
package com.seltevel.tools.providers;

import static com.seltevel.tools.providers.SelteVelContentProvider.TABLE_TUTO_ADS_CLICKS_ROW_BUNDLE_ID;
import static com.seltevel.tools.providers.SelteVelContentProvider.TABLE_TUTO_ADS_CLICKS_ROW_PRODUCTION_APP_ID;
import static com.seltevel.tools.providers.SelteVelContentProvider.TABLE_TUTO_ADS_CLICKS_ROW_REFERRER;
import static com.seltevel.tools.providers.SelteVelContentProvider.TABLE_TUTO_ADS_CLICKS_ROW_TIMESTAMP;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import com.seltevel.tools.utils.DataStructures.AppData;
import com.seltevel.tools.utils.DataStructures.TutoAds.Referrer;
import com.seltevel.tools.utils.InstalledAppsUtils;
import com.seltevel.tools.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class TutoAdsPrefsManager {

    public static void setAdClick(Context context, String bundleID, String referrer, int prodID){

        ContentValues values = new ContentValues();
        values.put(TABLE_TUTO_ADS_CLICKS_ROW_BUNDLE_ID, bundleID);
        values.put(TABLE_TUTO_ADS_CLICKS_ROW_PRODUCTION_APP_ID, prodID);
        values.put(TABLE_TUTO_ADS_CLICKS_ROW_REFERRER, referrer);
        // Milliseconds divided by 1000 give whole seconds; for example, 12,345 ms becomes 12.
        values.put(TABLE_TUTO_ADS_CLICKS_ROW_TIMESTAMP, System.currentTimeMillis()/1000L);
        Logger.d("TutoTools", "TutoAdsPrefsManager:setAdClick with bundle_id " + bundleID + " prod_app_id " + prodID + " referrer " + referrer);
        try{
            // CONTENT_URI_TUTO_ADS_CLICKS is set in the provider's onCreate; any exception from
            // the insert is logged and the click is not recorded.
            context.getContentResolver().insert(SelteVelContentProvider.CONTENT_URI_TUTO_ADS_CLICKS, values);
        }catch(Exception e){
            Logger.d("TutoTools", "TutoAdsPrefsManager:setAdClick Invalid authority exception");
        }
    }


    public static ArrayList<Referrer> getReferrers(Context context){
        ArrayList<Referrer> referrers = new ArrayList<>();
        List<AppData> apps = InstalledAppsUtils.getAppList(context);
        for (AppData app: apps) {
            Cursor curs = null;
            try {
                // Only rows whose bundle_id is LIKE this app's package name are requested from
                // each provider.
                String accessString =  "bundle_id LIKE '" + context.getPackageName() + "'";
                Uri url =  Uri.parse("content://" + app.getBundleID() + ".SelteVelProvider/tutoAdsClicks");
                curs = context.getContentResolver().query(url, null, accessString, null, null, null);
                // A null or empty cursor adds nothing for this app.
                if (curs != null && curs.moveToFirst()) {
                    do {
                        int bundle_id_index = curs.getColumnIndex(TABLE_TUTO_ADS_CLICKS_ROW_BUNDLE_ID);
                        int prod_id_index = curs.getColumnIndex(TABLE_TUTO_ADS_CLICKS_ROW_PRODUCTION_APP_ID);
                        int referrer_index = curs.getColumnIndex(TABLE_TUTO_ADS_CLICKS_ROW_REFERRER);
                        int timestamp_index = curs.getColumnIndex(TABLE_TUTO_ADS_CLICKS_ROW_TIMESTAMP);
                        // All four columns must be present. If one is missing, the method returns
                        // at once with what it has collected so far and skips the remaining apps.
                        if(bundle_id_index >= 0 && prod_id_index >= 0 && referrer_index >= 0 && timestamp_index >= 0){
                            String bundleID = curs.getString(bundle_id_index);
                            int prodID = curs.getInt(prod_id_index);
                            String referrer = curs.getString(referrer_index);
                            long timestamp = curs.getLong(timestamp_index);
                            // This exact check follows the LIKE filter; rows naming any other
                            // package are left in place.
                            if(bundleID.equals(context.getPackageName())){
                                referrers.add(new Referrer(bundleID, prodID, referrer, timestamp));
                                try{
                                    // The row is matched by bundle ID, referrer and timestamp, so
                                    // only the click just read is removed; rows sharing all three
                                    // values are deleted together.
                                    String accessStringRemove = "bundle_id LIKE ? AND referrer LIKE ? AND timestamp" + " = " + timestamp;
                                    context.getContentResolver().delete(Uri.parse("content://" + app.getBundleID() + ".SelteVelProvider/tutoAdsClicks"), accessStringRemove, new String[]{bundleID, referrer});

                                }catch (SQLiteException e){
                                    // Deletion failures are ignored
                                }
                            }
                        } else {
                            // Missing columns end the whole lookup
                            return referrers;
                        }
                    } while (curs.moveToNext());
                }
            } catch (Exception e) {

            }finally {
                // Each app's cursor is closed before moving to the next, whether or not an
                // exception was caught.
                if(curs != null){
                    curs.close();
                }
            }

        }
        // Holds every click found across all apps; it is empty when none were found.
        return referrers;
    }
}
