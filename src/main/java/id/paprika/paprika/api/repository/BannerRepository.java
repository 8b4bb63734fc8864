/*
 * Declares the Retrofit calls for offers: listing and searching them, fetching one, loving or
 * unloving it, recording a view and reading the member's status for it. In the listing calls,
 * String parameters and the boxed Double coordinates are left out of the request when null, while
 * int and boolean values are always sent.
 */
package id.paprika.paprika.api.repository;

import id.paprika.paprika.api.model.Banner;
import id.paprika.paprika.api.model.BannerStatus;
import id.paprika.paprika.api.model.StatusResponse;
import id.paprika.paprika.api.model.result.BannerResult;
import id.paprika.paprika.api.model.result.Result;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface BannerRepository {

	/**
	 * Queries the member's own offers and sends filters[loved] as true or false, along with page
	 * and limit.
	 */
	@GET("me/offers")
	Call<BannerResult> getLovedBanners(
			@Query("page") int page,
			@Query("limit") int limit,
			@Query("region") String region,
			@Query("filters[loved]") boolean loved,
			@Query("token") String token);

	/**
	 * Each entry of filters becomes an extra query parameter beside the named ones. Retrofit
	 * rejects a null map, key or value with an IllegalArgumentException.
	 */
	@GET("offers")
	Call<BannerResult> getBannersWithFilter(
			@Query("region") String region,
			@Query("q") String queryTerm,
			@Query("category") String category,
			@Query("sort") String sort,
			@Query("long") Double longitude,
			@Query("lat") Double latitude,
			@Query("token") String token,
			@QueryMap Map<String, String> filters,
			@Query("limit") int limit,
			@Query("page") int page);

	/**
	 * Takes the same parameters as getBannersWithFilter but sends them form-encoded in a POST body
	 * to offers/searches, and gets back a status rather than a banner list.
	 */
	@FormUrlEncoded
	@POST("offers/searches")
	Call<Result<StatusResponse>> postBannersWithFilter(
			@Field("region") String region,
			@Field("q") String queryTerm,
			@Field("category") String category,
			@Field("sort") String sort,
			@Field("long") Double longitude,
			@Field("lat") Double latitude,
			@Field("token") String token,
			@FieldMap Map<String, String> filters,
			@Field("limit") int limit,
			@Field("page") int page);

	@GET("me/offers")
	Call<BannerResult> getMyBannersWithFilter(
			@Query("region") String region,
			@Query("q") String queryTerm,
			@Query("category") String category,
			@Query("sort") String sort,
			@Query("long") Double longitude,
			@Query("lat") Double latitude,
			@Query("token") String token,
			@QueryMap Map<String, String> filters,
			@Query("limit") int limit,
			@Query("page") int page);

	@GET("offers/{id}")
	Call<Result<Banner>> getBanner(@Path("id") String bannerId);

	/**
	 * loveBanner and unloveBanner use the same path and differ only in POST versus DELETE.
	 */
	@POST("offers/{id}/loves")
	Call<Result<Banner>> loveBanner(@Path("id") String bannerId);

	@DELETE("offers/{id}/loves")
	Call<Result<Banner>> unloveBanner(@Path("id") String bannerId);

	/**
	 * Posts a view for one offer; a null recommendation field is left out of the form body.
	 */
	@FormUrlEncoded
	@POST("offers/{id}/views")
	Call<Result<StatusResponse>> viewBanner(
			@Path("id") String bannerId,
			@Field("recommendation") String recommendation);

	@GET("me/offers/{id}/status")
	Call<Result<BannerStatus>> getBannerStatus(@Path("id") String bannerId);
}
