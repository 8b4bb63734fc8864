/*
 * Shows a small dialog confirming that a reminder was switched on or off, picking its bell icon,
 * tint, header and message from the boolean passed in. It can be closed by touching outside it,
 * and show schedules its own dismissal 2.5 seconds later.
 */
package id.paprika.paprika.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import id.paprika.paprika.R;
import id.paprika.paprika.helper.DisplayUtils;

public class ReminderOnDialog extends Dialog {

  public ReminderOnDialog(Context context, boolean reminderOn) {
    super(context);

    requestWindowFeature(Window.FEATURE_NO_TITLE);
    Window window = getWindow();
    window.setBackgroundDrawable(new ColorDrawable(
        ContextCompat.getColor(context, android.R.color.transparent)));
    // windowAnimations takes a style resource; here the entry and exit animations come from
    // DialogAnimation.
    window.getAttributes().windowAnimations = R.style.DialogAnimation;

    setContentView(R.layout.dialog_reminder_on);
    ButterKnife.bind(this);

    setReminderState(reminderOn);
    // Width is three fifths of the screen, e.g. 1080 * 3 / 5 gives 648.
    window.setLayout(DisplayUtils.getScreenWidth(getContext()) * 3 / 5,
        ViewGroup.LayoutParams.WRAP_CONTENT);

    setCanceledOnTouchOutside(true);
  }

  private void setReminderState(boolean reminderOn) {
    if (reminderOn) {
      iconView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.icon_bell_on));
      iconView.setColorFilter(ContextCompat.getColor(getContext(), R.color.highlighted));
      headerView.setText(R.string.reminder_on);
      messageView.setText(R.string.reminder_on_message);
    } else {
      iconView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.icon_bell_off));
      iconView.setColorFilter(ContextCompat.getColor(getContext(),
          R.color.paprika_default_text_color));
      headerView.setText(R.string.reminder_off);
      messageView.setText(R.string.reminder_off_message);
    }
  }

  @Override public void show() {
    super.show();
    // Dismiss automatically after a short delay
    new Handler().postDelayed(new Runnable() {
      @Override public void run() {
        // The check skips dismiss when the dialog was already closed within the 2500 ms, for
        // example by a touch outside it.
        if (isShowing()) {
          dismiss();
        }
      }
    }, 2500);
  }

  @BindView(R.id.reminder_icon) protected ImageView iconView;
  @BindView(R.id.reminder_header) protected TextView headerView;
  @BindView(R.id.reminder_message) protected TextView messageView;

}
