/*
 * Shows the type 4 ad as an image view laid over the game activity's content instead of as a
 * screen of its own. ShowAd takes the loaded model and, on the UI thread, removes any panel
 * already shown, builds a new Panel around a fresh image and records it in shown_panel, so at most
 * one panel is on screen at a time. HideAd removes it the same way. The Panel object is created
 * with new and never attached as an activity, so it overrides the context calls its inherited
 * store-opening code makes and routes them to the game activity.
 */
package com.seltevel.ads.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.seltevel.ads.adloader.AdLoader;
import com.seltevel.ads.models.AdModel;
import com.seltevel.events.EventDispatcher;

/**
 * The panel (type 4): the ad's image over the game's activity, which stays in view. It is not
 * started as an activity: its clicks go through the game's activity.
 */
public class Panel extends AdActivityBase {

    private static Panel shown_panel;

    private Activity activity_parent;
    private ImageView image;

    public static void ShowAd(final Activity activityParent, Context context, final boolean touchable) {
        // The model is read on the calling thread; with no type 4 ad loaded nothing is posted and
        // only the error event goes out.
        final AdModel model = AdLoader.getAdModel(4);
        if (model == null) {
            EventDispatcher.panelError("Panel not loaded");
            return;
        }
        // Activity.runOnUiThread runs the block at once when already on the UI thread and queues
        // it otherwise; the view changes below must happen there.
        activityParent.runOnUiThread(() -> {
            removeShownPanel();
            Panel panel = new Panel();
            panel.activity_parent = activityParent;
            panel.ad_model = model;
            panel.readAdModel();

            panel.image = new ImageView(activityParent);
            panel.image.setImageBitmap(BitmapFactory.decodeFile(model.getImageLink()));
            // An image with no click listener leaves the touches to the game's views below it.
            if (touchable) {
                panel.image.setOnClickListener(view -> panel.openStore(4));
            }
            activityParent.addContentView(panel.image, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
            shown_panel = panel;

            // Only an impression is tracked here; unlike the full-screen ads, no open event is
            // sent.
            panel.trackEvent(panel.CONST_EVENT_IMPRESSION, 4);
            EventDispatcher.panelShow();
        });
    }

    public static void HideAd(Activity activityParent, Context context, boolean touchable) {
        activityParent.runOnUiThread(Panel::removeShownPanel);
    }

    private static void removeShownPanel() {
        if (shown_panel != null) {
            ((ViewGroup) shown_panel.image.getParent()).removeView(shown_panel.image);
            shown_panel = null;
        }
    }

    @Override
    public Context getBaseContext() {
        return activity_parent;
    }

    @Override
    public PackageManager getPackageManager() {
        return activity_parent.getPackageManager();
    }

    @Override
    public void startActivity(Intent intent) {
        activity_parent.startActivity(intent);
    }
}
