/*
 * Declares one Retrofit GET that loads the category list for a region; a null region is left out
 * of the query.
 */
package id.paprika.paprika.api.repository;

import id.paprika.paprika.api.model.Category;
import id.paprika.paprika.api.model.result.Result;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface CategoryRepository {

	@GET("categories")
	Call<Result<List<Category>>> getCategories(@Query("region") String region);

}
