/*
 * Finds the apps to share data with in one pass over the installed packages and their declared
 * providers, adding one AppData per matching package.
 */
package com.seltevel.tools.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import com.seltevel.tools.utils.DataStructures.AppData;

import java.util.ArrayList;
import java.util.List;

public class InstalledAppsUtils {

    /**
     * The installed apps, this one included, that carry a SelteVelContentProvider: a provider
     * whose authority is "<package>.SelteVelProvider".
     */
    public static List<AppData> getAppList(Context context) {
        List<AppData> apps = new ArrayList<>();
        for (PackageInfo pi : context.getPackageManager().getInstalledPackages(PackageManager.GET_PROVIDERS)) {
            // A package that declares no providers leaves this array null.
            if (pi.providers == null) {
                continue;
            }
            for (ProviderInfo provider : pi.providers) {
                if ((pi.packageName + ".SelteVelProvider").equals(provider.authority)) {
                    apps.add(new AppData(pi.packageName));
                    // Stops at the first match, so a package is listed only once.
                    break;
                }
            }
        }
        return apps;
    }
}
