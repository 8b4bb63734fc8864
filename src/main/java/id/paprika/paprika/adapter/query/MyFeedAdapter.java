/*
 * Loads the signed-in user's feed of posts using cursor paging. The first load sends no cursor,
 * and later loads send the id of the last post already held. A successful page is passed to
 * service.loadPostStatuses, which reports to the listener, and both calls go into calls. Without a
 * user the listener gets a null success, and the empty view then offers a login link. With a user,
 * the empty view shows the empty-feed text without a link.
 */
package id.paprika.paprika.adapter.query;

import android.content.Context;
import android.view.View;

import com.bumptech.glide.RequestManager;

import id.paprika.paprika.R;
import id.paprika.paprika.api.PaprikaApi;
import id.paprika.paprika.api.PaprikaSimpleCallback;
import id.paprika.paprika.api.exception.ApiError;
import id.paprika.paprika.api.model.Post;
import id.paprika.paprika.api.model.Region;
import id.paprika.paprika.api.model.User;
import id.paprika.paprika.api.model.result.Result;
import id.paprika.paprika.api.repository.PostRepository;
import id.paprika.paprika.view.EmptyView;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class MyFeedAdapter extends PostAdapter {

    public MyFeedAdapter(Context context, RequestManager imageLoader) {
        super(context, imageLoader);
    }

    @Override
    public void fetchData(final int limit, final int offset, final OnQueryFinishListener listener) {
        if (User.getCurrentUser() != null) {
            PostRepository postRepository = PaprikaApi.getRepository(PostRepository.class);

            Call<Result<List<Post>>> result = null;
            // Example: with 20 posts loaded, the id of the object at index 19 is sent as the
            // cursor, and an empty list sends null. The cast requires every loaded object to be a
            // Post.
            if (getObjects().isEmpty()) {
                result = postRepository.getMyFeed(null, Region.getCurrentRegion(getContext()));
            } else {
                Post lastPost = (Post) getObjects().get(getObjects().size() - 1);
                result = postRepository.getMyFeed(lastPost.getId(), Region.getCurrentRegion(getContext()));
            }

            calls.add(result);
            result.enqueue(new PaprikaSimpleCallback<List<Post>>() {
                @Override
                public void onSuccess(Call<Result<List<Post>>> call, Response<Result<List<Post>>> response, Result<List<Post>> result, List<Post> posts) {
                    addFeedPosts(call, response, result, posts);
                }

                public void addFeedPosts(Call<Result<List<Post>>> call, Response<Result<List<Post>>> response, Result<List<Post>> result, List<Post> posts) {
                    // Posts reach the listener through service.loadPostStatuses, whose call is tracked
                    // with the request above.
                    calls.add(service.loadPostStatuses(posts, listener));
                }

                @Override
                public void onNoContent(Call<Result<List<Post>>> call, Response<Result<List<Post>>> response) {
                    // An empty page is reported as a null success.
                    listener.success(null);
                }

                @Override
                public void onFailure(Call<Result<List<Post>>> call, ApiError error) {
                    listener.failed(error);
                }

                @Override
                public void onFailed(Call<Result<List<Post>>> call, Throwable t) {
                    // false marks the failure as not canceled.
                    listener.failed(t, false);
                }
            });
        } else {
            // With no signed-in user no request is made, and the listener gets a null success, the
            // same as for no content.
            listener.success(null);
        }
    }

    @Override
    protected void onBindEmptyViewHolder(EmptyView emptyViewHolder) {
        super.onBindEmptyViewHolder(emptyViewHolder);

        emptyViewHolder.setHeader(getContext().getString(R.string.empty_my_feed_header));
        emptyViewHolder.setMessage(getContext().getString(R.string.empty_my_feed_message));
        // Sign-in is checked at bind time, so the link reflects the user at the moment the empty
        // view is bound.
        if (User.getCurrentUser() == null) {
            emptyViewHolder.setLink(getContext().getString(R.string.login));
            emptyViewHolder.setLinkAction(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getEmptyClickListener().onEmptyClick();
                }
            });
        } else {
            // For signed-in users the link is hidden explicitly, since there is nothing to log in
            // to.
            emptyViewHolder.setShowLink(false);
        }
    }
}
