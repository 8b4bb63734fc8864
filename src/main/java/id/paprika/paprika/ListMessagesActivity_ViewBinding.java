/*
 * Connects a ListMessagesActivity to the views inside a given root view and later disconnects
 * them. The constructor looks up each required view by id, casting where a typed field needs it,
 * and stores it straight into the activity's fields. unbind clears those same fields and drops the
 * held activity, so each binding can be unbound only once.
 */
package id.paprika.paprika;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import id.paprika.paprika.view.LoadingView;

public class ListMessagesActivity_ViewBinding implements Unbinder {
  private ListMessagesActivity target;

  public ListMessagesActivity_ViewBinding(ListMessagesActivity target, View source) {
    this.target = target;

    // Each lookup fails with an exception that names the field when its id is not found, so a
    // layout missing any of these views stops binding here.
    target.messagesView = Utils.findRequiredViewAsType(source, R.id.messages_list, "field 'messagesView'", RecyclerView.class);
    target.inputView = Utils.findRequiredViewAsType(source, R.id.messages_input, "field 'inputView'", EditText.class);
    target.sendView = Utils.findRequiredView(source, R.id.messages_send, "field 'sendView'");
    target.pickImageView = Utils.findRequiredView(source, R.id.messages_pick_image, "field 'pickImageView'");
    target.attachmentContainerView = Utils.findRequiredView(source, R.id.message_composer_attachment, "field 'attachmentContainerView'");
    target.attachmentNameView = Utils.findRequiredViewAsType(source, R.id.message_composer_attachment_name, "field 'attachmentNameView'", TextView.class);
    target.attachmentCloseView = Utils.findRequiredView(source, R.id.message_composer_attachment_close, "field 'attachmentCloseView'");
    target.loadingView = Utils.findRequiredViewAsType(source, R.id.messages_loading_view, "field 'loadingView'", LoadingView.class);
  }

  @Override
  public void unbind() {
    ListMessagesActivity target = this.target;
    // A second call finds target already null and throws rather than clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.messagesView = null;
    target.inputView = null;
    target.sendView = null;
    target.pickImageView = null;
    target.attachmentContainerView = null;
    target.attachmentNameView = null;
    target.attachmentCloseView = null;
    target.loadingView = null;
  }
}
