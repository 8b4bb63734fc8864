/*
 * Lets a user enter a customer number for a game voucher and pick an operator, then opens
 * ProductGameVoucherOptionsActivity with that operator's product options. onCreate starts two
 * separate requests. The operator list drives the main content and the loading view. The signed-in
 * user's history only feeds the autocomplete dropdown of the input. The number can be typed,
 * chosen from history, or picked from the phone's contacts through onActivityResult. When the
 * options screen returns RESULT_OK, this screen returns RESULT_OK too and finishes, so one OK
 * result closes both screens.
 */
package id.paprika.paprika;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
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
import id.paprika.paprika.api.model.ProductOption;
import id.paprika.paprika.api.model.result.ProductOptionResult;
import id.paprika.paprika.api.model.result.Result;
import id.paprika.paprika.api.repository.ProductRepository;
import id.paprika.paprika.base.BaseActivity;
import id.paprika.paprika.helper.ErrorMessages;
import id.paprika.paprika.helper.TextFormatter;
import id.paprika.paprika.service.Analytics;
import id.paprika.paprika.view.CustomAutoCompleteTextView;
import id.paprika.paprika.view.LoadingView;
import id.paprika.paprika.view.PaprikaTextInputLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class ProductGameVoucherActivity extends BaseActivity {

    @BindView(R.id.loading_view) protected LoadingView loadingView;
    @BindView(R.id.game_voucher_open_contact) protected View openContactView;
    @BindView(R.id.game_voucher_input) protected CustomAutoCompleteTextView inputView;
    @BindView(R.id.game_voucher_input_layout) protected PaprikaTextInputLayout inputLayoutView;
    @BindView(R.id.game_voucher_options_container) protected View optionsContainer;
    @BindView(R.id.game_voucher_options_header) protected View optionsHeaderView;
    @BindView(R.id.game_voucher_options) protected RecyclerView optionsView;

    /**
     * Created only after a non-empty operator list arrives; it stays null while loading, after an
     * error, or when the list is empty.
     */
    private ProductOperatorAdapter operatorAdapter;

    /**
     * The two request codes must differ, because onActivityResult tells a contact pick from a
     * finished options flow by this value alone.
     */
    private int contactRequestCode = 11;
    private int optionsRequestCode = 12;
    /**
     * Sent as the "Source" analytics property on every resume. It stays null when the screen was
     * opened with neither a "source" extra nor a link with scheme vouchershop and host game.
     */
    private String source;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_product_game_voucher);
        ButterKnife.bind(this);

        // setup toolbar
        setReturnToMainOnBack(true);
        setupToolbar();
        showDefaultToolbar();
        showBackButton();
        setToolbarTitle(getString(R.string.home_menu_game_voucher));

        Intent intent = getIntent();
        Uri data = intent.getData();
        // An explicit "source" extra wins over link data. A link counts only when both its scheme
        // and its host match exactly, so a link with host "pulsa" leaves source null.
        if (getIntent().hasExtra("source")) {
            source = getIntent().getStringExtra("source");
        } else if (data != null && data.getScheme().equals("vouchershop") && data.getHost().equals("game")) {
            source = getString(R.string.track_property_product_source_deeplink);
        }

        hideKeyboard();

        // setup input layout
        inputLayoutView.setHint(getString(R.string.product_game_voucher_input_hint));

        optionsView.setLayoutManager(new LinearLayoutManager(this));
        // With nested scrolling off, the list does not scroll on its own inside its scrolling
        // parent.
        optionsView.setNestedScrollingEnabled(false);

        // History and operators load in parallel and neither waits on the other. A failed history
        // request is ignored, so the screen still works without autocomplete.
        loadHistory();
        loadOperators();

        loadingView.setErrorClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retrying from the error state reloads only the operators, not the history.
                loadOperators();
            }
        });

        // clear the input error while typing
        inputView.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { /* do nothing */ }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Any edit hides the empty-input error that fetchOptions sets.
                inputLayoutView.setErrorEnabled(false);
            }

            @Override public void afterTextChanged(Editable editable) { /* do nothing */ }
        });

        inputView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView inputView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    hideKeyboard();
                }
                // Returning false leaves the action unconsumed, so the text view's default
                // handling still runs after the keyboard is hidden.
                return false;
            }
        });

        openContactView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Picking from the phone-number table returns a URI for the chosen number row,
                // which onActivityResult queries.
                Intent contactIntent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                startActivityForResult(contactIntent, contactRequestCode);
            }
        });
    }

    private void loadOperators() {
        // The loading view is reset before every attempt, retries from the error state included.
        loadingView.reset();

        PaprikaApi.getRepository(ProductRepository.class).getProductOperators("game").enqueue(new PaprikaSimpleCallback<List<ProductOperator>>() {
            @Override
            public void onSuccess(Call<Result<List<ProductOperator>>> call, Response<Result<List<ProductOperator>>> response, Result<List<ProductOperator>> rawResult, List<ProductOperator> operators) {
                // An empty list shows the empty state instead. The adapter and its click handler
                // exist only when there is an operator to tap.
                if (!operators.isEmpty()) {
                    loadingView.showContent();
                    // Each success builds a fresh adapter, so a retry replaces the list rather
                    // than adding to it.
                    operatorAdapter = new ProductOperatorAdapter(ProductGameVoucherActivity.this, "game", operators);
                    operatorAdapter.setItemClickListener(new PaprikaApiRecyclerAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(PaprikaObjectInterface item) {
                            ProductOperator operator = (ProductOperator) item;
                            fetchOptions(operator);
                        }
                    });
                    optionsView.setAdapter(operatorAdapter);
                    operatorAdapter.loadObjects();

                    // The keyboard opens on the number field only once operators are shown.
                    showKeyboard(inputView);
                } else {
                    loadingView.showEmpty(getString(R.string.empty_product_option_message), null, R.drawable.empty_product_option_icon);
                }
            }

            @Override
            public void onNoContent(Call<Result<List<ProductOperator>>> call, Response<Result<List<ProductOperator>>> response) {
                // No-content and API errors pass 1 as the second argument, while transport
                // failures in onFailed pass 0. LoadingView decides what that value changes.
                loadingView.showError(getString(R.string.something_went_wrong), 1);
            }

            @Override
            public void onFailure(Call<Result<List<ProductOperator>>> call, ApiError apiError) {
                loadingView.showError(ErrorMessages.getErrorMessage(ProductGameVoucherActivity.this, apiError), 1);
            }

            @Override
            public void onFailed(Call<Result<List<ProductOperator>>> call, Throwable t) {
                loadingView.showError(ErrorMessages.getErrorMessage(ProductGameVoucherActivity.this, t), 0);
            }
        });
    }

    private void fetchOptions(ProductOperator operator) {
        // The number is checked before any request. Blank or all-space input, such as "  ", shows
        // an inline error and sends nothing. The final local keeps the value as it was at tap
        // time, so edits made during the request do not change what is forwarded.
        final String input = inputView.getText().toString().trim();
        if (input.isEmpty()) {
            inputLayoutView.setErrorEnabled(true);
            inputLayoutView.setError(getString(R.string.error_empty_input));
            return;
        }

        // Every callback branch below calls hideLoading, so the loading message never outlives the
        // request.
        showMessageRes(R.string.loading);
        PaprikaApi.getRepository(ProductRepository.class)
                .getProductOptionsByOperator("game", operator.getOperator())
                .enqueue(new ApiCallback<ProductOptionResult, List<ProductOption>>() {
                    @Override
                    public void onSuccess(Call<ProductOptionResult> call, Response<ProductOptionResult> response, ProductOptionResult rawResult, List<ProductOption> options) {
                        hideLoading();
                        Intent intent = new Intent(ProductGameVoucherActivity.this, ProductGameVoucherOptionsActivity.class);

                        // show products
                        intent.putExtra("customerNumber", TextFormatter.normalizePhone(input));

                        // The copy is needed because putParcelableArrayListExtra accepts only an
                        // ArrayList, whatever List type the callback delivers.
                        ArrayList<ProductOption> parcelableOptions = new ArrayList<>();
                        parcelableOptions.addAll(options);

                        intent.putParcelableArrayListExtra("productOptions", parcelableOptions);
                        // Started for result so that an OK from the options flow can close this
                        // screen too.
                        startActivityForResult(intent, optionsRequestCode);
                    }

                    // With no content, loading is hidden and the user stays here without any
                    // message.
                    @Override public void onNoContent(Call<ProductOptionResult> call, Response<ProductOptionResult> response) {
                        hideLoading();
                    }

                    @Override public void onFailure(Call<ProductOptionResult> call, ApiError apiError) {
                        hideLoading();
                        showError(apiError);
                    }

                    @Override public void onFailed(Call<ProductOptionResult> call, Throwable t) {
                        hideLoading();
                        showThrowableError(t);
                    }
                });

    }

    private void loadHistory() {
        // Signed-out users skip the request entirely and get no suggestions. Every outcome other
        // than success is ignored.
        if (getCurrentUser() != null) { // if already logged in
            PaprikaApi.getRepository(ProductRepository.class).getProductHistory("game").enqueue(new PaprikaSimpleCallback<List<ProductHistory>>() {
                @Override
                public void onSuccess(Call<Result<List<ProductHistory>>> call, Response<Result<List<ProductHistory>>> response, Result<List<ProductHistory>> rawResult, List<ProductHistory> productHistories) {
                    setupAutoComplete(productHistories);
                }

                @Override public void onNoContent(Call<Result<List<ProductHistory>>> call, Response<Result<List<ProductHistory>>> response) {
                    // do nothing
                }

                @Override public void onFailure(Call<Result<List<ProductHistory>>> call, ApiError apiError) {
                    // do nothing
                }

                @Override public void onFailed(Call<Result<List<ProductHistory>>> call, Throwable t) {
                    // do nothing
                }
            });
        }
    }

    private void setupAutoComplete(List<ProductHistory> productHistories) {
        // The adapter is given a transformer that applies normalizePhone to a string. When it is
        // applied is up to AutoCompleteAdapter.
        AutoCompleteAdapter autoCompleteAdapter = new AutoCompleteAdapter(this, AutoCompleteObject.convertTransactionHistoryToAutoCompleteObject(productHistories), true,
                new AutoCompleteAdapter.TextTransformer() {
                    @Override
                    public String transform(String value) {
                        return TextFormatter.normalizePhone(value);
                    }
                });
        inputView.setAdapter(autoCompleteAdapter);
        // A threshold of 0 lets the dropdown open on an empty field, so a tap or focus shows every
        // history entry.
        inputView.setThreshold(0);
        inputView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                inputView.showDropDown();
            }
        });
        inputView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override public void onFocusChange(View view, boolean hasFocus) {
                // Focus opens the dropdown only while the user is logged in.
                if (hasFocus && isLoggedIn()) {
                    inputView.showDropDown();
                }
            }
        });
        inputView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                AutoCompleteObject autoCompleteObject = (AutoCompleteObject) adapterView.getItemAtPosition(position);
                if (autoCompleteObject != null) {
                    // A chosen history value goes through toLocalPhone, just as a picked contact
                    // does, and the cursor is moved to the end.
                    inputView.setText(TextFormatter.toLocalPhone(autoCompleteObject.getValue()));
                    inputView.setSelection(inputView.getText().length());
                }
            }
        });

        // The focus listener fires only on a change of focus. A field that already had focus
        // before the history arrived needs this call to use the new adapter.
        if (inputView.isFocused()) {
            inputView.refilter();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == contactRequestCode && resultCode == RESULT_OK) {
            Cursor cursor = null;
            try {
                // Any failure while reading the contact is caught and logged, and the field is
                // left unchanged. That covers null result data, a null cursor, no row, or a
                // missing number column. The finally block closes the cursor whenever one was
                // opened.
                Uri contactData = data.getData();
                cursor = getContentResolver().query(contactData, null, null, null, null);

                // Only the first row's number is used.
                cursor.moveToFirst();
                String value = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

                inputView.setText(TextFormatter.toLocalPhone(value));
                inputView.setSelection(inputView.getText().length());
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } else if (requestCode == optionsRequestCode && resultCode == RESULT_OK) {
            // The options flow ended OK, so this screen returns OK to its caller and closes.
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, including coming back from the contact picker or
        // the options screen, so the screen event is logged each time.
        initLayout();
    }

    @Override
    public void initLayout() {
        HashMap<String, Object> properties = new HashMap<>();
        properties.put("Source", source);
        // Source is the value fixed in onCreate and may be null.
        Analytics.logEventWithProperties(getString(R.string.track_screen_product_game_voucher), properties, getAnalyticsType());
    }
}
