/*
 * Drives the whole library once, as a game would. Static, rewarded video, video interstitial and
 * panel ads are each loaded, shown, tapped and closed, and then the bridge's storage, manifest,
 * device id and licence calls are made. Each show only asks for an activity; startShownAd builds
 * that activity from the recorded intent, and tapAndClose clicks through it. The run ends by
 * waiting for the panel's custom click link to reach the server, so no tracking request is cut off
 * when the server stops.
 */
package com.seltevel;

import static com.seltevel.TestSupport.awaitEvent;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.seltevel.ads.TutoAds;
import com.seltevel.tools.providers.SelteVelContentProvider;
import com.seltevel.tools.unity.UnityBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

/**
 * The game's part, as a Unity game plays it (Unity can't run here), under Robolectric as the
 * Android host and against the ad server stand-in: what the game receives and what reaches the
 * ad server is printed. Not one of the tests: mvn test -Dtest=GameExample
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

    private Activity game;

    @Test
    public void play() throws Exception {
        // The server is started directly rather than through startGameAndAdServer, because the
        // game here is a real Activity, not the bare Application.
        TestSupport.startAdServer(TestSupport.CREATIVES);
        // Sends Android log output to the console, next to the messages the game receives.
        ShadowLog.stream = System.out;
        Robolectric.setupContentProvider(SelteVelContentProvider.class, "com.seltevel.SelteVelProvider");
        game = Robolectric.buildActivity(Activity.class).setup().get();

        // The bridge is set up in the same order as in TestSupport.startGame, and before
        // TutoAds.init, so ads have an event object to send to.
        UnityBridge.getInstance(game);
        UnityBridge.setEventObjectName("Game");
        UnityBridge.init(game);
        UnityBridge.setDebugMode(true);
        TutoAds.init(game);
        // Five seconds here matches the looper time advanced for the interstitial below.
        TutoAds.setInterstitialVideoDuration(5);

        TutoAds.loadStatic(game);
        awaitEvent("onStaticLoaded");
        TutoAds.showStatic(game);
        tapAndClose(startShownAd());

        TutoAds.loadVideo(game);
        awaitEvent("onVideoLoaded");
        TutoAds.showVideo(game);
        Activity video = startShownAd();
        // Robolectric's VideoView does not play media, so the completion callback is called by
        // hand to stand for the video reaching its end.
        shadowOf((VideoView) video.findViewById(R.id.tuto_ads_video)).getOnCompletionListener().onCompletion(null);
        tapAndClose(video);

        TutoAds.loadVideoInterstitial(game);
        awaitEvent("onVideoInterstitialLoaded");
        TutoAds.showVideoInterstitial(game);
        Activity interstitial = startShownAd();
        // Advances the main looper's clock by the interstitial duration set above, so its delayed
        // work runs before the tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        tapAndClose(interstitial);

        TutoAds.loadPanel(game, game);
        awaitEvent("onPanelLoaded");
        TutoAds.showPanel(game, game, true);
        ViewGroup content = game.findViewById(android.R.id.content);
        // The panel is taken to be the last child, the one that showPanel has just added to the
        // content view.
        content.getChildAt(content.getChildCount() - 1).performClick();
        TutoAds.hidePanel(game, game, true);

        UnityBridge.setValue("coins", "10");
        System.out.println("Game: getValue(coins) = " + UnityBridge.getValue("coins", "0"));
        System.out.println("Game: containsDataInPackage(Static) = " + UnityBridge.containsDataInPackage("Static"));
        UnityBridge.requestDeviceId();
        UnityBridge.requestGooglePlayDRM("publicKey", "salt", 42);
        // Waits for the panel's click tracking (type 4 is the panel) so the server is not stopped
        // while that request is still on its way.
        TestSupport.awaitHit("/track?type=4&event=custom_link_click");
        TestSupport.stopAdServer();
    }

    /**
     * Android's part: the activity that the show asked for.
     */
    private Activity startShownAd() throws ClassNotFoundException {
        // Robolectric records started activities without launching them, so the intent is taken
        // from the game and the activity is built from it here.
        Intent shown = shadowOf(game).getNextStartedActivity();
        Class<? extends Activity> ad = Class.forName(shown.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(ad, shown).setup().get();
    }

    private static void tapAndClose(Activity ad) {
        // findViewById gives null when the layout lacks the view: image ads have tuto_ads_image,
        // and video ads fall back to tuto_ads_video.
        View image = ad.findViewById(R.id.tuto_ads_image);
        (image != null ? image : ad.findViewById(R.id.tuto_ads_video)).performClick();
        ad.findViewById(R.id.tuto_ads_close).performClick();
    }
}
