/*
 * Fills an OutletReferralFragment's web view, loading view and bottom button from a given root
 * view, and sets them back to null on unbind. Each lookup throws if its id is missing or the view
 * has another type. A second unbind call throws because the target is cleared on the first.
 */
package id.paprika.paprika;

import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import id.paprika.paprika.view.LoadingView;

public class OutletReferralFragment_ViewBinding implements Unbinder {
  private OutletReferralFragment target;

  public OutletReferralFragment_ViewBinding(OutletReferralFragment target, View source) {
    this.target = target;

    target.webView = Utils.findRequiredViewAsType(source, R.id.webview, "field 'webView'", WebView.class);
    target.loadingView = Utils.findRequiredViewAsType(source, R.id.loading_view, "field 'loadingView'", LoadingView.class);
    target.referOutletView = Utils.findRequiredViewAsType(source, R.id.bottom_button, "field 'referOutletView'", Button.class);
  }

  @Override
  public void unbind() {
    OutletReferralFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webView = null;
    target.loadingView = null;
    target.referOutletView = null;
  }
}
