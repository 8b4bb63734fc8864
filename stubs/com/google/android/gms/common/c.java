// Stand-in for Play services' availability check (called by its short name c). The stand-ins
// for maps, location and tasks are always there, so the check answers SUCCESS.
package com.google.android.gms.common;

import android.content.Context;

public class c {
    static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    /** getInstance */
    public static c a() {
        return INSTANCE;
    }

    /** isGooglePlayServicesAvailable */
    public int a(Context context) {
        return context == null ? ConnectionResult.SERVICE_MISSING : ConnectionResult.SUCCESS;
    }
}
