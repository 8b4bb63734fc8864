/*
 * Lets the user check or edit a phone number and ask for a verification code again. The dialog
 * prefills an edit field from the given number and lets the keyboard's done or next key act as the
 * resend button. getPhoneNumber returns the edited number in normalized form, and the caller
 * supplies what resending does through setResendListener.
 */
package id.paprika.paprika.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import id.paprika.paprika.R;
import id.paprika.paprika.helper.DisplayUtils;
import id.paprika.paprika.helper.TextFormatter;

public class ResendCodeDialog extends Dialog {

  public ResendCodeDialog(Context context, String phoneNumber) {
    super(context);

    // Stored before initViews, which reads it to prefill the field.
    this.phoneNumber = phoneNumber;

    initViews();
  }

  private void initViews() {
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    Window window = getWindow();
    window.setBackgroundDrawable(new ColorDrawable(
        ContextCompat.getColor(getContext(), android.R.color.transparent)));

    setContentView(R.layout.dialog_resend_verification_code);
    ButterKnife.bind(this);

    // The first three characters are dropped, so the number must be at least three characters
    // long: a 13-character value shows its last 10. The cursor is then put at the end.
    phoneNumberView.setText(phoneNumber.substring(3));
    phoneNumberView.setSelection(phoneNumberView.getText().length());
    phoneNumberView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
          resendView.performClick();
        }
        // Returning false lets the keyboard's default action for the key still take place.
        return false;
      }
    });
    cancelView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        dismiss();
      }
    });

    window.setLayout(DisplayUtils.getScreenWidth(getContext()) * 6 / 7,
        ViewGroup.LayoutParams.WRAP_CONTENT);
  }

  public String getPhoneNumber() {
    return TextFormatter.normalizePhone(phoneNumberView.getText().toString().trim());
  }

  public void setResendListener(View.OnClickListener listener) {
    resendView.setOnClickListener(listener);
  }

  private String phoneNumber;

  @BindView(R.id.resend_code_phone_number) protected EditText phoneNumberView;
  @BindView(R.id.resend_code_resend) protected View resendView;
  @BindView(R.id.resend_code_cancel) protected View cancelView;
}
