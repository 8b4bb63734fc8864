/*
 * Lets the user pick a bank from a server-provided list and enter a 16-digit card number, checks
 * the bill, and opens the payment method screen. onCreate wires the listeners and starts two
 * requests. loadProductOptions fills the bank dropdown through showProductOptions, and
 * loadProductHistory fills the number dropdown with past entries through setupNumberInput. The
 * bank field listeners, dispatchTouchEvent and onNextClicked share productOptions and
 * selectedBankCode; the code is cleared on every bank text change and set from a chosen or exactly
 * matching option. A RESULT_OK from the payment screen finishes this activity with RESULT_OK as
 * well.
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

import com.redmadrobot.inputmask.MaskedTextChangedListener;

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
import id.paprika.paprika.adapter.query.AutoCompleteAdapter;
import id.paprika.paprika.base.BaseActivity;
import id.paprika.paprika.helper.CreditCardValidator;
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

public class ProductCreditCardActivity extends BaseActivity {
    @BindView(R.id.credit_card_bank_input_layout)
    protected PaprikaTextInputLayout bankInputLayoutView;

    @BindView(R.id.credit_card_bank_input)
    protected CustomAutoCompleteTextView bankInputView;

    @BindView(R.id.credit_card_number_input_layout)
    protected PaprikaTextInputLayout numberInputLayoutView;

    @BindView(R.id.credit_card_number_input)
    protected CustomAutoCompleteTextView numberInputView;

    @BindView(R.id.credit_card_next)
    protected Button nextView;

    @BindView(R.id.loading_view)
    protected LoadingView loadingView;

    /**
     * Replaced on every loadProductOptions call, including retries from the error view.
     */
    ProductRepository productRepository;

    /**
     * The latest options request; each retry overwrites it with a new call.
     */
    Call<ProductOptionResult> optionsCall;

    /**
     * Bank options from the server; stays null until a non-empty response arrives, a case that
     * isBankOption handles by returning false.
     */
    List<ProductOption> productOptions;

    /**
     * Code of the bank picked in the dropdown; any edit of the bank text resets it to null, and
     * onNextClicked then looks for an option whose name equals the typed text.
     */
    private String selectedBankCode;
    /**
     * Passed to the payment method screen and compared again in onActivityResult to recognise its
     * result.
     */
    private int requestCode = 12;

    private String source;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_credit_card);
        ButterKnife.bind(this);

        setReturnToMainOnBack(true);
        // Registered with the base class here and removed again in onDestroy.
        addCanTouchWhenShowKeyboardView(nextView);

        setupToolbar();
        showDefaultToolbar();
        setToolbarTitle(getString(R.string.home_menu_credit_card));
        showBackButton();

        Uri uri = getIntent().getData();
        if (getIntent().hasExtra("source")){
            source = getIntent().getStringExtra("source");
        } else if (uri != null && uri.getScheme().equals("paprika") && uri.getHost().equals("creditcardbill")){
            source = getString(R.string.track_property_product_source_deeplink);
        }



        nextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNextClicked();
            }
        });
        numberInputView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE){
                    onNextClicked();
                }
                // Returning false does not consume the action, so the default handling of the
                // keyboard action still runs after the check.
                return false;
            }
        });
        // Any change to the bank text drops the previous selection and its error. When a dropdown
        // item is chosen, AutoCompleteTextView replaces the text first, which fires this watcher,
        // and only then calls onItemClick, which sets the code again.
        bankInputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                bankInputLayoutView.setErrorEnabled(false);
                selectedBankCode = null;
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        // Formats the number as four groups of four digits; typing 1234567812345678 shows "1234
        // 5678 1234 5678". The only work in the inner watcher is clearing the number error after
        // each edit.
        MaskedTextChangedListener maskTextWatcher = new MaskedTextChangedListener("[0000] [0000] [0000] [0000]", false, numberInputView, new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                numberInputLayoutView.setErrorEnabled(false);
            }
        }, new MaskedTextChangedListener.ValueListener() {
            @Override
            public void onTextChanged(boolean maskFilled, String extractedValue) {

            }
        });
        numberInputView.addTextChangedListener(maskTextWatcher);

        // Retrying from the error view reruns only the options request; the history request is not
        // repeated.
        loadingView.setErrorClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadProductOptions();
            }
        });

        // The two requests run independently, and each callback sets up only its own field.
        loadProductOptions();
        loadProductHistory();
    }


    private void loadProductOptions(){
        // Puts the loading view back before each attempt, including retries.
        loadingView.reset();

        productRepository = PaprikaApi.getRepository(ProductRepository.class);
        optionsCall = productRepository.getProductOptions("creditcardbill", null);
        optionsCall.enqueue(new ApiCallback() {
            @Override
            public void onSuccess(Call call, Response response, Result result, Object productOptions) {
                handleOptions(call, response, (ProductOptionResult) result, (List<ProductOption>) productOptions);
            }

            protected void handleOptions(Call<ProductOptionResult> call, Response<ProductOptionResult> response, ProductOptionResult result, List<ProductOption> productOptions) {
                // A non-empty list shows the content and builds the bank dropdown. An empty list
                // shows the empty state, which has no retry action. No-content and error outcomes
                // show the error view, whose click listener reruns this method.
                if (!productOptions.isEmpty()) {
                    loadingView.showContent();

                    ProductCreditCardActivity.this.productOptions = productOptions;
                    showProductOptions();
                } else {
                    loadingView.showEmpty(getString(R.string.empty_product_option_message), null, R.drawable.empty_product_option_icon);
                }
            }

            @Override
            public void onNoContent(Call call, Response response) {
                loadingView.showError(getString(R.string.something_went_wrong), 1);
            }

            @Override
            public void onFailure(Call call, ApiError error) {
                loadingView.showError(ErrorMessages.getErrorMessage(ProductCreditCardActivity.this, error), 1);
            }

            @Override
            public void onFailed(Call call, Throwable t) {
                loadingView.showError(ErrorMessages.getErrorMessage(ProductCreditCardActivity.this, t), 0);
            }
        });
    }

    private void showProductOptions(){
        // Opens the keyboard on the bank field as soon as options are available.
        showKeyboard(bankInputView);

        final AutoCompleteAdapter adapter = new AutoCompleteAdapter(this, AutoCompleteObject.convertProductOptionToAutoCompleteObject(productOptions), true);
        adapter.setPrefixMatch(false);
        bankInputView.setAdapter(adapter);
        bankInputView.setThreshold(0);
        bankInputView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bankInputView.showDropDown();
            }
        });
        // Only for logged-in users: gaining focus opens the list. Losing focus clears any text
        // that is not exactly an option name, so a partly typed name such as the first few letters
        // of a bank is removed.
        bankInputView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (isLoggedIn()) {
                    if (hasFocus && isLoggedIn()){
                        bankInputView.showDropDown();
                    } else {
                        if (!isBankOption(bankInputView.getText().toString(), productOptions)){
                            bankInputView.setText(null);
                        }
                    }
                }
            }
        });
        // Reads the code from the chosen item and then moves focus to the card number layout.
        bankInputView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedBankCode = null;
                AutoCompleteObject object = (AutoCompleteObject) parent.getItemAtPosition(position);
                if (object != null){
                    selectedBankCode = object.getCode();
                    numberInputLayoutView.requestFocus();
                }
            }
        });

        // If the field already had focus before the options arrived, the focus listener will not
        // fire again, so the list is opened here.
        if (bankInputView.isFocused()){
            bankInputView.showDropDown();
        }
    }

    /**
     * Runs before the touch reaches any view; the touch is always passed on through super, so the
     * clearing below never blocks normal handling.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // A touch outside the bank field clears a name that is not one of the options
        if (getCurrentFocus() == bankInputView) {
            if (isTouchOutside(event, bankInputView)) {
                if (!isBankOption(bankInputView.getText().toString(), productOptions)){
                    bankInputView.setText(null);
                    bankInputView.dismissDropDown();
                }
            }
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Uses a local repository rather than the field. The three non-success outcomes do nothing, so
     * the number field simply gets no history dropdown.
     */
    private void loadProductHistory(){
        ProductRepository productRepository = PaprikaApi.getRepository(ProductRepository.class);
        Call<Result<List<ProductHistory>>> call = productRepository.getProductHistory("credit_card_bill");
        call.enqueue(new PaprikaSimpleCallback() {
            @Override
            public void onSuccess(Call call, Response response, Result result, Object productHistories) {
                handleHistory(call, response, result, (List<ProductHistory>) productHistories);
            }

            protected void handleHistory(Call<Result<List<ProductHistory>>> call, Response<Result<List<ProductHistory>>> response, Result<List<ProductHistory>> result, List<ProductHistory> productHistories) {
                // The number dropdown is built only when the history request succeeds.
                setupNumberInput(productHistories);
            }

            @Override
            public void onNoContent(Call call, Response response) {

            }

            @Override
            public void onFailure(Call call, ApiError error) {

            }

            @Override
            public void onFailed(Call call, Throwable t) {

            }
        });
    }

    private void setupNumberInput(List<ProductHistory> productHistories){
        // The transformer removes every space from a value, for example "1234 5678" becomes
        // "12345678", and leaves null as null.
        final AutoCompleteAdapter adapter = new AutoCompleteAdapter(this, AutoCompleteObject.convertTransactionHistoryToAutoCompleteObject(productHistories), true, new AutoCompleteAdapter.TextTransformer() {
            @Override
            public String transform(String value) {
                return value != null ? value.replace(" ", "").trim() : null;
            }
        });
        numberInputView.setAdapter(adapter);
        numberInputView.setThreshold(0);
        numberInputView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                numberInputView.showDropDown();
            }
        });
        numberInputView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && isLoggedIn()){
                    numberInputView.showDropDown();
                }
            }
        });

        if (numberInputView.isFocused() && isLoggedIn()){
            numberInputView.showDropDown();
        }
    }

    private void onNextClicked(){
        // Without a current user, only the onboarding dialog is shown, and neither field is
        // validated.
        if (getCurrentUser() == null) {
            showDialogWithOnboarding(this, getString(R.string.login_to_continue), getString(R.string.track_property_onboarding_source_product_credit_card));
        } else {
            // Strips the mask spaces, so "1234 5678 1234 5678" becomes "1234567812345678" before
            // validation and before the code is built.
            String accountNumber = numberInputView.getText().toString().replace(" ", "").trim();
            boolean isValidInput;
            if (accountNumber.isEmpty()){
                isValidInput = false;
                numberInputLayoutView.setErrorEnabled(true);
                numberInputLayoutView.setError(getString(R.string.error_empty_input));
                numberInputView.requestFocus();
            } else if (!CreditCardValidator.isValid(accountNumber)){
                isValidInput = false;
                numberInputLayoutView.setErrorEnabled(true);
                numberInputLayoutView.setError(getString(R.string.add_credit_card_number_invalid));
                numberInputView.requestFocus();
            } else {
                isValidInput = true;
            }

            // The bank is checked after the number, so when both fail, both fields show errors and
            // the bank field ends up with focus. A non-empty bank text without a dropdown
            // selection takes the code of the first option whose name equals the text exactly.
            if (bankInputView.getText().toString().isEmpty()){
                isValidInput = false;
                bankInputLayoutView.setErrorEnabled(true);
                bankInputLayoutView.setError(getString(R.string.error_empty_input));
                bankInputView.requestFocus();
            } else {
                if (selectedBankCode == null){
                    for (ProductOption option : productOptions){
                        if (option.getName().equals(bankInputView.getText().toString())){
                            selectedBankCode = option.getCode();
                            break;
                        }
                    }
                }

            }

            // On success the payment method screen opens with the check result. The other three
            // outcomes hide the loading message, and the two error outcomes also show the error.
            if (isValidInput){
                showMessageRes(R.string.loading);

                // Built from the selected bank code and the space-free number, and reused for both
                // the check and the payment screen.
                final String ppCode = TextFormatter.buildPpCode(selectedBankCode, accountNumber);

                TransactionRepository respository = PaprikaApi.getProductTransactionRepository(TransactionRepository.class);
                Call<Result<TransactionConfirmation>> checkCall = respository.checkTransaction(ppCode, null, null);
                checkCall.enqueue(new PaprikaSimpleCallback() {
                    @Override
                    public void onSuccess(Call call, Response response, Result result, Object transactionConfirmation) {
                        ProductPaymentMethodActivity.start(ProductCreditCardActivity.this, requestCode, getString(R.string.track_property_show_payment_methods_source_credit_card), ppCode, (TransactionConfirmation) transactionConfirmation);
                    }

                    @Override
                    public void onNoContent(Call call, Response response) {
                        hideLoading();
                    }

                    @Override
                    public void onFailure(Call call, ApiError error) {
                        hideLoading();
                        showApiError(error);
                    }

                    @Override
                    public void onFailed(Call call, Throwable t) {
                        hideLoading();
                        showThrowableError(t);
                    }
                });
            }
        }
    }

    /**
     * Requires an exact, case-sensitive match with an option name, so text that differs from an
     * option only in letter case gives false; a null list also gives false.
     */
    private boolean isBankOption(String bankName, List<ProductOption> productOptions){
        boolean validBank = false;
        if (productOptions != null){
            for (ProductOption productOption : productOptions){
                if (bankName.equals(productOption.getName())){
                    validBank = true;
                    break;
                }
            }
        }
        return validBank;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a RESULT_OK for this activity's own request code closes the screen; a cancelled
        // payment screen leaves the entered data in place.
        if (requestCode == this.requestCode && resultCode == RESULT_OK){
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the registration made in onCreate.
        removeCanTouchWhenShowKeyboardView(nextView);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so the screen event is logged again each time the user returns.
        initLayout();
    }

    @Override
    public void initLayout() {
        HashMap<String, Object> params = new HashMap<>();
        // Source may be null when the activity was started without the extra and without the deep
        // link.
        params.put("Source", source);
        Analytics.logEventWithProperties(getString(R.string.track_screen_product_credit_card), params, getAnalyticsType());
    }
}
