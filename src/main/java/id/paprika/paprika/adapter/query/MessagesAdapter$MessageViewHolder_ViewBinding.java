/*
 * Connects each view field of a message row holder to its view in an inflated layout, and later
 * clears those references. The constructor looks up every id inside the given source view and
 * stores the result on the target holder, casting where the field needs a specific widget type.
 * unbind then sets the same fields back to null. The target is held only between construction and
 * the first unbind, so unbind must follow construction and may run only once.
 */
package id.paprika.paprika.adapter.query;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import id.paprika.paprika.R;

public class MessagesAdapter$MessageViewHolder_ViewBinding implements Unbinder {
    /**
     * Holder being filled. unbind sets it to null, and that null is how a repeated unbind is
     * detected.
     */
    private MessagesAdapter.MessageViewHolder target;

    /**
     * Every listed id must exist under source. Butter Knife's required-view lookups throw when an
     * id is missing, naming the field given in the third argument, so a layout that drops one of
     * these ids fails here rather than leaving a null field.
     */
    public MessagesAdapter$MessageViewHolder_ViewBinding(MessagesAdapter.MessageViewHolder target, View source) {
        this.target = target;

        target.containerView = butterknife.internal.Utils.findRequiredView(source, R.id.message_container, "field 'containerView'");
        // The AsType lookup also casts the found view to the given class, so the layout must
        // declare that widget type or a subclass. Fields typed as plain View use the untyped
        // lookup instead.
        target.bubbleContainerView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.bubble_container, "field 'bubbleContainerView'", RelativeLayout.class);
        target.imageContainerView = butterknife.internal.Utils.findRequiredView(source, R.id.message_image_container, "field 'imageContainerView'");
        target.imageView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.message_image, "field 'imageView'", ImageView.class);
        target.imageTimeView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.message_image_time, "field 'imageTimeView'", TextView.class);
        target.bannerContainerView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.message_banner_container, "field 'bannerContainerView'", ViewGroup.class);
        target.bannerImageView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.message_banner_image, "field 'bannerImageView'", ImageView.class);
        target.bannerNameView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.message_banner_name, "field 'bannerNameView'", TextView.class);
        target.bannerSenderView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.message_banner_sender, "field 'bannerSenderView'", TextView.class);
        target.bannerInfoContainer = butterknife.internal.Utils.findRequiredView(source, R.id.message_banner_info_container, "field 'bannerInfoContainer'");
        target.bannerInfoHeaderView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.message_banner_info_header, "field 'bannerInfoHeaderView'", TextView.class);
        target.bannerInfoView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.message_banner_info, "field 'bannerInfoView'", TextView.class);
        target.bannerDividerView = butterknife.internal.Utils.findRequiredView(source, R.id.message_banner_divider, "field 'bannerDividerView'");
        target.contentContainerView = butterknife.internal.Utils.findRequiredView(source, R.id.message_content_container, "field 'contentContainerView'");
        target.contentView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.message_content, "field 'contentView'", TextView.class);
        target.contentTimeView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.message_content_time, "field 'contentTimeView'", TextView.class);
        target.promoButtonContainer = butterknife.internal.Utils.findRequiredView(source, R.id.message_promotion_button_container, "field 'promoButtonContainer'");
        target.promoApplyView = butterknife.internal.Utils.findRequiredView(source, R.id.message_promotion_apply, "field 'promoApplyView'");
        target.promoCopyView = butterknife.internal.Utils.findRequiredView(source, R.id.message_promotion_copy, "field 'promoCopyView'");
        target.loadingView = butterknife.internal.Utils.findRequiredView(source, R.id.message_loading, "field 'loadingView'");
        target.refreshView = butterknife.internal.Utils.findRequiredView(source, R.id.message_refresh, "field 'refreshView'");
        target.timeGroupView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.message_group_time, "field 'timeGroupView'", TextView.class);
    }

    /**
     * Reads the target into a local and clears the field before nulling the views. A second call
     * then sees null and throws "Bindings already cleared." instead of quietly doing nothing.
     */
    @Override
    public void unbind() {
        MessagesAdapter.MessageViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulls exactly the fields the constructor set, in the same order. A field added to one
        // list needs adding to the other as well, or the holder keeps a view reference after
        // unbinding.
        target.containerView = null;
        target.bubbleContainerView = null;
        target.imageContainerView = null;
        target.imageView = null;
        target.imageTimeView = null;
        target.bannerContainerView = null;
        target.bannerImageView = null;
        target.bannerNameView = null;
        target.bannerSenderView = null;
        target.bannerInfoContainer = null;
        target.bannerInfoHeaderView = null;
        target.bannerInfoView = null;
        target.bannerDividerView = null;
        target.contentContainerView = null;
        target.contentView = null;
        target.contentTimeView = null;
        target.promoButtonContainer = null;
        target.promoApplyView = null;
        target.promoCopyView = null;
        target.loadingView = null;
        target.refreshView = null;
        target.timeGroupView = null;
    }
}
