/*
 * Shows the confirmation screen for a QR payment and carries it through to a completed
 * transaction. It starts from a TransactionConfirmation, a session token, an authentication token
 * and a PaymentMethod passed in the launching Intent, plus a donation amount read from Firebase
 * Remote Config. From these it renders the outlet, the detail rows, either a CVV field or a
 * donation checkbox, and a pay button. Changing the promo code or the donation, or removing a
 * promo row, calls checkPaymentTransaction, which fetches a fresh confirmation and redraws the
 * screen. The pay button validates the CVV, runs 3-D Secure through CreditCard3DSLauncher when
 * needed (its result arrives in onActivityResult), then opens a PIN dialog whose PIN drives
 * createPaymentTransaction, which on success updates the current user and finishes with RESULT_OK.
 */
package id.paprika.paprika;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import id.paprika.paprika.api.PaprikaApi;
import id.paprika.paprika.api.PaprikaSimpleCallback;
import id.paprika.paprika.api.exception.ApiError;
import id.paprika.paprika.api.model.PaymentMethod;
import id.paprika.paprika.api.model.Transaction;
import id.paprika.paprika.api.model.TransactionConfirmation;
import id.paprika.paprika.api.model.TransactionDetail;
import id.paprika.paprika.api.model.TransactionViewDetail;
import id.paprika.paprika.api.model.User;
import id.paprika.paprika.api.model.result.Result;
import id.paprika.paprika.api.model.result.TransactionResult;
import id.paprika.paprika.api.repository.TransactionRepository;
import id.paprika.paprika.base.BaseActivity;
import id.paprika.paprika.helper.CreditCardValidator;
import id.paprika.paprika.helper.ErrorMessages;
import id.paprika.paprika.helper.FingerprintHelper;
import id.paprika.paprika.helper.PinEncryptor;
import id.paprika.paprika.helper.TextFormatter;
import id.paprika.paprika.service.Analytics;
import id.paprika.paprika.service.CreditCard3DSLauncher;
import id.paprika.paprika.view.CustomDialog;
import id.paprika.paprika.view.FingerprintAuthenticationDialog;
import id.paprika.paprika.view.InputPinDialog;
import id.paprika.paprika.view.LogoImageView;
import id.paprika.paprika.view.MessageDialog;
import id.paprika.paprika.view.RedeemSuccessDialog;
import id.paprika.paprika.view.ShowcaseBuilder;

import java.net.HttpURLConnection;
import java.util.HashMap;

import me.toptas.fancyshowcase.FocusShape;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Keeps the current confirmation in transactionConfirmation. Each successful check replaces it and
 * redraws the views, so the payment request, the 3-D Secure decision and the pay button text all
 * read the latest promo code, amount and card reference.
 */
public class QRPaymentConfirmationActivity extends BaseActivity {
    @BindView(R.id.cvv_container)
    protected View cvvContainer;
    @BindView(R.id.input_cvv)
    protected TextView inputCvvView;
    @BindView(R.id.cvv_help)
    protected View cvvHelpView;
    @BindView(R.id.container)
    protected LinearLayout container;
    @BindView(R.id.scrollview)
    protected NestedScrollView scrollView;
    @BindView(R.id.outlet_logo)
    protected LogoImageView outletLogoView;
    @BindView(R.id.outlet_name)
    protected TextView outletNameView;
    @BindView(R.id.details)
    protected TableLayout redeemDetailsContainer;
    @BindView(R.id.input_pin_text)
    protected TextView inputPinTextView;
    @BindView(R.id.input_pin)
    protected View inputPinView;
    @BindView(R.id.donation_container)
    protected View donationContainer;
    @BindView(R.id.donation_check)
    protected CheckBox donationCheckView;
    @BindView(R.id.donation_message)
    protected TextView donationMessageView;
    @BindView(R.id.donation_help)
    protected View donationHelp;
    @BindView(R.id.promo_code_container)
    protected View showInputPromoCodeContainer;
    @BindView(R.id.promo_code)
    protected TextView showInputPromoCodeView;
    @BindView(R.id.apply_promo_code)
    protected TextView applyPromoCodeView;
    @BindView(R.id.input_promo_code_container)
    protected View inputPromoCodeContainer;
    @BindView(R.id.input_promo_code)
    protected EditText inputPromoCodeView;
    @BindView(R.id.extra_note)
    protected TextView extraNoteView;

    /**
     * Launches 3-D Secure card authentication, and parses the returned result inside
     * onActivityResult.
     */
    private CreditCard3DSLauncher qrPaymentService;

    private TransactionRepository transactionRepository;
    /**
     * Server-provided confirmation for this payment; each successful checkPaymentTransaction
     * replaces it, and populateTransactionDetails then redraws it.
     */
    private TransactionConfirmation transactionConfirmation;
    private PaymentMethod paymentMethod;
    /**
     * Intent extra sent with both the check and the create calls; authenticationToken is sent only
     * with createPaymentTransaction.
     */
    private String token;
    private String authenticationToken;
    /**
     * Most recently created PIN dialog; it is null until the first showInputPinDialog call and is
     * replaced by a new instance on every later call.
     */
    private InputPinDialog pinDialog;
    /**
     * Set together with creditCardReferenceNumber after a successful 3-D Secure run; the saved
     * reference lets needsThreeDsAuthentication require a new run when a refreshed confirmation
     * carries a different card reference.
     */
    private String threeDsToken;
    private String creditCardReferenceNumber;
    /**
     * Donation amount from Remote Config; zero or below hides the donation option. Requests send
     * it cast to int, so 2500.75 reaches the server as 2500.
     */
    private double donationAmount;
    /**
     * Normalized CVV, set only when the confirmation requires one; otherwise it stays null and is
     * sent as null in createPaymentTransaction.
     */
    private String cvv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redeem_confirmation);
        // Binding has to happen before any bound view field below is touched.
        ButterKnife.bind(this);

        qrPaymentService = new CreditCard3DSLauncher(this);

        // Registers the apply button and the CVV help icon with the BaseActivity handling for
        // touches made while the soft keyboard is shown.
        addCanTouchWhenShowKeyboardView(applyPromoCodeView);
        addCanTouchWhenShowKeyboardView(cvvHelpView);

        setupToolbar();
        showDefaultToolbar();
        showBackButton();
        setToolbarTitle(getString(R.string.sticker_payment_confirmation));

        // These extras are treated as required: the rendering code and the listeners dereference
        // transactionConfirmation and paymentMethod without null checks.
        transactionRepository = PaprikaApi.getRepository(TransactionRepository.class);
        transactionConfirmation = getIntent().getParcelableExtra("transactionConfirmation");
        token = getIntent().getStringExtra("token");
        authenticationToken = getIntent().getStringExtra("authenticationToken");
        paymentMethod = getIntent().getParcelableExtra("paymentMethod");

        // Read once here, so a Remote Config change made while this screen is open is not picked
        // up.
        donationAmount = FirebaseRemoteConfig.getInstance().getDouble(
                getString(R.string.firebase_donation_value));

        // Renders the rows and chooses between the CVV field and the donation option before any
        // listener below can fire.
        populateTransactionDetails();
        showPromoCodeShowcase();

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hide the bottom controls while the soft keyboard is open, show them again when it closes
        net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent.setEventListener(this, new net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener() {
            @Override
            public void onVisibilityChanged(boolean isOpen) {
                // While the keyboard is open, the pay button fades to transparent and is set GONE
                // when the fade ends, freeing space for the keyboard.
                if (isOpen) {
                    inputPinView.animate().alpha(0).setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            inputPinView.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                    // The CVV field stays on screen while it holds focus, because the keyboard is
                    // then open for it. CVV and donation are never both enabled, so only one of
                    // them is handled here.
                    if (transactionConfirmation.isRequireCvv()) {
                        if (!inputCvvView.isFocused()) {
                            cvvContainer.animate().alpha(0).setListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    cvvContainer.setVisibility(View.GONE);
                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {

                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {

                                }
                            });
                        }
                    } else if (donationAmount > 0) {
                        // The donation row is hidden only when donations are enabled, which is the
                        // only case in which setupDonation made it visible.
                        donationContainer.animate().alpha(0).setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                donationContainer.setVisibility(View.GONE);
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        });
                    }
                } else {
                    // When the keyboard closes, focus leaves the promo field before the bottom
                    // controls fade back in.
                    inputPromoCodeView.clearFocus();

                    inputPinView.animate().alpha(1).setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            // The pay button becomes VISIBLE at the start so its fade-in can be
                            // seen; the CVV and donation containers below become VISIBLE only when
                            // their fades end.
                            inputPinView.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {

                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                    // Clearing CVV focus on close keeps the keyboard-open branch from treating the
                    // field as still being edited the next time the keyboard opens.
                    if (transactionConfirmation.isRequireCvv()) {
                        inputCvvView.clearFocus();

                        cvvContainer.animate().alpha(1).setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                cvvContainer.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        });
                    } else if (donationAmount > 0) {
                        donationContainer.animate().alpha(1).setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                donationContainer.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        });
                    }
                }
            }
        });

        // Only the "click here" substring becomes a link, and it opens the promo input;
        // enableLinkMovement is what lets that span receive clicks.
        showInputPromoCodeView.setText(TextFormatter.makeSubstringClickable(getString(R.string.have_promo_code, getString(R.string.click_here)),
                getString(R.string.click_here), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showPromoCodeInput();
                    }
                }));
        TextFormatter.enableLinkMovement(showInputPromoCodeView);

        applyPromoCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank or whitespace-only codes are rejected locally and logged as a failed
                // apply; the dialog action selects the text and reopens the keyboard so the user
                // can correct it.
                if (inputPromoCodeView.getText().toString().trim().isEmpty()) {
                    Analytics.logMessageEventWithSource(getString(R.string.track_event_apply_promo_code_fail),
                            getString(R.string.error_empty_promo_code),
                            getString(R.string.track_property_show_input_promo_code_source_qr_payment));
                    MessageDialog dialog = MessageDialog.create(QRPaymentConfirmationActivity.this);
                    dialog.setMessage(getString(R.string.error_empty_promo_code));
                    dialog.setAction(new CustomDialog.DialogAction() {
                        @Override
                        public void onAction() {
                            inputPromoCodeView.selectAll();

                            showKeyboard(inputPromoCodeView);
                        }
                    });
                    dialog.show();

                    return;
                }

                hideKeyboard();
                // Passing true for isApplyingPromo makes the result path log promo success or
                // failure and, on an HTTP 400, return the user to this field.
                checkPaymentTransaction(true, false, inputPromoCodeView.getText().toString().trim(), null);
            }
        });

        inputPromoCodeView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int keyCode, KeyEvent keyEvent) {
                // Returning false leaves the Done action unconsumed, so the system still runs its
                // default handling after the apply click.
                switch (keyCode) {
                    case EditorInfo.IME_ACTION_DONE:
                        applyPromoCodeView.performClick();

                        break;
                }

                return false;
            }
        });

        inputPinView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The CVV is validated and stored before the 3-D Secure or PIN step, because
                // createPaymentTransaction later sends the stored value.
                if (transactionConfirmation.isRequireCvv()) {
                    if (!CreditCardValidator.isValidCvv(inputCvvView.getText().toString())) {
                        MessageDialog dialog = MessageDialog.create(QRPaymentConfirmationActivity.this);
                        dialog.setMessage(getString(R.string.add_credit_card_cvv_invalid));
                        dialog.setAction(new CustomDialog.DialogAction() {
                            @Override
                            public void onAction() {
                                showKeyboard(inputCvvView);
                            }
                        });
                        dialog.show();

                        return;
                    }

                    // Stores the normalized form of the validated text, so the server receives
                    // that form rather than the raw input.
                    cvv = CreditCardValidator.normalizeCvv(inputCvvView.getText().toString());
                }

                // 3-D Secure comes first when it is required and its token is missing or stale;
                // the loading message stays up until onActivityResult hides it and opens the PIN
                // dialog.
                if (needsThreeDsAuthentication()) {
                    showMessageRes(R.string.loading);
                    qrPaymentService.launchForConfirmation(transactionConfirmation);
                } else {
                    showInputPinDialog();
                }
            }
        });
    }

    /**
     * Swaps the prompt for the input field and opens the keyboard; reached both from the prompt
     * link and from showcase completion.
     */
    private void showPromoCodeInput() {
        HashMap<String, Object> properties = new HashMap<>();
        properties.put("Source", getString(R.string.track_property_show_input_promo_code_source_qr_payment));
        Analytics.logEventWithProperties(getString(R.string.track_event_show_input_promo_code), properties, Analytics.Type.MIXPANEL);

        showInputPromoCodeContainer.setVisibility(View.GONE);
        inputPromoCodeContainer.setVisibility(View.VISIBLE);

        showKeyboard(inputPromoCodeView);
    }

    /**
     * True only when the confirmation requires 3-D Secure and either no token exists yet or the
     * stored card reference differs from the current one. Example: a token is obtained for
     * reference A, then a promo check returns reference B, so a new run is needed. The ||
     * short-circuits, so equals is reached only once a token exists, and that is when
     * creditCardReferenceNumber has also been set.
     */
    private boolean needsThreeDsAuthentication() {
        return transactionConfirmation.isRequire3ds() && (threeDsToken == null || !creditCardReferenceNumber.equals(
                transactionConfirmation.getCreditcardReferenceNumber()));
    }

    /**
     * Sends the token only while the current confirmation still requires 3-D Secure, so a token
     * kept from earlier is not passed after a check drops the requirement.
     */
    private String getThreeDsToken() {
        return transactionConfirmation.isRequire3ds() ? threeDsToken : null;
    }

    /**
     * Creates a new dialog on every call. onPinEntered marks a typed PIN and onPinVerified a
     * fingerprint-supplied one; the flag only changes the Authentication Method analytics
     * property.
     */
    private void showInputPinDialog() {
        pinDialog = new InputPinDialog(this, new InputPinDialog.PinCallback() {
            @Override
            public void onPinEntered(String pin) {
                createPaymentTransaction(pin, false);
            }

            @Override
            public void onPinVerified(String pin) {
                createPaymentTransaction(pin, true);
            }
        });
        pinDialog.show();
    }

    /**
     * Redraws everything from the current transactionConfirmation, so it runs at start and after
     * every successful check. A confirmation that requires a CVV hides the donation option
     * entirely; otherwise setupDonation decides.
     */
    private void populateTransactionDetails() {
        if (transactionConfirmation.isRequireCvv()) {
            cvvContainer.setVisibility(View.VISIBLE);
            donationContainer.setVisibility(View.GONE);

            cvvHelpView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showErrorRes(R.string.confirmation_cvv_help);
                }
            });
        } else {
            cvvContainer.setVisibility(View.GONE);

            setupDonation();
        }

        transactionConfirmation.getOutlet().loadLogo(Glide.with(this), outletLogoView);
        outletNameView.setText(transactionConfirmation.getOutlet().getName());

        TransactionDetail transactionDetail = transactionConfirmation.getDetail();

        // The extra note is shown only when it is non-blank, and it is rendered as HTML.
        if (transactionConfirmation.getExtraNote() != null && !transactionConfirmation.getExtraNote().trim().isEmpty()) {
            extraNoteView.setVisibility(View.VISIBLE);
            extraNoteView.setText(TextFormatter.fromHtml(transactionConfirmation.getExtraNote()));
        } else {
            extraNoteView.setVisibility(View.GONE);
        }

        // The pay button label carries the detail's payment amount, formatted as rupiah.
        inputPinTextView.setText(getString(R.string.pay_now, TextFormatter.formatRupiah(transactionDetail.getPaymentAmount())));

        // Existing rows are cleared first because this method runs again after each check; without
        // this, rows from earlier confirmations would pile up.
        redeemDetailsContainer.removeAllViews();
        for (TransactionViewDetail transactionViewDetail : transactionConfirmation.getDetails()) {
            // Every row gets the same click listener, which logs a promo removal and rechecks with
            // a null promo code, dropping any applied promo.
            redeemDetailsContainer.addView(transactionViewDetail.getTableRow(this, getLayoutInflater(), redeemDetailsContainer,
                    false, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            HashMap<String, Object> properties = new HashMap<>();
                            properties.put("Source", getString(R.string.track_property_show_input_promo_code_source_qr_payment));
                            Analytics.logEventWithProperties(getString(R.string.track_event_remove_promo_code), properties, Analytics.Type.MIXPANEL);

                            checkPaymentTransaction(false, false, null, null);
                        }
                    }));
        }
    }

    /**
     * Shows the donation checkbox only for a positive amount. The listeners are reassigned on each
     * redraw, replacing the earlier ones.
     */
    private void setupDonation() {
        if (donationAmount > 0) {
            donationContainer.setVisibility(View.VISIBLE);

            donationMessageView.setText(getString(R.string.donation_message, TextFormatter.formatRupiah(donationAmount)));

            donationHelp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MessageDialog messageDialog = MessageDialog.create(QRPaymentConfirmationActivity.this);
                    messageDialog.setMessage(TextFormatter.fromHtml(transactionConfirmation.getDonationHelp()));
                    messageDialog.setShowCancelButton(false);
                    messageDialog.show();
                }
            });

            // The checkbox has already flipped when this runs, so the check sends the new state;
            // checkPaymentTransaction toggles it back if the request fails. The current promo code
            // is kept.
            donationCheckView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    checkPaymentTransaction(false, true,
                            transactionConfirmation.getDetail().getPromoCode(), null);
                }
            });
        } else {
            donationContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Asks the server for a fresh confirmation using the given promo code and the donation implied
     * by the checkbox. isApplyingPromo and isDonation only steer analytics, error focus and
     * checkbox rollback. A non-null error marks a retry after a failed payment: that error is
     * shown once the check finishes, and acknowledging it resets the PIN dialog.
     */
    private void checkPaymentTransaction(boolean isApplyingPromo, boolean isDonation, String promoCode, final ApiError error) {
        showMessageRes(R.string.loading);
        transactionRepository.checkPaymentTransaction(token, paymentMethod.getId(), promoCode,
                donationCheckView.isChecked() ? (int) donationAmount : 0).enqueue(new PaprikaSimpleCallback<TransactionConfirmation>() {
            @Override
            public void onSuccess(Call<Result<TransactionConfirmation>> call, Response<Result<TransactionConfirmation>> response,
                                  Result<TransactionConfirmation> paprikaApiResult, TransactionConfirmation result) {
                // Promo success is logged only after the server accepts the code.
                if (isApplyingPromo) {
                    HashMap<String, Object> properties = new HashMap<>();
                    properties.put("Source", getString(R.string.track_property_show_input_promo_code_source_qr_payment));
                    Analytics.logEventWithProperties(getString(R.string.track_event_apply_promo_code_success), properties, Analytics.Type.MIXPANEL);
                }

                hideLoading();

                // Replacing the confirmation before the redraw makes a changed amount, promo row
                // or card reference apply to the next payment attempt and to the next 3-D Secure
                // decision.
                transactionConfirmation = result;
                populateTransactionDetails();

                // During a payment retry, the original payment error is shown over the refreshed
                // screen, and the PIN dialog is dismissed when the user acknowledges it.
                if (error != null) {
                    showApiError(error, new CustomDialog.DialogAction() {
                        @Override
                        public void onAction() {
                            if (pinDialog != null && pinDialog.isShowing()) {
                                pinDialog.dismiss();
                            }
                        }
                    });
                }
            }

            @Override
            public void onNoContent(Call<Result<TransactionConfirmation>> call, Response<Result<TransactionConfirmation>> response) {
                // No content leaves the current confirmation unchanged; only a pending payment
                // error, if one was passed in, is shown.
                hideLoading();

                if (error != null) {
                    showApiError(error, new CustomDialog.DialogAction() {
                        @Override
                        public void onAction() {
                            dismissInputPinDialog();
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call<Result<TransactionConfirmation>> call, final ApiError errorResult) {
                // Outside the promo path, a failed donation check toggles the checkbox back so it
                // matches the amount the server last accepted.
                if (isApplyingPromo) {
                    Analytics.logMessageEventWithSource(getString(R.string.track_event_apply_promo_code_fail),
                            ErrorMessages.getErrorMessage(QRPaymentConfirmationActivity.this, errorResult),
                            getString(R.string.track_property_show_input_promo_code_source_qr_payment));
                } else {
                    if (isDonation) {
                        donationCheckView.toggle();
                    }
                }

                hideLoading();

                // An HTTP 400 while applying a promo is treated as a bad code: the dialog action
                // selects the text and reopens the keyboard. For other errors, the PIN dialog is
                // reset only during a payment retry.
                if (isApplyingPromo && errorResult.getIntCode() == HttpURLConnection.HTTP_BAD_REQUEST) {
                    showApiError(errorResult, new CustomDialog.DialogAction() {
                        @Override
                        public void onAction() {
                            inputPromoCodeView.selectAll();

                            showKeyboard(inputPromoCodeView);
                        }
                    });
                } else {
                    showApiError(errorResult, new CustomDialog.DialogAction() {
                        @Override
                        public void onAction() {
                            if (error != null) {
                                dismissInputPinDialog();
                            }
                        }
                    });
                }
            }

            @Override
            public void onFailed(Call<Result<TransactionConfirmation>> call, Throwable t) {
                // Transport failures follow the same logging and rollback rules as API errors, but
                // without the HTTP 400 branch.
                if (isApplyingPromo) {
                    Analytics.logMessageEventWithSource(getString(R.string.track_event_apply_promo_code_fail),
                            ErrorMessages.getErrorMessage(QRPaymentConfirmationActivity.this, t),
                            getString(R.string.track_property_show_input_promo_code_source_qr_payment));
                } else {
                    if (isDonation) {
                        donationCheckView.toggle();
                    }
                }

                hideLoading();

                showThrowableError(t, new CustomDialog.DialogAction() {
                    @Override
                    public void onAction() {
                        if (error != null) {
                            dismissInputPinDialog();
                        }
                    }
                });
            }
        });
    }

    /**
     * Submits the payment with the current promo code, the donation, the 3-D Secure token, the
     * card reference, the CVV and the PIN. isFingerprint only sets the Authentication Method
     * analytics property.
     */
    private void createPaymentTransaction(final String pin, final boolean isFingerprint) {
        showMessageRes(R.string.loading);
        transactionRepository.createPaymentTransaction(token, authenticationToken, paymentMethod.getId(), transactionConfirmation.getDetail().getPromoCode(),
                donationCheckView.isChecked() ? (int) donationAmount
                        : 0, getThreeDsToken(), transactionConfirmation.getCreditcardReferenceNumber(), cvv,
                pin).enqueue(new ApiCallback<TransactionResult, Transaction>() {
            @Override
            public void onSuccess(Call<TransactionResult> call, Response<TransactionResult> response, TransactionResult paprikaApiResult,
                                  final Transaction result) {
                // The donation is added to the analytics properties only when the checkbox is
                // ticked.
                HashMap<String, Object> analyticsProperties = getAnalyticsProperties(isFingerprint);
                if (donationCheckView.isChecked()) {
                    analyticsProperties.put("Donation", (int) donationAmount);
                }

                // Credit card payments are logged with the payment amount as revenue, and other
                // types are logged without it.
                if (transactionConfirmation.getPaymentMethod() != null && transactionConfirmation.getPaymentMethod().getType().equals(
                        "creditcard")) {
                    Analytics.logEventWithPropertiesAndRevenue(getString(R.string.track_event_qr_payment_success),
                            analyticsProperties, Analytics.Type.MIXPANEL,
                            transactionConfirmation.getDetail().getPaymentAmount());
                } else {
                    Analytics.logEventWithProperties(getString(R.string.track_event_qr_payment_success),
                            analyticsProperties, Analytics.Type.MIXPANEL);
                }

                // The user returned with the result is stored first, and the success dialog
                // appears only after that completes.
                User.setCurrentUser(paprikaApiResult.getUser(), new User.OnSetUserCallback() {
                    @Override
                    public void onSuccess() {
                        hideLoading();

                        // pinDialog is set at this point, because createPaymentTransaction is
                        // called only from PIN dialog callbacks.
                        if (pinDialog.isShowing()) {
                            pinDialog.dismiss();
                        }

                        new RedeemSuccessDialog(QRPaymentConfirmationActivity.this, result, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // On API 23 and above, the PIN is encrypted with PinEncryptor. If
                                // fingerprint hardware is available and isFingerprintEnabled
                                // returns 0, the fingerprint dialog is offered before finishing.
                                // Any exception in this step still finishes with RESULT_OK, since
                                // the payment has already succeeded.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    try {
                                        new PinEncryptor(QRPaymentConfirmationActivity.this).encrypt(pin);

                                        FingerprintHelper fingerprintHelper = new FingerprintHelper(QRPaymentConfirmationActivity.this);
                                        if (fingerprintHelper.isFingerprintAvailable() && FingerprintHelper.isFingerprintEnabled() == 0) {
                                            new FingerprintAuthenticationDialog(QRPaymentConfirmationActivity.this, getString(
                                                    R.string.track_property_request_permission_source_qr_payment_confirmation),
                                                    new FingerprintAuthenticationDialog.DismissListener() {
                                                        @Override
                                                        public void onDismissed() {
                                                            // Finishing only after the fingerprint dialog is
                                                            // dismissed keeps the activity alive while that
                                                            // dialog is on screen.
                                                            setResult(RESULT_OK);

                                                            finish();
                                                        }
                                                    }).show();
                                        } else {
                                            setResult(RESULT_OK);

                                            finish();
                                        }
                                    } catch (Exception e) {
                                        setResult(RESULT_OK);

                                        finish();

                                        e.printStackTrace();
                                    }
                                } else {
                                    setResult(RESULT_OK);

                                    finish();
                                }
                            }
                        }
                        ).show();
                    }
                });
            }

            @Override
            public void onNoContent(Call<TransactionResult> call, Response<TransactionResult> response) {
                // No content keeps the PIN dialog open, clearing the PIN and setting up
                // fingerprint again for another try.
                hideLoading();

                if (pinDialog != null && pinDialog.isShowing()) {
                    pinDialog.clearPin();
                    pinDialog.setupFingerprint();
                }
            }

            @Override
            public void onFailure(Call<TransactionResult> call, ApiError errorResult) {
                Analytics.logMessageEventWithProperties(getString(R.string.track_event_qr_payment_fail),
                        ErrorMessages.getErrorMessage(QRPaymentConfirmationActivity.this, errorResult),
                        getAnalyticsProperties(isFingerprint));

                // Error type "2001" triggers a recheck that refreshes the confirmation and passes
                // this error along to be shown afterwards; the loading message stays up until that
                // recheck ends.
                if (errorResult.getErrorType().equals("2001")) {
                    checkPaymentTransaction(false, false, transactionConfirmation.getDetail().getPromoCode(), errorResult);
                } else {
                    // Any other API error shows its message, and acknowledging it resets the PIN
                    // dialog for another attempt.
                    hideLoading();
                    showApiError(errorResult, new CustomDialog.DialogAction() {
                        @Override
                        public void onAction() {
                            dismissInputPinDialog();
                        }
                    });
                }
            }

            @Override
            public void onFailed(Call<TransactionResult> call, Throwable t) {
                Analytics.logMessageEventWithProperties(getString(R.string.track_event_qr_payment_fail),
                        ErrorMessages.getErrorMessage(QRPaymentConfirmationActivity.this, t),
                        getAnalyticsProperties(isFingerprint));

                hideLoading();

                showThrowableError(t, new CustomDialog.DialogAction() {
                    @Override
                    public void onAction() {
                        dismissInputPinDialog();
                    }
                });
            }
        });
    }

    /**
     * Keeps a showing dialog open for a retry by clearing the entered PIN and setting up
     * fingerprint again; it does nothing when no dialog is showing.
     */
    private void dismissInputPinDialog() {
        if (pinDialog != null && pinDialog.isShowing()) {
            pinDialog.clearPin();
            pinDialog.setupFingerprint();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every activity result is passed to the 3-D Secure launcher; the listener continues the
        // payment started by the pay button.
        qrPaymentService.handleResult(requestCode, resultCode, data, new CreditCard3DSLauncher.AuthResultListener() {
            @Override
            public void onSuccess(String token) {
                hideLoading();
                // The token and card reference are saved as a pair so needsThreeDsAuthentication
                // can detect a later card change; the PIN step then follows directly.
                threeDsToken = token;
                creditCardReferenceNumber = transactionConfirmation.getCreditcardReferenceNumber();

                showInputPinDialog();
            }

            @Override
            public void onError(String message) {
                hideLoading();
                showError(message);

                // Null leaves out the Authentication Method property, since no PIN has been used
                // at this stage.
                Analytics.logMessageEventWithProperties(getString(R.string.track_event_qr_payment_fail), message, getAnalyticsProperties((Boolean) null));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logs a screen view on every resume, including returns from activities launched for a
        // result.
        initLayout();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Undoes the onCreate registration of the apply button.
        removeCanTouchWhenShowKeyboardView(applyPromoCodeView);
    }

    /**
     * Runs only when the promo prompt is visible. When isShown reports false, it scrolls to the
     * bottom after layout through post, then waits 500 ms so the scroll settles before the
     * highlight is placed. Completing the showcase opens the promo input.
     */
    private void showPromoCodeShowcase() {
        if (showInputPromoCodeContainer.getVisibility() == View.VISIBLE) {
            final ShowcaseBuilder showcase = new ShowcaseBuilder.Builder(this)
                    .focusOn(showInputPromoCodeContainer)
                    .withInstruction(getText(R.string.showcase_promo_code_instruction), new me.toptas.fancyshowcase.OnViewInflateListener() {
                        @Override
                        public void onViewInflated(View view) {
                            HashMap<String, Object> properties = new HashMap<>();
                            properties.put("Source", getString(R.string.track_property_promo_code_instruction_source_qr_payment));
                            Analytics.logEventWithProperties(getString(R.string.track_screen_promo_code_instruction), properties, Analytics.Type.MIXPANEL);
                        }
                    })
                    .focusShape(FocusShape.ROUNDED_RECTANGLE)
                    .dismissOnTouch()
                    .onComplete(new ShowcaseBuilder.OnCompleteListener() {
                        @Override
                        public void onComplete() {
                            showPromoCodeInput();
                        }
                    })
                    .withTitle(getString(R.string.input_promo_code_showcase))
                    .build();

            if (!showcase.isShown()) {
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.fullScroll(View.FOCUS_DOWN);

                        scrollView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showcase.show();
                            }
                        }, 500);
                    }
                });
            }

        }
    }

    /**
     * Payment Method uses the method's name, falling back to its type when the name is null. A
     * null isFingerprint leaves Authentication Method out; true picks the fingerprint label and
     * false the PIN label.
     */
    private HashMap<String, Object> getAnalyticsProperties(Boolean isFingerprint) {
        HashMap<String, Object> analyticsProperties = new HashMap<>();
        analyticsProperties.put("Payment Method",
                paymentMethod.getName() != null ? paymentMethod.getName() : paymentMethod.getType());

        if (isFingerprint != null) {
            analyticsProperties.put("Authentication Method", isFingerprint ? getString(
                    R.string.track_property_qr_payment_authentication_method_fingerprint) : getString(
                    R.string.track_property_qr_payment_authentication_method_pin));
        }

        return analyticsProperties;
    }

    /**
     * Logs the screen-view event without an authentication method, using the analytics type from
     * getAnalyticsType.
     */
    @Override
    public void initLayout() {
        Analytics.logEventWithProperties(getString(R.string.track_screen_show_qr_payment_confirmation), getAnalyticsProperties((Boolean) null),
                getAnalyticsType());
    }
}
