package com.seltevel;

import static com.seltevel.TestSupport.events;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.google.android.vending.licensing.Policy;
import com.seltevel.tools.providers.SelteVelContentProvider;
import com.seltevel.tools.providers.TutoAdsPrefsManager;
import com.seltevel.tools.unity.UnityBridge;
import com.seltevel.tools.utils.DataStructures.TutoAds.Referrer;
import com.seltevel.tools.utils.Logger;
import com.seltevel.tools.utils.crypto.DataObfuscator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

    /**
     * Both tables sit under the provider's authority; any other path is expected to be refused.
     */
    private static final Uri SHARED_PREFS = Uri.parse("content://com.seltevel.SelteVelProvider/sharedPrefs");
    private static final Uri CLICKS = Uri.parse("content://com.seltevel.SelteVelProvider/tutoAdsClicks");

    private Application app;

    @Before
    public void setUp() {
        app = TestSupport.startGame();
    }

    @Test
    public void sharedValueIsSetReplacedReadAndRemoved() {
        // Registered under the same authority as the provider from startGame, so the bridge's
        // queries go through it and their cursors can be checked.
        CursorRecordingProvider provider = Robolectric.setupContentProvider(CursorRecordingProvider.class, "com.seltevel.SelteVelProvider");
        assertEquals("none", UnityBridge.getValue("coins", "none"));
        UnityBridge.setValue("coins", "10");
        // The same key again, with non-ASCII text, checks both replacement and the round trip of
        // the characters.
        UnityBridge.setValue("coins", "25 pièces");
        assertEquals("25 pièces", UnityBridge.getValue("coins", "none"));
        try (Cursor row = app.getContentResolver().query(SHARED_PREFS, null, null, null, null)) {
            // One row after two sets: the second set replaced the first rather than adding a row.
            assertEquals(1, row.getCount());
            row.moveToFirst();
            assertNotEquals("25 pièces", row.getString(row.getColumnIndexOrThrow("pref_value")));
        }
        UnityBridge.removeValue("coins");
        assertEquals("none", UnityBridge.getValue("coins", "none"));
        // Seven queries are expected for this sequence, the test's own query above included, and
        // each must be closed, whoever opened it.
        assertEquals(7, provider.cursors.size());
        for (Cursor cursor : provider.cursors) {
            assertTrue(cursor.isClosed());
        }
    }

    @Test
    public void obfuscatedValueComesBackOnlyWithItsKey() {
        // An empty string must survive the round trip too.
        assertEquals("", DataObfuscator.unobfuscate(DataObfuscator.obfuscate("", "k"), "k"));
        String stored = DataObfuscator.obfuscate("日本語 text", "k");
        assertEquals("日本語 text", DataObfuscator.unobfuscate(stored, "k"));
        // With another key the original text does not come back.
        assertNotEquals("日本語 text", DataObfuscator.unobfuscate(stored, "other"));
    }

    @Test
    public void providerServesBothTablesAndNoOtherPath() {
        ContentResolver cr = app.getContentResolver();
        ContentValues pref = new ContentValues();
        pref.put("pref_key", "k");
        pref.put("pref_value", "a");
        assertNotNull(cr.insert(SHARED_PREFS, pref));
        pref.put("pref_value", "b");
        // Update and delete return the number of rows they touched, here the single row.
        assertEquals(1, cr.update(SHARED_PREFS, pref, "pref_key=?", new String[]{"k"}));
        assertEquals(Collections.singletonList("b"), column(cr.query(SHARED_PREFS, null, null, null, null), "pref_value"));
        assertEquals(1, cr.delete(SHARED_PREFS, "pref_key=?", new String[]{"k"}));

        ContentValues click = new ContentValues();
        click.put("bundle_id", "com.example.app");
        // production_app_id and timestamp are put as numbers, an int and a long.
        click.put("production_app_id", 7);
        click.put("referrer", "r");
        click.put("timestamp", 1L);
        assertNotNull(cr.insert(CLICKS, click));
        click.put("referrer", "s");
        // With no selection, update and delete cover the whole table, which holds only the row
        // inserted above.
        assertEquals(1, cr.update(CLICKS, click, null, null));
        assertEquals(Collections.singletonList("s"), column(cr.query(CLICKS, null, null, null, null), "referrer"));
        assertEquals(1, cr.delete(CLICKS, null, null));

        Uri other = Uri.parse("content://com.seltevel.SelteVelProvider/other");
        // For an unknown path, query and insert give null, and update and delete report 0 rows.
        assertNull(cr.query(other, null, null, null, null));
        assertNull(cr.insert(other, pref));
        assertEquals(0, cr.update(other, pref, null, null));
        assertEquals(0, cr.delete(other, null, null));
    }

    @Test
    public void clicksForThisAppAreReturnedOnce() {
        // Clicks are stored for two packages; only the one for this app's package com.seltevel is
        // expected back.
        TutoAdsPrefsManager.setAdClick(app, "com.seltevel", "ref-1", 1000);
        TutoAdsPrefsManager.setAdClick(app, "com.example.other", "ref-2", 1001);
        List<Referrer> referrers = TutoAdsPrefsManager.getReferrers(app);
        assertEquals(1, referrers.size());
        assertEquals("ref-1", referrers.get(0).getReferrer());
        assertEquals(1000, referrers.get(0).getProdID());
        // A second read is empty, so getReferrers hands each stored click out once.
        assertTrue(TutoAdsPrefsManager.getReferrers(app).isEmpty());
    }

    @Test
    public void containsDataInPackageLooksAtTheManifest() {
        assertTrue(UnityBridge.containsDataInPackage("VideoInterstitial"));
        assertTrue(UnityBridge.containsDataInPackage("SelteVelContentProvider"));
        assertFalse(UnityBridge.containsDataInPackage("Unknown"));
        // Empty and null names are answered false rather than matching or failing.
        assertFalse(UnityBridge.containsDataInPackage(""));
        assertFalse(UnityBridge.containsDataInPackage(null));
    }

    @Test
    public void debugModeTurnsDebugLogsOnAndOff() {
        UnityBridge.setDebugMode(true);
        Logger.d("ToolsTest", "on");
        UnityBridge.setDebugMode(false);
        Logger.d("ToolsTest", "off");
        // ShadowLog keeps every log by tag, so only the line written while debug mode was on is
        // expected.
        assertEquals(1, ShadowLog.getLogsForTag("ToolsTest").size());
        assertEquals("on", ShadowLog.getLogsForTag("ToolsTest").get(0).msg);
    }

    @Test
    public void deviceIdReachesUnityTheSameEachTime() {
        UnityBridge.requestDeviceId();
        UnityBridge.requestDeviceId();
        List<String> ids = events("receivedDeviceAppSetId");
        // Two requests give two messages carrying the same non-empty id.
        assertEquals(2, ids.size());
        assertFalse(ids.get(0).isEmpty());
        assertEquals(ids.get(0), ids.get(1));
    }

    @Test
    public void licenceCheckReportsNotLicensed() {
        UnityBridge.requestGooglePlayDRM("publicKey", "salt", 7);
        // Under Robolectric the check is expected to end as not licensed, with Policy.NOT_LICENSED
        // sent as the message and no allowed event at all.
        assertEquals(Collections.singletonList(Integer.toString(Policy.NOT_LICENSED)), events("googlePlayDRMNotAllowed"));
        assertTrue(events("googlePlayDRMAllowed").isEmpty());
    }

    /** The app's provider, keeping each cursor that it hands out. */
    public static class CursorRecordingProvider extends SelteVelContentProvider {
        /**
         * Every cursor that query returned, in order, including any null ones.
         */
        final List<Cursor> cursors = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            Cursor cursor = super.query(uri, projection, selection, selectionArgs, sortOrder);
            cursors.add(cursor);
            return cursor;
        }
    }

    /**
     * Reads one column of every row as text, and closes the cursor even when getColumnIndexOrThrow
     * throws for a missing column.
     */
    private static List<String> column(Cursor cursor, String name) {
        List<String> values = new ArrayList<>();
        try (Cursor rows = cursor) {
            while (rows.moveToNext()) {
                values.add(rows.getString(rows.getColumnIndexOrThrow(name)));
            }
        }
        return values;
    }
}
