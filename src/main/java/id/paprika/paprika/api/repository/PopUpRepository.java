/*
 * Asks for the current pop-up for a region; a null region drops the query parameter.
 */
package id.paprika.paprika.api.repository;

import id.paprika.paprika.api.model.PopUp;
import id.paprika.paprika.api.model.result.Result;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface PopUpRepository {

	@GET("popups/current")
	Call<Result<PopUp>> getPopUp(@Query("region") String region);
}
