/*
 * Pages through the comments of one post for a signed-in user: fetchData requests comments after
 * the last loaded one, and on success hands them to a CommentStatusLoader created for the same
 * post, which receives the query listener and so completes the page itself. Rows show avatar,
 * name, formatted time and message, and the delete control appears only on deletable comments;
 * tapping it forwards the Comment to the shared item click listener. Every network call, including
 * the status request, goes into the inherited calls list.
 */
package id.paprika.paprika.adapter.query;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.RequestManager;

import id.paprika.paprika.R;
import id.paprika.paprika.api.PaprikaApi;
import id.paprika.paprika.api.PaprikaApiRecyclerAdapter;
import id.paprika.paprika.api.PaprikaSimpleCallback;
import id.paprika.paprika.api.exception.ApiError;
import id.paprika.paprika.api.model.Comment;
import id.paprika.paprika.api.model.PaprikaObjectInterface;
import id.paprika.paprika.api.model.User;
import id.paprika.paprika.api.model.result.Result;
import id.paprika.paprika.api.repository.PostRepository;
import id.paprika.paprika.helper.ItemViewHolder;
import id.paprika.paprika.helper.TimeUtils;
import id.paprika.paprika.service.CommentStatusLoader;
import id.paprika.paprika.view.EmptyView;
import id.paprika.paprika.view.ErrorView;
import id.paprika.paprika.view.LogoImageView;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class CommentAdapter extends PaprikaApiRecyclerAdapter {
    private RequestManager requestManager;
    private String postId;
    /**
     * One loader per adapter, built for postId in the constructor.
     */
    private CommentStatusLoader commentService;

    @Override
    public void onBindItemViewHolder(ItemViewHolder viewHolder, PaprikaObjectInterface obj, int position) {
        bindComment(viewHolder, (Comment) obj, position);
    }

    public CommentAdapter(Context context, String postId, RequestManager requestManager) {
        super(context);
        this.postId = postId;
        this.requestManager = requestManager;
        commentService = new CommentStatusLoader(postId);
        setHideIfEmpty(true);
    }

    /**
     * Page and pageSize are not used; the cursor comes from the last object the adapter already
     * holds.
     */
    @Override
    public void fetchData(int page, int pageSize, final OnQueryFinishListener listener) {
        if (User.getCurrentUser() != null) {
            PostRepository postRepository = PaprikaApi.getRepository(PostRepository.class);
            // Page after the id of the last loaded comment
            Call<Result<List<Comment>>> call = getObjects().isEmpty()
                    ? postRepository.getComments(postId, null)
                    : postRepository.getComments(postId, ((Comment) getObjects().get(getObjects().size() - 1)).getId());
            // For a first page the cursor is null; if the loaded comments end with one whose id is
            // X, the next request passes X.
            calls.add(call);
            call.enqueue(new PaprikaSimpleCallback<List<Comment>>() {
                @Override
                public void onSuccess(Call<Result<List<Comment>>> call, Response<Result<List<Comment>>> response, Result<List<Comment>> obj, List<Comment> items) {
                    handleComments(call, response, obj, items);
                }

                public void handleComments(final Call<Result<List<Comment>>> call, final Response<Result<List<Comment>>> response, final Result<List<Comment>> obj, final List<Comment> comments) {
                    // The query listener is not called here; it is passed to loadCommentStatuses,
                    // and the call that method returns is tracked with the others.
                    calls.add(commentService.loadCommentStatuses(comments, listener));
                }

                @Override
                public void onNoContent(Call<Result<List<Comment>>> call, Response<Result<List<Comment>>> response) {
                    listener.success(null);
                }

                // Failure paths mirror the other adapters: ApiError goes to failed(error), other
                // throwables to failed(t, false), and cancellations to failed(t, true) after the
                // base callback's own handling.
                @Override
                public void onFailure(Call<Result<List<Comment>>> call, ApiError error) {
                    listener.failed(error);
                }

                @Override
                public void onFailed(Call<Result<List<Comment>>> call, Throwable t) {
                    listener.failed(t, false);
                }

                @Override
                public void onCanceled(Call<Result<List<Comment>>> call, Throwable t) {
                    super.onCanceled(call, t);
                    listener.failed(t, true);
                }
            });
        } else {
            // Without a signed-in user no request is made and the listener receives null at once.
            listener.success(null);
        }
    }

    @Override
    public ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return new CommentViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_comment, parent, false));
    }

    /**
     * Only the delete control gets a click listener here, not the whole row; it passes the Comment
     * to the shared item click listener.
     */
    public void bindComment(ItemViewHolder viewHolder, final Comment comment, int position) {
        final CommentViewHolder view = (CommentViewHolder) viewHolder;
        view.bind(getContext(), comment, requestManager);
        view.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getItemClickListener().onItemClick(comment);
            }
        });
    }

    @Override
    protected void onBindErrorViewHolder(ErrorView errorView) {

    }

    @Override
    protected void onBindEmptyViewHolder(EmptyView emptyView) {

    }

    protected class CommentViewHolder extends ItemViewHolder {

        @BindView(R.id.comment_profile_picture)
        protected LogoImageView profilePictureView;

        @BindView(R.id.comment_name)
        protected TextView nameView;

        @BindView(R.id.comment_message)
        protected TextView messageView;

        @BindView(R.id.comment_time)
        protected TextView timeView;

        @BindView(R.id.comment_delete)
        protected View deleteView;

        public CommentViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bind(Context context, Comment comment, RequestManager requestManager) {
            profilePictureView.load(requestManager, comment.getImageUrl(), comment.getName());
            nameView.setText(comment.getName());
            // Timestamp shown as two-digit day, abbreviated month and four-digit year, using the
            // adapter context.
            timeView.setText(TimeUtils.formatTimestamp(context, comment.getCreatedAt(), "dd MMM yyyy"));
            messageView.setText(comment.getComment());
            // GONE rather than INVISIBLE, so a non-deletable comment leaves no empty space; both
            // branches are set because holders are reused.
            if (comment.isDeletable()) {
                deleteView.setVisibility(View.VISIBLE);
            } else {
                deleteView.setVisibility(View.GONE);
            }
        }
    }
}
