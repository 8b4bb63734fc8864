// Stand-in for Firebase Remote Config's info: the settings in force.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigInfo {
    private final c settings;

    FirebaseRemoteConfigInfo(c settings) {
        this.settings = settings;
    }

    /** The config settings. */
    public c a() {
        return settings;
    }
}
