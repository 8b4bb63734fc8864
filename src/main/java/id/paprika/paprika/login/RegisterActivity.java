/*
 * Hosts the registration flow: it starts with a RegisterPhoneFragment in the shared fragment
 * container and exposes the entry points that the fragments call back into. Fragments read the
 * launch "source" through getSource for their analytics, start Facebook sign-in through
 * loginWithFacebook, and finish through routeAfterRegistration, which picks the next screen from
 * the current user's flags. Facebook results reach the login callback only because
 * onActivityResult forwards them to the same CallbackManager that loginWithFacebook registers on.
 * That manager is created in onCreate, so it exists before any login can start.
 */
package id.paprika.paprika.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import id.paprika.paprika.MainActivity;
import id.paprika.paprika.R;
import id.paprika.paprika.api.exception.ApiError;
import id.paprika.paprika.api.model.User;
import id.paprika.paprika.base.BaseActivity;
import id.paprika.paprika.helper.PermissionHelper;
import id.paprika.paprika.service.Analytics;
import id.paprika.paprika.service.RecommendLocationService;
import id.paprika.paprika.view.CustomDialog;

import java.util.Arrays;
import java.util.HashMap;

public class RegisterActivity extends BaseActivity {
    /**
     * Launch origin taken from the "source" extra. It stays null when the extra is absent, and
     * that null is then what the fragments send as their "Source" analytics property.
     */
    private String source;
    /**
     * Shared between loginWithFacebook, which registers the login callback on it, and
     * onActivityResult, which hands it the result of the Facebook login activity.
     */
    private CallbackManager callbackManager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toolbar_fragment);
        setupToolbar();
        showDefaultToolbar();
        setToolbarTitle(getString(R.string.registration));
        showBackButton();

        callbackManager = CallbackManager.Factory.create();

        Intent intent = getIntent();
        if (intent.hasExtra("source")) {
            source = intent.getStringExtra("source");
        }

        // The phone-number step is the first screen; the later steps replace it in
        // R.id.fragment_container.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.fragment_container, new RegisterPhoneFragment());
        ft.commit();
    }

    @Override
    public void initLayout() {

    }

    /**
     * Decides where to go once a user session exists. An incomplete or outdated profile goes to
     * CompleteRegistrationActivity. Otherwise a caller that launched with "skipLogin" set to true
     * gets RESULT_OK back, and every other caller leads to MainActivity.
     */
    public void routeAfterRegistration() {
        User user = getCurrentUser();
        // set crashlytics identifier
        User.setCrashlyticsIdentifier(user);

        // track permission status
        Analytics.trackPermission(getCurrentUser(), PermissionHelper.Permission.LOCATION, PermissionHelper.getPermissionStatus(this, PermissionHelper.Permission.LOCATION));
        Analytics.trackNotificationPermission(this, getCurrentUser());

        // set location service enabled
        RecommendLocationService.setRecommendationEnabled(this, true);

        // Either flag alone sends the user to finish the profile first; for example,
        // registrationCompleted false with profileMustUpdate false still routes there.
        if (user.isProfileMustUpdate() || !user.isRegistrationCompleted()) {
            Intent intent = new Intent(this, CompleteRegistrationActivity.class);
            // NEW_TASK together with CLEAR_TASK empties the current task, so pressing back cannot
            // return to the registration screens.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else {
            // Registration complete
            if (getIntent().getBooleanExtra("skipLogin", false)) {
                // When launched with skipLogin, this activity reports RESULT_OK and closes,
                // returning to its caller instead of starting MainActivity.
                setResult(RESULT_OK);
                finish();
            } else {
                Intent intent = new Intent(this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        }
    }

    /**
     * Starts a Facebook sign-in that asks for the public profile and email. Logging out first
     * drops any current Facebook session, so the login flow runs again. The callback is registered
     * on the activity's callbackManager each time this is called.
     */
    public void loginWithFacebook() {
        LoginManager.getInstance().logOut();
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                handleLoginResult(loginResult);
            }

            private void handleLoginResult(LoginResult loginResult) {
                // Email is required here. If the user declined it, the failure is logged and a
                // dialog explains it; its continue button calls loginWithFacebook again, and
                // cancel only dismisses the dialog.
                if (loginResult.getRecentlyDeniedPermissions().contains("email")) {
                    Analytics.logMessageEventWithSource(getString(R.string.track_event_login_fail), getString(R.string.msg_facebook_register_failed), getString(R.string.track_property_login_success_facebook));

                    final CustomDialog dialog = new CustomDialog(RegisterActivity.this);
                    dialog.setMessage(getText(R.string.msg_facebook_register_failed));
                    dialog.getMessageView().setTextSize(16);
                    dialog.setMessageCentered(true);
                    dialog.setPositiveButton(getString(R.string.cont), new CustomDialog.DialogAction() {
                        @Override
                        public void onAction() {
                            loginWithFacebook();
                        }
                    });
                    dialog.setNegativeButton(getString(R.string.cancel), new CustomDialog.DialogAction() {
                        @Override
                        public void onAction() {

                        }
                    });
                    dialog.setDismissOnButtonClick(true);
                    dialog.show();
                } else {
                    // With email granted, the Facebook access token string is exchanged for an app
                    // session.
                    loginFacebookWithToken(loginResult.getAccessToken().getToken());
                }
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException e) {
                // Error
                showError(e);
                Analytics.logMessageEventWithSource(getString(R.string.track_event_login_fail), e.getMessage(), getString(R.string.track_property_login_success_facebook));
            }
        });
    }

    /**
     * Shows a loading message, then signs in with the Facebook token in the background. On success
     * it logs a login-success event when the user's flags pass the check below, and in every
     * success case it continues to routeAfterRegistration. On either failure it hides the loading
     * message, shows the error and logs a failure event.
     */
    private void loginFacebookWithToken(String accessToken) {
        showMessageRes(R.string.loading);
        User.loginFacebookInBackground(accessToken, new User.OnLoginCallback() {
            @Override
            public void done() {
                // A success event is logged in every case except when the profile must update and
                // registration is complete at the same time.
                if (!getCurrentUser().isProfileMustUpdate() || !getCurrentUser().isRegistrationCompleted()) {
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("Source", getString(R.string.track_property_login_success_facebook));
                    Analytics.logEventWithProperties(getString(R.string.track_event_login_success), params, Analytics.Type.MIXPANEL);
                }
                routeAfterRegistration();
            }

            @Override
            public void failed(ApiError error) {
                hideLoading();
                showApiError(error);

                Analytics.logMessageEventWithSource(getString(R.string.track_event_login_fail), getErrorMessage(error), getString(R.string.track_property_login_success_facebook));
            }

            @Override
            public void failed(Throwable throwable) {
                hideLoading();
                showThrowableError(throwable);

                Analytics.logMessageEventWithSource(getString(R.string.track_event_login_fail), getErrorMessage(throwable), getString(R.string.track_property_login_success_facebook));
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding, the FacebookCallback registered in loginWithFacebook is never
        // invoked.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Read by the fragments' trackScreen methods; returns null when the launch intent had no
     * "source" extra.
     */
    public String getSource() {
        return source;
    }
}
