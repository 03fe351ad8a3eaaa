/*
 * Writes Android debug logs only while print_debug_logs is true, truncating tags to 23 characters
 * before calling Log.d.
 */
package com.seltevel.tools.utils;

import android.util.Log;

public class Logger {

    public static final String TAG = "TutoTools";
    /**
     * Off by default; UnityBridge.setDebugMode flips it.
     */
    public static boolean print_debug_logs = false;

    public static void d(String tag, String message){
        if(!print_debug_logs){
            return;
        }

        Log.d(getCorrectTag(tag), message);
    }

    private static String getCorrectTag(String tag){
        // Debug tag length it's limit to 23 characters
        if (tag.length() > 23) {
            tag = tag.substring(0, 23);
        }
        return tag;
    }
}
