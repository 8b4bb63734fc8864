// Stand-in for Zopim chat's setup: the account key and the visitor are kept for the chat screen.
package com.zopim.android.sdk.api;

import com.zopim.android.sdk.model.VisitorInfo;

public class ZopimChat {
    private static String accountKey;
    private static VisitorInfo visitorInfo;

    public static DefaultConfig init(String key) {
        return new DefaultConfig(key);
    }

    public static synchronized void setVisitorInfo(VisitorInfo info) {
        visitorInfo = info;
    }

    public static synchronized VisitorInfo getVisitorInfo() {
        return visitorInfo;
    }

    public static synchronized String getAccountKey() {
        return accountKey;
    }

    public static class DefaultConfig {
        private final String key;

        DefaultConfig(String key) {
            this.key = key;
        }

        public void build() {
            synchronized (ZopimChat.class) {
                // Only the key is kept; no chat service is set up or reached, unlike Zopim's
                // build.
                accountKey = key;
            }
        }
    }
}
