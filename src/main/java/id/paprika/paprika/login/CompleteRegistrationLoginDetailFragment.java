/*
 * Collects an email and a PIN to finish registration, checks them locally, and asks
 * UserRepository.registerValidateUser to validate them before moving to the profile step. Two text
 * watchers show inline errors while the user types, and submit repeats its own checks before any
 * request is sent. On success the callback stores the entered values in the user field and posts
 * OPEN_PROFILE_STEP to a LoginDetailHandler instead of replacing the fragment directly. onResume
 * attaches the fragment to that handler and flushes it, onPause pauses it and onDestroy detaches
 * it, so openProfileStep is reached through the handler only while the fragment is attached.
 */
package id.paprika.paprika.login;

import android.os.Bundle;
import android.os.Message;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.InputType;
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

import id.paprika.paprika.R;
import id.paprika.paprika.api.PaprikaApi;
import id.paprika.paprika.api.PaprikaSimpleCallback;
import id.paprika.paprika.api.exception.ApiError;
import id.paprika.paprika.api.model.StatusResponse;
import id.paprika.paprika.api.model.User;
import id.paprika.paprika.api.model.result.Result;
import id.paprika.paprika.api.repository.UserRepository;
import id.paprika.paprika.base.BaseFragment;
import id.paprika.paprika.helper.FontHelper;
import id.paprika.paprika.helper.PausableHandler;
import id.paprika.paprika.service.Analytics;

import retrofit2.Call;
import retrofit2.Response;

public class CompleteRegistrationLoginDetailFragment extends BaseFragment {

    /**
     * Assigned by ButterKnife.bind in onCreateView and cleared by the matching unbind; protected
     * so the binding class in this package can write it.
     */
    @BindView(R.id.register_email) protected EditText emailView;
    @BindView(R.id.register_pin) protected EditText pinView;
    @BindView(R.id.register_email_input_layout) protected TextInputLayout emailInputLayout;
    @BindView(R.id.register_pin_input_layout) protected TextInputLayout pinInputLayout;
    @BindView(R.id.register_next) protected View nextView;

    /**
     * Holds the credentials the server accepted; set only in the onSuccess callback and read by
     * openProfileStep, which runs after that callback posts its message.
     */
    private User user;
    /**
     * One handler per fragment instance; it holds a fragment reference only between onResume and
     * onDestroy.
     */
    private LoginDetailHandler handler = new LoginDetailHandler();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getBaseActivity().setupToolbar();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_register_login_detail, container, false);
        ButterKnife.bind(this, view);

        // Registered here and removed in onDestroyView, so the two calls stay paired each time the
        // view is recreated.
        getBaseActivity().addCanTouchWhenShowKeyboardView(nextView);
        pinInputLayout.setTypeface(FontHelper.loadTypeface(getContext(), 0));

        // setRawInputType changes only the keyboard class, not how the text is displayed, so a
        // phone keypad appears without altering the field's display settings.
        pinView.setRawInputType(InputType.TYPE_CLASS_PHONE);
        // The stored email is prefilled only when the account's email is not flagged random;
        // otherwise the field starts empty.
        if (!getCurrentUser().isEmailRandom()) {
            emailView.setText(getCurrentUser().getEmail());
        }
        // Watchers are attached after the prefill, so the prefilled text does not trigger them and
        // no inline error shows until the user edits.
        emailView.addTextChangedListener(emailWatcher);
        pinView.addTextChangedListener(pinWatcher);

        nextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        pinView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action submits; returning false leaves the event unconsumed, so
                // the keyboard's default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    nextView.performClick();
                }

                return false;
            }
        });

        showKeyboard(emailView);
        return view;
    }

    @Override
    public void onDestroyView() {
        getBaseActivity().removeCanTouchWhenShowKeyboardView(nextView);
        super.onDestroyView();
    }

    private void submit() {
        // The PIN is read untrimmed while the email is trimmed, so spaces count toward the PIN
        // length.
        final String pinNumber = pinView.getText().toString();
        final String email = emailView.getText().toString().trim();
        String message;

        // Each local failure shows the message, logs it under the same fail event, and returns
        // before any request is made.
        if (email.isEmpty()) {
            message = getString(R.string.error_empty_email);
            showError(message);
            Analytics.logMessageEvent(getString(R.string.track_event_complete_registration_login_detail_fail), message);
            return;
        }

        // Example: 12345 has length 5, below 6, so no request is sent; 123456 passes this check.
        if (pinNumber.length() < minPinLength) {
            message = getString(R.string.error_invalid_pin_length, minPinLength);
            showError(message);
            Analytics.logMessageEvent(getString(R.string.track_event_complete_registration_login_detail_fail), message);
            return;
        }

        // Each of the four callbacks below hides this loading message.
        showMessageRes(R.string.loading);

        UserRepository repository = PaprikaApi.getRepository(UserRepository.class);
        // The PIN is passed as both the second and the third argument.
        repository.registerValidateUser(email, pinNumber, pinNumber).enqueue(new PaprikaSimpleCallback<StatusResponse>() {
            @Override
            public void onSuccess(Call<Result<StatusResponse>> call, Response<Result<StatusResponse>> response, Result<StatusResponse> result, StatusResponse statusResponse) {
                hideLoading();
                // A fresh User carrying only the email and password is built here and handed to
                // the next fragment by openProfileStep.
                user = new User();
                user.setEmail(email);
                user.setPassword(pinNumber);
                // Navigation goes through the handler rather than a direct transaction, tying it
                // to the pause and resume calls below.
                handler.sendEmptyMessage(LoginDetailHandler.OPEN_PROFILE_STEP);
            }

            @Override
            public void onNoContent(Call<Result<StatusResponse>> call, Response<Result<StatusResponse>> response) {
                // An empty response only clears loading: no navigation and no error message.
                hideLoading();
            }

            @Override
            public void onFailure(Call<Result<StatusResponse>> call, ApiError apiError) {
                hideLoading();
                showApiError(apiError);
                Analytics.logMessageEvent(getString(R.string.track_event_complete_registration_login_detail_fail), getErrorMessage(apiError));
            }

            @Override
            public void onFailed(Call<Result<StatusResponse>> call, Throwable e) {
                hideLoading();
                showThrowableError(e);
                Analytics.logMessageEvent(getString(R.string.track_event_complete_registration_login_detail_fail), getErrorMessage(e));
            }
        });
    }

    /**
     * Static nested class, so it reaches the fragment only through the explicitly set field, which
     * onDestroy clears.
     */
    private static class LoginDetailHandler extends PausableHandler {
        public static final int OPEN_PROFILE_STEP = 0;

        private CompleteRegistrationLoginDetailFragment fragment;

        public void setFragment(CompleteRegistrationLoginDetailFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        protected boolean shouldQueue(Message msg) {
            return true;
        }

        @Override
        protected void processMessage(Message msg) {
            // A message processed after onDestroy finds no fragment and is dropped.
            if (fragment != null) {
                switch (msg.what) {
                    case OPEN_PROFILE_STEP:
                        fragment.openProfileStep();
                        break;
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The fragment is attached before flushQueue so any held message can reach
        // openProfileStep.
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
        // Detaching here lets processMessage ignore late messages once the fragment is gone.
        handler.setFragment(null);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Logged on every onStart, so coming back to the screen records it again.
        trackScreen();
    }

    public void trackScreen() {
        Analytics.logEventWithoutProperties(getString(R.string.track_screen_complete_registration_login_detail), getAnalyticsType());
    }

    private void openProfileStep() {
        // Replacing the container and adding to the back stack lets Back return to this step.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container, CompleteRegistrationProfileFragment.newInstance(user));
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Shared by the live watcher and by submit, so changing it moves both checks; it also fills
     * the format argument of the error string.
     */
    private static int minPinLength = 6;

    private TextWatcher pinWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String value = s.toString();

            // Runs on every edit, so the error stays up until the sixth character: after typing 3
            // digits the layout shows the length error.
            if (value.length() < minPinLength) {
                pinInputLayout.setErrorEnabled(true);
                pinInputLayout.setError(getString(R.string.error_invalid_pin_length, minPinLength));
            } else {
                pinInputLayout.setError(null);
                pinInputLayout.setErrorEnabled(false);
            }
        }
    };

    private TextWatcher emailWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String value = s.toString();

            if(!value.matches("^[a-zA-Z0-9#_~!$&'()*+,;=:.\"<>@\\[\\]\\\\]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*$")) {
                emailInputLayout.setErrorEnabled(true);
                emailInputLayout.setError(getString(R.string.error_invalid_email));
            } else {
                emailInputLayout.setError(null);
                emailInputLayout.setErrorEnabled(false);
            }
        }
    };
}
