/*
 * Runs the payment confirmation screen for a transaction whose token, confirmation, authentication
 * token and payment method arrive as intent extras. Applying or removing a promo code, or ticking
 * the donation box, sends the transaction back to the server through checkPromoOrDonation, which
 * replaces transactionConfirmation with the server's answer and rebinds every view from it. The
 * pay button checks the CVV first, then may start a 3DS challenge whose result comes back through
 * onActivityResult, and then opens the PIN dialog whose callbacks call createPayment. The 3DS
 * token, the card reference it was issued for, the normalized CVV and the current PIN dialog are
 * kept in fields shared across these steps. A payment failure of type "2001" re-fetches the
 * confirmation before showing the error.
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

import java.util.HashMap;

import lib.keyboard.visibility.event.KeyboardVisibility;
import lib.keyboard.visibility.event.KeyboardVisibilityListener;

import me.toptas.fancyshowcase.FocusShape;
import me.toptas.fancyshowcase.OnViewInflateListener;

import retrofit2.Call;
import retrofit2.Response;

public class RedeemConfirmationActivity extends BaseActivity {
    @BindView(R.id.confirmation_cvv_container)
    protected View cvvContainer;

    @BindView(R.id.confirmation_cvv_help)
    protected View cvvHelpView;

    @BindView(R.id.redeem_container)
    protected LinearLayout container;

    @BindView(R.id.redeem_outlet_logo)
    protected LogoImageView outletLogoView;

    @BindView(R.id.redeem_outlet_name)
    protected TextView outletNameView;

    @BindView(R.id.redeem_extra_note)
    protected TextView extraNoteView;

    @BindView(R.id.redeem_input_pin_text)
    protected TextView inputPinTextView;

    @BindView(R.id.redeem_input_pin)
    protected View inputPinView;

    @BindView(R.id.donation_container)
    protected View donationContainer;

    @BindView(R.id.donation_help)
    protected View donationHelp;

    @BindView(R.id.donation_check)
    protected CheckBox donationCheckView;

    @BindView(R.id.donation_message)
    protected TextView donationMessageView;

    @BindView(R.id.redeem_details_container)
    protected TableLayout redeemDetailsContainer;

    @BindView(R.id.redeem_apply_promo_code)
    protected TextView applyPromoCodeView;

    @BindView(R.id.redeem_promo_code_container)
    protected View inputPromoCodeContainer;

    @BindView(R.id.redeem_promo_code)
    protected EditText inputPromoCodeView;

    @BindView(R.id.redeem_show_promo_code_container)
    protected View showInputPromoCodeContainer;

    @BindView(R.id.redeem_show_promo_code)
    protected TextView showInputPromoCodeView;

    @BindView(R.id.confirmation_input_cvv)
    protected TextView inputCvvView;

    @BindView(R.id.scroll_view)
    protected NestedScrollView scrollView;

    /**
     * Server token for this transaction; sent with both the check request and the payment request.
     */
    private String transactionToken;
    /**
     * Sent only with the payment request in createPayment.
     */
    private String authenticationToken;
    /**
     * Starts as the intent extra and is replaced by each successful checkPromoOrDonation response;
     * the promo code, CVV and 3DS requirements and the card reference are always read from the
     * latest copy.
     */
    private TransactionConfirmation transactionConfirmation;
    /**
     * Donation size from remote config; zero or less hides the donation UI. It is cast to int when
     * sent, so 2500.75 is sent as 2500.
     */
    private double donationAmount;
    private PaymentMethod paymentMethod;
    /**
     * Null until showPinDialog runs; each call replaces it with a new dialog.
     */
    private InputPinDialog pinDialog;
    /**
     * Set only when the confirmation requires a CVV and the typed value passes validation;
     * otherwise it keeps its earlier value, which is null if none was ever set.
     */
    private String cvvCode;
    private CreditCard3DSLauncher threeDsHelper;
    /**
     * Card reference that threeDsToken was issued for; needs3dsAuthentication compares it with the
     * current confirmation to decide whether the token still applies.
     */
    private String creditCardReferenceNumber;
    /**
     * Token from a successful 3DS challenge; it is assigned together with
     * creditCardReferenceNumber in onActivityResult.
     */
    private String threeDsToken;
    private TransactionRepository transactionRepository;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redeem_confirmation);
        ButterKnife.bind(this);

        // The launcher starts the 3DS screen, and its result is handed back to it in
        // onActivityResult.
        threeDsHelper = new CreditCard3DSLauncher(this);

        // Registers these views with the base activity under its keyboard-touch handling; only
        // applyPromoCodeView is unregistered again in onDestroy.
        addCanTouchWhenShowKeyboardView(applyPromoCodeView);
        addCanTouchWhenShowKeyboardView(cvvHelpView);

        setupToolbar();
        showDefaultToolbar();
        showBackButton();
        setToolbarTitle(getString(R.string.redeem_confirmation));

        this.transactionRepository = PaprikaApi.getRepository(TransactionRepository.class);
        // The confirmation extra must be present, because bindTransactionDetails dereferences it
        // at once and so do the keyboard and pay handlers.
        this.transactionConfirmation = getIntent().getParcelableExtra("transactionConfirmation");
        this.transactionToken = getIntent().getStringExtra("token");
        this.authenticationToken = getIntent().getStringExtra("authenticationToken");
        this.paymentMethod = getIntent().getParcelableExtra("paymentMethod");

        // Read once per screen creation, so a change to the remote value does not affect a screen
        // that is already open.
        this.donationAmount = FirebaseRemoteConfig.getInstance().getDouble(
                getString(R.string.firebase_donation_value));

        // Binding runs before the showcase, which only appears if the promo prompt container is
        // visible when it checks.
        bindTransactionDetails();
        showPromoShowcase();

        final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // While the keyboard is up, the pay button and one side panel fade out so the input has
        // room. That panel is the CVV box when a CVV is required, otherwise the donation box if
        // donations are enabled. When the keyboard goes away they fade back in.
        KeyboardVisibility.setKeyboardVisibilityListener(this, new KeyboardVisibilityListener() {
            @Override
            public void onVisibilityChanged(boolean isShown) {
                if (isShown) {
                    // The view is only set GONE when the fade ends, so a fade that is cancelled
                    // leaves it laid out at whatever alpha it reached.
                    inputPinView.animate()
                            .alpha(0f)
                            .setListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animator) {

                                }

                                @Override
                                public void onAnimationEnd(Animator animator) {
                                    inputPinView.setVisibility(View.GONE);
                                }

                                @Override
                                public void onAnimationCancel(Animator animator) {

                                }

                                @Override
                                public void onAnimationRepeat(Animator animator) {

                                }
                            });

                    if(transactionConfirmation.isRequireCvv()) {
                        // The CVV box stays visible when its own field opened the keyboard;
                        // otherwise the user would lose sight of the field being typed into.
                        if(!inputCvvView.isFocused()) {
                            cvvContainer.animate()
                                    .alpha(0f)
                                    .setListener(new Animator.AnimatorListener() {
                                        @Override
                                        public void onAnimationStart(Animator animator) {

                                        }

                                        @Override
                                        public void onAnimationEnd(Animator animator) {
                                            cvvContainer.setVisibility(View.GONE);
                                        }

                                        @Override
                                        public void onAnimationCancel(Animator animator) {

                                        }

                                        @Override
                                        public void onAnimationRepeat(Animator animator) {

                                        }
                                    });
                        }
                    } else {
                        if(donationAmount > 0) {
                            donationContainer.animate()
                                    .alpha(0f)
                                    .setListener(new Animator.AnimatorListener() {
                                        @Override
                                        public void onAnimationStart(Animator animator) {

                                        }

                                        @Override
                                        public void onAnimationEnd(Animator animator) {
                                            donationContainer.setVisibility(View.GONE);
                                        }

                                        @Override
                                        public void onAnimationCancel(Animator animator) {

                                        }

                                        @Override
                                        public void onAnimationRepeat(Animator animator) {

                                        }
                                    });
                        }
                    }
                } else {
                    // Dropping promo focus when the keyboard closes means a later tap must focus
                    // the field again to reopen it.
                    inputPromoCodeView.clearFocus();
                    // Visibility is restored when the fade starts, so the fade-in is actually
                    // seen; a GONE view would animate alpha without being drawn.
                    inputPinView.animate()
                            .alpha(1f)
                            .setListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animator) {
                                    inputPinView.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onAnimationEnd(Animator animator) {

                                }

                                @Override
                                public void onAnimationCancel(Animator animator) {

                                }

                                @Override
                                public void onAnimationRepeat(Animator animator) {

                                }
                            });

                    if(transactionConfirmation.isRequireCvv()) {
                        // Clearing CVV focus here means the isFocused check above is false the
                        // next time the keyboard opens from the promo field, so the CVV box is
                        // then hidden.
                        inputCvvView.clearFocus();
                        cvvContainer.animate()
                                .alpha(1f)
                                .setListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animator) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animator) {
                                        cvvContainer.setVisibility(View.VISIBLE);
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animator) {

                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animator) {

                                    }
                                });
                    } else {
                        if(donationAmount > 0) {
                            donationContainer.animate()
                                    .alpha(1f)
                                    .setListener(new Animator.AnimatorListener() {
                                        @Override
                                        public void onAnimationStart(Animator animator) {

                                        }

                                        @Override
                                        public void onAnimationEnd(Animator animator) {
                                            donationContainer.setVisibility(View.VISIBLE);
                                        }

                                        @Override
                                        public void onAnimationCancel(Animator animator) {

                                        }

                                        @Override
                                        public void onAnimationRepeat(Animator animator) {

                                        }
                                    });
                        }
                    }
                }
            }
        });

        // Only the "click here" part of the sentence is clickable, and it reveals the promo input.
        showInputPromoCodeView.setText(
                TextFormatter.makeSubstringClickable(
                        getString(R.string.have_promo_code, getString(R.string.click_here)),
                        getString(R.string.click_here), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showPromoCodeInput();
                            }
                        }));
        // Without link movement, taps on the clickable part of this TextView would not reach its
        // click handler.
        TextFormatter.enableLinkMovement(showInputPromoCodeView);

        applyPromoCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A blank or whitespace-only code never reaches the server: the failure is logged
                // and a dialog is shown whose action selects the field and reopens the keyboard.
                if (inputPromoCodeView.getText().toString().trim().isEmpty()) {
                    Analytics.logMessageEventWithSource(getString(R.string.track_event_apply_promo_code_fail),
                            getString(R.string.error_empty_promo_code),
                            getString(R.string.track_property_show_input_promo_code_source_redeem));
                    MessageDialog messageDialog = MessageDialog.create(RedeemConfirmationActivity.this);
                    messageDialog.setMessage(getString(R.string.error_empty_promo_code));
                    messageDialog.setAction(new CustomDialog.DialogAction() {
                        @Override
                        public void onAction() {
                            inputPromoCodeView.selectAll();
                            showKeyboard(inputPromoCodeView);
                        }
                    });
                    messageDialog.show();
                } else {
                    // hide keyboard
                    hideKeyboard();


                    // The trimmed code is sent with isPromo set, so success and failure are logged
                    // as promo events and a 400 failure returns focus to the field.
                    checkPromoOrDonation(true, false, inputPromoCodeView.getText().toString().trim(), null);
                }
            }
        });
        inputPromoCodeView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // The keyboard's Done key goes through the button click, so both paths share the
                // empty-code check.
                if (i == EditorInfo.IME_ACTION_DONE) {
                    applyPromoCodeView.performClick();
                }
                // Returning false leaves the default IME handling in place after the click.
                return false;
            }
        });
        inputPinView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An invalid CVV stops here, and the dialog's action reopens the keyboard on the
                // CVV field; nothing is sent and no PIN is asked for.
                if(transactionConfirmation.isRequireCvv()) {
                    if(!CreditCardValidator.isValidCvv(inputCvvView.getText().toString())) {
                        MessageDialog messageDialog = MessageDialog.create(RedeemConfirmationActivity.this);
                        messageDialog.setMessage(
                                getString(R.string.add_credit_card_cvv_invalid));
                        messageDialog.setAction(new CustomDialog.DialogAction() {
                            @Override
                            public void onAction() {
                                showKeyboard(inputCvvView);
                            }
                        });
                        messageDialog.show();
                        return;
                    }

                    // The normalized value, not the raw text, is what createPayment later sends.
                    cvvCode = CreditCardValidator.normalizeCvv(inputCvvView.getText().toString());
                }

                // When 3DS is needed, the loading message stays up until the launcher reports back
                // in onActivityResult, which then opens the PIN dialog or shows the error.
                if(needs3dsAuthentication()) {
                    showMessageRes(R.string.loading);
                    threeDsHelper.launchForConfirmation(transactionConfirmation);
                } else {
                    showPinDialog();
                }
            }
        });
    }

    /**
     * Used both by the inline "click here" link and when the showcase completes; in each case the
     * prompt line is swapped for the input row and the keyboard is opened on it.
     */
    private void showPromoCodeInput() {
        HashMap<String, Object> props = new HashMap<>();
        props.put("Source", getString(R.string.track_property_show_input_promo_code_source_redeem));
        Analytics.logEventWithProperties(getString(R.string.track_event_show_input_promo_code), props,
                Analytics.Type.MIXPANEL);


        showInputPromoCodeContainer.setVisibility(View.GONE);
        inputPromoCodeContainer.setVisibility(View.VISIBLE);

        showKeyboard(inputPromoCodeView);
    }

    /**
     * True when 3DS is required and either no token has been obtained yet, or the card reference
     * has changed since the token was obtained (for example, token issued for reference A while a
     * re-check now returns reference B). The stored reference is only dereferenced when
     * threeDsToken is non-null, and the two are always set together.
     */
    private boolean needs3dsAuthentication() {
        return transactionConfirmation.isRequire3ds() &&
                (threeDsToken == null ||
                        !creditCardReferenceNumber.equals(transactionConfirmation.getCreditcardReferenceNumber()));
    }

    /**
     * A cached token is sent only while the current confirmation still requires 3DS; if a re-check
     * drops the requirement, null is sent even though the token is still held.
     */
    private String get3dsToken() {
        return (transactionConfirmation.isRequire3ds())? threeDsToken: null;
    }

    /**
     * onPinEntered and onPinVerified both pay with the received PIN; only the latter is recorded
     * as a fingerprint payment in the analytics properties.
     */
    private void showPinDialog() {
        pinDialog = new InputPinDialog(RedeemConfirmationActivity.this, new InputPinDialog.PinCallback() {
            @Override
            public void onPinEntered(String pin) {
                createPayment(pin, false);
            }

            @Override
            public void onPinVerified(String pin) {
                createPayment(pin, true);
            }
        });
        pinDialog.show();
    }

    /**
     * Called at start and after every successful re-check, so it must be repeatable: it resets
     * visibility, rebinds the listeners and clears the detail table before adding the rows again.
     * The CVV box and the donation box are never shown together.
     */
    private void bindTransactionDetails() {
        if(transactionConfirmation.isRequireCvv()) {
            cvvContainer.setVisibility(View.VISIBLE);
            donationContainer.setVisibility(View.GONE);
            cvvHelpView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showErrorRes(R.string.confirmation_cvv_help);
                }
            });
        } else {
            cvvContainer.setVisibility(View.GONE);
            setupDonation();
        }
        // The outlet logo and name come from the latest confirmation.
        transactionConfirmation.getOutlet().loadLogo(Glide.with(this), outletLogoView);
        outletNameView.setText(transactionConfirmation.getOutlet().getName());

        TransactionDetail detail = this.transactionConfirmation.getDetail();
        // A null or blank note hides the view, so an empty area is not left behind; any other note
        // is rendered as HTML.
        if (transactionConfirmation.getExtraNote() != null
                && !transactionConfirmation.getExtraNote().trim().isEmpty()) {
            extraNoteView.setVisibility(View.VISIBLE);
            extraNoteView.setText(TextFormatter.fromHtml(transactionConfirmation.getExtraNote()));
        } else {
            extraNoteView.setVisibility(View.GONE);
        }

        // The pay button label shows the payment amount in Rupiah, so it follows promo and
        // donation changes after each rebind.
        inputPinTextView.setText(getString(R.string.pay_now, TextFormatter.formatRupiah(detail.getPaymentAmount())));

        // Without clearing first, each rebind would add a second copy of every row.
        redeemDetailsContainer.removeAllViews();
        for (TransactionViewDetail detailView : this.transactionConfirmation.getDetails()) {
            redeemDetailsContainer.addView(detailView.getTableRow(RedeemConfirmationActivity.this,
                    getLayoutInflater(), redeemDetailsContainer, false, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HashMap<String, Object> props = new HashMap<>();
                    props.put("Source", getString(R.string.track_property_show_input_promo_code_source_redeem));
                    Analytics.logEventWithProperties(getString(R.string.track_event_remove_promo_code), props,
                            Analytics.Type.MIXPANEL);
                    checkPromoOrDonation(false, false, null, null);
                }
            }));
        }
    }

    /**
     * The donation box is shown only for a positive remote amount; its message states that amount
     * in Rupiah.
     */
    private void setupDonation() {
        if (this.donationAmount > 0) {
            donationContainer.setVisibility(View.VISIBLE);
            donationMessageView.setText(getString(R.string.donation_message,
                    TextFormatter.formatRupiah(this.donationAmount)));
            donationHelp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MessageDialog messageDialog = MessageDialog.create(RedeemConfirmationActivity.this);
                    messageDialog.setMessage(TextFormatter.fromHtml(
                            transactionConfirmation.getDonationHelp()));
                    messageDialog.setCancelButtonVisible(false);
                    messageDialog.show();
                }
            });
            // CheckBox toggles its state before calling the click listener, so isChecked() inside
            // checkPromoOrDonation already reflects the new choice; the current promo code is
            // resent so the promo is not lost.
            donationCheckView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    checkPromoOrDonation(false, true,
                            transactionConfirmation.getDetail().getPromoCode(), null);
                }
            });
        } else {
            donationContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Asks the server to recompute the confirmation for the given promo code (null removes it) and
     * for the donation, which is sent only when the box is checked. isPromo and isDonation choose
     * the analytics and rollback handling. A non-null error means the call comes from a failed
     * payment, and that error is shown once the refresh finishes.
     */
    private void checkPromoOrDonation(final boolean isPromo, final boolean isDonation, String code,
                                      final ApiError error) {
        showMessageRes(R.string.loading);
        transactionRepository.checkPaymentTransaction(transactionToken, paymentMethod.getId(),
                code, (donationCheckView.isChecked())? (int) this.donationAmount: 0)
                .enqueue(new PaprikaSimpleCallback<TransactionConfirmation>() {
                    @Override
                    public void onSuccess(Call<Result<TransactionConfirmation>> call,
                                          Response<Result<TransactionConfirmation>> response,
                                          Result<TransactionConfirmation> body,
                                          TransactionConfirmation data) {
                        // Success is only logged for an explicit promo apply, not for promo
                        // removal, donation changes or the refresh after a payment error.
                        if (isPromo) {
                            HashMap<String, Object> props = new HashMap<>();
                            props.put("Source", getString(R.string.track_property_show_input_promo_code_source_redeem));
                            Analytics.logEventWithProperties(getString(R.string.track_event_apply_promo_code_success),
                                    props, Analytics.Type.MIXPANEL);
                        }

                        hideLoading();
                        // The server's answer replaces the whole confirmation before rebinding, so
                        // promo code, amounts, CVV/3DS flags and card reference all come from this
                        // response.
                        transactionConfirmation = data;
                        bindTransactionDetails();

                        // The payment error is shown after the refreshed details are on screen,
                        // and its action closes the PIN dialog so the user can review the new
                        // amounts before paying again.
                        if (error != null) {
                            showApiError(error, new CustomDialog.DialogAction() {
                                @Override
                                public void onAction() {
                                    if (pinDialog != null &&
                                            pinDialog.isShowing()) {
                                        pinDialog.dismiss();
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onNoContent(Call<Result<TransactionConfirmation>> call,
                                            Response<Result<TransactionConfirmation>> response) {
                        // With no content the old confirmation is kept, and only a payment error
                        // is shown; its action clears the PIN for another try.
                        hideLoading();
                        if (error != null) {
                            showApiError(error, new CustomDialog.DialogAction() {
                                @Override
                                public void onAction() {
                                    resetPinDialog();
                                }
                            });
                        }
                    }

                    @Override
                    public void onFailure(Call<Result<TransactionConfirmation>> call,
                                          ApiError apiError) {
                        if (isPromo) {
                            Analytics.logMessageEventWithSource(getString(R.string.track_event_apply_promo_code_fail),
                                    ErrorMessages.getErrorMessage(RedeemConfirmationActivity.this, apiError),
                                    getString(R.string.track_property_show_input_promo_code_source_redeem));
                        } else if (isDonation) {
                            // A failed donation change toggles the box back, so its state matches
                            // the amounts still on screen.
                            donationCheckView.toggle();
                        }
                        hideLoading();
                        // A 400 on a promo apply is treated as a bad code: the field is selected
                        // and the keyboard reopened. Other failures only reset the PIN dialog when
                        // they come from a payment retry.
                        if (isPromo && apiError.getIntCode() == 400) {
                            showApiError(apiError, new CustomDialog.DialogAction() {
                                @Override
                                public void onAction() {
                                    inputPromoCodeView.selectAll();
                                    showKeyboard(inputPromoCodeView);
                                }
                            });
                        } else {
                            showApiError(apiError, new CustomDialog.DialogAction() {
                                @Override
                                public void onAction() {
                                    if (error != null) {
                                        resetPinDialog();
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onFailed(Call<Result<TransactionConfirmation>> call, Throwable t) {
                        if (isPromo) {
                            Analytics.logMessageEventWithSource(getString(R.string.track_event_apply_promo_code_fail),
                                    ErrorMessages.getErrorMessage(RedeemConfirmationActivity.this, t),
                                    getString(R.string.track_property_show_input_promo_code_source_redeem));
                        } else if (isDonation) {
                            // Same rollback as for an API failure, so the checkbox stays in step
                            // with the last successful confirmation.
                            donationCheckView.toggle();
                        }
                        hideLoading();
                        // resetPinDialog does nothing when no PIN dialog is showing, so this
                        // action is harmless outside the payment path.
                        showThrowableError(t, new CustomDialog.DialogAction() {
                            @Override
                            public void onAction() {
                                resetPinDialog();
                            }
                        });
                    }
                });
    }

    /**
     * Sends the payment using the latest confirmation's promo code and card reference, the
     * donation if checked, the 3DS token only when required, the stored CVV and the PIN.
     * usesFingerprint affects only the analytics properties.
     */
    private void createPayment(final String pin, final boolean usesFingerprint) {
        showMessageRes(R.string.loading);
        transactionRepository.createPaymentTransaction(transactionToken, authenticationToken,
                paymentMethod.getId(),
                transactionConfirmation.getDetail().getPromoCode(),
                (donationCheckView.isChecked())? (int) this.donationAmount: 0,
                get3dsToken(), transactionConfirmation.getCreditcardReferenceNumber(),
                cvvCode, pin).enqueue(new ApiCallback<TransactionResult, Transaction>() {
            @Override
            public void onSuccess(Call<TransactionResult> call, Response<TransactionResult> response, TransactionResult body, final Transaction data) {
                HashMap<String, Object> props = buildPaymentProperties(usesFingerprint);
                // The donation property is added only when the box was checked at the time of
                // success.
                if(donationCheckView.isChecked()) {
                    props.put("Donation", (int) donationAmount);
                }
                //TRACK REVENUE IF PM TYPE == CREDIT CARD
                if(transactionConfirmation.getPaymentMethod() != null &&
                        transactionConfirmation.getPaymentMethod().getType().equals("creditcard")) {
                    // Revenue is attached only when the confirmation's payment method type is
                    // "creditcard"; other methods log the same event without revenue.
                    Analytics.logEventWithPropertiesAndRevenue(getString(R.string.track_event_redeem_success), props,
                            Analytics.Type.MIXPANEL, transactionConfirmation.getDetail().getPaymentAmount());
                } else {
                    Analytics.logEventWithProperties(getString(R.string.track_event_redeem_success), props,
                            Analytics.Type.MIXPANEL);
                }
                // The success dialog is shown only after the current user has been replaced with
                // the one in the response.
                User.setCurrentUser(body.getUser(), new User.OnSetUserCallback() {
                    @Override
                    public void onSuccess() {
                        hideLoading();
                        if (pinDialog.isShowing()) {
                            pinDialog.dismiss();
                        }

                        RedeemSuccessDialog dialog = new RedeemSuccessDialog(RedeemConfirmationActivity.this, data, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // On API 23 and later, the PIN is encrypted and fingerprint setup
                                // is offered when the helper reports fingerprint is available and
                                // isFingerprintEnabled() returns 0. Every branch, including any
                                // exception, ends with RESULT_OK and finish, so a payment that
                                // succeeded is never reported back as cancelled.
                                if(Build.VERSION.SDK_INT >= 23) {
                                    try {
                                        new PinEncryptor(RedeemConfirmationActivity.this).encrypt(pin);
                                        if (new FingerprintHelper(RedeemConfirmationActivity.this).isFingerprintAvailable()
                                                && FingerprintHelper.isFingerprintEnabled() == 0) {
                                            new FingerprintAuthenticationDialog(RedeemConfirmationActivity.this,
                                                    getString(R.string.track_property_request_permission_source_redeem_confirmation),
                                                    new FingerprintAuthenticationDialog.DismissListener() {
                                                        @Override
                                                        public void onDismissed() {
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
                        });
                        dialog.show();
                    }
                });
            }

            @Override
            public void onNoContent(Call<TransactionResult> call, Response<TransactionResult> response) {
                // No content leaves the PIN dialog open, with the PIN cleared and fingerprint
                // re-armed for another attempt.
                hideLoading();
                if (pinDialog != null && pinDialog.isShowing()) {
                    pinDialog.clearPin();
                    pinDialog.setupFingerprint();
                }
            }

            @Override
            public void onFailure(Call<TransactionResult> call, ApiError error) {
                Analytics.logMessageEventWithProperties(getString(R.string.track_event_redeem_fail),
                        ErrorMessages.getErrorMessage(RedeemConfirmationActivity.this, error),
                        buildPaymentProperties(usesFingerprint));

                // For error type "2001", the confirmation is re-fetched with the current promo
                // code and the error is passed on, so it is shown after the refreshed details are
                // bound. Loading is not hidden here because checkPromoOrDonation shows and hides
                // it.
                if (error.getErrorType().equals("2001")) {
                    checkPromoOrDonation(false, false, transactionConfirmation.getDetail().getPromoCode(), error);
                } else {
                    // Every other API error closes loading and, once acknowledged, clears the PIN
                    // so the user can retry in the same dialog.
                    hideLoading();
                    showApiError(error, new CustomDialog.DialogAction() {
                        @Override
                        public void onAction() {
                            resetPinDialog();
                        }
                    });
                }
            }

            @Override
            public void onFailed(Call<TransactionResult> call, Throwable t) {
                // Network and parse failures are logged with the same properties as API failures
                // before the PIN dialog is reset.
                Analytics.logMessageEventWithProperties(getString(R.string.track_event_redeem_fail),
                        ErrorMessages.getErrorMessage(RedeemConfirmationActivity.this, t),
                        buildPaymentProperties(usesFingerprint));
                hideLoading();
                showThrowableError(t, new CustomDialog.DialogAction() {
                    @Override
                    public void onAction() {
                        resetPinDialog();
                    }
                });
            }
        });
    }

    /**
     * Acts only on a dialog that is showing: it clears the typed PIN and sets up fingerprint again
     * so the next attempt can use either method.
     */
    private void resetPinDialog() {
        if (pinDialog != null && pinDialog.isShowing()) {
            pinDialog.clearPin();
            pinDialog.setupFingerprint();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The 3DS result comes back here. On success the token and the card reference it belongs
        // to are stored together and the PIN dialog opens. On error the message is shown and
        // logged without an authentication method, because no PIN or fingerprint has been used
        // yet.
        threeDsHelper.handleResult(requestCode, resultCode, data, new CreditCard3DSLauncher.AuthResultListener() {
            @Override
            public void onSuccess(String token) {
                hideLoading();
                threeDsToken = token;
                creditCardReferenceNumber = transactionConfirmation.getCreditcardReferenceNumber();
                showPinDialog();
            }

            @Override
            public void onError(String e) {
                hideLoading();
                showError(e);
                Analytics.logMessageEventWithProperties(getString(R.string.track_event_redeem_fail),
                        e,
                        buildPaymentProperties(null));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // initLayout logs a screen view, so each return to this screen logs the event again.
        initLayout();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in onCreate for the apply button.
        removeCanTouchWhenShowKeyboardView(applyPromoCodeView);
    }

    /**
     * The showcase runs only while the promo prompt is visible. It is built with a tag, and if
     * isShown() reports it as not yet shown, the scroll view scrolls to the bottom and the
     * showcase appears 500 ms later so its target is on screen. Completing it opens the promo
     * input.
     */
    private void showPromoShowcase() {
        if (showInputPromoCodeContainer.getVisibility() == View.VISIBLE) {
            final ShowcaseBuilder showcase = new ShowcaseBuilder.Builder(RedeemConfirmationActivity.this)
                    .focusOn(showInputPromoCodeContainer)
                    .setContent(getText(R.string.showcase_promo_code_instruction),
                            new OnViewInflateListener() {
                                @Override
                                public void onViewInflated(View view) {
                                    // The instruction screen view is logged when the showcase
                                    // content is inflated.
                                    HashMap<String, Object> props = new HashMap<>();
                                    props.put("Source",
                                            getString(R.string.track_property_promo_code_instruction_source_redeem));
                                    Analytics.logEventWithProperties(getString(R.string.track_screen_promo_code_instruction),
                                            props, Analytics.Type.MIXPANEL);
                                }
                            })
                    .setFocusShape(FocusShape.ROUNDED_RECTANGLE)
                    .setDismissOnTouch()
                    .setOnCompleteListener(
                            new ShowcaseBuilder.OnCompleteListener() {
                                @Override
                                public void onComplete() {
                                    showPromoCodeInput();
                                }
                            })
                    .setTag(getString(R.string.input_promo_code_showcase))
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
     * Payment Method uses the method's name, or its type when the name is null. Authentication
     * Method is added only for a non-null flag, so screen views and 3DS errors, which pass null,
     * omit it.
     */
    private HashMap<String, Object> buildPaymentProperties(Boolean usesFingerprint) {
        HashMap<String, Object> properties = new HashMap<>();
        properties.put("Payment Method",
                (paymentMethod.getName() != null)?
                        paymentMethod.getName():
                        paymentMethod.getType());

        if (usesFingerprint != null) {
            properties.put("Authentication Method",
                    usesFingerprint ?
                            getString(R.string.track_property_redeem_authentication_method_fingerprint) :
                            getString(R.string.track_property_redeem_authentication_method_pin));
        }
        return properties;
    }

    @Override
    public void initLayout() {
        // Uses the base activity's analytics type, unlike the promo events above, which always use
        // Mixpanel.
        Analytics.logEventWithProperties(getString(R.string.track_screen_show_redeem_confirmation),
                buildPaymentProperties(null), getAnalyticsType());
    }
}
