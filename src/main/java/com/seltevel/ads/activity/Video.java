/*
 * Full-screen activity that plays the ad's cached video and opens the store when the video is
 * clicked. The close button's visibility is set before playback through setUpCloseButton, and
 * completion and closing go through onVideoCompleted and onClosed. VideoInterstitial overrides all
 * three to change the timing and the events while reusing this onCreate.
 */
package com.seltevel.ads.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.VideoView;

import com.seltevel.R;
import com.seltevel.ads.TutoAds;
import com.seltevel.events.EventDispatcher;

/**
 * The rewarded video (type 2): the ad's video full screen. It can be closed from the start when
 * TutoAds.is_video_closeable, else once it has completed.
 */
public class Video extends AdActivityBase {

    protected View close_button;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tuto_ads_video);

        close_button = findViewById(R.id.tuto_ads_close);
        close_button.setOnClickListener(view -> close());
        setUpCloseButton();

        VideoView video = findViewById(R.id.tuto_ads_video);
        // The ad type comes from the model, so the same code reports 2 or 3, whichever ad is
        // shown.
        video.setOnClickListener(view -> openStore(ad_model.adType()));
        video.setOnCompletionListener(player -> onVideoCompleted());
        video.setVideoPath(ad_model.getVideoLink());
        video.start();

        trackEvent(CONST_EVENT_IMPRESSION, ad_model.adType());
        trackEvent(CONST_EVENT_OPEN, ad_model.adType());
    }

    protected void setUpCloseButton() {
        close_button.setVisibility(TutoAds.is_video_closeable ? View.VISIBLE : View.GONE);
    }

    protected void onVideoCompleted() {
        EventDispatcher.videoCompleted();
        close_button.setVisibility(View.VISIBLE);
    }

    protected void onClosed() {
        EventDispatcher.videoClosed();
    }

    private void close() {
        trackEvent(CONST_EVENT_CLOSE, ad_model.adType());
        onClosed();
        finish();
    }
}
