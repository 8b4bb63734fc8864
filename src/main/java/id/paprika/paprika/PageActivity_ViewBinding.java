/*
 * Fills PageActivity's web view, progress view and error view from a root view, and nulls them on
 * unbind. The progress view is looked up as a plain View with no type check, while the other two
 * must match their types. A second unbind throws.
 */
package id.paprika.paprika;

import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import id.paprika.paprika.view.ErrorView;

public class PageActivity_ViewBinding implements Unbinder {
  private PageActivity target;

  public PageActivity_ViewBinding(PageActivity target, View source) {
    this.target = target;

    target.webView = Utils.findRequiredViewAsType(source, R.id.webview, "field 'webView'", WebView.class);
    target.progressView = Utils.findRequiredView(source, R.id.progress_view, "field 'progressView'");
    target.errorView = Utils.findRequiredViewAsType(source, R.id.error_view, "field 'errorView'", ErrorView.class);
  }

  @Override
  public void unbind() {
    PageActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webView = null;
    target.progressView = null;
    target.errorView = null;
  }
}
