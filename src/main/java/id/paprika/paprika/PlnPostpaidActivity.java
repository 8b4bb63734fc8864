/*
 * Screen where a logged-in user enters a number for the pln_postpaid product and checks it before
 * paying. onCreate records where the screen was opened from, wires both the Next button and the
 * keyboard action to submitPlnCheck, and loads the user's past entries into the input's suggestion
 * dropdown. submitPlnCheck validates the input, asks the transaction API to check the built code,
 * and on success opens ProductPaymentMethodActivity. When that screen returns RESULT_OK, this
 * activity also finishes with RESULT_OK, and a screen-view analytics event carrying the source is
 * logged on each resume.
 */
package id.paprika.paprika;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import id.paprika.paprika.adapter.query.AutoCompleteAdapter;
import id.paprika.paprika.api.PaprikaApi;
import id.paprika.paprika.api.PaprikaSimpleCallback;
import id.paprika.paprika.api.exception.ApiError;
import id.paprika.paprika.api.model.AutoCompleteObject;
import id.paprika.paprika.api.model.ProductHistory;
import id.paprika.paprika.api.model.TransactionConfirmation;
import id.paprika.paprika.api.model.result.Result;
import id.paprika.paprika.api.repository.ProductRepository;
import id.paprika.paprika.api.repository.TransactionRepository;
import id.paprika.paprika.base.BaseActivity;
import id.paprika.paprika.helper.TextFormatter;
import id.paprika.paprika.service.Analytics;
import id.paprika.paprika.view.CustomAutoCompleteTextView;
import id.paprika.paprika.view.PaprikaTextInputLayout;

import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class PlnPostpaidActivity extends BaseActivity {

    private String source;

    @BindView(R.id.pln_postpaid_input)
    protected CustomAutoCompleteTextView inputView;

    @BindView(R.id.pln_postpaid_input_layout)
    protected PaprikaTextInputLayout inputLayoutView;

    @BindView(R.id.pln_postpaid_next)
    protected Button nextButtonView;

    /**
     * Request code used when opening ProductPaymentMethodActivity and matched again in
     * onActivityResult.
     */
    private int requestCode = 12;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pln_postpaid);
        ButterKnife.bind(this);
        setReturnToMainOnBack(true);
        // Paired with removeCanTouchWhenShowKeyboardView on the same button in onDestroy.
        this.addCanTouchWhenShowKeyboardView(nextButtonView);

        this.setupToolbar();
        this.showDefaultToolbar();
        this.setToolbarTitle(getString(R.string.home_menu_pln_postpaid));
        this.showBackButton();

        Uri data = getIntent().getData();
        // An explicit extra takes priority over the deep link; a link with any other scheme or
        // host leaves source null.
        if (getIntent().hasExtra("source")) {
            source = getIntent().getStringExtra("source");
        } else if (data != null) {
            if (data.getScheme().equals("paprika") && data.getHost().equals("plnpostpaid")) {
                source = getString(R.string.track_property_product_source_deeplink);
            }
        }

        nextButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitPlnCheck();
            }
        });

        inputView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Editor action code 6 submits in the same way as the Next button; returning false
                // lets the keyboard's own handling of the action continue.
                if (actionId == 6) {
                    submitPlnCheck();
                }

                return false;
            }
        });
        inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit clears the empty-input error that submitPlnCheck sets.
                inputLayoutView.setErrorEnabled(false);
            }

            @Override
            public void afterTextChanged(Editable s) { }
        });

        loadProductHistory();
    }

    private void submitPlnCheck() {

        // The order of checks matters: a logged-out user gets the onboarding dialog even when text
        // is entered, and the API is called only with non-empty input. Text made only of spaces is
        // not empty here and is sent.
        if (getCurrentUser() == null) {
            this.showDialogWithOnboarding(this, getString(R.string.login_to_continue), getString(R.string.track_property_onboarding_source_product_pln_postpaid));
        } else if (inputView.getText().toString().isEmpty()) {
            inputLayoutView.setErrorEnabled(true);
            inputLayoutView.setError(getString(R.string.error_empty_input));
            inputView.requestFocus();
        } else {
            showMessageRes(R.string.loading);
            // Combines the product key with the typed text; the same code is passed on to the
            // payment screen, so payment is made for exactly what was checked.
            final String code = TextFormatter.buildPpCode("pln_postpaid", inputView.getText().toString());
            PaprikaApi.getProductTransactionRepository(TransactionRepository.class).checkTransaction(code, null, null).enqueue(new PaprikaSimpleCallback<TransactionConfirmation>() {
                @Override
                public void onSuccess(Call<Result<TransactionConfirmation>> call, Response<Result<TransactionConfirmation>> response, Result<TransactionConfirmation> result, TransactionConfirmation confirmation) {
                    ProductPaymentMethodActivity.start(PlnPostpaidActivity.this, requestCode, getString(R.string.track_property_show_payment_methods_source_pln_postpaid), code, confirmation);
                }

                // Every outcome other than success hides the loading message; API and network
                // errors are also shown to the user, while an empty response is not.
                @Override
                public void onNoContent(Call<Result<TransactionConfirmation>> call, Response<Result<TransactionConfirmation>> response) {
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
    }

    /**
     * Shows the keyboard for every user but requests history only when a user is logged in; an
     * empty response or any failure leaves the input without suggestions.
     */
    private void loadProductHistory() {
        this.showKeyboard(inputView);
        if (getCurrentUser() != null) {
            PaprikaApi.getRepository(ProductRepository.class).getProductHistory("pln_postpaid").enqueue(new PaprikaSimpleCallback<List<ProductHistory>>() {
                @Override
                public void onSuccess(Call<Result<List<ProductHistory>>> call, Response<Result<List<ProductHistory>>> response, Result<List<ProductHistory>> result, final List<ProductHistory> product) {
                    setupAutoComplete(product);
                }

                @Override
                public void onNoContent(Call<Result<List<ProductHistory>>> call, Response<Result<List<ProductHistory>>> response) { }

                @Override
                public void onFailure(Call<Result<List<ProductHistory>>> call, ApiError error) { }

                @Override
                public void onFailed(Call<Result<List<ProductHistory>>> call, Throwable throwable) { }
            });
        }
    }

    /**
     * A threshold of 0 lets the dropdown open with empty input, so a tap or focus shows every past
     * entry. refilter runs when the input already has focus, because the focus listener below only
     * reacts to later focus changes.
     */
    private void setupAutoComplete(final List<ProductHistory> productHistoryList) {
        List<AutoCompleteObject> objectList = AutoCompleteObject.convertTransactionHistoryToAutoCompleteObject(productHistoryList);
        AutoCompleteAdapter adapter = new AutoCompleteAdapter(this, objectList, true);
        inputView.setAdapter(adapter);
        inputView.setThreshold(0);

        inputView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                inputView.showDropDown();
            }
        });

        inputView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b && isLoggedIn()) {
                    inputView.showDropDown();
                }
            }
        });

        if (inputView.isFocused()) {
            inputView.refilter();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.removeCanTouchWhenShowKeyboardView(nextButtonView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning from the payment screen logs the screen view again.
        initLayout();
    }

    @Override
    public void initLayout() {
        HashMap<String, Object> properties = new HashMap<>();
        properties.put("Source", source);
        Analytics.logEventWithProperties(getString(R.string.track_screen_product_pln_postpaid), properties, getAnalyticsType());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from the payment screen closes this screen; a cancel or any other
        // request code leaves it open for another number.
        if (requestCode == this.requestCode && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
