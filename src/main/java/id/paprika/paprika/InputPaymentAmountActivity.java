/*
 * Reads the scanned token, source and confirmation from the intent, and shows the outlet's name as
 * title when the confirmation has one. The Next button strips the dots from the typed amount,
 * rejects empty or non-positive values, and has the server check the combined token. On success
 * the method picker opens for a result. The pending check is cancelled on pause, and each resume
 * logs the screen with the source from the intent.
 */
package id.paprika.paprika;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import id.paprika.paprika.api.PaprikaApi;
import id.paprika.paprika.api.PaprikaSimpleCallback;
import id.paprika.paprika.api.exception.ApiError;
import id.paprika.paprika.api.model.TransactionConfirmation;
import id.paprika.paprika.api.model.result.Result;
import id.paprika.paprika.api.repository.TransactionRepository;
import id.paprika.paprika.base.BaseActivity;
import id.paprika.paprika.helper.NumberFormatTextWatcher;
import id.paprika.paprika.service.Analytics;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Amount step of a QR payment to an outlet. The amount joins the scanned code as one more
 * "|"-separated field, and the priced payment goes on to the payment method picker. A finished
 * payment returns RESULT_OK to the caller.
 */
public class InputPaymentAmountActivity extends BaseActivity {

    /**
     * Identifies the method picker's result in onActivityResult.
     */
    private final int paymentRequestCode = 11;
    private String token;
    private String source;
    private TransactionConfirmation transactionConfirmation;
    private EditText amountView;
    private Call<Result<TransactionConfirmation>> transactionCall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_payment_amount);
        token = getIntent().getStringExtra("token");
        source = getIntent().getStringExtra("source");
        // onCreate reads the outlet from it at once, so callers must always pass it.
        transactionConfirmation = getIntent().getParcelableExtra("transactionConfirmation");

        setupToolbar();
        showDefaultToolbar();
        showBackButton();
        setToolbarTitle(transactionConfirmation.getOutlet() != null
                ? transactionConfirmation.getOutlet().getName() : getString(R.string.pay));

        amountView = (EditText) findViewById(R.id.input_payment_amount_text);
        amountView.addTextChangedListener(new NumberFormatTextWatcher(amountView));
        Button nextButton = (Button) findViewById(R.id.input_payment_amount_next);
        // Registered here and removed in onDestroy with the same button.
        addCanTouchWhenShowKeyboardView(nextButton);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With the dots removed, "25.000" becomes "25000".
                String amount = amountView.getText().toString().replace(".", "").trim();
                // "0.000" becomes "0000", parses to 0 and is refused like an empty field.
                if (amount.isEmpty() || Long.parseLong(amount) <= 0) {
                    showErrorRes(R.string.error_empty_amount);
                } else {
                    checkPayment(token + "|" + amount);
                }
            }
        });
        showKeyboard(amountView);
    }

    private void checkPayment(final String paymentToken) {
        showMessageRes(R.string.loading);
        // Kept in a field so onPause can cancel it.
        transactionCall = PaprikaApi.getRepository(TransactionRepository.class).checkTransaction(paymentToken, null, null);
        transactionCall.enqueue(new PaprikaSimpleCallback<TransactionConfirmation>() {
            @Override
            public void onSuccess(Call<Result<TransactionConfirmation>> call, Response<Result<TransactionConfirmation>> response,
                                  Result<TransactionConfirmation> result, TransactionConfirmation data) {
                // The picker gets the combined token, e.g. <scanned token>|25000, together with
                // the authentication token from the answer.
                QRPaymentMethodActivity.start(InputPaymentAmountActivity.this, paymentRequestCode, paymentToken,
                        data.getAuthenticationToken(), data);
            }

            @Override
            public void onNoContent(Call<Result<TransactionConfirmation>> call, Response<Result<TransactionConfirmation>> response) {
                // An empty answer only clears the loading message, leaving the amount for another
                // try.
                hideLoading();
            }

            @Override
            public void onFailure(Call<Result<TransactionConfirmation>> call, ApiError error) {
                hideLoading();
                showApiError(error);
            }

            @Override
            public void onFailed(Call<Result<TransactionConfirmation>> call, Throwable throwable) {
                hideLoading();
                showThrowableError(throwable);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other outcome, such as going back from the picker, keeps this screen open with the
        // amount still typed.
        if (requestCode == paymentRequestCode && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resuming after the picker logs the screen again.
        initLayout();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the check when the screen leaves the foreground; a new tap on Next starts another
        // one.
        cancelCall(transactionCall);
    }

    @Override
    protected void onDestroy() {
        // Undoes the registration made in onCreate before the base class tears down.
        removeCanTouchWhenShowKeyboardView(findViewById(R.id.input_payment_amount_next));
        super.onDestroy();
    }

    @Override
    public void initLayout() {
        HashMap<String, Object> properties = new HashMap<>();
        properties.put("Source", source);
        Analytics.logEventWithProperties(getString(R.string.track_screen_show_qr_payment_amount), properties, getAnalyticsType());
    }
}
