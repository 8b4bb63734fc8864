// Stand-in for Crashlytics crash reporting: there is no report server, so exceptions are logged
// and kept in memory with the user they happened to.
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

import io.fabric.sdk.android.Kit;

import java.util.ArrayList;
import java.util.List;

public class Crashlytics extends Kit {
    private static final String TAG = "Crashlytics";
    public static final List<Throwable> loggedExceptions = new ArrayList<>();
    private static String userIdentifier;
    private static String userName;
    private static String userEmail;
    private static boolean started;

    @Override
    protected void onStart(Context context) {
        started = true;
    }

    public static synchronized void logException(Throwable throwable) {
        loggedExceptions.add(throwable);
        Log.w(TAG, "user " + userIdentifier + (started ? "" : " (not started)"), throwable);
    }

    public static synchronized void setUserIdentifier(String identifier) {
        userIdentifier = identifier;
    }

    public static synchronized void setUserName(String name) {
        // The name and the email are stored but never read or reported, unlike Crashlytics, which
        // attaches them to its reports.
        userName = name;
    }

    public static synchronized void setUserEmail(String email) {
        userEmail = email;
    }

    public static synchronized String getUserIdentifier() {
        return userIdentifier;
    }
}
