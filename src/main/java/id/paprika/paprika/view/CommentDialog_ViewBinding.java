/*
 * Assigns the comment dialog's five annotated view fields from a root view, and nulls them on
 * unbind. Each lookup is required, so an id missing from the layout fails at bind time rather than
 * on first use. unbind can run once; it drops the target, and a second call throws
 * IllegalStateException, so the dialog must not use these fields after unbinding.
 */
package id.paprika.paprika.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;

import id.paprika.paprika.R;

public class CommentDialog_ViewBinding implements Unbinder {
    private CommentDialog target;

    public CommentDialog_ViewBinding(CommentDialog target, View source) {
        this.target = target;

        target.closeView = butterknife.internal.Utils.findRequiredView(source, R.id.comment_close, "field 'closeView'");
        target.loadingView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.loading_view, "field 'loadingView'", LoadingView.class);
        target.commentsView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.comment_list, "field 'commentsView'", RecyclerView.class);
        target.inputView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.comment_input, "field 'inputView'", EditText.class);
        target.sendView = butterknife.internal.Utils.findRequiredView(source, R.id.comment_send, "field 'sendView'");
    }

    @Override
    public void unbind() {
        CommentDialog target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.closeView = null;
        target.loadingView = null;
        target.commentsView = null;
        target.inputView = null;
        target.sendView = null;
    }
}
