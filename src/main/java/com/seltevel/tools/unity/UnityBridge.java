/*
 * Static entry points that Unity code calls on the Android side, plus callbacks that push ad
 * events back to Unity. The constructor stores a context in a static field that the key-value,
 * licensing and production-id methods read, so any of them called before a UnityBridge exists gets
 * a null context. Every on... callback goes through sendMessage, whose target is
 * event_object_name, so setEventObjectName must run first for those messages to reach a receiver.
 */
package com.seltevel.tools.unity;

import android.content.Context;

import com.seltevel.R;
import com.seltevel.events.EventDispatcher;
import com.seltevel.tools.Tools;
import com.seltevel.tools.licensing.GooglePlayLicensingWrapper;
import com.seltevel.tools.providers.SharedPrefsManager;
import com.seltevel.tools.utils.DataStructures.EventData;
import com.seltevel.tools.utils.Logger;
import com.seltevel.utils.Data;
import com.unity3d.player.UnityPlayer;

import org.apache.commons.io.IOUtils;

import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class UnityBridge {
    /**
     * Shared across instances and overwritten by every constructor call, so the last context
     * supplied is the one all static methods use.
     */
    private static Context application_context;
    /**
     * Receiver GameObject name for UnitySendMessage; empty until setEventObjectName runs.
     */
    public static String event_object_name = "";

    public UnityBridge(Context context) {
        application_context = context;
    }

    /**
     * Creates a new bridge on each call instead of caching one; its lasting effect is replacing
     * application_context.
     */
    public static UnityBridge getInstance(Context currentContext) {
        return new UnityBridge(currentContext);
    }

    public static Context getContext() {
        return application_context;
    }

    public static void init(Context currentContext) {
        Tools.init(currentContext);
    }

    /**
     * Flips the library-wide Logger flag, so every Logger.d call starts or stops printing.
     */
    public static void setDebugMode(boolean status) {
        Logger.print_debug_logs = status;
    }

    public static void setValue(String key, String value) {
        SharedPrefsManager.setValue(application_context, key, value);
    }

    public static String getValue(String key, String defaultValue) {
        return SharedPrefsManager.getValue(application_context, key, defaultValue);
    }

    public static void removeValue(String key) {
        SharedPrefsManager.removeValue(application_context, key);
    }

    public static boolean containsDataInPackage(String data) {
       return Tools.containsDataInPackage(data);
    }

    public static void requestDeviceId() {
        Tools.requestDeviceId();
    }
    
    public static void requestGooglePlayDRM(String publicKey, String salt, int obfuscationSeed) {
        GooglePlayLicensingWrapper.verifyLicense(application_context, publicKey, salt, obfuscationSeed);
    }

    public static void setEventObjectName(String name) {
        event_object_name = name;
    }

    /**
     * Asks the ad server for this app's production app id, off the main thread, and hands it to
     * Unity as the receivedProductionAppId event.
     */
    public static void requestProductionAppId() {
        // The path is appended directly, so the resource value must end in a separator: base X/
        // with bundle id com.game gives X/production_app_id?bundle_id=com.game.
        final String url = application_context.getString(R.string.tuto_ads_server_url)
                + "production_app_id?bundle_id=" + Data.getBundleID(application_context);
        // Android throws NetworkOnMainThreadException for network I/O on the main thread, so the
        // blocking read runs on a new thread, one per call.
        new Thread(() -> {
            try {
                // Reads the full response body as UTF-8; trim drops surrounding whitespace such as
                // a trailing newline so only the id is dispatched.
                String id = IOUtils.toString(new URL(url), StandardCharsets.UTF_8).trim();
                EventDispatcher.dispatch(new EventData("receivedProductionAppId", id));
            } catch (IOException e) {
                // On a failed fetch nothing is dispatched, and this log only appears while debug
                // mode is on.
                Logger.d("TutoAds", "UnityBridge:requestProductionAppId " + e.getMessage());
            }
        }).start();
    }

    /**
     * Every callback below funnels here: method must match the Unity-side method name exactly, and
     * message is empty for success events or the error text for error events.
     */
    public static void sendMessage(String method, String message) {
        UnityPlayer.UnitySendMessage(event_object_name, method, message);
    }

    /**
     * Static ad lifecycle: each callback sends its own name as the Unity method.
     */
    public static void onStaticLoaded() {
        sendMessage("onStaticLoaded", "");
    }

    public static void onStaticOpened() {
        sendMessage("onStaticOpened", "");
    }

    public static void onStaticClicked() {
        sendMessage("onStaticClicked", "");
    }

    public static void onStaticClosed() {
        sendMessage("onStaticClosed", "");
    }

    public static void onStaticNoFill() {
        sendMessage("onStaticNoFill", "");
    }

    public static void onStaticError(String error) {
        sendMessage("onStaticError", error);
    }

    public static void onVideoInterstitialLoaded() {
        sendMessage("onVideoInterstitialLoaded", "");
    }

    public static void onVideoInterstitialOpened() {
        sendMessage("onVideoInterstitialOpened", "");
    }

    public static void onVideoInterstitialClosed() {
        sendMessage("onVideoInterstitialClosed", "");
    }

    public static void onVideoInterstitialCompleted() {
        sendMessage("onVideoInterstitialCompleted", "");
    }

    public static void onVideoInterstitialClicked() {
        sendMessage("onVideoInterstitialClicked", "");
    }

    public static void onVideoInterstitialNoFill() {
        sendMessage("onVideoInterstitialNoFill", "");
    }

    public static void onVideoInterstitialError(String error) {
        sendMessage("onVideoInterstitialError", error);
    }

    public static void onVideoLoaded() {
        sendMessage("onVideoLoaded", "");
    }

    public static void onVideoOpened() {
        sendMessage("onVideoOpened", "");
    }

    public static void onVideoClosed() {
        sendMessage("onVideoClosed", "");
    }

    public static void onVideoCompleted() {
        sendMessage("onVideoCompleted", "");
    }

    public static void onVideoClicked() {
        sendMessage("onVideoClicked", "");
    }

    public static void onVideoNoFill() {
        sendMessage("onVideoNoFill", "");
    }

    public static void onVideoError(String error) {
        sendMessage("onVideoError", error);
    }

    /**
     * Panel events use Show and Click rather than Opened and Clicked, and have no closed event.
     */
    public static void onPanelLoaded() {
        sendMessage("onPanelLoaded", "");
    }

    public static void onPanelShow() {
        sendMessage("onPanelShow", "");
    }

    public static void onPanelClick() {
        sendMessage("onPanelClick", "");
    }

    public static void onPanelNoFill() {
        sendMessage("onPanelNoFill", "");
    }

    public static void onPanelError(String error) {
        sendMessage("onPanelError", error);
    }
}
