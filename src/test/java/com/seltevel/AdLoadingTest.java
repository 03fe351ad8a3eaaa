/*
 * Checks ad loading end to end under Robolectric. Each test starts the local ad server on the
 * library's configured port along with the game's bridge, calls TutoAds, and waits for the Unity
 * messages that TestSupport reads back from standard output. Loaded models are then read through
 * AdLoader, and cached media files are compared byte for byte with the creatives the server handed
 * out. The last two tests build AdModel straight from inline VAST text, with no network, to pin
 * down media choice and custom link expansion.
 */
package com.seltevel;

import static com.seltevel.TestSupport.awaitEvent;
import static com.seltevel.TestSupport.events;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.DisplayMetrics;

import com.seltevel.ads.TutoAds;
import com.seltevel.ads.adloader.AdLoader;
import com.seltevel.ads.models.AdModel;
import com.seltevel.ads.models.vast.MediaFile;
import com.seltevel.ads.models.vast.VASTModel;
import com.seltevel.utils.Data;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AdLoadingTest {

    /**
     * TemporaryFolder gives each test a fresh folder and deletes it afterwards; here it serves as
     * a smaller creatives folder.
     */
    @Rule
    public TemporaryFolder temporary = new TemporaryFolder();

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = TestSupport.startGameAndAdServer();
        // init runs in every setUp after startGame has cleared the captured output, so the
        // messages it sends, such as receivedProductionAppId, are the first lines a test can read.
        TutoAds.init(app);
    }

    @Test
    public void staticAdIsLoadedWithItsImageCached() throws Exception {
        TutoAds.loadStatic(app);
        // awaitEvent polls the captured output for up to 10 seconds, so the file checks below run
        // only once the load has reported success.
        awaitEvent("onStaticLoaded");
        File image = new File(AdLoader.getAdModel(1).getImageLink());
        // The image link is expected to point into a TutoAds folder of the external cache, not
        // back to the server URL.
        assertTrue(image.getPath().startsWith(new File(app.getExternalCacheDir(), "TutoAds").getPath()));
        assertTrue(Arrays.equals(Files.readAllBytes(new File(TestSupport.CREATIVES, "image.png").toPath()), Files.readAllBytes(image.toPath())));
    }

    @Test
    public void rewardedVideoIsLoadedWithItsVideoCached() throws Exception {
        TutoAds.loadVideo(app);
        awaitEvent("onVideoLoaded");
        File video = new File(AdLoader.getAdModel(2).getVideoLink());
        assertTrue(Arrays.equals(Files.readAllBytes(new File(TestSupport.CREATIVES, "video.mp4").toPath()), Files.readAllBytes(video.toPath())));
        // The server's VAST gives every creative a Duration of 00:00:03, which the model is
        // expected to turn into 3.
        assertEquals(3, AdLoader.getAdModel(2).getVideoDuration());
    }

    @Test
    public void typeWithoutCreativeIsNoFill() throws Exception {
        // The server answers types 2 and 3 with an empty VAST when video.mp4 is missing, so a
        // folder holding only image.png leaves the video interstitial with no fill while image
        // types would still fill.
        Files.copy(new File(TestSupport.CREATIVES, "image.png").toPath(), new File(temporary.getRoot(), "image.png").toPath());
        // Restarting on the same port first stops the server started in setUp.
        TestSupport.startAdServer(temporary.getRoot());
        TutoAds.loadVideoInterstitial(app);
        awaitEvent("onVideoInterstitialNoFill");
        // A no fill must not come together with a loaded event for the same type.
        assertTrue(events("onVideoInterstitialLoaded").isEmpty());
    }

    @Test
    public void serverDownIsError() {
        // With nothing listening on the configured port the connection is refused, and the
        // exception's class name is expected inside the error message.
        TestSupport.stopAdServer();
        TutoAds.loadPanel(null, app);
        assertTrue(awaitEvent("onPanelError").contains("ConnectException"));
    }

    @Test
    public void loadAndShowBeforeInitDoNothing() {
        // initialized is reset by hand because setUp has already run init.
        TutoAds.initialized = false;
        TutoAds.loadStatic(app);
        TutoAds.showStatic(app);
        TutoAds.init(app);
        // The video load after a real init acts as a marker: once it has reported, any message
        // from the earlier static calls would have had time to show up.
        TutoAds.loadVideo(app);
        awaitEvent("onVideoLoaded");
        assertTrue(events("onStaticLoaded").isEmpty());
        assertTrue(events("onStaticError").isEmpty());
    }

    @Test
    public void initRemovesCachedFiles() throws Exception {
        File left = new File(app.getExternalCacheDir(), "TutoAds/StaticAssets/Image_left.png");
        // The && makes the test fail at once if the leftover file could not be made, so the check
        // below cannot pass with nothing to delete.
        assertTrue(left.getParentFile().mkdirs() && left.createNewFile());
        TutoAds.init(app);
        assertFalse(new File(app.getExternalCacheDir(), "TutoAds").exists());
    }

    @Test
    public void initSendsTheProductionAppId() {
        // The server hands out production app ids from 1000 upward, in the order bundle ids first
        // ask, so only digits are expected.
        assertTrue(awaitEvent("receivedProductionAppId").matches("\\d+"));
    }

    @Test
    public void mediaIsPickedBySizeClassThenScreenRatio() throws Exception {
        // This VAST carries no media; the lists passed below are all that getImageMedia and
        // getVideoMedia choose from.
        AdModel model = new AdModel(app, 1, VASTModel.parse("<VAST><Ad id=\"1\"/></VAST>"), "small");
        MediaFile smallTall = new MediaFile("image/png", 360, 640, 0, "a");
        MediaFile smallSquare = new MediaFile("image/png", 480, 480, 0, "b");
        MediaFile largeTall = new MediaFile("image/png", 1080, 1920, 0, "c");
        MediaFile largeWide = new MediaFile("image/png", 1280, 720, 0, "d");
        MediaFile video = new MediaFile("video/mp4", 720, 1280, 5, "e");
        // Each size class lists its wrong-ratio entry first (smallSquare before smallTall,
        // largeWide before largeTall), so simply taking the first match in a class would fail.
        ArrayList<MediaFile> all = new ArrayList<>(Arrays.asList(smallSquare, smallTall, largeWide, largeTall, video));
        DisplayMetrics portrait = screen(1080, 1920);

        // Portrait 1080x1920 has ratio 0.5625; smallTall 360x640 matches it exactly, while
        // smallSquare 480x480 is 1.0.
        assertEquals(smallTall, model.getImageMedia(all, portrait, "small"));
        assertEquals(largeTall, model.getImageMedia(all, portrait, "large"));
        // Landscape 1920x1080 is about 1.78, which 1280x720 matches.
        assertEquals(largeWide, model.getImageMedia(all, screen(1920, 1080), "large"));
        // With no large entry in the list, the choice falls back to the small entry that best fits
        // the screen, so the size class is a preference, not a filter.
        assertEquals(smallTall, model.getImageMedia(new ArrayList<>(Arrays.asList(smallSquare, smallTall)), portrait, "large"));
        // The video is the only video/mp4 entry in the list.
        assertEquals(video, model.getVideoMedia(all, portrait, "small"));
    }

    @Test
    public void customLinksGetTheirPlaceholdersAndV2Parameters() throws Exception {
        AdModel model = new AdModel(app, 1, VASTModel.parse("<VAST><Ad id=\"7\"><InLine><AdTitle>Big Sale</AdTitle>"
                + "<Creatives><Creative id=\"9\"/></Creatives><Extensions><Extension type=\"TutoAds\">"
                + "<CreativeTitle>Blue</CreativeTitle><Referrer>ref 1</Referrer>"
                + "<Tracking event=\"custom_link_click\">http://t/c?c=[campaignName]&amp;id=[campaignID]&amp;p=[platform]&amp;s=[publisherSiteID]&amp;x=[other]</Tracking>"
                + "<Tracking event=\"custom_link_click_v2\">http://t/v2</Tracking>"
                + "</Extension></Extensions></InLine></Ad></VAST>"), "small");
        // Encoded the same way as the expected psn value, so the assertion holds whatever the
        // application's name is.
        String name = URLEncoder.encode(Data.getApplicationName(app), StandardCharsets.UTF_8.name());

        // Placeholders are filled from the ad: [campaignName] from AdTitle, [campaignID] from Ad
        // id 7, [platform] as android and [publisherSiteID] as the package; an unknown one like
        // [other] stays but is percent-encoded.
        assertEquals(Collections.singletonList("http://t/c?c=Big+Sale&id=7&p=android&s=com.seltevel&x=%5Bother%5D"),
                model.getCustomClickEventLinks());
        // The v2 link gets no placeholders; instead the same values, plus CreativeTitle as pcn,
        // Creative id 9 as pcrid and Referrer as pshid, are appended form-encoded, so "ref 1"
        // becomes ref+1.
        assertEquals(Collections.singletonList("http://t/v2?p=android&psid=com.seltevel&psn=" + name
                + "&pcrn=Big+Sale&pcid=7&pcn=Blue&pcrid=9&pshid=ref+1"), model.getCustomClickEventLinksV2());
        // The test expects a custom_link_click_v2 tracking entry to switch the v2 tracker on.
        assertTrue(model.isCustomTrackerV2Enabled());
        assertNotNull(model.getTracker());
    }

    /**
     * Only the pixel size is set; the other metrics keep their defaults.
     */
    private static DisplayMetrics screen(int width, int height) {
        DisplayMetrics metrics = new DisplayMetrics();
        metrics.widthPixels = width;
        metrics.heightPixels = height;
        return metrics;
    }
}
