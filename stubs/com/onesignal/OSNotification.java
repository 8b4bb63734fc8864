// Stand-in for OneSignal's received notification: its id, title, body and additional data.
package com.onesignal;

import org.json.JSONObject;

public class OSNotification {
    public final String notificationId;
    public final String title;
    public final String body;
    public final JSONObject additionalData;
    /** Whether the app was in front when it arrived. */
    public boolean isAppInFocus;

    public OSNotification(String notificationId, String title, String body, JSONObject additionalData) {
        this.notificationId = notificationId;
        this.title = title;
        this.body = body;
        this.additionalData = additionalData;
    }
}
