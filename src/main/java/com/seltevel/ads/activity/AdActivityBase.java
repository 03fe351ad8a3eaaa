/*
 * Base activity for ad screens. onCreate reads the AdModel from the "ad_model" extra, and
 * readAdModel copies out the production app id, bundle id, first tracking link per event and the
 * store and web click-through links for the ad's type. trackEvent handles impression, open, close
 * and click: it fires the model's own tracking link and, for impressions and clicks, the custom
 * third-party links. It picks the V2 lists when TutoAds.singular_enabled and the model's V2 flag
 * are both set. openStore records the click, opens the store link or the first non-empty V2 click
 * link, and falls back to the web link if no activity handles it.
 */
package com.seltevel.ads.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;

import com.seltevel.ads.TrackEvent;
import com.seltevel.ads.TutoAds;
import com.seltevel.ads.models.AdModel;
import com.seltevel.events.EventDispatcher;
import com.seltevel.tools.providers.TutoAdsPrefsManager;
import com.seltevel.tools.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class AdActivityBase extends Activity {

    /**
     * Every method below dereferences it, so it must be set before any of them run.
     */
    protected AdModel ad_model;
    protected String ad_bundle_id;
    protected String event_impression;
    protected String event_open;
    protected String event_close;
    protected String event_error;
    protected String event_click;
    protected String event_video_start;
    protected String event_video_first_quartile;
    protected String event_video_midpoint;
    protected String event_video_third_quartile;
    protected String event_video_completed;
    protected String event_video_pause;
    protected String event_video_mute;
    protected String event_video_fullscreen;
    protected String referrer;

    /**
     * openStore tries url_store first and uses url_web only after ActivityNotFoundException.
     */
    protected String url_store;
    protected String url_web;

    /**
     * Parsed from the VAST model's string; a non-numeric id makes parseInt throw
     * NumberFormatException and readAdModel fails.
     */
    protected int production_app_id;

    /**
     * Codes passed to trackEvent; only IMPRESSION, OPEN, CLOSE and CLICK have cases there, and any
     * other code does nothing.
     */
    protected final int CONST_EVENT_IMPRESSION = 1;
    protected final int CONST_EVENT_OPEN = 2;
    protected final int CONST_EVENT_CLOSE = 3;
    protected final int CONST_EVENT_ERROR = 4;
    protected final int CONST_EVENT_CLICK = 5;
    protected final int CONST_EVENT_VIDEO_START = 6;
    protected final int CONST_EVENT_VIDEO_FIRST_QUARTILE = 7;
    protected final int CONST_EVENT_VIDEO_MIDPOINT = 8;
    protected final int CONST_EVENT_VIDEO_THIRD_QUARTILE = 9;
    protected final int CONST_EVENT_VIDEO_COMPLETED = 10;
    protected final int CONST_EVENT_VIDEO_PAUSE = 11;
    protected final int CONST_EVENT_VIDEO_MUTE = 12;
    protected final int CONST_EVENT_VIDEO_FULLSCREEN = 13;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // getSerializableExtra returns null when the extra is absent, and readAdModel would then
        // throw on ad_model.
        ad_model = (AdModel) intent.getSerializableExtra("ad_model");
        readAdModel();
    }

    /**
     * Takes the ids and links of ad_model that the clicks and tracking use; Panel, which is not
     * started as an activity, calls it once it has set ad_model.
     */
    protected void readAdModel() {
        production_app_id = Integer.parseInt(ad_model.getVastModel().getProductionAppId());
        ad_bundle_id = ad_model.getVastModel().getBundleId();

        // Only the first link for each VAST event name is kept, or null when the tracker has none.
        event_impression = firstEventLink("impression");
        event_open = firstEventLink("creativeView");
        event_close = firstEventLink("closeLinear");
        event_click = firstEventLink("click");

        // adType picks the click-through pair: 2 uses the video links, 3 the video interstitial
        // links, any other type the static links.
        referrer = ad_model.getReferrer(ad_model.adType());
        switch (ad_model.adType()) {
            case 2:
                url_store = ad_model.getClickThroughVideoLink();
                url_web = ad_model.getClickThroughAlternativeVideoLink();
                break;
            case 3:
                url_store = ad_model.getClickThroughVideoInterstitialLink();
                url_web = ad_model.getClickThroughAlternativeVideoInterstitialLink();
                break;
            default:
                url_store = ad_model.getClickThroughLink();
                url_web = ad_model.getClickThroughAlternativeLink();
                break;
        }
    }

    private String firstEventLink(String name) {
        ArrayList<String> links = ad_model.getTracker().getEventLinks(name);
        return links.isEmpty() ? null : links.get(0);
    }

    /**
     * The model's own tracking link is dispatched before the custom links for impression and
     * click.
     */
    protected void trackEvent(int event, int adType) {
        switch (event) {
            case CONST_EVENT_CLICK:
                TrackEvent.dispatchEvent(event_click);
                // The V2 lists are used only when both the global flag and the model's flag are
                // true.
                if(TutoAds.singular_enabled && ad_model.isCustomTrackerV2Enabled()) {
                    trackEventsToThirdPartiesV2(CONST_EVENT_CLICK, adType);
                } else {
                    trackEventsToThirdParties(CONST_EVENT_CLICK, adType);
                }
                break;
            case CONST_EVENT_CLOSE:
                TrackEvent.dispatchEvent(event_close);
                break;
            case CONST_EVENT_OPEN:
                TrackEvent.dispatchEvent(event_open);
                break;
            case CONST_EVENT_IMPRESSION:
                TrackEvent.dispatchEvent(event_impression);
                if(TutoAds.singular_enabled && ad_model.isCustomTrackerV2Enabled()) {
                    trackEventsToThirdPartiesV2(CONST_EVENT_IMPRESSION, adType);
                } else {
                    trackEventsToThirdParties(CONST_EVENT_IMPRESSION, adType);
                }
                break;
        }
    }

    private void trackEventsToThirdParties(int event, int adType) {
        // Starts empty, so an event other than impression or click dispatches nothing.
        ArrayList<String> array = new ArrayList<>();
        switch(event) {
            case CONST_EVENT_IMPRESSION:
                if(adType == 2) {
                    array = ad_model.getCustomImpressionEventLinksVideo();
                } else if(adType == 3) {
                    array = ad_model.getCustomImpressionEventLinksInterstitialVideo();
                } else {
                    array = ad_model.getCustomImpressionEventLinks();
                }
                break;
            case CONST_EVENT_CLICK:
                if(adType == 2) {
                    array = ad_model.getCustomClickEventLinksVideo();
                } else if(adType == 3) {
                    array = ad_model.getCustomClickEventLinksInterstitialVideo();
                } else {
                    array = ad_model.getCustomClickEventLinks();
                }
                break;
        }
        // Each link is dispatched in list order, with no filtering of empty entries here.
        for (int i = 0; i < array.size(); i++) {
            TrackEvent.dispatchEvent(array.get(i));
        }
    }

    /**
     * Only impressions have a case here, so a click passed in dispatches nothing; openStore
     * instead uses the V2 click links as the URL to open.
     */
    private void trackEventsToThirdPartiesV2(int event, int adType) {
        ArrayList<String> array = new ArrayList<>();

        switch(event) {
            case CONST_EVENT_IMPRESSION:
                if(adType == 2) {
                    array = ad_model.getCustomImpressionEventLinksVideoV2();
                } else if(adType == 3) {
                    array = ad_model.getCustomImpressionEventLinksInterstitialVideoV2();
                } else {
                    array = ad_model.getCustomImpressionEventLinksV2();
                }
                break;
        }

        for (int i = 0; i < array.size(); i++) {
            TrackEvent.dispatchEvent(array.get(i));
        }
    }

    protected void openStore(int adType) {
        // The click is saved to preferences before any open attempt, so it is stored even when no
        // link opens.
        TutoAdsPrefsManager.setAdClick(getBaseContext(), ad_bundle_id, referrer, production_app_id);

        try {

            String url = url_store;

            if(TutoAds.singular_enabled && ad_model.isCustomTrackerV2Enabled()) {
                ArrayList<String> array = new ArrayList<>();

                if(adType == 2) {
                    array = ad_model.getCustomClickEventLinksVideoV2();
                } else if(adType == 3) {
                    array = ad_model.getCustomClickEventLinksInterstitialVideoV2();
                } else {
                    array = ad_model.getCustomClickEventLinksV2();
                }

                // The first non-empty V2 click link replaces url_store; for example ["", "a"]
                // gives "a", while an empty or all-empty list keeps url_store.
                for (int i = 0; i < array.size(); i++) {
                    if(!array.get(i).isEmpty()) {
                        url = array.get(i);
                        break;
                    }
                }
            }

            // With no URL from either source, it returns with no click events and no web fallback.
            if(url == null || url.isEmpty()) return;

            Logger.d("TutoAds", "Opening store with URL: " + url);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // Click events go out once startActivity succeeds, so a failed store intent leaves
            // them to the web fallback below.
            startActivity(intent);
            EventDispatcher.sendAdClickEvent(adType);
            trackEvent(CONST_EVENT_CLICK, adType);
        } catch (ActivityNotFoundException e){
            // In this fallback the click events go out before startActivity, and only once
            // isCallable confirms an activity resolves the web intent; otherwise nothing opens and
            // no click is sent.
            if(url_web != null) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url_web));
                if(isCallable(intent)) {
                    EventDispatcher.sendAdClickEvent(adType);
                    trackEvent(CONST_EVENT_CLICK, adType);
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * MATCH_DEFAULT_ONLY limits the query to activities accepting CATEGORY_DEFAULT, which are the
     * ones startActivity resolves for an implicit intent.
     */
    private boolean isCallable(Intent intent) {
        List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }
}
