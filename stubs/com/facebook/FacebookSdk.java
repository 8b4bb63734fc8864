// Stand-in for the Facebook SDK's setup.
package com.facebook;

import android.content.Context;

public class FacebookSdk {
    private static Context context;
    private static boolean debugEnabled;

    public static synchronized void sdkInitialize(Context applicationContext) {
        context = applicationContext;
    }

    public static synchronized boolean isInitialized() {
        return context != null;
    }

    public static synchronized void setIsDebugEnabled(boolean enabled) {
        // The flag is only stored and nothing reads it, unlike the SDK, where it turns on debug
        // logging.
        debugEnabled = enabled;
    }
}
