/*
 * Lets a user type or pick a phone number, loads data-package options for it, and starts a
 * purchase of the chosen option. Text edits go to a watcher that reloads options only when the
 * first six characters of the normalized number change. Each load builds a fresh
 * ProductOptionAdapter, and its callbacks update the spinner, operator icon and list only if they
 * come from the newest adapter. Picking an option checks the transaction with the API and opens
 * the payment screen. A successful payment result closes this screen with RESULT_OK, and signed-in
 * users also get a dropdown of past numbers.
 */
package id.paprika.paprika;

import android.app.Activity;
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
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;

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

import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Mutable screen state is held in currentPrefix and adapter, both replaced as the number is
 * edited; the annotated views are filled by ButterKnife.bind in onCreate and must not be touched
 * before it.
 */
public class DataPlanActivity extends BaseActivity {

    @BindView(R.id.data_plan_input) protected
    CustomAutoCompleteTextView inputView;

    @BindView(R.id.data_plan_open_contact) protected
    View openContactView;

    @BindView(R.id.data_plan_input_loading) protected
    View inputLoadingView;

    @BindView(R.id.data_plan_input_logo) protected
    ImageView inputImageView;

    @BindView(R.id.data_plan_options_container) protected
    View optionsContainer;

    @BindView(R.id.data_plan_options) protected
    RecyclerView optionsView;

    @BindView(R.id.data_plan_select_label) protected
    TextView selectLabel;

    /**
     * Newest options adapter; callbacks compare their eventAdapter argument with this field so
     * results from an adapter that a later load replaced are dropped.
     */
    private ProductOptionAdapter adapter;
    /**
     * The two request codes let onActivityResult tell a contact-picker result from a
     * payment-screen result, so they must stay different.
     */
    private int contactRequestCode = 11;
    private int paymentRequestCode = 12;

    /**
     * Drives updateSearchState: LOADING shows the spinner in place of the icon, only SUCCESS shows
     * the select label, and EMPTY and FAILURE just hide the spinner and label.
     */
    private enum SEARCH_STATE { STATE_SUCCESS, STATE_FAILURE, STATE_EMPTY, STATE_LOADING }

    /**
     * Six-character prefix of the number options were last loaded for; it is reset to this value
     * when the number gets too short or a load fails, so the next valid number loads again.
     */
    private String currentPrefix = "------";
    private String source;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_data_plan);
        ButterKnife.bind(this);
        setReturnToMainOnBack(true);

        setupToolbar();
        showDefaultToolbar();
        showBackButton();
        setToolbarTitle(getString(R.string.home_menu_dataplan));

        Uri deeplink = getIntent().getData();
        if (getIntent().hasExtra("source")) {
            this.source = getIntent().getStringExtra("source");
        } else if (deeplink != null && deeplink.getScheme().equals("paprika") && deeplink.getHost().equals("datapackage")) {
            this.source = getString(R.string.track_property_product_source_deeplink);
        }

        inputView.addTextChangedListener(inputWatcher);
        // Returning false leaves the default DONE handling in place after the keyboard is hidden.
        inputView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    hideKeyboard();
                }
                return false;
            }
        });

        openContactView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picks a phone entry rather than a whole contact, so the returned URI points at a
                // row whose NUMBER column onActivityResult reads.
                Intent intent = new Intent(Intent.ACTION_PICK,
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                startActivityForResult(intent, contactRequestCode);
            }
        });

        optionsView.setLayoutManager(new LinearLayoutManager(this));
        optionsView.setNestedScrollingEnabled(false);

        // History is requested once per creation; loadHistory shows the keyboard even for
        // signed-out users before returning.
        loadHistory();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The screen-view event is logged on every resume, including returns from the contact
        // picker or payment screen.
        initLayout();
    }

    @Override
    public void initLayout() {
        HashMap<String, Object> properties = new HashMap<>();
        properties.put("Source", source);
        Analytics.logEventWithProperties(getString(R.string.track_screen_product_dataplan), properties, getAnalyticsType());
    }

    private TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Valid means the normalized text has at least six characters; for example, if it
            // grows from six to ten characters keeping the same first six, no reload happens,
            // while changing any of the first six reloads.
            boolean isValidPhone = TextFormatter.normalizePhone(s.toString()).length() >= 6;
            if (isValidPhone &&
                    !TextFormatter.normalizePhone(s.toString()).substring(0, 6).equals(currentPrefix)) {
                currentPrefix = TextFormatter.normalizePhone(s.toString()).substring(0, 6);
                loadOptions();
            } else if (!isValidPhone) {
                currentPrefix = "------";
                selectLabel.setVisibility(View.GONE);
                optionsContainer.setVisibility(View.GONE);
                inputImageView.setImageResource(R.drawable.icon_more_phone);
            }
        }
    };

    private void updateSearchState(SEARCH_STATE state, String iconUrl) {
        inputLoadingView.setVisibility(state.equals(SEARCH_STATE.STATE_LOADING) ? View.VISIBLE : View.INVISIBLE);
        inputImageView.setVisibility(!state.equals(SEARCH_STATE.STATE_LOADING) ? View.VISIBLE : View.INVISIBLE);
        selectLabel.setVisibility(!state.equals(SEARCH_STATE.STATE_SUCCESS) ? View.GONE : View.VISIBLE);

        // A null URL, passed while loading or after a failure, resets the generic phone icon;
        // otherwise Glide loads the operator logo into the same view.
        if (iconUrl == null) {
            inputImageView.setImageResource(R.drawable.icon_more_phone);
        } else {
            Glide.with(this)
                    .load(iconUrl)
                    .into(inputImageView);
        }
    }

    private void loadOptions() {
        // The list is hidden while loading; the new adapter below replaces the old one, whose late
        // callbacks then fail the identity check.
        updateSearchState(SEARCH_STATE.STATE_LOADING, null);
        optionsContainer.setVisibility(View.GONE);

        // The adapter captures the full normalized number at this moment, not only the
        // six-character prefix that gates reloads.
        adapter = new ProductOptionAdapter(this, "datapackage", TextFormatter.normalizePhone(inputView.getText().toString()));
        adapter.setCallback(new ProductOptionAdapter.ProductOptionCallback() {
            @Override
            public void showOptions(List<ProductOption> items, ProductOptionAdapter eventAdapter, String iconUrl) {
                // Results from a superseded adapter are ignored so an older slow reply cannot
                // overwrite newer options.
                if (adapter == eventAdapter) {
                    optionsContainer.setVisibility(View.VISIBLE);
                    // The container is shown either way; an empty or null list only keeps the
                    // select label hidden.
                    if (items == null || items.isEmpty()) {
                        updateSearchState(SEARCH_STATE.STATE_EMPTY, iconUrl);
                    } else {
                        updateSearchState(SEARCH_STATE.STATE_SUCCESS, iconUrl);
                    }
                }
            }

            @Override
            public void showMessage(String iconUrl, ProductOptionAdapter eventAdapter) {
                if (adapter == eventAdapter) {
                    // Clearing the prefix means the user's next edit that gives a valid number
                    // reloads after a failure, even if the prefix is unchanged.
                    currentPrefix = "------";
                    optionsContainer.setVisibility(View.VISIBLE);
                    updateSearchState(SEARCH_STATE.STATE_FAILURE, null);
                }
            }
        });
        adapter.setErrorClickListener(new PaprikaApiRecyclerAdapter.OnErrorClickListener() {
            @Override
            public void onErrorClick() {
                // Retry builds a new adapter from the current input rather than reusing this one.
                loadOptions();
            }
        });
        adapter.setItemClickListener(new PaprikaApiRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(PaprikaObjectInterface data) {
                selectOption((ProductOption) data);
            }

            public void selectOption(ProductOption option) {
                startPurchase(option);
            }
        });

        optionsView.setAdapter(adapter);
        // loadObjects starts the request; results arrive through the callback set above.
        adapter.loadObjects();
    }

    private void startPurchase(ProductOption option) {
        // Signed-out users get the onboarding dialog and no transaction check is made.
        if (getCurrentUser() == null) {
            showDialogWithOnboarding(this, getString(R.string.login_to_continue), getString(R.string.track_property_onboarding_source_product_dataplan));
            return;
        }

        showMessageRes(R.string.loading);
        // The code combines the option code with the normalized number now in the input, which can
        // differ from the number options were loaded for when only digits after the prefix
        // changed.
        final String code = TextFormatter.buildPpCode(option.getCode(), TextFormatter.normalizePhone(inputView.getText().toString()));

        PaprikaApi.getProductTransactionRepository(TransactionRepository.class)
                .checkTransaction(code, null, null)
                .enqueue(new PaprikaSimpleCallback<TransactionConfirmation>() {
                    @Override
                    public void onSuccess(Call<Result<TransactionConfirmation>> call, Response<Result<TransactionConfirmation>> response, Result<TransactionConfirmation> errorModel, TransactionConfirmation body) {
                        // Opens the payment screen with the confirmation body; its outcome comes
                        // back to onActivityResult under paymentRequestCode.
                        openPaymentMethods(call, response, errorModel, body);
                    }

                    public void openPaymentMethods(Call<Result<TransactionConfirmation>> call, Response<Result<TransactionConfirmation>> response, Result<TransactionConfirmation> errorModel, TransactionConfirmation body) {
                        ProductPaymentMethodActivity.start(DataPlanActivity.this, paymentRequestCode, getString(R.string.track_property_show_payment_methods_source_dataplan), code, body);
                    }

                    @Override
                    public void onNoContent(Call<Result<TransactionConfirmation>> call, Response<Result<TransactionConfirmation>> response) {
                        // An empty reply only clears the loading message; nothing else is shown.
                        hideLoading();
                    }

                    @Override
                    public void onFailure(Call<Result<TransactionConfirmation>> call, ApiError value) {
                        hideLoading();
                        showApiError(value);
                    }

                    @Override
                    public void onFailed(Call<Result<TransactionConfirmation>> call, Throwable throwable) {
                        hideLoading();
                        showThrowableError(throwable);
                    }
                });
    }

    private void loadHistory() {
        showKeyboard(inputView);

        // Signed-out users get no history request and no dropdown adapter.
        if (getCurrentUser() == null) {
            return;
        }

        PaprikaApi.getRepository(ProductRepository.class)
                .getProductHistory("data_package")
                .enqueue(new PaprikaSimpleCallback<List<ProductHistory>>() {
                    @Override
                    public void onSuccess(Call<Result<List<ProductHistory>>> call, Response<Result<List<ProductHistory>>> response, Result<List<ProductHistory>> errorModel, List<ProductHistory> body) {
                        handleHistory(call, response, errorModel, body);
                    }

                    @Override
                    public void onNoContent(Call<Result<List<ProductHistory>>> call, Response<Result<List<ProductHistory>>> response) {

                    }

                    public void handleHistory(Call<Result<List<ProductHistory>>> call, Response<Result<List<ProductHistory>>> response, Result<List<ProductHistory>> errorModel, List<ProductHistory> data) {
                        showHistoryDropdown(data);
                    }

                    @Override
                    public void onFailure(Call<Result<List<ProductHistory>>> call, ApiError value) {

                    }

                    @Override
                    public void onFailed(Call<Result<List<ProductHistory>>> call, Throwable throwable) {

                    }
                });
    }

    private void showHistoryDropdown(List<ProductHistory> histories) {
        AutoCompleteAdapter autoCompleteAdapter = new AutoCompleteAdapter(this,
                AutoCompleteObject.convertTransactionHistoryToAutoCompleteObject(histories), true, new AutoCompleteAdapter.TextTransformer() {
            @Override
            public String transform(String text) {
                return TextFormatter.normalizePhone(text);
            }
        });
        inputView.setAdapter(autoCompleteAdapter);

        // Threshold 0 lets the dropdown open on an empty field, so a tap or focus shows the whole
        // history.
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
                // Losing focus, or being signed out, shows nothing.
                if (!hasFocus || !isLoggedIn()) return;
                inputView.showDropDown();
            }
        });

        inputView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                AutoCompleteObject model = (AutoCompleteObject) adapterView.getItemAtPosition(i);
                if (model != null) {
                    // A chosen entry is written back in local form, which fires the text watcher
                    // and may load options; the cursor then moves to the end.
                    inputView.setText(TextFormatter.toLocalPhone(model.getValue()));
                    inputView.setSelection(inputView.getText().length());
                }
            }
        });

        // If history arrives while the field already has focus, the focus listener will not fire
        // again, so refilter is called on the view directly.
        if (inputView.isFocused()) {
            inputView.refilter();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Reads the NUMBER column of the first row and sets it in local form, which fires the text
        // watcher; any exception is printed and the input stays unchanged.
        if (requestCode == contactRequestCode && resultCode == Activity.RESULT_OK) {
            try {
                // getData() method will have the Content Uri of the selected contact
                Uri uri = data.getData();

                //Query the content uri
                Cursor cursor = getContentResolver().query(uri, null, null, null, null);
                cursor.moveToFirst();

                int column = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                String phone = cursor.getString(column);
                cursor.close();
                inputView.setText(TextFormatter.toLocalPhone(phone));
                inputView.setSelection(inputView.getText().length());

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == paymentRequestCode) {
            // Only a successful payment closes this screen and passes RESULT_OK to the caller;
            // other results leave the user here to choose again.
            if (resultCode == Activity.RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
        }
    }
}
