// Stand-in for Firebase Remote Config under its short name a_2: the same single instance.
package com.google.firebase.remoteconfig;

public class a_2 extends FirebaseRemoteConfig {
    /** getInstance */
    public static synchronized a_2 a() {
        if (instance == null) instance = new a_2();
        return instance;
    }
}
