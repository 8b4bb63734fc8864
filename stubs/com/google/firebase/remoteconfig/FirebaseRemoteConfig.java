// Stand-in for Firebase Remote Config. There is no config server: the defaults read from the XML
// resource (<entry><key/><value/></entry>) answer, overlaid by fetched values once activated.
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.google.android.gms.tasks.Task;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    static FirebaseRemoteConfig instance;

    private final Map<String, String> defaults = new HashMap<>();
    private final Map<String, String> fetched = new HashMap<>();
    private final Map<String, String> active = new HashMap<>();
    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) instance = new FirebaseRemoteConfig();
        return instance;
    }

    /** Sets the config settings. */
    public synchronized void setConfigSettings(FirebaseRemoteConfigSettings configSettings) {
        // Developer mode changes nothing in this stub, and the settings are only handed back by
        // getInfo; Firebase uses developer mode to relax fetch throttling.
        settings = configSettings;
    }

    /** Reads the defaults from an XML resource. */
    public synchronized void setDefaults(int xmlResId) {
        XmlResourceParser parser = application().getResources().getXml(xmlResId);
        try {
            String key = null, value = null, tag = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                    if ("entry".equals(tag)) key = value = null;
                } else if (event == XmlPullParser.TEXT) {
                    if ("key".equals(tag)) key = parser.getText().trim();
                    else if ("value".equals(tag)) value = parser.getText();
                } else if (event == XmlPullParser.END_TAG) {
                    if ("entry".equals(parser.getName()) && key != null) {
                        defaults.put(key, value == null ? "" : value);
                    }
                    tag = null;
                }
            }
        } catch (Exception e) {
            Log.e("FirebaseRemoteConfig", "cannot read defaults", e);
        } finally {
            parser.close();
        }
    }

    // Firebase finds the application by itself; so does this stand-in.
    private static Context application() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no application", e);
        }
    }

    /** Fetches: no server is there, so the fetch completes with nothing new. */
    public Task<Void> fetch(long cacheExpirationSeconds) {
        Task<Void> task = new Task<>();
        task.setResult(null);
        return task;
    }

    /** Activates the fetched values; true when there were some. */
    public synchronized boolean activateFetched() {
        // fetch never fills fetched, so this always returns false and getString answers from the
        // defaults; Firebase activates values fetched from its server.
        if (fetched.isEmpty()) return false;
        active.putAll(fetched);
        fetched.clear();
        return true;
    }

    public synchronized FirebaseRemoteConfigInfo getInfo() {
        // This info carries only the settings; Firebase's info also reports the last fetch time
        // and status.
        return new FirebaseRemoteConfigInfo(settings);
    }

    public synchronized String getString(String key) {
        String value = active.containsKey(key) ? active.get(key) : defaults.get(key);
        return value == null ? "" : value;
    }

    public boolean getBoolean(String key) {
        String value = getString(key).trim().toLowerCase();
        return value.equals("true") || value.equals("1") || value.equals("yes") || value.equals("on") || value.equals("y") || value.equals("t");
    }

    public long getLong(String key) {
        try {
            return Long.parseLong(getString(key).trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    public double getDouble(String key) {
        try {
            return Double.parseDouble(getString(key).trim());
        } catch (NumberFormatException e) {
            return 0.0;
        }
    }
}
