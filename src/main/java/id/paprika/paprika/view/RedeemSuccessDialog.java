/*
 * Shows a receipt for a Transaction that the back key cannot cancel, with the outlet name, date,
 * time and Rupiah total, and a button that calls the caller's listener and then closes the dialog.
 * The image and its container are sized from the screen width, so the container starts half an
 * image height down and is padded inside by the same amount.
 */
package id.paprika.paprika.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import id.paprika.paprika.R;
import id.paprika.paprika.api.model.Transaction;
import id.paprika.paprika.helper.DisplayUtils;
import id.paprika.paprika.helper.TextFormatter;

public class RedeemSuccessDialog extends Dialog {

  @BindView(R.id.success_dialog_image) ImageView imageView;
  @BindView(R.id.success_dialog_container) LinearLayout containerView;
  @BindView(R.id.success_dialog_outlet) TextView outletView;
  @BindView(R.id.success_dialog_date) TextView dateView;
  @BindView(R.id.success_dialog_time) TextView timeView;
  @BindView(R.id.success_dialog_total) TextView totalView;
  @BindView(R.id.success_dialog_extra_note) TextView extraNoteView;
  @BindView(R.id.success_dialog_button) Button buttonView;

  public RedeemSuccessDialog(Context context, Transaction transaction,
                             final View.OnClickListener listener) {
    super(context);

    requestWindowFeature(Window.FEATURE_NO_TITLE);
    Window window = getWindow();
    window.setBackgroundDrawable(new ColorDrawable(
        ContextCompat.getColor(context, android.R.color.transparent)));

    setCancelable(false);

    setContentView(R.layout.dialog_redeem_success);
    ButterKnife.bind(this);

    // The image side is a quarter of the screen width: 1080 * 2 / 8 gives 270, so the container
    // gets a top margin and a top padding of 135.
    int imageSize = DisplayUtils.getScreenWidth(getContext()) * 2 / 8;
    ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
    layoutParams.width = imageSize;
    layoutParams.height = imageSize;

    // The cast holds only while containerView's parent in the layout is a FrameLayout; any other
    // parent type would throw ClassCastException here.
    FrameLayout.LayoutParams marginLayoutParams =
        (FrameLayout.LayoutParams) containerView.getLayoutParams();
    marginLayoutParams.setMargins(0, imageSize / 2, 0, 0);
    containerView.setPadding(0, imageSize / 2, 0, 0);

    // With a null transaction the four text views keep their layout text; with one, getOutlet()
    // must not return null.
    if (transaction != null) {
      outletView.setText(transaction.getOutlet().getName());
      dateView.setText(DateFormat.format("dd MMM yyyy", transaction.getCreatedAt()));
      timeView.setText(DateFormat.format("HH:mm", transaction.getCreatedAt()));
      totalView.setText(TextFormatter.formatRupiah(transaction.getTotal()));
    }

    buttonView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // The listener is called before dismiss, so it sees the dialog still showing; a listener
        // must be supplied.
        listener.onClick(v);

        dismiss();
      }
    });

    window.setLayout(DisplayUtils.getScreenWidth(getContext()) * 6 / 7,
        ViewGroup.LayoutParams.WRAP_CONTENT);
  }

  @Override public void show() {
    super.show();
  }
}
