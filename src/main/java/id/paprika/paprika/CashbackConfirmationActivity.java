/*
 * Shows the cashback transaction passed in by the launching Intent, lets the user apply or remove
 * a promo code, and submits the cashback. onCreate reads the confirmation and two tokens from the
 * Intent, renders them through showCashbackDetails, and wires the keyboard, promo code and confirm
 * listeners. applyPromoCode re-checks the transaction on the server and replaces the shared
 * transactionConfirmation field, and submitCashback later reads the promo code from that field.
 * Each request shows a loading message first. Each callback hides it, though the cashback success
 * path hides it only after the returned user has been stored. A completed cashback ends with a
 * success dialog whose button finishes the activity with RESULT_OK.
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
import id.paprika.paprika.view.LogoImageView;
import id.paprika.paprika.view.MessageDialog;
import id.paprika.paprika.view.ShowcaseBuilder;
import id.paprika.paprika.view.TransactionSuccessDialog;

import java.util.HashMap;

import keyboard.visibility.event.util.KeyboardVisibilityHelper;
import keyboard.visibility.event.util.KeyboardVisibilityListener;

import me.toptas.fancyshowcase.FocusShape;
import me.toptas.fancyshowcase.OnViewInflateListener;

import retrofit2.Call;
import retrofit2.Response;

public class CashbackConfirmationActivity extends BaseActivity {
    /**
     * Intent extra keys read in onCreate; a caller must put its values under these exact keys,
     * including the confirmation under the RESULT_ name.
     */
    private static final String ARGUMENT_TOKEN = "token";
    private static final String ARGUMENT_AUTHENTICATION_TOKEN = "authenticationToken";
    private static final String RESULT_TRANSACTION_CONFIRMATION = "transactionConfirmation";

    @BindView(R.id.scroll_view)
    protected NestedScrollView scrollView;
    @BindView(R.id.cashback_outlet_logo)
    protected LogoImageView outletLogoView;
    @BindView(R.id.cashback_container)
    protected LinearLayout container;
    @BindView(R.id.cashback_outlet_name)
    protected TextView outletNameView;
    @BindView(R.id.cashback_details_container)
    protected TableLayout cashbackDetailsContainer;
    @BindView(R.id.cashback_show_promo_code_container)
    protected View showInputPromoCodeContainer;
    @BindView(R.id.cashback_show_promo_code)
    protected TextView showInputPromoCodeView;
    @BindView(R.id.cashback_promo_code_container)
    protected View inputPromoCodeContainer;
    @BindView(R.id.cashback_promo_code)
    protected EditText inputPromoCodeView;
    @BindView(R.id.cashback_apply_promo_code)
    protected TextView applyPromoCodeView;
    @BindView(R.id.cashback_confirm)
    protected View confirmView;
    @BindView(R.id.cashback_extra_note)
    protected TextView extraNoteView;

    /**
     * Latest confirmation from the server, replaced after each successful promo code check;
     * submitCashback takes the promo code to send from its detail.
     */
    private TransactionConfirmation transactionConfirmation;
    private TransactionRepository transactionRepository;

    /**
     * Sent with both the promo code check and the cashback submission.
     */
    private String token;
    /**
     * Sent only with the cashback submission.
     */
    private String authenticationToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cashback_confirmation);
        ButterKnife.bind(this);

        // Registered here and unregistered in onDestroy, so the two calls stay paired over the
        // activity's life.
        addCanTouchWhenShowKeyboardView(applyPromoCodeView);

        setupToolbar();
        showDefaultToolbar();
        showBackButton();
        setToolbarTitle(getString(R.string.cashback_confirmation));

        transactionRepository = PaprikaApi.getRepository(TransactionRepository.class);
        // The confirmation extra is required: showCashbackDetails dereferences it straight away,
        // and getParcelableExtra gives null when the key is absent.
        transactionConfirmation = (TransactionConfirmation) getIntent().getParcelableExtra(RESULT_TRANSACTION_CONFIRMATION);
        token = getIntent().getStringExtra(ARGUMENT_TOKEN);
        authenticationToken = getIntent().getStringExtra(ARGUMENT_AUTHENTICATION_TOKEN);

        showCashbackDetails();
        // Runs only while the promo code link row is visible; on a fresh screen that is the
        // layout's own state, because nothing has called showPromoCodeInput yet.
        showPromoCodeShowcase();

        final InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // Fade the confirm button out while the keyboard is open and back in when it closes
        KeyboardVisibilityHelper.setEventListener(this, new KeyboardVisibilityListener() {
            @Override
            public void onVisibilityChanged(boolean isOpen) {
                // When fading out, GONE is set only once the fade ends so the button does not
                // vanish abruptly; when fading in, VISIBLE is set at the start so the fade can be
                // seen.
                if (isOpen) {
                    confirmView.animate()
                            .alpha(0f)
                            .setListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animator) {

                                }

                                @Override
                                public void onAnimationEnd(Animator animator) {
                                    confirmView.setVisibility(View.GONE);
                                }

                                @Override
                                public void onAnimationCancel(Animator animator) {

                                }

                                @Override
                                public void onAnimationRepeat(Animator animator) {

                                }
                            });
                } else {
                    // Drops focus from the promo field once the keyboard closes, before the
                    // confirm button returns.
                    inputPromoCodeView.clearFocus();
                    confirmView.animate()
                            .alpha(1f)
                            .setListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animator) {
                                    confirmView.setVisibility(View.VISIBLE);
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
                }
            }
        });

        String clickHereText = getString(R.string.click_here);
        // Only the click_here substring inside the sentence reacts to taps, and tapping it swaps
        // in the promo code input.
        showInputPromoCodeView.setText(TextFormatter.makeSubstringClickable(getString(R.string.have_promo_code, clickHereText), clickHereText, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPromoCodeInput();
            }
        }));
        TextFormatter.enableLinkMovement(showInputPromoCodeView);

        applyPromoCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The code is trimmed before the check, so whitespace-only input such as "   "
                // counts as empty and only shows the dialog, while " ABC " is sent as "ABC".
                if (inputPromoCodeView.getText().toString().trim().isEmpty()) {
                    Analytics.logMessageEventWithSource(getString(R.string.track_event_apply_promo_code_fail), getString(R.string.error_empty_promo_code),
                            getString(R.string.track_property_show_input_promo_code_source_cashback));
                    MessageDialog dialog = MessageDialog.create(CashbackConfirmationActivity.this);
                    dialog.setMessage(getString(R.string.error_empty_promo_code));
                    dialog.setAction(new CustomDialog.DialogAction() {
                        @Override
                        public void onAction() {
                            // Dismissing the dialog selects any text left in the field and reopens
                            // the keyboard, so the user can retype at once.
                            inputPromoCodeView.selectAll();
                            showKeyboard(inputPromoCodeView);
                        }
                    });
                    dialog.show();
                } else {
                    // The keyboard is closed before the request, which also fades the confirm
                    // button back in.
                    hideKeyboard();
                    applyPromoCode(inputPromoCodeView.getText().toString().trim());
                }
            }
        });

        inputPromoCodeView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // The Done key goes through the same click handler, so it gets the same
                // empty-input check; returning false leaves the IME's default handling in place.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    applyPromoCodeView.performClick();
                }
                return false;
            }
        });

        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitCashback();
            }
        });
    }

    /**
     * Swaps the promo link row for the input row and opens the keyboard. It is called from the
     * link tap and from the showcase's completion, and nothing in this class swaps the rows back.
     */
    private void showPromoCodeInput() {
        HashMap<String, Object> properties = new HashMap<>();
        properties.put("Source", getString(R.string.track_property_show_input_promo_code_source_cashback));
        Analytics.logEventWithProperties(getString(R.string.track_event_show_input_promo_code), properties, Analytics.Type.MIXPANEL);

        showInputPromoCodeContainer.setVisibility(View.GONE);
        inputPromoCodeContainer.setVisibility(View.VISIBLE);
        showKeyboard(inputPromoCodeView);
    }

    /**
     * Renders whatever transactionConfirmation currently holds, and is called again after every
     * successful re-check.
     */
    private void showCashbackDetails() {
        transactionConfirmation.getOutlet().loadLogo(Glide.with(this), outletLogoView);
        outletNameView.setText(transactionConfirmation.getOutlet().getName());

        transactionConfirmation.getDetail();
        // Only a null note hides the view; any other value, even an empty one, keeps it visible
        // and is parsed as HTML.
        if (transactionConfirmation.getExtraNote() != null) {
            extraNoteView.setVisibility(View.VISIBLE);
            extraNoteView.setText(TextFormatter.fromHtml(transactionConfirmation.getExtraNote()));
        } else {
            extraNoteView.setVisibility(View.GONE);
        }

        // The table is cleared first, so re-rendering after a promo check replaces the rows
        // instead of appending to them.
        cashbackDetailsContainer.removeAllViews();
        for (TransactionViewDetail detail : transactionConfirmation.getDetails()) {
            // The same listener is handed to every detail row; when any row invokes it, the promo
            // code removal is logged and the transaction is checked again without a code.
            cashbackDetailsContainer.addView(detail.getTableRow(this, getLayoutInflater(), cashbackDetailsContainer, false, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HashMap<String, Object> properties = new HashMap<>();
                    properties.put("Source", getString(R.string.track_property_show_input_promo_code_source_cashback));
                    Analytics.logEventWithProperties(getString(R.string.track_event_remove_promo_code), properties, Analytics.Type.MIXPANEL);

                    // Re-check the transaction without a promo code
                    applyPromoCode(null);
                }
            }));
        }
    }

    /**
     * Checks the transaction against the server with the given code, where null means no promo
     * code, and on success re-renders from the returned confirmation. The second argument is
     * always null here. Analytics are logged only when a code was given, so a removal is not
     * tracked as an apply.
     */
    private void applyPromoCode(final String promoCode) {
        showMessageRes(R.string.loading);
        transactionRepository.checkTransaction(token,
                null,
                promoCode).enqueue(new PaprikaSimpleCallback<TransactionConfirmation>() {
            @Override
            public void onSuccess(Call call, Response response, Result result, TransactionConfirmation object) {
                if (promoCode != null) {
                    HashMap<String, Object> trackProperties = new HashMap<>();
                    trackProperties.put("Source", getString(R.string.track_property_show_input_promo_code_source_cashback));
                    Analytics.logEventWithProperties(getString(R.string.track_event_apply_promo_code_success), trackProperties, Analytics.Type.MIXPANEL);
                }
                hideLoading();
                // Replacing the field is what makes the next submitCashback send this code; a
                // failed or empty check leaves the earlier confirmation and its code in place.
                transactionConfirmation = object;
                showCashbackDetails();
            }

            @Override
            public void onNoContent(Call call, Response response) {
                // No content only hides the loading message; the shown details and the stored
                // confirmation stay unchanged.
                hideLoading();
            }

            @Override
            public void onFailure(Call call, ApiError apiError) {
                if (promoCode != null) {
                    Analytics.logMessageEventWithSource(getString(R.string.track_event_apply_promo_code_fail), ErrorMessages.getErrorMessage(CashbackConfirmationActivity.this, apiError),
                            getString(R.string.track_property_show_input_promo_code_source_cashback));
                }
                hideLoading();
                // A 400 response gets a dialog that returns the user to the promo field with its
                // text selected; any other API error uses the generic error display.
                if (apiError.getIntCode() == 400) {
                    showApiError(apiError, new CustomDialog.DialogAction() {
                        @Override
                        public void onAction() {
                            inputPromoCodeView.selectAll();
                            showKeyboard(inputPromoCodeView);
                        }
                    });
                } else {
                    showError(apiError);
                }
            }

            @Override
            public void onFailed(Call call, Throwable throwable) {
                if (promoCode != null) {
                    Analytics.logMessageEventWithSource(getString(R.string.track_event_apply_promo_code_fail), ErrorMessages.getErrorMessage(CashbackConfirmationActivity.this, throwable),
                            getString(R.string.track_property_show_input_promo_code_source_cashback));
                }
                hideLoading();
                showThrowableError(throwable);
            }
        });
    }

    /**
     * Submits the cashback with the promo code from the latest stored confirmation, which is
     * whatever the last successful check returned.
     */
    private void submitCashback() {
        showMessageRes(R.string.loading);
        transactionRepository.createCashbackTransaction(token,
                authenticationToken,
                transactionConfirmation.getDetail().getPromoCode()).enqueue(new ApiCallback<TransactionResult, Transaction>() {
            @Override
            public void onSuccess(Call call, Response response, final TransactionResult result, final Transaction object) {
                Analytics.logEvent(getString(R.string.track_event_cashback_success), Analytics.Type.MIXPANEL);

                // Loading is hidden and the dialog shown only inside this callback, that is, after
                // the returned user has been stored as the current user.
                User.setCurrentUser(result.getUser(), new User.OnSetUserCallback() {
                    @Override
                    public void onSuccess() {
                        hideLoading();

                        TransactionSuccessDialog dialog = new TransactionSuccessDialog(CashbackConfirmationActivity.this, result.getMessage(),
                                object.isPending() ? 2 : 1, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // RESULT_OK is set only when the success dialog's button is
                                // clicked; leaving any other way does not set it here.
                                setResult(RESULT_OK);
                                finish();
                            }
                        });
                        dialog.show();
                    }
                });
            }

            @Override
            public void onNoContent(Call call, Response response) {
                hideLoading();
            }

            @Override
            public void onFailure(Call call, ApiError apiError) {
                Analytics.logMessageEvent(getString(R.string.track_event_cashback_fail), ErrorMessages.getErrorMessage(CashbackConfirmationActivity.this, apiError));
                hideLoading();
                showError(apiError);
            }

            @Override
            public void onFailed(Call call, Throwable throwable) {
                Analytics.logMessageEvent(getString(R.string.track_event_cashback_fail), ErrorMessages.getErrorMessage(CashbackConfirmationActivity.this, throwable));
                hideLoading();
                showThrowableError(throwable);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // initLayout runs on every resume, so the screen view is logged each time the activity
        // comes back to the front, not just once.
        initLayout();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in onCreate.
        removeCanTouchWhenShowKeyboardView(applyPromoCodeView);
    }

    @Override
    public void initLayout() {
        Analytics.logEvent(getString(R.string.track_screen_show_cashback_confirmation), getAnalyticsType());
    }

    /**
     * Shows a one-time showcase pointing at the promo code link, but only while that row is
     * visible; wasShown decides whether it has already been shown. Finishing the showcase opens
     * the promo input directly.
     */
    private void showPromoCodeShowcase() {
        if (showInputPromoCodeContainer.getVisibility() == View.VISIBLE) {
            final ShowcaseBuilder showcase = new ShowcaseBuilder.Builder(this)
                    .setTarget(showInputPromoCodeContainer)
                    .setContent(getText(R.string.showcase_promo_code_instruction), new OnViewInflateListener() {
                        @Override
                        public void onViewInflated(View view) {
                            HashMap<String, Object> properties = new HashMap<>();
                            properties.put("Source", getString(R.string.track_property_promo_code_instruction_source_cashback));
                            Analytics.logEventWithProperties(getString(R.string.track_screen_promo_code_instruction), properties, Analytics.Type.MIXPANEL);
                        }
                    })
                    .setFocusShape(FocusShape.ROUNDED_RECTANGLE)
                    .build()
                    .setOnCompleteListener(new ShowcaseBuilder.OnCompleteListener() {
                        @Override
                        public void onComplete() {
                            showPromoCodeInput();
                        }
                    })
                    .setTitle(getString(R.string.input_promo_code_showcase));

            if (!showcase.wasShown()) {
                // Scroll to the bottom first so the target is on screen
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
}
