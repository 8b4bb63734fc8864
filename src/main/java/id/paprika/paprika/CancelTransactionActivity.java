/*
 * Lets the user cancel a transaction, received as an intent extra, by entering a password. The
 * Next button and the keyboard's Done action both call submitCancellation. It rejects empty input;
 * otherwise it sends the transaction id and the entered text to the cancel endpoint. Success shows
 * a dialog whose action returns RESULT_OK and closes the screen, while HTTP and network errors are
 * shown and logged to analytics.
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
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import id.paprika.paprika.api.PaprikaApi;
import id.paprika.paprika.api.exception.ApiError;
import id.paprika.paprika.api.model.Transaction;
import id.paprika.paprika.api.model.result.TransactionResult;
import id.paprika.paprika.api.repository.TransactionRepository;
import id.paprika.paprika.base.BaseActivity;
import id.paprika.paprika.helper.ErrorMessages;
import id.paprika.paprika.helper.FontHelper;
import id.paprika.paprika.service.Analytics;
import id.paprika.paprika.view.CustomDialog;
import id.paprika.paprika.view.MessageDialog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CancelTransactionActivity extends BaseActivity {
    /**
     * Text from this field is sent as the password of the cancel request.
     */
    @BindView(R.id.cancel_transaction_amount)
    protected EditText passwordView;
    @BindView(R.id.cancel_transaction_next_button)
    protected View nextView;

    private Transaction transaction;

    private Call<TransactionResult> cancelCall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_cancel_transaction);
        ButterKnife.bind(this);

        addCanTouchWhenShowKeyboardView(nextView);

        setupToolbar();
        showDefaultToolbar();
        showBackButton();
        setToolbarTitle(getString(R.string.cancel_transaction_title));

        Intent intent = getIntent();

        // Must be present, since submitCancellation reads its id when building the request.
        transaction = intent.getParcelableExtra("transaction");

        nextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitCancellation();
            }
        });

        passwordView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The field switches between two FontHelper styles depending on whether it is
                // empty.
                if (s.length() == 0) {
                    FontHelper.applyFont(CancelTransactionActivity.this, passwordView, 0);
                } else {
                    FontHelper.applyFont(CancelTransactionActivity.this, passwordView, 1);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        passwordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning false lets the default editor handling continue after the simulated
                // click.
                if (actionId == EditorInfo.IME_ACTION_DONE) nextView.performClick();
                return false;
            }
        });
    }

    /**
     * Submit cancellation
     */
    private void submitCancellation() {
        String password = passwordView.getText().toString();
        // Empty input never reaches the server. The failure is logged with the same message shown
        // to the user.
        if (password.isEmpty()) {
            showErrorRes(R.string.empty_password_msg);
            Analytics.logMessageEvent(getString(R.string.track_event_cancel_transaction_fail), getString(R.string.empty_password_msg));
        } else {
            showMessageRes(R.string.loading);
            // The request carries the transaction id and the field's current text.
            cancelCall = PaprikaApi.getRepository(TransactionRepository.class).cancelTransaction(transaction.getId(), passwordView.getText().toString());
            cancelCall.enqueue(new Callback<TransactionResult>() {
                @Override
                public void onResponse(Call<TransactionResult> call, Response<TransactionResult> response) {
                    hideLoading();

                    // Non-2xx responses also arrive in onResponse, so their error body is parsed
                    // into an ApiError here rather than in onFailure.
                    if (response.isSuccessful()) {
                        Analytics.logEventWithoutProperties(getString(R.string.track_event_cancel_transaction_success), Analytics.Type.MIXPANEL);

                        MessageDialog messageDialog = MessageDialog.create(CancelTransactionActivity.this);
                        messageDialog.setMessage(getString(R.string.transaction_canceled_msg));
                        messageDialog.setDialogAction(new CustomDialog.DialogAction() {
                            @Override
                            public void onAction() {
                                // The result is set only when the dialog's action fires, so the
                                // caller sees RESULT_OK only after the message has been acted on.
                                setResult(Activity.RESULT_OK);
                                finish();
                            }
                        });

                        messageDialog.show();
                    } else {
                        ApiError apiError = PaprikaApi.parseError(response);

                        showApiError(apiError);
                        Analytics.logMessageEvent(getString(R.string.track_event_cancel_transaction_fail), ErrorMessages.getErrorMessage(CancelTransactionActivity.this, apiError));
                    }
                }

                @Override
                public void onFailure(Call<TransactionResult> call, Throwable t) {
                    hideLoading();

                    showThrowableError(t);

                    Analytics.logMessageEvent(getString(R.string.track_event_cancel_transaction_fail), ErrorMessages.getErrorMessage(CancelTransactionActivity.this, t));
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Logs the screen view on each resume.
        initLayout();
    }

    @Override
    public void initLayout() {
        Analytics.logEventWithoutProperties(getString(R.string.track_screen_cancel_transaction), getAnalyticsType());
    }
}
