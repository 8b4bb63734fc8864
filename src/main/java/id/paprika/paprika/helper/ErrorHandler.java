/*
 * Ties error and progress UI to one activity: it keeps at most one non-cancelable progress dialog
 * and one error dialog, shows a snackbar with a retry button, and sends a signed-in user back to
 * onboarding with a cleared task when the server answers 401. handleApiError routes an ApiError by
 * its code, and handleThrowable routes a Throwable by its type and by whether a retry action was
 * given. getApiErrorMessage and getThrowableMessage follow the same rules but return text instead
 * of showing it. When the activity forwards onResume and onPause, the resumed flag and the
 * progress dialog follow its lifecycle.
 */
package id.paprika.paprika.helper;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.facebook.login.LoginManager;
import com.zopim.android.sdk.api.ZopimChat;
import com.zopim.android.sdk.model.VisitorInfo;

import id.paprika.paprika.CustomZopimActivity;
import id.paprika.paprika.KYCActivity;
import id.paprika.paprika.OnboardingActivity;
import id.paprika.paprika.R;
import id.paprika.paprika.api.exception.ApiError;
import id.paprika.paprika.api.model.User;
import id.paprika.paprika.base.BaseActivity;
import id.paprika.paprika.view.CustomDialog;
import id.paprika.paprika.view.MessageDialog;

import java.io.IOException;
import java.net.SocketTimeoutException;

public class ErrorHandler {

    /**
     * Run when the user taps the action button of the snackbar built in showSnackbar.
     */
    public interface RetryAction {
        void onRetry();
    }

    private BaseActivity baseActivity;
    /**
     * Null until showProgress runs and again after hideProgress; onPause dismisses the dialog but
     * keeps this reference.
     */
    private ProgressDialog progressDialog;
    /**
     * Shared by all three error dialog methods; a new dialog is built only when this is null or
     * not showing, so an error that arrives while another is visible is dropped.
     */
    private MessageDialog errorDialog;
    /**
     * Starts true, is changed only by onResume and onPause, and is read only through isResumed.
     */
    private boolean resumed;

    public ErrorHandler(BaseActivity baseActivity) {
        this.baseActivity = baseActivity;
        this.resumed = true;
    }

    /**
     * Clears the stored user and the Facebook login, then opens onboarding with NEW_TASK and
     * CLEAR_TASK, which removes every existing activity from the task so Back cannot return to
     * signed-in screens.
     */
    public void logout() {
        User.logout(baseActivity);
        LoginManager.getInstance().logOut();

        Intent intent = new Intent(baseActivity, OnboardingActivity.class);
        intent.putExtra("source", baseActivity.getString(R.string.track_property_onboarding_source_logout));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        baseActivity.startActivity(intent);
    }

    public void showProgress(String message) {
        // A call made while a dialog is already showing does nothing, so the first message stays
        // on screen rather than being replaced.
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = new ProgressDialog(baseActivity);
            progressDialog.setMessage(message);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    public void showProgressFromResource(int resId) {
        showProgress(baseActivity.getString(resId));
    }

    public void hideProgress() {
        // Only hides a dialog that is still showing; after onPause has dismissed it, the field
        // stays set but this check skips it.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Prefers the coordinator_container view when the current layout has one and otherwise anchors
     * to the window's content root.
     */
    private void showSnackbar(final String errorMessage, final String actionText, final RetryAction retryAction) {
        Snackbar snackbar;

        if (baseActivity.findViewById(R.id.coordinator_container) != null) {
            snackbar = Snackbar.make(baseActivity.findViewById(R.id.coordinator_container), errorMessage, Snackbar.LENGTH_LONG);
        } else {
            snackbar = Snackbar.make(baseActivity.findViewById(android.R.id.content), errorMessage, Snackbar.LENGTH_LONG);
        }


        // Without a retry action the snackbar gets no button, and actionText is ignored.
        if (retryAction != null) {
            snackbar.setAction(actionText, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    retryAction.onRetry();
                }
            });
            snackbar.setActionTextColor(ContextCompat.getColor(baseActivity, R.color.paprika_secondary_yellow));
        }

        View snackbarView = snackbar.getView();
        // Looks up the design library's own snackbar_text view to force the message text to white.
        TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);

        snackbar.show();
    }

    public void showErrorDialogFromResource(int resId, final CustomDialog.DialogAction onDismissAction) {
        showErrorDialog(baseActivity.getString(resId), onDismissAction);
    }

    /**
     * A null message becomes the generic long error text; any exception thrown while building or
     * showing the dialog is printed and swallowed, so the caller is not told.
     */
    public void showErrorDialog(String errorMessage, final CustomDialog.DialogAction onDismissAction) {
        if (errorMessage == null) {
            errorMessage = baseActivity.getString(R.string.error_other_long);
        }

        if (errorDialog == null || !errorDialog.isShowing()) {
            try {
                errorDialog = new MessageDialog(baseActivity, errorMessage);
                if (onDismissAction != null) {
                    errorDialog.setOnDismissAction(onDismissAction);
                }

                errorDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same one-dialog rule as showErrorDialog, but the positive button opens the chat screen and
     * the negative button closes.
     */
    private void showServerErrorDialog(String errorMessage, final CustomDialog.DialogAction onDismissAction) {
        if (errorMessage == null) {
            errorMessage = baseActivity.getString(R.string.error_other_long);
        }

        if (errorDialog == null || !errorDialog.isShowing()) {
            try {
                errorDialog = MessageDialog.create(baseActivity);
                errorDialog.setMessage(errorMessage);

                errorDialog.setPositiveButton(baseActivity.getString(R.string.server_error_action), new CustomDialog.DialogAction() {
                    @Override
                    public void onAction() {
                        // Fills the chat visitor info from the current user and uses empty strings
                        // for a missing user or for any missing name, email or phone number.
                        if (getCurrentUser() == null) {
                            ZopimChat.setVisitorInfo(new VisitorInfo.Builder()
                                    .name("").email("").phoneNumber("").build());
                        } else {
                            User user = getCurrentUser();

                            ZopimChat.setVisitorInfo(new VisitorInfo.Builder()
                                    .name(user.getFullName() != null ? user.getFullName() : "")
                                    .email(user.getEmail() != null ? user.getEmail() : "")
                                    .phoneNumber(user.getPhoneNumber() != null ? user.getPhoneNumber() : "")
                                    .build());
                        }

                        Intent zendeskIntent = new Intent(baseActivity, CustomZopimActivity.class);
                        zendeskIntent.putExtra("source", baseActivity.getString(R.string.track_property_chat_us_source_server_error));
                        baseActivity.startActivity(zendeskIntent);
                    }
                });

                // A no-op action is passed when the caller gave none, so the Close button always
                // has an action attached.
                errorDialog.setNegativeButton(baseActivity.getString(R.string.close), onDismissAction == null ? new CustomDialog.DialogAction() {
                    @Override
                    public void onAction() {

                    }
                } : onDismissAction);

                errorDialog.setWrapContent(true);

                errorDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same structure as showServerErrorDialog, but the positive button starts KYCActivity with the
     * error source.
     */
    private void showKycErrorDialog(String errorMessage, final CustomDialog.DialogAction onDismissAction) {
        if (errorMessage == null) {
            errorMessage = baseActivity.getString(R.string.error_other_long);
        }

        if (errorDialog == null || !errorDialog.isShowing()) {
            try {
                errorDialog = MessageDialog.create(baseActivity);
                errorDialog.setMessage(errorMessage);

                errorDialog.setPositiveButton(baseActivity.getString(R.string.verify), new CustomDialog.DialogAction() {
                    @Override
                    public void onAction() {
                        KYCActivity.start((Context) baseActivity, baseActivity.getString(R.string.track_property_kyc_source_error));
                    }
                });

                errorDialog.setNegativeButton(baseActivity.getString(R.string.close), onDismissAction == null ? new CustomDialog.DialogAction() {
                    @Override
                    public void onAction() {

                    }
                } : onDismissAction);

                errorDialog.setWrapContent(true);

                errorDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public User getCurrentUser() {
        return User.getCurrentUser();
    }

    /**
     * Reports the exception to Crashlytics before showing the text that ErrorMessages maps it to.
     */
    public void handleException(Exception e, final CustomDialog.DialogAction onDismissAction) {
        Crashlytics.logException(e);
        showErrorDialog(ErrorMessages.errorMessage(e, baseActivity), onDismissAction);
    }

    /**
     * Branches are tested in order, and most require a non-null message, so a 401, 404, 5xx or 400
     * with a null message reaches the final ErrorMessages branch. For example, code 503 with a
     * message opens the server dialog, while code 503 with no message falls through to the last
     * branch. Code 0 is the only case that shows nothing.
     */
    public void handleApiError(ApiError apiError, final CustomDialog.DialogAction onDismissAction) {
        if (apiError.getMessage() != null && apiError.getIntCode() == 401) {
            // Session timed out, force logout if user ever login.
            if (getCurrentUser() != null) {
                // Unlike logout(), only User.logout runs here, and the Facebook login is left as
                // it is.
                User.logout(baseActivity);
                Intent intent = new Intent(baseActivity, OnboardingActivity.class);
                intent.putExtra("source", baseActivity.getString(R.string.track_property_onboarding_source_session_timeout));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                baseActivity.startActivity(intent);
            } else showErrorDialog(apiError.getMessage(), onDismissAction);
        } else if (apiError.getIntCode() == 0) {
            // Code 0 shows no dialog.
        } else if (apiError.getMessage() != null && apiError.getIntCode() == 404) {
            // The resource text is used instead of the server's message.
            showErrorDialogFromResource(R.string.error_page_not_found, onDismissAction);
        } else if (apiError.getMessage() != null && apiError.getIntCode() >= 500) {
            // Every code of 500 or more gets the same generic text, with the chat button.
            showServerErrorDialog(baseActivity.getString(R.string.error_other_long), onDismissAction);
        } else if (apiError.getMessage() != null && apiError.getIntCode() == 400) {
            // Error type "1001" selects the dialog whose button opens KYC; any other 400 shows the
            // preferred message plainly.
            if (apiError.getErrorType().equals("1001")) {
                showKycErrorDialog(apiError.getPreferedErrorMessage(), onDismissAction);
            } else {
                showErrorDialog(apiError.getPreferedErrorMessage(), onDismissAction);
            }
        } else {
            showErrorDialog(ErrorMessages.errorMessage(apiError, baseActivity), onDismissAction);
        }
    }

    /**
     * With a retry action the error appears as a short snackbar offering retry. Without one it
     * appears as a long dialog, and a SocketTimeoutException gets the timeout text ahead of the
     * general network text.
     */
    public void handleThrowable(Throwable throwable, RetryAction retryAction, final CustomDialog.DialogAction onDismissAction) {
        if (retryAction != null) {
            if (throwable instanceof IOException) {
                showSnackbar(baseActivity.getString(R.string.error_network_short), baseActivity.getString(R.string.retry), retryAction);
            } else {
                showSnackbar(baseActivity.getString(R.string.error_other_short), baseActivity.getString(R.string.retry), retryAction);
            }
        } else {
            if (throwable instanceof IOException) {
                // Checked inside the IOException branch because SocketTimeoutException is itself
                // an IOException.
                if (throwable instanceof SocketTimeoutException) {
                    showErrorDialog(baseActivity.getString(R.string.error_request_timeout), onDismissAction);
                } else {
                    showErrorDialog(baseActivity.getString(R.string.error_network_long), onDismissAction);
                }
            } else {
                showErrorDialog(baseActivity.getString(R.string.error_other_long), onDismissAction);
            }
        }
    }

    /**
     * Uses the same branch order as handleApiError, and a 401 for a signed-in user still logs out
     * and starts onboarding as a side effect. Code 0 returns the generic long text rather than
     * nothing, and a 400 is not split by error type.
     */
    public String getApiErrorMessage(ApiError apiError) {
        String message;
        if (apiError.getMessage() != null && apiError.getIntCode() == 401) {
            // Session timed out, force logout if user ever login.
            if (getCurrentUser() != null) {
                User.logout(baseActivity);
                Intent intent = new Intent(baseActivity, OnboardingActivity.class);
                intent.putExtra("source", baseActivity.getString(R.string.track_property_onboarding_source_session_timeout));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                baseActivity.startActivity(intent);

                message = baseActivity.getString(R.string.error_session_expired);
            } else {
                message = apiError.getMessage();
            }

        } else if (apiError.getIntCode() == 0) {
            message = baseActivity.getString(R.string.error_other_long);
        } else if (apiError.getMessage() != null && apiError.getIntCode() == 404) {
            message = baseActivity.getString(R.string.error_page_not_found);
        } else if (apiError.getMessage() != null && apiError.getIntCode() >= 500) {
            message = baseActivity.getString(R.string.error_other_long);
        } else if (apiError.getMessage() != null && apiError.getIntCode() == 400) {
            message = apiError.getPreferedErrorMessage();
        } else {
            message = ErrorMessages.errorMessage(apiError, baseActivity);
        }
        return message;
    }

    /**
     * Any IOException, timeouts included, maps to the short network text; everything else maps to
     * the generic long text.
     */
    public String getThrowableMessage(Throwable throwable) {
        String message;
        if (throwable instanceof IOException) {
            message = baseActivity.getString(R.string.error_network_short);
        } else {
            message = baseActivity.getString(R.string.error_other_long);
        }
        return message;
    }

    public void onStart() {

    }

    public void onStop() {

    }

    public void onResume() {
        this.resumed = true;
    }

    /**
     * The dismissed progress dialog is not nulled, so the next showProgress sees that it is not
     * showing and builds a fresh one.
     */
    public void onPause() {
        this.resumed = false;
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public boolean isResumed() {
        return this.resumed;
    }

}
