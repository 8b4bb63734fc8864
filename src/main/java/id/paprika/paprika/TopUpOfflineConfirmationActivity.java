/*
 * Shows the confirmation screen for an offline top-up, lets the user add or remove a promo code,
 * and submits the top-up once a PIN is entered. onCreate reads the confirmation, token and
 * authentication token from the launching intent, renders them through showTransactionDetails, and
 * wires the promo-code and PIN controls. applyPromoCode re-checks the transaction with or without
 * a code and, on success, replaces the shared confirmation field and re-renders it. As a result,
 * the promo code that createTopUpTransaction sends comes from the most recent confirmation. A
 * successful submission stores the returned user, shows a success dialog, and finishes with
 * RESULT_OK.
 */
package id.paprika.paprika;

import android.animation.Animator;
import android.content.Context;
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

import com.bumptech.glide.Glide;

import id.paprika.paprika.api.PaprikaApi;
import id.paprika.paprika.api.PaprikaSimpleCallback;
import id.paprika.paprika.api.exception.ApiError;
import id.paprika.paprika.api.model.Transaction;
import id.paprika.paprika.api.model.TransactionConfirmation;
import id.paprika.paprika.api.model.TransactionViewDetail;
import id.paprika.paprika.api.model.User;
import id.paprika.paprika.api.model.result.Result;
import id.paprika.paprika.api.model.result.TransactionResult;
import id.paprika.paprika.api.repository.TransactionRepository;
import id.paprika.paprika.base.BaseActivity;
import id.paprika.paprika.helper.ErrorMessages;
import id.paprika.paprika.helper.TextFormatter;
import id.paprika.paprika.service.Analytics;
import id.paprika.paprika.view.CustomDialog;
import id.paprika.paprika.view.InputPinDialog;
import id.paprika.paprika.view.LogoImageView;
import id.paprika.paprika.view.MessageDialog;
import id.paprika.paprika.view.ShowcaseBuilder;
import id.paprika.paprika.view.TransactionSuccessDialog;

import java.util.HashMap;

import me.toptas.fancyshowcase.FocusShape;

import retrofit2.Call;
import retrofit2.Response;

public class TopUpOfflineConfirmationActivity extends BaseActivity {

    /**
     * ButterKnife.bind in onCreate binds these fields to the redeem_* views of
     * activity_redeem_confirmation. They are protected rather than private so the binding class in
     * this package can assign and clear them.
     */
    @BindView(R.id.redeem_container)
    protected LinearLayout container;
    @BindView(R.id.scroll_view)
    protected NestedScrollView scrollView;
    @BindView(R.id.redeem_details_container)
    protected TableLayout detailsContainer;
    @BindView(R.id.redeem_outlet_logo)
    protected LogoImageView outletLogoView;
    @BindView(R.id.redeem_outlet_name)
    protected TextView outletNameView;
    @BindView(R.id.redeem_show_promo_code_container)
    protected View showInputPromoCodeContainer;
    @BindView(R.id.redeem_show_promo_code)
    protected TextView showInputPromoCodeView;
    @BindView(R.id.redeem_promo_code_container)
    protected View inputPromoCodeContainer;
    @BindView(R.id.redeem_promo_code)
    protected EditText inputPromoCodeView;
    @BindView(R.id.redeem_apply_promo_code)
    protected TextView applyPromoCodeView;
    @BindView(R.id.redeem_extra_note)
    protected TextView extraNoteView;
    @BindView(R.id.redeem_input_pin_text)
    protected TextView inputPinTextView;
    @BindView(R.id.redeem_input_pin)
    protected View inputPinView;

    /**
     * This token is sent only with the top-up submission, not with the promo-code check.
     */
    private String authenticationToken;
    /**
     * Starts as the intent's parcelable and is replaced by each successful promo-code check. It
     * feeds the rendered rows, and it also supplies the promo code and payment amount used at
     * submission.
     */
    private TransactionConfirmation confirmation;
    /**
     * Identifies the transaction in both the promo-code check and the final top-up request.
     */
    private String token;
    /**
     * Null until the PIN button is first tapped. The request callbacks use it to clear the entered
     * PIN after an error or to dismiss it after success.
     */
    private InputPinDialog pinDialog;
    private TransactionRepository repository;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // bind must follow setContentView, because the views are looked up in the content just
        // set. It must also come before every field access below.
        setContentView(R.layout.activity_redeem_confirmation);
        ButterKnife.bind(this);

        // This registration needs the bound view, so it comes after bind; onDestroy undoes it.
        addCanTouchWhenShowKeyboardView(applyPromoCodeView);

        setupToolbar();

        showDefaultToolbar();
        showBackButton();

        setToolbarTitle(getString(R.string.top_up_confirmation));

        repository = PaprikaApi.getRepository(TransactionRepository.class);

        // The intent must carry transactionConfirmation, because showTransactionDetails
        // dereferences it straight away.
        confirmation = getIntent().getParcelableExtra("transactionConfirmation");
        token = getIntent().getStringExtra("token");
        authenticationToken = getIntent().getStringExtra("authenticationToken");

        // Details are rendered before the showcase check, which only goes ahead while the
        // promo-code prompt container is visible.
        showTransactionDetails();
        showShowcase();

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // Hide the PIN button while the keyboard is open and show it again when it closes
        net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent.setEventListener(this, new net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener() {
            @Override
            public void onVisibilityChanged(boolean isShowing) {
                // When the keyboard shows, the button fades to transparent and is set to GONE only
                // when the fade ends, so it stays on screen during the animation.
                if (isShowing) {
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
                } else {
                    // When the keyboard hides, focus leaves the promo field first. The button is
                    // then made VISIBLE at the start of the fade-in so the alpha change can be
                    // seen.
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
                }
            }
        });

        // Only the click_here substring of the prompt is clickable, and it opens the promo input.
        // enableLinkMovement is needed for that span to receive taps.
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
            public void onClick(View v) {
                // The code is trimmed, so input made only of spaces counts as empty and is
                // rejected locally without a request.
                String promoCode = inputPromoCodeView.getText().toString().trim();
                if (promoCode.isEmpty()) {
                    Analytics.logMessageEventWithSource(
                            getString(R.string.track_event_apply_promo_code_fail),
                            getString(R.string.error_empty_promo_code),
                            getString(R.string.track_property_show_input_promo_code_source_top_up_offline));
                    MessageDialog messageDialog = MessageDialog.create(TopUpOfflineConfirmationActivity.this);
                    messageDialog.showMessage(getString(R.string.error_empty_promo_code));
                    // After the error is dismissed, the field's text is selected and the keyboard
                    // reopens so the user can retype straight away.
                    messageDialog.setDismissAction(new CustomDialog.DialogAction() {
                        @Override
                        public void onAction() {
                            inputPromoCodeView.selectAll();
                            showKeyboard(inputPromoCodeView);
                        }
                    });
                    messageDialog.show();
                } else {
                    // Closing the keyboard before the request also brings the PIN button back
                    // through the visibility listener above.
                    hideKeyboard();
                    applyPromoCode(true, inputPromoCodeView.getText().toString().trim());
                }
            }
        });

        inputPromoCodeView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done on the keyboard goes through the same click handler, so it gets the same
                // empty-code check. Returning false leaves the event unconsumed, so default
                // handling still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    applyPromoCodeView.performClick();
                }
                return false;
            }

        });

        inputPinView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPinDialog();
            }
        });
    }

    /**
     * Reached from the clickable prompt and from completing the showcase. It logs the event with
     * the offline top-up source, swaps the prompt row for the input row, and focuses the input
     * with the keyboard open.
     */
    private void showPromoCodeInput() {
        HashMap<String, Object> properties = new HashMap<>();
        properties.put("Source", getString(R.string.track_property_show_input_promo_code_source_top_up_offline));
        Analytics.logEventWithProperties(getString(R.string.track_event_show_input_promo_code), properties, Analytics.Type.MIXPANEL);

        showInputPromoCodeContainer.setVisibility(View.GONE);
        inputPromoCodeContainer.setVisibility(View.VISIBLE);

        showKeyboard(inputPromoCodeView);
    }

    /**
     * Builds a new dialog on every tap and keeps it in pinDialog so the request callbacks can
     * reach it. Entering a PIN submits the top-up with that PIN.
     */
    private void showPinDialog() {
        pinDialog = new InputPinDialog(this, false, new InputPinDialog.PinCallback() {
            @Override
            public void onPinEntered(String pin) {
                createTopUpTransaction(pin, false);
            }

            @Override
            public void onPinVerified(String pin) {

            }
        });
        pinDialog.setPinLength(2);
        pinDialog.setTitleText(getString(R.string.ask_outlet_for_password));
        pinDialog.show();
    }

    /**
     * Renders the outlet logo and name, the optional extra note, and one table row per detail from
     * the current confirmation field. It runs once at start and again after each successful
     * promo-code check.
     */
    private void showTransactionDetails() {

        confirmation.getOutlet().loadLogo(Glide.with(this), outletLogoView);
        outletNameView.setText(confirmation.getOutlet().getName());

        confirmation.getDetail();

        // A null note and a note made only of spaces both hide the view; any other note is parsed
        // as HTML.
        if (confirmation.getExtraNote() == null
                || confirmation.getExtraNote().trim().isEmpty()) {
            extraNoteView.setVisibility(View.GONE);
        } else {
            extraNoteView.setVisibility(View.VISIBLE);
            extraNoteView.setText(TextFormatter.fromHtml(confirmation.getExtraNote()));
        }

        inputPinTextView.setText(getString(R.string.top_up));

        // Clearing first stops a re-render from stacking the new rows under the previous ones.
        detailsContainer.removeAllViews();
        for(TransactionViewDetail transactionViewDetail : confirmation.getDetails()) {
            detailsContainer.addView(
                    transactionViewDetail.getTableRow(
                            this,
                            getLayoutInflater(),
                            detailsContainer,
                            false,
                            new View.OnClickListener() {
                                // The listener handed to each row logs a removal event and
                                // re-checks the transaction with a null promo code, which drops
                                // the code.
                                @Override
                                public void onClick(View v) {
                                    HashMap<String, Object> properties = new HashMap<>();
                                    properties.put(
                                            "Source",
                                            getString(R.string.track_property_show_input_promo_code_source_top_up_offline)
                                    );
                                    Analytics.logEventWithProperties(
                                            getString(R.string.track_event_remove_promo_code),
                                            properties,
                                            Analytics.Type.MIXPANEL
                                    );
                                    applyPromoCode(false, null);
                                }
                            }
                    )
            );
        }
    }

    /**
     * apply is true when a user-entered code is applied and false when a code is removed by
     * passing a null promoCode. It only decides whether analytics events are logged and whether a
     * 400 error sends focus back to the input. For example, removing a code calls
     * applyPromoCode(false, null), and any failure then shows a plain error dialog.
     */
    private void applyPromoCode(final boolean apply, String promoCode) {
        showMessageRes(R.string.loading);
        repository.checkTransactionByType(
                token,
                "topup",
                promoCode
        ).enqueue(new PaprikaSimpleCallback() {
            @Override
            public void onSuccess(Call call, Response response, Result result, Object data) {
                // The base callback passes raw types, so the payload is cast to
                // TransactionConfirmation here before the typed handler runs.
                handleSuccess(call, response, result, (TransactionConfirmation) data);
            }

            public void handleSuccess(Call<Result<TransactionConfirmation>> call,
                                      Response<Result<TransactionConfirmation>> response,
                                      Result<TransactionConfirmation> body,
                                      TransactionConfirmation confirmation) {
                if (apply) {
                    HashMap<String, Object> properties = new HashMap<>();
                    properties.put(
                            "Source",
                            getString(R.string.track_property_show_input_promo_code_source_top_up_offline)
                    );
                    Analytics.logEventWithProperties(
                            getString(R.string.track_event_apply_promo_code_success),
                            properties,
                            Analytics.Type.MIXPANEL
                    );
                }
                hideLoading();
                // Replacing the field before re-rendering shows the new totals and makes the next
                // submission send this confirmation's promo code.
                TopUpOfflineConfirmationActivity.this.confirmation = confirmation;
                showTransactionDetails();
            }

            @Override
            public void onNoContent(Call call,
                                    Response response) {
                // A response with no content leaves the current confirmation unchanged; only the
                // loading message is removed.
                hideLoading();
            }

            @Override
            public void onFailure(Call call,
                                  ApiError error) {
                if (apply) {
                    Analytics.logMessageEventWithSource(
                            getString(R.string.track_event_apply_promo_code_fail),
                            ErrorMessages.getErrorMessage(TopUpOfflineConfirmationActivity.this, error),
                            getString(R.string.track_property_show_input_promo_code_source_top_up_offline)
                    );
                }
                hideLoading();
                // Only a 400 response to an apply attempt sends the user back to the promo field.
                // Other errors, and every error while removing a code, use the plain dialog.
                if (apply && error.getIntCode() == 400) {
                    showApiError(error, new CustomDialog.DialogAction() {
                        @Override
                        public void onAction() {
                            inputPromoCodeView.selectAll();
                            showKeyboard(inputPromoCodeView);
                        }
                    });
                } else {
                    showApiError(error);
                }
            }

            @Override
            public void onFailed(Call call,
                                 Throwable t) {
                if (apply) {
                    Analytics.logMessageEventWithSource(
                            getString(R.string.track_event_apply_promo_code_fail),
                            ErrorMessages.getErrorMessage(TopUpOfflineConfirmationActivity.this, t),
                            getString(R.string.track_property_show_input_promo_code_source_top_up_offline)
                    );
                }
                hideLoading();
                showThrowableError(t);
            }
        });
    }

    /**
     * Submits the top-up with the current confirmation's promo code and the PIN from the dialog.
     * The loading message stays up until one of the callbacks hides it.
     */
    private void createTopUpTransaction(String pin, boolean isShowNewPinDialog) {
        showMessageRes(R.string.loading);

        repository.createTopUpOfflineTransaction(
                "topup",
                token,
                authenticationToken,
                confirmation.getDetail().getPromoCode(),
                pin
        ).enqueue(new ApiCallback() {
            @Override
            public void onSuccess(Call call, Response response, Result result, Object data) {
                handleSuccess(call, response, (TransactionResult) result, (Transaction) data);
            }

            public void handleSuccess(Call<TransactionResult> call,
                                      Response<TransactionResult> response,
                                      final TransactionResult result,
                                      final Transaction transaction) {
                // The revenue logged is the payment amount of the confirmation held when the
                // response arrives.
                Analytics.logEventWithRevenue(
                        getString(R.string.track_event_top_up_offline_success),
                        Analytics.Type.MIXPANEL,
                        confirmation.getDetail().getPaymentAmount()
                );
                // Loading stays visible until the returned user has been stored. Only then is the
                // PIN dialog closed and the success dialog shown.
                User.setCurrentUser(result.getUser(), new User.OnSetUserCallback() {
                    @Override
                    public void onSuccess() {
                        hideLoading();

                        if (pinDialog.isShowing()) {
                            pinDialog.dismiss();
                        }

                        new TransactionSuccessDialog(
                                TopUpOfflineConfirmationActivity.this,
                                result.getMessage(),
                                transaction.isPending() ? 2 : 1,
                                new View.OnClickListener() {
                                    // Tapping the success dialog's button returns RESULT_OK to the
                                    // caller and closes this screen.
                                    @Override
                                    public void onClick(View v) {
                                        setResult(RESULT_OK);
                                        finish();
                                    }
                                }
                        ).show();
                    }
                });
            }

            @Override
            public void onNoContent(Call call,
                                    Response response) {
                hideLoading();
                // No content keeps the PIN dialog open but empties its PIN so another one can be
                // entered.
                if (pinDialog != null && pinDialog.isShowing()) {
                    pinDialog.clearPin();
                }
            }

            @Override
            public void onFailure(Call call, ApiError error) {
                Analytics.logMessageEvent(
                        getString(R.string.track_event_top_up_offline_fail),
                        ErrorMessages.getErrorMessage(TopUpOfflineConfirmationActivity.this, error)
                );
                hideLoading();
                // The PIN is cleared only when the error dialog is dismissed, which leaves the PIN
                // dialog ready for a new attempt.
                showApiError(error, new CustomDialog.DialogAction() {
                    @Override
                    public void onAction() {
                        if (pinDialog != null && pinDialog.isShowing()) {
                            pinDialog.clearPin();
                        }
                    }
                });
            }

            @Override
            public void onFailed(Call call, Throwable throwable) {
                Analytics.logMessageEvent(
                        getString(R.string.track_event_top_up_offline_fail),
                        ErrorMessages.getErrorMessage(TopUpOfflineConfirmationActivity.this, throwable)
                );
                hideLoading();
                // A transport failure is handled the same way as an API error: the PIN is cleared
                // when the error dialog is dismissed.
                showThrowableError(throwable, new CustomDialog.DialogAction() {
                    @Override
                    public void onAction() {
                        if (pinDialog != null && pinDialog.isShowing()) {
                            pinDialog.clearPin();
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // initLayout runs on every resume, so the screen-view event is logged again each time the
        // activity returns to the foreground, not only once.
        initLayout();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the view registered in onCreate.
        removeCanTouchWhenShowKeyboardView(applyPromoCodeView);
    }

    private void showShowcase() {
        // There is nothing to point at when the promo prompt is hidden, so no showcase is built.
        if (showInputPromoCodeContainer.getVisibility() != View.VISIBLE) {
            return;
        }
        final ShowcaseBuilder showCase = new ShowcaseBuilder.Builder(this)
                .setTarget(showInputPromoCodeContainer)
                .setContent(getText(R.string.showcase_promo_code_instruction), new me.toptas.fancyshowcase.OnViewInflateListener() {
                    @Override
                    public void onViewInflated(View view) {
                        HashMap<String, Object> properties = new HashMap<>();
                        properties.put(
                                "Source",
                                getString(R.string.track_property_promo_code_instruction_source_top_up_offline)
                        );
                        Analytics.logEventWithProperties(
                                getString(R.string.track_screen_promo_code_instruction),
                                properties,
                                Analytics.Type.MIXPANEL
                        );
                    }
                })
                .setFocusShape(FocusShape.ROUNDED_RECTANGLE)
                .withDefaults()
                .setOnCompleteListener(new ShowcaseBuilder.OnCompleteListener() {
                    // Completing the showcase opens the promo input directly, just as tapping the
                    // prompt link does.
                    @Override
                    public void onComplete() {
                        showPromoCodeInput();
                    }
                })
                .setDismissLabel(getString(R.string.input_promo_code_showcase))
                .build();

        if (!showCase.isShowing()) {
            // Scroll down so the promo code target is visible before showing the showcase
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.fullScroll(NestedScrollView.FOCUS_DOWN);
                    // The showcase waits 500 ms after the scroll so it is positioned against the
                    // scrolled content rather than the old position.
                    scrollView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showCase.show();
                        }
                    }, 500);
                }
            });
        }
    }

    @Override
    public void initLayout() {
        // Logs a screen view using the analytics type the base activity supplies.
        Analytics.logEventWithType(getString(R.string.track_screen_show_top_up_offline_confirmation), this.getAnalyticsType());
    }
}
