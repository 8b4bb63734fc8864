/*
 * Sends the running version code as an int query to android/versioncodes/current; because it is a
 * primitive, it is always sent.
 */
package id.paprika.paprika.api.repository;

import id.paprika.paprika.api.model.Version;
import id.paprika.paprika.api.model.result.Result;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface VersionRepository {

	@GET("android/versioncodes/current")
	Call<Result<Version>> getCurrentVersionCode(@Query("version") int version);
}
