/*
 * Shows a modal result dialog with an image, a formatted message and one button, on a transparent
 * window background sized from the display. It cannot be cancelled by back press or an outside
 * touch, so the button closes it: it runs the caller's listener, then dismisses the dialog.
 */
package id.paprika.paprika.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import id.paprika.paprika.R;
import id.paprika.paprika.helper.TextFormatter;
import id.paprika.paprika.helper.DisplayUtils;

public class TransactionSuccessDialog extends Dialog {
    @BindView(R.id.success_dialog_image)
    ImageView imageView;

    @BindView(R.id.success_dialog_message)
    TextView messageView;

    @BindView(R.id.success_dialog_button)
    Button buttonView;

    public TransactionSuccessDialog(
        Context context,
        String message,
        int status,
        final View.OnClickListener listener
    ) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Window window = getWindow();
        window.setBackgroundDrawable(
            new ColorDrawable(ContextCompat.getColor(
                context,
                android.R.color.transparent
            ))
        );
        setCancelable(false);
        setContentView(R.layout.dialog_transaction_success);
        // Must follow setContentView, because binding looks up the three @BindView views in the
        // layout just set; a missing view makes binding throw.
        ButterKnife.bind(this);

        // Status 2 swaps in icon_pending; any other value keeps the image from the layout.
        if(status == 2) {
            imageView.setImageResource(R.drawable.icon_pending);
        }

        messageView.setText(TextFormatter.fromHtml(message));
        buttonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // listener must be non-null; it runs before dismiss, so the dialog is still
                // showing when it is called.
                listener.onClick(v);
                dismiss();
            }
        });

        // dialog dependent on display size
        window.setLayout(DisplayUtils.getDisplayDimension(getContext()) * 6 / 7, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void show() {
        super.show();
    }
}
