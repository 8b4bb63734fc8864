/*
 * Collects a region and a customer ID for the "pdam" product, asks the server to check the
 * transaction, and opens the payment screen. onCreate binds views, wires listeners, then starts
 * two independent requests: product options, which feed the region suggestions and the
 * name-to-code lookup, and purchase history, which feeds the customer ID suggestions. submit
 * validates both inputs, builds a code from selectedRegionCode and the customer ID, and on a
 * confirmed check starts the payment screen with requestCode. When that screen returns RESULT_OK,
 * this activity finishes with RESULT_OK too. selectedRegionCode is shared state: it is set by
 * picking a suggestion or by a name match in submit, and cleared on every region edit.
 */
package id.paprika.paprika;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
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
import id.paprika.paprika.api.model.ProductOption;
import id.paprika.paprika.api.model.TransactionConfirmation;
import id.paprika.paprika.api.model.result.ProductOptionResult;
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

public class PDAMActivity extends BaseActivity {

    @BindView(R.id.pdam_region_input_layout)
    protected PaprikaTextInputLayout regionInputLayoutView;

    @BindView(R.id.pdam_region_input)
    protected CustomAutoCompleteTextView regionInputView;

    @BindView(R.id.pdam_customer_id_input_layout)
    protected PaprikaTextInputLayout customerIdInputLayoutView;

    @BindView(R.id.pdam_customer_id_input)
    protected CustomAutoCompleteTextView customerIdInputView;

    @BindView(R.id.pdam_next)
    protected Button nextButtonView;

    @BindView(R.id.pdam_loading_view)
    protected LoadingView loadingView;

    /**
     * Passed to the payment screen and compared in onActivityResult, so both places must keep
     * using this field.
     */
    private int requestCode = 12;

    /**
     * Holds the latest options request; it is replaced on each retry from the loading view.
     */
    Call<ProductOptionResult> optionsCall;
    ProductRepository productRepository;
    /**
     * Stays null until a non-empty options response arrives; submit, isKnownRegion and
     * dispatchTouchEvent all depend on that null state.
     */
    List<ProductOption> productOptions;

    /**
     * Null means no region code is resolved yet. Every region text change resets it, and
     * onItemClick sets it again after a suggestion is picked.
     */
    private String selectedRegionCode;
    /**
     * Sent as the "Source" analytics property. It stays null when there is neither a "source"
     * extra nor a matching deeplink.
     */
    private String source;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdam);
        ButterKnife.bind(this);

        setReturnToMainOnBack(true);
        // Paired with the removal in onDestroy.
        addCanTouchWhenShowKeyboardView(nextButtonView);

        setupToolbar();
        showDefaultToolbar();

        setToolbarTitle(getString(R.string.home_menu_pdam));
        showBackButton();
        Uri deeplink = getIntent().getData();
        // An explicit "source" extra wins. The deeplink value is used only when the scheme is
        // paprika and the host is pdam.
        if (getIntent().hasExtra("source")) {
            source = getIntent().getStringExtra("source");
        } else if (deeplink != null && deeplink.getScheme().equals("paprika") && deeplink.getHost().equals("pdam")) {
            source = getString(R.string.track_property_product_source_deeplink);
        }
        nextButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        customerIdInputView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submit();
                }
                // Returning false leaves the action unconsumed, so the default editor handling
                // still runs after submit.
                return false;
            }
        });
        customerIdInputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clears the empty-input error as soon as the user types again.
                customerIdInputLayoutView.setErrorEnabled(false);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        regionInputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                regionInputLayoutView.setErrorEnabled(false);
                // Any edit makes a previously picked code stale, so submit must resolve it again
                // by exact name.
                selectedRegionCode = null;
            }

            @Override
            public void afterTextChanged(Editable s) {
            }});
        loadingView.setErrorClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry repeats only the options request; history is not reloaded.
                loadProductOptions();
            }
        });

        // Both requests run in parallel and may finish in either order, because each one
        // configures a different input.
        loadProductOptions();
        loadProductHistory();
    }

    private void loadProductOptions() {
        // Resets the loading view before each attempt, including retries.
        loadingView.reset();
        productRepository = PaprikaApi.getRepository(ProductRepository.class);
        optionsCall = productRepository.getProductOptions("pdam", null);
        optionsCall.enqueue(new ApiCallback() {

            @Override
            public void onSuccess(Call call, Response response, Result result, Object o) {
                onOptionsLoaded(call, response, (ProductOptionResult) result, (List) o);
            }

            public void onOptionsLoaded(Call<ProductOptionResult> call, Response<ProductOptionResult> response, ProductOptionResult meta, List<ProductOption> productOptions) {
                // A non-empty list is stored and enables the region input. An empty one shows the
                // empty state, so the region input never gets an adapter.
                if (!productOptions.isEmpty()) {
                    loadingView.showContent();
                    PDAMActivity.this.productOptions = productOptions;
                    setupRegionInput();
                } else {
                    loadingView.showEmpty(getString(R.string.empty_product_option_message), null, R.drawable.empty_product_option_icon);
                }
            }

            @Override
            public void onNoContent(Call call, Response response) {
                // An empty body is reported as an error, with the same error type as an API
                // failure.
                loadingView.showError(getString(R.string.something_went_wrong), 1);
            }

            @Override
            public void onFailure(Call call, ApiError apiError) {
                loadingView.showError(ErrorMessages.getErrorMessage(PDAMActivity.this, apiError), 1);
            }

            @Override
            public void onFailed(Call call, Throwable t) {
                // Network or parse throwables use a different error type from API errors.
                loadingView.showError(ErrorMessages.getErrorMessage(PDAMActivity.this, t), 0);
            }
        });
    }

    private void setupRegionInput() {
        showKeyboard(regionInputView);
        AutoCompleteAdapter adapter = new AutoCompleteAdapter(this, AutoCompleteObject.convertProductOptionToAutoCompleteObject(productOptions), true);
        adapter.setPrefixMatch(false);
        regionInputView.setAdapter(adapter);
        // AutoCompleteTextView treats values of 0 or less as 1. The full list is shown by the
        // explicit showDropDown calls on click and focus.
        regionInputView.setThreshold(0);
        regionInputView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                regionInputView.showDropDown();
            }
        });
        regionInputView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // When the user is not logged in, focus changes do nothing. When logged in,
                // gaining focus opens the list, and losing it clears any text that is not an exact
                // option name.
                if (isLoggedIn()) {
                    if (hasFocus && isLoggedIn()) {
                        regionInputView.showDropDown();
                    } else {
                        if (!isKnownRegion(regionInputView.getText().toString(), productOptions)) {
                            regionInputView.setText(null);
                        }
                    }
                }

            }
        });
        regionInputView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reset first, so a null item leaves no stale code behind.
                selectedRegionCode = null;
                AutoCompleteObject obj = (AutoCompleteObject) parent.getItemAtPosition(position);
                if (obj != null) {
                    selectedRegionCode = obj.getCode();
                    // Moves the user on to the customer ID as soon as a region is chosen.
                    customerIdInputView.requestFocus();
                }
            }
        });

        // The focus listener only fires on later focus changes, so an input that already has focus
        // needs its list opened here.
        if (regionInputView.isFocused()) {
            regionInputView.showDropDown();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Runs before super, so the touch is still delivered. Touching outside the focused region
        // input discards text that matches no option, for example a half-typed name.
        if (getCurrentFocus() == regionInputView && isTouchOutside(ev, regionInputView)) {
            if (!isKnownRegion(regionInputView.getText().toString(), productOptions)) {
                regionInputView.setText(null);
                regionInputView.dismissDropDown();
            }
        }

        return super.dispatchTouchEvent(ev);
    }

    private void loadProductHistory() {
        // Uses a local repository and call, separate from the options fields.
        ProductRepository productRepository = PaprikaApi.getRepository(ProductRepository.class);
        Call<Result<List<ProductHistory>>> productHistory = productRepository.getProductHistory("pdam");
        productHistory.enqueue(new PaprikaSimpleCallback() {
            @Override
            public void onSuccess(Call call, Response response, Result result, Object o) {
                onHistoryLoaded(call, response, result, (List) o);
            }

            public void onHistoryLoaded(Call<Result<List<ProductHistory>>> call, Response<Result<List<ProductHistory>>> response, Result<List<ProductHistory>> result, List<ProductHistory> data) {
                showCustomerHistory(data);
            }

            // History failures are silent: the customer ID input simply has no suggestions.
            @Override
            public void onNoContent(Call call, Response response) {
            }

            @Override
            public void onFailure(Call call, ApiError apiError) {
            }

            @Override
            public void onFailed(Call call, Throwable t) {
            }
        });
    }

    private void showCustomerHistory(List<ProductHistory> data) {
        AutoCompleteAdapter adapter = new AutoCompleteAdapter(this, AutoCompleteObject.convertTransactionHistoryToAutoCompleteObject(data), true);
        customerIdInputView.setAdapter(adapter);
        customerIdInputView.setThreshold(0);
        customerIdInputView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customerIdInputView.showDropDown();
            }
        });
        customerIdInputView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // As with the region input, suggestions open only for a logged-in user.
                if (hasFocus && isLoggedIn()) {
                    customerIdInputView.showDropDown();
                }
            }
        });

        // Opens the list at once if the input already had focus before the history arrived.
        if (customerIdInputView.isFocused() && isLoggedIn()) {
            customerIdInputView.showDropDown();
        }
    }

    private void submit() {
        // Without a current user, an onboarding dialog is shown instead of validating.
        if (getCurrentUser() != null) {
            boolean validData = true;

            // The customer ID is checked before the region. If both are empty, both errors show
            // and focus ends on the region input, because it requests focus last.
            if (customerIdInputView.getText().toString().isEmpty()) {
                customerIdInputLayoutView.setErrorEnabled(true);
                customerIdInputLayoutView.setError(getString(R.string.error_empty_input));
                customerIdInputView.requestFocus();
                validData = false;
            }
            if (productOptions == null) {
                // Until options load, any typed region counts as unknown, as in dispatchTouchEvent.
                regionInputView.setText(null);
            }
            // When productOptions is null, the reset above empties the text, so this error branch
            // runs and the loop below never sees a null list.
            if (regionInputView.getText().toString().isEmpty()) {
                regionInputLayoutView.setErrorEnabled(true);
                regionInputLayoutView.setError(getString(R.string.error_empty_input));
                regionInputView.requestFocus();
                validData = false;
            } else if (selectedRegionCode == null) {
                // No suggestion was picked: resolve the code from the typed region name
                for (ProductOption data : productOptions) {
                    // The match is exact and case-sensitive, and the first option with that name
                    // supplies the code.
                    if (data.getName().equals(regionInputView.getText().toString())) {
                        selectedRegionCode = data.getCode();
                        break;
                    }
                }
            }

            // This is true only when both inputs passed their checks; otherwise no request is
            // sent.
            if (validData) {
                showMessageRes(R.string.loading);
                final String ppCode = TextFormatter.buildPpCode(selectedRegionCode, customerIdInputView.getText().toString());
                // Transaction checks go through a different repository getter from the product
                // lookups.
                final TransactionRepository transactionRepository = PaprikaApi.getProductTransactionRepository(TransactionRepository.class);
                Call<Result<TransactionConfirmation>> call = transactionRepository.checkTransaction(ppCode, null, null);
                call.enqueue(new PaprikaSimpleCallback() {
                    @Override
                    public void onSuccess(Call call, Response response, Result result, Object o) {
                        onTransactionConfirmed(call, response, result, (TransactionConfirmation) o);
                    }

                    public void onTransactionConfirmed(Call<Result<TransactionConfirmation>> call, Response<Result<TransactionConfirmation>> response, Result<TransactionConfirmation> result, TransactionConfirmation data) {
                        // Passing requestCode lets onActivityResult recognise this screen's
                        // result.
                        ProductPaymentMethodActivity.start(PDAMActivity.this, requestCode, getString(R.string.track_property_show_payment_methods_source_pdam), ppCode, data);
                    }

                    @Override
                    public void onNoContent(Call call, Response response) {
                        // No content only clears the loading message; no error is shown.
                        hideLoading();
                    }

                    @Override
                    public void onFailure(Call call, ApiError apiError) {
                        hideLoading();
                        showApiError(apiError);
                    }

                    @Override
                    public void onFailed(Call call, Throwable t) {
                        hideLoading();
                        showThrowableError(t);
                    }
                });
            }
        } else {
            showDialogWithOnboarding(this, getString(R.string.login_to_continue),
                    getString(R.string.track_property_onboarding_source_product_pdam));
        }
    }

    /**
     * Returns true only for an exact match with an option name. A null list gives false, so any
     * text counts as unknown before options load.
     */
    private boolean isKnownRegion(String input, List<ProductOption> data) {
        if (data != null) {
            for (ProductOption productOption : data) {
                if (input.equals(productOption.getName())) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a RESULT_OK from the payment screen started by submit closes this screen, passing
        // RESULT_OK up to its own caller.
        if (requestCode == this.requestCode && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in onCreate.
        removeCanTouchWhenShowKeyboardView(nextButtonView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The screen event is logged on every resume, including returns from the payment screen.
        initLayout();

    }

    @Override
    public void initLayout() {
        HashMap<String, Object> eventProperties = new HashMap<>();
        // Source may be null; the key is still added.
        eventProperties.put("Source", source);
        Analytics.logEventWithProperties(getString(R.string.track_screen_product_pdam), eventProperties, getAnalyticsType());
    }
}
