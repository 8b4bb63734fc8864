/*
 * Loads slides by type and region; the filter argument fills the type query, and null values are
 * omitted.
 */
package id.paprika.paprika.api.repository;

import id.paprika.paprika.api.model.Slide;
import id.paprika.paprika.api.model.result.Result;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface SlideRepository {
	@GET("slides")
	Call<Result<List<Slide>>> getSlides(@Query("type") String filter, @Query("region") String region);
}
