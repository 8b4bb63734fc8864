/*
 * Connects SearchOutletConversationActivity's seven view fields to the views found under a source
 * view, and clears them in unbind. The constructor looks up each view by id and casts it to the
 * field's type. unbind nulls the same fields and may be called only once.
 */
package id.paprika.paprika;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class SearchOutletConversationActivity_ViewBinding implements Unbinder {
  private SearchOutletConversationActivity target;

  public SearchOutletConversationActivity_ViewBinding(SearchOutletConversationActivity target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has another type; the quoted
    // field name goes into that error.
    target.searchView = Utils.findRequiredViewAsType(source, R.id.search_query_input, "field 'searchView'", EditText.class);
    target.backButton = Utils.findRequiredViewAsType(source, R.id.search_back, "field 'backButton'", ImageButton.class);
    target.clearButton = Utils.findRequiredViewAsType(source, R.id.search_clear, "field 'clearButton'", ImageButton.class);
    target.progressBarContainer = Utils.findRequiredViewAsType(source, R.id.progress_bar_container, "field 'progressBarContainer'", FrameLayout.class);
    target.progressBarCaption = Utils.findRequiredViewAsType(source, R.id.progress_bar_caption, "field 'progressBarCaption'", TextView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    target.outletsList = Utils.findRequiredViewAsType(source, R.id.list_outlets, "field 'outletsList'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    SearchOutletConversationActivity target = this.target;
    // A second unbind throws instead of silently clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Dropping target first makes any later unbind call hit the check above.
    this.target = null;

    target.searchView = null;
    target.backButton = null;
    target.clearButton = null;
    target.progressBarContainer = null;
    target.progressBarCaption = null;
    target.progressBar = null;
    target.outletsList = null;
  }
}
