/*
 * Static entry point for the ads library. init prepares shared state in order: the production app
 * id request, Data, deleting the TutoAds cache folder, install tracking and AdLoader. Only then
 * does it set initialized, which every load, show, showPanel and hidePanel call checks first,
 * returning silently while it is false. Load calls ask AdLoader to fetch an ad of a numeric type
 * (1 static, 2 rewarded video, 3 video interstitial, 4 panel). Show calls take the loaded AdModel
 * for that type, pass it as the "ad_model" extra to the matching activity and report through
 * EventDispatcher.
 */
package com.seltevel.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.seltevel.ads.activity.Panel;
import com.seltevel.ads.activity.Static;
import com.seltevel.ads.activity.Video;
import com.seltevel.ads.activity.VideoInterstitial;
import com.seltevel.ads.adloader.AdLoader;
import com.seltevel.ads.models.AdModel;
import com.seltevel.events.EventDispatcher;
import com.seltevel.events.InstallTracker;
import com.seltevel.tools.unity.UnityBridge;
import com.seltevel.utils.Data;

import java.io.File;

/**
 * Main ads activity. To use Ads, initialize the library, load an ad and show it when you think appropriate
 */
public class TutoAds extends Activity {

    /**
     * Set only as init's last step, so if any earlier step throws, every other call here stays a
     * no-op.
     */
    public static boolean initialized;
    public static final int MAJOR_VERSION = 3;
    public static final int MINOR_VERSION = 0;

    /**
     * Never assigned in this class; AdActivityBase reads it to choose the V2 tracking links.
     */
    public static boolean singular_enabled;
    public static Boolean is_video_closeable = false;
    /**
     * Milliseconds; setInterstitialVideoDuration stores seconds times 1000.
     */
    public static int video_interstitial_duration = 5000;

    public static void init(Context context){
        UnityBridge.requestProductionAppId();
        Data.init(context);

        // clear cache
        File folder = new File(context.getExternalCacheDir(), "TutoAds");
        // The folder itself is removed along with its contents.
        deleteFileRecursive(folder);

        InstallTracker.trackAndroid(context);
        InstallTracker.trackCustom(context);

        // Runs after Data.init and install tracking.
        AdLoader.init(context);

        initialized = true;
    }

    public static void loadStatic(Context context){
        if(!initialized) return;
        AdLoader.loadAd(context, 1);
    }

    public static void loadVideo(Context context){
        if(!initialized) return;
        AdLoader.loadAd(context, 2);
    }

    public static void loadPanel(Activity activity, Context context){
        if(!initialized) return;
        AdLoader.loadAd(context, 4);
    }

    public static void loadVideoInterstitial(Context context){
        if(!initialized) return;
        AdLoader.loadAd(context, 3);
    }

    public static void showStatic(Context context) {
        if(!initialized) return;
        AdModel model = AdLoader.getAdModel(1);
        // A null model means nothing is loaded for type 1; the error is reported and no activity
        // starts.
        if (model == null) {
            EventDispatcher.staticError("Interstitial not loaded");
            return;
        }
        Intent intent = new Intent(context, Static.class);
        // NEW_TASK lets a non-Activity context start the activity, which Android otherwise
        // refuses.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("ad_model", model);
        context.startActivity(intent);
        EventDispatcher.staticOpened();
        // Once the current model is handed to the activity, a fresh type 1 ad is requested if
        // AdLoader allows auto caching, so a later showStatic can find one.
        if(AdLoader.canAutoCacheStatic()) {
            AdLoader.loadAd(context, 1);
        }
    }

    public static void showVideoInterstitial(Context context) {
        if(!initialized) return;
        AdModel model = AdLoader.getAdModel(3);
        if (model == null) {
            EventDispatcher.videoInterstitialError("Interstitial video not loaded");
            return;
        }
        Intent intent = new Intent(context, VideoInterstitial.class);
        // CLEAR_TOP also closes any activities above an existing VideoInterstitial in the task
        // instead of stacking a second one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("ad_model", model);
        context.startActivity(intent);
        EventDispatcher.videoInterstitialOpened();

        // Both video types share the canAutoCacheVideo check.
        if(AdLoader.canAutoCacheVideo()) {
            AdLoader.loadAd(context, 3);
        }
    }

    public static void showVideo(Context context) {
        if(!initialized) return;
        AdModel model = AdLoader.getAdModel(2);
        if (model == null) {
            EventDispatcher.videoError("Rewarded video not loaded");
            return;
        }
        Intent intent = new Intent(context, Video.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("ad_model", model);
        // Here the opened event is sent before startActivity, unlike in the other show methods.
        EventDispatcher.videoOpened();
        context.startActivity(intent);

        if(AdLoader.canAutoCacheVideo()) {
            AdLoader.loadAd(context, 2);
        }
    }

    public static void showPanel(Activity activityParent, Context context, boolean touchable){
        if(!initialized) return;
        // No AdModel lookup or loaded check happens here; Panel handles that itself.
        Panel.ShowAd(activityParent, context, touchable);
    }

    public static void hidePanel(Activity activityParent, Context context, boolean touchable){
        if(!initialized) return;
        Panel.HideAd(activityParent, context, touchable);
    }


    /**
     * Example: 7 stores 7000. The multiply overflows int above 2147483 seconds.
     */
    public static void setInterstitialVideoDuration(int seconds) {
        video_interstitial_duration = seconds;
        video_interstitial_duration *= 1000;
    }

    /**
     * Depth-first: children are deleted before their directory, since File.delete fails on a
     * non-empty directory.
     */
    private static void deleteFileRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteFileRecursive(child);

        fileOrDirectory.delete();
    }

    /**
     * Stores the boxed value as given, so null can be stored.
     */
    public static void setCloseableVideo(Boolean closeable) {
        is_video_closeable = closeable;
    }

}
