package id.paprika.paprika.push;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.onesignal.OSNotification;
import com.onesignal.OneSignal;

import id.paprika.paprika.R;
import id.paprika.paprika.api.PaprikaApi;
import id.paprika.paprika.base.BaseActivity;

import org.json.JSONObject;

/**
 * Handles a push as it arrives: raises the app icon badge and tells the open screens through
 * local broadcasts. Every push goes out as the incoming-notification broadcast with its
 * additional data as the "additionalData" JSON string; a transaction push also reloads the
 * balance and transactions, and a conversation push the conversations.
 */
public class IncomingNotificationReceiver implements OneSignal.NotificationReceivedHandler {

    private Context context;

    public IncomingNotificationReceiver(Context context) {
        this.context = context;
    }

    @Override
    public void notificationReceived(OSNotification notification) {
        JSONObject data = notification.additionalData;
        String type = data == null ? null : data.optString("notification_type", null);

        PaprikaApi.setIconBadgeCount(context, PaprikaApi.getAppIconBadgeCount() + 1);

        Intent incoming = new Intent(context.getString(R.string.broadcast_action_incoming_notification));
        if (data != null) {
            incoming.putExtra("additionalData", data.toString());
        }
        broadcast(incoming);
        if (BaseActivity.transactionSource.equals(type)) {
            broadcast(new Intent(context.getString(R.string.broadcast_action_reload_balance)));
            broadcast(new Intent(context.getString(R.string.broadcast_action_reload_transactions)));
        } else if (NotificationIntentFactory.TYPE_CONVERSATION.equals(type)) {
            broadcast(new Intent(context.getString(R.string.broadcast_action_reload_conversations)));
        }
        broadcast(new Intent(context.getString(R.string.broadcast_action_reload_badge)));
    }

    private void broadcast(Intent intent) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
