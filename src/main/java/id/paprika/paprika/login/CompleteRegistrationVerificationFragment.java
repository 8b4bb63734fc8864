/*
 * Second step of completing a registration: the user types the SMS code sent to a phone number,
 * the code goes to the server through UserRepository.verifyChanges, and on success the stored
 * token is replaced and the screen swaps to CompleteRegistrationLoginDetailFragment. The phone
 * number arrives through newInstance's arguments and is read in onCreate. ResendCodeDialog can
 * change it; the new number is sent to the server and the message text is updated. Success is not
 * acted on inside the network callback; it is posted as message 0 to StepHandler, whose fragment
 * reference and pause state follow onResume, onPause and onDestroy.
 */
package id.paprika.paprika.login;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import id.paprika.paprika.ApiCallback;
import id.paprika.paprika.R;
import id.paprika.paprika.api.PaprikaApi;
import id.paprika.paprika.api.PaprikaSimpleCallback;
import id.paprika.paprika.api.exception.ApiError;
import id.paprika.paprika.api.model.User;
import id.paprika.paprika.api.model.result.Result;
import id.paprika.paprika.api.model.result.UserResult;
import id.paprika.paprika.api.repository.UserRepository;
import id.paprika.paprika.base.BaseFragment;
import id.paprika.paprika.helper.PausableHandler;
import id.paprika.paprika.helper.TextFormatter;
import id.paprika.paprika.service.Analytics;
import id.paprika.paprika.view.CustomDialog;
import id.paprika.paprika.view.ResendCodeDialog;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Response;

public class CompleteRegistrationVerificationFragment extends BaseFragment {

    @BindView(R.id.register_verification_code)
    protected EditText verificationCodeView;

    @BindView(R.id.reset_pin_verification_sent_message)
    protected TextView verificationSentView;

    @BindView(R.id.register_resend_code)
    protected TextView resendCodeView;

    @BindView(R.id.register_next)
    protected View nextView;

    /**
     * Relays the verification-success step from the network callback to showLoginDetail. It holds
     * this fragment only from onResume until onDestroy.
     */
    private StepHandler handler = new StepHandler();

    /**
     * Number shown in the sent-code message and prefilled in ResendCodeDialog. It is set from the
     * arguments in onCreate and replaced only after a successful number change.
     */
    private String phoneNumber;

    /**
     * Stores the number under the key "phoneNumber", which onCreate reads back. onCreate expects
     * these arguments to be present, so the fragment should be created through this method.
     */
    public static CompleteRegistrationVerificationFragment newInstance(String phoneNumber) {
        CompleteRegistrationVerificationFragment fragment = new CompleteRegistrationVerificationFragment();
        Bundle args = new Bundle();
        args.putString("phoneNumber",phoneNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        phoneNumber = args.getString("phoneNumber");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getBaseActivity().showBackButton();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_register_verification, container, false);
        ButterKnife.bind(this, view);

        // Registered here and removed in onDestroyView, so the activity tracks nextView only while
        // this view hierarchy exists.
        getBaseActivity().addCanTouchWhenShowKeyboardView(nextView);

        verificationCodeView.addTextChangedListener(codeWatcher);

        // getString throws on a fragment not attached to an activity, so the message is only
        // formatted while added. The number is passed again so boldSubstring can mark that part of
        // the message.
        if (this.isAdded()) {
            verificationSentView.setText(TextFormatter.boldSubstring(
                    (CharSequence) getString(R.string.msg_verification_sms_sent_html, phoneNumber), phoneNumber));
        }

        showKeyboard(verificationCodeView);

        nextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitCode();
            }
        });

        resendCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resendCode();
            }
        });

        // Done on the keyboard takes the same click path as the next button. Returning false
        // leaves the editor's default Done handling in place.
        verificationCodeView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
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
        // Pairs with the registration in onCreateView, so nextView is not kept after its view is
        // gone.
        getBaseActivity().removeCanTouchWhenShowKeyboardView(nextView);
        super.onDestroyView();
    }

    private void submitCode() {
        // The code is trimmed before the check, so surrounding spaces don't count. Any code of six
        // or more characters is sent: "12345" is rejected locally, while "123456" goes to the
        // server.
        String code = verificationCodeView.getText().toString().trim();

        if (code.length() < 6) {
            showErrorRes(R.string.error_invalid_verification_code_length);
            Analytics.logMessageEvent(getString(R.string.track_event_complete_registration_verification_fail),
                    getString(R.string.error_invalid_verification_code_length));
        } else {
            // The loading message stays up until one of the four callbacks calls hideLoading.
            showMessageRes(R.string.loading);

            PaprikaApi.getRepository(UserRepository.class)
                    .verifyChanges(code, null)
                    .enqueue(new ApiCallback() {
                        @Override
                        public void onSuccess(Call call, Response response, Result result, Object user) {
                            hideLoading();

                            // The success result is cast to UserResult, and its authorization
                            // token replaces the stored one before the next step runs.
                            User.resetToken(((UserResult) result).getAuthorizationToken());

                            // Message 0 maps to showLoginDetail in StepHandler.processMessage.
                            // Routing through the handler ties the fragment transaction to the
                            // fragment's resumed state instead of running it straight from the
                            // network callback.
                            handler.sendEmptyMessage(0);
                        }

                        @Override
                        public void onNoContent(Call call, Response response) {
                            hideLoading();
                        }

                        @Override
                        public void onFailure(Call call, ApiError e) {
                            hideLoading();

                            // When the error dialog closes, the whole code is selected and the
                            // keyboard reopened, so the user can type over the rejected code at
                            // once.
                            showApiError(e, new CustomDialog.DialogAction() {
                                @Override
                                public void onAction() {
                                    verificationCodeView.selectAll();
                                    showKeyboard(verificationCodeView);
                                }
                            });

                            // getString needs an attached fragment, and the response may arrive
                            // after the user has left this screen.
                            if (CompleteRegistrationVerificationFragment.this.isAdded()) {
                                Analytics.logMessageEvent(getString(R.string.track_event_complete_registration_verification_fail),
                                        getErrorMessage(e));
                            }
                        }

                        @Override
                        public void onFailed(Call call, Throwable t) {
                            hideLoading();
                            showThrowableError(t);
                            if (CompleteRegistrationVerificationFragment.this.isAdded()) {
                                Analytics.logMessageEvent(getString(R.string.track_event_complete_registration_verification_fail),
                                        getErrorMessage(t));
                            }
                        }
                    });
        }
    }

    private void resendCode() {
        HashMap<String, Object> map = new HashMap<>();
        // The Source property tags this resend as coming from the complete-registration flow. The
        // event goes only to the MIXPANEL type.
        map.put("Source", getString(R.string.track_property_resend_verification_complete_registration));
        Analytics.logEventWithProperties(getString(R.string.track_event_resend_verification),
                map, Analytics.Type.MIXPANEL);

        // The dialog starts with the current number, and the user may edit it before asking for a
        // resend.
        final ResendCodeDialog dialog = new ResendCodeDialog(getBaseActivity(),phoneNumber);
        dialog.setResendListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMessageRes(R.string.loading);
                // A resend is a phone-number change request for whatever number the dialog holds,
                // edited or not.
                PaprikaApi.getRepository(UserRepository.class)
                        .changePhoneNumber(dialog.getPhoneNumber())
                        .enqueue(new PaprikaSimpleCallback() {

                            @Override
                            public void onSuccess(Call call, Response response, Result result, Object user) {
                                hideLoading();
                                // The new number replaces phoneNumber and the message text only
                                // after the server accepts it. On failure phoneNumber is unchanged
                                // and the dialog is not dismissed.
                                phoneNumber = dialog.getPhoneNumber();
                                if (CompleteRegistrationVerificationFragment.this.isAdded()) {
                                    verificationSentView.setText(TextFormatter.boldSubstring(
                                            (CharSequence) getString(R.string.msg_verification_sms_sent_html, phoneNumber), phoneNumber));
                                }
                                showErrorRes(R.string.verification_code_sent);
                                dialog.dismiss();
                            }

                            @Override
                            public void onNoContent(Call call, Response response) {
                                hideLoading();
                            }

                            @Override
                            public void onFailure(Call call, ApiError e) {
                                hideLoading();
                                showApiError(e);
                                if (CompleteRegistrationVerificationFragment.this.isAdded()) {
                                    Analytics.logMessageEventWithSource(getString(R.string.track_event_resend_verification_fail),
                                            getErrorMessage(e), getString(R.string.track_property_resend_verification_complete_registration));
                                }
                            }

                            @Override
                            public void onFailed(Call call, Throwable t) {
                                hideLoading();
                                showThrowableError(t);

                                if (CompleteRegistrationVerificationFragment.this.isAdded()) {
                                    Analytics.logMessageEventWithSource(getString(R.string.track_event_resend_verification_fail),
                                            getErrorMessage(t), getString(R.string.track_property_resend_verification_complete_registration));
                                }
                            }
                        });
            }
        });
        dialog.show();
    }

    /**
     * Watches the code field so a full code is submitted without tapping next.
     */
    private TextWatcher codeWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence unused, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence unused, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Submit automatically once the full code has been entered
            if (s.toString().length() == 6) {
                // The check uses the untrimmed length and exact equality. Typing the sixth digit
                // of "123456" submits once, but pasting seven characters skips this and needs the
                // next button or Done.
                nextView.performClick();
            }
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every onStart, so coming back to this screen logs another view.
        trackScreen();
    }

    public void trackScreen() {
        Analytics.logEventWithoutProperties(getString(R.string.track_screen_complete_registration_verification),
                getAnalyticsType());
    }

    @Override
    public void onResume() {
        super.onResume();
        // The fragment is reattached before flushQueue, so anything delivered then finds a
        // non-null fragment.
        handler.setFragment(this);
        handler.flushQueue();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the setFragment and flushQueue calls in onResume.
        handler.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the reference makes processMessage ignore any later message instead of calling
        // into a destroyed fragment.
        handler.setFragment(null);
    }

    private void showLoginDetail() {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        CompleteRegistrationLoginDetailFragment fragment =
                new CompleteRegistrationLoginDetailFragment();
        // popBackStackImmediate removes the top back-stack entry before this transaction commits.
        // The transaction then replaces the container content and is itself added to the back
        // stack.
        fragmentManager.popBackStackImmediate();
        fragmentTransaction.addToBackStack((String) null);
        fragmentTransaction.replace(R.id.fragment_container, fragment);
        fragmentTransaction.commit();
    }

    /**
     * Acts only on message code 0; processMessage drops every other what value.
     */
    private static class StepHandler extends PausableHandler {

        private CompleteRegistrationVerificationFragment fragment;

        public void setFragment(CompleteRegistrationVerificationFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        protected boolean shouldQueue(Message msg) {
            // Returns true for every message, so no message is exempt from the pause handling in
            // PausableHandler.
            return true;
        }

        @Override
        protected void processMessage(Message msg) {
            // The fragment is null before the first onResume and after onDestroy, so messages
            // arriving then are dropped.
            if (fragment == null) {
                return;
            }

            // 0: verification succeeded, continue to the login detail step
            switch (msg.what) {
                case 0:
                    fragment.showLoginDetail();
                    break;
            }
        }
    }
}
