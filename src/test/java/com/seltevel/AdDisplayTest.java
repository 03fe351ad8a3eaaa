/*
 * Drives each ad type end to end under Robolectric against the ad server that TestSupport starts.
 * Each test loads an ad, waits for the loaded event, shows it, builds the activity from the intent
 * the show started, then acts on its views and checks the events, tracking hits, stored clicks and
 * started intents. Robolectric records started intents without launching them, which is why each
 * test builds the ad activity itself.
 */
package com.seltevel;

import static com.seltevel.TestSupport.awaitEvent;
import static com.seltevel.TestSupport.events;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.VideoView;

import com.seltevel.ads.TutoAds;
import com.seltevel.ads.activity.Static;
import com.seltevel.ads.activity.Video;
import com.seltevel.ads.activity.VideoInterstitial;
import com.seltevel.ads.adloader.AdLoader;
import com.seltevel.ads.models.AdModel;
import com.seltevel.ads.models.vast.VASTModel;
import com.seltevel.tools.providers.SelteVelContentProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AdDisplayTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = TestSupport.startGameAndAdServer();
        TutoAds.init(app);
        TutoAds.singular_enabled = false;
        TutoAds.setCloseableVideo(false);
    }

    @Test
    public void staticShowsTracksRecordsTheClickAndCloses() {
        TutoAds.loadStatic(app);
        awaitEvent("onStaticLoaded");
        // Read before the show, because the show's auto cache loads the next static ad into the
        // same slot and would replace this model.
        AdModel model = AdLoader.getAdModel(1);
        TutoAds.showStatic(app);
        awaitEvent("onStaticOpened");
        // setup runs create, start and resume on the intent showStatic started, so onCreate's
        // tracking has already fired.
        Static ad = Robolectric.buildActivity(Static.class, shadowOf(app).getNextStartedActivity()).setup().get();
        ImageView image = ad.findViewById(R.id.tuto_ads_image);
        assertNotNull(image.getDrawable());
        TestSupport.awaitHit("/track?type=1&event=impression");
        // Both the VAST impression link and the extension's custom impression link must be hit.
        TestSupport.awaitHit("/track?type=1&event=custom_link_impression&campaign=Placeholder+campaign+1&publisher=com.seltevel");

        image.performClick();
        // The click is stored in the clicks table with the advertised app's bundle id, referrer
        // and production app id, the data a Referrer carries for attributed installs.
        try (Cursor click = app.getContentResolver().query(SelteVelContentProvider.CONTENT_URI_TUTO_ADS_CLICKS, null, null, null, null)) {
            assertTrue(click.moveToFirst());
            assertEquals(model.getVastModel().getBundleId(), click.getString(click.getColumnIndexOrThrow("bundle_id")));
            assertEquals(model.getVastModel().referrer, click.getString(click.getColumnIndexOrThrow("referrer")));
            assertEquals(model.getVastModel().getProductionAppId(), click.getString(click.getColumnIndexOrThrow("production_app_id")));
        }
        awaitEvent("onStaticClicked");
        // The store intent is started from the ad activity, and its data is the model's
        // click-through link.
        assertEquals(model.getClickThroughLink(), shadowOf(ad).getNextStartedActivity().getDataString());
        TestSupport.awaitHit("/track?type=1&event=click");

        ad.findViewById(R.id.tuto_ads_close).performClick();
        awaitEvent("onStaticClosed");
        assertTrue(ad.isFinishing());
        TestSupport.awaitHit("/track?type=1&event=close");
        // auto cache: the show loaded the next static ad
        while (events("onStaticLoaded").size() < 2) {
            awaitEvent("onStaticLoaded");
        }
    }

    @Test
    public void rewardedVideoClosesOnlyAfterCompletionUnlessCloseable() {
        TutoAds.loadVideo(app);
        awaitEvent("onVideoLoaded");
        String video_link = AdLoader.getAdModel(2).getVideoLink();
        TutoAds.showVideo(app);
        Intent intent = shadowOf(app).getNextStartedActivity();
        Video ad = Robolectric.buildActivity(Video.class, intent).setup().get();
        View close = ad.findViewById(R.id.tuto_ads_close);
        // Hidden at the start because setUp made the rewarded video not closeable.
        assertEquals(View.GONE, close.getVisibility());

        VideoView video = ad.findViewById(R.id.tuto_ads_video);
        assertEquals(video_link, shadowOf(video).getVideoPath());
        // Completion is simulated by calling the registered listener; Video ignores the player
        // argument, so null does.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        awaitEvent("onVideoCompleted");
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        awaitEvent("onVideoClosed");

        TutoAds.setCloseableVideo(true);
        // The flag is read in onCreate, so a second activity from the same intent shows the button
        // from the start without a reload.
        Video closeable = Robolectric.buildActivity(Video.class, intent).setup().get();
        assertEquals(View.VISIBLE, closeable.findViewById(R.id.tuto_ads_close).getVisibility());
    }

    @Test
    public void videoInterstitialClosesAfterTheSetDuration() {
        // The test treats this as 3 seconds: the button is still hidden at 2800 ms and shown once
        // the main looper reaches 3000.
        TutoAds.setInterstitialVideoDuration(3);
        TutoAds.loadVideoInterstitial(app);
        awaitEvent("onVideoInterstitialLoaded");
        TutoAds.showVideoInterstitial(app);
        VideoInterstitial ad = Robolectric.buildActivity(VideoInterstitial.class, shadowOf(app).getNextStartedActivity()).setup().get();
        View close = ad.findViewById(R.id.tuto_ads_close);
        // The paused main looper runs the delayed post only when its clock is advanced.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2800));
        assertEquals(View.GONE, close.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(View.VISIBLE, close.getVisibility());

        // Completion sends the interstitial event without touching the button; a click on the
        // video then opens the store for type 3.
        shadowOf((VideoView) ad.findViewById(R.id.tuto_ads_video)).getOnCompletionListener().onCompletion(null);
        awaitEvent("onVideoInterstitialCompleted");
        ad.findViewById(R.id.tuto_ads_video).performClick();
        awaitEvent("onVideoInterstitialClicked");
        close.performClick();
        awaitEvent("onVideoInterstitialClosed");
    }

    @Test
    public void panelShowsOverTheGameOpensTheStoreAndHides() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        ViewGroup content = game.findViewById(android.R.id.content);
        TutoAds.loadPanel(game, app);
        awaitEvent("onPanelLoaded");

        // runOnUiThread runs at once on the test's main thread, so the panel is already in the
        // content frame when showPanel returns.
        TutoAds.showPanel(game, app, false);
        // Not touchable means no click listener, which leaves the image not clickable.
        assertFalse(content.getChildAt(content.getChildCount() - 1).isClickable());
        TutoAds.showPanel(game, app, true);
        // Showing again removes the first panel before adding the new one, so one child remains
        // while two show events are sent.
        assertEquals(1, content.getChildCount());
        assertEquals(2, events("onPanelShow").size());
        content.getChildAt(0).performClick();
        awaitEvent("onPanelClick");
        // Panel routes startActivity to the game activity, so the store intent is found there.
        assertEquals(AdLoader.getAdModel(4).getClickThroughLink(), shadowOf(game).getNextStartedActivity().getDataString());

        TutoAds.hidePanel(game, app, true);
        // Hiding removes the shown panel's image, leaving the content frame empty.
        assertEquals(0, content.getChildCount());
    }

    @Test
    public void showWithNothingLoadedSendsErrors() {
        // With no ad loaded, each show sends one error event of its type and starts no activity.
        TutoAds.showStatic(app);
        TutoAds.showVideo(app);
        TutoAds.showVideoInterstitial(app);
        TutoAds.showPanel(Robolectric.buildActivity(Activity.class).setup().get(), app, true);
        assertEquals(1, events("onStaticError").size());
        assertEquals(1, events("onVideoError").size());
        assertEquals(1, events("onVideoInterstitialError").size());
        assertEquals(1, events("onPanelError").size());
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void storeLinkIsTheFirstV2LinkOrFallsBackToTheWebLink() throws Exception {
        // The model is built straight from an inline document; its Tracking elements sit in the
        // Extension and still reach the event tracker as custom_link_click_v2 links.
        AdModel model = new AdModel(app, 1, VASTModel.parse("<VAST><Ad id=\"1\"><InLine><VideoClicks>"
                + "<ClickThrough>market://details?id=com.example.advertised</ClickThrough></VideoClicks>"
                + "<Extensions><Extension type=\"TutoAds\"><ProductionAppId>5</ProductionAppId>"
                + "<ClickThroughAlternative>http://web.example/advertised</ClickThroughAlternative>"
                + "<Tracking event=\"custom_link_click_v2\">http://v2.example/click</Tracking><Tracking event=\"custom_link_click_v2\">http://v2.example/other</Tracking>"
                + "</Extension></Extensions></InLine></Ad></VAST>"), "small");
        Intent show = new Intent(app, Static.class).putExtra("ad_model", model);

        TutoAds.singular_enabled = true;
        Static singular = Robolectric.buildActivity(Static.class, show).setup().get();
        singular.findViewById(R.id.tuto_ads_image).performClick();
        // The click opens the first of the two v2 links, followed by p=android and further
        // parameters.
        assertTrue(shadowOf(singular).getNextStartedActivity().getDataString().startsWith("http://v2.example/click?p=android&"));

        TutoAds.singular_enabled = false;
        // checkActivities(true) makes startActivity fail when no activity resolves the intent, so
        // the market link fails and only the browser registered for the web link can take the
        // fallback.
        shadowOf(app).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://web.example/advertised"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);
        Static plain = Robolectric.buildActivity(Static.class, show).setup().get();
        plain.findViewById(R.id.tuto_ads_image).performClick();
        assertEquals("http://web.example/advertised", shadowOf(plain).getNextStartedActivity().getDataString());
    }
}
