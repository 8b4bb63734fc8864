/*
 * Fetches one page by slug; Retrofit URL-encodes the slug into the pages/{slug} path.
 */
package id.paprika.paprika.api.repository;

import id.paprika.paprika.api.model.Page;
import id.paprika.paprika.api.model.result.Result;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface PageRepository {
	@GET("pages/{slug}")
	Call<Result<Page>> getPage(@Path("slug") String slugPage);
}
