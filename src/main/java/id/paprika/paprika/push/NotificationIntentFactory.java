package id.paprika.paprika.push;

import android.content.Context;
import android.content.Intent;

import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

import id.paprika.paprika.ListMessagesActivity;
import id.paprika.paprika.R;
import id.paprika.paprika.RecommendationOutletsActivity;
import id.paprika.paprika.SocialFeedActivity;
import id.paprika.paprika.StartActivity;
import id.paprika.paprika.helper.DeepLinkHandler;

import org.json.JSONObject;

/**
 * Opens the screen a tapped push points to, from its additional data:
 * <ul>
 * <li>"link": a paprika:// deep link, opened as DeepLinkHandler builds it;</li>
 * <li>notification_type "conversation": the chat with "outlet_group_id" or "outlet_id";</li>
 * <li>notification_type "post": the social feed with the comments of "post_id";</li>
 * <li>notification_type "recommendation": the outlets of "recommendation_id".</li>
 * </ul>
 * Anything else starts the app from StartActivity.
 */
public class NotificationIntentFactory implements OneSignal.NotificationOpenedHandler {
    static final String TYPE_CONVERSATION = "conversation";

    private Context context;

    public NotificationIntentFactory(Context context) {
        this.context = context;
    }

    @Override
    public void notificationOpened(OSNotificationOpenResult result) {
        Intent intent = createIntent(result.notification.additionalData);
        // Started from the application context, so it needs its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private Intent createIntent(JSONObject data) {
        if (data == null) {
            return new Intent(context, StartActivity.class);
        }
        if (data.has("link")) {
            Intent linkIntent = new DeepLinkHandler(context, "Notification").createLinkIntent(data.optString("link"));
            if (linkIntent != null) {
                return linkIntent;
            }
        }
        Intent intent;
        switch (data.optString("notification_type")) {
            case TYPE_CONVERSATION:
                intent = new Intent(context, ListMessagesActivity.class);
                intent.putExtra("source", context.getString(R.string.track_property_show_conversation_source_notification));
                if (data.has("outlet_group_id")) {
                    intent.putExtra("outletGroupId", data.optString("outlet_group_id"));
                } else if (data.has("outlet_id")) {
                    intent.putExtra("outletId", data.optString("outlet_id"));
                }
                return intent;
            case "post":
                intent = new Intent(context, SocialFeedActivity.class);
                intent.putExtra("source", context.getString(R.string.track_property_show_comments_source_notification));
                intent.putExtra("postId", data.optString("post_id"));
                return intent;
            case "recommendation":
                intent = new Intent(context, RecommendationOutletsActivity.class);
                intent.putExtra("recommendationId", data.optString("recommendation_id"));
                return intent;
            default:
                return new Intent(context, StartActivity.class);
        }
    }
}
