package com.seltevel.tools.unity;

import android.content.Context;

import com.seltevel.tools.Tools;
import com.seltevel.tools.licensing.GooglePlayLicensingWrapper;
import com.seltevel.tools.providers.SharedPrefsManager;
import com.seltevel.tools.utils.Logger;

public class UnityBridge {
    /**
     * Shared by every static method and set only by the constructor, so the prefs and licensing
     * calls need getInstance or the constructor to have run first.
     */
    private static Context application_context;
    /**
     * Empty until setEventObjectName is called.
     */
    public static String event_object_name = "";

    public UnityBridge(Context context) {
        application_context = context;
    }

    /**
     * Builds a new bridge on each call, and each one replaces the stored context.
     */
    public static UnityBridge getInstance(Context currentContext) {
        return new UnityBridge(currentContext);
    }

    public static void init(Context currentContext) {
        Tools.init(currentContext);
    }

    public static void setDebugMode(boolean status) {
        Logger.print_debug_logs = status;
    }

    public static void setValue(String key, String value) {
        SharedPrefsManager.setValue(application_context, key, value);
    }

    public static String getValue(String key, String value) {
        return SharedPrefsManager.getValue(application_context, key, value);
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

    public static void setEventObjectName(String n) {
        event_object_name = n;
    }

}
