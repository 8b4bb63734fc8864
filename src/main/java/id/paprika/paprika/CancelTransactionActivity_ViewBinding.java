/*
 * Connects CancelTransactionActivity's password field and Next button to their layout views,
 * failing if either id is missing. unbind clears both fields and the target, and throws if called
 * a second time.
 */
package id.paprika.paprika;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class CancelTransactionActivity_ViewBinding implements Unbinder {
  private CancelTransactionActivity target;

  public CancelTransactionActivity_ViewBinding(CancelTransactionActivity target, View source) {
    this.target = target;

    target.passwordView = Utils.findRequiredViewAsType(source, R.id.cancel_transaction_amount, "field 'passwordView'", EditText.class);
    target.nextView = Utils.findRequiredView(source, R.id.cancel_transaction_next_button, "field 'nextView'");
  }

  @Override
  public void unbind() {
    CancelTransactionActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.passwordView = null;
    target.nextView = null;
  }
}
