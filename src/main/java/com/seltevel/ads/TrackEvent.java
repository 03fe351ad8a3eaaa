package com.seltevel.ads;

import com.seltevel.tools.utils.Logger;

import org.apache.commons.io.IOUtils;

import java.io.IOException;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends tracking links to their servers, off the main thread, one after the other in the order
 * given.
 */
public class TrackEvent {

    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static void dispatchEvent(final String url) {
        if (url == null || url.isEmpty()) return;
        executor.execute(() -> {
            try {
                IOUtils.toByteArray(new URL(url));
            } catch (IOException e) {
                Logger.d("TutoAds", "TrackEvent: " + url + " failed: " + e);
            }
        });
    }
}
