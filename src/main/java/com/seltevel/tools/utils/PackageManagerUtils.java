/*
 * Fetches this app's own PackageInfo with its activities, permissions and providers, then searches
 * those component names for a substring. Callers pass the result of getPackageInfo into
 * containsDataInPackage, which tries activities, then permissions, then providers and stops at the
 * first hit.
 */
package com.seltevel.tools.utils;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.content.pm.ProviderInfo;

public class PackageManagerUtils {

    /**
     * Without these flags PackageManager leaves activities, permissions and providers null, and
     * every search below returns false.
     */
    private static final int pmFlags = PackageManager.GET_ACTIVITIES | PackageManager.GET_PERMISSIONS | PackageManager.GET_PROVIDERS;

    public static PackageInfo getPackageInfo(Context context) {
        PackageManager pm = context.getPackageManager();
        ApplicationInfo appInfo = context.getApplicationInfo();
        PackageInfo pi = null;
        try {
            // Queries the app's own package name; if that throws NameNotFoundException the
            // exception is logged and null is returned.
            pi = pm.getPackageInfo(appInfo.packageName, pmFlags);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.d("Tools", "Tools:getPackageInfo " + e.getMessage());
        }
        return pi;
    }

    /**
     * Matching is a case-sensitive substring test on fully qualified names: data unity3d matches
     * an activity named com.unity3d.player.UnityPlayerActivity at the first check.
     */
    public static boolean containsDataInPackage(String data, PackageInfo pi) {
        if (containsDataInPackageActivities(data, pi)) {
            return true;
        }

        if (containsDataInPackagePermissions(data, pi)) {
            return true;
        }

        if (containsDataInPackageProviders(data, pi)) {
            return true;
        }

        return false;
    }

    /**
     * Check in the Activities of the package if contains a reference to the data string
     */
    private static boolean containsDataInPackageActivities(String data, PackageInfo pi) {
        if (pi.activities != null && pi.activities.length != 0) {
            for (ActivityInfo ai: pi.activities) {
                if (ai.name.contains(data)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Check in the Permissions of the package if contains a reference to the data string
     */
    private static boolean containsDataInPackagePermissions(String data, PackageInfo pi) {
        // PackageInfo.permissions holds permissions the app declares, not the ones it requests,
        // which live in requestedPermissions.
        if (pi.permissions != null && pi.permissions.length != 0) {
            for (PermissionInfo pei: pi.permissions) {
                if (pei.name.contains(data)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Check in the Providers of the package if contains a reference to the data string
     */
    private static boolean containsDataInPackageProviders(String data, PackageInfo pi) {
        // Providers are checked last, so they are only reached when neither activities nor
        // permissions matched.
        if (pi.providers != null && pi.providers.length != 0) {
            for (ProviderInfo pri: pi.providers) {
                if (pri.name.contains(data)) {
                    return true;
                }
            }
        }
        return false;
    }
}
