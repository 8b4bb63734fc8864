/*
 * Shows a non-cancelable dialog with two actions. Both close it and record a fingerprint choice
 * through FingerprintHelper, tagged with the caller's source string. Showing and skipping are
 * logged as analytics events that carry the same permission type and source properties. Every
 * dismissal, whether from a button or from other code, is reported to the optional
 * DismissListener.
 */
package id.paprika.paprika.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import butterknife.BindView;
import butterknife.ButterKnife;

import id.paprika.paprika.R;
import id.paprika.paprika.helper.DisplayUtils;
import id.paprika.paprika.helper.FingerprintHelper;
import id.paprika.paprika.service.Analytics;

import java.util.HashMap;

/**
 * Dialog to offer user to enable our feature of using fingerprint,
 * including enabled view and dismissed.
 */

public class FingerprintAuthenticationDialog extends Dialog {

    private DismissListener listener;
    private String source;

    @BindView(R.id.fingerprint_authentication_enabled) View enableView;
    @BindView(R.id.fingerprint_authentication_dismiss) View dismissView;

    public interface DismissListener {
        void onDismissed();
    }

    public FingerprintAuthenticationDialog(final Context context, final String source, DismissListener listener) {
        super(context);

        this.listener = listener;
        this.source = source;
        // Must come before setContentView, since Android rejects window feature requests once
        // content is set. The transparent background lets the layout draw its own shape.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window dialogWindow = getWindow();
        dialogWindow.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(context, android.R.color.transparent)));
        setContentView(R.layout.dialog_fingerprint_authentication);
        // Needs the content view set above, because the bound views are found in the dialog's
        // window.
        ButterKnife.bind(this);

        // Width is six sevenths of the screen by integer division: a 1080 px screen gives 6480 / 7
        // = 925 px.
        dialogWindow.setLayout(DisplayUtils.getScreenWidth(getContext()) * 6 / 7, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Back presses and outside taps do not close the dialog, so only the two buttons end it.
        setCancelable(false);

        final FingerprintHelper fingerprintHelper = new FingerprintHelper(context);
        enableView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss runs the listener before setFingerprintEnabled is called, so the
                // listener sees the state from before the choice.
                FingerprintAuthenticationDialog.this.dismiss();
                fingerprintHelper.setFingerprintEnabled(1, source);
            }
        });

        dismissView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FingerprintAuthenticationDialog.this.dismiss();

                // Only the skip path logs an event here; the enable path logs nothing in this
                // class.
                Analytics.logEventWithProperties(getContext().getString(R.string.track_event_skip_permission_guide),
                        analyticsProperties(), Analytics.Type.MIXPANEL);
                fingerprintHelper.setFingerprintEnabled(2, source);
            }
        });
    }

    @Override
    public void show() {
        super.show();
        Analytics.logEventWithProperties(getContext().getString(R.string.track_event_show_permission_guide),
                analyticsProperties(), Analytics.Type.MIXPANEL);
    }

    /**
     * Builds a new map on each call, holding the Permission and Source keys.
     */
    private HashMap<String, Object> analyticsProperties() {
        HashMap<String, Object> properties = new HashMap<>();
        properties.put("Permission",
                getContext().getString(R.string.track_property_request_permission_type_fingerprint));

        properties.put("Source", source);
        return properties;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Fires on every dismiss, including ones not made by the buttons.
        if (listener != null) {
            listener.onDismissed();
        }
    }
}
