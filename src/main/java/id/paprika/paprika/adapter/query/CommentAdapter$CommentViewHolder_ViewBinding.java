/*
 * Binds the five views of a comment row into a CommentAdapter.CommentViewHolder on construction:
 * the avatar as LogoImageView, name, message and time as TextView, and the delete control as a
 * plain View. Unbind nulls all five and throws IllegalStateException if called again.
 */
package id.paprika.paprika.adapter.query;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import id.paprika.paprika.R;
import id.paprika.paprika.view.LogoImageView;

public class CommentAdapter$CommentViewHolder_ViewBinding implements Unbinder {
  private CommentAdapter.CommentViewHolder target;

  public CommentAdapter$CommentViewHolder_ViewBinding(CommentAdapter.CommentViewHolder target,
      View source) {
    this.target = target;

    target.profilePictureView = Utils.findRequiredViewAsType(source, R.id.comment_profile_picture, "field 'profilePictureView'", LogoImageView.class);
    target.nameView = Utils.findRequiredViewAsType(source, R.id.comment_name, "field 'nameView'", TextView.class);
    target.messageView = Utils.findRequiredViewAsType(source, R.id.comment_message, "field 'messageView'", TextView.class);
    target.timeView = Utils.findRequiredViewAsType(source, R.id.comment_time, "field 'timeView'", TextView.class);
    // The delete control is looked up without a type cast, so any view class in the layout is
    // accepted, but the id must still exist.
    target.deleteView = Utils.findRequiredView(source, R.id.comment_delete, "field 'deleteView'");
  }

  @Override
  public void unbind() {
    CommentAdapter.CommentViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.profilePictureView = null;
    target.nameView = null;
    target.messageView = null;
    target.timeView = null;
    target.deleteView = null;
  }
}
