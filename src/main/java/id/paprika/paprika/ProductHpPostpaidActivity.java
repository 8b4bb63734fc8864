/*
 * Collects a phone number for a postpaid mobile bill, finds the number's operator, and hands a
 * checked transaction to the payment-method screen. Edits to the input start an operator lookup
 * whenever the first six characters of the normalized number change, and the first operator
 * returned is kept in selectedOperator with its logo shown. The next button runs submitInput,
 * which needs a logged-in user and a non-empty input, fetches the operator again if none is held,
 * and then checks the transaction built from operator code and number. A contact pick fills the
 * input, and a successful payment closes this screen with RESULT_OK. For logged-in users, purchase
 * history feeds the autocomplete dropdown.
 */
package id.paprika.paprika;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;

import id.paprika.paprika.adapter.query.AutoCompleteAdapter;
import id.paprika.paprika.api.PaprikaApi;
import id.paprika.paprika.api.PaprikaSimpleCallback;
import id.paprika.paprika.api.exception.ApiError;
import id.paprika.paprika.api.model.AutoCompleteObject;
import id.paprika.paprika.api.model.ProductHistory;
import id.paprika.paprika.api.model.ProductOperator;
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

/**
 * Untuk pembayaran tagihan HP dan PASCABAYAR
 */
public class ProductHpPostpaidActivity extends BaseActivity {
    /**
     * These fields are filled by ButterKnife.bind in onCreate and are null before that call, so no
     * listener may touch them earlier.
     */
    @BindView(R.id.hp_postpaid_input)                       protected CustomAutoCompleteTextView inputView;
    @BindView(R.id.hp_postpaid_input_layout)                protected PaprikaTextInputLayout inputLayoutView;
    @BindView(R.id.hp_postpaid_input_loading)               protected View inputLoadingView;
    @BindView(R.id.hp_postpaid_input_logo)                  protected ImageView inputImageView;

    @BindView(R.id.hp_postpaid_open_contact)                protected View openContactView;
    @BindView(R.id.hp_postpaid_next)                        protected View nextView;

    /**
     * The two request codes tell the contact picker's result apart from the payment screen's
     * result in onActivityResult, so they must stay different.
     */
    private int contactPickRequestCode                      = 11;
    private int paymentRequestCode                          = 12;

    private String source;
    /**
     * Holds the six-character normalized prefix of the last lookup. Short input and failed lookups
     * reset it to this placeholder, so typing the same prefix again starts a fresh request.
     */
    private String lastPrefix                               = "------";
    /**
     * Holds the first operator of the latest lookup. It is null while a lookup runs, after input
     * shorter than six characters, and when none is found, and submitInput then fetches one
     * itself.
     */
    private ProductOperator selectedOperator;

    /**
     * Only STATE_LOADING changes anything in setSearchState; the other three all show the logo
     * image.
     */
    private enum SEARCH_STATE {
        STATE_SUCCESS,
        STATE_FAILURE,
        STATE_EMPTY,
        STATE_LOADING
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
        // Once the normalized text has at least six characters, its first six are compared with
        // lastPrefix. Extending a number whose prefix is already stored sends nothing, while
        // changing one of those six characters starts a lookup. The length check must come first,
        // because substring(0, 6) throws on shorter text.
        @Override public void afterTextChanged(Editable s) {
            inputLayoutView.setErrorEnabled(false);

            String value = s.toString();
            boolean isPrefixValid = TextFormatter.normalizePhone(value).length() >= 6;

            if (isPrefixValid && !TextFormatter.normalizePhone(value).substring(0, 6).equals(lastPrefix)) {
                lastPrefix = TextFormatter.normalizePhone(value).substring(0, 6);
                loadOperators();
            } else if (!isPrefixValid) {
                lastPrefix = "------";
                // Clearing the operator here stops a number that was cut short from being
                // submitted with the operator found for the longer one.
                inputImageView.setImageResource(R.drawable.icon_more_phone);
                selectedOperator = null;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_hp_postpaid);
        ButterKnife.bind(this);
        setReturnToMainOnBack(true);

        addCanTouchWhenShowKeyboardView(nextView);

        setupToolbar();
        showDefaultToolbar();
        showBackButton();
        setToolbarTitle(getString(R.string.home_menu_hp_postpaid));

        Intent intent = getIntent();
        Uri data = intent.getData();
        if (intent.hasExtra("source")) {
            source = intent.getStringExtra("source");
        } else if (data != null && data.getScheme().equals("paprika") && data.getHost().equals("hppostpaid")) {
            source = getString(R.string.track_property_product_source_deeplink);
        }

        inputView.addTextChangedListener(textWatcher);
        inputView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    hideKeyboard();
                }

                // Returning false lets the default editor action still run after the keyboard is
                // hidden.
                return false;
            }
        });

        openContactView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Picking from phone-number rows returns a URI to a single phone row, whose NUMBER
                // column onActivityResult reads.
                Intent contactIntent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                startActivityForResult(contactIntent, contactPickRequestCode);
            }
        });

        nextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitInput();
            }
        });

        loadProductHistory();
    }

    /**
     * Shows the spinner and hides the logo only while loading. A null photoProvider restores the
     * default phone icon; otherwise Glide loads the URL into the logo view.
     */
    private void setSearchState(SEARCH_STATE state, String photoProvider) {
        inputLoadingView.setVisibility(state.equals(SEARCH_STATE.STATE_LOADING) ? View.VISIBLE : View.INVISIBLE);
        inputImageView.setVisibility(state.equals(SEARCH_STATE.STATE_LOADING) ? View.INVISIBLE : View.VISIBLE);

        if (photoProvider == null) {
            inputImageView.setImageResource(R.drawable.icon_more_phone);
        } else {
            Glide.with(this).load(photoProvider).into(inputImageView);
        }
    }

    /**
     * Looks up operators for the whole normalized input, not just the six-character prefix.
     * Clearing selectedOperator first keeps submitInput from using the previous operator while
     * this request is in flight.
     */
    private void loadOperators() {
        // reset image
        setSearchState(SEARCH_STATE.STATE_LOADING, null);
        selectedOperator = null;

        PaprikaApi.getRepository(ProductRepository.class).getProductOperators("hppostpaid", TextFormatter.normalizePhone(inputView.getText().toString())).enqueue(new PaprikaSimpleCallback<List<ProductOperator>>() {
            @Override
            public void onSuccess(Call<Result<List<ProductOperator>>> call, Response<Result<List<ProductOperator>>> response, Result<List<ProductOperator>> responseBody, List<ProductOperator> data) {
                if (data == null || data.isEmpty()) {
                    setSearchState(SEARCH_STATE.STATE_EMPTY, null);
                } else {
                    // Only the first operator in the list is used.
                    selectedOperator = data.get(0);
                    setSearchState(SEARCH_STATE.STATE_SUCCESS, selectedOperator.getLogoUrl());
                }
            }

            @Override
            public void onNoContent(Call<Result<List<ProductOperator>>> call, Response<Result<List<ProductOperator>>> response) {
                // No content shows the default icon and leaves no operator selected.
                setSearchState(SEARCH_STATE.STATE_SUCCESS, null);
            }

            @Override
            public void onFailure(Call<Result<List<ProductOperator>>> call, ApiError apiError) {
                // Resetting the prefix lets the next edit retry the same prefix after a failed
                // request.
                lastPrefix = "------";
                setSearchState(SEARCH_STATE.STATE_FAILURE, null);
            }

            @Override
            public void onFailed(Call<Result<List<ProductOperator>>> call, Throwable t) {
                lastPrefix = "------";
                setSearchState(SEARCH_STATE.STATE_FAILURE, null);
            }
        });
    }

    /**
     * The checks run in this order: login, empty input, operator, then the transaction check. When
     * no operator is held, it fetches one and calls itself again on success; with selectedOperator
     * now set, that second call reaches the transaction branch while the loading message is still
     * showing.
     */
    private void submitInput() {
        if (getCurrentUser() == null) {
            showDialogWithOnboarding(this, getString(R.string.login_to_continue), getString(R.string.track_property_onboarding_source_product_hp_postpaid));
        } else if (inputView.getText().toString().trim().isEmpty()) {
            inputLayoutView.setErrorEnabled(true);
            inputLayoutView.setError(getString(R.string.error_empty_input));
        } else if (selectedOperator == null) {
            showMessageRes(R.string.loading);
            PaprikaApi.getRepository(ProductRepository.class).getProductOperators("hppostpaid", TextFormatter.normalizePhone(inputView.getText().toString())).enqueue(new PaprikaSimpleCallback<List<ProductOperator>>() {
                @Override
                public void onSuccess(Call<Result<List<ProductOperator>>> call, Response<Result<List<ProductOperator>>> response, Result<List<ProductOperator>> responseBody, List<ProductOperator> data) {
                    if (data == null || data.isEmpty()) {
                        hideLoading();
                        showError(getString(R.string.empty_product_option_message));
                    } else {
                        selectedOperator = data.get(0);
                        submitInput();
                    }
                }

                @Override
                public void onNoContent(Call<Result<List<ProductOperator>>> call, Response<Result<List<ProductOperator>>> response) {
                    hideLoading();
                }

                @Override
                public void onFailure(Call<Result<List<ProductOperator>>> call, ApiError apiError) {
                    hideLoading();
                    showApiError(apiError);
                }

                @Override
                public void onFailed(Call<Result<List<ProductOperator>>> call, Throwable t) {
                    hideLoading();
                    showThrowableError(t);
                }
            });
        } else {
            showMessageRes(R.string.loading);

            // Built from the operator code and the normalized number. It is final because the
            // callback below passes it on to the payment screen.
            final String transactionCode = TextFormatter.buildPpCode(selectedOperator.getCode(), TextFormatter.normalizePhone(inputView.getText().toString()));

            PaprikaApi.getProductTransactionRepository(TransactionRepository.class).checkTransaction(transactionCode, null, null).enqueue(new PaprikaSimpleCallback<TransactionConfirmation>() {
                @Override
                public void onSuccess(Call<Result<TransactionConfirmation>> call, Response<Result<TransactionConfirmation>> response, Result<TransactionConfirmation> responseBody, TransactionConfirmation data) {
                    // Starting the payment screen with paymentRequestCode routes its RESULT_OK
                    // back to onActivityResult, which then closes this screen.
                    ProductPaymentMethodActivity.start(
                            ProductHpPostpaidActivity.this,
                            paymentRequestCode,
                            getString(R.string.track_property_show_payment_methods_source_hp_postpaid),
                            transactionCode, data);
                }

                @Override
                public void onNoContent(Call<Result<TransactionConfirmation>> call, Response<Result<TransactionConfirmation>> response) {
                    hideLoading();
                }

                @Override
                public void onFailure(Call<Result<TransactionConfirmation>> call, ApiError apiError) {
                    hideLoading();
                    showApiError(apiError);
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
     * Shows the keyboard and, only for a logged-in user, fetches purchase history. No content and
     * errors are ignored without any message, so the input then has no suggestion adapter.
     */
    private void loadProductHistory() {
        showKeyboard(inputView);

        // load product history
        if (getCurrentUser() != null) {
            PaprikaApi.getRepository(ProductRepository.class).getProductHistory("hp_postpaid").enqueue(new PaprikaSimpleCallback<List<ProductHistory>>() {
                @Override
                public void onSuccess(Call<Result<List<ProductHistory>>> call, Response<Result<List<ProductHistory>>> response, Result<List<ProductHistory>> responseBody, List<ProductHistory> data) {
                    showHistoryAutoComplete(data);
                }

                @Override
                public void onNoContent(Call<Result<List<ProductHistory>>> call, Response<Result<List<ProductHistory>>> response) {}

                @Override
                public void onFailure(Call<Result<List<ProductHistory>>> call, ApiError apiError) {}

                @Override
                public void onFailed(Call<Result<List<ProductHistory>>> call, Throwable t) {}
            });
        }
    }

    private void showHistoryAutoComplete(List<ProductHistory> histories) {
        // set adapter
        AutoCompleteAdapter autoCompleteAdapter = new AutoCompleteAdapter(
                this,
                AutoCompleteObject.convertTransactionHistoryToAutoCompleteObject(histories),
                true,
                new AutoCompleteAdapter.TextTransformer() {
                    @Override
                    public String transform(String text) {
                        return TextFormatter.normalizePhone(text);
                    }
                });
        // Each history entry becomes a suggestion, and the adapter is given normalizePhone as its
        // text transformer.
        inputView.setAdapter(autoCompleteAdapter);

        // show all suggestion even the input is empty by click the input
        inputView.setThreshold(0);
        inputView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { inputView.showDropDown(); }
        });
        inputView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Gaining focus opens the list only for a logged-in user.
                if (hasFocus && isLoggedIn()) {
                    inputView.showDropDown();
                }
            }
        });
        inputView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AutoCompleteObject autoCompleteObject = (AutoCompleteObject) parent.getItemAtPosition(position);
                if (autoCompleteObject != null) {
                    // The stored value is shown in local phone format. setText fires the text
                    // watcher, so picking a suggestion also looks up its operator, and the cursor
                    // is then moved to the end.
                    inputView.setText(TextFormatter.toLocalPhone(autoCompleteObject.getValue()));
                    inputView.setSelection(inputView.getText().length());
                }
            }
        });

        // Refilters only if the field already has focus, so history that arrives after the focus
        // event still shows; otherwise the focus listener opens the list later.
        if (inputView.isFocused()) {
            inputView.refilter();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Reads the NUMBER column of the first row and shows it in local format, which fires the
        // text watcher's operator lookup. Any exception is printed and leaves the input unchanged,
        // and the finally block closes the cursor on both paths.
        if (requestCode == contactPickRequestCode && resultCode == RESULT_OK) {
            Cursor cursor = null;
            try {
                Uri contactData = data.getData();
                cursor = getContentResolver().query(contactData, null, null, null, null);
                cursor.moveToFirst();

                String number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                inputView.setText(TextFormatter.toLocalPhone(number));
                inputView.setSelection(inputView.getText().length());
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } else if (requestCode == paymentRequestCode && resultCode == RESULT_OK) {
            // Passes the payment success on to this screen's caller.
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Running initLayout on every resume logs the screen event each time the screen returns to
        // the foreground, not only when it is created.
        initLayout();
    }

    @Override
    public void initLayout() {
        HashMap<String, Object> properties = new HashMap<>();
        // The value is null when neither the extra nor the deeplink set a source.
        properties.put("Source", source);
        Analytics.logEventWithProperties(getString(R.string.track_screen_product_hp_postpaid), properties, getAnalyticsType());
    }
}
