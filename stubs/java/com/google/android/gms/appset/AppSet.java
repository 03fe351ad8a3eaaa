// Stand-in for Google Play services' App Set API, which talks to the Play services app of a
// device: none is here.
package com.google.android.gms.appset;

import android.content.Context;

public final class AppSet {

    public static AppSetIdClient getClient(Context context) {
        return new AppSetIdClient(context.getApplicationContext());
    }
}
