// Stand-in for OneSignal's opened-notification result.
package com.onesignal;

public class OSNotificationOpenResult {
    /**
     * No action field, unlike OneSignal's.
     */
    public final OSNotification notification;

    public OSNotificationOpenResult(OSNotification notification) {
        this.notification = notification;
    }
}
