/*
 * A Dialog subclass that inflates one layout holding both a single-button row and a two-button
 * row, and shows at most one of them. The constructor binds the views and wires the positive and
 * single buttons to one listener and the negative button to another. It also hides the header. The
 * setters change labels, actions and the twoButtons and showFooter flags, and updateButtons
 * recomputes which row is visible. Listeners read the action fields at click time, so actions may
 * be set any time before a press.
 */
package id.paprika.paprika.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import id.paprika.paprika.R;
import id.paprika.paprika.helper.DisplayUtils;

/**
 * Confirmation modal with an optional header, a message and a positive and a negative button.
 * In single-button mode only the single button shows, and it acts as the positive button.
 * A button press dismisses the dialog first and then runs the button's action.
 */
public class CustomDialog extends Dialog {
    @BindView(R.id.custom_dialog_header) protected TextView headerMessage;
    @BindView(R.id.custom_dialog_message) protected TextView messageView;
    @BindView(R.id.custom_dialog_positive_button) protected TextView positiveButton;
    @BindView(R.id.custom_dialog_negative_button) protected TextView negativeButton;
    @BindView(R.id.custom_dialog_single_button) protected TextView singleButton;
    @BindView(R.id.custom_dialog_single_button_container) protected LinearLayout singleButtonContainer;
    @BindView(R.id.custom_dialog_double_button_container) protected LinearLayout doubleButtonContainer;

    protected DialogAction positiveAction;
    private DialogAction negativeAction;
    /**
     * Together with showFooter, decides in updateButtons which row is visible.
     */
    private boolean twoButtons;
    private boolean showFooter = true;
    private boolean dismissOnClick = true;
    /**
     * Read only in onStart, so it must be set before show to affect the window width.
     */
    private boolean wrapContent;

    public interface DialogAction {
        void onAction();
    }

    public CustomDialog(Context context) {
        this(context, true);
    }

    protected CustomDialog(Context context, boolean twoButtons) {
        super(context);
        this.twoButtons = twoButtons;
        // The no-title feature must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background means only the layout's own background shows.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_custom);
        // Binding must follow setContentView, since the bound views come from that layout.
        ButterKnife.bind(this);

        View.OnClickListener positiveListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads positiveAction at click time rather than capturing it, so later calls to
                // setPositiveButton, or a subclass writing the field, still take effect.
                onButtonClicked(positiveAction);
            }
        };
        positiveButton.setOnClickListener(positiveListener);
        // The single button shares the positive listener, which is why single-button mode runs the
        // positive action.
        singleButton.setOnClickListener(positiveListener);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonClicked(negativeAction);
            }
        });
        headerMessage.setVisibility(View.GONE);
        updateButtons();
    }

    private void onButtonClicked(DialogAction action) {
        // With dismissOnClick off, the dialog stays open and the action must close it if needed.
        if (dismissOnClick) {
            dismiss();
        }
        // A button with no action only dismisses.
        if (action != null) {
            action.onAction();
        }
    }

    private void updateButtons() {
        // With the footer shown and one button, the single row shows; with the footer shown and
        // two buttons, the double row shows; with the footer hidden, neither shows.
        singleButtonContainer.setVisibility(showFooter && !twoButtons ? View.VISIBLE : View.GONE);
        doubleButtonContainer.setVisibility(showFooter && twoButtons ? View.VISIBLE : View.GONE);
    }

    /**
     * Six sevenths of the screen width, or as wide as the content with setWrapContent.
     */
    @Override
    protected void onStart() {
        super.onStart();
        getWindow().setLayout(wrapContent ? ViewGroup.LayoutParams.WRAP_CONTENT : DisplayUtils.getDialogWidth(getContext()),
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setMessage(CharSequence message) {
        messageView.setText(message);
    }

    public TextView getMessageView() {
        return messageView;
    }

    public void setMessageCentered(boolean centered) {
        messageView.setGravity(centered ? Gravity.CENTER_HORIZONTAL : Gravity.START);
    }

    @Override
    public void setTitle(CharSequence title) {
        headerMessage.setText(title);
        // Setting a title always shows the header; a later setShowHeader(false) hides it again.
        setShowHeader(true);
    }

    public void setTitleText(String title) {
        setTitle(title);
    }

    public void setShowHeader(boolean show) {
        headerMessage.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setShowFooter(boolean show) {
        showFooter = show;
        updateButtons();
    }

    public void setPositiveButton(String label, DialogAction action) {
        positiveButton.setText(label);
        // Both labels are set, so the text is right in either mode.
        singleButton.setText(label);
        positiveAction = action;
    }

    /**
     * Giving a negative button switches to two buttons.
     */
    public void setNegativeButton(String label, DialogAction action) {
        negativeButton.setText(label);
        negativeAction = action;
        setTwoButtonMode(true);
    }

    public void setPositiveButtonVisible(boolean visible) {
        // Affects only the two-button row; in single-button mode the single button stays visible.
        positiveButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setTwoButtonMode(boolean twoButtons) {
        this.twoButtons = twoButtons;
        updateButtons();
    }

    public void setNegativeButtonVisible(boolean visible) {
        // Passing false switches to single-button mode rather than only hiding the negative
        // button, so the positive action then runs from the single button.
        setTwoButtonMode(visible);
    }

    public void setShowNegativeButton(boolean show) {
        setTwoButtonMode(show);
    }

    public void setButtonsVertical(boolean vertical) {
        // Only the two-button row can be turned vertical.
        doubleButtonContainer.setOrientation(vertical ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
    }

    public void setWrapContent(boolean wrapContent) {
        this.wrapContent = wrapContent;
    }

    public void setDismissOnClick(boolean dismissOnClick) {
        this.dismissOnClick = dismissOnClick;
    }

    public void setDismissOnButtonClick(boolean dismissOnClick) {
        setDismissOnClick(dismissOnClick);
    }

    public void setDismissible(boolean dismissOnClick) {
        setDismissOnClick(dismissOnClick);
    }

    public void setDismissable(boolean dismissOnClick) {
        setDismissOnClick(dismissOnClick);
    }
}
