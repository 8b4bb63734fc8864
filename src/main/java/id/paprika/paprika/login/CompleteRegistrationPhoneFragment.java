/*
 * Asks for a phone number to finish registration, sends it through
 * UserRepository.changePhoneNumber, and on success opens the verification step for that number.
 * The shared register layout is adjusted here: one container is hidden, the top padding changes
 * and the title is set to the verify-phone text. submit saves the normalized number in the
 * phoneNumber field, which openVerification later reads. Navigation is posted to a PhoneHandler
 * that the fragment attaches in onResume, pauses in onPause and detaches in onDestroy.
 */
package id.paprika.paprika.login;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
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
import id.paprika.paprika.api.model.User;
import id.paprika.paprika.api.model.result.Result;
import id.paprika.paprika.api.repository.UserRepository;
import id.paprika.paprika.base.BaseFragment;
import id.paprika.paprika.helper.TextFormatter;
import id.paprika.paprika.helper.DisplayUtils;
import id.paprika.paprika.helper.PausableHandler;
import id.paprika.paprika.service.Analytics;

import retrofit2.Call;
import retrofit2.Response;

public class CompleteRegistrationPhoneFragment extends BaseFragment {

    @BindView(R.id.register_facebook_container) protected View facebookContainerView;
    @BindView(R.id.register_title) protected TextView titleView;
    @BindView(R.id.register_phone_number) protected EditText phoneNumberView;
    @BindView(R.id.register_next) protected View nextView;

    /**
     * Set by submit before the request and read by openVerification; a second submit before
     * navigation overwrites it.
     */
    private String phoneNumber;

    private PhoneHandler handler = new PhoneHandler();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getBaseActivity().hideSystemUi();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_register_phone, container, false);
        ButterKnife.bind(this, view);

        getBaseActivity().addCanTouchWhenShowKeyboardView(nextView);

        // The shared register layout also holds this container, which this step hides.
        facebookContainerView.setVisibility(View.GONE);
        // Padding is 20dp left, 30dp top, 20dp right and 20dp bottom, converted to pixels and
        // truncated by the int cast.
        view.findViewById(R.id.register_top_container).setPadding(
            (int) DisplayUtils.dpToPx(20, getBaseActivity()),
            (int) DisplayUtils.dpToPx(30, getBaseActivity()),
            (int) DisplayUtils.dpToPx(20, getBaseActivity()),
            (int) DisplayUtils.dpToPx(20, getBaseActivity()));

        titleView.setText(R.string.verify_your_phone);
        showKeyboard(phoneNumberView);

        phoneNumberView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Both Done and Next submit here; returning false keeps the event unconsumed.
                if (actionId == EditorInfo.IME_ACTION_DONE
                        || actionId == EditorInfo.IME_ACTION_NEXT) {
                    nextView.performClick();
                }

                return false;
            }
        });

        nextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        getBaseActivity().removeCanTouchWhenShowKeyboardView(nextView);
        super.onDestroyView();
    }

    private void submit() {
        // The input is trimmed before normalizing, and the emptiness test applies to the
        // normalized result, so input that normalizes to nothing is rejected locally.
        phoneNumber = TextFormatter.normalizePhone(phoneNumberView.getText().toString().trim());
        if (phoneNumber.isEmpty()) {
            showErrorRes(R.string.error_empty_phone_number);
            Analytics.logMessageEvent(getString(R.string.track_event_complete_registration_phone_fail),
                getString(R.string.error_empty_phone_number));
            return;
        }

        showMessageRes(R.string.loading);

        UserRepository repository = PaprikaApi.getRepository(UserRepository.class);
        // The returned User is not used; success only triggers navigation.
        repository.changePhoneNumber(phoneNumber).enqueue(new PaprikaSimpleCallback<User>() {
            @Override
            public void onSuccess(Call<Result<User>> call, Response<Result<User>> response, Result<User> result, User user) {
                hideLoading();
                // Posted rather than run directly, so the transaction follows the handler's pause
                // state.
                handler.sendEmptyMessage(PhoneHandler.OPEN_VERIFICATION);
            }

            @Override
            public void onNoContent(Call<Result<User>> call, Response<Result<User>> response) {
                // An empty response clears loading without navigating or reporting an error.
                hideLoading();
            }

            @Override
            public void onFailure(Call<Result<User>> call, ApiError apiError) {
                hideLoading();
                showApiError(apiError);
                Analytics.logMessageEvent(getString(R.string.track_event_complete_registration_phone_fail),
                    getErrorMessage(apiError));
            }

            @Override
            public void onFailed(Call<Result<User>> call, Throwable e) {
                hideLoading();
                showThrowableError(e);
                Analytics.logMessageEvent(getString(R.string.track_event_complete_registration_phone_fail),
                    getErrorMessage(e));
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        trackScreen();
    }

    public void trackScreen() {
        Analytics.logEventWithoutProperties(getString(R.string.track_screen_complete_registration_phone), getAnalyticsType());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Attached before flushing so a held OPEN_VERIFICATION can reach openVerification.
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
        // Cleared so processMessage drops any message that arrives after destruction.
        handler.setFragment(null);
    }

    private void openVerification() {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // Passes the stored number, not the current field text; the back stack entry lets Back
        // return to this step.
        transaction.replace(R.id.fragment_container, CompleteRegistrationVerificationFragment.newInstance(phoneNumber));
        transaction.addToBackStack(null);
        transaction.commit();
    }

    private static class PhoneHandler extends PausableHandler {
        public static final int OPEN_VERIFICATION = 0;

        private CompleteRegistrationPhoneFragment fragment;
        public void setFragment(CompleteRegistrationPhoneFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        protected boolean shouldQueue(Message msg) {
            // Answers true for every message, so none is exempted from queuing.
            return true;
        }

        @Override
        protected void processMessage(Message msg) {
            if (fragment != null) {
                switch (msg.what) {
                    case OPEN_VERIFICATION:
                        fragment.openVerification();
                        break;
                }
            }
        }
    }
}
