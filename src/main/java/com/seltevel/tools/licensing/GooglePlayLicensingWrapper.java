package com.seltevel.tools.licensing;

import android.content.Context;

import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.ServerManagedPolicy;
import com.seltevel.events.EventDispatcher;
import com.seltevel.tools.utils.DataStructures.EventData;

import java.nio.charset.StandardCharsets;

/**
 * Asks Google Play's licence service whether this install is licensed, and hands the verdict to
 * Unity: googlePlayDRMAllowed, googlePlayDRMNotAllowed with its reason, or googlePlayDRMError
 * with its code.
 */
public class GooglePlayLicensingWrapper {

    public static void verifyLicense(Context context, String publicKey, String salt, int obfuscationSeed) {
        AESObfuscator obfuscator = new AESObfuscator(salt.getBytes(StandardCharsets.UTF_8),
                context.getPackageName(), Integer.toString(obfuscationSeed));
        LicenseChecker checker = new LicenseChecker(context, new ServerManagedPolicy(context, obfuscator), publicKey);
        // Nothing is returned here; the outcome arrives later through one of the callbacks.
        checker.checkAccess(new LicenseCheckerCallback() {
            @Override
            public void allow(int reason) {
                EventDispatcher.dispatch(new EventData("googlePlayDRMAllowed", Integer.toString(reason)));
            }

            @Override
            public void dontAllow(int reason) {
                EventDispatcher.dispatch(new EventData("googlePlayDRMNotAllowed", Integer.toString(reason)));
            }

            @Override
            public void applicationError(int errorCode) {
                EventDispatcher.dispatch(new EventData("googlePlayDRMError", Integer.toString(errorCode)));
            }
        });
    }
}
