package com.seltevel.utils;

import android.content.Context;

/**
 * What the ads tell the ad server and the tracking links of this app.
 */
public class Data {

    private static String application_name;

    /**
     * Reads the app's label once, for the tracking links built later.
     */
    public static void init(Context context) {
        application_name = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static String getPlatformName() {
        return "android";
    }

    public static String getApplicationName(Context context) {
        if (application_name == null) {
            init(context);
        }
        return application_name;
    }

    public static String getBundleID(Context context) {
        return context.getPackageName();
    }
}
