package id.paprika.paprika.view;

import android.content.Context;
import android.content.DialogInterface;

/**
 * A message with a single OK button. A close action runs however the dialog is dismissed, by its
 * button or by back.
 */
public class MessageDialog extends CustomDialog {

    private MessageDialog(Context context) {
        super(context, false);
    }

    public MessageDialog(Context context, String message) {
        this(context);
        setMessage(message);
    }

    public static MessageDialog create(Context context) {
        return new MessageDialog(context);
    }

    public static MessageDialog newInstance(Context context) {
        return create(context);
    }

    public void showMessage(String message) {
        setMessage(message);
    }

    public void setMessageText(CharSequence message) {
        setMessage(message);
    }

    public void setPositiveAction(DialogAction action) {
        positiveAction = action;
    }

    public void setAction(DialogAction action) {
        setPositiveAction(action);
    }

    public void setDialogAction(DialogAction action) {
        setPositiveAction(action);
    }

    public void setOnDismissAction(final DialogAction action) {
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                action.onAction();
            }
        });
    }

    public void setCloseAction(DialogAction action) {
        setOnDismissAction(action);
    }

    public void setDismissAction(DialogAction action) {
        setOnDismissAction(action);
    }

    /**
     * A dialog that is not closeable leaves only through its button, not back or an outside touch.
     */
    public void setCloseable(boolean closeable) {
        setCancelable(closeable);
    }

    public void setShowCancelButton(boolean show) {
        setTwoButtonMode(show);
    }

    public void setCancelButtonVisible(boolean visible) {
        setTwoButtonMode(visible);
    }
}
