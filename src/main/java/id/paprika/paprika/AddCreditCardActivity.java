/*
 * Screen where the user types a card number, expiry and CVV and registers the card as a payment
 * method. onCreate binds the views, adjusts the button text or the terms panel according to the
 * "source" extra, and installs watchers that group the number in fours, build the MM/YY expiry and
 * move focus onward. Pressing save copies the stripped field values into fields, validates them,
 * and sends the number and expiry to NicepaysRepository.addCreditCard. The returned token goes to
 * CreditCard3DSLauncher, whose outcome arrives through onActivityResult; on success the new token
 * and the stored CVV go to addPaymentMethod, and the resulting PaymentMethod is returned to the
 * caller as the activity result.
 */
package id.paprika.paprika;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.redmadrobot.inputmask.MaskedTextChangedListener;

import id.paprika.paprika.api.PaprikaApi;
import id.paprika.paprika.api.PaprikaSimpleCallback;
import id.paprika.paprika.api.exception.ApiError;
import id.paprika.paprika.api.model.CreditCardToken;
import id.paprika.paprika.api.model.PaymentMethod;
import id.paprika.paprika.api.model.result.Result;
import id.paprika.paprika.api.repository.NicepaysRepository;
import id.paprika.paprika.base.BaseActivity;
import id.paprika.paprika.helper.CreditCardValidator;
import id.paprika.paprika.helper.ErrorMessages;
import id.paprika.paprika.service.Analytics;
import id.paprika.paprika.service.CreditCard3DSLauncher;
import id.paprika.paprika.view.MessageDialog;

import java.util.Calendar;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Response;

public class AddCreditCardActivity extends BaseActivity {
    @BindView(R.id.add_credit_card_number_input_layout)
    protected TextInputLayout cardNumberInputLayout;
    @BindView(R.id.add_credit_card_number)
    protected EditText cardNumberView;
    @BindView(R.id.add_credit_card_expiry_input_layout)
    protected TextInputLayout cardExpiryInputLayout;
    @BindView(R.id.add_credit_card_expiry)
    protected EditText cardExpiryView;
    @BindView(R.id.add_credit_card_cvv_input_layout)
    protected TextInputLayout cardCvvInputLayout;
    @BindView(R.id.add_credit_card_cvv)
    protected EditText cardCvvView;
    @BindView(R.id.add_credit_card_save)
    protected Button saveView;
    @BindView(R.id.add_credit_card_terms)
    protected View defaultTermsView;
    @BindView(R.id.add_credit_card_top_up_terms)
    protected View topUpTermsView;
    /**
     * Value of the "source" extra; it selects UI variants in onCreate and is attached to every
     * analytics event this screen sends.
     */
    private String source;
    /**
     * These are snapshots taken when save is pressed; cvv is read again in savePaymentMethod after
     * the 3DS round trip.
     */
    private String cardNumber;
    private String expiry;
    private String cvv;
    private CreditCard3DSLauncher paymentHandler;
    /**
     * Captured once when the activity is created, and used by the expiry watcher as the current
     * year.
     */
    Calendar calendar = Calendar.getInstance();

    /**
     * On success the caller receives RESULT_OK with a "paymentMethod" extra.
     */
    public static void start(Activity activity, int requestCode, String source) {
        Intent intent = new Intent(activity, AddCreditCardActivity.class);
        intent.putExtra("source", source);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_credit_card);

        ButterKnife.bind(this);

        addCanTouchWhenShowKeyboardView(saveView);
        // Keeps the keyboard closed when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        source = getIntent().getStringExtra("source");
        paymentHandler = new CreditCard3DSLauncher(this);

        // Only the two known source values change the UI; null or any other value keeps the
        // default layout.
        if (source != null) {
            if (source.equals(getString(R.string.track_property_add_card_source_my_credit_cards))) {
                saveView.setText(getString(R.string.save));
            } else if (source.equals(getString(R.string.track_property_add_card_source_top_up))) {
                defaultTermsView.setVisibility(View.GONE);
                topUpTermsView.setVisibility(View.VISIBLE);
            }
        }

        setupToolbar();
        showDefaultToolbar();
        showBackButton();
        showLoadingBackButton();
        setToolbarTitle(getString(R.string.add_new_card));

        setTouchHideKeyboardEnabled(false);

        // The mask admits at most 16 digits and inserts a space after each group of four.
        MaskedTextChangedListener textWatcher = new MaskedTextChangedListener("[0000] [0000] [0000] [0000]", false, cardNumberView, new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit clears the error that validateInputs may have shown.
                cardNumberInputLayout.setErrorEnabled(false);

                // 16 digits plus 3 separating spaces
                if (s.length() == 19) {
                    cardExpiryView.requestFocus();
                }
            }
        }, new MaskedTextChangedListener.ValueListener() {
            @Override
            public void onTextChanged(boolean maskFilled, String extractedValue) {

            }
        });
        cardNumberView.addTextChangedListener(textWatcher);

        // Formats the expiry as MM/YY while typing and rejects past years
        cardExpiryView.addTextChangedListener(new TextWatcher() {
            // The text after the previous edit. If it ended in "/" and the text now has length 2,
            // the user has just deleted the auto-inserted slash.
            String previousText = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                cardExpiryInputLayout.setErrorEnabled(false);
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    String chain = s.toString();
                    // Typing the second month digit: a month from 01 to 12 gets a slash appended,
                    // so "11" becomes "11/", while "13" or "00" loses its last digit.
                    if (s.length() == 2 && !previousText.endsWith("/")) {
                        int month = Integer.parseInt(chain);
                        if (month <= 12 && month > 0) {
                            cardExpiryView.setText(cardExpiryView.getText().toString() + "/");
                            cardExpiryView.setSelection(cardExpiryView.getText().toString().length());
                        } else {
                            s.delete(s.length() - 1, s.length());
                        }
                    } else if (s.length() == 2 && previousText.endsWith("/")) {
                        int month = Integer.parseInt(chain);
                        if (month <= 12) {
                            cardExpiryView.setText(cardExpiryView.getText().toString().substring(0, 1));
                            cardExpiryView.setSelection(cardExpiryView.getText().toString().length());
                        } else {
                            cardExpiryView.setText("");
                            cardExpiryView.setSelection(cardExpiryView.getText().toString().length());
                        }
                    } else if (s.length() == 1) {
                        if (Integer.parseInt(chain) > 1) {
                            cardExpiryView.setText("0" + cardExpiryView.getText().toString() + "/");
                            cardExpiryView.setSelection(cardExpiryView.getText().toString().length());
                        }
                    } else if (s.length() == 4) {
                        if (Integer.parseInt(chain.substring(chain.indexOf("/") + 1)) < Math.floor((calendar.get(Calendar.YEAR) % 100) / 10)) {
                            s.delete(s.length() - 1, s.length());
                        }
                    } else if (s.length() == 5) {
                        if (Integer.parseInt(chain.substring(chain.indexOf("/") + 1)) < (calendar.get(Calendar.YEAR) % 100)) {
                            s.delete(s.length() - 1, s.length());
                        } else {
                            cardCvvView.requestFocus();
                        }
                    }
                } catch (Exception e) {

                }

                // Read from the view after any setText above, so it holds the final text of this
                // edit.
                previousText = cardExpiryView.getText().toString();
            }
        });

        cardCvvView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit clears the CVV error that validateInputs may have shown.
                cardCvvInputLayout.setErrorEnabled(false);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        cardCvvView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The Done key submits like the save button; returning false lets the keyboard's
                // default handling still run.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    saveView.performClick();
                }

                return false;
            }
        });

        this.saveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mask spaces and the slash are stripped, so the validators and the API see
                // bare digits: "4111 1111 1111 1111" becomes 16 digits, and MM/YY becomes MMYY.
                cardNumber = cardNumberView.getText().toString().replace(" ", "").trim();
                expiry = cardExpiryView.getText().toString().replace("/", "");
                cvv = cardCvvView.getText().toString().trim();

                submitCard();
            }
        });
    }

    // Turns MMYY into YYMM
    private String toApiExpiry(String expiry) {
        // This runs only after validateInputs has confirmed a complete MM/YY, so expiry has four
        // characters here.
        String month = expiry.substring(0, 2);
        String year = expiry.substring(2);

        return year + month;
    }

    private void submitCard() {
        // Nothing is sent if any field fails; each failing field shows its own error.
        if (validateInputs(cardNumber, expiry, cvv)) {
            showMessageRes(R.string.loading);
            PaprikaApi.getRepository(NicepaysRepository.class)
                    .addCreditCard(cardNumber, toApiExpiry(expiry))
                    .enqueue(new PaprikaSimpleCallback<CreditCardToken>() {
                        @Override
                        public void onSuccess(Call<Result<CreditCardToken>> call, Response<Result<CreditCardToken>> response, Result<CreditCardToken> ret, CreditCardToken token) {
                            // Loading is not hidden here; the token goes on to 3DS authentication,
                            // whose outcome comes back through onActivityResult.
                            paymentHandler.launch(token);

                        }

                        @Override
                        public void onNoContent(Call<Result<CreditCardToken>> call, Response<Result<CreditCardToken>> response) {
                            hideLoading();
                        }

                        @Override
                        public void onFailure(Call<Result<CreditCardToken>> call, ApiError error) {
                            hideLoading();
                            showApiError(error);
                        }

                        @Override
                        public void onFailed(Call<Result<CreditCardToken>> call, Throwable e) {
                            hideLoading();
                            showThrowableError(e);
                        }
                    });
        }
    }

    /**
     * Second API step, run only after 3DS succeeds; it pairs the authenticated token with the CVV
     * captured at save time.
     */
    private void savePaymentMethod(String token) {
        PaprikaApi.getRepository(NicepaysRepository.class)
                .addPaymentMethod(token, cvv)
                .enqueue(new PaprikaSimpleCallback<PaymentMethod>() {
                    @Override
                    public void onSuccess(Call<Result<PaymentMethod>> call, Response<Result<PaymentMethod>> response, Result<PaymentMethod> ret, PaymentMethod paymentMethod) {
                        HashMap<String, Object> source = new HashMap<>();
                        // The local map shadows the field, so the qualified
                        // AddCreditCardActivity.this.source is needed to reach the extra's value.
                        source.put("Source", AddCreditCardActivity.this.source);
                        Analytics.logEventWithProperties(getString(R.string.track_event_add_card_success), source,
                                Analytics.Type.MIXPANEL);

                        hideLoading();
                        hideKeyboard();

                        Intent intent = new Intent();
                        // Passing the PaymentMethod as an extra requires it to be Parcelable or
                        // Serializable.
                        intent.putExtra("paymentMethod", paymentMethod);
                        setResult(RESULT_OK, intent);
                        finish();
                    }

                    @Override
                    public void onNoContent(Call<Result<PaymentMethod>> call, Response<Result<PaymentMethod>> response) {
                        hideLoading();
                    }

                    @Override
                    public void onFailure(Call<Result<PaymentMethod>> call, ApiError error) {
                        trackAddCardFailure(ErrorMessages.getErrorMessage(AddCreditCardActivity.this, error));
                        showApiError(error);
                        hideLoading();
                    }

                    @Override
                    public void onFailed(Call<Result<PaymentMethod>> call, Throwable throwable) {
                        trackAddCardFailure(ErrorMessages.getErrorMessage(AddCreditCardActivity.this, throwable));
                        showThrowableError(throwable);
                        hideLoading();
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each result is forwarded with its request code to the launcher. Success continues with
        // savePaymentMethod, and an error is shown in a dialog and logged.
        this.paymentHandler.handleResult(requestCode, resultCode, data, new CreditCard3DSLauncher.AuthResultListener() {
            @Override
            public void onSuccess(String newToken) {
                savePaymentMethod(newToken);
            }

            @Override
            public void onError(String message) {
                MessageDialog messageDialog = MessageDialog.create(AddCreditCardActivity.this);
                messageDialog.setMessage(message);
                messageDialog.show();

                trackAddCardFailure(message);
            }
        });
    }

    private boolean validateInputs(String cardNumber, String expiry, String cvv) {
        boolean passed = true;

        // Both the format check and the Luhn checksum must pass; the format check runs first and
        // short-circuits.
        if (!CreditCardValidator.isValidCardNumber(cardNumber) || !isLuhnValid(cardNumber)) {
            cardNumberInputLayout.setErrorEnabled(true);
            cardNumberInputLayout.setError(getString(R.string.add_credit_card_number_invalid));

            passed = false;
        }

        // This checks the view rather than the expiry argument, and only a complete "MM/YY" is
        // validated further; anything shorter is an error at once.
        if (cardExpiryView.length() == 5 && cardExpiryView.getText().toString().contains("/")) {
            // The year is expanded to four digits, so "0830" checks month "08" against year
            // "2030".
            if (!CreditCardValidator.isValidExpiry(expiry.substring(0, 2), "20" + expiry.substring(2, 4))) {
                cardExpiryInputLayout.setErrorEnabled(true);
                cardExpiryInputLayout.setError(getString(R.string.add_credit_card_expiry_invalid));

                passed = false;
            }
        } else {
            cardExpiryInputLayout.setErrorEnabled(true);
            cardExpiryInputLayout.setError(getString(R.string.add_credit_card_expiry_invalid));

            passed = false;
        }

        if (!CreditCardValidator.isValidCvv(cvv)) {
            cardCvvInputLayout.setErrorEnabled(true);
            cardCvvInputLayout.setError(getString(R.string.add_credit_card_cvv_invalid));

            passed = false;
        }

        return passed;
    }

    // Luhn checksum
    private boolean isLuhnValid(String number) {
        int sum = 0;
        boolean alt = false;
        // Walks from the rightmost digit and doubles every second one; (n % 10) + 1 turns a
        // doubled value above 9 into its digit sum, for example 7 → 14 → 5. For "79927398713" the
        // sum is 70, so it passes.
        for (int i = number.length() - 1; i >= 0; i--) {
            int n = Integer.parseInt(number.substring(i, i + 1));
            if (alt) {
                n *= 2;
                if (n > 9) {
                    n = (n % 10) + 1;
                }
            }

            sum += n;

            alt = !alt;
        }

        return sum % 10 == 0;
    }

    /**
     * Called for 3DS errors and for failures to save the payment method, each tagged with this
     * screen's source.
     */
    public void trackAddCardFailure(String error) {
        Analytics.logMessageEventWithSource(getString(R.string.track_event_add_card_fail), error, source);
    }

    /**
     * Logs the screen view; because onResume calls it, it fires again whenever the screen returns
     * to the foreground, including after the 3DS screen.
     */
    @Override
    public void initLayout() {
        HashMap<String, Object> properties = new HashMap<>();
        properties.put("Source", source);
        Analytics.logEventWithProperties(getString(R.string.track_screen_add_card), properties, getAnalyticsType());
    }

    @Override
    public void onResume() {
        super.onResume();
        initLayout();
    }

    @Override
    public void onDestroy() {
        // Unregisters the save button before the base teardown runs, pairing with
        // addCanTouchWhenShowKeyboardView in onCreate.
        removeCanTouchWhenShowKeyboardView(saveView);

        super.onDestroy();
    }
}
