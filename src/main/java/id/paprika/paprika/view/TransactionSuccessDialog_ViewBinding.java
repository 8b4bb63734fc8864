/*
 * Connects and clears the three view fields of TransactionSuccessDialog; ButterKnife.bind in that
 * dialog sets them up through this class.
 */
package id.paprika.paprika.view;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import id.paprika.paprika.R;

public class TransactionSuccessDialog_ViewBinding implements Unbinder {
    private TransactionSuccessDialog target;

    public TransactionSuccessDialog_ViewBinding(TransactionSuccessDialog target, View source) {
        this.target = target;

        // Each lookup throws if the id is missing or the view has another type; the quoted text
        // names the field in that error.
        target.imageView = Utils.findRequiredViewAsType(source, R.id.success_dialog_image, "field 'imageView'", ImageView.class);
        target.messageView = Utils.findRequiredViewAsType(source, R.id.success_dialog_message, "field 'messageView'", TextView.class);
        target.buttonView = Utils.findRequiredViewAsType(source, R.id.success_dialog_button, "field 'buttonView'", Button.class);
    }

    @Override
    public void unbind() {
        TransactionSuccessDialog target = this.target;
        // A second unbind throws, since the first one cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.imageView = null;
        target.messageView = null;
        target.buttonView = null;
    }
}
