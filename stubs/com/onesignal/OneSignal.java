// Stand-in for the OneSignal push SDK. There is no push server: init registers this install under
// a player id kept in preferences, tags and the subscription switch are kept here, and
// receive/open hand a notification to the handlers given at init, as a push would.
package com.onesignal;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class OneSignal {
    public enum OSInFocusDisplayOption { None, InAppAlert, Notification }

    public interface NotificationReceivedHandler {
        void notificationReceived(OSNotification notification);
    }

    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }

    public interface GetTagsHandler {
        void tagsAvailable(JSONObject tags);
    }

    public static class Builder {
        private final Context context;
        private NotificationReceivedHandler receivedHandler;
        private NotificationOpenedHandler openedHandler;
        /**
         * Kept but never read in this stub; in OneSignal this option decides how a push shows
         * while the app is in front.
         */
        private OSInFocusDisplayOption displayOption = OSInFocusDisplayOption.InAppAlert;

        Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public Builder setNotificationReceivedHandler(NotificationReceivedHandler handler) {
            receivedHandler = handler;
            return this;
        }

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
            openedHandler = handler;
            return this;
        }

        public Builder inFocusDisplaying(OSInFocusDisplayOption option) {
            displayOption = option;
            return this;
        }

        public void init() {
            OneSignal.init(this);
        }
    }

    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static final List<OSSubscriptionObserver> observers = new ArrayList<>();
    /**
     * Tags live only in this object, so they are lost when the process ends; OneSignal keeps them
     * on its server.
     */
    private static final JSONObject tags = new JSONObject();
    private static Builder settings;
    private static String playerId;
    private static boolean subscribed = true;
    private static boolean c;

    public static Builder startInit(Context context) {
        return new Builder(context);
    }

    private static SharedPreferences preferences() {
        return settings.context.getSharedPreferences("onesignal", Context.MODE_PRIVATE);
    }

    // Registration answers after the caller's turn on the main looper, as the server would.
    private static synchronized void init(Builder builder) {
        settings = builder;
        subscribed = preferences().getBoolean("subscribed", true);
        handler.post(new Runnable() {
            @Override
            public void run() {
                OSSubscriptionState from;
                synchronized (OneSignal.class) {
                    // Taken before the id is set, so on the first init in a process observers see
                    // a change from a null id to the stored or new one.
                    from = state();
                    playerId = preferences().getString("playerId", null);
                    if (playerId == null) {
                        // OneSignal gets this id from its server; here a random UUID is made once
                        // and reused from preferences afterwards.
                        playerId = UUID.randomUUID().toString();
                        preferences().edit().putString("playerId", playerId).apply();
                    }
                }
                changed(from);
            }
        });
    }

    /** A switch the app turns on after init (the call shows no more); kept. */
    public static synchronized void c(boolean enabled) {
        c = enabled;
    }

    public static void setSubscription(boolean enable) {
        OSSubscriptionState from;
        synchronized (OneSignal.class) {
            if (subscribed == enable) return;
            from = state();
            subscribed = enable;
            if (settings != null) preferences().edit().putBoolean("subscribed", enable).apply();
        }
        changed(from);
    }

    public static synchronized void addSubscriptionObserver(OSSubscriptionObserver observer) {
        observers.add(observer);
    }

    public static synchronized OSPermissionSubscriptionState getPermissionSubscriptionState() {
        return new OSPermissionSubscriptionState(state());
    }

    private static OSSubscriptionState state() {
        return new OSSubscriptionState(playerId, playerId != null && subscribed);
    }

    private static void changed(OSSubscriptionState from) {
        OSSubscriptionStateChanges changes;
        List<OSSubscriptionObserver> targets;
        synchronized (OneSignal.class) {
            changes = new OSSubscriptionStateChanges(from, state());
            targets = new ArrayList<>(observers);
        }
        for (OSSubscriptionObserver observer : targets) observer.onOSSubscriptionChanged(changes);
    }

    public static synchronized void sendTags(JSONObject values) {
        try {
            Iterator<String> keys = values.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                tags.put(key, String.valueOf(values.get(key)));
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static synchronized void sendTag(String key, String value) {
        try {
            tags.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** The handler gets a copy later on the main looper. */
    public static void getTags(final GetTagsHandler tagsHandler) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                JSONObject copy;
                synchronized (OneSignal.class) {
                    try {
                        copy = new JSONObject(tags.toString());
                    } catch (JSONException e) {
                        copy = null;
                    }
                }
                tagsHandler.tagsAvailable(copy);
            }
        });
    }

    public static synchronized void deleteTags(Collection<String> keys) {
        for (String key : keys) tags.remove(key);
    }

    /**
     * A push arrives: it reaches the received handler unless the device is unsubscribed.
     * Returns whether it was delivered.
     */
    public static boolean receive(OSNotification notification) {
        NotificationReceivedHandler target;
        synchronized (OneSignal.class) {
            if (settings == null || !subscribed) return false;
            target = settings.receivedHandler;
        }
        if (target != null) target.notificationReceived(notification);
        return true;
    }

    /** The user taps a shown push: it reaches the opened handler. */
    public static void open(OSNotification notification) {
        NotificationOpenedHandler target;
        synchronized (OneSignal.class) {
            target = settings == null ? null : settings.openedHandler;
        }
        if (target != null) target.notificationOpened(new OSNotificationOpenResult(notification));
    }
}
