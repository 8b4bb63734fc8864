/*
 * Routes the app's analytics through one private send method: each public tracking call, whatever
 * its name, ends in send with an event name, optional properties, a Type and optional revenue.
 * send copies the properties and writes them to a Firebase Analytics Bundle unless the type is
 * MIXPANEL. It passes them to AppsFlyer's trackEvent unless the type is GOOGLE_ANALYTICS. Failure
 * messages always go to the AppsFlyer side only. All methods share the static context and current
 * user id, so initialize has to run before any tracking or user call.
 */
package id.paprika.paprika.service;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.NotificationManagerCompat;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.analytics.FirebaseAnalytics;

import id.paprika.paprika.PaprikaApplication;
import id.paprika.paprika.api.model.User;
import id.paprika.paprika.helper.PermissionHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends screen and event tracking to the analytics backends. Google Analytics events go to
 * Firebase Analytics; Mixpanel events, for which the app carries no library, go to AppsFlyer's
 * event tracking; ALL goes to both. User properties are set on Firebase.
 */
public class Analytics {

    /**
     * ALL passes both checks in send, GOOGLE_ANALYTICS passes only the Firebase one and MIXPANEL
     * passes only the AppsFlyer one.
     */
    public enum Type {
        ALL, GOOGLE_ANALYTICS, MIXPANEL
    }

    /**
     * Holds the application context, so keeping it static keeps no activity alive; it stays null
     * until initialize runs.
     */
    private static Context context;
    /**
     * identifyUser and trackUserProfile set it and resetUser clears it; only getCurrentUserId
     * reads it.
     */
    private static String currentUserId;

    public static void initialize(Context appContext) {
        context = appContext.getApplicationContext();
    }

    public static String getCurrentUserId() {
        return currentUserId;
    }

    /**
     * Every tracking call ends here. A null revenue sends no revenue value.
     */
    private static void send(String event, Map<String, ?> properties, Type type, Double revenue) {
        // Works on a copy, so the caller's map is never changed and the af_revenue key added below
        // never reaches Firebase or the caller.
        HashMap<String, Object> values = new HashMap<>();
        if (properties != null) {
            values.putAll(properties);
        }
        if (type != Type.MIXPANEL) {
            Bundle bundle = new Bundle();
            for (Map.Entry<String, Object> entry : values.entrySet()) {
                Object value = entry.getValue();
                // On Firebase all numbers become doubles and everything else becomes text: {"Qty":
                // 2, "Item": "Rice"} becomes Qty=2.0 and Item="Rice", while AppsFlyer still gets
                // the original 2.
                if (value instanceof Number) {
                    bundle.putDouble(entry.getKey(), ((Number) value).doubleValue());
                } else {
                    bundle.putString(entry.getKey(), value == null ? null : String.valueOf(value));
                }
            }
            if (revenue != null) {
                // Revenue is added after the properties, so a property also named "value" is
                // replaced. With ALL and revenue 5.0, Firebase gets value=5.0 and AppsFlyer gets
                // af_revenue=5.0.
                bundle.putDouble("value", revenue);
            }
            FirebaseAnalytics.getInstance(context).logEvent(event, bundle);
        }
        if (type != Type.GOOGLE_ANALYTICS) {
            if (revenue != null) {
                // Added only here, after the Bundle was built, so Firebase never sees this key.
                values.put("af_revenue", revenue);
            }
            AppsFlyerLib.getInstance().trackEvent(context, event, values);
        }
    }

    /**
     * logEvent, logEventWithoutProperties, logEventWithType and the two-argument track are
     * identical: no properties and no revenue.
     */
    public static void logEvent(String event, Type type) {
        send(event, null, type, null);
    }

    public static void logEventWithoutProperties(String event, Type type) {
        send(event, null, type, null);
    }

    public static void logEventWithType(String event, Type type) {
        send(event, null, type, null);
    }

    public static void track(String event, Type type) {
        send(event, null, type, null);
    }

    public static void logEventWithProperties(String event, Map<String, ?> properties, Type type) {
        send(event, properties, type, null);
    }

    public static void track(String event, Map<String, ?> properties, Type type) {
        send(event, properties, type, null);
    }

    public static void trackEvent(String event, Map<String, ?> properties, Type type) {
        send(event, properties, type, null);
    }

    public static void logEventWithRevenue(String event, Type type, double revenue) {
        // The primitive revenue is boxed before the call, so the revenue overloads always send a
        // value, even 0.
        send(event, null, type, revenue);
    }

    public static void logEventWithPropertiesAndRevenue(String event, Map<String, ?> properties, Type type, double revenue) {
        send(event, properties, type, revenue);
    }

    public static void track(String event, Map<String, ?> properties, Type type, double revenue) {
        send(event, properties, type, revenue);
    }

    public static void trackRevenueEvent(String event, Map<String, ?> properties, Type type, double revenue) {
        send(event, properties, type, revenue);
    }

    /**
     * Failure events carry the shown message under "Message" and go to Mixpanel.
     */
    public static void logMessageEvent(String event, String message) {
        logMessageEventWithProperties(event, message, null);
    }

    public static void logMessageEventWithSource(String event, String message, String source) {
        HashMap<String, Object> properties = new HashMap<>();
        // A null source is still stored, as a null value under "Source".
        properties.put("Source", source);
        logMessageEventWithProperties(event, message, properties);
    }

    public static void trackError(String event, String message, String source) {
        logMessageEventWithSource(event, message, source);
    }

    public static void trackFailure(String event, String message, String source) {
        logMessageEventWithSource(event, message, source);
    }

    public static void logMessageEventWithProperties(String event, String message, Map<String, ?> properties) {
        HashMap<String, Object> values = new HashMap<>();
        if (properties != null) {
            values.putAll(properties);
        }
        // Put after the caller's properties, so a "Message" key supplied by the caller is
        // overwritten.
        values.put("Message", message);
        // Hard-wired to MIXPANEL, so these events reach AppsFlyer only, never Firebase.
        send(event, values, Type.MIXPANEL, null);
    }

    public static void trackError(String event, String message, Map<String, ?> properties) {
        logMessageEventWithProperties(event, message, properties);
    }

    public static void trackFailureWithProperties(String event, String message, Map<String, ?> properties) {
        logMessageEventWithProperties(event, message, properties);
    }

    // region User

    public static void identifyUser(String userId) {
        currentUserId = userId;
        // Firebase gets the id only here; trackUserProfile on its own updates the local id but not
        // Firebase's.
        FirebaseAnalytics.getInstance(context).setUserId(userId);
    }

    public static void identifyUser(User user) {
        // Sets the id first and then the profile properties, so the Firebase user id and the local
        // id both match this user.
        identifyUser(user.getId());
        trackUserProfile(user);
    }

    public static void trackSignUp(String userId) {
        // Identifies the user before sending, so Firebase ties the event to the new user.
        identifyUser(userId);
        send("Sign Up", null, Type.ALL, null);
    }

    public static void trackLogin(String userId) {
        identifyUser(userId);
        send("Login", null, Type.ALL, null);
    }

    public static void resetUser() {
        currentUserId = null;
        // Only the ids are cleared; this method leaves user properties set earlier as they are.
        FirebaseAnalytics.getInstance(context).setUserId(null);
    }

    public static void trackUserProfile(User user) {
        currentUserId = user.getId();
        setUserProperty("Name", user.getName());
        setUserProperty("Email", user.getEmail());
        setUserProperty("Phone Number", user.getPhoneNumber());
        setUserProperty("Gender", user.getGender());
        setUserProperty("Birthday", user.getBirthday());
        setUserProperty("KYC Status", user.getKycStatus());
    }

    public static void setLanguageProperty() {
        setUserProperty("Language", PaprikaApplication.getCurrentLocale());
    }

    /**
     * Stores the permission status under its tracking label, e.g. "<label> Permission" =
     * "Allowed". Nothing is stored without a signed-in user.
     */
    public static void trackPermission(User user, PermissionHelper.Permission permission, String status) {
        if (user != null) {
            // The label comes from the stored application context, not from any context passed in.
            setUserProperty(context.getString(permission.getLabelRes()) + " Permission", status);
        }
    }

    public static void trackNotificationPermission(Context context, User user) {
        // The passed context is used only to read whether notifications are enabled; a null user
        // sends nothing.
        trackPermission(user, PermissionHelper.Permission.NOTIFICATION,
                NotificationManagerCompat.from(context).areNotificationsEnabled() ? PermissionHelper.statusAllowed : PermissionHelper.statusDenied);
    }

    private static void setUserProperty(String name, String value) {
        FirebaseAnalytics.getInstance(context).setUserProperty(name, value);
    }

    // endregion
}
