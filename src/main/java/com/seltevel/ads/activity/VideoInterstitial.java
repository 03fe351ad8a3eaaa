/*
 * Reuses the Video screen for the type 3 ad, swapping in its own completed and closed events and
 * hiding the close button until a main-thread timer fires.
 */
package com.seltevel.ads.activity;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.seltevel.ads.TutoAds;
import com.seltevel.events.EventDispatcher;

/**
 * The video interstitial (type 3): the ad's video full screen, closable after
 * TutoAds.video_interstitial_duration milliseconds.
 */
public class VideoInterstitial extends Video {

    @Override
    protected void setUpCloseButton() {
        close_button.setVisibility(View.GONE);
        new Handler(Looper.getMainLooper()).postDelayed(() -> close_button.setVisibility(View.VISIBLE),
                TutoAds.video_interstitial_duration);
    }

    /**
     * Completion does not reveal the button; only the timer posted in setUpCloseButton does.
     */
    @Override
    protected void onVideoCompleted() {
        EventDispatcher.videoInterstitialCompleted();
    }

    @Override
    protected void onClosed() {
        EventDispatcher.videoInterstitialClosed();
    }
}
