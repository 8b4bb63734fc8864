/*
 * Declares one Retrofit GET that loads the full facility list, with no parameters.
 */
package id.paprika.paprika.api.repository;

import id.paprika.paprika.api.model.Facility;
import id.paprika.paprika.api.model.result.Result;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;

public interface FacilityRepository {

	@GET("facilities")
	Call<Result<List<Facility>>> getFacilities();

}
