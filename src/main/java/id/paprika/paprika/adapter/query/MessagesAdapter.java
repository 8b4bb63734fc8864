/*
 * Shows one conversation's messages in a RecyclerView, with older pages fetched by id cursor and
 * newer messages appended at the end. fetchData requests a page using the first loaded message's
 * id as the cursor, loadNewMessages appends whatever follows the last message that has an id, and
 * addMessage appends a single local message. bindMessage fills a MessageViewHolder: bindContent
 * styles the bubble by sender and send state, bindBanner fills the banner card, and the adapter
 * then chooses the image source, corner rounding and date separator. A scroll listener, attached
 * when page 1 is requested, collects the ids of banners that become visible into shownBannerIds.
 * Date separators compare against the calendars passed to setToday.
 */
package id.paprika.paprika.adapter.query;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import id.paprika.paprika.PaprikaApplication;
import id.paprika.paprika.R;
import id.paprika.paprika.api.PaprikaApi;
import id.paprika.paprika.api.PaprikaApiReverseRecyclerAdapter;
import id.paprika.paprika.api.PaprikaSimpleCallback;
import id.paprika.paprika.api.exception.ApiError;
import id.paprika.paprika.api.model.Banner;
import id.paprika.paprika.api.model.Message;
import id.paprika.paprika.api.model.PaprikaObjectInterface;
import id.paprika.paprika.api.model.Promotion;
import id.paprika.paprika.api.model.Voucher;
import id.paprika.paprika.api.model.result.Result;
import id.paprika.paprika.api.repository.ConversationRepository;
import id.paprika.paprika.base.BaseActivity;
import id.paprika.paprika.helper.DisplayUtils;
import id.paprika.paprika.helper.ItemViewHolder;
import id.paprika.paprika.helper.TextFormatter;
import id.paprika.paprika.helper.TimeUtils;
import id.paprika.paprika.view.EmptyView;
import id.paprika.paprika.view.ErrorView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import retrofit2.Call;
import retrofit2.Response;

public class MessagesAdapter extends PaprikaApiReverseRecyclerAdapter<Message> {
    private String conversationId;
    protected RequestManager imageLoader;
    protected OnMessageActionListener listener;
    /**
     * Last state reported to onScrollStateChanged. It starts at 0, RecyclerView's idle state, and
     * onScrolled records banners while it equals the dragging state.
     */
    protected int scrollState = 0;
    protected RecyclerView.OnScrollListener scrollListener;
    /**
     * A set, so a banner that is seen many times is stored once. Ids stay until
     * clearShownBannerIds is called.
     */
    protected Set<String> shownBannerIds;
    protected LinearLayoutManager layoutManager;
    /**
     * While true, every onScrolled call records visible banners, so banners on the first screen
     * are counted without the user dragging. recordVisibleBanners sets it back to false once it
     * finds a usable visible range.
     */
    protected boolean loading;
    private Calendar yesterday;
    private Calendar today;

    public MessagesAdapter(Context context, RequestManager imageLoader, String conversationId, OnMessageActionListener listener) {
        super(context);
        this.conversationId = conversationId;
        this.imageLoader = imageLoader;
        this.listener = listener;
        this.shownBannerIds = new HashSet<>();
    }

    /**
     * today keeps the caller's own instance, so later changes the caller makes to it show up in
     * labels. yesterday is a separate copy moved back one day. DAY_OF_YEAR arithmetic rolls across
     * a year boundary, so a today on January 1 gives a yesterday on December 31 of the year
     * before.
     */
    public void setToday(Calendar calendar) {
        today = calendar;
        yesterday = Calendar.getInstance();
        yesterday.setTime(calendar.getTime());
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
    }

    @Override
    public ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the item view to the parent itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message, parent, false);
        return new MessageViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(ItemViewHolder itemViewHolder, Message instance, int position) {
        bindMessage(itemViewHolder, instance, position);
    }

    /**
     * Stretches the error row to the full width and one screen height. The LayoutParams object is
     * edited in place.
     */
    @Override
    protected void onBindErrorViewHolder(ErrorView holder) {
        ViewGroup.LayoutParams params = holder.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = DisplayUtils.screenHeight(getContext());
    }

    /**
     * The empty row is left exactly as its layout defines it.
     */
    @Override
    protected void onBindEmptyViewHolder(EmptyView holder) {

    }

    /**
     * Returns without touching the holder while the hosting BaseActivity is finishing. Otherwise
     * the order is: style the bubble, choose banner or image, place the timestamp and pick the
     * image rounding, show or hide the promotion buttons, start the image load, set the date
     * separator, then attach click handlers.
     */
    public void bindMessage(ItemViewHolder itemViewHolder, final Message message, final int position) {
        MessageViewHolder holder = (MessageViewHolder) itemViewHolder;
        if (getContext() instanceof BaseActivity && ((BaseActivity) getContext()).isFinishing())
            return;

        holder.bindContent(getContext(), message);
        // Stays null for banner and text-only messages. Later steps check it to decide whether to
        // apply a transformation and load into imageView.
        DrawableTypeRequest requestBuilder = null;
        int cornerRadius = (int) DisplayUtils.dpToPx(6.0F, getContext());
        // A banner takes precedence over an image URL, and an image URL over a local image file.
        // At most one of the banner card and the image container is visible.
        if (message.getBanner() != null) {
            holder.bannerContainerView.setVisibility(View.VISIBLE);
            holder.imageContainerView.setVisibility(View.GONE);
            holder.bindBanner(getContext(), message.getBanner());
        } else if (message.getImageUrl() != null) {
            holder.bannerContainerView.setVisibility(View.GONE);
            holder.imageContainerView.setVisibility(View.VISIBLE);
            requestBuilder = imageLoader.load(message.getImageUrl());
        } else if (message.getImageFile() != null) {
            holder.bannerContainerView.setVisibility(View.GONE);
            holder.imageContainerView.setVisibility(View.VISIBLE);
            requestBuilder = imageLoader.load(message.getImageFile());
        } else {
            holder.bannerContainerView.setVisibility(View.GONE);
            holder.imageContainerView.setVisibility(View.GONE);
        }

        // 24-hour hours and minutes joined by a dot, so a message sent at 14:05 shows "14.05".
        final SimpleDateFormat sdf = new SimpleDateFormat("HH.mm", TimeUtils.currentLocale());
        // With no text (null, or only whitespace) the content bubble is hidden and the time is
        // drawn on the image via imageTimeView.
        if (message.getContent() == null || message.getContent().trim().isEmpty()) {
            holder.contentContainerView.setVisibility(View.GONE);
            holder.imageTimeView.setVisibility(View.VISIBLE);
            holder.imageTimeView.setText(sdf.format(message.getCreatedAt()));
            if (requestBuilder != null) {
                // With a promotion, the promotion buttons follow the image, so only the top
                // corners are rounded. Otherwise the corner type depends on who sent the message,
                // mirrored between outgoing and incoming.
                if (message.getPromotion() != null) {
                    requestBuilder.bitmapTransform(new com.bumptech.glide.load.Transformation[]{
                            new com.bumptech.glide.load.resource.bitmap.CenterCrop(getContext()),
                            new RoundedCornersTransformation(getContext(), cornerRadius, 0, RoundedCornersTransformation.CornerType.TOP),
                    });
                } else {
                    if (message.isSentByMe()) {
                        requestBuilder.bitmapTransform(new com.bumptech.glide.load.Transformation[]{
                                new com.bumptech.glide.load.resource.bitmap.CenterCrop(getContext()),
                                new RoundedCornersTransformation(getContext(), cornerRadius, 0, RoundedCornersTransformation.CornerType.OTHER_BOTTOM_RIGHT),
                        });
                    } else {
                        requestBuilder.bitmapTransform(new com.bumptech.glide.load.Transformation[]{
                                new com.bumptech.glide.load.resource.bitmap.CenterCrop(getContext()),
                                new RoundedCornersTransformation(getContext(), cornerRadius, 0, RoundedCornersTransformation.CornerType.OTHER_BOTTOM_LEFT),
                        });
                    }
                }
            }
        } else {
            holder.contentContainerView.setVisibility(View.VISIBLE);
            holder.contentView.setText(message.getContent());
            Linkify.addLinks(holder.contentView, Linkify.ALL);
            holder.contentTimeView.setText(sdf.format(message.getCreatedAt()));
            holder.imageTimeView.setVisibility(View.GONE);
            // When text follows the image, only the image's top corners are rounded.
            if (requestBuilder != null) {
                requestBuilder.bitmapTransform(new com.bumptech.glide.load.Transformation[]{
                        new com.bumptech.glide.load.resource.bitmap.CenterCrop(getContext()),
                        new RoundedCornersTransformation(getContext(), cornerRadius, 0, RoundedCornersTransformation.CornerType.TOP),
                });
            }
            // The divider appears only when a banner card shares the bubble with text.
            if (message.getBanner() != null) {
                holder.bannerDividerView.setVisibility(View.VISIBLE);
            } else {
                holder.bannerDividerView.setVisibility(View.GONE);
            }
        }

        if (message.getPromotion() != null) {
            holder.promoButtonContainer.setVisibility(View.VISIBLE);
        } else {
            holder.promoButtonContainer.setVisibility(View.GONE);
        }

        // Loading starts only after the transformation has been chosen, because into() begins the
        // request with whatever the builder holds at that moment.
        if (requestBuilder != null) {
            requestBuilder.into(holder.imageView);
        }

        // A null label means the message falls on the same day as the one before it, so no
        // separator is shown.
        String groupLabel = getTimeGroupLabel(message, position);
        if (groupLabel != null) {
            holder.timeGroupView.setVisibility(View.VISIBLE);
            holder.timeGroupView.setText(groupLabel);
        } else {
            holder.timeGroupView.setVisibility(View.GONE);
        }

        // Listeners are rebuilt on every bind because they capture this message; a recycled holder
        // would otherwise act on the message it showed before. Tapping the image of a failed
        // message goes to the item click listener, like tapping the bubble, instead of opening the
        // image.
        holder.imageContainerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!message.isFailed()) {
                    listener.onImageClick(message.getImageUrl(), message.getRatio());
                } else {
                    getItemClickListener().onItemClick(message);
                }
            }
        });

        holder.bannerContainerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onBannerClick(message.getBanner());
            }
        });

        holder.promoCopyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPromotionCopy(message.getPromotion());
            }
        });

        holder.promoApplyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPromotionApply(message.getPromotion());
            }
        });

        // Routed through MessageViewHolder.setOnItemClickListener, so both the bubble and the
        // retry icon report this message.
        holder.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getItemClickListener().onItemClick(message);
            }
        });
    }

    /**
     * Returns a label for the first message and for any message on a different day from the item
     * before it, and null otherwise. When hasNextPage is set, the earlier item is read two
     * positions back instead of one. For example, position 3 compares with getItem(1), and
     * position 1 gives -1, which always yields a label.
     */
    private String getTimeGroupLabel(final Message message, final int position) {
        final Date messageSentAt = message.getCreatedAt();
        final Date previousMessageSentAt;
        int previousMessagePosition = hasNextPage ? position - 2 : position - 1;

        if (previousMessagePosition >= 0) {
            previousMessageSentAt = getItem(previousMessagePosition).getCreatedAt();
        } else {
            previousMessageSentAt = null;
        }

        // A missing earlier item counts as a day change, so the first message always gets a
        // separator.
        return previousMessageSentAt == null || !TimeUtils.isSameDay(messageSentAt, previousMessageSentAt) ? formatDateLabel(messageSentAt) : null;
    }

    /**
     * Today and yesterday become capitalized localized words. Any other day is shown as a
     * two-digit day, abbreviated month and four-digit year in the app's context locale.
     */
    private String formatDateLabel(final Date date) {
        final Calendar msgCalendar = Calendar.getInstance();
        msgCalendar.setTime(date);

        if (TimeUtils.isSameCalendarDay(today, msgCalendar)) {
            return TextFormatter.capitalizeWords(getContext().getString(R.string.today));
        } else if (TimeUtils.isSameCalendarDay(yesterday, msgCalendar)) {
            return TextFormatter.capitalizeWords(getContext().getString(R.string.yesterday));
        } else {
            return new SimpleDateFormat("dd MMM yyyy", PaprikaApplication.getContextLocale(getContext())).format(date);
        }
    }

    /**
     * The page number only decides whether this is the first request; it is not sent to the
     * server. Page 1 sets loading and attaches the scroll listener so that banners on the initial
     * screen are recorded. The request carries size and a cursor: null when nothing is loaded yet,
     * otherwise the id of the first loaded message.
     */
    @Override
    public void fetchData(int page, int size, final OnQueryFinishListener listener) {
        if (page == 1) {
            loading = true;
            attachScrollListener();
        }
        final ConversationRepository repository = PaprikaApi.getRepository(ConversationRepository.class);
        Call<Result<List<Message>>> call;

        if (getObjects().isEmpty()) {
            call = repository.getMessages(conversationId, null, size);
        } else {
            call = repository.getMessages(conversationId, getObjects().get(0).getId(), size);
        }

        // Tracked in calls together with the adapter's other requests.
        calls.add(call);

        call.enqueue(new PaprikaSimpleCallback<List<Message>>() {

            @Override
            public void onSuccess(Call<Result<List<Message>>> call, Response<Result<List<Message>>> response, Result<List<Message>> body, List<Message> objects) {
                listener.success(objects);
            }

            @Override
            public void onNoContent(Call<Result<List<Message>>> call, Response<Result<List<Message>>> response) {
                // An empty response is reported as a success with a null list, not as a failure.
                listener.success(null);
            }

            @Override
            public void onFailure(Call<Result<List<Message>>> call, ApiError error) {
                listener.failed(error);
            }

            @Override
            public void onFailed(Call<Result<List<Message>>> call, Throwable error) {
                // The boolean separates cancellation (true, in onCanceled) from other transport
                // failures (false).
                listener.failed(error, false);
            }

            @Override
            public void onCanceled(Call<Result<List<Message>>> call, Throwable error) {
                super.onCanceled(call, error);
                listener.failed(error, true);
            }
        });
    }

    /**
     * Unlike fetchData, this inserts the results itself before reporting them. The cursor is the
     * last message that has an id.
     */
    public void loadNewMessages(final OnQueryFinishListener<Message> listener) {
        final ConversationRepository repository = PaprikaApi.getRepository(ConversationRepository.class);
        Call<Result<List<Message>>> call = repository.getNewMessages(conversationId, getLastMessageId());
        calls.add(call);
        call.enqueue(new PaprikaSimpleCallback<List<Message>>() {

            @Override
            public void onSuccess(Call<Result<List<Message>>> call, Response<Result<List<Message>>> response, Result<List<Message>> body, List<Message> objects) {
                // The count is taken before appending, so the inserted range starts where the old
                // list ended. For example, with 10 rows and 3 new messages, rows 10 to 12 are
                // inserted and row 9, the old last row, is rebound.
                int itemCount = MessagesAdapter.this.getItemCount();
                MessagesAdapter.this.getObjects().addAll(objects);
                MessagesAdapter.this.notifyItemRangeInserted(itemCount, objects.size());
                // If the old last index is out of range, the exception is printed and swallowed,
                // so the listener still receives the messages.
                try {
                    MessagesAdapter.this.notifyItemChanged(itemCount - 1);
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
                listener.success(objects);
            }

            @Override
            public void onNoContent(Call<Result<List<Message>>> call, Response<Result<List<Message>>> response) {
                listener.success(null);
            }

            @Override
            public void onFailure(Call<Result<List<Message>>> call, ApiError error) {
                listener.failed(error);
            }

            @Override
            public void onFailed(Call<Result<List<Message>>> call, Throwable error) {
                listener.failed(error, false);
            }

            @Override
            public void onCanceled(Call<Result<List<Message>>> call, Throwable error) {
                super.onCanceled(call, error);
                listener.failed(error, true);
            }
        });
    }

    /**
     * Scans backwards and skips messages whose id is null. For ids [a, b, null] it returns b; for
     * an empty list, or one where every id is null, it returns null.
     */
    public String getLastMessageId() {
        for (int i = getObjects().size() - 1; i >= 0; i--) {
            if (getObjects().get(i).getId() != null) {
                return getObjects().get(i).getId();
            }
        }
        return null;
    }

    /**
     * Appends at the end of the list. When this is the first item, the recycled-view pool is
     * cleared and everything is redrawn instead of notifying a single insert. Otherwise the new
     * row is inserted and the row that was previously last is rebound.
     */
    public void addMessage(Message message) {
        getObjects().add(message);
        if (getObjects().size() == 1) {
            recyclerView.getRecycledViewPool().clear();
            notifyDataSetChanged();
        } else {
            notifyItemInserted(getItemCount() - 1);
            notifyItemChanged(getItemCount() - 2);
        }
    }

    /**
     * The listener is created once and reused. Setting loading means the next scroll callbacks
     * record banners even before the user drags.
     */
    public void attachScrollListener() {
        loading = true;

        if (scrollListener == null) {
            scrollListener = new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // Records when dragging starts and when scrolling comes to rest, and skips the
                    // settling phase of a fling. The new state is stored afterwards, so onScrolled
                    // sees it from the next callback on.
                    if (newState != RecyclerView.SCROLL_STATE_SETTLING) {
                        recordVisibleBanners();
                    }

                    scrollState = newState;
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Both conditions can hold together, in which case one callback records twice.
                    // Because ids go into a set, a repeat adds nothing.
                    if (loading) {
                        recordVisibleBanners();
                    }

                    if (scrollState == RecyclerView.SCROLL_STATE_DRAGGING) {
                        recordVisibleBanners();
                    }
                }
            };
        }

        // re-register so the listener is attached only once
        recyclerView.removeOnScrollListener(scrollListener);
        recyclerView.addOnScrollListener(scrollListener);
    }

    /**
     * Requires a LinearLayoutManager. Walks the completely visible positions inclusively, so a
     * range of 4 to 7 checks 4, 5, 6 and 7, and adds the id of each banner found.
     */
    public void recordVisibleBanners() {
        layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int firstVisibleItem = layoutManager.findFirstCompletelyVisibleItemPosition();
        int lastVisibleItem = layoutManager.findLastCompletelyVisibleItemPosition();
        if (firstVisibleItem >= 0 && lastVisibleItem >= 0) {
            for (int itemPos = firstVisibleItem; itemPos <= lastVisibleItem; itemPos++) {
                if (getObject(itemPos) != null) {
                    Banner banner = getObject(itemPos).getBanner();
                    if (banner != null) {
                        shownBannerIds.add(banner.getId());
                    }
                }
            }
            // Once a fully visible range is found, the initial-load phase is over.
            loading = false;
        } else {
            // When no row is completely visible, for example one row taller than the screen, the
            // partially visible range is used. Only the single-row case (first equals last) is
            // recorded. If exactly one of the completely visible positions is -1, nothing is
            // recorded and loading stays as it was.
            if (firstVisibleItem == -1 && lastVisibleItem == -1) {
                int first = layoutManager.findFirstVisibleItemPosition();
                int last = layoutManager.findLastVisibleItemPosition();
                // Rejects the case where both partial positions are -1 (the sum is -2), meaning
                // nothing is laid out at all.
                if (first + last >= 0) {
                    if (first == last && getObject(first) != null) {
                        Banner banner = getObject(first).getBanner();
                        if (banner != null) {
                            shownBannerIds.add(banner.getId());
                        }
                    }
                }
                loading = false;
            }
        }
    }

    /**
     * Returns the adapter's own set, so changes made by the caller also change what the adapter
     * holds.
     */
    public Set<String> getShownBannerIds() {
        return shownBannerIds;
    }

    public void clearShownBannerIds() {
        shownBannerIds.clear();
    }

    /**
     * Callbacks for taps on a message's banner card, its image, and its two promotion buttons.
     */
    public interface OnMessageActionListener {
        void onBannerClick(Banner banner);

        void onPromotionCopy(Promotion promotion);

        void onImageClick(String imageUrl, float imageRatio);

        void onPromotionApply(Promotion promotion);
    }

    /**
     * An inner class, so it can reach the adapter's context through MessagesAdapter.this.
     */
    class MessageViewHolder extends ItemViewHolder {
        @BindView(R.id.message_container)
        View containerView;

        @BindView(R.id.bubble_container)
        RelativeLayout bubbleContainerView;

        @BindView(R.id.message_image_container)
        View imageContainerView;

        @BindView(R.id.message_image)
        ImageView imageView;

        @BindView(R.id.message_image_time)
        TextView imageTimeView;

        @BindView(R.id.message_banner_container)
        ViewGroup bannerContainerView;

        @BindView(R.id.message_banner_image)
        ImageView bannerImageView;

        @BindView(R.id.message_banner_name)
        TextView bannerNameView;

        @BindView(R.id.message_banner_sender)
        TextView bannerSenderView;

        @BindView(R.id.message_banner_info_container)
        View bannerInfoContainer;

        @BindView(R.id.message_banner_info_header)
        TextView bannerInfoHeaderView;

        @BindView(R.id.message_banner_info)
        TextView bannerInfoView;

        @BindView(R.id.message_banner_divider)
        View bannerDividerView;

        @BindView(R.id.message_content_container)
        View contentContainerView;

        @BindView(R.id.message_content)
        TextView contentView;

        @BindView(R.id.message_content_time)
        TextView contentTimeView;

        @BindView(R.id.message_promotion_button_container)
        View promoButtonContainer;

        @BindView(R.id.message_promotion_apply)
        View promoApplyView;

        @BindView(R.id.message_promotion_copy)
        View promoCopyView;

        @BindView(R.id.message_loading)
        View loadingView;

        @BindView(R.id.message_refresh)
        View refreshView;

        @BindView(R.id.message_group_time)
        TextView timeGroupView;

        /**
         * Makes the image square at 70% of the screen width and gives the promotion buttons at
         * least that width. Multiplying before dividing keeps the integer result close, so 1080 px
         * gives 756 and 1079 px gives 755.
         */
        public MessageViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            // The cast requires the image's parent layout to be a FrameLayout.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) imageView.getLayoutParams();
            params.width = DisplayUtils.screenWidth(MessagesAdapter.this.getContext()) * 7 / 10;
            params.height = DisplayUtils.screenWidth(MessagesAdapter.this.getContext()) * 7 / 10;

            promoButtonContainer.setMinimumWidth(DisplayUtils.screenWidth(MessagesAdapter.this.getContext()) * 7 / 10);
        }

        /**
         * The bubble and the retry icon share one handler, so tapping either reports the message.
         */
        @Override
        public void setOnItemClickListener(View.OnClickListener listener) {
            containerView.setOnClickListener(listener);
            refreshView.setOnClickListener(listener);
        }

        /**
         * Every styling property is set in both branches because holders are recycled between
         * outgoing and incoming messages. Outgoing bubbles sit to the right of the refresh icon;
         * incoming ones are aligned to the start.
         */
        public void bindContent(Context context, Message data) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) containerView.getLayoutParams();
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;

            if (data.isSentByMe()) {
                containerView.setLayoutParams(params);
                containerView.setBackgroundResource(R.drawable.outgoing_message_background);
                contentView.setTextColor(ContextCompat.getColor(context, R.color.white));
                contentView.setLinkTextColor(ContextCompat.getColor(context, R.color.white));
                contentTimeView.setTextColor(ContextCompat.getColor(context, R.color.white));
                bannerNameView.setTextColor(ContextCompat.getColor(context, R.color.white));
                bannerSenderView.setTextColor(ContextCompat.getColor(context, R.color.pale_white));
                bannerInfoHeaderView.setTextColor(ContextCompat.getColor(context, R.color.pale_white));
                bannerDividerView.setBackgroundColor(ContextCompat.getColor(context, R.color.pale_white));
                promoButtonContainer.setBackgroundResource(R.drawable.outgoing_message_bottom_white_background);
                bubbleContainerView.setGravity(Gravity.END);
                params.setMargins(0, 0, 0, 0);
                params.addRule(RelativeLayout.RIGHT_OF, R.id.message_refresh);

                // Three outgoing states: pending shows only the spinner, failed shows the bubble
                // and the retry icon, and sent shows the bubble. INVISIBLE keeps the refresh
                // icon's space, which the bubble is positioned against.
                if (!data.isSent()) {
                    if (data.isFailed()) {
                        containerView.setVisibility(View.VISIBLE);
                        loadingView.setVisibility(View.GONE);
                        refreshView.setVisibility(View.VISIBLE);
                    } else {
                        timeGroupView.setVisibility(View.GONE);
                        containerView.setVisibility(View.GONE);
                        loadingView.setVisibility(View.VISIBLE);
                        refreshView.setVisibility(View.INVISIBLE);
                    }
                } else {
                    containerView.setVisibility(View.VISIBLE);
                    loadingView.setVisibility(View.GONE);
                    refreshView.setVisibility(View.INVISIBLE);
                }

            } else {
                containerView.setLayoutParams(params);
                containerView.setBackgroundResource(R.drawable.incoming_message_background);
                contentView.setTextColor(ContextCompat.getColor(context, R.color.paprika_dark_text_color));
                contentView.setLinkTextColor(ContextCompat.getColor(context, R.color.paprika_dark_text_color));
                contentTimeView.setTextColor(ContextCompat.getColor(context, R.color.paprika_dark_text_color));
                bannerNameView.setTextColor(ContextCompat.getColor(context, R.color.paprika_dark_text_color));
                bannerSenderView.setTextColor(ContextCompat.getColor(context, R.color.paprika_default_text_color));
                bannerInfoHeaderView.setTextColor(ContextCompat.getColor(context, R.color.paprika_default_text_color));
                bannerDividerView.setBackgroundColor(ContextCompat.getColor(context, R.color.paprika_default_text_color));
                promoButtonContainer.setBackgroundResource(R.drawable.incoming_message_bottom_white_background);
                bubbleContainerView.setGravity(Gravity.START);
                // The 40 dp end margin stops an incoming bubble from reaching the right edge.
                params.setMargins(0, 0, (int) DisplayUtils.dpToPx(40.0F, MessagesAdapter.this.getContext()), 0);
                // Passing 0 removes the RIGHT_OF rule that an earlier outgoing bind may have left
                // on these shared layout params.
                params.addRule(RelativeLayout.RIGHT_OF, 0);
                containerView.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
                refreshView.setVisibility(View.GONE);
            }

            Linkify.addLinks(contentView, Linkify.ALL);
        }

        /**
         * Sets the bubble to full width. bindMessage calls this after bindContent, so this width
         * replaces the WRAP_CONTENT set there. The banner image is loaded through
         * Glide.with(context), not through the adapter's imageLoader.
         */
        public void bindBanner(Context context, Banner banner) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) containerView.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;

            Glide.with(context).load(banner.getImageUrl()).into(bannerImageView);

            bannerNameView.setText(banner.getName());
            if (banner.getBy() != null) {
                bannerSenderView.setVisibility(View.VISIBLE);
                bannerSenderView.setText(banner.getBy());
            } else {
                bannerSenderView.setVisibility(View.GONE);
            }

            Voucher voucher = banner.getVoucher();

            // The show type selects the price line. A price range shows a "starts from" header
            // with the promo price. A fixed price shows the original price struck through in muted
            // colour above the promo price. Points and original-price types show only one value
            // without a header. Any other type hides the block. getShowType must not be null,
            // since equals is called on its result.
            if (voucher != null) {
                bannerInfoContainer.setVisibility(View.VISIBLE);
                bannerInfoHeaderView.setVisibility(View.VISIBLE);
                bannerInfoView.setVisibility(View.VISIBLE);
                if (voucher.getShowType().equals(Voucher.SHOW_TYPE_PRICE) && voucher.isPriceRange()) {
                    bannerInfoHeaderView.setText(MessagesAdapter.this.getContext().getText(R.string.starts_from));
                    bannerInfoView.setText(TextFormatter.formatRupiah(banner.getVoucher().getPromoPrice()));
                } else if (voucher.getShowType().equals(Voucher.SHOW_TYPE_PRICE) && !voucher.isPriceRange()) {
                    SpannableString spannableString = new SpannableString(TextFormatter.formatRupiah(voucher.getOriginalPrice()));
                    spannableString.setSpan(new StrikethroughSpan(), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    bannerInfoHeaderView.setText(spannableString, TextView.BufferType.SPANNABLE);
                    // The muted colour lasts only until the next bindContent, which resets this
                    // header's colour for the sender on every bind.
                    bannerInfoHeaderView.setTextColor(ContextCompat.getColor(context, R.color.muted));
                    bannerInfoView.setText(TextFormatter.formatRupiah(banner.getVoucher().getPromoPrice()));
                } else if (voucher.getShowType().equals(Voucher.SHOW_TYPE_POINT)) {
                    bannerInfoHeaderView.setVisibility(View.GONE);
                    bannerInfoView.setText(TextFormatter.formatRupiah(banner.getVoucher().getPoints()));
                } else if (voucher.getShowType().equals(Voucher.SHOW_TYPE_ORIGINAL)) {
                    bannerInfoHeaderView.setVisibility(View.GONE);
                    bannerInfoView.setText(TextFormatter.formatRupiah(banner.getVoucher().getOriginalPrice()));
                } else {
                    bannerInfoContainer.setVisibility(View.GONE);
                }
            } else {
                bannerInfoContainer.setVisibility(View.GONE);
            }
        }
    }
}
