/*
 * Shows a post's comments in a dialog, with the post itself as the list header, and lets the user
 * add comments, delete them and like the post from there. It starts from either a loaded Post or
 * just a post id. loadPost and loadComments then run side by side, each setting its own flag, and
 * showContentIfReady swaps the loading view for content only once both flags are set. Errors reach
 * the loading view only while either load is still pending, and its retry button reruns both
 * loads. Sending waits for both flags, because it needs the post's id and the adapter list to
 * insert into.
 */
package id.paprika.paprika.view;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;

import id.paprika.paprika.R;
import id.paprika.paprika.ShowOutletActivity;
import id.paprika.paprika.adapter.query.CommentAdapter;
import id.paprika.paprika.adapter.query.PostAdapter;
import id.paprika.paprika.api.PaprikaApi;
import id.paprika.paprika.api.PaprikaApiRecyclerAdapter;
import id.paprika.paprika.api.PaprikaSimpleCallback;
import id.paprika.paprika.api.exception.ApiError;
import id.paprika.paprika.api.model.Comment;
import id.paprika.paprika.api.model.Outlet;
import id.paprika.paprika.api.model.PaprikaObjectInterface;
import id.paprika.paprika.api.model.Post;
import id.paprika.paprika.api.model.result.Result;
import id.paprika.paprika.api.repository.PostRepository;
import id.paprika.paprika.base.BaseActivity;
import id.paprika.paprika.helper.ErrorMessages;
import id.paprika.paprika.helper.ItemViewHolder;
import id.paprika.paprika.service.Analytics;

import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class CommentDialog extends Dialog {
    @BindView(R.id.comment_close) protected View closeView;
    @BindView(R.id.loading_view) protected LoadingView loadingView;
    @BindView(R.id.comment_list) protected RecyclerView commentsView;
    @BindView(R.id.comment_input) protected EditText inputView;
    @BindView(R.id.comment_send) protected View sendView;

    /**
     * Repository used for posting comments; the other calls fetch their own from PaprikaApi.
     */
    private PostRepository repository;
    private BaseActivity activity;
    private String source;
    /**
     * Either given at construction or filled in by loadPost; postId is used only while post is
     * still null.
     */
    private Post post;
    private String postId;
    private CommentAdapter adapter;
    /**
     * Both flags gate showContentIfReady, showError and sendComment; neither is cleared once set.
     */
    private boolean postLoaded;
    private boolean commentsLoaded;

    public CommentDialog(BaseActivity activity, Post post, String source) {
        super(activity);

        setup(activity, post, null, source);
    }

    public CommentDialog(BaseActivity activity, String postId, String source) {
        super(activity);

        setup(activity, null, postId, source);
    }

    private void setup(BaseActivity activity, Post post, String postId, String source) {
        // This must come before setContentView, since Android rejects window feature requests
        // after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(activity, android.R.color.transparent)));
        setContentView(R.layout.dialog_comments);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Binding follows setContentView so the annotated ids resolve against the inflated comment
        // layout.
        ButterKnife.bind(this);
        repository = PaprikaApi.getRepository(PostRepository.class);

        this.activity = activity;
        this.post = post;
        this.postId = postId;
        this.source = source;
        
        commentsView.setLayoutManager(new LinearLayoutManager(activity));
        
        loadingView.setErrorClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry refetches the post if it is still missing and reloads the comments.
                loadPost();
                loadComments();
            }
        });

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        sendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendComment();
            }
        });

        loadPost();
        loadComments();
    }

    private void loadPost() {
        // With only an id the post is fetched; when a Post was supplied, the flag is set at once.
        if (post == null) {
            PaprikaApi.getRepository(PostRepository.class).getPost(postId).enqueue(new PaprikaSimpleCallback<Post>() {
                @Override
                public void onSuccess(Call<Result<Post>> call, Response<Result<Post>> response, Result<Post> result, Post object) {
                    post = object;
                    postLoaded = true;
                    showContentIfReady();
                }

                @Override
                public void onNoContent(Call call, Response response) {

                }

                @Override
                public void onFailure(Call call, ApiError apiError) {
                    // API errors reach the loading view with type 1, and other failures such as
                    // network ones with type 0.
                    showError(ErrorMessages.getErrorMessage(activity, apiError), 1);
                }

                @Override
                public void onFailed(Call call, Throwable t) {
                    showError(ErrorMessages.getErrorMessage(activity, t), 0);
                }
            });
        } else {
            postLoaded = true;
            showContentIfReady();
        }
    }
    
    private void loadComments() {
        // Puts the loading view back in its initial state before every load, retries included.
        loadingView.reset();

        // The adapter and its listeners are built once; a retry reuses the adapter and only asks
        // for objects again.
        if (adapter == null) {
            // When built from an id, post is still null here because enqueue returns before the
            // response arrives, so the raw id is used.
            adapter = new CommentAdapter(getContext(), post != null ? post.getId() : postId, Glide.with(activity));
            adapter.addOnQueryLoadListener(new PaprikaApiRecyclerAdapter.OnQueryLoadListener<Comment>() {
                @Override
                public void onLoading() {

                }

                @Override
                public void onSuccess(List<Comment> objects) {
                    // Each successful load sets the flag; later calls only show the content again
                    // and rebuild the header.
                    commentsLoaded = true;
                    showContentIfReady();
                }

                @Override
                public void onFailure(Throwable throwable, boolean append) {
                    if (throwable instanceof ApiError) {
                        showError(activity.getErrorMessage((ApiError)throwable), 1);
                    } else {
                        showError(activity.getErrorMessage(throwable), 0);
                    }
                }
            });
            adapter.setItemClickListener(new PaprikaApiRecyclerAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(PaprikaObjectInterface po) {
                    // Tapping a comment asks for confirmation before deleting it; the No button
                    // only dismisses the prompt.
                    confirmDelete((Comment)po);
                }

                public void confirmDelete(final Comment comment) {
                    final CustomDialog dialog = new CustomDialog(getContext());
                    dialog.setMessage(getContext().getString(R.string.delete_comment_message));

                    dialog.setShowNegativeButton(true);
                    dialog.setPositiveButton(getContext().getString(R.string.yes), new CustomDialog.DialogAction() {
                        @Override
                        public void onAction() {
                            deleteComment(post.getId(), comment);
                        }
                    });
                    dialog.setNegativeButton(getContext().getString(R.string.no), new CustomDialog.DialogAction() {
                        @Override
                        public void onAction() {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            });
            // Keeps the header, which holds the post, visible even when there are no comments.
            adapter.setShowHeaderWhenEmpty(true);
        }
        commentsView.setAdapter(adapter);
        adapter.setInfiniteLoadTo(commentsView);
        adapter.loadObjects();
    }

    private void sendComment() {
        String comment = inputView.getText().toString();

        // Empty text is ignored, and so are sends before both loads finish, since post and the
        // adapter list are used below.
        if (!comment.isEmpty() && postLoaded && commentsLoaded) {
            activity.showMessageRes(R.string.loading);

            repository.postComment(post.getId(), comment).enqueue(new PaprikaSimpleCallback<Comment>() {
                @Override
                public void onSuccess(Call<Result<Comment>> call, Response<Result<Comment>> response, Result<Comment> result, Comment object) {
                    activity.hideLoading();
                    activity.hideKeyboard();

                    inputView.setText(null);

                    if (adapter != null) {
                        // The user's new comment is marked deletable, put at the top and scrolled
                        // to, with no reload of the list.
                        object.setDeletable(true);
                        adapter.getObjects().add(0, object);
                        adapter.notifyDataSetChanged();

                        commentsView.smoothScrollToPosition(0);
                    }
                }

                @Override
                public void onNoContent(Call call, Response response) {
                    activity.hideLoading();
                    activity.hideKeyboard();

                    inputView.setText(null);
                }

                @Override
                public void onFailure(Call call, ApiError apiError) {
                    activity.hideLoading();
                    activity.showApiError(apiError);
                }

                @Override
                public void onFailed(Call call, Throwable t) {
                    activity.hideLoading();
                    activity.showThrowableError(t);
                }
            });
        }
    }

    private void deleteComment(String postId, final Comment comment) {
        activity.showMessageRes(R.string.loading);
        PaprikaApi.getRepository(PostRepository.class).deleteComment(postId, comment.getId()).enqueue(new PaprikaSimpleCallback<Comment>() {
            @Override
            public void onSuccess(Call<Result<Comment>> call, Response<Result<Comment>> response, Result<Comment> result, Comment object) {
                activity.hideLoading();

                // Removal goes by the tapped Comment object itself; the success and no-content
                // paths both remove it.
                adapter.getObjects().remove(comment);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onNoContent(Call call, Response response) {
                activity.hideLoading();

                adapter.getObjects().remove(comment);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Call call, ApiError apiError) {
                activity.hideLoading();
                activity.showApiError(apiError);
            }

            @Override
            public void onFailed(Call call, Throwable t) {
                activity.hideLoading();
                activity.showThrowableError(t);
            }
        });
    }

    /**
     * Installs the post as the list header, and does nothing until both post and adapter exist;
     * each call sets a new HeaderView.
     */
    public void updateHeader() {
        if (post != null && adapter != null) {
            adapter.setHeaderView(new PaprikaApiRecyclerAdapter.HeaderView() {
                @Override
                public ItemViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
                    return new PostAdapter.PostViewHolder(
                            activity,
                            LayoutInflater.from(parent.getContext()).inflate(R.layout.item_post, parent, false)
                    );
                }

                @Override
                public void onBindHeaderViewHolder(ItemViewHolder viewHolder, Object object, int position) {
                    final PostAdapter.PostViewHolder postViewHolder = (PostAdapter.PostViewHolder)viewHolder;
                    PostAdapter.PostActionListener actionListener = new PostAdapter.PostActionListener() {
                        @Override
                        public void onOutletClick(Outlet outlet) {
                            ShowOutletActivity.start(getContext(), outlet, getContext().getString(R.string.track_property_show_outlet_source_show_comments));
                        }

                        @Override
                        public void onDeleteClick(Post post) {

                        }
                    };
                    postViewHolder.bindPost(getContext(), post, Glide.with(activity), actionListener);
                    postViewHolder.likeContainerView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            PostRepository repository = PaprikaApi.getRepository(PostRepository.class);

                            // Likes update optimistically: the count and state change on screen
                            // now, and the callback confirms or reverts. E.g. 10 likes, not liked:
                            // the view shows 11 liked at once; on failure it returns to 10 not
                            // liked, and on success the post's count becomes 11.
                            if (!post.isLiked()) {
                                repository.likePost(post.getId()).enqueue(createLikeCallback(post, post.getLikesCount(), postViewHolder, true));
                                postViewHolder.updateLikes(getContext(), post.getLikesCount() + 1, true);
                            } else {
                                repository.unlikePost(post.getId()).enqueue(createLikeCallback(post, post.getLikesCount(), postViewHolder, false));
                                postViewHolder.updateLikes(getContext(), post.getLikesCount() - 1, false);
                            }
                        }
                    });

                    // The post header's delete control is hidden, and onDeleteClick above does
                    // nothing.
                    postViewHolder.deleteView.setVisibility(View.GONE);
                }

                // currentLikes is the count before the click, so every outcome is computed from it
                // rather than from the already changed display.
                protected PaprikaSimpleCallback<Post> createLikeCallback(final Post post, final int currentLikes, final PostAdapter.PostViewHolder viewHolder, final boolean newLikeStatus) {
                    return new PaprikaSimpleCallback<Post>() {
                        @Override
                        public void onSuccess(Call<Result<Post>> call, Response<Result<Post>> response, Result<Post> result, Post object) {
                            post.setLiked(newLikeStatus);
                            // The model changes only after the server accepts, so post matches the
                            // server for the next toggle.
                            post.setLikesCount(post.getLikesCount() + (newLikeStatus ? 1 : -1));
                            viewHolder.updateLikes(getContext(), currentLikes + (newLikeStatus ? 1 : -1), newLikeStatus);
                        }

                        @Override
                        public void onNoContent(Call call, Response response) {
                            post.setLiked(newLikeStatus);
                            post.setLikesCount(post.getLikesCount() + (newLikeStatus ? 1 : -1));
                            viewHolder.updateLikes(getContext(), currentLikes + (newLikeStatus ? 1 : -1), newLikeStatus);
                        }

                        @Override
                        public void onFailure(Call call, ApiError apiError) {
                            // The model was never touched on failure, so the old count and the
                            // opposite of the requested state put the view back.
                            viewHolder.updateLikes(getContext(), currentLikes, !newLikeStatus);
                        }

                        @Override
                        public void onFailed(Call call, Throwable t) {
                            viewHolder.updateLikes(getContext(), currentLikes, !newLikeStatus);
                        }
                    };
                }
            });
        }
    }

    private void showContentIfReady() {
        // Both load paths call this; whichever finishes second shows the content and builds the
        // header.
        if (postLoaded && commentsLoaded) {
            loadingView.showContent();
            updateHeader();
        }
    }

    private void showError(String message, int type) {
        // Once both loads have succeeded, later errors, such as a failing extra page, no longer
        // replace the content with the error view.
        if (!postLoaded || !commentsLoaded) {
            loadingView.showError(message, type);
        }
    }

    @Override
    public void show() {
        super.show();
        // Set after show so the window resizes above the keyboard and the input stays visible.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // Log
        HashMap<String, Object> properties = new HashMap<>();
        // Tags the screen-view event with where the dialog was opened from.
        properties.put("Source", source);
        Analytics.logEventWithProperties(
                getContext().getString(R.string.track_screen_show_comments),
                properties,
                Analytics.Type.ALL
        );
    }
}
