/*
 * Finds each view of a post row by its resource id and stores it in the matching field of a
 * PostAdapter.PostViewHolder, then clears those fields again in unbind. All lookups happen in the
 * constructor, so a layout that lacks any of the fourteen ids fails as soon as the holder is
 * bound. An instance can be unbound only once, because the first unbind drops its target.
 */
package id.paprika.paprika.adapter.query;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import id.paprika.paprika.R;
import id.paprika.paprika.view.LogoImageView;

public class PostAdapter$PostViewHolder_ViewBinding implements Unbinder {
    /**
     * Kept so unbind can reach the holder; it becomes null after unbind, which marks the bindings
     * as cleared.
     */
    private PostAdapter.PostViewHolder target;

    public PostAdapter$PostViewHolder_ViewBinding(PostAdapter.PostViewHolder target, View source) {
        this.target = target;

        // The quoted field name goes only into the exception message that Butter Knife raises when
        // the id is missing or the view has the wrong type.
        target.profilePictureView = Utils.findRequiredViewAsType(source, R.id.social_profile_picture, "field 'profilePictureView'", LogoImageView.class);
        target.moodView = Utils.findRequiredViewAsType(source, R.id.social_profile_picture_mood, "field 'moodView'", ImageView.class);
        target.nameView = Utils.findRequiredViewAsType(source, R.id.social_name, "field 'nameView'", TextView.class);
        target.messageView = Utils.findRequiredViewAsType(source, R.id.social_message, "field 'messageView'", TextView.class);
        // Container views are looked up without a type check because the holder declares them as
        // plain View.
        target.outletContainerView = Utils.findRequiredView(source, R.id.social_outlet_container, "field 'outletContainerView'");
        target.outletView = Utils.findRequiredViewAsType(source, R.id.social_outlet, "field 'outletView'", TextView.class);
        target.likeContainerView = Utils.findRequiredView(source, R.id.social_like_container, "field 'likeContainerView'");
        target.likeIconView = Utils.findRequiredViewAsType(source, R.id.social_like_icon, "field 'likeIconView'", ImageView.class);
        target.likeTextView = Utils.findRequiredViewAsType(source, R.id.social_like_text, "field 'likeTextView'", TextView.class);
        target.commentContainerView = Utils.findRequiredView(source, R.id.social_comment_container, "field 'commentContainerView'");
        target.commentIconView = Utils.findRequiredViewAsType(source, R.id.social_comment_icon, "field 'commentIconView'", ImageView.class);
        target.commentTextView = Utils.findRequiredViewAsType(source, R.id.social_comment_text, "field 'commentTextView'", TextView.class);
        target.timeView = Utils.findRequiredViewAsType(source, R.id.social_time, "field 'timeView'", TextView.class);
        target.deleteView = Utils.findRequiredView(source, R.id.social_delete_post, "field 'deleteView'");
    }

    @Override
    public void unbind() {
        PostAdapter.PostViewHolder target = this.target;
        // A second unbind throws here instead of doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The target is dropped before its fields are nulled, so an exception partway through
        // still leaves this binding marked as cleared.
        this.target = null;

        // Nulling every field releases the holder's references to the row's views.
        target.profilePictureView = null;
        target.moodView = null;
        target.nameView = null;
        target.messageView = null;
        target.outletContainerView = null;
        target.outletView = null;
        target.likeContainerView = null;
        target.likeIconView = null;
        target.likeTextView = null;
        target.commentContainerView = null;
        target.commentIconView = null;
        target.commentTextView = null;
        target.timeView = null;
        target.deleteView = null;
    }
}
