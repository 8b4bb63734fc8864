/*
 * Handles the second step of a phone number change: the user types the SMS code, confirms with a
 * PIN, and the server applies the new number and returns a new token and user. Typing six
 * characters or pressing Submit opens InputPinDialog, and either of its PIN callbacks sends the
 * code and PIN through verifyCode. On success, the stored token and user are replaced, and a
 * message dialog sets RESULT_OK and finishes, which the calling screen uses to close itself.
 * resendCode lets the user ask for a new code, possibly for a different number, and then updates
 * phoneNumber and the shown message. Both calls live in fields so onDestroy can cancel them.
 */
package id.paprika.paprika;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import id.paprika.paprika.api.PaprikaApi;
import id.paprika.paprika.api.PaprikaSimpleCallback;
import id.paprika.paprika.api.exception.ApiError;
import id.paprika.paprika.api.model.User;
import id.paprika.paprika.api.model.result.Result;
import id.paprika.paprika.api.model.result.UserResult;
import id.paprika.paprika.api.repository.UserRepository;
import id.paprika.paprika.base.BaseActivity;
import id.paprika.paprika.helper.TextFormatter;
import id.paprika.paprika.service.Analytics;
import id.paprika.paprika.view.CustomDialog;
import id.paprika.paprika.view.InputPinDialog;
import id.paprika.paprika.view.MessageDialog;
import id.paprika.paprika.view.ResendCodeDialog;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Response;

public class ChangePhoneNumberVerificationActivity extends BaseActivity {
    @BindView(R.id.register_verification_code) protected EditText verificationCodeView;
    @BindView(R.id.reset_pin_verification_sent_message) protected TextView verificationSentView;
    @BindView(R.id.register_resend_code) protected TextView resendCodeView;
    @BindView(R.id.register_next) protected Button nextView;

    /**
     * Number the code was sent to; it starts from the intent extra and is replaced after a
     * successful resend.
     */
    private String phoneNumber;

    private Call<UserResult> verifyCall;
    private Call<Result<User>> resendCall;
    /**
     * The open PIN dialog, which the verify callbacks close or reset; verifyCode is only reached
     * after showPinDialog has set it.
     */
    private InputPinDialog pinDialog;

    public static void start(Activity activity, String phoneNumber, int requestCode) {
        Intent intent = new Intent(activity, ChangePhoneNumberVerificationActivity.class);
        // The key "phoneNumber" must match the one read in onCreate.
        intent.putExtra("phoneNumber", phoneNumber);
        // Started for a result so the caller receives RESULT_OK after a confirmed change.
        activity.startActivityForResult(intent, requestCode);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_phone_number_verification);

        ButterKnife.bind(this);

        addCanTouchWhenShowKeyboardView(nextView);

        // Without an intent, phoneNumber stays null for the message built below.
        if (getIntent() != null) {
            phoneNumber = getIntent().getStringExtra("phoneNumber");
        }

        setupToolbar();
        showDefaultToolbar();

        showBackButton();
        showLoadingBackButton();
        setToolbarTitle(getResources().getString(R.string.change_phone));

        // codeWatcher is a field initializer, so it already exists when the listener is added
        // here.
        verificationCodeView.addTextChangedListener(codeWatcher);

        String verificationSentText = getString(R.string.msg_verification_sms_sent_html, phoneNumber);
        verificationSentView.setText(TextFormatter.boldSubstring(verificationSentText, phoneNumber));

        nextView.setText(R.string.submit);

        showKeyboard(verificationCodeView);

        nextView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                String verificationCode = verificationCodeView.getText().toString().trim();

                // Codes shorter than 6 characters are rejected with a logged failure, and 6 or
                // more open the PIN dialog; so "12345" fails and "123456" proceeds.
                if (verificationCode.length() < 6) {
                    showErrorRes(R.string.error_invalid_verification_code_length);
                    Analytics.logMessageEvent(
                            getString(R.string.track_event_change_phone_number_verification_fail),
                            getString(R.string.error_invalid_verification_code_length));
                } else {
                    showPinDialog();
                }
            }
        });

        resendCodeView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                resendCode();
            }
        });

        verificationCodeView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only Done submits here; returning false leaves the action unconsumed.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    nextView.performClick();
                }
                return false;
            }
        });
    }

    private void showPinDialog() {
        // Whichever of the two callbacks the dialog fires, the PIN goes to the same verifyCode
        // request.
        pinDialog = new InputPinDialog(this, false, new InputPinDialog.PinCallback() {
            @Override
            public void onPinVerified(String pin) {
                // call api
                verifyCode(pin);
            }

            @Override
            public void onPinEntered(String pin) {
                // call api
                verifyCode(pin);
            }
        });
        pinDialog.show();
    }

    /**
     * Keeps the dialog open and readies it for another attempt by clearing the entered PIN and
     * setting up fingerprint input again; it does nothing if the dialog is not showing.
     */
    private void dismissPinDialog() {
        if (pinDialog != null && pinDialog.isShowing()) {
            pinDialog.clearPin();
            pinDialog.setupFingerprint();
        }
    }

    private void verifyCode(String pin) {
        // The code is read from the field again when the request is made, so an edit made while
        // the PIN dialog was open is what gets sent.
        String verificationCode = verificationCodeView.getText().toString().trim();

        showMessageRes(R.string.loading);
        verifyCall = PaprikaApi.getRepository(UserRepository.class).verifyChanges(verificationCode, pin);
        verifyCall.enqueue(new ApiCallback<UserResult, User>() {
            @Override
            public void onSuccess(Call<UserResult> call, Response<UserResult> response, UserResult result, User object) {
                hideLoading();
                // pinDialog is non-null here because this request only starts from its callbacks.
                if (pinDialog.isShowing()) {
                    pinDialog.dismiss();
                }

                Analytics.logEventWithoutProperties(getString(R.string.track_event_change_phone_number_success), Analytics.Type.MIXPANEL);

                // The token from the result is applied before the returned user is stored, and the
                // success dialog waits for that store to report completion.
                User.resetToken(result.getAuthorizationToken());
                User.setCurrentUser(object, new User.OnSetUserCallback() {
                    @Override
                    public void onSuccess() {
                        MessageDialog dialog = MessageDialog.create(ChangePhoneNumberVerificationActivity.this);
                        dialog.setMessage(getString(R.string.msg_phone_changed));
                        dialog.setAction(new CustomDialog.DialogAction() {
                            @Override public void onAction() {
                                // RESULT_OK reaches the calling screen, which closes itself in
                                // response.
                                setResult(RESULT_OK);
                                finish();
                            }
                        });
                        dialog.show();
                    }
                });
            }

            @Override
            public void onNoContent(Call<UserResult> call, Response<UserResult> response) {
                hideLoading();
                // An empty response resets the PIN dialog so the user can try again.
                dismissPinDialog();
            }

            @Override
            public void onFailure(Call<UserResult> call, ApiError error) {
                hideLoading();
                // Here the PIN dialog is reset only when the user acknowledges the error, whereas
                // onFailed resets it at once.
                showApiError(error, new CustomDialog.DialogAction() {
                    @Override
                    public void onAction() {
                        dismissPinDialog();
                    }
                });
                Analytics.logMessageEvent(getString(R.string.track_event_change_phone_number_verification_fail), getErrorMessage(error));
            }

            @Override
            public void onFailed(Call<UserResult> call, Throwable throwable) {
                hideLoading();
                dismissPinDialog();
                showThrowableError(throwable);
                Analytics.logMessageEvent(getString(R.string.track_event_change_phone_number_verification_fail), getErrorMessage(throwable));
            }
        });
    }


    /**
     * Submits automatically at the moment the text becomes exactly 6 characters, and the click
     * handler then applies the length check. Pasting a 7-character code skips the auto-submit and
     * needs a manual tap.
     */
    private TextWatcher codeWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.toString().length() == 6) {
                nextView.performClick();
            }
        }
    };

    private void resendCode() {
        HashMap<String, Object> trackProperties = new HashMap<>();
        // The Source property marks this resend as coming from the change-number flow.
        trackProperties.put("Source", getString(R.string.track_property_resend_verification_change_phone_number));
        Analytics.logEventWithProperties(getString(R.string.track_event_resend_verification), trackProperties, Analytics.Type.MIXPANEL);

        // The dialog starts with the current number and may return a different one from
        // getPhoneNumber, which is the number the request uses.
        final ResendCodeDialog resendDialog = new ResendCodeDialog(this, phoneNumber);
        resendDialog.setResendListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMessageRes(R.string.loading);

                // This call is stored in a field so onDestroy can cancel it.
                resendCall = PaprikaApi.getRepository(UserRepository.class).changePhoneNumber(resendDialog.getPhoneNumber());
                resendCall
                        .enqueue(new PaprikaSimpleCallback<User>() {
                            @Override
                            public void onSuccess(Call<Result<User>> call, Response<Result<User>> response, Result<User> result, User object) {
                                hideLoading();

                                // phoneNumber changes only after the server accepts, so a failed
                                // resend keeps the old number and message.
                                phoneNumber = resendDialog.getPhoneNumber();
                                String verificationSentText = getString(R.string.msg_verification_sms_sent_html, phoneNumber);
                                verificationSentView.setText(TextFormatter.boldSubstring(verificationSentText, phoneNumber));

                                showErrorRes(R.string.verification_code_sent);
                                // The resend dialog closes only on success; failures leave it open
                                // for another try.
                                resendDialog.dismiss();
                            }

                            @Override
                            public void onNoContent(Call<Result<User>> call, Response<Result<User>> response) {
                                hideLoading();
                            }

                            @Override
                            public void onFailure(Call<Result<User>> call, ApiError error) {
                                hideLoading();
                                showApiError(error);
                                Analytics.logMessageEventWithSource(
                                        getString(R.string.track_event_resend_verification_fail),
                                        getErrorMessage(error), getString(R.string.track_property_resend_verification_change_phone_number));
                            }

                            @Override
                            public void onFailed(Call<Result<User>> call, Throwable throwable) {
                                hideLoading();
                                showThrowableError(throwable);
                                Analytics.logMessageEventWithSource(getString(R.string.track_event_resend_verification_fail),
                                        getErrorMessage(throwable), getString(R.string.track_property_resend_verification_change_phone_number));
                            }

                            @Override
                            public void onCanceled(Call<Result<User>> call, Throwable throwable) {
                                // The parent handling runs first, then the loading state is
                                // cleared.
                                super.onCanceled(call, throwable);
                                hideLoading();
                            }
                        });
            }
        });
        resendDialog.show();
    }

    @Override protected void onStart() {
        super.onStart();
    }

    @Override public void onDestroy() {
        // Each call is cancelled only once it has been enqueued; isExecuted is false for a call
        // that never started.
        if (verifyCall != null && verifyCall.isExecuted()) {
            verifyCall.cancel();
        }
        if (resendCall != null && resendCall.isExecuted()) {
            resendCall.cancel();
        }

        removeCanTouchWhenShowKeyboardView(nextView);
        super.onDestroy();
    }

    @Override public void onPause() {
        super.onPause();
    }

    @Override public void initLayout() {
        // Runs on every resume, so the screen event is logged each time the screen comes back to
        // the front.
        Analytics.logEventWithoutProperties(getString(R.string.track_screen_change_phone_number_verification), getAnalyticsType());
    }

    @Override public void onResume() {
        super.onResume();
        initLayout();
    }
}
