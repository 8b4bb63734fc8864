/*
 * Second step of the forced profile update. It fills its phoneNumber, name, birthday and gender
 * fields from the host ForceUpdateProfileActivity's getters, shows which number the code went to,
 * and submits the entered code through UserRepository.verifyChanges. The button, the keyboard's
 * done action and typing a sixth character all end in verifyCode. On success the returned user and
 * token replace the stored ones, and after a confirmation dialog a new task starts at either
 * ForcePinActivity or MainActivity. resendCode sends the held profile again with a phone number
 * taken from ResendCodeDialog, and updates the shown number when that succeeds.
 */
package id.paprika.paprika;

import android.content.Intent;
import android.os.Bundle;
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

import id.paprika.paprika.api.PaprikaApi;
import id.paprika.paprika.api.PaprikaSimpleCallback;
import id.paprika.paprika.api.exception.ApiError;
import id.paprika.paprika.api.model.User;
import id.paprika.paprika.api.model.result.Result;
import id.paprika.paprika.api.model.result.UserResult;
import id.paprika.paprika.api.repository.UserRepository;
import id.paprika.paprika.base.BaseFragment;
import id.paprika.paprika.helper.TextFormatter;
import id.paprika.paprika.service.Analytics;
import id.paprika.paprika.view.CustomDialog;
import id.paprika.paprika.view.MessageDialog;
import id.paprika.paprika.view.ResendCodeDialog;

import retrofit2.Call;
import retrofit2.Response;

public class ForceUpdateProfileVerificationFragment extends BaseFragment {

    @BindView(R.id.reset_pin_verification_sent_message)
    protected TextView verificationSentView;
    @BindView(R.id.register_verification_code)
    protected EditText verificationCodeView;
    @BindView(R.id.register_resend_code)
    protected TextView resendCodeView;

    @BindView(R.id.register_next)
    protected Button nextView;

    /**
     * Filled once in onCreateView. Name, birthday and gender are only reused by resendCode, and
     * phoneNumber also changes when a resend succeeds.
     */
    private String phoneNumber, name, birthday, gender;

    private ForceUpdateProfileActivity activity;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getBaseActivity().showBackButton();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_register_verification, container, false);
        ButterKnife.bind(this, view);
        getBaseActivity().addCanTouchWhenShowKeyboardView(nextView);

        activity = (ForceUpdateProfileActivity) getBaseActivity();

        phoneNumber = activity.getPhone();
        name = activity.getEmail();
        birthday = activity.getBirthday();
        gender = activity.getCountryCode();

        // codeWatcher is a field initializer, so it already exists when onCreateView registers it.
        verificationCodeView.addTextChangedListener(codeWatcher);
        // Bolds the phone number inside the sent-message text.
        verificationSentView.setText(TextFormatter.boldSubstring(getString(R.string.msg_verification_sms_sent_html, phoneNumber), phoneNumber));

        nextView.setText(R.string.verify);

        showKeyboard(verificationCodeView);

        nextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                verifyCode();
            }
        });

        resendCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resendCode();
            }
        });

        verificationCodeView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning false leaves the action to default handling after the click has been
                // triggered.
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

    private void verifyCode() {
        String code = verificationCodeView.getText().toString().trim();
        // Codes shorter than six characters are rejected here; longer ones go to the server
        // unchanged.
        if(code.length() < 6){
            showErrorRes(R.string.error_invalid_verification_code_length);
        } else {
            showMessageRes(R.string.loading);
            PaprikaApi.getRepository(UserRepository.class).verifyChanges(code, null).enqueue(new ApiCallback<UserResult, User>() {
                @Override
                public void onSuccess(Call<UserResult> call, Response<UserResult> response, UserResult result, User user) {
                    hideLoading();
                    Analytics.identifyUser(user.getId());
                    // The token is reset before the user is stored, and the dialog only appears
                    // once setCurrentUser reports success through its callback.
                    User.resetToken(result.getAuthorizationToken());
                    User.setCurrentUser(user, new User.OnSetUserCallback() {
                        @Override
                        public void onSuccess() {
                            MessageDialog dialog = MessageDialog.create(getBaseActivity());
                            dialog.setMessage(getString(R.string.verification_success));
                            dialog.setAction(new CustomDialog.DialogAction() {
                                @Override
                                public void onAction() {
                                    Intent intent;
                                    // The stored user is read back to choose the next screen:
                                    // ForcePinActivity until the PIN has been changed,
                                    // MainActivity after.
                                    if(!getCurrentUser().isPinChanged()){
                                        intent = new Intent(getBaseActivity(), ForcePinActivity.class);
                                    } else {
                                        intent = new Intent(getBaseActivity(), MainActivity.class);
                                    }
                                    // NEW_TASK together with CLEAR_TASK ends the current task, so
                                    // back cannot return to the update or verification screens.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent);
                                }
                            });
                            dialog.show();
                        }
                    });
                }

                @Override
                public void onNoContent(Call<UserResult> call, Response<UserResult> response) {
                    hideLoading();
                }

                @Override
                public void onFailure(Call<UserResult> call, ApiError error) {
                    hideLoading();
                    // After the error dialog's action, the code is selected and the keyboard
                    // reopened so the user can retype it at once.
                    showApiError(error, new CustomDialog.DialogAction() {
                        @Override
                        public void onAction() {
                            verificationCodeView.selectAll();
                            showKeyboard(verificationCodeView);
                        }
                    });
                }

                @Override
                public void onFailed(Call<UserResult> call, Throwable t) {
                    hideLoading();
                    showThrowableError(t);
                }
            });
        }
    }

    private void resendCode() {
        // Seeded with the current number; the dialog's own getPhoneNumber supplies the number
        // actually sent.
        final ResendCodeDialog dialog = new ResendCodeDialog(getBaseActivity(), phoneNumber);
        dialog.setResendListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMessageRes(R.string.loading);
                PaprikaApi.getRepository(UserRepository.class).forceUpdateProfile(dialog.getPhoneNumber(), name, gender, birthday).enqueue(new PaprikaSimpleCallback<User>() {
                    @Override
                    public void onSuccess(Call<Result<User>> call, Response<Result<User>> response, Result<User> result, User object) {
                        hideLoading();
                        // phoneNumber changes only after the server accepts the new number, and
                        // the dialog stays open on failure so the user can retry.
                        phoneNumber = dialog.getPhoneNumber();
                        verificationSentView.setText(TextFormatter.boldSubstring(getString(R.string.msg_verification_sms_sent_html, phoneNumber), phoneNumber));
                        showErrorRes(R.string.verification_code_sent);
                        dialog.dismiss();
                    }

                    @Override
                    public void onNoContent(Call<Result<User>> call, Response<Result<User>> response) {
                        hideLoading();
                    }

                    @Override
                    public void onFailure(Call<Result<User>> call, ApiError error) {
                        hideLoading();
                        showApiError(error);
                    }

                    @Override
                    public void onFailed(Call<Result<User>> call, Throwable t) {
                        hideLoading();
                        showThrowableError(t);
                    }
                });
            }
        });
        dialog.show();
    }

    private TextWatcher codeWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Submit automatically once all six digits are entered
            if (s.toString().length() == 6) nextView.performClick();
        }
    };

    /**
     * Logs the screen view each time the fragment starts.
     */
    @Override
    public void onStart() {
        super.onStart();
        trackScreenView();
    }

    public void trackScreenView(){
        Analytics.logEventWithoutProperties(getString(R.string.track_screen_force_update_profile_verification), Analytics.Type.GOOGLE_ANALYTICS);
    }
}
