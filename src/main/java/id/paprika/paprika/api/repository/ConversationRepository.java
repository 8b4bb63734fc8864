/*
 * Declares the Retrofit calls for member conversations: syncing the list, paging and polling
 * messages, opening a conversation with an outlet or outlet group, marking messages read,
 * archiving, and sending a message. Most calls hit paths under me/conversations and return either
 * data in a Result or a status.
 */
package id.paprika.paprika.api.repository;

import id.paprika.paprika.api.model.Conversation;
import id.paprika.paprika.api.model.Message;
import id.paprika.paprika.api.model.StatusResponse;
import id.paprika.paprika.api.model.result.ConversationResult;
import id.paprika.paprika.api.model.result.Result;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ConversationRepository {

	/**
	 * archived is a primitive int, so it is always sent; a null lastSyncedAt drops that parameter.
	 */
	@GET("me/conversations")
	Call<ConversationResult> getConversations(
			@Query("lastSyncedAt") String lastSyncedAt,
			@Query("archived") int archived);

	@GET("me/conversations/{id}/messages")
	Call<Result<List<Message>>> getMessages(
			@Path("id") String conversationId,
			@Query("maxId") String maxId,
			@Query("limit") int limit);


	/**
	 * Uses the same endpoint as getMessages, but bounds the results by minId instead of maxId and
	 * sends no limit.
	 */
	@GET("me/conversations/{id}/messages")
	Call<Result<List<Message>>> getNewMessages(
			@Path("id") String conversationId,
			@Query("minId") String minId);

	/**
	 * Both conversation lookups POST to me/conversations; only the form field, outlet or
	 * outletGroup, selects the other party.
	 */
	@FormUrlEncoded
	@POST("me/conversations")
	Call<Result<Conversation>> getConversation(@Field("outlet") String outletId);

	@FormUrlEncoded
	@POST("me/conversations")
	Call<Result<Conversation>> getOutletGroupConversation(@Field("outletGroup") String outletGroupId);

	@POST("me/conversations/reads")
	Call<Result<StatusResponse>> readAllMessages();

	@FormUrlEncoded
	@POST("me/conversations/{id}/messages/reads")
	Call<Result<StatusResponse>> readMessage(
			@Path("id") String conversationId,
			@Field("maxId") String maxId);

	@POST("me/conversations/archives")
	Call<Result<StatusResponse>> archiveAllMessages();

	/**
	 * The content part is named in its annotation, while imagePart carries its own name. Retrofit
	 * skips a null part, so a message can be sent without an image.
	 */
	@Multipart
	@POST("me/conversations/{id}/messages")
	Call<Result<Message>> sendMessage(
			@Path("id") String conversationId,
			@Part("content") RequestBody contentPart,
			@Part MultipartBody.Part imagePart
	);
}
