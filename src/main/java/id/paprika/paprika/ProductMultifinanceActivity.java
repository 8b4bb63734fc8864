package id.paprika.paprika;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import id.paprika.paprika.adapter.query.AutoCompleteAdapter;
import id.paprika.paprika.adapter.query.ProductOperatorAdapter;
import id.paprika.paprika.api.PaprikaApi;
import id.paprika.paprika.api.PaprikaApiRecyclerAdapter;
import id.paprika.paprika.api.PaprikaSimpleCallback;
import id.paprika.paprika.api.exception.ApiError;
import id.paprika.paprika.api.model.AutoCompleteObject;
import id.paprika.paprika.api.model.PaprikaObjectInterface;
import id.paprika.paprika.api.model.ProductHistory;
import id.paprika.paprika.api.model.ProductOperator;
import id.paprika.paprika.api.model.TransactionConfirmation;
import id.paprika.paprika.api.model.result.Result;
import id.paprika.paprika.api.repository.ProductRepository;
import id.paprika.paprika.api.repository.TransactionRepository;
import id.paprika.paprika.base.BaseActivity;
import id.paprika.paprika.helper.ErrorMessages;
import id.paprika.paprika.helper.TextFormatter;
import id.paprika.paprika.service.Analytics;
import id.paprika.paprika.view.CustomAutoCompleteTextView;
import id.paprika.paprika.view.LoadingView;
import id.paprika.paprika.view.PaprikaTextInputLayout;

import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class ProductMultifinanceActivity extends BaseActivity {

    /**
     * Wraps the operator list and switches between its loading, content, empty and error states;
     * tapping its error state reloads only the operators.
     */
    @BindView(R.id.loading_view)
    protected LoadingView loadingView;

    /**
     * Customer number field: it is set to numeric input in onCreate and, for logged-in users, gets
     * history suggestions once they arrive.
     */
    @BindView(R.id.multifinance_input)
    protected CustomAutoCompleteTextView inputView;

    /**
     * Shows the empty-input error set by submitOperator; any edit to the field hides it again.
     */
    @BindView(R.id.multifinance_input_layout)
    protected PaprikaTextInputLayout inputLayoutView;

    @BindView(R.id.multifinance_options_container)
    protected View optionsContainer;

    @BindView(R.id.multifinance_options_header)
    protected TextView optionsHeaderView;

    @BindView(R.id.multifinance_options)
    protected RecyclerView optionsView;

    /**
     * Stays null until the first successful operator load, and each later successful load replaces
     * it with a new adapter.
     */
    private ProductOperatorAdapter operatorAdapter;

    /**
     * Sent with the payment-method launch; onActivityResult compares the incoming code against it
     * to recognise that screen's reply.
     */
    private int requestCode = 11;
    /**
     * Analytics source sent with every screen event; it stays null when the intent has neither a
     * source extra nor the matching deep link.
     */
    private String source;

    /**
     * ButterKnife.bind must follow setContentView, so the annotated fields point at real views
     * before anything below uses them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_multifinance);
        ButterKnife.bind(this);

        setReturnToMainOnBack(true);
        setupToolbar();
        showDefaultToolbar();
        showBackButton();
        setToolbarTitle(getString(R.string.home_menu_multifinance));

        Uri deepLinkData = getIntent().getData();
        // The extra takes priority, so a source passed by the caller is kept even when the intent
        // also carries a URI; only scheme paprika with host multifinance maps to the deep-link
        // source.
        if (getIntent().hasExtra("source")) {
            source = getIntent().getStringExtra("source");
        } else if (deepLinkData != null && deepLinkData.getScheme().equals("paprika") && deepLinkData.getHost().equals("multifinance")) {
            source = getString(R.string.track_property_product_source_deeplink);
        }

        // The list is given a vertical linear layout and nested scrolling is turned off before any
        // adapter is attached.
        optionsView.setLayoutManager(new LinearLayoutManager(this));
        optionsView.setNestedScrollingEnabled(false);

        inputView.setInputType(InputType.TYPE_CLASS_NUMBER);

        // History and operators are requested independently, so suggestions can attach before or
        // after the operator list appears.
        loadHistory();
        loadOperators();

        loadingView.setErrorClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadOperators();
            }
        });

        inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Clearing the error on every edit means it only comes back on the next failed
                // submit.
                inputLayoutView.setErrorEnabled(false);
            }

            @Override
            public void afterTextChanged(Editable editable) {}
        });
        inputView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Done only closes the keyboard on this screen, because submitting happens by
                // tapping an operator; returning false leaves the default editor handling in
                // place.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    hideKeyboard();
                }
                return false;
            }
        });
    }

    /**
     * Requests the operators for the multifinance category and shows them, the empty placeholder,
     * or an error; reset runs first so the first load and every retry start from the same view
     * state.
     */
    private void loadOperators() {
        loadingView.reset();

        PaprikaApi.getRepository(ProductRepository.class)
                .getProductOperators("multifinance")
                .enqueue(new PaprikaSimpleCallback<List<ProductOperator>>() {
                    @Override
                    public void onSuccess(Call<Result<List<ProductOperator>>> call, Response<Result<List<ProductOperator>>> response, Result<List<ProductOperator>> result, List<ProductOperator> data) {
                        // An empty list counts as a valid answer and gets the empty placeholder
                        // rather than an error with retry.
                        if (!data.isEmpty()) {
                            loadingView.showContent();
                            operatorAdapter = new ProductOperatorAdapter(ProductMultifinanceActivity.this, "multifinance", data);
                            operatorAdapter.setItemClickListener(new PaprikaApiRecyclerAdapter.OnItemClickListener() {
                                @Override
                                public void onItemClick(PaprikaObjectInterface item) {
                                    // The cast holds because this adapter is built from
                                    // ProductOperator data.
                                    ProductOperator productOperator = (ProductOperator)item;
                                    onOperatorSelected(productOperator);
                                }

                                public void onOperatorSelected(ProductOperator productOperator) {
                                    submitOperator(productOperator);
                                }
                            });
                            optionsView.setAdapter(operatorAdapter);
                            operatorAdapter.loadObjects();

                            // The keyboard opens on the input only once operators are showing, so
                            // the user types the number and then picks an operator.
                            showKeyboard(inputView);
                        } else {
                            loadingView.showEmpty(getString(R.string.empty_product_option_message), null, R.drawable.empty_product_option_icon);
                        }
                    }

                    @Override
                    public void onNoContent(Call<Result<List<ProductOperator>>> call, Response<Result<List<ProductOperator>>> response) {
                        // No content is shown as a generic error, passing 1 like onFailure; only a
                        // thrown failure in onFailed passes 0.
                        loadingView.showError(getString(R.string.something_went_wrong), 1);
                    }

                    @Override
                    public void onFailure(Call<Result<List<ProductOperator>>> call, ApiError error) {
                        loadingView.showError(ErrorMessages.getErrorMessage(ProductMultifinanceActivity.this, error), 1);
                    }

                    @Override
                    public void onFailed(Call<Result<List<ProductOperator>>> call, Throwable t) {
                        loadingView.showError(ErrorMessages.getErrorMessage(ProductMultifinanceActivity.this, t), 0);
                    }
                });
    }

    /**
     * The guards run in order, so a logged-out user sees the onboarding dialog even when the field
     * is empty; only after both pass does the bill check start.
     */
    private void submitOperator(final ProductOperator operator) {
        if (getCurrentUser() == null) {
            showDialogWithOnboarding(ProductMultifinanceActivity.this, getString(R.string.login_to_continue), getString(R.string.track_property_onboarding_source_product_multifinance));
            return;
        }

        // The input is trimmed, so text of only spaces becomes "" and gets the empty-input error
        // instead of being sent.
        final String input = inputView.getText().toString().trim();
        if (input.isEmpty()) {
            inputLayoutView.setErrorEnabled(true);
            inputLayoutView.setError(getString(R.string.error_empty_input));
            return;
        }

        // The loading message is hidden in every non-success callback; on success it is left up
        // while the payment screen opens.
        showMessageRes(R.string.loading);
        // The operator's code and the trimmed input are combined into one code, and the same value
        // is passed on to the payment screen so both screens refer to the same transaction.
        final String transactionCode = TextFormatter.buildPpCode(operator.getCode(), input);
        PaprikaApi.getProductTransactionRepository(TransactionRepository.class)
                .checkTransaction(transactionCode, null, null)
                .enqueue(new PaprikaSimpleCallback<TransactionConfirmation>() {
                    @Override
                    public void onSuccess(Call<Result<TransactionConfirmation>> call, Response<Result<TransactionConfirmation>> response, Result<TransactionConfirmation> result, TransactionConfirmation data) {
                        // Started for result with requestCode, so onActivityResult can close this
                        // screen once payment succeeds.
                        ProductPaymentMethodActivity.start(ProductMultifinanceActivity.this, requestCode, getString(R.string.track_property_show_payment_methods_source_multifinance), transactionCode, data);
                    }

                    @Override
                    public void onNoContent(Call<Result<TransactionConfirmation>> call, Response<Result<TransactionConfirmation>> response) {
                        // No content only hides the loader and shows no message.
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

    /**
     * Only logged-in users get history; empty replies and both kinds of failure are ignored, so
     * the input simply stays without suggestions.
     */
    private void loadHistory() {
        if (getCurrentUser() != null) {
            PaprikaApi.getRepository(ProductRepository.class)
                    .getProductHistory("multi_finance")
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
     * Turns past transactions into suggestions on the input; a threshold of 0 lets the drop-down
     * open with nothing typed, so a click or focus shows the whole history.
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
                // Login is checked at the moment focus arrives, not when the listener was set.
                if (hasFocus && isLoggedIn()) {
                    inputView.showDropDown();
                }
            }
        });

        // If the field already has focus when history arrives, the list is filtered on any text
        // typed before the response.
        if (inputView.isFocused()) {
            inputView.refilter();
        }
    }

    // Close this screen once the payment flow reports success.
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the request code and RESULT_OK must match, so a cancelled payment or any other
        // request leaves this screen open.
        if (requestCode == this.requestCode && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onResume() {
        // Logging from onResume records every return to the screen, not just the first open.
        super.onResume();
        initLayout();
    }

    @Override
    public void initLayout() {
        HashMap<String, Object> map = new HashMap<>();
        // Source may be null here and is put into the map as it is.
        map.put("Source", source);
        Analytics.logEventWithProperties(getString(R.string.track_screen_product_multifinance), map, getAnalyticsType());
    }

}
