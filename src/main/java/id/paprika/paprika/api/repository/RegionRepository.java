/*
 * Lists regions; getCity uses the same endpoint with a fixed _level=1 query built into the path.
 */
package id.paprika.paprika.api.repository;

import id.paprika.paprika.api.model.Region;
import id.paprika.paprika.api.model.result.Result;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;

public interface RegionRepository {
	@GET("regions")
	Call<Result<List<Region>>> getRegions();

	@GET("regions?_level=1")
	Call<Result<List<Region>>> getCity();
}
