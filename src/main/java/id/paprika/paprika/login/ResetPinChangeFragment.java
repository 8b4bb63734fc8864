/*
 * Lets the user enter a new PIN twice and sends it, with the phone number and reset token, to
 * ResettingRepository.resetPin. The source, phone number and token are read from the hosting
 * ResetPinActivity in onCreateView, so the fragment only works inside that activity, with the
 * token already set there. onClick checks the token length, the PIN length and that both entries
 * match before sending. On success it shows the server's message in a dialog whose action finishes
 * the activity. The pending call is kept in resetPinCall so onDestroyView can cancel it.
 */
package id.paprika.paprika.login;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import id.paprika.paprika.R;
import id.paprika.paprika.api.PaprikaApi;
import id.paprika.paprika.api.PaprikaSimpleCallback;
import id.paprika.paprika.api.exception.ApiError;
import id.paprika.paprika.api.model.StatusResponse;
import id.paprika.paprika.api.model.result.Result;
import id.paprika.paprika.api.repository.ResettingRepository;
import id.paprika.paprika.base.BaseFragment;
import id.paprika.paprika.helper.FingerprintHelper;
import id.paprika.paprika.helper.FontHelper;
import id.paprika.paprika.helper.PinEncryptor;
import id.paprika.paprika.service.Analytics;
import id.paprika.paprika.view.CustomDialog;
import id.paprika.paprika.view.MessageDialog;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Response;

public class ResetPinChangeFragment extends BaseFragment implements View.OnClickListener {

    @BindView(R.id.reset_password_new_pin) protected EditText pinView;
    @BindView(R.id.reset_password_confirm_pin) protected EditText confirmPinView;
    @BindView(R.id.reset_password_new_pin_input_layout) protected TextInputLayout pinInputLayout;
    @BindView(R.id.reset_password_confirm_pin_input_layout) protected TextInputLayout confirmPinInputLayout;
    @BindView(R.id.reset_pin_submit) protected Button submitView;

    /**
     * Shared by the submit check and both live watchers, each of which formats it into the same
     * length error message.
     */
    private static int minPinLength = 6;
    private String source;
    private String phoneNumber;
    private String token;
    /**
     * Set each time onClick sends a request, so onDestroyView cancels only the latest call.
     */
    private Call<Result<StatusResponse>> resetPinCall;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reset_pin_change, container, false);
        ButterKnife.bind(this, view);

        getBaseActivity().addCanTouchWhenShowKeyboardView(submitView);

        pinInputLayout.setTypeface(FontHelper.loadTypeface(getContext(), 0));
        confirmPinInputLayout.setTypeface(FontHelper.loadTypeface(getContext(), 0));

        // The cast throws ClassCastException if any other activity hosts this fragment, and the
        // values are copied once here, so later changes on the activity are not seen.
        source = ((ResetPinActivity) getBaseActivity()).getSource();
        phoneNumber = ((ResetPinActivity) getBaseActivity()).getPhoneNumber();
        token = ((ResetPinActivity) getBaseActivity()).getResetToken();

        pinView.setRawInputType(3);
        confirmPinView.setRawInputType(3);
        // These watchers only show or clear a length error under each field; they do not compare
        // the two entries.
        pinView.addTextChangedListener(pinWatcher);
        confirmPinView.addTextChangedListener(confirmPinWatcher);

        phoneNumber = ((ResetPinActivity) getBaseActivity()).getPhoneNumber();
        showKeyboard(pinView);

        submitView.setOnClickListener(this);
        // Any editor action on the first field, not just Next, moves focus to the confirm field,
        // and returning false keeps the default handling.
        pinView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                confirmPinView.requestFocus();
                return false;
            }
        });
        confirmPinView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                if(i == EditorInfo.IME_ACTION_DONE){
                    submitView.performClick();
                }
                return false;
            }
        });
        return view;
    }

    @Override
    public void onClick(final View v) {

        // The PIN is not trimmed, so spaces count toward the length and are sent as part of the
        // PIN.
        final String pin = pinView.getText().toString();
        String confirmPin = confirmPinView.getText().toString();

        // The reset token is held to a six-character minimum; an unset token reads as "" from
        // ResetPinActivity, with length 0, and stops here.
        if (token.length() < 6) {
            showErrorRes(R.string.error_invalid_reset_pin_code_length);
            Analytics.logMessageEvent(getString(R.string.track_event_reset_pin_change_fail), getString(R.string.error_invalid_reset_pin_code_length));
            return;
        }

        // With minPinLength at 6, a five-digit PIN is rejected with an error formatted with 6, and
        // nothing is sent.
        if (pin.length() < minPinLength) {
            String errorMessage = getString(R.string.error_invalid_pin_length, minPinLength);
            showError(errorMessage);
            Analytics.logMessageEvent(getString(R.string.track_event_reset_pin_change_fail), errorMessage);
            return;
        }

        // A mismatch opens a dismissable dialog whose OK selects the confirm text and reopens the
        // keyboard on it, so only the second entry needs retyping.
        if (!pin.equals(confirmPin)) {
            CustomDialog dialog = new CustomDialog(getBaseActivity());
            dialog.setMessage(getResources().getString(R.string.error_pin_not_matched));
            dialog.setDismissable(true);
            dialog.setPositiveButton(getResources().getString(R.string.ok), new CustomDialog.DialogAction() {
                @Override
                public void onAction() {
                    confirmPinView.selectAll();
                    showKeyboard(confirmPinView);
                }
            });
            dialog.show();

            Analytics.logMessageEvent(getString(R.string.track_event_reset_pin_change_fail), getString(R.string.error_pin_not_matched));
            return;
        }

        showMessageRes(R.string.loading);

        // The first entry is what gets sent; confirmPin is used only for the match check above.
        resetPinCall = PaprikaApi.getRepository(ResettingRepository.class).resetPin(phoneNumber, token, pin);
        resetPinCall.enqueue(new PaprikaSimpleCallback<StatusResponse>() {
            @Override
            public void onSuccess(Call<Result<StatusResponse>> call, Response<Result<StatusResponse>> response, Result<StatusResponse> wrappedResponse, StatusResponse response2) {

                hideLoading();

                HashMap<String, Object> properties = new HashMap<>();
                // source may be null if the activity received no source extra.
                properties.put("Source", source);
                Analytics.logEventWithProperties(getString(R.string.track_event_reset_pin_change_success), properties, Analytics.Type.MIXPANEL);

                // The new PIN is stored through PinEncryptor only for a signed-in user on API 23
                // or later with the fingerprint setting nonzero. Any exception here is shown as an
                // error, and the success dialog still appears.
                if (getCurrentUser() != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && FingerprintHelper.isFingerprintEnabled() != 0) {
                    try {
                        PinEncryptor pinEncryptor = new PinEncryptor(getActivity());
                        pinEncryptor.encrypt(pin);
                    } catch (Exception e) {
                        showThrowableError(e);
                    }
                }

                // The dialog text comes from the server's StatusResponse message, and its action
                // finishes the host activity, ending the whole reset flow.
                MessageDialog messageDialog = MessageDialog.newInstance(getBaseActivity());
                messageDialog.setMessage(response2.getMessage());
                messageDialog.setDialogAction(new CustomDialog.DialogAction() {
                    @Override
                    public void onAction() {
                        getBaseActivity().finish();
                    }
                });
                messageDialog.show();
            }

            @Override
            public void onNoContent(Call call, Response response) {
                // Like the other callbacks here, this clears the loading message even though no
                // body arrived.
                hideLoading();
            }

            @Override
            public void onFailure(Call<Result<StatusResponse>> call, ApiError apiError) {
                hideLoading();
                showApiError(apiError);

                String errorMessage = getErrorMessage(apiError);
                Analytics.logMessageEvent(getString(R.string.track_event_reset_pin_change_fail), errorMessage);
            }

            @Override
            public void onFailed(Call<Result<StatusResponse>> call, Throwable t) {
                hideLoading();
                showThrowableError(t);

                String errorMessage = getErrorMessage(t);
                Analytics.logMessageEvent(getString(R.string.track_event_reset_pin_change_fail), errorMessage);
            }

            @Override
            public void onCanceled(Call call, Throwable t) {
                // The call can be cancelled from onDestroyView, and this path also clears the
                // loading message set before the request.
                super.onCanceled(call, t);
                hideLoading();
            }
        });
    }

    private TextWatcher pinWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {

            // For example, after typing "12345" the error shows under the field; the sixth digit
            // clears it and disables the error area.
            if (editable.toString().length() < minPinLength) {
                pinInputLayout.setErrorEnabled(true);
                pinInputLayout.setError(getString(R.string.error_invalid_pin_length, minPinLength));
            } else {
                pinInputLayout.setError(null);
                pinInputLayout.setErrorEnabled(false);
            }
        }
    };

    private TextWatcher confirmPinWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {

            // The same rule as pinWatcher, applied to the confirm field on its own.
            if (editable.toString().length() < minPinLength) {
                confirmPinInputLayout.setErrorEnabled(true);
                confirmPinInputLayout.setError(getString(R.string.error_invalid_pin_length, minPinLength));
            } else {
                confirmPinInputLayout.setError(null);
                confirmPinInputLayout.setErrorEnabled(false);
            }
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        trackScreen();
    }

    @Override
    public void onDestroyView() {
        // Only a call that has been enqueued is cancelled; if nothing was submitted, resetPinCall
        // is null and this step is skipped.
        if(resetPinCall!=null && resetPinCall.isExecuted()){
            resetPinCall.cancel();
        }
        // Undoes the registration made in onCreateView for this view's submit button.
        getBaseActivity().removeCanTouchWhenShowKeyboardView(submitView);
        super.onDestroyView();
    }

    /**
     * Unlike the registration verification screen, this leaves the analytics type unchanged after
     * logging.
     */
    public void trackScreen() {
        HashMap<String, Object> properties = new HashMap<>();
        properties.put("Source", source);
        Analytics.logEventWithProperties(getString(R.string.track_screen_reset_pin_change), properties, getAnalyticsType());
    }
}
