/*
 * Fetches per-post status for the signed-in user and writes the liked and deletable flags onto the
 * matching posts. loadPostStatuses builds a positional id map, fetchPostStatuses enqueues the
 * override-posts request, and the callback either merges the statuses into the same post list or
 * reports failure to the listener. When signed out, nothing is requested and the posts come back
 * unchanged.
 */
package id.paprika.paprika.service;

import id.paprika.paprika.api.PaprikaApi;
import id.paprika.paprika.api.PaprikaApiRecyclerAdapter;
import id.paprika.paprika.api.PaprikaSimpleCallback;
import id.paprika.paprika.api.exception.ApiError;
import id.paprika.paprika.api.model.Post;
import id.paprika.paprika.api.model.PostStatus;
import id.paprika.paprika.api.model.User;
import id.paprika.paprika.api.model.result.Result;
import id.paprika.paprika.api.repository.PostRepository;

import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class PostStatusLoader {
	/**
	 * Returns null without sending a request when no user is signed in; otherwise the call is
	 * returned already enqueued.
	 */
	private Call<Result<List<PostStatus>>> fetchPostStatuses(HashMap<String, String> postIds, PaprikaSimpleCallback<List<PostStatus>> callback) {
		Call<Result<List<PostStatus>>> postCall = null;
		if (User.getCurrentUser() != null) {
			postCall = PaprikaApi.getRepository(PostRepository.class).overridePosts(postIds);
			postCall.enqueue(callback);
		}
		return postCall;
	}

	/**
	 * The signed-out branch calls the listener synchronously and returns null. The boolean passed
	 * to failed is true only when the call was canceled.
	 */
	public Call<Result<List<PostStatus>>> loadPostStatuses(final List<Post> posts, final PaprikaApiRecyclerAdapter.OnQueryFinishListener<Post> listener) {
		Call<Result<List<PostStatus>>> call = null;
		if (User.getCurrentUser() != null) {
			call = fetchPostStatuses(buildIdsMap(posts), new PaprikaSimpleCallback<List<PostStatus>>() {
				@Override public void onSuccess(Call<Result<List<PostStatus>>> call, Response<Result<List<PostStatus>>> response, Result<List<PostStatus>> result, List<PostStatus> data) {
					listener.success(applyPostStatuses(posts, data));
				}

				@Override public void onNoContent(Call<Result<List<PostStatus>>> call, Response<Result<List<PostStatus>>> response) {
					listener.success(posts);
				}

				@Override public void onFailure(Call<Result<List<PostStatus>>> call, ApiError apiError) {
					listener.failed(apiError);
				}

				@Override public void onFailed(Call<Result<List<PostStatus>>> call, Throwable t) {
					listener.failed(t, false);
				}

				@Override public void onCanceled(Call<Result<List<PostStatus>>> call, Throwable t) {
					super.onCanceled(call, t);
					listener.failed(t, true);
				}
			});
		} else {
			listener.success(posts);
		}

		return call;
	}

	/**
	 * Keys are list positions, e.g. posts "p1" and "p2" become ids[0]=p1 and ids[1]=p2.
	 */
	private HashMap<String, String> buildIdsMap(List<Post> posts) {
		HashMap<String, String> ids = new HashMap<>();
		for (Post post : posts) {
			ids.put("ids[" + posts.indexOf(post) + "]", post.getId());
		}

		return ids;
	}

	/**
	 * Both flags are overwritten together from the same status. Posts without a matching status
	 * are left as they were, and the same list is returned.
	 */
	private List<Post> applyPostStatuses(List<Post> posts, List<PostStatus> statuses) {
		for (PostStatus perStatus : statuses) {
			for (Post post : posts) {
				if (post.getId().equals(perStatus.getPostId())) {
					post.setLiked(perStatus.isLiked());
					post.setDeletable(perStatus.isDeletable());
				}
			}
		}
		return posts;
	}
}
