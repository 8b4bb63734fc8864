/*
 * Shows the SMS code entry step of registration for a phone number passed in the arguments. It
 * sends the code to registerVerifyPhoneNumber when six characters are typed, on the keyboard's
 * Done action, or on a tap of the Next view. A successful response replaces the stored
 * UserPhoneNumber and posts message 0 to VerificationHandler, which calls showRegisterLoginDetail
 * to swap in RegisterLoginDetailFragment with that number. The handler gets this fragment in
 * onResume, is paused in onPause and is detached in onDestroy, so navigation happens only through
 * processMessage while a fragment is attached. Resending opens ResendCodeDialog, whose phone
 * number drives the request and, on success, the sent-message text.
 */
package id.paprika.paprika.login;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import id.paprika.paprika.R;
import id.paprika.paprika.api.PaprikaApi;
import id.paprika.paprika.api.PaprikaSimpleCallback;
import id.paprika.paprika.api.exception.ApiError;
import id.paprika.paprika.api.model.UserPhoneNumber;
import id.paprika.paprika.api.model.result.Result;
import id.paprika.paprika.api.repository.UserRepository;
import id.paprika.paprika.helper.PausableHandler;
import id.paprika.paprika.helper.TextFormatter;
import id.paprika.paprika.service.Analytics;
import id.paprika.paprika.view.CustomDialog;
import id.paprika.paprika.view.ResendCodeDialog;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Response;

public class RegisterVerificationFragment extends RegisterAgreementBase {

    /**
     * These fields are filled by ButterKnife.bind in onCreateView from
     * fragment_register_verification and stay null until then.
     */
    @BindView(R.id.register_verification_code) protected EditText verificationCodeView;
    @BindView(R.id.reset_pin_verification_sent_message) protected TextView verificationSentView;
    @BindView(R.id.register_resend_code) protected TextView resendCodeView;
    @BindView(R.id.register_next) protected View nextView;

    /**
     * There is one handler per fragment instance, and it refers to this fragment only between
     * onResume and onDestroy, where its fragment field is set and cleared.
     */
    private VerificationHandler verificationHandler = new VerificationHandler();

    /**
     * Read from the arguments in onCreate and overwritten by the server's UserPhoneNumber after a
     * successful verify or resend; the latest value is what showRegisterLoginDetail passes on.
     */
    private UserPhoneNumber userPhoneNumber;

    /**
     * The bundle key must match the one read in onCreate, and the number travels as a Parcelable
     * inside the fragment's arguments.
     */
    public static RegisterVerificationFragment newInstance(UserPhoneNumber userPhoneNumber) {
        RegisterVerificationFragment fragment = new RegisterVerificationFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("userPhoneNumber", userPhoneNumber);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without newInstance the arguments are absent and getArguments() returns null, so this
        // fragment has to be created through that factory.
        userPhoneNumber = getArguments().getParcelable("userPhoneNumber");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_register_verification, container, false);
        ButterKnife.bind(this, view);

        // Registered here and removed again in onDestroyView, so each created view adds one
        // registration of nextView.
        getBaseActivity().addCanTouchWhenShowKeyboardView(nextView);

        verificationCodeView.addTextChangedListener(codeWatcher);

        // Guards getString, which needs the fragment attached to a context.
        if (isAdded()) {
            String phoneNumber = userPhoneNumber.getPhoneNumber();
            // Builds the sent message from the phone number and bolds that same number inside it.
            verificationSentView.setText(TextFormatter.boldSubstring(getString(R.string.msg_verification_sms_sent_html, userPhoneNumber.getPhoneNumber()), phoneNumber));
        }

        showKeyboard(verificationCodeView);

        // Both the Next tap and the auto-submit path end up here, and isAdded stops a click
        // arriving after detach from reading resources or calling the API.
        nextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAdded())
                    submitCode();
            }
        });

        resendCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAdded())
                    resendCode();
            }
        });

        verificationCodeView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done on the keyboard acts like tapping Next, and returning false leaves the
                // default editor handling in place.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    nextView.performClick();
                }
                return false;
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        getBaseActivity().removeCanTouchWhenShowKeyboardView(nextView);
        super.onDestroyView();
    }

    // Submits automatically once a full six-digit code is entered
    private TextWatcher codeWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Only a length of exactly 6 triggers a submit, so pasting "1234567" does not submit;
            // the user must tap Next, where submitCode accepts any trimmed code of six or more
            // characters.
            if (s.toString().length() == 6) {
                nextView.performClick();
            }
        }
    };

    private void submitCode() {
        final String phoneNumber = userPhoneNumber.getPhoneNumber();
        // The code is trimmed so surrounding spaces neither count toward the length check nor
        // reach the server.
        String code = verificationCodeView.getText().toString().trim();

        // Codes shorter than six characters, including an empty field, are rejected locally with
        // an error and a failed-verification analytics event, and no request is made.
        if (code.length() < 6) {
            showErrorRes(R.string.error_invalid_verification_code_length);
            Analytics.logMessageEvent(getString(R.string.track_event_registration_verification_fail), getString(R.string.error_invalid_verification_code_length));
            return;
        }


        // The loading message is cleared by hideLoading in the success, failure and failed
        // callbacks.
        showMessageRes(R.string.loading);
        PaprikaApi.getRepository(UserRepository.class).registerVerifyPhoneNumber(phoneNumber, code).enqueue(new PaprikaSimpleCallback<UserPhoneNumber>() {
            @Override
            public void onSuccess(Call<Result<UserPhoneNumber>> call, Response<Result<UserPhoneNumber>> response, Result<UserPhoneNumber> wrappedResponse, UserPhoneNumber response2) {

                hideLoading();
                // Keeps the number the server returned, so the next screen receives it instead of
                // the one from the arguments.
                userPhoneNumber = response2;
                // Navigation is posted to the handler instead of being done inline; processMessage
                // maps what 0 to showRegisterLoginDetail and drops it if onDestroy has already
                // cleared the fragment.
                verificationHandler.sendEmptyMessage(0);
            }

            @Override
            public void onNoContent(Call call, Response response) {

            }

            @Override
            public void onFailure(Call<Result<UserPhoneNumber>> call, ApiError apiError) {
                hideLoading();
                // When the error dialog's action runs, the whole code is selected and the keyboard
                // is forced back up, so the user can retype without clearing the field.
                showApiError(apiError, new CustomDialog.DialogAction() {
                    @Override
                    public void onAction() {
                        verificationCodeView.selectAll();
                        verificationCodeView.requestFocus();
                        InputMethodManager inputManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                    }
                });

                // Both failure paths log the same fail event, with the message taken from the
                // ApiError here and from the Throwable in onFailed.
                String errorMessage = getErrorMessage(apiError);
                Analytics.logMessageEvent(getString(R.string.track_event_registration_verification_fail), errorMessage);
            }

            @Override
            public void onFailed(Call<Result<UserPhoneNumber>> call, Throwable t) {
                hideLoading();
                showThrowableError(t);

                Analytics.logMessageEvent(getString(R.string.track_event_registration_verification_fail), getErrorMessage(t));
            }
        });

    }

    private void resendCode() {

        // The resend event is logged as soon as the dialog opens, before the user confirms a
        // resend, and goes only to MIXPANEL.
        HashMap<String, Object> properties = new HashMap<>();
        properties.put("Source", getString(R.string.track_property_resend_verification_registration));
        Analytics.logEventWithProperties(getString(R.string.track_event_resend_verification), properties, Analytics.Type.MIXPANEL);

        // The dialog starts with the current number, but the request below reads
        // resendCodeDialog.getPhoneNumber(), so a number changed in the dialog is the one that
        // gets sent.
        final ResendCodeDialog resendCodeDialog = new ResendCodeDialog(getBaseActivity(), userPhoneNumber.getPhoneNumber());
        resendCodeDialog.setResendListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showMessageRes(R.string.loading);
                PaprikaApi.getRepository(UserRepository.class).registerRequestVerificationCode(resendCodeDialog.getPhoneNumber()).enqueue(new PaprikaSimpleCallback<UserPhoneNumber>() {
                    @Override
                    public void onSuccess(Call<Result<UserPhoneNumber>> call, Response<Result<UserPhoneNumber>> response, Result<UserPhoneNumber> wrappedResponse, UserPhoneNumber response2) {
                        hideLoading();

                        // The sent message is redrawn with the number the server returned, and the
                        // dialog is dismissed whether or not the fragment is still added; on
                        // failure the dialog stays open for another try.
                        if (isAdded()) {
                            userPhoneNumber = response2;
                            String phoneNumber = userPhoneNumber.getPhoneNumber();
                            verificationSentView.setText(TextFormatter.boldSubstring(getString(R.string.msg_verification_sms_sent_html, userPhoneNumber.getPhoneNumber()), phoneNumber));
                        }

                        // showErrorRes is used here to display the confirmation that a code was
                        // sent.
                        showErrorRes(R.string.verification_code_sent);
                        resendCodeDialog.dismiss();
                    }

                    @Override
                    public void onFailure(Call<Result<UserPhoneNumber>> call, ApiError apiError) {
                        hideLoading();
                        showApiError(apiError);

                        String errorMessage = getErrorMessage(apiError);
                        Analytics.logMessageEventWithSource(getString(R.string.track_event_resend_verification_fail), errorMessage, getString(R.string.track_property_resend_verification_registration));
                    }

                    @Override
                    public void onNoContent(Call<Result<UserPhoneNumber>> call, Response<Result<UserPhoneNumber>> response) {

                    }

                    @Override
                    public void onFailed(Call<Result<UserPhoneNumber>> call, Throwable t) {
                        hideLoading();
                        showThrowableError(t);

                        Analytics.logMessageEventWithSource(getString(R.string.track_event_resend_verification_fail), getErrorMessage(t), getString(R.string.track_property_resend_verification_registration));
                    }
                });
            }
        });
        resendCodeDialog.show();
    }

    @Override
    public void onStart() {
        super.onStart();
        // This runs on every onStart, so coming back to this screen logs the screen event again.
        trackScreen();
    }

    /**
     * Called only from VerificationHandler.processMessage. The top back-stack entry is popped
     * immediately before the replace is committed, so RegisterLoginDetailFragment takes that
     * entry's place rather than stacking on top of it, and the replace itself is added to the back
     * stack.
     */
    private void showRegisterLoginDetail() {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        RegisterLoginDetailFragment fragment = RegisterLoginDetailFragment.newInstance(userPhoneNumber);
        fragmentManager.popBackStackImmediate();
        transaction.addToBackStack((String)null);
        transaction.replace(R.id.fragment_container, fragment);
        transaction.commit();
    }

    /**
     * Logs with the current analytics type and then switches the type to GOOGLE_ANALYTICS, so the
     * first call uses whatever type was set before and every later call uses GOOGLE_ANALYTICS.
     */
    public void trackScreen() {
        HashMap<String, Object> properties = new HashMap<>();
        properties.put("Source", getRegisterActivity().getSource());
        Analytics.logEventWithProperties(getString(R.string.track_screen_registration_verification), properties, getAnalyticsType());
        setAnalyticsType(Analytics.Type.GOOGLE_ANALYTICS);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The fragment must be set before flushQueue, because processMessage ignores messages
        // while the reference is null.
        verificationHandler.setFragment(this);
        verificationHandler.flushQueue();
    }

    @Override
    public void onPause() {
        super.onPause();
        verificationHandler.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the reference makes processMessage drop any late message, and the handler no
        // longer holds the destroyed fragment.
        verificationHandler.setFragment(null);
    }

    /**
     * The class is static, so it holds no implicit reference to the fragment; its only link is the
     * field set through setFragment.
     */
    private static class VerificationHandler extends PausableHandler {

        RegisterVerificationFragment fragment;

        public void setFragment(RegisterVerificationFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        protected boolean shouldQueue(Message message) {
            return true;
        }

        @Override
        protected void processMessage(Message message) {
            if (fragment  == null)
                return;

            // Only what 0, sent by the verify success callback, is handled; any other value is
            // ignored.
            switch (message.what) {
                case 0:
                    fragment.showRegisterLoginDetail();
                    break;
            }
        }
    }
}
