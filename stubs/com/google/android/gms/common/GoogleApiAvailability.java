// Stand-in for Play services' GoogleApiAvailability (see c).
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability extends c {
    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return a(context);
    }
}
