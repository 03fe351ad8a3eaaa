/*
 * Full-screen activity for the type 1 ad. onCreate fills the layout from ad_model, sends a click
 * on the image to the store and a click on the button to close, and tracks the impression and the
 * open. close tracks the close, sends the closed event, then finishes.
 */
package com.seltevel.ads.activity;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import com.seltevel.R;
import com.seltevel.events.EventDispatcher;

/**
 * The static interstitial (type 1): the ad's image full screen, with a close button.
 */
public class Static extends AdActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tuto_ads_static);

        ImageView image = findViewById(R.id.tuto_ads_image);
        image.setImageBitmap(BitmapFactory.decodeFile(ad_model.getImageLink()));
        image.setOnClickListener(view -> openStore(1));
        findViewById(R.id.tuto_ads_close).setOnClickListener(view -> close());

        trackEvent(CONST_EVENT_IMPRESSION, 1);
        trackEvent(CONST_EVENT_OPEN, 1);
    }

    private void close() {
        trackEvent(CONST_EVENT_CLOSE, 1);
        EventDispatcher.staticClosed();
        finish();
    }
}
