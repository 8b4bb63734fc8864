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

public class ProductTvPostpaidActivity extends BaseActivity {

    @BindView(R.id.loading_view)
    protected LoadingView loadingView;
    @BindView(R.id.tv_postpaid_input)
    protected CustomAutoCompleteTextView inputView;
    @BindView(R.id.tv_postpaid_input_layout)
    protected PaprikaTextInputLayout inputLayoutView;
    @BindView(R.id.tv_postpaid_options_container)
    protected View optionsContainer;
    @BindView(R.id.tv_postpaid_options_header)
    protected TextView optionsHeaderView;
    @BindView(R.id.tv_postpaid_options)
    protected RecyclerView optionsView;

    private ProductOperatorAdapter operatorAdapter;
    /**
     * Stays null when there is no "source" extra and no matching deep link; initLayout then logs a
     * null "Source".
     */
    private String source;
    /**
     * onActivityResult compares against this value to know the payment flow finished successfully.
     */
    private int paymentRequestCode = 11;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_tv_postpaid);
        ButterKnife.bind(this);

        setReturnToMainOnBack(true);

        setupToolbar();
        showDefaultToolbar();
        showBackButton();
        setToolbarTitle(getString(R.string.home_menu_tv_postpaid));

        Intent intent = getIntent();
        Uri data = intent.getData();
        // An explicit extra takes priority over the deep link; the deep link counts only for
        // scheme "paprika" with host "tvpostpaid".
        if (intent.hasExtra("source")) {
            source = intent.getStringExtra("source");
        } else if (data != null && data.getScheme().equals("paprika") && data.getHost().equals("tvpostpaid")) {
            source = getString(R.string.track_property_product_source_deeplink);
        }

        optionsView.setLayoutManager(new LinearLayoutManager(this));
        optionsView.setNestedScrollingEnabled(false);

        // Numeric keyboard, since the input is a customer number.
        inputView.setInputType(InputType.TYPE_CLASS_NUMBER);

        // Both loads are async and independent, so their order does not matter; history can arrive
        // before or after the operators.
        loadProductHistory();
        loadOperators();

        // Retry reloads only the operator list, because the loading view stands in for that list;
        // a failed history load is never retried.
        loadingView.setErrorClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadOperators();
            }
        });

        inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Any edit clears the "empty input" error set by checkOperatorTransaction.
                inputLayoutView.setErrorEnabled(false);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        inputView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                if (i == EditorInfo.IME_ACTION_DONE) {
                    hideKeyboard();
                }
                // Returns false even for DONE, so the editor's default handling still runs after
                // the keyboard is hidden.
                return false;
            }
        });
    }

    private void loadOperators() {
        // Returns the loading view to its loading state before each attempt, including retries
        // from the error view.
        loadingView.reset();

        // Operators are requested with the key "tvpostpaid", while loadProductHistory uses
        // "tv_postpaid"; each key is passed to its own endpoint as written.
        Call<Result<List<ProductOperator>>> operatorCall = PaprikaApi.getRepository(ProductRepository.class).getProductOperators("tvpostpaid");

        operatorCall.enqueue(new PaprikaSimpleCallback<List<ProductOperator>>() {
            @Override
            public void onSuccess(Call<Result<List<ProductOperator>>> call, Response<Result<List<ProductOperator>>> response, Result<List<ProductOperator>> meta, List<ProductOperator> operators) {
                onOperatorsLoaded(call, response, meta, operators);
            }


            public void onOperatorsLoaded(Call<Result<List<ProductOperator>>> call, Response<Result<List<ProductOperator>>> response, Result<List<ProductOperator>> meta, List<ProductOperator> operators) {
                // An empty list shows the empty state instead of an empty adapter, and the
                // keyboard is not opened.
                if (!operators.isEmpty()) {
                    loadingView.showContent();

                    // Each successful load builds a new adapter that replaces the previous one,
                    // for example after a retry.
                    operatorAdapter = new ProductOperatorAdapter(ProductTvPostpaidActivity.this, "tvpostpaid", operators);
                    operatorAdapter.setItemClickListener(new PaprikaApiRecyclerAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(PaprikaObjectInterface item) {
                            onOperatorClicked((ProductOperator) item);
                        }

                        public void onOperatorClicked(ProductOperator operator) {
                            checkOperatorTransaction(operator);
                        }
                    });

                    optionsView.setAdapter(operatorAdapter);
                    // Objects are loaded only after the adapter is attached, so the RecyclerView
                    // can show them.
                    operatorAdapter.loadObjects();
                    // The number field gets focus and the keyboard once operators can be picked;
                    // if history already arrived, the focus listener can open the suggestions.
                    showKeyboard(inputView);
                } else {
                    loadingView.showEmpty(getString(R.string.empty_product_option_message), null, R.drawable.empty_product_option_icon);
                }
            }

            @Override
            public void onNoContent(Call<Result<List<ProductOperator>>> call, Response<Result<List<ProductOperator>>> response) {
                // A response with no content counts as an error, unlike the empty-list case, which
                // counts as a valid empty result.
                loadingView.showError(getString(R.string.something_went_wrong), 1);
            }

            @Override
            public void onFailure(Call<Result<List<ProductOperator>>> call, ApiError error) {
                loadingView.showError(ErrorMessages.getErrorMessage(ProductTvPostpaidActivity.this, error), 1);
            }

            @Override
            public void onFailed(Call<Result<List<ProductOperator>>> call, Throwable t) {
                loadingView.showError(ErrorMessages.getErrorMessage(ProductTvPostpaidActivity.this, t), 0);
            }
        });
    }

    private void checkOperatorTransaction(ProductOperator operator) {
        // Guests get the onboarding dialog instead of a check; the typed input stays in the field.
        if(getCurrentUser() == null){
            showDialogWithOnboarding(
                    ProductTvPostpaidActivity.this,
                    getString(R.string.login_to_continue),
                    getString(R.string.track_property_onboarding_source_product_tv_postpaid)
            );
        } else {
            // Trimmed, so input made only of whitespace counts as empty.
            String inputText = inputView.getText().toString().trim();
            if (inputText.isEmpty()) {
                inputLayoutView.setErrorEnabled(true);
                inputLayoutView.setError(getString(R.string.error_empty_input));
            } else {
                // Each non-success callback below hides this loading message. On success,
                // ProductPaymentMethodActivity.start hides it, either at once or after the single
                // method is confirmed.
                showMessageRes(R.string.loading);

                final String operatorCode = operator.getCode();
                final String input = inputText;
                // The same ppCode is used for the check and later passed on as the token of the
                // payment flow.
                final String ppCode = TextFormatter.buildPpCode(operatorCode, input);

                Call<Result<TransactionConfirmation>> checkTransaction = PaprikaApi.getProductTransactionRepository(TransactionRepository.class).checkTransaction(ppCode, null, null);

                checkTransaction.enqueue(new PaprikaSimpleCallback<TransactionConfirmation>() {
                    @Override
                    public void onSuccess(Call<Result<TransactionConfirmation>> call, Response<Result<TransactionConfirmation>> response, Result<TransactionConfirmation> meta, TransactionConfirmation result) {
                        onTransactionLoaded(call, response, meta, result);
                    }

                    public void onTransactionLoaded(Call<Result<TransactionConfirmation>> call, Response<Result<TransactionConfirmation>> response, Result<TransactionConfirmation> meta, TransactionConfirmation transactionConfirmation) {
                        // start sends empty extras maps, so no product or tracking extras reach
                        // the payment screens from here.
                        ProductPaymentMethodActivity.start(ProductTvPostpaidActivity.this,
                                paymentRequestCode,
                                ProductTvPostpaidActivity.this.getString(R.string.track_property_show_payment_methods_source_tv_postpaid),
                                ppCode,
                                transactionConfirmation);
                    }

                    @Override
                    public void onNoContent(Call<Result<TransactionConfirmation>> call, Response<Result<TransactionConfirmation>> response) {
                        // No content only hides the loading message and shows no error, so the tap
                        // looks like it did nothing.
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
    }

    private void loadProductHistory() {
        // Guests make no history request, so they never get suggestions or the dropdown listeners
        // below.
        if (getCurrentUser() != null) {
            Call<Result<List<ProductHistory>>> productHistory = PaprikaApi.getRepository(ProductRepository.class).getProductHistory("tv_postpaid");

            productHistory.enqueue(new PaprikaSimpleCallback<List<ProductHistory>>() {
                @Override
                public void onSuccess(Call<Result<List<ProductHistory>>> call, Response<Result<List<ProductHistory>>> response, Result<List<ProductHistory>> meta, List<ProductHistory> productHistories) {
                    onHistoryLoaded(call, response, meta, productHistories);
                }

                public void onHistoryLoaded(Call<Result<List<ProductHistory>>> call, Response<Result<List<ProductHistory>>> response, Result<List<ProductHistory>> meta, List<ProductHistory> productHistories) {
                    showHistorySuggestions(productHistories);
                }

                // All history failures are ignored; the input still works, just without
                // suggestions.
                @Override
                public void onNoContent(Call<Result<List<ProductHistory>>> call, Response<Result<List<ProductHistory>>> response) {

                }

                @Override
                public void onFailure(Call<Result<List<ProductHistory>>> call, ApiError error) {

                }

                @Override
                public void onFailed(Call<Result<List<ProductHistory>>> call, Throwable t) {

                }
            });
        }
    }

    private void showHistorySuggestions(List<ProductHistory> productHistoryList) {
        // History entries are turned into autocomplete items and shown through an adapter; the
        // true flag passed in is handled inside AutoCompleteAdapter.
        List<AutoCompleteObject> adapterObjects = AutoCompleteObject.convertTransactionHistoryToAutoCompleteObject(productHistoryList);
        AutoCompleteAdapter autoCompleteAdapter = new AutoCompleteAdapter(this, adapterObjects, true);
        inputView.setAdapter(autoCompleteAdapter);
        // A threshold of 0 lets the dropdown open while the field is still empty, so history shows
        // before typing.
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
                // Opens suggestions when focus is gained, but only while the user is still logged
                // in at that moment.
                if (b && isLoggedIn()) {
                    inputView.showDropDown();
                }
            }
        });
        // If the field already had focus when the history arrived, refiltering fills the dropdown
        // right away instead of waiting for the next focus change.
        if (inputView.isFocused()) {
            inputView.refilter();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other results, such as a cancel, leave the user here so they can pick another operator
        // or number.
        if (requestCode == paymentRequestCode && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the screen-view event is logged each time the screen returns to
        // the foreground, not only on creation.
        initLayout();
    }


    @Override
    public void initLayout() {
        HashMap<String, Object> payload = new HashMap<>();
        payload.put("Source", source);
        Analytics.logEventWithProperties(getString(R.string.track_screen_product_tv_postpaid), payload, getAnalyticsType());
    }
}
