/*
 * Runs the Bolt product purchase screen, which has a list of options loaded through
 * ProductOptionAdapter, an input field that suggests past Bolt purchases, and a checkout step.
 * onCreate binds the views, picks the tracking source, then starts the options load and the
 * history load. Choosing an option calls startTransaction, which checks login and input, sends the
 * option code and typed value to the transaction check, and on success opens the payment method
 * screen. A RESULT_OK from that screen finishes this one with RESULT_OK too, and each resume logs
 * a screen event with the source.
 */
package id.paprika.paprika;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import id.paprika.paprika.adapter.query.AutoCompleteAdapter;
import id.paprika.paprika.adapter.query.ProductOptionAdapter;
import id.paprika.paprika.api.PaprikaApi;
import id.paprika.paprika.api.PaprikaApiRecyclerAdapter;
import id.paprika.paprika.api.PaprikaSimpleCallback;
import id.paprika.paprika.api.exception.ApiError;
import id.paprika.paprika.api.model.AutoCompleteObject;
import id.paprika.paprika.api.model.PaprikaObjectInterface;
import id.paprika.paprika.api.model.ProductHistory;
import id.paprika.paprika.api.model.ProductOption;
import id.paprika.paprika.api.model.TransactionConfirmation;
import id.paprika.paprika.api.model.result.Result;
import id.paprika.paprika.api.repository.ProductRepository;
import id.paprika.paprika.api.repository.TransactionRepository;
import id.paprika.paprika.base.BaseActivity;
import id.paprika.paprika.helper.TextFormatter;
import id.paprika.paprika.service.Analytics;
import id.paprika.paprika.view.CustomAutoCompleteTextView;
import id.paprika.paprika.view.LoadingView;
import id.paprika.paprika.view.PaprikaTextInputLayout;

import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class ProductBoltActivity extends BaseActivity {
    @BindView(R.id.bolt_input_layout) protected PaprikaTextInputLayout inputLayoutView;
    @BindView(R.id.bolt_input) protected CustomAutoCompleteTextView inputView;
    @BindView(R.id.bolt_loading_view) protected LoadingView loadingView;
    @BindView(R.id.bolt_options_container) protected View optionsContainer;
    @BindView(R.id.bolt_options) protected RecyclerView optionsView;
    @BindView(R.id.bolt_select_label) protected TextView selectLabel;

    /**
     * A new adapter is created on every loadOptions call, so a retry does not reuse the earlier
     * adapter or its callbacks.
     */
    private ProductOptionAdapter optionAdapter;
    /**
     * Stays null unless a "source" extra is given or the activity is opened through the matching
     * deep link, and the null is still sent with the screen event.
     */
    private String source;
    // Request code for the payment method screen; a successful result closes this screen too
    private int paymentRequestCode = 12;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_bolt);
        // Has to follow setContentView because the annotated views are found in the inflated
        // layout. Every later field use relies on this binding.
        ButterKnife.bind(this);

        this.setReturnToMainOnBack(true);
        this.setupToolbar();
        this.showDefaultToolbar();
        this.setToolbarTitle(getString(R.string.home_menu_bolt));
        this.showBackButton();

        // The tracking source comes from the caller, or marks an opening through the deep link
        Uri data = getIntent().getData();
        if (getIntent().hasExtra("source")) {
            source = getIntent().getStringExtra("source");
        } else if (data != null && data.getScheme().equals("paprika") && data.getHost().equals("bolt")) {
            source = getString(R.string.track_property_product_source_deeplink);
        }

        // Options are loaded whether or not anyone is signed in, while loadHistory does nothing
        // for guests.
        this.loadOptions();
        this.loadHistory();

        optionsView.setLayoutManager(new LinearLayoutManager(this));
        // Nested scrolling is turned off so the option list leaves scrolling to its enclosing
        // layout.
        optionsView.setNestedScrollingEnabled(false);

        inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit, including a picked suggestion, removes the empty-input error raised
                // by startTransaction.
                inputLayoutView.setErrorEnabled(false);
            }
        });

        inputView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if(actionId == EditorInfo.IME_ACTION_DONE) {
                    hideKeyboard();
                }
                // Returning false keeps the default action handling after the keyboard is hidden.
                return false;
            }
        });

        loadingView.setErrorClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The error state's retry reruns the whole options load.
                loadOptions();
            }
        });
    }

    /**
     * Resets the loading view, builds an adapter for the bolt product key, wires the result
     * callback and item clicks, attaches it to the list, and starts loading.
     */
    private void loadOptions() {
        loadingView.reset();
        optionAdapter = new ProductOptionAdapter(this, "bolt", null);
        optionAdapter.setCallback(new ProductOptionAdapter.ProductOptionCallback() {
            @Override
            public void showOptions(List<ProductOption> options, ProductOptionAdapter adapter, String code) {
                // No options shows the empty state. Otherwise the container appears, the content
                // replaces the loading view, and the keyboard opens on the input.
                if (options.isEmpty()) {
                    loadingView.showEmpty(getString(R.string.empty_product_option_message), null, R.drawable.empty_product_option_icon);
                } else {
                    optionsContainer.setVisibility(View.VISIBLE);
                    loadingView.showContent();
                    showKeyboard(inputView);
                }
            }

            @Override
            public void showMessage(String message, ProductOptionAdapter adapter) {
                // Only the error state is shown here, and the options container keeps whatever
                // visibility it already had.
                loadingView.showError(message, 0);
            }
        });

        optionAdapter.setItemClickListener(new PaprikaApiRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(PaprikaObjectInterface object) {
                // This adapter yields product options, so the cast holds, and a tap moves straight
                // to checkout.
                onOptionSelected((ProductOption) object);
            }

            public void onOptionSelected(ProductOption option) {
                startTransaction(option);
            }
        });

        optionsView.setAdapter(optionAdapter);
        optionAdapter.loadObjects();
    }

    /**
     * A guest sees the login dialog and stops there. An empty input shows an inline error and
     * refocuses the field. Only when both checks pass does the loading message appear and the
     * check request go out. Text made only of spaces passes the empty check.
     */
    private void startTransaction(ProductOption option) {
        if (getCurrentUser() == null) {
            String message = getString(R.string.login_to_continue);
            String loginSource = getString(R.string.track_property_onboarding_source_product_bolt);
            this.showDialogWithOnboarding(this, message, loginSource);
            return;
        }

        if (inputView.getText().toString().isEmpty()) {
            inputLayoutView.setErrorEnabled(true);
            inputLayoutView.setError(getString(R.string.error_empty_input));
            showKeyboard(inputView);
            return;
        }

        this.showMessageRes(R.string.loading);

        // Final so the callback below can hand it to the payment screen. It joins the chosen
        // option's code with the typed value.
        final String ppCode = TextFormatter.buildPpCode(option.getCode(), inputView.getText().toString());
        TransactionRepository transactionRepository = PaprikaApi.getProductTransactionRepository(TransactionRepository.class);
        transactionRepository.checkTransaction(ppCode, null, null).enqueue(new PaprikaSimpleCallback() {
            @Override
            public void onSuccess(Call call, Response response, Result result, Object data) {
                // The untyped callback data is cast to the confirmation the payment screen needs.
                onConfirmationReceived(call, response, result, (TransactionConfirmation) data);
            }

            public void onConfirmationReceived(Call<Result<TransactionConfirmation>> call,
                                               Response<Result<TransactionConfirmation>> response,
                                               Result<TransactionConfirmation> result,
                                               TransactionConfirmation confirmation) {
                // Opened for a result under paymentRequestCode, which onActivityResult matches to
                // decide whether to close this screen.
                ProductPaymentMethodActivity.start(ProductBoltActivity.this, paymentRequestCode,
                        getString(R.string.track_property_show_payment_methods_source_bolt), ppCode, confirmation);
            }

            @Override
            public void onNoContent(Call call, Response response) {
                // An empty response only removes the loading message and leaves the user on the
                // option list.
                hideLoading();
            }

            @Override
            public void onFailure(Call call, ApiError apiError) {
                // Both API errors and transport failures hide the loading message before reporting
                // through the base class.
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

    /**
     * Skips guests. For a signed-in user it loads past bolt purchases into the input's
     * suggestions. Empty or failed responses leave the field without suggestions and show nothing.
     */
    private void loadHistory() {
        if (getCurrentUser() == null) return;

        ProductRepository productRepository = PaprikaApi.getRepository(ProductRepository.class);
        productRepository.getProductHistory("bolt").enqueue(new PaprikaSimpleCallback() {
            @Override
            public void onSuccess(Call call, Response response, Result result, Object data) {
                // The untyped data is cast to the purchase history list before being turned into
                // suggestions.
                onHistoryReceived(call, response, result, (List<ProductHistory>) data);
            }

            public void onHistoryReceived(Call<Result<List<ProductHistory>>> call,
                                          Response<Result<List<ProductHistory>>> response,
                                          Result<List<ProductHistory>> result,
                                          List<ProductHistory> history) {
                showHistorySuggestions(history);
            }

            @Override
            public void onNoContent(Call call, Response response) {}

            @Override
            public void onFailure(Call call, ApiError apiError) {}

            @Override
            public void onFailed(Call call, Throwable t) {}
        });
    }

    /**
     * Sets the suggestion adapter on the input and replaces earlier click and focus listeners. A
     * click opens the list unconditionally, and focus opens it only for a logged-in user.
     */
    private void showHistorySuggestions(List<ProductHistory> histories) {
        AutoCompleteAdapter autoCompleteAdapter = new AutoCompleteAdapter(this,
                AutoCompleteObject.convertTransactionHistoryToAutoCompleteObject(histories), true);
        inputView.setAdapter(autoCompleteAdapter);
        inputView.setThreshold(0);
        inputView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputView.showDropDown();
            }
        });
        inputView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Login is rechecked at focus time, since the suggestions belong to the user who
                // was signed in when the history arrived.
                if (hasFocus && isLoggedIn()) {
                    inputView.showDropDown();
                }
            }
        });

        // If the input already has focus when the history arrives, the list is filtered on its text.
        if (inputView.isFocused()) {
            inputView.refilter();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Because this runs on each resume, returning from the payment screen logs the screen
        // event again.
        initLayout();
    }

    @Override
    public void initLayout() {
        // Carries a single Source property, which can be null.
        HashMap<String, Object> properties = new HashMap<>();
        properties.put("Source", source);
        Analytics.logEventWithProperties(this.getString(R.string.track_screen_product_bolt), properties, getAnalyticsType());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Closes this screen only on RESULT_OK from the payment screen and reports RESULT_OK to
        // its own caller. Any other outcome keeps the option list open.
        if (requestCode == paymentRequestCode && resultCode == RESULT_OK)  {
            this.setResult(RESULT_OK);
            finish();
        }
    }

}
