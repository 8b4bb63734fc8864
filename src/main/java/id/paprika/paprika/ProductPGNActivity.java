package id.paprika.paprika;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import id.paprika.paprika.api.PaprikaApi;
import id.paprika.paprika.api.PaprikaSimpleCallback;
import id.paprika.paprika.api.exception.ApiError;
import id.paprika.paprika.api.model.AutoCompleteObject;
import id.paprika.paprika.api.model.ProductHistory;
import id.paprika.paprika.api.model.TransactionConfirmation;
import id.paprika.paprika.api.model.result.Result;
import id.paprika.paprika.api.repository.ProductRepository;
import id.paprika.paprika.api.repository.TransactionRepository;
import id.paprika.paprika.adapter.query.AutoCompleteAdapter;
import id.paprika.paprika.base.BaseActivity;
import id.paprika.paprika.helper.TextFormatter;
import id.paprika.paprika.service.Analytics;
import id.paprika.paprika.view.CustomAutoCompleteTextView;
import id.paprika.paprika.view.PaprikaTextInputLayout;

import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class ProductPGNActivity extends BaseActivity {

    @BindView(R.id.pln_postpaid_input)
    protected CustomAutoCompleteTextView inputView;

    @BindView(R.id.pln_postpaid_input_layout)
    protected PaprikaTextInputLayout inputLayoutView;

    @BindView(R.id.pln_postpaid_notice)
    protected View noticeView;

    /**
     * Registered with addCanTouchWhenShowKeyboardView in onCreate and removed in onDestroy, so the
     * two calls have to stay paired.
     */
    @BindView(R.id.pln_postpaid_next)
    protected Button nextButtonView;

    /**
     * Sent with the payment-method launch and compared in onActivityResult to recognise that
     * screen's reply.
     */
    private int requestCode = 12;
    private String source;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pln_postpaid);
        ButterKnife.bind(this);

        setReturnToMainOnBack(true);
        addCanTouchWhenShowKeyboardView(nextButtonView);

        setupToolbar();
        showDefaultToolbar();
        setToolbarTitle(getString(R.string.home_menu_pgn));
        showBackButton();

        noticeView.setVisibility(View.GONE);

        Uri deepLinkData = getIntent().getData();
        if (getIntent().hasExtra("source")) {
            source = getIntent().getStringExtra("source");
        } else if (deepLinkData != null && deepLinkData.getScheme().equals("paprika") && deepLinkData.getHost().equals("pgn")) {
            source = getString(R.string.track_property_product_source_deeplink);
        }

        nextButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submit();
            }
        });

        inputView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Done submits just as Next does; returning false keeps the default editor
                // handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submit();
                }
                return false;
            }
        });
        inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Any edit hides an earlier empty-input error until the next failed submit.
                inputLayoutView.setErrorEnabled(false);
            }

            @Override
            public void afterTextChanged(Editable editable) {}
        });

        // Besides the history request, this also opens the keyboard on the input for every user,
        // logged in or not.
        loadHistory();
    }

    /**
     * Checks run in order: a logged-out user gets the onboarding dialog whatever the input, then
     * empty text shows an error and moves focus back to the field. The text is not trimmed here,
     * so a number made only of spaces passes the check and is sent as typed.
     */
    private void submit() {
        if (getCurrentUser() == null) {
            showDialogWithOnboarding(ProductPGNActivity.this, getString(R.string.login_to_continue), getString(R.string.track_property_onboarding_source_product_pgn));
        } else if (inputView.getText().toString().isEmpty()) {
            inputLayoutView.setErrorEnabled(true);
            inputLayoutView.setError(getString(R.string.error_empty_input));
            inputView.requestFocus();
        } else {
            showMessageRes(R.string.loading);

            // The fixed product code pgn is combined with the raw input; the result is final so
            // the callback can hand the same code to the payment screen.
            final String transactionCode = TextFormatter.buildPpCode("pgn", inputView.getText().toString());
            PaprikaApi.getProductTransactionRepository(TransactionRepository.class)
                    .checkTransaction(transactionCode, null, null)
                    .enqueue(new PaprikaSimpleCallback<TransactionConfirmation>() {
                        @Override
                        public void onSuccess(Call<Result<TransactionConfirmation>> call, Response<Result<TransactionConfirmation>> response, Result<TransactionConfirmation> result, TransactionConfirmation data) {
                            // Started for result with requestCode so onActivityResult can close
                            // this screen after a successful payment.
                            ProductPaymentMethodActivity.start(ProductPGNActivity.this, requestCode, getString(R.string.track_property_show_payment_methods_source_pgn), transactionCode, data);
                        }

                        @Override
                        public void onNoContent(Call<Result<TransactionConfirmation>> call, Response<Result<TransactionConfirmation>> response) {
                            // No content only hides the loader, with no message shown.
                            hideLoading();
                        }

                        @Override
                        public void onFailure(Call<Result<TransactionConfirmation>> call, ApiError error) {
                            hideLoading();
                            showApiError(error);
                        }

                        @Override
                        public void onFailed(Call<Result<TransactionConfirmation>> call, Throwable t) {
                            hideLoading();
                            showThrowableError(t);
                        }
                    });
        }
    }

    /**
     * History is fetched only for logged-in users; empty replies and failures leave the field
     * without suggestions.
     */
    private void loadHistory() {
        showKeyboard(inputView);
        if (getCurrentUser() != null) {
            PaprikaApi.getRepository(ProductRepository.class)
                    .getProductHistory("pgn")
                    .enqueue(new PaprikaSimpleCallback<List<ProductHistory>>() {
                        @Override
                        public void onSuccess(Call<Result<List<ProductHistory>>> call, Response<Result<List<ProductHistory>>> response, Result<List<ProductHistory>> result, List<ProductHistory> data) {
                            setupHistoryAutoComplete(data);
                        }

                        @Override
                        public void onNoContent(Call<Result<List<ProductHistory>>> call, Response<Result<List<ProductHistory>>> response) {}

                        @Override
                        public void onFailure(Call<Result<List<ProductHistory>>> call, ApiError error) {}

                        @Override
                        public void onFailed(Call<Result<List<ProductHistory>>> call, Throwable t) {}
                    });
        }
    }

    /**
     * A threshold of 0 lets suggestions open with an empty field; a click always opens the list,
     * while focus opens it only if the user is still logged in.
     */
    private void setupHistoryAutoComplete(List<ProductHistory> data) {
        AutoCompleteAdapter autoCompleteAdapter = new AutoCompleteAdapter(
                this,
                AutoCompleteObject.convertTransactionHistoryToAutoCompleteObject(data),
                true
        );

        inputView.setAdapter(autoCompleteAdapter);
        inputView.setThreshold(0);
        inputView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                inputView.showDropDown();
            }
        });

        inputView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus && isLoggedIn()) {
                    inputView.showDropDown();
                }
            }
        });

        // If the field already has focus when history arrives, the list is filtered on any text
        // typed meanwhile.
        if (inputView.isFocused()) {
            inputView.refilter();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration of the Next button made in onCreate.
        removeCanTouchWhenShowKeyboardView(nextButtonView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so each return to the screen logs another screen event.
        initLayout();
    }

    @Override
    public void initLayout() {
        HashMap<String, Object> map = new HashMap<>();
        // Source may be null when neither the extra nor the matching deep link was present.
        map.put("Source", source);
        Analytics.logEventWithProperties(getString(R.string.track_screen_product_pgn), map, getAnalyticsType());
    }

    // Close this screen once the payment flow reports success.
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled payment or any other request code leaves this screen open.
        if (requestCode == this.requestCode && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

}
