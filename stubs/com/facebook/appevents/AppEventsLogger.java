// Stand-in for the Facebook SDK's app events: events are kept in memory and logged.
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class AppEventsLogger {
    public static final List<String> events = new ArrayList<>();

    public static void activateApp(Application application) {
        // The application argument is ignored; only the activation event name is recorded.
        record("fb_mobile_activate_app", null);
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String name, Bundle parameters) {
        record(name, parameters);
    }

    private static synchronized void record(String name, Bundle parameters) {
        events.add(name);
        Log.i("AppEventsLogger", name + " " + parameters);
    }
}
