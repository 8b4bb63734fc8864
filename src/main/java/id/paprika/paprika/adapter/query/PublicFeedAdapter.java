/*
 * Loads the public post feed for the current region, using the id of the last loaded post as a
 * cursor instead of a page number. fetchData picks the cursor, adds the Call to calls and enqueues
 * it. On success the posts and the listener are passed to service.loadPostStatuses, and the Call
 * it returns is tracked as well, so the listener is completed there. No content maps to success
 * with null, and errors map to failed. The empty view gets public-feed text on top of the parent's
 * setup.
 */
package id.paprika.paprika.adapter.query;

import android.content.Context;

import com.bumptech.glide.RequestManager;

import id.paprika.paprika.R;
import id.paprika.paprika.api.PaprikaApi;
import id.paprika.paprika.api.PaprikaApiRecyclerAdapter;
import id.paprika.paprika.api.PaprikaSimpleCallback;
import id.paprika.paprika.api.exception.ApiError;
import id.paprika.paprika.api.model.Post;
import id.paprika.paprika.api.model.Region;
import id.paprika.paprika.api.model.result.Result;
import id.paprika.paprika.api.repository.PostRepository;
import id.paprika.paprika.view.EmptyView;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class PublicFeedAdapter extends PostAdapter {

    public PublicFeedAdapter(Context context, RequestManager glide){
        super(context, glide);
    }

    @Override
    public void fetchData(int currentPage, final int count, final PaprikaApiRecyclerAdapter.OnQueryFinishListener queryFinishListener) {
        PostRepository pr = PaprikaApi.getRepository(PostRepository.class);

        // Page by the id of the last loaded post
        final Call<Result<List<Post>>> call;
        // With no posts loaded the cursor is null, which asks for the first page. Otherwise the
        // last loaded object is cast to Post, so every loaded object must be a Post. currentPage
        // and count are never sent.
        if (getObjects().isEmpty())
            call = pr.getPublicFeed(null, Region.getCurrentRegion(getContext()));
        else call = pr.getPublicFeed(((Post) getObjects().get(getObjects().size() - 1)).getId(),
                                     Region.getCurrentRegion(getContext()));

        calls.add(call);

        call.enqueue(new PaprikaSimpleCallback<List<Post>>() {
            @Override
            public void onSuccess(Call<Result<List<Post>>> call, Response<Result<List<Post>>> response, Result<List<Post>>  body, List<Post> data) {
                handleSuccess(call, response, body, data);
            }

            public void handleSuccess(Call<Result<List<Post>>> call, Response<Result<List<Post>>> response, Result<List<Post>>  body, List<Post> data) {
                // The listener goes to service.loadPostStatuses instead of being called here. The call that
                // process returns is also added to calls.
                calls.add(service.loadPostStatuses(data, queryFinishListener));
            }

            @Override
            public void onNoContent(Call<Result<List<Post>>> call, Response<Result<List<Post>>> response) {
                // No content ends the load as a success with a null list.
                queryFinishListener.success(null);
            }

            @Override
            public void onFailure(Call<Result<List<Post>>> call, ApiError error) {
                queryFinishListener.failed(error);
            }

            // There is no onCanceled override here, so cancellation is left to
            // PaprikaSimpleCallback's own handling.
            @Override
            public void onFailed(Call<Result<List<Post>>> call, Throwable t) {
                // The false flag marks this failure as not a cancellation.
                queryFinishListener.failed(t, false);
            }
        });
    }

    @Override
    protected void onBindEmptyViewHolder(EmptyView holder) {
        // The parent setup runs first, so the header and message set below replace anything it set
        // for those two fields.
        super.onBindEmptyViewHolder(holder);

        holder.setHeader(getContext().getString(R.string.empty_public_feed_header));
        holder.setMessage(getContext().getString(R.string.empty_public_feed_message));
    }
}
