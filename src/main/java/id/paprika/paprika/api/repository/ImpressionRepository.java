/*
 * Declares two Retrofit POST calls that report impressions, one for banners and one for outlets.
 * Each sends its object as the request body through the converter the Retrofit instance is built
 * with.
 */
package id.paprika.paprika.api.repository;

import id.paprika.paprika.api.model.BannerImpressions;
import id.paprika.paprika.api.model.Impressions;
import id.paprika.paprika.api.model.StatusResponse;
import id.paprika.paprika.api.model.result.Result;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface ImpressionRepository {

    @POST("banners/impressions")
    Call<Result<StatusResponse>> bannerImpression(@Body BannerImpressions impressions);

    @POST("outlets/impressions")
    Call<Result<StatusResponse>> outletImpression(@Body Impressions impressions);
}
