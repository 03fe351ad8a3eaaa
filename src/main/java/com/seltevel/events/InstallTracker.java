package com.seltevel.events;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.seltevel.R;
import com.seltevel.ads.TrackEvent;
import com.seltevel.tools.providers.TutoAdsPrefsManager;
import com.seltevel.tools.utils.DataStructures.TutoAds.Referrer;
import com.seltevel.utils.Data;


/**
 * Reports this app's install to the ad server.
 */
public class InstallTracker {

    private static final String PREFS = "TutoAds";
    private static final String PREF_INSTALL_TRACKED = "install_tracked";

    /**
     * Sends the install once: the first init after the install does, later ones don't.
     */
    public static void trackAndroid(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (prefs.getBoolean(PREF_INSTALL_TRACKED, false)) return;
        TrackEvent.dispatchEvent(context.getString(R.string.tuto_ads_server_url) + "install?bundle_id="
                + Data.getBundleID(context) + "&platform=" + Data.getPlatformName());
        prefs.edit().putBoolean(PREF_INSTALL_TRACKED, true).apply();
    }

    /**
     * Reports an attributed install for each click that the maker's apps recorded on an ad for
     * this app; getReferrers removes the clicks it returns.
     */
    public static void trackCustom(Context context) {
        for (Referrer referrer : TutoAdsPrefsManager.getReferrers(context)) {
            TrackEvent.dispatchEvent(context.getString(R.string.tuto_ads_server_url) + "attributed_install?bundle_id="
                    + referrer.getBundleID() + "&platform=" + Data.getPlatformName()
                    + "&referrer=" + Uri.encode(referrer.getReferrer())
                    + "&production_app_id=" + referrer.getProdID() + "&timestamp=" + referrer.getTimestamp());
        }
    }
}
