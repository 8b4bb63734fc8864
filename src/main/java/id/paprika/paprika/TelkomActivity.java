/*
 * Lets a logged-in user enter a phone number for the telkom_postpaid product and continue to
 * payment. The number can be typed, taken from a picked contact, or chosen from a drop-down of the
 * user's earlier telkom numbers loaded on create. submitPhoneNumber validates it, asks the
 * transaction repository to check the bill and opens the payment method screen; when that screen
 * returns RESULT_OK, this activity passes RESULT_OK back and finishes. The source value is logged
 * with a screen event on every resume.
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

public class TelkomActivity extends BaseActivity {

    @BindView(R.id.telkom_input_layout)
    protected PaprikaTextInputLayout inputLayoutView;
    @BindView(R.id.telkom_input)
    protected CustomAutoCompleteTextView inputView;
    @BindView(R.id.telkom_open_contact)
    protected View openContactView;
    @BindView(R.id.telkom_next)
    protected View nextView;

    /**
     * onActivityResult uses these request codes to tell the contact picker result (11) from the
     * payment screen result (12).
     */
    private int contactRequestCode = 11;
    private int paymentRequestCode = 12;

    private String source;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_telkom);
        ButterKnife.bind(this);
        setReturnToMainOnBack(true);
        // Registered here and unregistered in onDestroy.
        addCanTouchWhenShowKeyboardView(nextView);

        setupToolbar();
        showDefaultToolbar();
        showBackButton();
        setToolbarTitle(getString(R.string.home_menu_telkom));

        Uri data = getIntent().getData();

        if (getIntent().hasExtra("source"))
            source = getIntent().getStringExtra("source");
        else if (data != null && data.getScheme().equals("paprika") && data.getHost().equals("telkom")) {
            source = getString(R.string.track_property_product_source_deeplink);
        }

        openContactView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the system picker over phone-number rows, so the returned URI points at
                // one phone entry, which onActivityResult reads.
                Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                startActivityForResult(intent, contactRequestCode);
            }
        });

        inputView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning false leaves the action unconsumed, so the editor's default handling
                // of Done still runs after the submit.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submitPhoneNumber();
                }

                return false;
            }
        });

        inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Clears any validation error as soon as the text changes.
                inputLayoutView.setErrorEnabled(false);
            }
        });

        nextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitPhoneNumber();
            }
        });

        loadProductHistory();
    }

    /**
     * Logged-out users get the onboarding dialog and nothing is validated. Length is checked on
     * the raw text, spaces included: "0812345" (7 characters) shows the invalid-number error,
     * while "02112345" (8) is sent on.
     */
    private void submitPhoneNumber() {
        if (getCurrentUser() == null) {
            showDialogWithOnboarding(this, getString(R.string.login_to_continue), getString(R.string.track_property_onboarding_source_product_telkom));
        } else {
            String phoneNumberString = inputView.getText().toString();
            if (phoneNumberString.isEmpty()) {
                inputLayoutView.setErrorEnabled(true);
                inputLayoutView.setError(getString(R.string.error_empty_input));
            } else if (phoneNumberString.length() < 8) {
                inputLayoutView.setErrorEnabled(true);
                inputLayoutView.setError(getString(R.string.error_invalid_phone_number));
            } else {
                showMessageRes(R.string.loading);

                // Final because the callback passes it to the payment screen, which is opened with
                // paymentRequestCode so its result comes back to onActivityResult.
                final String ppCode = TextFormatter.buildPpCode("telkom_postpaid", phoneNumberString);
                PaprikaApi.getProductTransactionRepository(TransactionRepository.class)
                        .checkTransaction(ppCode, null, null)
                        .enqueue(new PaprikaSimpleCallback<TransactionConfirmation>() {
                            @Override
                            public void onNoContent(Call<Result<TransactionConfirmation>> call, Response<Result<TransactionConfirmation>> response) {
                                // An empty response only hides the loading message; no error and
                                // no next screen follow.
                                hideLoading();
                            }

                            @Override
                            public void onSuccess(Call<Result<TransactionConfirmation>> call, Response<Result<TransactionConfirmation>> response, Result<TransactionConfirmation> raw, TransactionConfirmation transactionConfirmation) {
                                ProductPaymentMethodActivity.start(TelkomActivity.this, paymentRequestCode, getString(R.string.track_property_show_payment_methods_source_telkom), ppCode, transactionConfirmation);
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
    }

    /**
     * Shows the keyboard in every case but fetches history only for a logged-in user; any error
     * leaves the field without suggestions.
     */
    private void loadProductHistory() {
        showKeyboard(inputView);

        if (getCurrentUser() != null) {
            PaprikaApi.getRepository(ProductRepository.class)
                    .getProductHistory("telkom")
                    .enqueue(new PaprikaSimpleCallback<List<ProductHistory>>() {
                        @Override
                        public void onNoContent(Call<Result<List<ProductHistory>>> call, Response<Result<List<ProductHistory>>> response) {

                        }

                        @Override
                        public void onSuccess(Call<Result<List<ProductHistory>>> call, Response<Result<List<ProductHistory>>> response, Result<List<ProductHistory>> raw, List<ProductHistory> history) {
                            setupInputSuggestions(history);
                        }

                        @Override
                        public void onFailure(Call<Result<List<ProductHistory>>> call, ApiError apiError) {
                            // ignore any error
                        }

                        @Override
                        public void onFailed(Call<Result<List<ProductHistory>>> call, Throwable t) {
                            // ignore any error
                        }
                    });
        }
    }

    /**
     * Builds the drop-down from the history and opens it when the field is clicked, or when it
     * gains focus while the user is logged in. Picking an item replaces the text with the item's
     * value and puts the cursor at the end.
     */
    private void setupInputSuggestions(List<ProductHistory> history) {
        AutoCompleteAdapter adapter =
                new AutoCompleteAdapter(this, AutoCompleteObject.convertTransactionHistoryToAutoCompleteObject(history), true);

        inputView.setAdapter(adapter);
        inputView.setThreshold(0);
        inputView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
        inputView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                AutoCompleteObject autoCompleteObject = (AutoCompleteObject) adapterView.getItemAtPosition(i);
                if (autoCompleteObject != null) {
                    inputView.setText(autoCompleteObject.getValue());
                    inputView.setSelection(inputView.getText().length());
                }
            }
        });

        // The focus listener reacts only to later focus changes, so a field that already had focus
        // when the history arrived is refiltered here directly.
        if (inputView.isFocused()) {
            inputView.refilter();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any failure while reading the contact, such as an empty cursor, is printed and ignored,
        // leaving the field unchanged; the cursor is closed in every case.
        if (requestCode == contactRequestCode && resultCode == RESULT_OK) {
            Cursor cursor = null;
            try {
                // getData() method will have the Content Uri of the selected contact
                Uri uri = data.getData();

                //Query the content uri
                cursor = getContentResolver().query(uri, null, null, null, null);
                cursor.moveToFirst();
                // column index of the phone number
                int phoneIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);

                // Get number and strip it for dashes and spaces
                String number = cursor.getString(phoneIndex).replace("-", "")
                    .replace(" ", "");

                // Dashes and spaces were removed above, so "0812-345 678" arrives here as
                // "0812345678"; other characters, such as a leading +, are kept.
                inputView.setText(number);
                inputView.setSelection(inputView.getText().length());

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } else if (requestCode == paymentRequestCode && resultCode == RESULT_OK) {
            // A completed payment is passed back to this activity's caller as RESULT_OK.
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // initLayout only logs the screen event, so the event fires on each resume, including the
        // return from the contact picker.
        initLayout();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Pairs with addCanTouchWhenShowKeyboardView in onCreate.
        removeCanTouchWhenShowKeyboardView(nextView);
    }

    @Override
    public void initLayout() {
        HashMap<String, Object> properties = new HashMap<>();
        // Source is null when the screen was opened without a source extra or a telkom deep link.
        properties.put("Source", source);

        Analytics.logEventWithProperties(getString(R.string.track_screen_product_telkom), properties, getAnalyticsType());
    }
}
