/*
 * Fetches per-comment status for the signed-in user and copies each status's deletable flag onto
 * the matching comments. loadCommentStatuses builds a positional id map, fetchCommentStatuses
 * enqueues the override-comments request for the post id given at construction, and the callback
 * either merges the statuses into the same comment list or reports failure to the listener. With
 * no signed-in user, nothing is requested and the list is handed back unchanged.
 */
package id.paprika.paprika.service;

import id.paprika.paprika.api.PaprikaApi;
import id.paprika.paprika.api.PaprikaApiRecyclerAdapter;
import id.paprika.paprika.api.PaprikaSimpleCallback;
import id.paprika.paprika.api.exception.ApiError;
import id.paprika.paprika.api.model.Comment;
import id.paprika.paprika.api.model.CommentStatus;
import id.paprika.paprika.api.model.User;
import id.paprika.paprika.api.model.result.Result;
import id.paprika.paprika.api.repository.PostRepository;

import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class CommentStatusLoader {
	private String postId;

	public CommentStatusLoader(String postId) {
		this.postId = postId;
	}

	/**
	 * Returns null without sending anything when no user is signed in; otherwise the returned call
	 * has already been enqueued.
	 */
	private Call<Result<List<CommentStatus>>> fetchCommentStatuses(HashMap<String, String> commentIds, PaprikaSimpleCallback<List<CommentStatus>> callback) {
		Call<Result<List<CommentStatus>>> statusCall = null;
		if (User.getCurrentUser() != null) {
			statusCall = PaprikaApi.getRepository(PostRepository.class).overrideComments(postId, commentIds);
			statusCall.enqueue(callback);
		}
		return statusCall;
	}

	/**
	 * When signed out, the listener is called synchronously with the untouched list and null is
	 * returned; otherwise it is called later from the callback. The boolean passed to failed is
	 * true only on the cancellation path.
	 */
	public Call<Result<List<CommentStatus>>> loadCommentStatuses(final List<Comment> comments, final PaprikaApiRecyclerAdapter.OnQueryFinishListener<Comment> listener) {
		Call<Result<List<CommentStatus>>> call = null;
		if (User.getCurrentUser() != null) {
			call = fetchCommentStatuses(buildIdsMap(comments), new PaprikaSimpleCallback<List<CommentStatus>>() {
				@Override public void onSuccess(Call<Result<List<CommentStatus>>> call, Response<Result<List<CommentStatus>>> response, Result<List<CommentStatus>> result, List<CommentStatus> data) {
					listener.success(applyCommentStatuses(comments, data));
				}

				@Override public void onNoContent(Call<Result<List<CommentStatus>>> call, Response<Result<List<CommentStatus>>> response) {
					listener.success(comments);
				}

				@Override public void onFailure(Call<Result<List<CommentStatus>>> call, ApiError apiError) {
					listener.failed(apiError);
				}

				@Override public void onFailed(Call<Result<List<CommentStatus>>> call, Throwable t) {
					listener.failed(t, false);
				}

				@Override public void onCanceled(Call<Result<List<CommentStatus>>> call, Throwable t) {
					super.onCanceled(call, t);
					listener.failed(t, true);
				}
			});
		} else {
			listener.success(comments);
		}

		return call;
	}

	/**
	 * Builds form keys from each comment's position in the list, e.g. comments with ids "a" and
	 * "b" give ids[0]=a and ids[1]=b.
	 */
	private HashMap<String, String> buildIdsMap(List<Comment> comments) {
		HashMap<String, String> ids = new HashMap<>();
		for (Comment comment : comments) {
			ids.put("ids[" + comments.indexOf(comment) + "]", comment.getId());
		}

		return ids;
	}

	/**
	 * Mutates the given comments in place and returns the same list. A comment with no matching
	 * status keeps its current deletable flag, and if several statuses share an id the last one
	 * wins.
	 */
	private List<Comment> applyCommentStatuses(List<Comment> comments, List<CommentStatus> statuses) {
		for (CommentStatus perStatus : statuses) {
			for (Comment comment : comments) {
				if (comment.getId().equals(perStatus.getCommentId())) {
					comment.setDeletable(perStatus.isDeletable());
				}
			}
		}
		return comments;
	}
}
