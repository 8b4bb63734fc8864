/*
 * Posts the device position to me/locations. lat, long and accuracy are primitives, so all three
 * are always sent, each in its String form.
 */
package id.paprika.paprika.api.repository;

import id.paprika.paprika.api.model.UserLocation;
import id.paprika.paprika.api.model.result.Result;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface UserLocationRepository {

	@FormUrlEncoded
	@POST("me/locations")
	Call<Result<UserLocation>> storeLocation(@Field("lat") double lat,
	                                         @Field("long") double lng,
	                                         @Field("accuracy") float accuracy);
}
