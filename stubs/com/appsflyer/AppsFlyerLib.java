// Stand-in for AppsFlyerLib. There is no attribution server: the
// install conversion data is the install time (the first tracked launch) plus the parameters of
// the install referrer that SingleInstallBroadcastReceiver kept; events are kept in memory.
package com.appsflyer;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class AppsFlyerLib {
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Context context;
    private String devKey;
    private String customerUserId;
    private String androidId;
    private String gcmSenderId;
    private AppsFlyerConversionListener listener;
    public final List<String> events = new ArrayList<>();

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("appsflyer", Context.MODE_PRIVATE);
    }

    public void setCustomerUserId(String id) {
        // The customer user ID is only stored here and can be read back, but it is never sent
        // anywhere, unlike AppsFlyer, which reports it with its tracking data.
        customerUserId = id;
    }

    public String getCustomerUserId() {
        return customerUserId;
    }

    public void setAndroidIdData(String id) {
        androidId = id;
    }

    /** enableUninstallTracking */
    public void b(Context context, String senderId) {
        // The context is ignored and the sender ID is only stored; nothing registers for uninstall
        // tracking as AppsFlyer does.
        gcmSenderId = senderId;
    }

    /** The install conversion data goes to the listener. */
    public void startTracking(Application application, String key) {
        context = application.getApplicationContext();
        devKey = key;
        deliverConversionData();
    }

    /** It replaces the one before. */
    public void registerConversionListener(Context context, AppsFlyerConversionListener conversionListener) {
        listener = conversionListener;
        deliverConversionData();
    }

    /** A link that opened the activity goes to the listener. */
    public void sendDeepLinkData(Activity activity) {
        final Uri data = activity.getIntent() == null ? null : activity.getIntent().getData();
        final AppsFlyerConversionListener target = listener;
        if (data == null || target == null) return;
        final Map<String, String> attribution = parameters(data);
        attribution.put("link", data.toString());
        handler.post(new Runnable() {
            @Override
            public void run() {
                target.onAppOpenAttribution(attribution);
            }
        });
    }

    public void trackEvent(Context context, String name, Map<String, Object> values) {
        events.add(name);
        // Event values only reach the log and are not kept or sent anywhere, and the context is
        // ignored.
        Log.i("AppsFlyer", name + " " + values);
    }

    private void deliverConversionData() {
        final AppsFlyerConversionListener target = listener;
        if (devKey == null || target == null) return;
        SharedPreferences preferences = preferences(context);
        final Map<String, String> data = new HashMap<>();
        String referrer = preferences.getString("referrer", null);
        if (referrer != null) data.putAll(parameters(Uri.parse("?" + referrer)));
        data.put("af_status", referrer == null ? "Organic" : "Non-organic");
        data.put("is_first_launch", String.valueOf(!preferences.getBoolean("launched", false)));
        long installed = preferences.getLong("installTime", System.currentTimeMillis());
        preferences.edit().putBoolean("launched", true).putLong("installTime", installed).apply();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        data.put("install_time", format.format(new Date(installed)));
        handler.post(new Runnable() {
            @Override
            public void run() {
                target.onInstallConversionDataLoaded(data);
            }
        });
    }

    private static Map<String, String> parameters(Uri uri) {
        Map<String, String> map = new HashMap<>();
        if (uri.isHierarchical()) {
            for (String name : uri.getQueryParameterNames()) map.put(name, uri.getQueryParameter(name));
        }
        return map;
    }
}
