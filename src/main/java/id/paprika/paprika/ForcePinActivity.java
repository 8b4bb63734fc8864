/*
 * Lets the user set a new PIN by typing it twice, then sends it to the server once both entries
 * match and meet the minimum length. The submit button, the Done action on the confirm field and
 * the editor action on the first field all lead into submit, which checks the input before any
 * network call. On a successful reply the returned user is stored as the current user. Only after
 * that store finishes does a message dialog appear, and its action restarts the app at the main
 * screen on a fresh task.
 */
package id.paprika.paprika;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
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
import id.paprika.paprika.api.repository.UserRepository;
import id.paprika.paprika.base.BaseActivity;
import id.paprika.paprika.service.Analytics;
import id.paprika.paprika.view.CustomDialog;
import id.paprika.paprika.view.MessageDialog;

import retrofit2.Call;
import retrofit2.Response;

public class ForcePinActivity extends BaseActivity {

    @BindView(R.id.force_pin_new_pin)
    protected EditText pinView;

    @BindView(R.id.force_pin_confirm_pin)
    protected EditText confirmPinView;

    @BindView(R.id.force_pin_submit)
    protected Button submitView;

    /**
     * Minimum number of characters a PIN must have; the same value is passed into the length error
     * message so the text shows the limit that was applied.
     */
    private static int minPinLength = 6;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_force_pin);
        ButterKnife.bind(this);

        // Registers the submit button with the base activity so it can still be tapped while the
        // soft keyboard is open; onDestroy removes it again.
        addCanTouchWhenShowKeyboardView(submitView);

        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        pinView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Any editor action on the first PIN field moves focus to the confirmation field;
                // returning false leaves the default handling of the action in place.
                confirmPinView.requestFocus();
                return false;
            }
        });

        confirmPinView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int imeActionId, KeyEvent keyEvent) {
                // Only Done submits, and it goes through performClick so the path is the same as a
                // button tap.
                if (imeActionId == EditorInfo.IME_ACTION_DONE) {
                    submitView.performClick();
                }

                return false;
            }
        });

        // Raw input type asks for a phone-style keypad; unlike setInputType it leaves the field's
        // text transformation as set in the layout.
        pinView.setRawInputType(InputType.TYPE_CLASS_PHONE);
        confirmPinView.setRawInputType(InputType.TYPE_CLASS_PHONE);

        showKeyboard(pinView);
    }

    public void submit() {
        String pin = pinView.getText().toString();
        String confirmPin = confirmPinView.getText().toString();

        // Length is checked before matching, so a short PIN reports the length error even if the
        // two entries differ; e.g. with a minimum of 6, "12345" fails here whatever was confirmed.
        if (pin.length() < minPinLength) {
            showError(getString(R.string.error_invalid_pin_length, minPinLength));
        } else if (!pin.equals(confirmPin)) {
            CustomDialog dialog = new CustomDialog(this);
            dialog.setMessage(getResources().getString(R.string.error_pin_not_matched));
            dialog.setCancelable(true);
            dialog.setPositiveButton(getResources().getString(R.string.ok), new CustomDialog.DialogAction() {
                @Override
                public void onAction() {
                    // After the mismatch dialog is dismissed, the confirmation text is selected
                    // and the keyboard reopened so the user retypes only that field.
                    confirmPinView.selectAll();
                    showKeyboard(confirmPinView);
                }
            });
            dialog.show();
        } else {
            // The loading message stays until one of the callback branches calls hideLoading.
            showMessageRes(R.string.loading);

            UserRepository repository = PaprikaApi.getRepository(UserRepository.class);
            repository.forcePin(pin).enqueue(new PaprikaSimpleCallback() {
                @Override
                public void onSuccess(Call call, Response response, Result result, Object object) {
                    // Forwards the untyped callback arguments to the typed handler, casting the
                    // payload to User.
                    handleSuccess(call, response, result, (User) object);
                }

                public void handleSuccess(Call<Result<User>> call, Response<Result<User>> response, Result<User> result, User data) {
                    hideLoading();
                    // The confirmation dialog waits for the current user to be stored, so
                    // MainActivity starts with the updated user.
                    User.setCurrentUser(data, new User.OnSetUserCallback() {
                        @Override
                        public void onSuccess() {
                            MessageDialog dialog = MessageDialog.create(ForcePinActivity.this);
                            dialog.setMessage(getString(R.string.msg_pin_changed));
                            dialog.setAction(new CustomDialog.DialogAction() {
                                @Override
                                public void onAction() {
                                    Intent intent = new Intent(ForcePinActivity.this, MainActivity.class);
                                    // NEW_TASK with CLEAR_TASK drops this activity and everything
                                    // below it, so Back cannot return to the PIN screen.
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
                public void onNoContent(Call call, Response response) {
                    // An empty reply only clears the loading message; no dialog or navigation
                    // follows.
                    hideLoading();
                }

                @Override
                public void onFailure(Call call, ApiError apiError) {
                    hideLoading();
                    showApiError(apiError);
                }

                @Override
                public void onFailed(Call call, Throwable throwable) {
                    hideLoading();
                    showThrowableError(throwable);
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so system UI is hidden again and the screen view is logged each
        // time the activity returns to the foreground.
        hideSystemUi();

        initLayout();
    }

    @Override
    public void initLayout() {
        Analytics.logEventWithoutProperties(getString(R.string.track_screen_force_pin), Analytics.Type.GOOGLE_ANALYTICS);
    }

    @Override
    protected void onDestroy() {
        // Removed before super.onDestroy so the base activity no longer holds the button.
        removeCanTouchWhenShowKeyboardView(submitView);
        super.onDestroy();
    }
}
