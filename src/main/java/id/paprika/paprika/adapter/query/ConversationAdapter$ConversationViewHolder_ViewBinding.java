/*
 * Binds the six view fields of a conversation row holder to views inside an inflated row, and
 * releases them again. The constructor finds each view by id in the source view and casts it to
 * the field's type. unbind nulls every field and the held target.
 */
package id.paprika.paprika.adapter.query;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import id.paprika.paprika.R;
import id.paprika.paprika.view.LogoImageView;

public class ConversationAdapter$ConversationViewHolder_ViewBinding implements Unbinder {
  private ConversationAdapter.ConversationViewHolder target;

  public ConversationAdapter$ConversationViewHolder_ViewBinding(ConversationAdapter.ConversationViewHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is not found under source or the view has another
    // class; the quoted field name goes into that error message.
    target.logoView = Utils.findRequiredViewAsType(source, R.id.conversation_logo, "field 'logoView'", LogoImageView.class);
    target.nameView = Utils.findRequiredViewAsType(source, R.id.conversation_name, "field 'nameView'", TextView.class);
    target.messageTypeView = Utils.findRequiredViewAsType(source, R.id.conversation_last_message_type, "field 'messageTypeView'", ImageView.class);
    target.messageView = Utils.findRequiredViewAsType(source, R.id.conversation_last_message, "field 'messageView'", TextView.class);
    target.dateView = Utils.findRequiredViewAsType(source, R.id.conversation_time, "field 'dateView'", TextView.class);
    target.badgeView = Utils.findRequiredViewAsType(source, R.id.conversation_badge, "field 'badgeView'", TextView.class);
  }

  @Override
  public void unbind() {
    ConversationAdapter.ConversationViewHolder target = this.target;
    // A second unbind finds the target already cleared and throws, so each binding can be released
    // only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.logoView = null;
    target.nameView = null;
    target.messageTypeView = null;
    target.messageView = null;
    target.dateView = null;
    target.badgeView = null;
  }
}
