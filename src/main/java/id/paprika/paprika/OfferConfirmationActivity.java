/*
 * Runs the confirmation screen for paying an offer. It reads a server-prepared confirmation, the
 * payment method, tokens and the items from the launching intent, then shows the price rows and
 * the pay button. Applying or removing a promo code asks the server for a new confirmation and
 * redraws the screen. Tapping pay checks the CVV when one is required, runs 3-D Secure through a
 * launcher whose result comes back in onActivityResult, and then asks for a PIN or fingerprint,
 * which sends the create-transaction call. transactionConfirmation is the state that every step
 * reads, and the 3DS token is tied to the card reference it was issued for. On success the current
 * user is updated, a success dialog is shown, and the app restarts at the banner list.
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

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
import id.paprika.paprika.view.MessageDialog;
import id.paprika.paprika.view.ShowcaseBuilder;
import id.paprika.paprika.view.TransactionSuccessDialog;

import java.util.HashMap;

import me.toptas.fancyshowcase.FocusShape;
import me.toptas.fancyshowcase.OnViewInflateListener;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Holds the confirmation state between server round trips. The launching intent must carry a
 * transactionConfirmation and a paymentMethod, because both are dereferenced during onCreate or on
 * the first API call.
 */
public class OfferConfirmationActivity extends BaseActivity {

    // region Variables and Bindings

    @BindView(R.id.confirmation_cvv_container) protected View cvvContainer;
    @BindView(R.id.confirmation_cvv_help) protected View cvvHelpView;
    /**
     * Bound by ButterKnife but not read anywhere in this class.
     */
    @BindView(R.id.offer_container) protected LinearLayout container;
    @BindView(R.id.offer_promo_code) protected EditText inputPromoCodeView;
    @BindView(R.id.offer_promo_code_container) protected View inputPromoCodeContainer;
    @BindView(R.id.offer_apply_promo_code) protected TextView applyPromoCodeView;
    @BindView(R.id.offer_details_container) protected TableLayout detailsContainer;
    @BindView(R.id.offer_extra_note) protected TextView extraNoteView;
    @BindView(R.id.offer_input_pin) protected View inputPinView;
    @BindView(R.id.offer_show_promo_code) protected TextView showInputPromoCodeView;
    @BindView(R.id.offer_show_promo_code_container) protected View showInputPromoCodeContainer;
    @BindView(R.id.scroll_view) protected NestedScrollView scrollView;
    @BindView(R.id.offer_input_pin_text) protected TextView inputPinTextView;
    @BindView(R.id.confirmation_input_cvv) protected TextView inputCvvView;

    /**
     * Current server confirmation. Each successful checkOfferTransaction replaces it, and the
     * binding, pay-click, 3DS and create paths all read from it.
     */
    private TransactionConfirmation transactionConfirmation;
    /**
     * Built fresh each time showInputPinDialog runs and null until the first pay attempt, which is
     * why the retry callbacks null-check it before use.
     */
    private InputPinDialog inputPinDialog;
    private TransactionRepository transactionRepository;
    /**
     * Sent unchanged as the first argument of both the check and create calls; authenticationToken
     * below goes only to the create call.
     */
    private String token;
    private String authenticationToken;
    /**
     * Request items taken from the intent and forwarded as-is to both the check and the create
     * requests.
     */
    private HashMap<String, String> items;
    private PaymentMethod paymentMethod;
    /**
     * Used only as the analytics "Source" property.
     */
    private String source;
    /**
     * Token from the last successful 3DS run, set together with creditCardReferenceNumber, so the
     * two are either both null or both set.
     */
    private String threeDsResult;
    /**
     * Card reference that threeDsResult was issued for; a later confirmation with a different
     * reference forces 3DS to run again.
     */
    private String creditCardReferenceNumber;
    private CreditCard3DSLauncher threeDsHandler;
    /**
     * Set only when pay is tapped with a valid CVV; stays null when no CVV is required and is
     * passed as-is to createOfferTransaction.
     */
    private String encryptedCvv;

    // endregion

    // region Initialization

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offer_confirmation);
        ButterKnife.bind(this);

        // Created before any click handler can run, so that onActivityResult always has a launcher
        // to hand results to.
        threeDsHandler = new CreditCard3DSLauncher(this);

        // Both the apply button and the CVV help icon are registered through the base activity's
        // keyboard-touch helper.
        addCanTouchWhenShowKeyboardView(applyPromoCodeView);
        addCanTouchWhenShowKeyboardView(cvvHelpView);

        setupToolbar();
        showDefaultToolbar();
        showBackButton();
        setToolbarTitle(getString(R.string.offer_confirmation_title));

        transactionRepository = PaprikaApi.getRepository(TransactionRepository.class);
        // transactionConfirmation must not be null: bindTransactionDetails below reads it straight
        // away.
        transactionConfirmation = getIntent().getParcelableExtra("transactionConfirmation");
        token = getIntent().getStringExtra("token");
        authenticationToken = getIntent().getStringExtra("authenticationToken");
        // Unchecked cast; the extra is expected to be a serialized HashMap of string pairs.
        items = (HashMap<String, String>) getIntent().getSerializableExtra("items");
        source = getIntent().getStringExtra("source");
        paymentMethod = getIntent().getParcelableExtra("paymentMethod");

        // Draws the initial rows, CVV field, extra note and pay label from the confirmation passed
        // in.
        bindTransactionDetails();
        // Shows a one-time tutorial on the promo-code prompt while that prompt is still visible.
        showPromoCodeShowcase();

        InputMethodManager keyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hide the pay button (and the CVV input unless focused) while the keyboard is open
        net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent.setEventListener(this, new net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener() {
            @Override
            public void onVisibilityChanged(boolean isOpen) {
                // When the keyboard opens, the pay button fades to transparent and is removed from
                // layout only when the fade ends.
                if (isOpen) {
                    inputPinView.animate().alpha(0).setListener(new Animator.AnimatorListener() {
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

                    // The CVV container stays on screen if the CVV field itself has focus, so the
                    // user can see the field being typed into; otherwise it fades out like the pay
                    // button.
                    if (transactionConfirmation.isRequireCvv() && !inputCvvView.isFocused()) {
                        cvvContainer.animate().alpha(0).setListener(new Animator.AnimatorListener() {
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
                    // Clearing focus here, and on the CVV field below, means the focus check above
                    // starts fresh the next time the keyboard opens.
                    inputPromoCodeView.clearFocus();
                    inputPinView.animate().alpha(1).setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {
                            // Made visible at the start of the fade-in, because it was set to GONE
                            // when the keyboard opened and the fade would otherwise not be seen.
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

                    // The CVV container returns only when this confirmation requires a CVV, and it
                    // is set visible only once its fade ends.
                    if (transactionConfirmation.isRequireCvv()) {
                        inputCvvView.clearFocus();
                        cvvContainer.animate().alpha(1).setListener(new Animator.AnimatorListener() {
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
                    }
                }
            }
        });

        // Only the "click here" part of the prompt is clickable and opens the promo-code input;
        // enableLinkMovement is needed for that span to receive taps.
        showInputPromoCodeView.setText(TextFormatter.makeSubstringClickable(getString(R.string.have_promo_code,
                getString(R.string.click_here)), getString(R.string.click_here),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPromoCodeInput();
                    }
                }));
        TextFormatter.enableLinkMovement(showInputPromoCodeView);

        applyPromoCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code is trimmed, so an empty or whitespace-only entry takes the error
                // branch: the failure is tracked and a dialog reselects the field and reopens the
                // keyboard.
                if (!inputPromoCodeView.getText().toString().trim().isEmpty()) {
                    hideKeyboard();

                    // isPromoCode is true, so the outcome is tracked and an HTTP 400 refocuses the
                    // field; the error is null because this is not a retry after a failed payment.
                    checkOfferTransaction(true, inputPromoCodeView.getText().toString().trim(),
                            null);
                } else {
                    Analytics.trackError(getString(R.string.track_event_apply_promo_code_fail),
                            getString(R.string.error_empty_promo_code),
                            getString(R.string.track_property_show_input_promo_code_source_offer));

                    final MessageDialog messageDialog = MessageDialog.create(OfferConfirmationActivity.this);
                    messageDialog.setMessage(getString(R.string.error_empty_promo_code));
                    messageDialog.setAction(new CustomDialog.DialogAction() {
                        @Override
                        public void onAction() {
                            inputPromoCodeView.selectAll();
                            showKeyboard(inputPromoCodeView);
                        }
                    });
                    messageDialog.show();
                }
            }
        });

        inputPromoCodeView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // The keyboard's Done action reuses the apply button, so both paths share the
                // empty-code check; returning false leaves the default editor handling in place.
                if (i == EditorInfo.IME_ACTION_DONE) {
                    applyPromoCodeView.performClick();
                }

                return false;
            }
        });

        inputPinView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The CVV is checked before anything else. An invalid value stops the whole pay
                // flow after showing a dialog, and a valid one is encrypted and kept for the
                // create call.
                if (transactionConfirmation.isRequireCvv()) {
                    if (!CreditCardValidator.isValidCvv(inputCvvView.getText().toString())) {
                        final MessageDialog messageDialog = MessageDialog.create(OfferConfirmationActivity.this);
                        messageDialog.setMessage(getString(R.string.add_credit_card_cvv_invalid));
                        messageDialog.setAction(new CustomDialog.DialogAction() {
                            @Override
                            public void onAction() {
                                showKeyboard(inputCvvView);
                            }
                        });
                        messageDialog.show();

                        return;
                    } else {
                        encryptedCvv = CreditCardValidator.encryptCvv(inputCvvView.getText().toString());
                    }
                }

                // Either start 3DS, whose result arrives in onActivityResult and then opens the
                // PIN dialog, or go straight to PIN entry. The loading message stays until that
                // result is handled.
                if (shouldAuthenticate3ds()) {
                    showMessageRes(R.string.loading);
                    threeDsHandler.launchForConfirmation(transactionConfirmation);
                } else {
                    showInputPinDialog();
                }
            }
        });
    }

    /**
     * 3DS is needed when the confirmation requires it and either no token is held yet or the token
     * was issued for another card reference. Example: a token obtained for reference A, followed
     * by a promo change that returns reference B, gives true and runs 3DS again.
     */
    private boolean shouldAuthenticate3ds() {
        return transactionConfirmation.isRequire3ds() && (threeDsResult == null
                || !creditCardReferenceNumber.equals(transactionConfirmation.getCreditcardReferenceNumber()));
    }

    /**
     * The stored token is sent only while the current confirmation requires 3DS; otherwise null is
     * sent even if an earlier token is still held.
     */
    private String get3dsToken() {
        return (transactionConfirmation.isRequire3ds()) ? threeDsResult : null;
    }

    /**
     * Both callbacks start the same payment. The flag is true only for onPinVerified and affects
     * nothing but the analytics "Authentication Method" value.
     */
    private void showInputPinDialog() {
        inputPinDialog = new InputPinDialog(this, new InputPinDialog.PinCallback() {
            @Override
            public void onPinEntered(String pin) {
                createOfferTransaction(pin, false);
            }

            @Override
            public void onPinVerified(String pin) {
                createOfferTransaction(pin, true);
            }
        });
        inputPinDialog.show();
    }

    // endregion

    // region Logic

    private void showPromoCodeInput() {
        // Tracks the event first, then swaps the prompt for the input field and opens the keyboard
        // on it.
        HashMap<String, Object> properties = new HashMap<>();
        properties.put("Source", getString(R.string.track_property_show_input_promo_code_source_offer));
        Analytics.track(getString(R.string.track_event_show_input_promo_code), properties,
                Analytics.Type.MIXPANEL);

        showInputPromoCodeContainer.setVisibility(View.GONE);
        inputPromoCodeContainer.setVisibility(View.VISIBLE);

        showKeyboard(inputPromoCodeView);
    }

    /**
     * Called at startup and after every successful re-check, so it resets each view both ways
     * rather than only showing things.
     */
    private void bindTransactionDetails() {
        if (transactionConfirmation.isRequireCvv()) {
            cvvContainer.setVisibility(View.VISIBLE);

            cvvHelpView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showErrorRes(R.string.confirmation_cvv_help);
                }
            });
        } else {
            cvvContainer.setVisibility(View.GONE);
        }

        TransactionDetail transactionDetail = transactionConfirmation.getDetail();

        // A null or whitespace-only extra note hides the view; otherwise the note is rendered as
        // HTML.
        if (transactionConfirmation.getExtraNote() != null
                && !transactionConfirmation.getExtraNote().trim().isEmpty()) {
            extraNoteView.setVisibility(View.VISIBLE);
            extraNoteView.setText(TextFormatter.fromHtml(transactionConfirmation.getExtraNote()));
        } else {
            extraNoteView.setVisibility(View.GONE);
        }

        // The pay button label carries the payment amount from the confirmation detail, formatted
        // as rupiah.
        inputPinTextView.setText(getString(R.string.pay_now,
                TextFormatter.formatRupiah(transactionDetail.getPaymentAmount())));

        // Rows are cleared before they are re-added, or each re-check would append a second copy
        // of the table.
        detailsContainer.removeAllViews();
        for (TransactionViewDetail transactionViewDetail : transactionConfirmation.getDetails()) {
            // Every row receives the same listener, which tracks a promo-code removal and
            // re-checks with no code; getTableRow decides which rows actually use it.
            detailsContainer.addView(transactionViewDetail.getTableRow(this,
                    getLayoutInflater(), detailsContainer, false, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            HashMap<String, Object> properties = new HashMap<>();
                            properties.put("Source", getString(R.string.track_property_show_input_promo_code_source_offer));
                            Analytics.track(getString(R.string.track_event_remove_promo_code), properties,
                                    Analytics.Type.MIXPANEL);

                            // Not a promo attempt and no code, so the confirmation is recomputed
                            // without the promo and there is no earlier error to replay.
                            checkOfferTransaction(false, null, null);
                        }
                    }));
        }
    }

    // endregion

    // region API Calls

    private void checkOfferTransaction(final boolean isPromoCode, String promoCode, final ApiError error) {
        showMessageRes(R.string.loading);
        Call<Result<TransactionConfirmation>> call = transactionRepository
                .checkOfferTransaction(token, paymentMethod.getId(), promoCode, "offer", items);
        call.enqueue(new PaprikaSimpleCallback<TransactionConfirmation>() {
            @Override
            public void onSuccess(Call<Result<TransactionConfirmation>> call,
                                  Response<Result<TransactionConfirmation>> response,
                                  Result<TransactionConfirmation> result,
                                  TransactionConfirmation resultData) {
                if (isPromoCode) {
                    HashMap<String, Object> properties = new HashMap<>();
                    properties.put("Source", getString(R.string.track_property_show_input_promo_code_source_offer));

                    Analytics.track(getString(R.string.track_event_apply_promo_code_success),
                            properties, Analytics.Type.MIXPANEL);
                }

                hideLoading();
                // The whole confirmation is replaced before rebinding. Any held 3DS token is then
                // checked against the new card reference by shouldAuthenticate3ds on the next pay
                // tap.
                transactionConfirmation = resultData;
                bindTransactionDetails();
                // Replays the payment error after the refresh. Dismissing it closes the PIN
                // dialog, so the user sees the updated rows before paying again.
                if (error != null) {
                    showApiError(error, new CustomDialog.DialogAction() {
                        @Override
                        public void onAction() {
                            if (inputPinDialog != null && inputPinDialog.isShowing()) {
                                inputPinDialog.dismiss();
                            }
                        }
                    });
                }
            }

            @Override
            public void onNoContent(Call<Result<TransactionConfirmation>> call,
                                    Response<Result<TransactionConfirmation>> response) {
                // With no content the old confirmation is kept, and a replayed error only clears
                // and re-arms the PIN dialog instead of closing it.
                hideLoading();
                if (error != null) {
                    showApiError(error, new CustomDialog.DialogAction() {
                        @Override
                        public void onAction() {
                            resetInputPinDialog();
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call<Result<TransactionConfirmation>> call, ApiError apiError) {
                if (isPromoCode) {
                    Analytics.trackError(getString(R.string.track_event_apply_promo_code_fail),
                            ErrorMessages.getErrorMessage(OfferConfirmationActivity.this, apiError),
                            getString(R.string.track_property_show_input_promo_code_source_offer));
                }

                hideLoading();
                // Only a promo-code attempt rejected with HTTP 400 returns focus to the promo
                // field. Other failures reset the PIN dialog, and only when this call was a retry
                // after a failed payment.
                if (isPromoCode && apiError.getIntCode() == 400) {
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
                                resetInputPinDialog();
                            }
                        }
                    });
                }
            }

            @Override
            public void onFailed(Call<Result<TransactionConfirmation>> call, Throwable t) {
                // Transport failures are tracked as promo failures only for promo attempts; the
                // dialog behaviour matches the non-400 branch above.
                if (isPromoCode) {
                    Analytics.trackError(getString(R.string.track_event_apply_promo_code_fail),
                            ErrorMessages.getErrorMessage(OfferConfirmationActivity.this, t),
                            getString(R.string.track_property_show_input_promo_code_source_offer));
                }

                hideLoading();
                showThrowableError(t, new CustomDialog.DialogAction() {
                    @Override
                    public void onAction() {
                        if (error != null) {
                            resetInputPinDialog();
                        }
                    }
                });
            }
        });
    }

    /**
     * Posts the payment with the PIN and the current confirmation's data. isFingerpringVerified
     * only selects the authentication method reported to analytics.
     */
    private void createOfferTransaction(final String pin, final boolean isFingerpringVerified) {
        showMessageRes(R.string.loading);
        // The promo code and card reference come from the current confirmation, and the 3DS token
        // from get3dsToken. encryptedCvv may be null when no CVV was required.
        Call<TransactionResult> call = transactionRepository.createOfferTransaction(token,
                authenticationToken, paymentMethod.getId(), transactionConfirmation.getDetail()
                        .getPromoCode(), get3dsToken(),
                transactionConfirmation.getCreditcardReferenceNumber(), encryptedCvv, "offer", items, pin);
        call.enqueue(new ApiCallback<TransactionResult, Transaction>() {
            @Override
            public void onSuccess(Call<TransactionResult> call,
                                  Response<TransactionResult> response,
                                  final TransactionResult result, final Transaction data) {
                // A credit card payment method reports the payment amount as a Double with the
                // success event. A null or different payment method type sends the event without
                // an amount.
                if (transactionConfirmation.getPaymentMethod() != null
                        && transactionConfirmation.getPaymentMethod().getType().equals("creditcard")) {
                    Analytics.track(getString(R.string.track_event_offer_payment_success),
                            buildAnalyticsProperties(isFingerpringVerified),
                            Analytics.Type.MIXPANEL, Double.valueOf(transactionConfirmation.getDetail().getPaymentAmount()));
                } else {
                    Analytics.track(getString(R.string.track_event_offer_payment_success),
                            buildAnalyticsProperties(isFingerpringVerified), Analytics.Type.MIXPANEL);
                }

                // The returned user is stored first; loading is hidden and the success dialog is
                // shown only from the completion callback.
                User.setCurrentUser(result.getUser(), new User.OnSetUserCallback() {
                    @Override
                    public void onSuccess() {
                        hideLoading();
                        if (inputPinDialog.isShowing()) {
                            inputPinDialog.dismiss();
                        }

                        // A pending transaction passes 2 to the success dialog, and anything else
                        // passes 1.
                        new TransactionSuccessDialog(OfferConfirmationActivity.this,
                                result.getMessage(), (data.isPending()) ? 2 : 1,
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // On API 23 and above the PIN goes to PinEncryptor, and
                                        // fingerprint setup is offered when the hardware is
                                        // available and isFingerprintEnabled returns 0. Dismissing
                                        // that dialog opens the banner list, and every other path
                                        // here, including any exception, opens the banner list
                                        // directly.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                            try {
                                                PinEncryptor pinEncryptor = new PinEncryptor(OfferConfirmationActivity.this);
                                                pinEncryptor.encrypt(pin);

                                                FingerprintHelper fingerprintHelper = new FingerprintHelper(OfferConfirmationActivity.this);
                                                if (fingerprintHelper.isFingerprintAvailable()
                                                        && FingerprintHelper.isFingerprintEnabled() == 0) {
                                                    FingerprintAuthenticationDialog dialog =
                                                            new FingerprintAuthenticationDialog(OfferConfirmationActivity.this,
                                                                    getString(R.string.track_property_request_permission_source_offer_confirmation),
                                                                    new FingerprintAuthenticationDialog.DismissListener() {
                                                                        @Override
                                                                        public void onDismissed() {
                                                                            openBannerList();
                                                                        }
                                                                    });
                                                    dialog.show();
                                                } else {
                                                    openBannerList();
                                                }
                                            } catch (Exception exception) {
                                                exception.printStackTrace();
                                                openBannerList();
                                            }
                                        } else {
                                            openBannerList();
                                        }
                                    }
                                }).show();
                    }
                });
            }

            @Override
            public void onNoContent(Call<TransactionResult> call,
                                    Response<TransactionResult> response) {
                hideLoading();
                // With no content the PIN dialog stays open, its PIN is cleared and fingerprint is
                // set up again for another attempt.
                if (inputPinDialog != null && inputPinDialog.isShowing()) {
                    inputPinDialog.clearPin();
                    inputPinDialog.setupFingerprint();
                }
            }

            @Override
            public void onFailure(Call<TransactionResult> call, final ApiError error) {
                Analytics.trackError(getString(R.string.track_event_offer_payment_fail),
                        ErrorMessages.getErrorMessage(OfferConfirmationActivity.this, error),
                        buildAnalyticsProperties(isFingerpringVerified));

                // Error type 2001 re-checks the confirmation with the current promo code and hands
                // this error on, so loading stays up and the error is shown after the refresh. Any
                // other error hides loading and resets the PIN dialog once it is dismissed.
                if (error.getErrorType().equals("2001")) {
                    checkOfferTransaction(false, transactionConfirmation.getDetail()
                            .getPromoCode(), error);
                } else {
                    hideLoading();
                    showApiError(error, new CustomDialog.DialogAction() {
                        @Override
                        public void onAction() {
                            resetInputPinDialog();
                        }
                    });
                }
            }

            @Override
            public void onFailed(Call<TransactionResult> call, Throwable t) {
                Analytics.trackError(getString(R.string.track_event_offer_payment_fail),
                        ErrorMessages.getErrorMessage(OfferConfirmationActivity.this, t),
                        buildAnalyticsProperties(isFingerpringVerified));
                hideLoading();
                // Transport failures show the throwable's message and then leave the PIN dialog
                // open, cleared, for another try.
                showThrowableError(t, new CustomDialog.DialogAction() {
                    @Override
                    public void onAction() {
                        resetInputPinDialog();
                    }
                });
            }
        });
    }

    /**
     * Acts only when the dialog exists and is showing; it keeps the dialog open and ready for a
     * new PIN or fingerprint.
     */
    private void resetInputPinDialog() {
        if (inputPinDialog != null && inputPinDialog.isShowing()) {
            inputPinDialog.clearPin();
            inputPinDialog.setupFingerprint();
        }
    }

    /**
     * Opens the banner list on its personalized page. NEW_TASK with CLEAR_TASK discards this
     * activity and the rest of the task, so Back cannot return to the paid confirmation.
     */
    private void openBannerList() {
        Intent intent = new Intent(this, ListBannerActivity.class);
        intent.putExtra("currentPage", ListBannerActivity.personalizedPage);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    // endregion

    // region Overrides

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is handed to the launcher. On success the token and the card
        // reference it was issued for are stored together, then the PIN dialog opens.
        threeDsHandler.handleResult(requestCode, resultCode, data,
                new CreditCard3DSLauncher.AuthResultListener() {
                    @Override
                    public void onSuccess(String token) {
                        hideLoading();
                        threeDsResult = token;
                        creditCardReferenceNumber = transactionConfirmation.getCreditcardReferenceNumber();
                        showInputPinDialog();
                    }

                    @Override
                    public void onError(String message) {
                        // A 3DS error ends the pay attempt. The message is shown and the failure
                        // is tracked with no authentication method, since no PIN was entered.
                        hideLoading();
                        showError(message);

                        Analytics.trackError(getString(R.string.track_event_offer_payment_fail),
                                message, buildAnalyticsProperties(null));
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // initLayout runs on every resume, so the screen-view event fires each time the activity
        // comes back to the foreground, not only on creation.
        initLayout();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        removeCanTouchWhenShowKeyboardView(applyPromoCodeView);
    }

    // endregion

    // region Showcase

    private void showPromoCodeShowcase() {
        // Built only while the promo prompt is visible. The showOnce key lets isShownBefore skip
        // the scroll and display after the first time, and completing the showcase opens the promo
        // input directly.
        if (showInputPromoCodeContainer.getVisibility() == View.VISIBLE) {
            final ShowcaseBuilder showcasePromoCode = new ShowcaseBuilder.Builder(OfferConfirmationActivity.this)
                    .focusOn(showInputPromoCodeContainer)
                    .title(getText(R.string.showcase_promo_code_instruction), new OnViewInflateListener() {
                        @Override
                        public void onViewInflated(View view) {
                            HashMap<String, Object> properties = new HashMap<>();
                            properties.put("Source", getString(R.string.track_property_promo_code_instruction_source_cashback));

                            Analytics.track(getString(R.string.track_screen_promo_code_instruction), properties,
                                    Analytics.Type.MIXPANEL);
                        }
                    })
                    .focusShape(FocusShape.ROUNDED_RECTANGLE)
                    .useDefaultStyle().completeListener(new ShowcaseBuilder.OnCompleteListener() {
                        @Override
                        public void onComplete() {
                            showPromoCodeInput();
                        }
                    })
                    .showOnce(getString(R.string.input_promo_code_showcase))
                    .build();
            // The scroll is posted so it runs after layout, and the showcase is shown 500 ms later
            // so the highlight is placed over the scrolled position.
            if (!showcasePromoCode.isShownBefore()) scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.fullScroll(130);
                    scrollView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showcasePromoCode.show();
                        }
                    }, 500);
                }
            });
        }
    }

    // endregion

    // region Util

    private HashMap<String, Object> buildAnalyticsProperties(Boolean usedFingerprint) {
        // "Payment Method" falls back to the type when the name is null. "Authentication Method"
        // is added only for a non-null flag; the screen-view and 3DS-error paths pass null to
        // leave it out.
        HashMap<String, Object> properties = new HashMap<>();
        properties.put("Payment Method", (paymentMethod.getName() != null) ?
                paymentMethod.getName() : paymentMethod.getType());
        properties.put("Source", source);
        if (usedFingerprint != null) {
            properties.put("Authentication Method", (usedFingerprint) ?
                    getString(R.string.track_property_offer_authentication_method_fingerprint) :
                    getString(R.string.track_property_offer_authentication_method_pin));
        }

        return properties;
    }

    @Override
    public void initLayout() {
        // Screen-view event with payment method and source only, sent through the analytics type
        // chosen by the base activity.
        Analytics.track(getString(R.string.track_screen_show_offer_confirmation), buildAnalyticsProperties(null),
                getAnalyticsType());
    }

    // endregion
}
