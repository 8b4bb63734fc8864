/*
 * Lists conversations in a recycler list built on the shared API recycler adapter: fetchData
 * delivers items to a query-finish listener, and the create/bind methods turn each item into a
 * row. In normal mode it shows the locally stored conversations and refreshes them through a
 * request. In archived mode it instead delivers the list parsed from a repository response. Every
 * started call is added to the inherited calls collection, and a change listener on the stored
 * results redraws the list whenever storage changes.
 */
package id.paprika.paprika.adapter.query;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.RequestManager;

import id.paprika.paprika.ApiCallback;
import id.paprika.paprika.R;
import id.paprika.paprika.api.PaprikaApi;
import id.paprika.paprika.api.PaprikaApiRecyclerAdapter;
import id.paprika.paprika.api.exception.ApiError;
import id.paprika.paprika.api.model.Conversation;
import id.paprika.paprika.api.model.PaprikaObjectInterface;
import id.paprika.paprika.api.model.User;
import id.paprika.paprika.api.model.result.ConversationResult;
import id.paprika.paprika.api.model.result.Result;
import id.paprika.paprika.api.repository.ConversationRepository;
import id.paprika.paprika.helper.ItemViewHolder;
import id.paprika.paprika.helper.TimeUtils;
import id.paprika.paprika.view.EmptyView;
import id.paprika.paprika.view.ErrorView;
import id.paprika.paprika.view.LogoImageView;

import io.realm.RealmChangeListener;
import io.realm.RealmResults;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class ConversationAdapter extends PaprikaApiRecyclerAdapter {

    /**
     * Live query results over all stored conversations; the non-archived fetch delivers this same
     * object, and the change listener watches it.
     */
    private RealmResults<Conversation> conversations;
    private RequestManager imageLoader;
    /**
     * Chooses both the data source in fetchData and the texts of the empty state.
     */
    private boolean archived;

    public ConversationAdapter(Context context, RequestManager imageLoader, boolean archived) {
        super(context);
        this.archived = archived;
        this.conversations = Conversation.getAllConversation();
        // The callback given here redraws every row whenever the collection changes, including
        // when it becomes empty.
        this.conversations.addChangeListener(new RealmChangeListener<RealmResults<Conversation>>() {
            @Override
            public void onChange(RealmResults<Conversation> conversations) {
                notifyDataSetChanged();
            }
        });
        this.imageLoader = imageLoader;
    }

    @Override
    public void fetchData(int page, int pageSize, OnQueryFinishListener queryFinishListener) {
        if (User.getCurrentUser() != null) {
            // When stored results exist, the listener gets them at once, before the refresh
            // finishes, so one fetch can report success twice: now and again in succeed().
            if (!conversations.isEmpty() && !archived) queryFinishListener.success(conversations);
            if (archived) {
                // Archived conversations
                Call<ConversationResult> call = PaprikaApi.getRepository(ConversationRepository.class).getConversations(null, 1);
                call.enqueue(new ApiCallback<ConversationResult, List<Conversation>>() {

                    @Override
                    public void onSuccess(Call<ConversationResult> call, Response<ConversationResult> response, ConversationResult result, List<Conversation> object) {
                        deliverConversations(call, response, result, object);
                    }

                    // Hands over the list parsed from the response, not the stored results held in
                    // conversations.
                    public void deliverConversations(Call<ConversationResult> call, Response<ConversationResult> response, ConversationResult result, List<Conversation> object) {
                        queryFinishListener.success(object);
                    }

                    @Override
                    public void onNoContent(Call<ConversationResult> call, Response<ConversationResult> response) {
                        // An empty response counts as a success with null rather than as a
                        // failure, the same value given when no user is signed in.
                        queryFinishListener.success(null);
                    }

                    @Override
                    public void onFailure(Call<ConversationResult> call, ApiError error) {
                        queryFinishListener.failed(error);
                    }

                    @Override
                    public void onFailed(Call<ConversationResult> call, Throwable t) {
                        queryFinishListener.failed(t, false);
                    }

                    @Override
                    public void onCanceled(Call<ConversationResult> call, Throwable t) {
                        // The callback's own cancel handling runs first; the listener then gets
                        // the canceled flag as true, while onFailed passes false.
                        super.onCanceled(call, t);
                        queryFinishListener.failed(t, true);
                    }
                });
                calls.add(call);
            } else {
                Call<ConversationResult> call = Conversation.fetchAllConversationsAsync(new Conversation.OnConversationsLoadedCallback() {
                    @Override
                    public void succeed() {
                        // The fetch reports only completion, so the listener receives the same
                        // stored results object again, now reflecting what storage holds.
                        queryFinishListener.success(conversations);
                    }

                    @Override
                    public void failed(ApiError error) {
                        queryFinishListener.failed(error);
                    }

                    @Override
                    public void failed(Throwable t, boolean isCanceled) {
                        queryFinishListener.failed(t, isCanceled);
                    }
                });

                this.calls.add(call);
            }
        } else {
            // Without a signed-in user no request starts and no call is tracked; the listener just
            // gets success with null.
            queryFinishListener.success(null);
        }
    }

    @Override
    public void onBindItemViewHolder(ItemViewHolder holder, PaprikaObjectInterface object, int position) {
        Conversation conversation = (Conversation) object;
        bindConversation(holder, conversation, position);
    }

    @Override
    public ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return new ConversationViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_conversation, parent, false));
    }

    /**
     * Every view state is set on each bind, visible or hidden alike, because a recycled holder
     * keeps whatever the previous conversation left on it.
     */
    public void bindConversation(ItemViewHolder viewHolder, final Conversation conversation, int position) {
        ConversationViewHolder holder = (ConversationViewHolder) viewHolder;
        conversation.loadImage(imageLoader, holder.logoView);
        holder.nameView.setText(conversation.getName());
        holder.dateView.setText(TimeUtils.formatChatTime(getContext(), conversation.getDate()));

        // Banner and image messages get an icon and a hint; any other type hides the icon and
        // clears the text. equals is called on getMessageType, so that value must not be null.
        if (conversation.getMessageType().equals(Conversation.TYPE_BANNER)) {
            holder.messageTypeView.setVisibility(View.VISIBLE);
            holder.messageTypeView.setImageResource(R.drawable.icon_offer);
            holder.messageView.setText(R.string.message_type_offer_hint);
        } else if (conversation.getMessageType().equals(Conversation.TYPE_IMAGE)) {
            holder.messageTypeView.setVisibility(View.VISIBLE);
            holder.messageTypeView.setImageResource(R.drawable.ic_pick_image);
            holder.messageView.setText(R.string.message_type_image_hint);
        } else {
            holder.messageTypeView.setVisibility(View.GONE);
            holder.messageView.setText(null);
        }

        // A non-null message replaces the hint set above. For example, an image message with text
        // "hi" shows the image icon next to "hi"; with a null message it shows the image hint.
        if (conversation.getMessage() != null) holder.messageView.setText(conversation.getMessage());
        if (conversation.getUnreadsCount() > 0) {
            holder.badgeView.setVisibility(View.VISIBLE);
            holder.badgeView.setText(String.valueOf(conversation.getUnreadsCount()));
            holder.dateView.setTextColor(ContextCompat.getColor(getContext(), R.color.highlighted));
        } else {
            // INVISIBLE keeps the badge's space in the layout, so the row does not reflow between
            // read and unread states.
            holder.badgeView.setVisibility(View.INVISIBLE);
            holder.dateView.setTextColor(ContextCompat.getColor(getContext(), R.color.paprika_default_text_color));
        }

        // The listener is replaced on each bind so that a recycled row reports the conversation it
        // now shows.
        holder.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getItemClickListener().onItemClick(conversation);
            }
        });
    }

    @Override
    protected void onBindErrorViewHolder(ErrorView holder) {

    }

    /**
     * Only header and message depend on the archived flag; the icon is the same for both.
     */
    @Override
    protected void onBindEmptyViewHolder(EmptyView holder) {
        holder.setIcon(R.drawable.empty_conversation_icon);
        if (!archived) {
            holder.setHeader(getContext().getString(R.string.no_conversations));
            holder.setMessage(getContext().getString(R.string.no_conversations_msg));
        } else {
            holder.setHeader(getContext().getString(R.string.no_archived_conversations));
            holder.setMessage(getContext().getString(R.string.no_archived_conversations_msg));
        }

    }

    /**
     * ButterKnife.bind in the constructor fills the annotated fields, so they are set before any
     * bind call reads them.
     */
    class ConversationViewHolder extends ItemViewHolder {
        @BindView(R.id.conversation_logo) LogoImageView logoView;
        @BindView(R.id.conversation_name) TextView nameView;
        @BindView(R.id.conversation_last_message_type) ImageView messageTypeView;
        @BindView(R.id.conversation_last_message) TextView messageView;
        @BindView(R.id.conversation_time) TextView dateView;
        @BindView(R.id.conversation_badge) TextView badgeView;

        public ConversationViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
