/*
 * Checks that init reports an install, and any stored ad click for this app, to the local server
 * exactly once across repeated inits. Each repeated init is followed by a marker hit before the
 * hits are counted.
 */
package com.seltevel;

import static com.seltevel.TestSupport.awaitHit;
import static com.seltevel.TestSupport.hits;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.seltevel.ads.TrackEvent;
import com.seltevel.ads.TutoAds;
import com.seltevel.tools.providers.TutoAdsPrefsManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InstallTrackingTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = TestSupport.startGameAndAdServer();
    }

    @Test
    public void installIsReportedAtTheFirstInitOnly() {
        TutoAds.init(app);
        // This is the app's first init, so the plain install hit is expected.
        awaitHit("/install?bundle_id=com.seltevel&platform=android");
        TutoAds.init(app);
        // tracking links go out in order: once this one is in, a second install hit would be too
        TrackEvent.dispatchEvent(TestSupport.serverUrl() + "after_second_init");
        awaitHit("/after_second_init");
        assertEquals(1, hits("/install?").size());
    }

    @Test
    public void clickOnAnAdForThisAppIsReportedOnceAtTheNextInit() {
        // Records a click on an ad for this app's own package, as another app would after its ad
        // was tapped.
        TutoAdsPrefsManager.setAdClick(app, "com.seltevel", "tutoads-com.example.game-1", 1000);
        TutoAds.init(app);
        String hit = awaitHit("/attributed_install?bundle_id=com.seltevel&platform=android");
        // Referrer and production id are passed through unchanged; only the timestamp varies.
        assertTrue(hit, hit.contains("&referrer=tutoads-com.example.game-1&production_app_id=1000&timestamp="));
        TutoAds.init(app);
        TrackEvent.dispatchEvent(TestSupport.serverUrl() + "after_second_init");
        awaitHit("/after_second_init");
        assertEquals(1, hits("/attributed_install?").size());
    }
}
