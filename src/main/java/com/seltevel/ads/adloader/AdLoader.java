/*
 * Fetches ads from the ad server. loadAd builds the request on the calling thread; a new thread
 * then downloads and parses the VAST document and builds an AdModel that caches the media. Only
 * when that succeeds is the model stored in ad_models under its type and the loaded event sent.
 * Shows read the stored model through getAdModel. A failed or empty load sends its no-fill or
 * error event and leaves the slot as it was.
 */
package com.seltevel.ads.adloader;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import com.seltevel.R;
import com.seltevel.ads.models.AdModel;
import com.seltevel.ads.models.vast.MediaFile;
import com.seltevel.ads.models.vast.VASTModel;
import com.seltevel.events.EventDispatcher;
import com.seltevel.utils.Data;

import org.apache.commons.io.IOUtils;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Loads ads from the ad server and keeps the last one of each type (1 static, 2 rewarded video,
 * 3 video interstitial, 4 panel) until the next load replaces it.
 */
public class AdLoader {

    public static boolean auto_cache_static = true;
    public static boolean auto_cache_video = true;

    /**
     * Indexed by ad type, so slot 0 stays unused; a type outside 0 to 4 throws
     * ArrayIndexOutOfBoundsException.
     */
    private static final AdModel[] ad_models = new AdModel[5];

    /**
     * Forgets the ads loaded before: TutoAds.init has removed their cached files.
     */
    public static void init(Context context) {
        for (int i = 0; i < ad_models.length; i++) {
            ad_models[i] = null;
        }
    }

    /**
     * Asks the ad server for an ad of that type, off the main thread, caches its media and sends
     * the loaded, no-fill or error event of the type.
     */
    public static void loadAd(final Context context, final int type) {
        // For type 2 this reads <server url>ad?type=2&bundle_id=<package name>&platform=android.
        final String url = context.getString(R.string.tuto_ads_server_url) + "ad?type=" + type
                + "&bundle_id=" + Data.getBundleID(context) + "&platform=" + Data.getPlatformName();
        // Chosen before the thread starts and passed to AdModel: "large" on Wi-Fi, "small" on any
        // other network or with none.
        final String speed = isWifi(context) ? "large" : "small";
        new Thread(() -> {
            try {
                VASTModel vast = VASTModel.parse(IOUtils.toString(new URL(url), StandardCharsets.UTF_8));
                if (vast == null) {
                    EventDispatcher.sendNoFillEvent(type);
                    return;
                }
                boolean video = type == 2 || type == 3;
                if (video && !hasVideo(vast)) {
                    EventDispatcher.sendErrorEvent(type, "The ad has no video file");
                    return;
                }
                // Building the model caches the media; a null link afterwards means caching
                // failed.
                AdModel model = new AdModel(context, type, vast, speed);
                if ((video ? model.getVideoLink() : model.getImageLink()) == null) {
                    EventDispatcher.sendErrorEvent(type, "The ad's media could not be cached");
                    return;
                }
                ad_models[type] = model;
                EventDispatcher.sendAdLoadedEvent(type);
            } catch (IOException | XmlPullParserException | RuntimeException e) {
                EventDispatcher.sendErrorEvent(type, "The ad could not be loaded: " + e);
            }
        }).start();
    }

    public static AdModel getAdModel(int type) {
        return ad_models[type];
    }

    public static boolean canAutoCacheStatic() {
        return auto_cache_static;
    }

    public static boolean canAutoCacheVideo() {
        return auto_cache_video;
    }

    private static boolean hasVideo(VASTModel vast) {
        for (MediaFile media : vast.getMediaFiles()) {
            if (media.isVideo()) {
                return true;
            }
        }
        return false;
    }

    private static boolean isWifi(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities capabilities = cm.getNetworkCapabilities(cm.getActiveNetwork());
        return capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
    }
}
