/*
 * Binds the WebView and the loading view into CreditCard3DSActivity and nulls them again on
 * unbind. Both lookups are type-checked and required, so a missing id fails during binding.
 */
package id.paprika.paprika;

import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import id.paprika.paprika.view.LoadingView;

public class CreditCard3DSActivity_ViewBinding implements Unbinder {
  private CreditCard3DSActivity target;

  public CreditCard3DSActivity_ViewBinding(CreditCard3DSActivity target, View source) {
    this.target = target;

    target.webView = Utils.findRequiredViewAsType(source, R.id.webview, "field 'webView'", WebView.class);
    target.loadingView = Utils.findRequiredViewAsType(source, R.id.loading_view, "field 'loadingView'", LoadingView.class);
  }

  @Override
  public void unbind() {
    CreditCard3DSActivity target = this.target;
    // Unbinding twice throws, because the first call already cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webView = null;
    target.loadingView = null;
  }
}
