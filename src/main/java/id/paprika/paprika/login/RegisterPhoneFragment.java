/*
 * First registration step: reads a phone number, checks its length, normalizes it and requests a
 * verification code from the server. It then opens the verification step with the number the
 * server returned. It also offers Facebook sign-in through RegisterActivity.loginWithFacebook and
 * shows the agreement text, which fades out while the soft keyboard is visible. As in the login
 * detail step, navigation after the request goes through PhoneFragmentHandler, which is paused in
 * onPause, re-attached and flushed in onResume, and detached in onDestroy.
 */
package id.paprika.paprika.login;


import android.animation.Animator;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.CallbackManager;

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

import java.util.HashMap;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;

import retrofit2.Call;
import retrofit2.Response;

public class RegisterPhoneFragment extends RegisterAgreementBase {
    @BindView(R.id.register_phone_number) protected EditText phoneNumberView;
    @BindView(R.id.register_terms) protected TextView termsView;
    @BindView(R.id.register_facebook) protected View facebookView;
    @BindView(R.id.register_next) protected View nextView;
    @BindView(R.id.top_shadow_keyboard_hide) protected View shadowKeyboardHide;
    @BindView(R.id.top_shadow_keyboard_show) protected View shadowKeyboardShow;
    @BindView(R.id.container) RelativeLayout relativeLayout;

    /**
     * Set from the server's reply, not from the typed text, and passed to
     * RegisterVerificationFragment.
     */
    private UserPhoneNumber phoneNumber;
    private PhoneFragmentHandler handler = new PhoneFragmentHandler();

    private CallbackManager callbackManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_register_phone, container, false);
        ButterKnife.bind(this, view);
        getBaseActivity().addCanTouchWhenShowKeyboardView(nextView);

        final InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // hide the terms while the keyboard is shown, show them again when it closes
        KeyboardVisibilityEvent.setEventListener(getBaseActivity(), new KeyboardVisibilityEventListener() {
            @Override
            public void onVisibilityChanged(boolean keyboardVisible) {
                if (keyboardVisible) {
                    // When the keyboard appears, the terms fade to transparent first; only when
                    // the fade ends are they removed from layout and the top shadows swapped.
                    termsView.animate().alpha(0).setListener(new Animator.AnimatorListener() {
                        @Override public void onAnimationStart(Animator animation) { }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            termsView.setVisibility(View.GONE);
                            shadowKeyboardHide.setVisibility(View.GONE);
                            shadowKeyboardShow.setVisibility(View.VISIBLE);
                        }

                        @Override public void onAnimationCancel(Animator animation) { }
                        @Override public void onAnimationRepeat(Animator animation) { }
                    });
                } else {
                    // When the keyboard closes, the terms and the shadow swap are made visible at
                    // the start of the animation, so the fade back to full opacity can be seen.
                    termsView.animate().alpha(1).setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            termsView.setVisibility(View.VISIBLE);
                            shadowKeyboardHide.setVisibility(View.VISIBLE);
                            shadowKeyboardShow.setVisibility(View.GONE);
                        }

                        @Override public void onAnimationEnd(Animator animation) { }
                        @Override public void onAnimationCancel(Animator animation) { }
                        @Override public void onAnimationRepeat(Animator animation) { }
                    });
                }
            }
        });

        callbackManager = CallbackManager.Factory.create();

        bindAgreementText(termsView);

        phoneNumberView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Both Done and Next submit the number. False is returned in every case, so the
                // keyboard's default action still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
                    nextView.performClick();
                    return false;
                }
                return false;
            }
        });

        // on next press
        nextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestVerificationCode();
            }
        });

        facebookView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Facebook sign-in is run by the activity, whose onActivityResult receives the
                // login result.
                getRegisterActivity().loginWithFacebook();
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        getBaseActivity().removeCanTouchWhenShowKeyboardView(nextView);
        super.onDestroyView();
    }

    /**
     * Checks the trimmed number before any request: first that it is not empty, then that it has
     * at least 8 characters. For example, "1234567" is rejected and "12345678" passes. Only after
     * these checks is the number normalized and sent, so the length rule applies to the typed
     * text, not the normalized one.
     */
    private void requestVerificationCode() {
        String phone = phoneNumberView.getText().toString().trim();

        if (phone.isEmpty()) {
            showErrorRes(R.string.error_empty_phone_number);
            Analytics.logMessageEvent(getString(R.string.track_event_registration_phone_fail), getString(R.string.error_empty_phone_number));
        } else if (phone.length() < 8) {
            showErrorRes(R.string.error_invalid_phone_number);
            Analytics.logMessageEvent(getString(R.string.track_event_registration_phone_fail), getString(R.string.error_invalid_phone_number));
        } else {
            showMessageRes(R.string.loading);

            phone = TextFormatter.normalizePhone(phone);
            UserRepository userRepository = PaprikaApi.getRepository(UserRepository.class);
            userRepository
                    .registerRequestVerificationCode(phone)
                    .enqueue(new PaprikaSimpleCallback<UserPhoneNumber>() {
                        @Override
                        public void onNoContent(Call<Result<UserPhoneNumber>> call, Response<Result<UserPhoneNumber>> response) {

                        }

                        @Override
                        public void onSuccess(Call<Result<UserPhoneNumber>> call, Response<Result<UserPhoneNumber>> response, Result<UserPhoneNumber> result, UserPhoneNumber data) {
                            hideLoading();

                            // The returned number replaces what was typed, so the next step works
                            // with the server's form of it.
                            phoneNumber = data;
                            handler.sendEmptyMessage(MSG_NAVIGATE_TO_VERIFICATION);
                        }

                        @Override
                        public void onFailure(Call<Result<UserPhoneNumber>> call, ApiError error) {
                            hideLoading();
                            showApiError(error);
                            // Selecting the whole number and reopening the keyboard lets the user
                            // type a replacement straight away.
                            phoneNumberView.selectAll();
                            showKeyboard(phoneNumberView);
                            // getString needs the fragment to be attached, so the failure event is
                            // logged only while it is attached.
                            if (isAdded()) {
                                Analytics.logMessageEvent(getString(R.string.track_event_registration_phone_fail), getErrorMessage(error));
                            }
                        }

                        @Override
                        public void onFailed(Call<Result<UserPhoneNumber>> call, Throwable throwable) {
                            hideLoading();
                            showThrowableError(throwable);

                            if (isAdded()) {
                                Analytics.logMessageEvent(getString(R.string.track_event_registration_phone_fail), getErrorMessage(throwable));
                            }
                        }
                    });
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        trackScreen();
    }

    public void trackScreen() {
        HashMap<String, Object> properties = new HashMap<>();
        // Logs with the current analytics type, then sets it to Google Analytics for later starts
        // of this fragment.
        properties.put("Source", getRegisterActivity().getSource());
        Analytics.logEventWithProperties(getString(R.string.track_screen_registration_phone), properties, getAnalyticsType());
        setAnalyticsType(Analytics.Type.GOOGLE_ANALYTICS);
    }

    @Override
    public void onResume() {
        super.onResume();
        // setFragment runs before flushQueue so that flushed messages reach this fragment.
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
        // After this, processMessage ignores incoming messages.
        handler.setFragment(null);
    }

    /**
     * Replaces the phone step with verification and keeps it on the back stack, so back returns to
     * phone entry.
     */
    private void navigateToVerification() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.fragment_container, RegisterVerificationFragment.newInstance(phoneNumber));
        ft.addToBackStack((String) null);
        ft.commit();
    }

    /**
     * The value 0 matches the case 0 label in processMessage.
     */
    private static int MSG_NAVIGATE_TO_VERIFICATION = 0;

    /**
     * Static, so its only link to the fragment is the field that onResume sets and onDestroy
     * clears.
     */
    private static class PhoneFragmentHandler extends PausableHandler {
        RegisterPhoneFragment fragment;

        public void setFragment(RegisterPhoneFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        protected boolean shouldQueue(Message message) {
            return true;
        }

        @Override
        protected void processMessage(Message msg) {
            if (fragment != null) {
                switch (msg.what) {
                    case 0:
                        fragment.navigateToVerification();
                        break;
                }
            }
        }

    }
}
