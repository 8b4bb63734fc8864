/*
 * Declares two Retrofit GET calls for badge data, one for banners and one for posts. Each sends a
 * region and a last-sync string, and Retrofit omits either query parameter when its value is null.
 */
package id.paprika.paprika.api.repository;

import id.paprika.paprika.api.model.Badge;
import id.paprika.paprika.api.model.result.Result;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface BadgeRepository {

    @GET("badges/banner")
    Call<Result<Badge>> getAvailablePromoBadge(@Query("region") String region, @Query("last") String lastSyncDate);

    @GET("badges/post")
    Call<Result<Badge>> getPostBadge(@Query("region") String region, @Query("last") String lastSyncDate);
}
