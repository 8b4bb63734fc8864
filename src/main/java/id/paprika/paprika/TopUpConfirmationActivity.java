/*
 * Shows the confirmation screen for a credit card top-up and submits it. A caller opens it through
 * start with an amount, a payment method, an authentication token and a TransactionConfirmation.
 * onCreate reads these back and draws the confirmation's details, extra note and CVV field.
 * Applying or removing a promo code checks the transaction again and replaces the held
 * confirmation. The PIN button checks the CVV, runs 3DS when needed (its result arrives in
 * onActivityResult), then opens the PIN dialog, whose callbacks submit the top-up. A successful
 * top-up stores the returned user, shows a success dialog and finishes with RESULT_OK.
 */
package id.paprika.paprika;

import android.animation.Animator;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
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

import retrofit2.Call;
import retrofit2.Response;

/**
 * Holds the current confirmation as changing state. A successful promo code check replaces it, and
 * the top-up request reads its promo code, card reference number and 3DS flag at the moment of
 * submission.
 */
public class TopUpConfirmationActivity extends BaseActivity  {

    /**
     * Starts as the confirmation passed in the intent and is swapped by applyPromoCode. Handlers
     * read this field when they run, so they see the latest check result rather than a copy taken
     * earlier.
     */
    private TransactionConfirmation transactionConfirmation;
    private PaymentMethod paymentMethod;
    /**
     * Amount from the intent, defaulting to 0 when the extra is missing. It is sent unchanged with
     * both the promo code check and the top-up request.
     */
    private int paymentAmount;
    /**
     * Passed to the top-up request only; the promo code check does not send it.
     */
    private String authenticationToken;
    /**
     * Card reference number saved together with the token when 3DS last succeeded.
     * requires3dsAuthentication compares it with the current confirmation's card to decide whether
     * that token still applies.
     */
    private String creditCardReferenceNumber;

    @BindView(R.id.container) protected RelativeLayout container;
    @BindView(R.id.top_up_details_container) protected TableLayout topUpDetailsContainer;
    @BindView(R.id.cvv_container) protected View cvvContainer;
    @BindView(R.id.cvv_help) protected View cvvHelpView;
    @BindView(R.id.input_cvv) protected TextView inputCvvView;
    @BindView(R.id.extra_note) protected TextView extraNoteView;
    @BindView(R.id.input_promo_code_container) protected View inputPromoCodeContainer;
    @BindView(R.id.input_promo_code) protected EditText inputPromoCodeView;
    @BindView(R.id.apply_promo_code) protected TextView applyPromoCodeView;
    @BindView(R.id.show_input_promo_code_container) protected View showInputPromoCodeContainer;
    @BindView(R.id.show_input_promo_code) protected TextView showInputPromoCodeView;
    @BindView(R.id.input_pin) protected View inputPinView;
    @BindView(R.id.scroll_view) protected NestedScrollView scrollView;

    /**
     * Null until the PIN dialog is first opened, and each opening replaces it. Callbacks check
     * both null and isShowing before touching it.
     */
    private InputPinDialog inputPinDialog;
    private TransactionSuccessDialog transactionSuccessDialog;

    private TransactionRepository transactionRepository;
    /**
     * Starts the 3DS flow from the PIN button and reads its outcome back in onActivityResult.
     */
    private CreditCard3DSLauncher authenticationHandler;
    /**
     * Normalized CVV, set only when the confirmation requires one and the input passes validation.
     * If a later confirmation stops requiring a CVV, an earlier value stays here and is still
     * sent.
     */
    private String cvv;
    /**
     * Token from the last successful 3DS authentication. get3dsToken sends it only while the
     * current confirmation still requires 3DS.
     */
    private String threeDsToken;

    /**
     * Packs the arguments as extras under the keys onCreate reads back and starts this screen for
     * a result; a successful top-up returns RESULT_OK. TransactionConfirmation and PaymentMethod
     * travel as Parcelable extras, since onCreate reads them with getParcelableExtra.
     */
    public static void start(Activity activity, int requestCode, int paymentAmount, PaymentMethod paymentMethod, String authenticationToken, TransactionConfirmation transactionConfirmation) {
        Intent intent = new Intent(activity, TopUpConfirmationActivity.class);
        intent.putExtra("transactionConfirmation", transactionConfirmation);
        intent.putExtra("paymentMethod", paymentMethod);
        intent.putExtra("paymentAmount", paymentAmount);
        intent.putExtra("authenticationToken", authenticationToken);

        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_top_up_confirmation);
        ButterKnife.bind(this);

        // Created early because both the PIN button listener and onActivityResult rely on it.
        authenticationHandler = new CreditCard3DSLauncher(this);

        // Reads back the extras written by start, using the same keys.
        if (getIntent() != null) {
            transactionConfirmation = getIntent().getParcelableExtra("transactionConfirmation");
            paymentMethod = getIntent().getParcelableExtra("paymentMethod");
            paymentAmount = getIntent().getIntExtra("paymentAmount", 0);
            authenticationToken = getIntent().getStringExtra("authenticationToken");
        }

        // Registers the apply button and the CVV help with the base activity's keyboard touch
        // handling. Only the apply button is unregistered again in onDestroy.
        addCanTouchWhenShowKeyboardView(applyPromoCodeView);
        addCanTouchWhenShowKeyboardView(cvvHelpView);

        // One repository serves both the promo code check and the top-up request.
        transactionRepository = PaprikaApi.getRepository(TransactionRepository.class);

        setupToolbar();
        showDefaultToolbar();
        showBackButton();
        setToolbarTitle(getString(R.string.top_up_confirmation));

        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Hide the PIN button (and the CVV field unless it is being edited) while the keyboard is shown
        net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent.setEventListener(this, new net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener() {
            @Override
            public void onVisibilityChanged(boolean visible) {
                // The CVV container hides only when it lacks focus. A user typing the CVV keeps
                // the field on screen, while typing a promo code hides it.
                if (visible) {
                    // GONE is set only when the fade ends, so the button fades out instead of
                    // vanishing. The matching fade-in below sets alpha back to 1.
                    inputPinView.animate().alpha(0f).setListener(new Animator.AnimatorListener() {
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
                    if (transactionConfirmation.isRequireCvv()) {
                        if (!inputCvvView.isFocused()) {
                            cvvContainer.animate().alpha(0f).setListener(new Animator.AnimatorListener() {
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
                    }
                } else {
                    // Clearing focus when the keyboard closes means the focus check at the next
                    // opening depends only on the field the user taps then.
                    inputPromoCodeView.clearFocus();
                    // VISIBLE is set when this fade-in starts, so the button is laid out while its
                    // alpha rises. The CVV container below, by contrast, becomes VISIBLE only when
                    // its fade ends.
                    inputPinView.animate().alpha(1f).setListener(new Animator.AnimatorListener() {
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
                    if (transactionConfirmation.isRequireCvv()) {
                        inputCvvView.clearFocus();

                        cvvContainer.animate().alpha(1f).setListener(new Animator.AnimatorListener() {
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

        // Fills the detail table, CVV field and extra note from the confirmation that came with
        // the intent.
        updateTransactionDetails();

        // Runs only while the promo link container is visible, and shows nothing once its one-time
        // key has been used.
        showPromoShowcase();

        // Only the click-here part of the promo prompt is clickable. Its click logs the event,
        // swaps the link for the input and opens the keyboard, the same steps as
        // showPromoCodeInput.
        showInputPromoCodeView.setText(TextFormatter.makeSubstringClickable(getString(R.string.have_promo_code, getString(R.string.click_here)), getString(R.string.click_here), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HashMap<String, Object> properties = new HashMap<>();
                properties.put("Source", getString(R.string.track_property_show_input_promo_code_source_top_up));
                Analytics.logEventWithProperties(
                        getString(R.string.track_event_show_input_promo_code),
                        properties,
                        Analytics.Type.MIXPANEL);

                showInputPromoCodeContainer.setVisibility(View.GONE);
                inputPromoCodeContainer.setVisibility(View.VISIBLE);

                showKeyboard(inputPromoCodeView);
            }
        }));
        // Enables link movement on the view so the clickable span can receive taps.
        TextFormatter.enableLinkMovement(showInputPromoCodeView);

        applyPromoCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // Blank or whitespace-only codes are rejected here without a request. The dialog
               // action selects the text again and reopens the keyboard for correction.
               if (inputPromoCodeView.getText().toString().trim().isEmpty()) {
                    String errorMessage = getString(R.string.error_empty_promo_code);
                    Analytics.logMessageEventWithSource(getString(R.string.track_event_apply_promo_code_fail), errorMessage, getString(R.string.track_property_show_input_promo_code_source_top_up));
                    MessageDialog messageDialog = MessageDialog.create(TopUpConfirmationActivity.this);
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
                    hideKeyboard();
                    // Sends the trimmed code, so " ABC " is sent as "ABC". The null error means
                    // this check does not follow a failed top-up.
                    applyPromoCode(inputPromoCodeView.getText().toString().trim(), null);
                }
            }
        });

        inputPromoCodeView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Pressing Done on the keyboard takes the same path as the apply button. Returning
                // false leaves the default editor action handling in place.
                if(actionId == EditorInfo.IME_ACTION_DONE) {
                    applyPromoCodeView.performClick();
                }
                return false;
            }
        });

        inputPinView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The CVV is checked before anything else. An invalid CVV shows a dialog and
                // returns, so neither 3DS nor the PIN dialog starts.
                if (transactionConfirmation.isRequireCvv()) {
                    if (CreditCardValidator.isValidCvv(inputCvvView.getText().toString())) {
                        cvv = CreditCardValidator.normalizeCvv(inputCvvView.getText().toString());
                    } else {
                        MessageDialog messageDialog = MessageDialog.create(TopUpConfirmationActivity.this);
                        messageDialog.setMessage(getString(R.string.add_credit_card_cvv_invalid));
                        messageDialog.setAction(new CustomDialog.DialogAction() {
                            @Override
                            public void onAction() {
                                showKeyboard(inputCvvView);
                            }
                        });
                        messageDialog.show();
                        return;
                    }
                }
                // When 3DS is needed, the PIN dialog waits until onActivityResult reports success;
                // otherwise PIN entry opens right away.
                if (requires3dsAuthentication()) {
                    showMessageRes(R.string.loading);
                    authenticationHandler.launchForConfirmation(transactionConfirmation);
                } else {
                    showInputPinDialog();
                }
            }
        });
    }

    /**
     * Called when the showcase completes. It logs the show-input event, replaces the promo link
     * with the input and opens the keyboard.
     */
    private void showPromoCodeInput() {
        HashMap<String, Object> properties = new HashMap<>();
        properties.put("Source", getString(R.string.track_property_show_input_promo_code_source_top_up));
        Analytics.logEventWithProperties(
                getString(R.string.track_event_show_input_promo_code),
                properties,
                Analytics.Type.MIXPANEL);
        showInputPromoCodeContainer.setVisibility(View.GONE);
        inputPromoCodeContainer.setVisibility(View.VISIBLE);

        showKeyboard(inputPromoCodeView);
    }

    // 3DS is needed again when no token exists yet or the card changed since the last authentication
    private boolean requires3dsAuthentication() {
        // For example, after 3DS for card reference A, a check that returns card reference B makes
        // this true again, while the same A keeps the stored token. When the confirmation does not
        // require 3DS, the result is false.
        return transactionConfirmation.isRequire3ds() && (threeDsToken == null || !creditCardReferenceNumber.equals(transactionConfirmation.getCreditcardReferenceNumber()));
    }

    /**
     * Returns null when 3DS is not required, so a token from an earlier confirmation is not sent
     * after a promo check drops the requirement.
     */
    private String get3dsToken() {
        return transactionConfirmation.isRequire3ds() ? threeDsToken : null;
    }

    /**
     * Both callbacks submit the same top-up. The only difference is the flag passed on:
     * onPinVerified passes true and onPinEntered passes false, and that flag only picks the
     * authentication method label in analytics.
     */
    private void showInputPinDialog() {
        inputPinDialog = new InputPinDialog(this, new InputPinDialog.PinCallback() {
            @Override
            public void onPinEntered(String pin) {
                topUpByCreditCard(pin, false);
            }

            @Override
            public void onPinVerified(String pin) {
                topUpByCreditCard(pin, true);
            }
        });
        inputPinDialog.show();
    }

    /**
     * Redraws the screen from the current confirmation. The CVV field and note follow its flags,
     * and the detail table is cleared and refilled, so a new confirmation leaves no old rows
     * behind.
     */
    private void updateTransactionDetails() {
        if (transactionConfirmation.isRequireCvv()) {
            cvvContainer.setVisibility(View.VISIBLE);
            cvvHelpView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showErrorRes(R.string.confirmation_cvv_help);
                }
            });
        } else {
            cvvContainer.setVisibility(View.GONE);
        }

        // A null note hides the view; a non-null note is rendered as HTML.
        if (transactionConfirmation.getExtraNote() != null) {
            extraNoteView.setVisibility(View.VISIBLE);
            extraNoteView.setText(TextFormatter.fromHtml(transactionConfirmation.getExtraNote()));
        } else {
            extraNoteView.setVisibility(View.GONE);
        }

        topUpDetailsContainer.removeAllViews();

        for (TransactionViewDetail detail : transactionConfirmation.getDetails()) {
            // Each row gets the same listener. It logs a removal and checks the transaction again
            // with a null promo code, which clears the code.
            View row = detail.getTableRow(this, getLayoutInflater(), topUpDetailsContainer, false,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            HashMap<String, Object> properties = new HashMap<>();
                            properties.put("Source", getString(R.string.track_property_show_input_promo_code_source_top_up));
                            Analytics.logEventWithProperties(
                                    getString(R.string.track_event_remove_promo_code),
                                    properties,
                                    Analytics.Type.MIXPANEL);

                            applyPromoCode(null, null);
                        }
                    }
            );

            topUpDetailsContainer.addView(row);
        }
    }

    /**
     * Checks the top-up again with the given promo code, where null removes it. On success it
     * replaces the confirmation and redraws. A non-null apiError marks a recovery after a failed
     * top-up: that stored error is shown once the check ends, and closing it acts on the PIN
     * dialog.
     */
    private void applyPromoCode(final String promoCode, final ApiError apiError) {
        showMessageRes(R.string.loading);
        transactionRepository.checkTopUpTransaction("topup", paymentMethod.getId(), paymentAmount, promoCode).enqueue(new PaprikaSimpleCallback() {
            @Override
            public void onSuccess(Call call, Response response, Result result, Object content) {
                // Casts the raw content so handleSuccess can work with the typed confirmation.
                handleSuccess(call, response, result, (TransactionConfirmation) content);
            }

            public void handleSuccess(Call<Result<TransactionConfirmation>> call, Response<Result<TransactionConfirmation>> response, Result<TransactionConfirmation> refreshTokenResult, TransactionConfirmation transactionConfirmation) {
                // Success is logged only for a real code, not for a removal.
                if (promoCode != null) {
                    HashMap<String, Object> properties = new HashMap<>();
                    properties.put("Source", getString(R.string.track_property_show_input_promo_code_source_top_up));
                    Analytics.logEventWithProperties(
                            getString(R.string.track_event_apply_promo_code_success),
                            properties,
                            Analytics.Type.MIXPANEL);
                }

                hideLoading();
                // The field is assigned through the outer class because the parameter of the same
                // name shadows it.
                TopUpConfirmationActivity.this.transactionConfirmation = transactionConfirmation;
                updateTransactionDetails();
                // In this branch the action dismisses the PIN dialog, while the other error
                // branches only clear it and set up fingerprint again.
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
            }

            @Override
            public void onNoContent(Call call, Response response) {
                hideLoading();
                if (apiError != null) {
                    showApiError(apiError, new CustomDialog.DialogAction() {
                        @Override
                        public void onAction() {
                            dismissInputPinDialog();
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call call, ApiError error) {
                // Failures are logged only when a real code was being applied.
                if(promoCode != null) {
                    Analytics.logMessageEventWithSource(getString(R.string.track_event_apply_promo_code_fail), ErrorMessages.getErrorMessage(TopUpConfirmationActivity.this, error), getString(R.string.track_property_show_input_promo_code_source_top_up));
                }
                hideLoading();
                // For a 400 response, the action selects the code again and reopens the keyboard.
                // Other errors reset the PIN dialog only when this check followed a failed top-up.
                if (error.getIntCode() == 400) {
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
                                dismissInputPinDialog();
                            }
                        }
                    });
                }
            }

            @Override
            public void onFailed(Call call, Throwable throwable) {
                if(promoCode != null) {
                    Analytics.logMessageEventWithSource(getString(R.string.track_event_apply_promo_code_fail), ErrorMessages.getErrorMessage(TopUpConfirmationActivity.this, throwable), getString(R.string.track_property_show_input_promo_code_source_top_up));
                }
                hideLoading();
                // A failure without an API response follows the same PIN reset rule as a non-400
                // error.
                showThrowableError(throwable, new CustomDialog.DialogAction() {
                    @Override
                    public void onAction() {
                        if (apiError != null) {
                            dismissInputPinDialog();
                        }
                    }
                });
            }
        });
    }

    /**
     * Submits the top-up with everything gathered so far: the promo code and card reference from
     * the current confirmation, the 3DS token only when required, the stored CVV and the PIN.
     * usedFingerprint only feeds the analytics properties.
     */
    private void topUpByCreditCard(final String pin, final boolean usedFingerprint) {
        showMessageRes(R.string.loading);
        transactionRepository.topUpByCreditcard(
                "topup",
                authenticationToken,
                paymentMethod.getId(),
                paymentAmount,
                transactionConfirmation.getDetail().getPromoCode(),
                get3dsToken(),
                transactionConfirmation.getCreditcardReferenceNumber(),
                cvv,
                pin
        ).enqueue(new ApiCallback() {
            @Override
            public void onSuccess(Call call, Response response, Result result, Object content) {
                handleSuccess(call, response, (TransactionResult) result, (Transaction) content);
            }

            public void handleSuccess(Call<TransactionResult> call, Response<TransactionResult> response, TransactionResult transactionResult, final Transaction transaction) {
                // Revenue comes from the current confirmation's payment amount rather than from
                // the paymentAmount received in the intent.
                Analytics.logEventWithPropertiesAndRevenue(
                        getString(R.string.track_event_top_up_success),
                        buildAnalyticsProperties(usedFingerprint),
                        Analytics.Type.MIXPANEL,
                        Double.valueOf(transactionConfirmation.getDetail().getPaymentAmount()));
                hideLoading();

                final TransactionResult finalTransactionResult = transactionResult;
                // The PIN dialog is closed and the success dialog shown only inside this callback,
                // that is, after the returned user has been stored.
                User.setCurrentUser(transactionResult.getUser(), new User.OnSetUserCallback() {
                    @Override
                    public void onSuccess() {
                        if (inputPinDialog != null && inputPinDialog.isShowing()) {
                            inputPinDialog.dismiss();
                        }

                        // A pending transaction passes 2 to the dialog; any other passes 1.
                        transactionSuccessDialog = new TransactionSuccessDialog(TopUpConfirmationActivity.this, finalTransactionResult.getMessage(), transaction.isPending() ? 2 : 1, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // On API level 23 and higher, the PIN is encrypted. When the
                                // helper reports fingerprint available and an enabled state of 0,
                                // the fingerprint dialog is shown before finishing. Each path ends
                                // with RESULT_OK and finish.
                                if (Build.VERSION.SDK_INT >= 23) {
                                    try {
                                        PinEncryptor pinEncryptor = new PinEncryptor(TopUpConfirmationActivity.this);
                                        pinEncryptor.encrypt(pin);

                                        FingerprintHelper fingerprintHelper = new FingerprintHelper(TopUpConfirmationActivity.this);
                                        if (fingerprintHelper.isFingerprintAvailable() && FingerprintHelper.isFingerprintEnabled() == 0) {
                                            FingerprintAuthenticationDialog fingerprintAuthenticationDialog = new FingerprintAuthenticationDialog(TopUpConfirmationActivity.this, getString(R.string.track_property_request_permission_source_top_up_confirmation),
                                                    new FingerprintAuthenticationDialog.DismissListener() {
                                                        @Override
                                                        public void onDismissed() {
                                                            setResult(Activity.RESULT_OK);
                                                            finish();
                                                        }
                                                    });
                                            fingerprintAuthenticationDialog.show();
                                        } else {
                                            setResult(Activity.RESULT_OK);
                                            finish();
                                        }
                                    } catch (Exception e) {
                                        setResult(Activity.RESULT_OK);
                                        finish();
                                        e.printStackTrace();
                                    }
                                } else {
                                    setResult(Activity.RESULT_OK);
                                    finish();
                                }
                            }
                        });

                        transactionSuccessDialog.show();
                    }
                });
            }

            @Override
            public void onNoContent(Call call, Response response) {
                hideLoading();

                if (inputPinDialog != null && inputPinDialog.isShowing()) {
                    inputPinDialog.clearPin();
                    inputPinDialog.setupFingerprint();
                }
            }

            @Override
            public void onFailure(Call call, final ApiError error) {
                // The error is logged and handled only while the user is logged in.
                if (isLoggedIn()) {
                    Analytics.logMessageEventWithProperties(
                            getString(R.string.track_event_top_up_fail),
                            ErrorMessages.getErrorMessage(TopUpConfirmationActivity.this, error),
                            buildAnalyticsProperties(usedFingerprint));
                    // Re-check the transaction with the same promo code and show the error afterwards
                    if (error.getErrorType().equals("2001")) {
                        // Loading stays on; applyPromoCode shows it again and hides it when the
                        // new check completes.
                        applyPromoCode(transactionConfirmation.getDetail().getPromoCode(), error);
                    } else {
                        // Any other error is shown right away, and closing it resets the PIN
                        // dialog for another try.
                        hideLoading();
                        showApiError(error, new CustomDialog.DialogAction() {
                            @Override
                            public void onAction() {
                                dismissInputPinDialog();
                            }
                        });
                    }
                }
            }

            @Override
            public void onFailed(Call call, Throwable throwable) {
                // Failures without an API response follow the same logged-in rule and PIN reset as
                // API errors.
                if (isLoggedIn()) {
                    Analytics.logMessageEventWithProperties(
                            getString(R.string.track_event_top_up_fail),
                            ErrorMessages.getErrorMessage(TopUpConfirmationActivity.this, throwable),
                            buildAnalyticsProperties(usedFingerprint));

                    hideLoading();
                    showThrowableError(throwable, new CustomDialog.DialogAction() {
                        @Override
                        public void onAction() {
                            dismissInputPinDialog();
                        }
                    });
                }
            }
        });
    }

    /**
     * Keeps the dialog open but clears the PIN and sets up fingerprint again, so the user can
     * retry; the success path calls dismiss instead.
     */
    private void dismissInputPinDialog() {
        if (inputPinDialog != null && inputPinDialog.isShowing()) {
            inputPinDialog.clearPin();
            inputPinDialog.setupFingerprint();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        authenticationHandler.handleResult(requestCode, resultCode, data, new CreditCard3DSLauncher.AuthResultListener() {
            @Override
            public void onSuccess(String threeDsToken) {
                hideLoading();
                TopUpConfirmationActivity.this.threeDsToken = threeDsToken;
                creditCardReferenceNumber = transactionConfirmation.getCreditcardReferenceNumber();
                showInputPinDialog();
            }

            @Override
            public void onError(String message) {
                hideLoading();
                showError(message);
                // Null is passed because no PIN or fingerprint was used yet, so the authentication
                // method property is left out.
                Analytics.logMessageEventWithProperties(getString(R.string.track_event_top_up_fail), message, buildAnalyticsProperties(null));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // initLayout logs the screen view, so it is recorded on every resume, not only on
        // creation.
        initLayout();

        // Fingerprint is set up again when the user returns to the screen with the PIN dialog
        // open.
        if (inputPinDialog != null && inputPinDialog.isShowing()) {
            inputPinDialog.setupFingerprint();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unregisters the apply button that onCreate registered.
        removeCanTouchWhenShowKeyboardView(applyPromoCodeView);
    }

    /**
     * Builds a one-time showcase around the promo link while that link is visible. Completing the
     * showcase opens the promo input through showPromoCodeInput.
     */
    private void showPromoShowcase() {
        if (showInputPromoCodeContainer.getVisibility() == View.VISIBLE) {
            final ShowcaseBuilder showcase = new ShowcaseBuilder.Builder(this)
                    .focusOn(showInputPromoCodeContainer)
                    .title(getText(R.string.showcase_promo_code_instruction), new me.toptas.fancyshowcase.OnViewInflateListener() {
                        @Override
                        public void onViewInflated(View view) {
                            HashMap<String, Object> properties = new HashMap<>();
                            properties.put("Source", getString(R.string.track_property_promo_code_instruction_source_top_up));
                            Analytics.logEventWithProperties(
                                    getString(R.string.track_screen_promo_code_instruction),
                                    properties,
                                    Analytics.Type.MIXPANEL);
                        }
                    })
                    .focusShape(FocusShape.ROUNDED_RECTANGLE)
                    .closeOnTouch()
                    .completeListener(new ShowcaseBuilder.OnCompleteListener() {
                        @Override
                        public void onComplete() {
                            showPromoCodeInput();
                        }
                    })
                    .showOnce(getString(R.string.input_promo_code_showcase))
                    .build();

            // isShownBefore checks the same key that showOnce sets, so the scroll and the delayed
            // showcase happen only the first time.
            if (!showcase.isShownBefore()) {
                // Scroll down first so the promo code area is visible when the showcase appears
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.fullScroll(View.FOCUS_DOWN);
                        // Waits 500 ms after scrolling to the bottom before showing the showcase.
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
     * The payment method name falls back to its type when the name is null. A null usedFingerprint
     * leaves out the authentication method key; true maps to the fingerprint label and false to
     * the PIN label.
     */
    private HashMap<String, Object> buildAnalyticsProperties(Boolean usedFingerprint) {
        HashMap<String, Object> properties = new HashMap<>();
        properties.put("Payment Method", paymentMethod.getName() != null ? paymentMethod.getName() : paymentMethod.getType());
        if (usedFingerprint != null) {
            properties.put("Authentication Method", usedFingerprint ? getString(R.string.track_property_top_up_authentication_method_fingerprint) : getString(R.string.track_property_top_up_authentication_method_pin));
        }

        return properties;
    }

    @Override
    public void initLayout() {
        Analytics.logEventWithProperties(
                getString(R.string.track_screen_top_up_confirmation), buildAnalyticsProperties(null), getAnalyticsType());
    }

}
