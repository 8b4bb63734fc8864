/*
 * Asks a user with more than five transactions to rate the app, at most once in any span of over
 * 100 days, using a non-cancelable dialog whose Yes opens the store listing and whose No calls the
 * dismiss listener. Each time the prompt is shown, the time is stored as epoch milliseconds under
 * "LastReviewTime" in the sticky preferences, and the next check reads that value.
 */
package id.paprika.paprika.helper;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import id.paprika.paprika.R;
import id.paprika.paprika.api.PaprikaApi;
import id.paprika.paprika.api.model.User;
import id.paprika.paprika.view.CustomDialog;
import id.paprika.paprika.view.FingerprintAuthenticationDialog;

import java.util.Calendar;
import java.util.Date;

public class ReviewPrompt {

    /**
     * When the prompt is skipped, the listener runs at once; when it is shown, Yes starts the
     * store for result with requestCode and does not call the listener.
     */
    public void showReviewPrompt(final Activity activity, final int requestCode, final FingerprintAuthenticationDialog.DismissListener dismissListener) {
        if (shouldShowReview()) {
            CustomDialog dialog = new CustomDialog(activity);
            dialog.setTitle(activity.getString(R.string.ask_app_review_header));
            dialog.setMessage(activity.getString(R.string.ask_app_review_msg));
            dialog.setButtonsVertical(true);
            dialog.setCancelable(false);
            dialog.setPositiveButton(activity.getString(R.string.ask_app_review_yes), new CustomDialog.DialogAction() {
                @Override
                public void onAction() {
                    Intent intent;
                    try {
                        // Throws when no app handles the market scheme, which switches to the web
                        // listing.
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.app"));
                        activity.startActivityForResult(intent, requestCode);
                    } catch (Exception e) {
                        // No store app: open the store page in a browser.
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.app"));
                        activity.startActivityForResult(intent, requestCode);
                    }
                }
            });
            dialog.setNegativeButton(activity.getString(R.string.ask_app_review_no), new CustomDialog.DialogAction() {
                @Override
                public void onAction() {
                    dismissListener.onDismissed();
                }
            });

            dialog.show();


            // Saved as soon as the dialog appears, before any tap, so declining also starts a new
            // 100-day wait.
            saveReviewTime();
        } else {
            dismissListener.onDismissed();
        }
    }

    private boolean shouldShowReview() {
        User user = User.getCurrentUser();
        if (user != null && user.getTransactionsCount() > 5) {
            // The comparison is strict: a prompt last shown 101 days ago allows a new one, while
            // one shown 100 days ago does not.
            return getLastReviewTime() == null || TimeUtils.daysSince(new Date(getLastReviewTime())) > 100;
        }
        return false;
    }

    private void saveReviewTime() {
        long currTime = Calendar.getInstance().getTime().getTime();
        SharedPreferences.Editor editor = PaprikaApi.getStickyPreference().edit();
        editor.putLong("LastReviewTime", currTime);
        editor.apply();
    }

    private Long getLastReviewTime() {
        SharedPreferences preferences = PaprikaApi.getStickyPreference();
        // Returns null instead of 0 when nothing has been stored, so a first-time user is told
        // apart from a stored time.
        return preferences.contains("LastReviewTime") ? preferences.getLong("LastReviewTime", 0) : null;
    }
}
