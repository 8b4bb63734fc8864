/*
 * Attaches a RedeemSuccessDialog to its layout. The constructor finds eight views by id in source,
 * checking each against the type of the dialog field it fills: an image, a container, five text
 * views and a button. unbind later clears the same eight fields, so the dialog no longer holds its
 * views. The fields are package-private, so this class must sit in the same package to assign
 * them.
 */
package id.paprika.paprika.view;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import id.paprika.paprika.R;

public class RedeemSuccessDialog_ViewBinding implements Unbinder {
  private RedeemSuccessDialog target;

  public RedeemSuccessDialog_ViewBinding(RedeemSuccessDialog target, View source) {
    this.target = target;

    // findRequiredViewAsType fails with an exception naming the field when an id is missing or the
    // view has another type, instead of leaving a null.
    target.imageView = Utils.findRequiredViewAsType(source, R.id.success_dialog_image, "field 'imageView'", ImageView.class);
    target.containerView = Utils.findRequiredViewAsType(source, R.id.success_dialog_container, "field 'containerView'", LinearLayout.class);
    target.outletView = Utils.findRequiredViewAsType(source, R.id.success_dialog_outlet, "field 'outletView'", TextView.class);
    target.dateView = Utils.findRequiredViewAsType(source, R.id.success_dialog_date, "field 'dateView'", TextView.class);
    target.timeView = Utils.findRequiredViewAsType(source, R.id.success_dialog_time, "field 'timeView'", TextView.class);
    target.totalView = Utils.findRequiredViewAsType(source, R.id.success_dialog_total, "field 'totalView'", TextView.class);
    target.extraNoteView = Utils.findRequiredViewAsType(source, R.id.success_dialog_extra_note, "field 'extraNoteView'", TextView.class);
    target.buttonView = Utils.findRequiredViewAsType(source, R.id.success_dialog_button, "field 'buttonView'", Button.class);
  }

  @Override
  public void unbind() {
    RedeemSuccessDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageView = null;
    target.containerView = null;
    target.outletView = null;
    target.dateView = null;
    target.timeView = null;
    target.totalView = null;
    target.extraNoteView = null;
    target.buttonView = null;
  }
}
