/*
 * Declares the Retrofit endpoints for outlet listing, search, detail, views, reviews, related and
 * recommended outlets, and outlet banners. Each method yields a Call that sends nothing until it
 * is executed or enqueued. Paths carry no leading slash, so they resolve under the configured base
 * URL. The outlet filter set is sent as query parameters on the GET and as form fields on the
 * POST.
 */
package id.paprika.paprika.api.repository;

import id.paprika.paprika.api.model.Outlet;
import id.paprika.paprika.api.model.StatusResponse;
import id.paprika.paprika.api.model.result.BannerResult;
import id.paprika.paprika.api.model.result.OutletResult;
import id.paprika.paprika.api.model.result.Result;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface OutletRepository {
	/**
	 * Boxed filter arguments left null are dropped from the URL, but limit and page are primitives
	 * and are always sent. Each options entry is appended as an extra query parameter, and a null
	 * value in that map makes Retrofit reject the call.
	 */
	@GET("outlets")
	Call<OutletResult> getOutletWithFilter(@Query("region") String region, @Query("q") String q,
												  @Query("category") String category, @Query("sort") String sort,
												  @Query("long") Double coorLong, @Query("lat") Double coorLat,
												  @Query("token") String token, @QueryMap Map<String, String> options,
												  @Query("limit") int limit, @Query("page") int page);

	/**
	 * Sends the same filter set as getOutletWithFilter, but as form fields in the request body,
	 * and returns only a status instead of outlets.
	 */
	@FormUrlEncoded
	@POST("outlets/searches")
	Call<Result<StatusResponse>> postOutletWithFilter(@Field("region") String region, @Field("q") String q,
										   @Field("category") String category, @Field("sort") String sort,
										   @Field("long") Double coorLong, @Field("lat") Double coorLat,
										   @Field("token") String token, @FieldMap Map<String, String> options,
										   @Field("limit") int limit, @Field("page") int page);

	/**
	 * The fixed select=override query stays in the URL, and the options entries are added after
	 * it.
	 */
	@GET("me/outlets?select=override")
	Call<Result<List<Outlet>>> overrideOutlets(@QueryMap Map<String, String> options);

	@FormUrlEncoded
	@POST("outlets/{id}/views")
	Call<Result<StatusResponse>> viewOutlet(@Path("id") String id, @Field("recommendation") String recommendation);

	@GET("outlets/{id}")
	Call<Result<Outlet>> get(@Path("id") String id);

	@GET("outlets/{id}/related")
	Call<OutletResult> getRelatedOutlets(@Path("id") String id, @Query("limit") int limit);

	@FormUrlEncoded
	@POST("outlets/{id}/reviews")
	Call<Result<Outlet>> reviewOutlet(@Path("id") String id, @Field("transaction") String trxId, @Field("review[rating]") int rating, @Field("review[comment]") String comment);

	/**
	 * Both path ids are filled in, and rating and comment use the same bracketed review keys as
	 * reviewOutlet.
	 */
	@FormUrlEncoded
	@POST("outlets/{id}/reviews/{review_id}")
	Call<Result<Outlet>> editReview(@Path("id") String outletId, @Path("review_id") String reviewId, @Field("transaction") String trxId, @Field("review[rating]") int rating, @Field("review[comment]") String comment);

	@GET("outlets?select=conversation")
	Call<Result<List<Outlet>>> searchOutletsForConversation(@Query("q") String q, @Query("region") String region);

	@GET("recommendations/{id}/outlets")
	Call<Result<List<Outlet>>> getRecommendationOutlets(@Path("id") String recommendationId, @Query("page") int page, @Query("limit") int limit);

	@GET("me/recommendations/outlets")
	Call<OutletResult> getHomeRecommendation(@Query("page") int page, @Query("limit") int limit, @Query("token") String token, @Query("region") String region);

	@GET("banners")
	Call<BannerResult> getOutletBanners(@Query("outlet") String outletId);
}
