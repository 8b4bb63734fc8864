/*
 * Declares Retrofit calls that list collections by region and type, and that page through the
 * banners or outlets inside one collection by its id. The two item calls differ only in path
 * segment and result type. Their limit and page are primitives, so both are always sent.
 */
package id.paprika.paprika.api.repository;

import id.paprika.paprika.api.model.result.BannerCollectionItemResult;
import id.paprika.paprika.api.model.result.CollectionsResult;
import id.paprika.paprika.api.model.result.OutletCollectionItemResult;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface CollectionRepository {
    @GET("collections")
    Call<CollectionsResult> getCollections(@Query("region") String region, @Query("type") String type);

    @GET("collections/{id}/banners")
    Call<BannerCollectionItemResult> getBannerCollections(@Path("id") String collectionId, @Query("region") String region, @Query("limit") int limit, @Query("page") int page);

    @GET("collections/{id}/outlets")
    Call<OutletCollectionItemResult> getOutletCollections(@Path("id") String collectionId, @Query("region") String region, @Query("limit") int limit, @Query("page") int page);
}
