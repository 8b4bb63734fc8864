/*
 * A PIN-entry dialog with ten digit buttons, delete and close buttons, a row of dot indicators and
 * an optional fingerprint shortcut. The keypad appends each button's tag to the pin string and
 * hands the full string to PinCallback.onPinEntered once pinLength digits are in. When
 * fingerprints are allowed and an encrypted PIN is stored, setupFingerprint starts authentication
 * and on success decrypts that PIN and reports it through onPinVerified. showError shakes the
 * indicator row and clears the pin, and the indicator helpers rely on refreshIndicators having run
 * for the current pinLength.
 */
package id.paprika.paprika.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import id.paprika.paprika.R;
import id.paprika.paprika.helper.DisplayUtils;
import id.paprika.paprika.helper.FingerprintHelper;
import id.paprika.paprika.helper.PinEncryptor;

public class InputPinDialog extends Dialog {
    @BindView(R.id.input_pin_close)
    View closeView;
    @BindView(R.id.button_delete)
    View deleteView;
    @BindView(R.id.input_pin_indicator)
    LinearLayout indicatorLayout;
    @BindView(R.id.input_pin_fingerprint_container)
    View fingerprintContainer;
    @BindView(R.id.input_pin_fingerprint_header)
    TextView fingerprintHeaderView;
    @BindView(R.id.input_pin_fingerprint_message)
    TextView fingerprintMessageView;
    @BindView(R.id.input_pin_title)
    TextView titleView;

    /**
     * Counts every callback of the current fingerprint session; zero means nothing has happened
     * yet, which onError uses to tell an immediate failure from a later one.
     */
    int fingerprintAttempts;

    private int pinLength = 6;
    private PinCallback callback;
    private boolean fingerprintEnabled = true;
    private Animation shakeAnimation;
    private FingerprintHelper fingerprintHelper;
    private String pin = "";
    /**
     * Buttons whose clicks add a digit; the digit comes from each button's tag, not from its
     * position here.
     */
    private int[] buttonIds = new int[]{
            R.id.button_0,
            R.id.button_1,
            R.id.button_2,
            R.id.button_3,
            R.id.button_4,
            R.id.button_5,
            R.id.button_6,
            R.id.button_7,
            R.id.button_8,
            R.id.button_9,
    };

    public InputPinDialog(Context context, PinCallback onPinEntered) {
        super(context);
        init(context, true, onPinEntered);
    }

    public InputPinDialog(Context context, boolean fingerprintEnabled, PinCallback onPinEntered) {
        super(context);
        init(context, fingerprintEnabled, onPinEntered);
    }

    /**
     * Rebuilds the indicator row so updateIndicators finds exactly pinLength children for the new
     * length.
     */
    public void setPinLength(int pinLength) {
        this.pinLength = pinLength;
        refreshIndicators();
    }

    public void setTitleText(String titleText) {
        this.titleView.setText(titleText);
    }

    private void init(Context context, boolean fingerprintEnabled, final PinCallback pinCallback) {
        this.callback = pinCallback;
        // Set before setupFingerprint runs at the end of init, which reads this flag.
        setFingerprintEnabled(fingerprintEnabled);
        // Requesting no title must come before setContentView, and binding must follow it so the
        // views exist.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(android.support.v4.content.ContextCompat.getColor(context, android.R.color.transparent)));
        setContentView(R.layout.dialog_input_pin);
        ButterKnife.bind(this);

        int layoutHeight = (int) (DisplayUtils.getScreenWidth(context) - DisplayUtils.dpToPx(40, context));
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, layoutHeight);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        // Fills the screen width and wraps the content height; dimAmount 0.75 darkens what lies
        // behind the dialog.
        window.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        window.getAttributes().dimAmount = 0.75f;

        // Needs indicatorLayout bound, and must run before any updateIndicators call.
        refreshIndicators();

        View.OnClickListener onPinClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps after the pin is full are ignored until delete, clearPin or showError
                // shortens it.
                if (pin.length() < pinLength) {
                    pin += view.getTag();
                    updateIndicators(pin.length());

                    // Fires once, on the tap that reaches pinLength; with pinLength 6 the sixth
                    // tap passes, for example, "123456". The pin stays full afterwards, so the
                    // callback owner clears it with clearPin or showError when needed.
                    if (pin.length() == pinLength) {
                        pinCallback.onPinEntered(pin);
                    }
                }
            }
        };

        for (int buttonId : buttonIds) {
            findViewById(buttonId).setOnClickListener(onPinClick);
        }

        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removes the last digit; on an empty pin the tap does nothing.
                if (!pin.isEmpty()) {
                    pin = pin.substring(0, pin.length() - 1);
                    updateIndicators(pin.length());
                }
            }
        });

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        setupFingerprint();
    }

    /**
     * Public so it can be rerun, for example after setFingerprintEnabled; the helper is created
     * once and reused. Before Android M, with the flag off, or when any check fails, the
     * fingerprint area is hidden.
     */
    public void setupFingerprint() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && fingerprintEnabled) {
            if (fingerprintHelper == null) {
                fingerprintHelper = new FingerprintHelper(getContext());
            }

            // All three must hold: hardware available, FingerprintHelper.isFingerprintEnabled
            // returning 1, and an encrypted PIN stored to decrypt after a match.
            if (fingerprintHelper.isFingerprintAvailable() && FingerprintHelper.isFingerprintEnabled() == 1 && PinEncryptor.hasEncryptedPin()) {
                fingerprintContainer.setVisibility(View.VISIBLE);
                fingerprintAttempts = 0;
                fingerprintHeaderView.setText(R.string.fingerprint_authentication_header);
                fingerprintMessageView.setVisibility(View.GONE);
                fingerprintHelper.authenticate(new FingerprintHelper.AuthCallback() {
                    @Override
                    public void onSucceeded(FingerprintManager.AuthenticationResult result) {
                        // Fills every dot as feedback before decrypting; a null result or any
                        // exception falls back to showError(true), which clears the dots again.
                        updateIndicators(pinLength);
                        try {
                            PinEncryptor pinEncryptor = new PinEncryptor(getContext());
                            String decryptedPin = pinEncryptor.decrypt();
                            if (decryptedPin != null) {
                                callback.onPinVerified(decryptedPin);
                            } else {
                                showError(true);
                            }

                        } catch (Exception e) {
                            showError(true);
                        }
                        fingerprintAttempts++;
                    }

                    @Override
                    public void onMessage(CharSequence message) {
                        // A message from the helper shakes the dots, clears the pin and shows the
                        // try-again header only while the shake runs.
                        showError(false);
                        fingerprintAttempts++;
                    }

                    @Override
                    public void onError(CharSequence error) {
                        // An error as the first callback shows the disabled texts without a shake;
                        // after earlier callbacks it goes through showError(true), which also
                        // shakes and clears the pin.
                        if (fingerprintAttempts > 0) {
                            showError(true);
                        } else {
                            fingerprintHeaderView.setText(getContext().getString(R.string.fingerprint_authentication_disabled_header));
                            fingerprintMessageView.setVisibility(View.VISIBLE);
                            fingerprintMessageView.setText(getContext().getString(R.string.fingerprint_authentication_disabled_message));
                        }
                        fingerprintAttempts++;
                    }
                });
            } else {
                fingerprintContainer.setVisibility(View.GONE);
            }
        } else {
            fingerprintContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Shakes the pin indicator and clears the entered pin
     *
     * @param shouldBypass true to show the fingerprint disabled message instead of the try again hint
     */
    public void showError(final boolean shouldBypass) {
        if (shakeAnimation == null) {
            shakeAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.shake);
        }

        // With shouldBypass the disabled header and message stay after the shake; without it the
        // header shows the try-again text only while the animation runs and returns to the prompt
        // at its end.
        if (shouldBypass) {
            fingerprintHeaderView.setText(getContext().getString(R.string.fingerprint_authentication_disabled_header));
            fingerprintMessageView.setVisibility(View.VISIBLE);
            fingerprintMessageView.setText(getContext().getString(R.string.fingerprint_authentication_disabled_message));
        }

        // Each call replaces the listener on the shared animation, so only the latest shouldBypass
        // value governs the header.
        shakeAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (!shouldBypass) {
                    fingerprintHeaderView.setText(getContext().getText(R.string.fingerprint_authentication_try_again));
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (!shouldBypass) {
                    fingerprintHeaderView.setText(getContext().getText(R.string.fingerprint_authentication_header));
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        indicatorLayout.startAnimation(shakeAnimation);
        // The pin is cleared at once, while the shake is still playing.
        clearPin();
    }

    private void refreshIndicators() {
        // Old dots are removed first so the count matches pinLength after a change.
        indicatorLayout.removeAllViews();

        for (int i = 0; i < pinLength; i++) {
            LinearLayout indicator = new LinearLayout(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            params.leftMargin = getContext().getResources().getDimensionPixelSize(R.dimen.margin_8);
            params.rightMargin = getContext().getResources().getDimensionPixelSize(R.dimen.margin_8);
            indicator.setBackgroundResource(R.drawable.pin_indicator_empty);
            indicator.setLayoutParams(params);
            indicatorLayout.addView(indicator);
        }
    }

    public void clearPin() {
        pin = "";
        updateIndicators(pin.length());
    }

    /**
     * Fills the first filledIndicators dots and empties the rest: with pinLength 6 and 2 digits,
     * dots 0 and 1 are filled and 2 to 5 empty. Each index below pinLength must exist as a child.
     */
    private void updateIndicators(int filledIndicators) {
        for (int i = 0; i < pinLength; i++) {
            if (i < filledIndicators) {
                indicatorLayout.getChildAt(i).setBackgroundResource(R.drawable.pin_indicator_filled_white);
            } else {
                indicatorLayout.getChildAt(i).setBackgroundResource(R.drawable.pin_indicator_empty);
            }
        }
    }

    public void setFingerprintEnabled(boolean fingerprintEnabled) {
        // Only read by setupFingerprint, so a change takes effect when that runs again.
        this.fingerprintEnabled = fingerprintEnabled;
    }

    /**
     * onPinEntered gets a typed pin of full length; onPinVerified gets the decrypted stored PIN
     * after a fingerprint match.
     */
    public interface PinCallback {
        void onPinEntered(String pin);

        void onPinVerified(String pin);
    }
}
