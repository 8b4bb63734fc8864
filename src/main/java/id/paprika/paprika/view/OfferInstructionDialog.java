/*
 * Shows an untitled dialog with a transparent background whose submit button and top container
 * both report to a CloseListener, while a separate close view just dismisses it. The listener is
 * read only when a click happens, so setListener must be called before the user taps submit or the
 * top area.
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
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import id.paprika.paprika.R;
import id.paprika.paprika.helper.DisplayUtils;

public class OfferInstructionDialog extends Dialog {

  public OfferInstructionDialog(Context context) {
    super(context);

    // The no-title feature has to be requested before setContentView, or the platform rejects the
    // request.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    Window window = getWindow();
    window.setBackgroundDrawable(new ColorDrawable(
        ContextCompat.getColor(context, android.R.color.transparent)));

    setContentView(R.layout.dialog_offer_instruction);
    // Width is 6/7 of the screen, multiplied first so integer division keeps the fraction: 1080 *
    // 6 / 7 gives 925.
    window.setLayout(DisplayUtils.getScreenWidth(getContext()) * 6 / 7,
            ViewGroup.LayoutParams.WRAP_CONTENT);
    ButterKnife.bind(this);

    submitButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        listener.onClose();
      }
    });
    containerTop.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        listener.onClose();
      }
    });
    // Unlike the other two views, this one closes the dialog without calling the listener.
    closeView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dismiss();
      }
    });
  }

  private CloseListener listener;

  public void setListener(CloseListener listener) {
    this.listener = listener;
  }

  public interface CloseListener {
    void onClose();
  }

  @BindView(R.id.offer_instruction_submit) protected Button submitButton;
  @BindView(R.id.offer_instruction_close) protected View closeView;
  @BindView(R.id.offer_instruction_container_top) protected FrameLayout containerTop;

}
