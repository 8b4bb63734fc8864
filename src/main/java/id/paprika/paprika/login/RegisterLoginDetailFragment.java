/*
 * Second registration step: collects an email and a PIN, checks them, asks the server to validate
 * them, then moves to the profile step carrying both, together with the phone number from the
 * earlier step. Live text watchers show inline errors as the user types, and validateAndRegister
 * repeats its own checks on submit. Navigation after the network reply goes through
 * DetailFragmentHandler rather than a direct call. The handler is paused in onPause, given the
 * fragment and flushed in onResume, and loses the fragment in onDestroy, so navigateToProfile only
 * runs on a fragment the handler currently holds.
 */
package id.paprika.paprika.login;

import android.os.Bundle;
import android.os.Message;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import id.paprika.paprika.R;
import id.paprika.paprika.api.PaprikaApi;
import id.paprika.paprika.api.PaprikaSimpleCallback;
import id.paprika.paprika.api.exception.ApiError;
import id.paprika.paprika.api.model.StatusResponse;
import id.paprika.paprika.api.model.User;
import id.paprika.paprika.api.model.UserPhoneNumber;
import id.paprika.paprika.api.model.result.Result;
import id.paprika.paprika.api.repository.UserRepository;
import id.paprika.paprika.helper.FontHelper;
import id.paprika.paprika.helper.PausableHandler;
import id.paprika.paprika.service.Analytics;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Response;

public class RegisterLoginDetailFragment extends RegisterAgreementBase {
    /**
     * Shared by the live PIN hint and the submit check, and also passed as the format argument of
     * the length error message.
     */
    private static int minPinLength = 6;

    @BindView(R.id.register_pin) protected EditText pinView;
    @BindView(R.id.register_email) protected EditText emailView;
    @BindView(R.id.register_pin_input_layout) protected TextInputLayout pinInputLayout;
    @BindView(R.id.register_email_input_layout) protected TextInputLayout emailInputLayout;
    @BindView(R.id.register_next) protected View nextView;

    /**
     * Filled only after a successful server validation, with the submitted email and with the PIN
     * as the password, then handed to RegisterProfileFragment.
     */
    private User user;
    /**
     * The phone number read from the arguments bundle, forwarded unchanged to the profile step.
     */
    private UserPhoneNumber phoneNumber;

    private DetailFragmentHandler handler = new DetailFragmentHandler();

    /**
     * The framework keeps fragment arguments across recreation, which is why onCreate reads the
     * number back from them under the key "userPhoneNumber" instead of relying on a field set
     * here.
     */
    public static RegisterLoginDetailFragment newInstance(UserPhoneNumber userPhoneNumber) {

        Bundle args = new Bundle();
        args.putParcelable("userPhoneNumber", userPhoneNumber);
        RegisterLoginDetailFragment fragment = new RegisterLoginDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        phoneNumber = getArguments().getParcelable("userPhoneNumber");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_register_login_detail, container, false);
        ButterKnife.bind(this, view);
        // Registered here and removed again in onDestroyView, so each registration is paired with
        // a removal for the same view.
        getBaseActivity().addCanTouchWhenShowKeyboardView(nextView);
        pinInputLayout.setTypeface(FontHelper.loadTypeface(getContext(), 0));
        pinView.addTextChangedListener(pinWatcher);
        emailView.addTextChangedListener(emailWatcher);
        // Email is the first field, so the keyboard opens on it.
        showKeyboard(emailView);

        nextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateAndRegister();
            }
        });

        // setRawInputType changes only the input type reported to the keyboard, so a phone keypad
        // appears while the field's existing key handling stays as it is.
        pinView.setRawInputType(InputType.TYPE_CLASS_PHONE);
        pinView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // The keyboard's Done key submits the form the same way as tapping next.
                    // Returning false leaves the default Done handling in place.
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

    private TextWatcher pinWatcher = new TextWatcher() {
        @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void afterTextChanged(Editable s) {
            String pin = s.toString();
            // For example, 5 characters show the length error, and 6 characters clear it.
            if (pin.length() < minPinLength) {
                pinInputLayout.setErrorEnabled(true);
                pinInputLayout.setError(getString(R.string.error_invalid_pin_length, minPinLength));
            } else {
                pinInputLayout.setError(null);
                pinInputLayout.setErrorEnabled(false);
            }
        }
    };

    private TextWatcher emailWatcher = new TextWatcher() {
        @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void afterTextChanged(Editable s) {
            String email = s.toString();
            // The watcher tests the untrimmed text against this inline pattern; submission applies
            // its own separate checks in validateAndRegister.
            String validEmailPattern = "^[a-zA-Z0-9#_~!$&'()*+,;=:.\"<>@\\[\\]\\\\]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*$";
            if (!email.matches(validEmailPattern)) {
                emailInputLayout.setErrorEnabled(true);
                emailInputLayout.setError(getString(R.string.error_invalid_email));
            } else {
                emailInputLayout.setError(null);
                emailInputLayout.setErrorEnabled(false);
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // The fragment must be attached before flushQueue, so that queued navigation messages find
        // it non-null in processMessage.
        handler.setFragment(this);
        handler.flushQueue();
    }

    @Override
    public void onPause() {
        super.onPause();
        handler.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the reference makes any message processed after this a no-op instead of a call
        // on a destroyed fragment.
        handler.setFragment(null);
    }

    /**
     * Checks run in this order: empty email, email format, then PIN length. Only the first failure
     * is shown and logged; for example, an empty email with a 3-digit PIN reports only the empty
     * email. When all checks pass, the email and PIN are sent to registerValidateUser.
     */
    private void validateAndRegister() {
        final String pin = pinView.getText().toString();
        // Only the email is trimmed; the PIN is used exactly as typed.
        final String email = emailView.getText().toString().trim();

        if (email.length() == 0) {
            showErrorRes(R.string.error_empty_email);
            Analytics.logMessageEvent(getString(R.string.track_event_registration_login_detail_fail), getString(R.string.error_empty_email));
        } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            showErrorRes(R.string.error_invalid_email);
            Analytics.logMessageEvent(getString(R.string.track_event_registration_login_detail_fail), getString(R.string.error_invalid_email));
        } else if (pin.length() < minPinLength) {
            String message = getString(R.string.error_invalid_pin_length, minPinLength);
            showError(message);
            Analytics.logMessageEvent(getString(R.string.track_event_registration_login_detail_fail), message);
        } else {
            showMessageRes(R.string.loading);

            UserRepository userRepository = PaprikaApi.getRepository(UserRepository.class);
            userRepository
                    .registerValidateUser(email, pin, pin)
                    .enqueue(new PaprikaSimpleCallback<StatusResponse>() {
                        @Override
                        public void onNoContent(Call<Result<StatusResponse>> call, Response<Result<StatusResponse>> response) { }

                        @Override
                        public void onSuccess(Call<Result<StatusResponse>> call, Response<Result<StatusResponse>> response, Result<StatusResponse> result, StatusResponse data) {
                            hideLoading();

                            // The user object is built locally from the submitted values, not from
                            // the response.
                            user = new User();
                            user.setEmail(email);
                            user.setPassword(pin);

                            // Posted instead of navigating directly, so the fragment transaction
                            // happens when the handler processes the message with a fragment
                            // attached.
                            handler.sendEmptyMessage(MSG_NAVIGATE_TO_PROFILE);
                        }

                        @Override
                        public void onFailure(Call<Result<StatusResponse>> call, ApiError error) {
                            hideLoading();
                            showApiError(error);

                            Analytics.logMessageEvent(getString(R.string.track_event_registration_login_detail_fail), getErrorMessage(error));
                        }

                        @Override
                        public void onFailed(Call<Result<StatusResponse>> call, Throwable throwable) {
                            hideLoading();
                            showThrowableError(throwable);

                            Analytics.logMessageEvent(getString(R.string.track_event_registration_login_detail_fail), getErrorMessage(throwable));
                        }
                    });
        }
    }

    /**
     * Replaces this step in the shared container and adds the transaction to the back stack, so
     * back returns to the email and PIN form.
     */
    private void navigateToProfile() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.fragment_container, RegisterProfileFragment.newInstance(user, phoneNumber));
        ft.addToBackStack((String) null);
        ft.commit();
    }

    @Override
    public void onStart() {
        super.onStart();
        trackScreen();
    }

    /**
     * Logs the screen with the launch source from RegisterActivity, using the analytics type the
     * base class currently holds. It then sets that type to Google Analytics, so later starts of
     * this fragment log with that type.
     */
    public void trackScreen() {
        HashMap<String, Object> properties = new HashMap<>();
        properties.put("Source", getRegisterActivity().getSource());
        Analytics.logEventWithProperties(getString(R.string.track_screen_registration_login_detail), properties, getAnalyticsType());
        setAnalyticsType(Analytics.Type.GOOGLE_ANALYTICS);
    }

    /**
     * Its value 0 is what the case 0 label in processMessage matches.
     */
    private static int MSG_NAVIGATE_TO_PROFILE = 0;

    /**
     * Static nested class, so it reaches the fragment only through the field set by setFragment.
     */
    private static class DetailFragmentHandler extends PausableHandler {
        private RegisterLoginDetailFragment fragment;

        public void setFragment(RegisterLoginDetailFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        protected boolean shouldQueue(Message msg) {
            return true;
        }

        @Override
        protected void processMessage(Message msg) {
            // The reference is null between onDestroy and the next setFragment; messages processed
            // in that window are dropped.
            if (fragment != null) {
                switch (msg.what) {
                    case 0:
                        fragment.navigateToProfile();
                        break;
                }
            }
        }
    }
}
