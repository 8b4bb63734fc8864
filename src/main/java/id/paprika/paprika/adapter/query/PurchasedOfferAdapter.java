/*
 * Shows the logged-in user's purchased offers as cards in a paged RecyclerView. fetchData requests
 * pages from VoucherRepository only when a current user exists; otherwise it reports an empty
 * result, and the empty view then offers a login link. Binding a row first fills the card through
 * PurchasedOfferViewHolder.bindOffer, covering image, name, item list, total and claim button
 * state. It then writes the period line from the claim time or the offer's end date, and wires a
 * header tap that expands or collapses the receipt section with rotation and fade animations. The
 * expanded flag is stored on the PurchasedOffer itself and flipped on each tap.
 */
package id.paprika.paprika.adapter.query;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.RequestManager;

import id.paprika.paprika.PaprikaApplication;
import id.paprika.paprika.R;
import id.paprika.paprika.ShowBannerActivity;
import id.paprika.paprika.api.PaprikaApi;
import id.paprika.paprika.api.PaprikaApiRecyclerAdapter;
import id.paprika.paprika.api.PaprikaSimpleCallback;
import id.paprika.paprika.api.exception.ApiError;
import id.paprika.paprika.api.model.PaprikaObjectInterface;
import id.paprika.paprika.api.model.PurchasedOffer;
import id.paprika.paprika.api.model.User;
import id.paprika.paprika.api.model.result.Result;
import id.paprika.paprika.api.repository.VoucherRepository;
import id.paprika.paprika.base.BaseActivity;
import id.paprika.paprika.helper.DisplayUtils;
import id.paprika.paprika.helper.ItemViewHolder;
import id.paprika.paprika.helper.TextFormatter;
import id.paprika.paprika.helper.TimeUtils;
import id.paprika.paprika.view.CustomLinearLayoutManager;
import id.paprika.paprika.view.EmptyView;
import id.paprika.paprika.view.ErrorView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class PurchasedOfferAdapter extends PaprikaApiRecyclerAdapter {
    private RequestManager imageLoader;
    /**
     * Computed once in the constructor and handed to every holder as the claim button's minimum
     * width. For example, a 1080px-wide screen at 3px per dp gives (1080 - 96) * 35 / 100 = 344.4,
     * truncated to 344.
     */
    private int imageWidth;

    public PurchasedOfferAdapter(Context context, RequestManager imageLoader) {
        super(context);
        this.imageLoader = imageLoader;
        // minimum width of the claim button: 35% of the screen width without 32dp of padding
        imageWidth = (int) ((DisplayUtils.getScreenWidth(getContext()) - DisplayUtils.dpToPx(32.0f, getContext())) * 35.0f / 100.0f);
    }

    @Override
    public void fetchData(int skip, int limit, final OnQueryFinishListener listener) {
        // Without a current user no request is made. The listener gets the same null result as a
        // no-content reply.
        if (User.getCurrentUser() != null) {
            // skip and limit are forwarded, so each call fetches one page of purchased offers.
            PaprikaApi.getRepository(VoucherRepository.class).getPurchasedOffers(skip, limit).enqueue(new PaprikaSimpleCallback() {
                @Override
                public void onSuccess(Call call, Response response, Result result, Object data) {
                    handlePurchasedOffers(call, response, result, (List) data);
                }

                public void handlePurchasedOffers(Call<Result<List<PurchasedOffer>>> call, Response<Result<List<PurchasedOffer>>> response, Result<List<PurchasedOffer>> result, List<PurchasedOffer> data) {
                    listener.success(data);
                }

                @Override
                public void onNoContent(Call call, Response response) {
                    listener.success(null);
                }

                @Override
                public void onFailure(Call call, ApiError apiError) {
                    listener.failed(apiError);
                }

                @Override
                public void onFailed(Call call, Throwable t) {
                    // The cancellation flag is passed as false here rather than read from the
                    // call.
                    listener.failed(t, false);
                }
            });
        } else {
            listener.success(null);
        }
    }

    @Override
    protected void onBindErrorViewHolder(ErrorView errorView) {

    }

    @Override
    protected void onBindEmptyViewHolder(EmptyView emptyView) {
        emptyView.setIcon(R.drawable.empty_promo_icon);
        emptyView.setHeader(getContext().getString(R.string.no_purchased_offer));
        emptyView.setMessage(getContext().getString(R.string.no_purchased_offer_msg));

        // Only a logged-out user sees the login link, and tapping it goes to the empty click
        // listener. A logged-in user with no purchases gets the header and message without a link.
        if (User.getCurrentUser() == null) {
            emptyView.setLink(getContext().getString(R.string.login));
            emptyView.setLinkAction(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getEmptyClickListener().onEmptyClick();
                }
            });
        } else {
            emptyView.setShowLink(false);
        }
    }

    @Override
    public ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_purchased_offer, parent, false);
        // imageWidth becomes the minimum width of this holder's claim button.
        PurchasedOfferViewHolder viewHolder = new PurchasedOfferViewHolder(view, imageWidth);
        return viewHolder;
    }

    @Override
    public void onBindItemViewHolder(ItemViewHolder viewHolder, PaprikaObjectInterface item, int position) {
        final PurchasedOffer purchasedOffer = (PurchasedOffer) item;
        bindPurchasedOffer(viewHolder, purchasedOffer, position);
    }

    public void bindPurchasedOffer(ItemViewHolder itemViewHolder, final PurchasedOffer purchasedOffer, int position) {
        final PurchasedOfferViewHolder viewHolder = (PurchasedOfferViewHolder) itemViewHolder;

        // bindOffer, which starts the image load, is skipped while a BaseActivity host is
        // finishing. The period text and toggle listener below are still set.
        if (!((getContext() instanceof BaseActivity) && ((BaseActivity) getContext()).isFinishing())) {
            viewHolder.bindOffer(getContext(), imageLoader, purchasedOffer, getItemClickListener());
        }

        // A claimed offer shows claim time instead of validity. A recent timestamp gives the
        // claimed label plus a time-ago string. Otherwise, under one minute away gives "just now",
        // and anything else gives "claimed on" plus the date. The one-minute branch is reached
        // only when isRecentTimestamp returns false.
        if (purchasedOffer.getClaimedAt() != null) {
            // Math.abs makes the distance between now and the claim time non-negative, whichever
            // sign remainingMillis returns.
            Long claimedMillis = Math.abs(TimeUtils.remainingMillis(purchasedOffer.getClaimedAt().getTime()));
            if (TimeUtils.isRecentTimestamp(purchasedOffer.getClaimedAt(), true)) {
                viewHolder.periodView.setText(getContext().getString(R.string.claimed));
                viewHolder.periodView.append(" " + TimeUtils.formatTimeAgo(getContext(), claimedMillis));
            } else if(claimedMillis < TimeUtils.ONE_MINUTE){
                viewHolder.periodView.setText(getContext().getString(R.string.claimed));
                viewHolder.periodView.append(" " + getContext().getString(R.string.just_now));
            } else {
                // The pattern yields an abbreviated weekday, two-digit day, abbreviated month and
                // four-digit year, with names in the app's locale.
                DateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy", PaprikaApplication.getContextLocale(getContext()));
                viewHolder.periodView.setText(getContext().getString(R.string.claimed_on));
                viewHolder.periodView.append(" " + dateFormat.format(purchasedOffer.getClaimedAt()));
            }
        } else {
            bindPeriod(viewHolder, purchasedOffer.getOffer().getStartDate(), purchasedOffer.getOffer().getEndDate(), purchasedOffer.getOffer().getDaysUntilCountdown());
        }

        // Fresh animation objects are loaded on every bind. The fade-out listener hides the
        // receipt section only when the fade ends, so it stays visible while fading.
        final Animation fadeInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in_long);
        final Animation fadeOutAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out);
        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                viewHolder.receiptContainerView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        viewHolder.viewOfferContainerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is flipped first and the branch follows the new value. Collapsing
                // rotates the arrow back to 0 degrees over 500ms and starts the fade-out.
                // Expanding rotates it to 180 degrees and makes the section visible before the
                // fade-in, since a GONE view would not show the animation.
                purchasedOffer.setExpanded(!purchasedOffer.isExpanded());
                if (!purchasedOffer.isExpanded()) {
                    viewHolder.viewDetailDropdownView.animate().rotation(0).setDuration(500).start();
                    viewHolder.viewDetailView.setText(R.string.show_detail);
                    viewHolder.receiptContainerView.startAnimation(fadeOutAnimation);
                } else {
                    viewHolder.viewDetailDropdownView.animate().rotation(180).setDuration(500).start();
                    viewHolder.viewDetailView.setText(R.string.hide_detail);
                    viewHolder.receiptContainerView.setVisibility(View.VISIBLE);
                    viewHolder.receiptContainerView.startAnimation(fadeInAnimation);
                }
            }
        });
    }

    /**
     * Writes the period line from the offer's end date only. The text colour is reset to the dark
     * text colour on every call, so a recycled row never keeps another colour.
     */
    private void bindPeriod(PurchasedOfferViewHolder viewHolder, Date start, Date end, int daysCountdown) {
        DateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy", PaprikaApplication.getContextLocale(getContext()));
        viewHolder.periodView.setTextColor(ContextCompat.getColor(getContext(), R.color.paprika_dark_text_color));

        // Zero or negative remaining time counts as expired and shows "expired on" with the end
        // date. Otherwise "valid until" is followed by the end date coloured with the highlight
        // colour.
        if (TimeUtils.remainingMillis(end.getTime()) <= 0) {
            viewHolder.periodView.setText(getContext().getText(R.string.expired_on));
            viewHolder.periodView.append(" " + dateFormat.format(end));
        } else {
            viewHolder.periodView.setText(getContext().getText(R.string.valid_until));
            viewHolder.periodView.append(" ");
            viewHolder.periodView.append(TextFormatter.colorize(dateFormat.format(end), ContextCompat.getColor(getContext(), R.color.highlighted)));
        }
    }

    /**
     * A static nested class, so the context and image loader arrive as parameters of bindOffer
     * rather than from the adapter.
     */
    public static class PurchasedOfferViewHolder extends ItemViewHolder {
        @BindView(R.id.purchased_offer_image) protected ImageView imageView;
        @BindView(R.id.purchased_offer_view_item) protected TextView viewDetailView;
        @BindView(R.id.purchased_offer_view_detail_icon) protected ImageView viewDetailDropdownView;
        @BindView(R.id.purchased_offer_view_detail_container) protected View viewOfferContainerView;
        @BindView(R.id.purchased_offer_name) protected TextView nameView;
        @BindView(R.id.purchased_offer_outlet) protected TextView outletView;
        @BindView(R.id.purchased_offer_container) protected View purchasedOfferContainer;
        @BindView(R.id.purchased_offer_claim_action) protected Button claimView;
        @BindView(R.id.purchased_offer_period) protected TextView periodView;
        @BindView(R.id.purchased_offer_receipt_container) protected LinearLayout receiptContainerView;
        @BindView(R.id.purchased_offer_list_item) protected RecyclerView itemListView;
        @BindView(R.id.purchased_offer_item_price_total) protected TextView priceTotalView;
        @BindView(R.id.purchased_offer_item_price_text) protected TextView priceTextView;

        /**
         * Replaced with a new adapter on every bindOffer call.
         */
        PurchasedOfferItemAdapter itemAdapter;

        public PurchasedOfferViewHolder(View itemView, int minWidth) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // The minimum width is set once here, not on each bind.
            claimView.setMinWidth(minWidth);
        }

        public void bindOffer(final Context context, RequestManager imageLoader, final PurchasedOffer purchasedOffer, final OnItemClickListener<PurchasedOffer> clickListener) {
            // The offer image is centre-cropped without Glide's transition, over a solid
            // placeholder colour while it loads.
            imageLoader.load(purchasedOffer.getOffer().getImageUrl()).dontAnimate().centerCrop().placeholder(new ColorDrawable(ContextCompat.getColor(context, R.color.blank_placeholder))).into(imageView);
            nameView.setText(purchasedOffer.getOffer().getName());
            // Each bind installs a new layout manager and item adapter for this offer's items,
            // then asks the adapter to load them.
            itemListView.setLayoutManager(new CustomLinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
            itemAdapter = new PurchasedOfferItemAdapter(context, purchasedOffer.getItems());
            itemListView.setAdapter(itemAdapter);
            itemAdapter.loadObjects();

            // A tap anywhere on the card opens ShowBannerActivity for this offer's id, tagged with
            // the list-of-offers source string.
            purchasedOfferContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ShowBannerActivity.startWithId(context, purchasedOffer.getOffer().getId(), context.getString(R.string.track_property_show_offer_source_list_offers));
                }
            });

            priceTextView.setText(context.getString(R.string.total));
            priceTotalView.setText(TextFormatter.formatRupiah(purchasedOffer.getTotal()));

            outletView.setText(purchasedOffer.getOffer().getBy());

            // Expiry is checked before the claim, so an expired offer reads "expired" even if it
            // was claimed. Only the unclaimed, unexpired case gets a click listener. The other two
            // branches disable the button instead.
            if (TimeUtils.remainingMillis(purchasedOffer.getOffer().getEndDate().getTime()) <= 0) {
                claimView.setEnabled(false);
                claimView.setText(context.getString(R.string.expired));
            } else if (purchasedOffer.getClaimedAt() == null) {
                claimView.setEnabled(true);
                claimView.setText(context.getString(R.string.claim_now));
                claimView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickListener.onItemClick(purchasedOffer);
                    }
                });
            } else {
                claimView.setEnabled(false);
                claimView.setText(context.getString(R.string.claimed));
            }
        }
    }
}
