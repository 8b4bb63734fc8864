/*
 * Shows a product purchase confirmation built from intent extras, lets the user apply or remove a
 * promo code or fill in missing inputs, and then pays for it. Every change to the promo code or
 * the inputs goes through checkProductTransaction, which asks the server again, replaces
 * transactionConfirmation and redraws the screen through renderTransactionDetails. Paying is gated
 * in order: no missing input, a valid CVV when one is required, a 3DS round when the confirmation
 * asks for it (its result arrives in onActivityResult), then PIN or fingerprint entry in
 * InputPinDialog, which calls payProductTransaction. On success the user is stored, a success
 * dialog is shown and the activity finishes with RESULT_OK. Analytics events are sent along the
 * way with properties from buildTrackingProperties.
 */
package id.paprika.paprika;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.text.InputType;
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
import id.paprika.paprika.helper.ExtrasBuilder;
import id.paprika.paprika.helper.FingerprintHelper;
import id.paprika.paprika.helper.PinEncryptor;
import id.paprika.paprika.helper.TextFormatter;
import id.paprika.paprika.service.Analytics;
import id.paprika.paprika.service.CreditCard3DSLauncher;
import id.paprika.paprika.view.CustomDialog;
import id.paprika.paprika.view.FingerprintAuthenticationDialog;
import id.paprika.paprika.view.InputDialog;
import id.paprika.paprika.view.InputPinDialog;
import id.paprika.paprika.view.MessageDialog;
import id.paprika.paprika.view.ShowcaseBuilder;
import id.paprika.paprika.view.TransactionSuccessDialog;

import java.util.HashMap;

import me.toptas.fancyshowcase.FocusShape;

import retrofit2.Call;
import retrofit2.Response;

public class ProductConfirmationActivity extends BaseActivity {

    @BindView(R.id.product_extra_note)
    protected TextView extraNoteView;
    @BindView(R.id.product_confirmation_item_container)
    protected LinearLayout container;
    @BindView(R.id.product_service_detail_container)
    protected TableLayout serviceDetailsContainer;
    @BindView(R.id.product_show_input_promo_code_container)
    protected View showInputPromoCodeContainer;
    @BindView(R.id.product_show_input_promo_code)
    protected TextView showInputPromoCodeView;
    @BindView(R.id.product_input_promo_code_container)
    protected View inputPromoCodeContainer;
    @BindView(R.id.product_input_promo_code)
    protected EditText inputPromoCodeView;
    @BindView(R.id.product_apply_promo_code)
    protected TextView applyPromoCodeView;
    @BindView(R.id.product_input_pin_container)
    protected View inputPinView;
    @BindView(R.id.product_pin)
    protected TextView inputPinTextView;
    @BindView(R.id.product_cvv_container)
    protected View cvvContainer;
    @BindView(R.id.product_cvv)
    protected TextView inputCvvView;
    @BindView(R.id.product_cvv_help)
    protected View cvvHelpView;
    @BindView(R.id.product_scroll_view)
    protected NestedScrollView scrollView;

    /**
     * Rebuilt by showInputPinDialog on each pay attempt and null until then; the request callbacks
     * dismiss, clear or re-arm it while it is still showing.
     */
    private InputPinDialog inputPinDialog;
    /**
     * token and authenticationToken come from the intent and go with the server requests; source
     * is used only as an analytics property.
     */
    private String token, authenticationToken, source;
    private PaymentMethod paymentMethod;
    /**
     * Current server view of the purchase; it is replaced on each successful re-check and read by
     * rendering, CVV and 3DS gating, and payment.
     */
    private TransactionConfirmation transactionConfirmation;
    /**
     * Message naming the first detail whose input is invalid, recomputed on every render; while it
     * is non-null the pay button only shows this message.
     */
    private String emptyInputMessage;
    /**
     * productExtras are sent with every check and payment and only grow after a successful check;
     * trackingExtras are merged into every analytics property map.
     */
    private HashMap<String, Object> productExtras, trackingExtras;

    private TransactionRepository transactionRepository;
    /**
     * Paired with creditCardReferenceNumber: both are set together after a successful 3DS round
     * and decide whether a new round is needed.
     */
    private String threeDsReference;
    private String creditCardReferenceNumber;
    /**
     * Set on the pay click when a CVV is required and sent with the payment; a later attempt that
     * needs no CVV still sends the last stored value.
     */
    private String encryptedCvv;
    /**
     * Launches 3DS authentication; its result comes back through onActivityResult.
     */
    private CreditCard3DSLauncher threeDsService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_confirmation);
        ButterKnife.bind(this);
        threeDsService = new CreditCard3DSLauncher(this);

        // Both views are registered with the BaseActivity keyboard helper; applyPromoCodeView is
        // unregistered again in onDestroy.
        addCanTouchWhenShowKeyboardView(applyPromoCodeView);
        addCanTouchWhenShowKeyboardView(cvvHelpView);

        setupToolbar();
        showDefaultToolbar();
        showBackButton();
        setToolbarTitle(getString(R.string.product_confirmation_title));

        transactionRepository = PaprikaApi.getProductTransactionRepository(TransactionRepository.class);

        // renderTransactionDetails dereferences this right away, so the caller must always supply
        // the "transactionConfirmation" extra.
        transactionConfirmation = getIntent().getParcelableExtra("transactionConfirmation");
        token = getIntent().getStringExtra("token");
        authenticationToken = getIntent().getStringExtra("authenticationToken");
        source = getIntent().getStringExtra("source");
        paymentMethod = getIntent().getParcelableExtra("paymentMethod");

        // When an extra is missing, an empty map is used instead, so the later putAll calls on
        // both maps work without null checks; when it is present it must be a HashMap for the cast
        // to succeed.
        productExtras = getIntent().hasExtra("productExtras") ?
                (HashMap<String, Object>) getIntent().getSerializableExtra("productExtras") : new HashMap<String, Object>();
        trackingExtras = getIntent().hasExtra("trackingExtras") ?
                (HashMap<String, Object>) getIntent().getSerializableExtra("trackingExtras") : new HashMap<String, Object>();

        renderTransactionDetails();
        setupShowcase();

        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // Hide the pay button (and the CVV field unless it is being edited) while the keyboard is open
        net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent.setEventListener(this, new net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener() {
            @Override
            public void onVisibilityChanged(boolean isOpen) {
                if (isOpen) {
                    // The pay button fades out first and becomes GONE only when the fade ends, so
                    // its layout space is released after the animation.
                    inputPinView.animate().alpha(0f).setListener(new Animator.AnimatorListener() {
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
                    // A focused CVV field is left visible, because in that case the keyboard was
                    // opened to type into it.
                    if (transactionConfirmation.isRequireCvv() && !inputCvvView.isFocused()) {
                        cvvContainer.animate().alpha(0f).setListener(new Animator.AnimatorListener() {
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
                } else {
                    // When the keyboard closes, the promo field loses focus and the pay button is
                    // made VISIBLE as its fade-in starts, so the fade can be seen.
                    inputPromoCodeView.clearFocus();
                    inputPinView.animate().alpha(1f).setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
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
                    // The CVV field is restored only when the confirmation asks for one; otherwise
                    // it stays hidden as set by renderTransactionDetails.
                    if (transactionConfirmation.isRequireCvv()) {
                        inputCvvView.clearFocus();
                        cvvContainer.animate().alpha(1f).setListener(new Animator.AnimatorListener() {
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
                    }
                }
            }
        });

        // Only the "click here" part of the promo hint is clickable and it opens the promo input;
        // enableLinkMovement lets that part of the text receive taps.
        showInputPromoCodeView.setText(TextFormatter.makeSubstringClickable(
                getString(R.string.have_promo_code, getString(R.string.click_here)),
                getString(R.string.click_here),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPromoCodeInput();
                    }
                }
        ));
        TextFormatter.enableLinkMovement(showInputPromoCodeView);

        applyPromoCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A blank or whitespace-only code is rejected before any request; the failure is
                // tracked, and closing the dialog selects the text and reopens the keyboard.
                if (inputPromoCodeView.getText().toString().trim().isEmpty()) {
                    Analytics.trackFailure(getString(R.string.track_event_apply_promo_code_fail),
                            getString(R.string.error_empty_promo_code),
                            getString(R.string.track_property_show_input_promo_code_source_product));
                    MessageDialog messageDialog = MessageDialog.create(ProductConfirmationActivity.this);
                    messageDialog.setMessage(getString(R.string.error_empty_promo_code));
                    messageDialog.setCloseAction(new CustomDialog.DialogAction() {
                        @Override
                        public void onAction() {
                            inputPromoCodeView.selectAll();
                            showKeyboard(inputPromoCodeView);
                        }
                    });
                    messageDialog.show();
                } else {
                    // A non-blank code is sent trimmed with isApplyingPromo true, which turns on
                    // the promo analytics and the code-400 handling that puts the user back in
                    // this field.
                    hideKeyboard();
                    checkProductTransaction(true, inputPromoCodeView.getText().toString().trim(),
                            null, null);
                }
            }
        });
        // The keyboard's Done action goes through the same click handler; returning false leaves
        // the default editor handling in place.
        inputPromoCodeView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                if (i == EditorInfo.IME_ACTION_DONE) {
                    applyPromoCodeView.performClick();
                }
                return false;
            }
        });

        // Checks run in a fixed order: a missing detail input first, then the CVV, then 3DS, and
        // only then the PIN dialog.
        inputPinView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (emptyInputMessage != null) {
                    showError(emptyInputMessage);
                } else {
                    if (transactionConfirmation.isRequireCvv()) {
                        // A valid CVV is encrypted and stored for payProductTransaction; an
                        // invalid one shows a dialog that reopens the keyboard on the CVV field
                        // and stops the attempt.
                        if (CreditCardValidator.isValidCvv(inputCvvView.getText().toString())) {
                            encryptedCvv = CreditCardValidator.encryptCvv(inputCvvView.getText().toString());
                        } else {
                            MessageDialog messageDialog = MessageDialog.create(ProductConfirmationActivity.this);
                            messageDialog.setMessage(getString(R.string.add_credit_card_cvv_invalid));
                            messageDialog.setCloseAction(new CustomDialog.DialogAction() {
                                @Override
                                public void onAction() {
                                    showKeyboard(inputCvvView);
                                }
                            });
                            messageDialog.show();
                            return;
                        }
                    }

                    // With 3DS pending, a loading message stays up while the launcher runs;
                    // onActivityResult hides it and opens the PIN dialog when 3DS succeeds.
                    if (requires3dsAuthentication()) {
                        showMessageRes(R.string.loading);
                        threeDsService.launchForConfirmation(transactionConfirmation);
                    } else {
                        showInputPinDialog();
                    }
                }
            }
        });
    }

    /**
     * Reached from the clickable hint and from the showcase's completion; it tracks the event,
     * swaps the hint for the input row and focuses the field.
     */
    private void showPromoCodeInput() {
        HashMap<String, Object> properties = new HashMap<>();
        properties.put("Source",
                getString(R.string.track_property_show_input_promo_code_source_product));
        Analytics.trackEvent(getString(R.string.track_event_show_input_promo_code),
                properties, Analytics.Type.MIXPANEL);
        showInputPromoCodeContainer.setVisibility(View.GONE);
        inputPromoCodeContainer.setVisibility(View.VISIBLE);

        showKeyboard(inputPromoCodeView);
    }

    // 3DS has to be (re)done when there is no reference yet or the card has changed since
    private boolean requires3dsAuthentication() {
        // threeDsReference and creditCardReferenceNumber are only assigned together in
        // onSuccess of the 3DS result, so a non-null reference always has a recorded card number. If a
        // re-check replaces transactionConfirmation with a different card, this comparison forces
        // a new 3DS round.
        return transactionConfirmation.isRequire3ds() &&
                (threeDsReference == null ||
                        !creditCardReferenceNumber.equals(transactionConfirmation.getCreditcardReferenceNumber())
                );
    }

    /**
     * A stored reference is sent only while the current confirmation requires 3DS; otherwise the
     * payment carries null.
     */
    private String get3dsReference() {
        return transactionConfirmation.isRequire3ds() ? threeDsReference : null;
    }

    /**
     * onPinEntered pays with useFingerPrint false and onPinVerified with true; the flag only sets
     * the "Authentication Method" analytics property.
     */
    private void showInputPinDialog() {
        inputPinDialog = new InputPinDialog(this, new InputPinDialog.PinCallback() {
            @Override
            public void onPinEntered(String pin) {
                payProductTransaction(pin, false);
            }

            @Override
            public void onPinVerified(String pin) {
                payProductTransaction(pin, true);
            }
        });
        inputPinDialog.show();
    }

    /**
     * Can run many times: once in onCreate and again after each successful re-check, each time
     * fully redrawing from the current transactionConfirmation.
     */
    private void renderTransactionDetails() {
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

        // A null or blank note hides the view; otherwise the note is shown as HTML.
        if (transactionConfirmation.getExtraNote() != null
                && !transactionConfirmation.getExtraNote().trim().isEmpty()) {
            extraNoteView.setVisibility(View.VISIBLE);
            extraNoteView.setText(TextFormatter.fromHtml(transactionConfirmation.getExtraNote()));
        } else {
            extraNoteView.setVisibility(View.GONE);
        }

        // The pay button shows the payment amount from the current detail, so it follows promo
        // changes after each re-check.
        inputPinTextView.setText(getString(R.string.pay_now,
                TextFormatter.formatRupiah(transactionDetail.getPaymentAmount())));

        // Old rows and the old message are cleared first, so rows or a blocking message from an
        // earlier confirmation cannot remain.
        serviceDetailsContainer.removeAllViews();
        emptyInputMessage = null;

        for (final TransactionViewDetail viewDetail : transactionConfirmation.getDetails()) {
            // Only the first invalid input is named; with details A valid, B invalid and C
            // invalid, the message names B.
            if (!viewDetail.isInputValid() && emptyInputMessage == null) {
                emptyInputMessage = getString(R.string.empty_input_placeholder, viewDetail.getLabel());
            }

            // The first listener is the one that removes the promo code and the second opens the
            // input dialog for this detail.
            serviceDetailsContainer.addView(viewDetail.getTableRow(this, this.getLayoutInflater(),
                    serviceDetailsContainer, false, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            HashMap<String, Object> properties = new HashMap<String, Object>();
                            properties.put("Source",
                                    getString(R.string.track_property_show_input_promo_code_source_product));
                            Analytics.trackEvent(getString(R.string.track_event_remove_promo_code),
                                    properties, Analytics.Type.MIXPANEL);
                            // Re-checking with a null promo code and no extras removes the applied
                            // code; isApplyingPromo false keeps the promo-apply analytics out of
                            // it.
                            checkProductTransaction(false, null, null, null);
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final InputDialog dialog = new InputDialog(ProductConfirmationActivity.this);
                            dialog.setHeader(getString(R.string.input_placeholder, viewDetail.getLabel()));
                            dialog.setMessageVisible(false);
                            dialog.setHint(viewDetail.getLabel());

                            // An input type of "number" switches the dialog to a numeric keyboard;
                            // any other type keeps its default input.
                            if (viewDetail.getInputType().equals("number")) {
                                dialog.getInputView().setInputType(InputType.TYPE_CLASS_NUMBER);
                            }

                            dialog.setSubmitListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View nested) {
                                    // An empty value is rejected and the dialog stays open so the
                                    // user can type again.
                                    if (dialog.getInputText().isEmpty()) {
                                        showError(getString(R.string.empty_input_placeholder, viewDetail.getLabel()));
                                    } else {
                                        dialog.dismiss();
                                        // The value is keyed by the detail's input name, and the
                                        // re-check keeps the current promo code; productExtras
                                        // takes the value only if the check succeeds.
                                        HashMap<String, Object> extras = new ExtrasBuilder()
                                                .put(viewDetail.getInputName(), dialog.getInputText())
                                                .toRequestMap();
                                        checkProductTransaction(false,
                                                transactionConfirmation.getDetail().getPromoCode(), null, extras);
                                    }
                                }
                            });
                            dialog.show();
                        }
                    }));
        }
    }

    /**
     * isApplyingPromo turns on the promo analytics and the code-400 handling; a non-null apiError
     * marks a refresh after a failed payment whose error is shown once the refresh ends;
     * extraParams are added for this request only.
     */
    private void checkProductTransaction(final boolean isApplyingPromo, String promoCode, final ApiError apiError, final HashMap<String, Object> extraParams) {
        showMessageRes(R.string.loading);

        // A new map is built for each request: productExtras go in first and extraParams after, so
        // a key in both takes the value from extraParams.
        HashMap<String, Object> parameters = new HashMap<>();
        parameters.putAll(this.productExtras);
        if (extraParams != null) {
            parameters.putAll(extraParams);
        }

        transactionRepository.checkProductTransaction(this.token, this.paymentMethod.getId(),
                promoCode, parameters).enqueue(new PaprikaSimpleCallback<TransactionConfirmation>() {
            @Override
            public void onSuccess(Call<Result<TransactionConfirmation>> call, Response<Result<TransactionConfirmation>> response,
                                  Result<TransactionConfirmation> result, TransactionConfirmation resultTransformer) {
                if (isApplyingPromo) {
                    HashMap<String, Object> properties = new HashMap<>();
                    properties.put("Source",
                            getString(R.string.track_property_show_input_promo_code_source_product));
                    Analytics.trackEvent(getString(R.string.track_event_apply_promo_code_success),
                            properties, Analytics.Type.MIXPANEL);
                }

                hideLoading();

                // The confirmation is replaced before rendering, so the view, the pay amount and
                // the CVV and 3DS gating all follow the server's new answer.
                transactionConfirmation = resultTransformer;

                renderTransactionDetails();

                // The payment error held back during the refresh is shown now; closing it
                // dismisses the PIN dialog, so the next attempt starts again from the pay button
                // with the new details.
                if (apiError != null) {
                    showApiError(apiError, new CustomDialog.DialogAction() {
                        @Override
                        public void onAction() {
                            if (inputPinDialog != null && inputPinDialog.isShowing()) {
                                inputPinDialog.dismiss();
                            }
                        }
                    });
                }

                // Entered inputs are kept only after the server accepts them, so a failed check
                // leaves productExtras as they were.
                if (extraParams != null) {
                    productExtras.putAll(extraParams);
                }
            }

            @Override
            public void onNoContent(Call<Result<TransactionConfirmation>> call, Response<Result<TransactionConfirmation>> response) {
                // No new confirmation means the screen stays as it is; a held payment error is
                // still shown, and closing it resets the PIN dialog for another try.
                hideLoading();

                if (apiError != null) {
                    showApiError(apiError, new CustomDialog.DialogAction() {
                        @Override
                        public void onAction() {
                            resetInputPinDialog();
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call<Result<TransactionConfirmation>> call, ApiError error) {
                if (isApplyingPromo) {
                    Analytics.trackFailure(getString(R.string.track_event_apply_promo_code_fail),
                            ErrorMessages.getErrorMessage(ProductConfirmationActivity.this, error),
                            getString(R.string.track_property_show_input_promo_code_source_product));
                }

                hideLoading();

                // A code-400 error while applying a promo code puts the user back in the promo
                // field; any other error resets the PIN dialog on close, but only if this check
                // followed a failed payment.
                if (isApplyingPromo && error.getIntCode() == 400) {
                    showApiError(error, new CustomDialog.DialogAction() {
                        @Override
                        public void onAction() {
                            inputPromoCodeView.selectAll();
                            showKeyboard(inputPromoCodeView);
                        }
                    });
                } else {
                    showApiError(error, new CustomDialog.DialogAction() {
                        @Override
                        public void onAction() {
                            if (apiError != null) {
                                resetInputPinDialog();
                            }
                        }
                    });
                }
            }

            @Override
            public void onFailed(Call<Result<TransactionConfirmation>> call, Throwable t) {
                if (isApplyingPromo) {
                    Analytics.trackFailure(getString(R.string.track_event_apply_promo_code_fail),
                            ErrorMessages.getErrorMessage(ProductConfirmationActivity.this, t),
                            getString(R.string.track_property_show_input_promo_code_source_product));
                }

                hideLoading();

                // Errors that are thrown rather than returned by the API are shown the same way,
                // with the same PIN reset when this was a refresh after a payment failure.
                showThrowableError(t, new CustomDialog.DialogAction() {
                    @Override
                    public void onAction() {
                        if (apiError != null) {
                            resetInputPinDialog();
                        }
                    }
                });
            }
        });
    }

    /**
     * pin is the value from the PIN dialog and useFingerPrint only changes the analytics; the
     * loading message stays up until a callback hides it or hands off to checkProductTransaction.
     */
    private void payProductTransaction(final String pin, final boolean useFingerPrint) {
        showMessageRes(R.string.loading);

        // The payment carries the promo code and card reference from the current confirmation, the
        // accumulated productExtras, the 3DS reference (null unless required), the stored
        // encrypted CVV and the PIN.
        transactionRepository.createProductTransaction(this.token, this.authenticationToken,
                this.paymentMethod.getId(), this.transactionConfirmation.getDetail().getPromoCode(),
                this.productExtras, this.get3dsReference(), this.transactionConfirmation.getCreditcardReferenceNumber(),
                encryptedCvv, pin).enqueue(new ApiCallback<TransactionResult, Transaction>() {
            @Override
            public void onSuccess(Call<TransactionResult> call, Response<TransactionResult> response, final TransactionResult result, final Transaction transaction) {
                // Credit card payments are tracked as revenue with the payment amount; other or
                // missing payment methods are tracked as a plain success event.
                if (transactionConfirmation.getPaymentMethod() != null
                        && transactionConfirmation.getPaymentMethod().getType().equals("creditcard")) {
                    Analytics.trackRevenueEvent(getString(R.string.track_event_product_payment_success),
                            buildTrackingProperties(useFingerPrint), Analytics.Type.MIXPANEL, transactionConfirmation.getDetail().getPaymentAmount());
                } else {
                    Analytics.trackEvent(getString(R.string.track_event_product_payment_success),
                            buildTrackingProperties(useFingerPrint), Analytics.Type.MIXPANEL);
                }

                // The returned user is saved first, and the rest of the success flow runs only in
                // that callback.
                User.setCurrentUser(result.getUser(), new User.OnSetUserCallback() {
                    @Override
                    public void onSuccess() {
                        hideLoading();

                        if (inputPinDialog.isShowing()) {
                            inputPinDialog.dismiss();
                        }

                        // Passes 2 to the dialog for a pending transaction and 1 otherwise.
                        new TransactionSuccessDialog(ProductConfirmationActivity.this, result.getMessage(),
                                transaction.isPending() ? 2 : 1, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // On API level M and above the PIN is encrypted and the
                                // fingerprint dialog is offered when the helper's checks pass;
                                // every branch, including an exception, ends with RESULT_OK and
                                // finish.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    try {
                                        new PinEncryptor(ProductConfirmationActivity.this).encrypt(pin);

                                        if (new FingerprintHelper(ProductConfirmationActivity.this).isFingerprintAvailable() &&
                                                FingerprintHelper.isFingerprintEnabled() == 0) {
                                            new FingerprintAuthenticationDialog(ProductConfirmationActivity.this,
                                                    getString(R.string.track_property_request_permission_source_product_confirmation),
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
                        }).show();
                    }
                });
            }

            @Override
            public void onNoContent(Call<TransactionResult> call, Response<TransactionResult> response) {
                hideLoading();

                if (inputPinDialog != null && inputPinDialog.isShowing()) {
                    inputPinDialog.clearPin();
                    inputPinDialog.setupFingerprint();
                }
            }

            @Override
            public void onFailure(Call<TransactionResult> call, ApiError apiError) {
                Analytics.trackFailureWithProperties(getString(R.string.track_event_product_payment_fail),
                        ErrorMessages.getErrorMessage(ProductConfirmationActivity.this, apiError),
                        buildTrackingProperties(useFingerPrint));

                // Error type "2001": refresh the confirmation first, the error is shown afterwards
                if (apiError.getErrorType().equals("2001")) {
                    checkProductTransaction(false, transactionConfirmation.getDetail().getPromoCode(),
                            apiError, null);
                } else {
                    // Any other API error is shown at once, and closing it resets the PIN dialog
                    // for another try.
                    hideLoading();

                    showApiError(apiError, new CustomDialog.DialogAction() {
                        @Override
                        public void onAction() {
                            resetInputPinDialog();
                        }
                    });
                }
            }

            @Override
            public void onFailed(Call<TransactionResult> call, Throwable t) {
                // Failures from the call itself are tracked with the same properties as API errors
                // and also reset the PIN dialog when closed.
                Analytics.trackFailureWithProperties(getString(R.string.track_event_product_payment_fail),
                        ErrorMessages.getErrorMessage(ProductConfirmationActivity.this, t),
                        buildTrackingProperties(useFingerPrint));

                hideLoading();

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
     * Does nothing once the dialog is gone, so it can run from any error path after the dialog was
     * dismissed.
     */
    private void resetInputPinDialog() {
        if (inputPinDialog != null && inputPinDialog.isShowing()) {
            inputPinDialog.clearPin();
            inputPinDialog.setupFingerprint();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        threeDsService.handleResult(requestCode, resultCode, data, new CreditCard3DSLauncher.AuthResultListener() {
            @Override
            public void onSuccess(String reference) {
                hideLoading();
                // The reference and the card number it was made for are stored as a pair;
                // requires3dsAuthentication compares that number with later confirmations.
                threeDsReference = reference;
                creditCardReferenceNumber = transactionConfirmation.getCreditcardReferenceNumber();
                showInputPinDialog();
            }

            @Override
            public void onError(String error) {
                hideLoading();
                showError(error);
                // Tracked with null, so this failure has no "Authentication Method" property.
                Analytics.trackFailureWithProperties(getString(R.string.track_event_product_payment_fail),
                        error, buildTrackingProperties(null));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // initLayout tracks the confirmation screen view, so it is recorded again on every resume.
        initLayout();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        removeCanTouchWhenShowKeyboardView(applyPromoCodeView);
    }

    /**
     * Runs only while the promo hint is visible; showOnce stores the showcase under the given key
     * so it is not shown again.
     */
    private void setupShowcase() {
        if (showInputPromoCodeContainer.getVisibility() == View.VISIBLE) {
            final ShowcaseBuilder showcase = new ShowcaseBuilder.Builder(this)
                    .focusOn(showInputPromoCodeContainer)
                    .title(getText(R.string.showcase_promo_code_instruction),
                            new me.toptas.fancyshowcase.OnViewInflateListener() {
                                @Override
                                public void onViewInflated(View view) {
                                    HashMap<String, Object> properties = new HashMap<>();
                                    properties.put("Source",
                                            getString(R.string.track_property_promo_code_instruction_source_product));
                                    Analytics.trackEvent(getString(R.string.track_screen_promo_code_instruction),
                                            properties, Analytics.Type.MIXPANEL);

                                }
                            })
                    .focusShape(FocusShape.ROUNDED_RECTANGLE)
                    .disableFocusAnimation()
                    .completeListener(new ShowcaseBuilder.OnCompleteListener() {
                        @Override
                        public void onComplete() {
                            showPromoCodeInput();
                        }
                    })
                    .showOnce(getString(R.string.input_promo_code_showcase))
                    .build();

            // The scroll is posted so it runs after layout, and the showcase opens 500 ms later
            // over the hint at the bottom; finishing it opens the promo input.
            if (!showcase.isShownBefore()) {
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.fullScroll(View.FOCUS_DOWN);
                        scrollView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showcase.show();
                            }
                        }, 500L);
                    }
                });
            }
        }
    }

    /**
     * Boolean rather than boolean so that null can leave out "Authentication Method"; the payment
     * method name falls back to its type when null.
     */
    private HashMap<String, Object> buildTrackingProperties(Boolean isFingerprint) {
        HashMap<String, Object> trackingProperties = new HashMap<>();
        trackingProperties.put("Payment Method",
                paymentMethod.getName() != null ? paymentMethod.getName() : paymentMethod.getType());
        trackingProperties.put("Source",
                source);
        // trackingExtras are added after the fixed keys, so an extra named "Payment Method" or
        // "Source" replaces those values.
        trackingProperties.putAll(trackingExtras);

        if (isFingerprint != null) {
            trackingProperties.put("Authentication Method",
                    isFingerprint ? getString(R.string.track_property_service_authentication_method_fingerprint) :
                            getString(R.string.track_property_service_authentication_method_pin));
        }

        return trackingProperties;
    }

    @Override
    public void initLayout() {
        Analytics.trackEvent(getString(R.string.track_screen_show_product_confirmation),
                buildTrackingProperties(null), getAnalyticsType());
    }
}
