/*
 * A text-input dialog with a title-less window on a transparent background, a header, an optional
 * message, one edit field, and submit and cancel buttons. Callers fill the header, message and
 * hint, attach a submit listener and read the trimmed text with getInputText. Cancel dismisses the
 * dialog itself, while submit does only what the caller's listener does, so that listener decides
 * when to dismiss.
 */
package id.paprika.paprika.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import id.paprika.paprika.R;
import id.paprika.paprika.helper.DisplayUtils;

/**
 * Input modal
 */
public class InputDialog extends Dialog {
    @BindView(R.id.input_dialog_header) protected TextView headerView;
    @BindView(R.id.input_dialog_message) protected TextView messageView;
    @BindView(R.id.input_dialog_field) protected EditText inputView;
    @BindView(R.id.input_dialog_submit) protected View submitView;
    @BindView(R.id.input_dialog_cancel) protected View cancelView;

    public InputDialog(Context context) {
        super(context);
        setupDialog();
    }

    private void setupDialog() {
        // The title feature must be requested before setContentView or the platform throws, and
        // binding needs the inflated layout, so these steps keep this order.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(android.support.v4.content.ContextCompat.getColor(getContext(), android.R.color.transparent)));
        setContentView(R.layout.dialog_input);
        ButterKnife.bind(this);

        // Puts the cursor after any text the layout already placed in the field.
        inputView.setSelection(inputView.getText().length());

        inputView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Both Done and Next on the keyboard act as a tap on submit; returning false
                // leaves the action unconsumed so the default keyboard handling still runs.
                if(actionId == EditorInfo.IME_ACTION_DONE ||
                        actionId == EditorInfo.IME_ACTION_NEXT) {
                    submitView.performClick();
                }
                return false;
            }
        });

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Width is six sevenths of the screen, multiplied first so integer division loses less: a
        // 1080-pixel screen gives 6480 / 7 = 925 pixels, while height wraps the content.
        window.setLayout(DisplayUtils.getScreenWidth(getContext()) * 6 / 7, LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    public void setHeader(String text) {
        this.headerView.setText(text);
    }

    public void setMessage(String text) {
        this.messageView.setText(text);
    }

    public void setHint(String text) {
        this.inputView.setHint(text);
    }

    /**
     * Leading and trailing whitespace is dropped, so an input of only spaces returns an empty
     * string.
     */
    public String getInputText() {
        return this.inputView.getText().toString().trim();
    }

    public void setMessageVisible(boolean visible) {
        if(visible) {
            this.messageView.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so the hidden message takes no space.
            this.messageView.setVisibility(View.GONE);
        }
    }

    public void setSubmitListener(View.OnClickListener onClickListener) {
        this.submitView.setOnClickListener(onClickListener);
    }

    public EditText getInputView() {
        return this.inputView;
    }
}
