/*
 * Covers the social feed: personal and public post lists, post creation and removal, likes,
 * comments, and status lookups for the user's posts and for comments on a post. The feed and
 * comment lists take a minId query, which is omitted when it is null.
 */
package id.paprika.paprika.api.repository;

import id.paprika.paprika.api.model.Comment;
import id.paprika.paprika.api.model.CommentStatus;
import id.paprika.paprika.api.model.Post;
import id.paprika.paprika.api.model.PostStatus;
import id.paprika.paprika.api.model.result.Result;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface PostRepository {
	@GET("me/posts")
	Call<Result<List<Post>>> getMyFeed(@Query("minId") String minId, @Query("region") String region);

	@GET("posts")
	Call<Result<List<Post>>> getPublicFeed(@Query("minId") String minId, @Query("region") String region);

	@FormUrlEncoded
	@POST("posts")
	Call<Result<Post>> createPost(@Field("mood") String mood, @Field("message") String message, @Field("transaction") String trxId);

	@GET("posts/{id}")
	Call<Result<Post>> getPost(@Path("id") String id);

	@DELETE("posts/{id}")
	Call<Result<Post>> deletePost(@Path("id") String id);

	/**
	 * Liking and unliking share one path, with POST to add and DELETE to remove. The POST declares
	 * no body, so Retrofit sends an empty one.
	 */
	@POST("posts/{id}/likes")
	Call<Result<Post>> likePost(@Path("id") String id);

	@DELETE("posts/{id}/likes")
	Call<Result<Post>> unlikePost(@Path("id") String id);

	@GET("posts/{id}/comments")
	Call<Result<List<Comment>>> getComments(@Path("id") String id, @Query("minId") String minId);

	@FormUrlEncoded
	@POST("posts/{id}/comments")
	Call<Result<Comment>> postComment(@Path("id") String id, @Field("comment") String comment);

	@DELETE("posts/{id}/comments/{commentId}")
	Call<Result<Comment>> deleteComment(@Path("id") String id, @Path("commentId") String commentId);

	/**
	 * Each entry in options becomes a query parameter, and a null key or value makes Retrofit
	 * reject the call.
	 */
	@GET("me/posts/statuses")
	Call<Result<List<PostStatus>>> overridePosts(@QueryMap Map<String, String> options);

	@GET("me/posts/{id}/comments/statuses")
	Call<Result<List<CommentStatus>>> overrideComments(@Path("id") String id, @QueryMap Map<String, String> options);
}
