/*
 * Lets a user enter a phone number and buy a pulsa product for it. The number comes from typing,
 * from the contact picker, or from a drop-down of past purchases loaded for signed-in users.
 * inputWatcher normalizes the text, and when its first six characters form a prefix different from
 * currentPrefix, searchOptions builds a ProductOptionAdapter that loads options for the number;
 * callbacks from any adapter other than the one held in optionAdapter are ignored. Choosing an
 * option checks a transaction and starts the payment method screen, and a successful result from
 * it finishes this screen with RESULT_OK.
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

public class PulsaActivity extends BaseActivity {

    /**
     * Display states for the number input; setSearchState maps each one to which of spinner, logo
     * and select label is visible.
     */
    private enum SEARCH_STATE {
        STATE_SUCCESS,
        STATE_FAILURE,
        STATE_EMPTY,
        STATE_LOADING
    }

    @BindView(R.id.pulsa_input)
    protected CustomAutoCompleteTextView inputView;
    @BindView(R.id.pulsa_open_contact)
    protected View openContactView;
    @BindView(R.id.pulsa_input_loading)
    protected View inputLoadingView;
    @BindView(R.id.pulsa_input_logo)
    protected ImageView inputImageView;
    @BindView(R.id.pulsa_options_container)
    protected View optionsContainer;
    @BindView(R.id.pulsa_options)
    protected RecyclerView optionsView;
    @BindView(R.id.pulsa_select_label)
    protected TextView selectLabel;

    private ProductOptionAdapter optionAdapter;

    private String source;
    /**
     * Request codes that tell the contact picker result apart from the payment result in
     * onActivityResult.
     */
    private int contactRequestCode = 11;
    private int paymentRequestCode = 12;
    /**
     * Six-character marker meaning no prefix has been searched; the watcher searches only when a
     * prefix differs from it, and resetting to it lets the same prefix be searched again.
     */
    private String currentPrefix = "------";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pulsa);

        ButterKnife.bind(this);

        setReturnToMainOnBack(true);

        // Setup toolbar
        setupToolbar();
        showDefaultToolbar();
        showBackButton();
        setToolbarTitle(getString(R.string.home_menu_pulsa));

        // Get the intent data from predefined schemes (eg: paprika://)
        Uri intentData = getIntent().getData();
        // An explicit "source" extra wins; otherwise a data URI with scheme paprika and host pulsa
        // marks a deep link; with neither, source stays null and is tracked as null.
        if (getIntent().hasExtra("source")) {
            source = getIntent().getStringExtra("source");
        } else if (intentData != null && intentData.getScheme().equals("paprika") && intentData.getHost().equals("pulsa")) {
            source = getString(R.string.track_property_product_source_deeplink);
        }

        inputView.addTextChangedListener(inputWatcher);
        inputView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    hideKeyboard();
                }
                // Returning false leaves the action unconsumed, so the default handling still runs
                // after the keyboard is hidden.
                return false;
            }
        });

        openContactView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picking from phone entries rather than whole contacts gives a result URI whose
                // row has the NUMBER column that onActivityResult reads.
                Intent intentContact = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                startActivityForResult(intentContact, contactRequestCode);
            }
        });

        optionsView.setLayoutManager(new LinearLayoutManager(this));
        optionsView.setNestedScrollingEnabled(false);

        // Runs after the list is set up; it shows the keyboard and, for a signed-in user, fetches
        // suggestions.
        loadHistory();
    }

    /**
     * For example, STATE_LOADING shows the spinner and hides logo and label, while STATE_EMPTY
     * with a logo hides the spinner, loads that logo through Glide and keeps the label gone; a
     * null logo falls back to the phone icon in every state.
     */
    private void setSearchState(SEARCH_STATE state, String outletLogo) {
        inputLoadingView.setVisibility(state.equals(SEARCH_STATE.STATE_LOADING) ? View.VISIBLE : View.INVISIBLE);
        inputImageView.setVisibility(state.equals(SEARCH_STATE.STATE_LOADING) ? View.INVISIBLE : View.VISIBLE);
        selectLabel.setVisibility(state.equals(SEARCH_STATE.STATE_SUCCESS) ? View.VISIBLE : View.GONE);

        if (outletLogo == null) {
            inputImageView.setImageResource(R.drawable.icon_more_phone);
        } else {
            Glide.with(this).load(outletLogo).into(inputImageView);
        }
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
            String input = s.toString();

            // A search starts when the normalized text first reaches six characters and again
            // whenever its first six change: going from 081234 to 0812345 keeps the prefix and
            // does not search, while changing a digit among the first six does.
            boolean is6DigitsEntered = TextFormatter.normalizePhone(input).length() >= 6;

            if (is6DigitsEntered && !TextFormatter.normalizePhone(input).substring(0, 6).equals(currentPrefix)) {
                currentPrefix = TextFormatter.normalizePhone(input).substring(0, 6);

                searchOptions();
            } else if (!is6DigitsEntered) {
                currentPrefix = "------";
                // Dropping the adapter makes any reply still arriving for it fail the identity
                // check in its callbacks; the views below take the same look as the failure state
                // with no logo, and the options are hidden.
                optionAdapter = null;

                inputLoadingView.setVisibility(View.INVISIBLE);
                inputImageView.setVisibility(View.VISIBLE);
                selectLabel.setVisibility(View.GONE);
                optionsContainer.setVisibility(View.GONE);
                inputImageView.setImageResource(R.drawable.icon_more_phone);
            }
        }
    };

    private void searchOptions() {
        // Shows the spinner and hides the old options until the new adapter answers.
        setSearchState(SEARCH_STATE.STATE_LOADING, null);
        optionsContainer.setVisibility(View.GONE);

        // Each search gets its own adapter, built from the full normalized number at this moment
        // rather than just the prefix; digits typed later are not sent unless a new search runs.
        optionAdapter = new ProductOptionAdapter(this, "pulsa", TextFormatter.normalizePhone(inputView.getText().toString()));
        optionAdapter.setCallback(new ProductOptionAdapter.ProductOptionCallback() {
            @Override
            public void showOptions(List<ProductOption> options, ProductOptionAdapter adapter, String outletLogo) {
                // Only the adapter currently stored is answered; replies from one replaced by a
                // later search or cleared by the watcher are dropped.
                if (optionAdapter == adapter) {
                    optionsContainer.setVisibility(View.VISIBLE);

                    // A null or empty list shows the empty state; the container is made visible in
                    // both cases.
                    if (options != null && !options.isEmpty()) {
                        setSearchState(SEARCH_STATE.STATE_SUCCESS, outletLogo);
                    } else {
                        setSearchState(SEARCH_STATE.STATE_EMPTY, outletLogo);
                    }
                }
            }

            @Override
            public void showMessage(String message, ProductOptionAdapter adapter) {
                if (optionAdapter == adapter) {
                    // Clearing the prefix after an error makes the next edit with six or more
                    // characters search again, even with the same prefix.
                    currentPrefix = "------";

                    optionsContainer.setVisibility(View.VISIBLE);
                    setSearchState(SEARCH_STATE.STATE_FAILURE, null);
                }
            }
        });

        optionAdapter.setErrorClickListener(new PaprikaApiRecyclerAdapter.OnErrorClickListener() {
            @Override
            public void onErrorClick() {
                // Retry runs a new search with whatever the input holds now.
                searchOptions();
            }
        });
        optionAdapter.setItemClickListener(new PaprikaApiRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(PaprikaObjectInterface model) {
                onProductOptionClick((ProductOption) model);
            }


            private void onProductOptionClick(ProductOption option) {
                selectOption(option);
            }
        });

        optionsView.setAdapter(optionAdapter);
        optionAdapter.loadObjects();
    }

    private void selectOption(ProductOption option) {
        // Signed-out users are sent to onboarding instead of a transaction check.
        if (getCurrentUser() == null) {
            showDialogWithOnboarding(this, getString(R.string.login_to_continue), getString(R.string.track_property_onboarding_source_product_pulsa));
        } else {
            showMessageRes(R.string.loading);

            // Uses the number in the field at tap time, which may have more digits than the one
            // the options were searched for.
            final String ppCode = TextFormatter.buildPpCode(option.getCode(), TextFormatter.normalizePhone(inputView.getText().toString()));

            PaprikaApi
                    .getProductTransactionRepository(TransactionRepository.class)
                    .checkTransaction(ppCode, null, null)
                    .enqueue(new PaprikaSimpleCallback<TransactionConfirmation>() {
                        @Override
                        public void onSuccess(Call<Result<TransactionConfirmation>> call, Response<Result<TransactionConfirmation>> response, Result<TransactionConfirmation> body, TransactionConfirmation data) {
                            // Started for a result, so onActivityResult can close this screen
                            // after a completed payment.
                            ProductPaymentMethodActivity.start(PulsaActivity.this, paymentRequestCode, getString(R.string.track_property_show_payment_methods_source_pulsa), ppCode, data);
                        }

                        @Override
                        public void onNoContent(Call call, Response response) {
                            // No content opens nothing; only the loading message is removed.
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

    private void loadHistory() {
        // The keyboard is shown for every user, but history is requested only when signed in, and
        // every non-success reply is ignored, leaving the field without suggestions.
        showKeyboard(inputView);

        if (getCurrentUser() != null) {
            PaprikaApi
                    .getRepository(ProductRepository.class)
                    .getProductHistory("pulsa")
                    .enqueue(new PaprikaSimpleCallback<List<ProductHistory>>() {
                        @Override
                        public void onSuccess(Call<Result<List<ProductHistory>>> call, Response<Result<List<ProductHistory>>> response, Result<List<ProductHistory>> body, List<ProductHistory> data) {
                            showHistory(data);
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
    }

    private void showHistory(List<ProductHistory> histories) {
        // Suggestions come from past pulsa purchases, and the adapter is given a transformer that
        // runs normalizePhone on the current value.
        AutoCompleteAdapter adapter = new AutoCompleteAdapter(this, AutoCompleteObject.convertTransactionHistoryToAutoCompleteObject(histories), true, new AutoCompleteAdapter.TextTransformer() {
            @Override
            public String transform(String currentValue) {
                return TextFormatter.normalizePhone(currentValue);
            }
        });

        inputView.setAdapter(adapter);
        // A threshold of 0 lets the drop-down open while the field is empty.
        inputView.setThreshold(0);

        inputView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click opens the suggestions every time, whereas gaining focus opens them only
                // while signed in.
                inputView.showDropDown();
            }
        });
        inputView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && isLoggedIn()) {
                    inputView.showDropDown();
                }
            }
        });

        inputView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AutoCompleteObject object = (AutoCompleteObject) parent.getItemAtPosition(position);

                if (object != null) {
                    // Setting the text fires inputWatcher, so choosing a suggestion can start a
                    // search straight away; the cursor is then moved to the end.
                    inputView.setText(TextFormatter.toLocalPhone(object.getValue()));
                    inputView.setSelection(inputView.getText().length());
                }
            }
        });

        // If the field already had focus when the history arrived, refiltering shows the new
        // suggestions without waiting for another focus change.
        if (inputView.isFocused()) {
            inputView.refilter();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == contactRequestCode && resultCode == Activity.RESULT_OK) {
            // Reads the NUMBER column of the first row of the picked contact; any exception is
            // printed and leaves the input unchanged.
            try {
                Uri uri = data.getData();

                Cursor cursor = getContentResolver().query(uri, null, null, null, null);
                cursor.moveToFirst();

                int phoneIdx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                String phone = cursor.getString(phoneIdx);
                cursor.close();

                // As with a suggestion, the new text goes through inputWatcher and may start a
                // search.
                inputView.setText(TextFormatter.toLocalPhone(phone));
                inputView.setSelection(inputView.getText().length());
            } catch (Exception idEx) {
                idEx.printStackTrace();
            }
        } else if (requestCode == paymentRequestCode && resultCode == Activity.RESULT_OK) {
            // A completed payment is passed on to whatever started this screen, which then closes.
            setResult(Activity.RESULT_OK);

            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Tracks the screen on each resume, including returns from the contact picker and the
        // payment screen.
        initLayout();
    }

    @Override
    public void initLayout() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("Source", source);
        // Logs the screen view with the source worked out in onCreate as its "Source" property.
        Analytics.track(getString(R.string.track_screen_product_pulsa), params, getAnalyticsType());
    }

}
