/*
 * Sign-in screen that accepts either an identifier with a six-digit PIN or a Facebook account, and
 * links to PIN reset and registration. Both paths end in onLoginSuccess, which checks the
 * signed-in user. Outlet accounts are logged out and offered the outlet app. Users with unfinished
 * registration or a required profile update go to CompleteRegistrationActivity. Everyone else
 * either returns RESULT_OK when the skipLogin extra is set or starts MainActivity in a fresh task.
 * Facebook sign-in relies on onActivityResult forwarding results to the callbackManager created in
 * onCreate, and each onResume logs a screen view carrying the source extra.
 */
package id.paprika.paprika.login;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.InputType;
import android.text.SpannableString;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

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
import id.paprika.paprika.helper.FontHelper;
import id.paprika.paprika.helper.PermissionHelper;
import id.paprika.paprika.helper.TextFormatter;
import id.paprika.paprika.service.Analytics;
import id.paprika.paprika.service.RecommendLocationService;
import id.paprika.paprika.view.CustomDialog;
import id.paprika.paprika.view.MessageDialog;

import java.util.Arrays;
import java.util.HashMap;

public class LoginActivity extends BaseActivity {

    /**
     * Used as the format argument of the PIN-length error text.
     */
    private static int MAX_PIN_LENGTH = 6;

    @BindView(R.id.login_username_input)
    protected EditText usernameView;

    @BindView(R.id.login_pin_input_layout)
    protected TextInputLayout pinInputLayout;
    @BindView(R.id.login_pin_input)
    protected EditText pinView;

    @BindView(R.id.login_forgot_pin)
    protected View forgotPinView;

    @BindView(R.id.login_button)
    protected Button loginView;

    @BindView(R.id.login_facebook)
    protected Button facebookLoginView;

    @BindView(R.id.login_register)
    protected TextView registerView;

    /**
     * Value of the "source" extra, or null when the launching intent has none. It is sent as the
     * Source property of the screen event.
     */
    private String source;
    /**
     * Analytics target for the screen event: ALL for the first initLayout call, then
     * GOOGLE_ANALYTICS for every later one.
     */
    private Analytics.Type analyticsType2 = Analytics.Type.ALL;
    /**
     * Receives Facebook login results through onActivityResult; loginWithFacebook registers its
     * callback on it.
     */
    private CallbackManager callbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ButterKnife.bind(this);
        pinInputLayout.setTypeface(FontHelper.loadTypeface(LoginActivity.this, Typeface.NORMAL));
        setupToolbar();
        showDefaultToolbar();
        setToolbarTitle(getString(R.string.login));
        showBackButton();

        Intent intent = getIntent();
        if(intent.hasExtra("source")){
            source = intent.getStringExtra("source");
        }

        callbackManager = CallbackManager.Factory.create();

        pinInputLayout.setTypeface(FontHelper.loadTypeface(LoginActivity.this, Typeface.NORMAL));
        // setRawInputType switches the keyboard to a phone pad without changing how the field
        // displays its text.
        pinView.setRawInputType(InputType.TYPE_CLASS_PHONE);
        pinView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done on the PIN keyboard triggers the login button, which runs attemptLogin.
                // Returning false keeps the default Done handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    loginView.performClick();
                }
                return false;
            }
        });

        loginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptLogin();
            }
        });

        forgotPinView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, ResetPinActivity.class);
                intent.putExtra("source", getString(R.string.track_property_reset_pin_source_login));
                startActivity(intent);
            }
        });

        facebookLoginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginWithFacebook();
            }
        });

        // The register text becomes a tappable span that opens RegisterActivity with the login
        // source. It is appended between the plain prefix and a period, and enableLinkMovement
        // lets the span take taps.
        SpannableString linkRegister = TextFormatter.makeClickable(getString(R.string.register_now_html), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                intent.putExtra("source", getString(R.string.track_property_registration_source_login));
                startActivity(intent);
            }
        });

        registerView.setText(R.string.dont_have_account);
        registerView.append(" ");
        registerView.append(linkRegister);
        registerView.append(".");

        TextFormatter.enableLinkMovement(registerView);
    }

    private void attemptLogin() {
        // The identifier is trimmed but the PIN is not, so a space typed into the PIN counts
        // toward its length.
        String username = usernameView.getText().toString().trim();
        String pin = pinView.getText().toString();

        if (username.length() == 0) {
            showErrorRes(R.string.error_empty_phone_or_email);
            Analytics.logMessageEventWithSource(getString(R.string.track_event_login_fail), getString(R.string.error_empty_phone_or_email), getString(R.string.track_property_login_success_pin));
        } else if (pin.length() != 6) {
            // Any length other than six fails: "12345" and "1234567" are both rejected here
            // without contacting the server.
            showError(getString(R.string.error_invalid_pin_length, MAX_PIN_LENGTH));
            Analytics.logMessageEventWithSource(getString(R.string.track_event_login_fail),
                    getString(R.string.error_invalid_pin_length, MAX_PIN_LENGTH), getString(R.string.track_property_login_success_pin));
        } else {
            showMessage(getString(R.string.logging_in));

            User.loginInBackground(username, pin, new User.OnLoginCallback() {
                @Override
                public void done() {
                    // Success continues in onLoginSuccess with the PIN source, and that method
                    // decides where to navigate.
                    onLoginSuccess(getString(R.string.track_property_login_success_pin));
                }

                @Override
                public void failed(ApiError error) {
                    hideLoading();
                    String errorMessage;
                    // A 401 that carries a message shows the server's own text. Any other code, or
                    // a missing message, falls back to getErrorMessage.
                    if (error.getMessage() != null && error.getIntCode() == 401) {
                        errorMessage = error.getMessage();
                    } else {
                        errorMessage = getErrorMessage(error);
                    }

                    MessageDialog dialog = new MessageDialog(LoginActivity.this, errorMessage);
                    // Closing the dialog selects the whole PIN and reopens the keyboard, so the
                    // next attempt replaces it.
                    dialog.setCloseAction(new CustomDialog.DialogAction() {
                        @Override
                        public void onAction() {
                            pinView.selectAll();
                            showKeyboard(pinView);
                        }
                    });
                    dialog.show();
                    Analytics.logMessageEventWithSource(getString(R.string.track_event_login_fail), errorMessage,
                            getString(R.string.track_property_login_success_pin));
                }

                @Override
                public void failed(Throwable t) {
                    hideLoading();
                    showThrowableError(t);

                    Analytics.logMessageEventWithSource(getString(R.string.track_event_login_fail), getErrorMessage(t),
                            getString(R.string.track_property_login_success_pin));
                }
            });
        }
    }

    public void onLoginSuccess(String source) {
        User user = getCurrentUser();
        // Outlet accounts are not kept signed in: showOutletDialog logs them out, and none of the
        // analytics or navigation below runs for them.
        if (user.isOutlet()) {
            hideLoading();
            showOutletDialog();
        } else {
            User.setCrashlyticsIdentifier(user);
            Analytics.trackPermission(getCurrentUser(), PermissionHelper.Permission.LOCATION,
                    PermissionHelper.getPermissionStatus(this, PermissionHelper.Permission.LOCATION));
            Analytics.trackNotificationPermission(this, getCurrentUser());
            RecommendLocationService.setRecommendationEnabled(this, true);
            // Either flag sends the user to CompleteRegistrationActivity in a new task that clears
            // this one. On that path no login-success event is logged.
            if (user.isProfileMustUpdate() || !user.isRegistrationCompleted()) {
                Intent intent = new Intent(this, CompleteRegistrationActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            } else {
                HashMap<String, Object> map = new HashMap<>();
                map.put("Source", source);
                Analytics.logEventWithProperties(getString(R.string.track_event_login_success), map, Analytics.Type.MIXPANEL);

                // When the launching intent sets skipLogin, the caller gets RESULT_OK and this
                // activity finishes. Otherwise MainActivity starts in a fresh task.
                boolean skipLogin = getIntent().getBooleanExtra("skipLogin", false);
                if (skipLogin) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
            }
        }
    }

    private void showOutletDialog() {
        // Logs out first, so the outlet account is not left as the current user whichever button
        // is chosen.
        User.logout(LoginActivity.this);
        CustomDialog dialog = new CustomDialog(LoginActivity.this);
        dialog.setTitleText(getString(R.string.warning));
        dialog.setPositiveButtonVisible(true);
        dialog.setMessage(getString(R.string.install_outlet_application));
        dialog.setPositiveButton(getString(R.string.install), new CustomDialog.DialogAction() {

            @Override
            public void onAction() {
                startActivity(getOutletInstallIntent());
            }
        });
        dialog.setNegativeButtonVisible(true);
        dialog.setNegativeButton(getString(R.string.cancel), new CustomDialog.DialogAction() {

            @Override
            public void onAction() {
            }
        });
        dialog.show();
    }

    /**
     * Prefers the store app's details page for the outlet package. If no activity can handle that
     * intent, the exception thrown here, or any other exception in the block, switches to the web
     * details page for the same package.
     */
    public Intent getOutletInstallIntent() {
        Intent intent;
        try {
            intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=id.paprika.paprika_outlet"));
            if (intent.resolveActivity(getPackageManager()) == null) {
                throw new ActivityNotFoundException();
            }
        } catch (Exception anfe) {
            intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=id.paprika.paprika_outlet"));
        }
        return intent;
    }

    public void loginWithFacebook() {
        // Clears any earlier Facebook session so each attempt starts a new login asking for the
        // two read permissions.
        LoginManager.getInstance().logOut();
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
        LoginManager.getInstance().registerCallback(callbackManager,  new FacebookCallback<LoginResult>() {

            @Override
            public void onSuccess(LoginResult loginResult) {
                // Email is required. If it was denied in this attempt, the failure is logged and a
                // dialog offers Continue, which restarts loginWithFacebook, or Cancel, which does
                // nothing.
                if (loginResult.getRecentlyDeniedPermissions().contains("email")) {
                    Analytics.logMessageEventWithSource(getString(R.string.track_event_login_fail), getString(R.string.msg_facebook_login_failed),
                            getString(R.string.track_property_login_success_facebook));
                    CustomDialog dialog = new CustomDialog(LoginActivity.this);
                    dialog.setMessage(getText(R.string.msg_facebook_login_failed));
                    dialog.getMessageView().setTextSize(16);
                    dialog.setPositiveButtonVisible(true);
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
                    dialog.setNegativeButtonVisible(true);
                    dialog.show();
                } else {
                    // Hands the access token string to User.loginFacebookInBackground through
                    // loginFacebookWithToken.
                    loginFacebookWithToken(loginResult.getAccessToken().getToken());
                }
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException error) {
                showError(error);
                Analytics.logMessageEventWithSource(getString(R.string.track_event_login_fail), error.getMessage(),
                        getString(R.string.track_property_login_success_facebook));
            }
        });
    }

    private void loginFacebookWithToken(String accessToken) {
        showMessageRes(R.string.loading);

        // Uses the same success path as the PIN login, tagged with the Facebook source so the
        // success event records how the user signed in.
        User.loginFacebookInBackground(accessToken, new User.OnLoginCallback() {
            @Override
            public void done() {
                onLoginSuccess(getString(R.string.track_property_login_success_facebook));
            }

            @Override
            public void failed(ApiError error) {
                hideLoading();
                showApiError(error);
                Analytics.logMessageEventWithSource(getString(R.string.track_event_login_fail), getErrorMessage(error),
                        getString(R.string.track_property_login_success_facebook));
            }

            @Override
            public void failed(Throwable t) {
                hideLoading();
                showThrowableError(t);

                Analytics.logMessageEventWithSource(getString(R.string.track_event_login_fail), getErrorMessage(t),
                        getString(R.string.track_property_login_success_facebook));
            }
        });
    }

    @Override
    public void initLayout() {
        // source is null when no extra was given, and the map is sent with that value.
        HashMap<String, Object> map = new HashMap<>();
        map.put("Source", source);
        Analytics.logEventWithProperties(getString(R.string.track_screen_login), map, analyticsType2);
        // After the first call, later resumes, such as returning from ResetPinActivity, log the
        // screen view only to Google Analytics.
        analyticsType2 = Analytics.Type.GOOGLE_ANALYTICS;
    }

    @Override
    protected void onResume() {
        super.onResume();

        initLayout();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The Facebook callback registered in loginWithFacebook only receives the login result
        // because of this forwarding.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
