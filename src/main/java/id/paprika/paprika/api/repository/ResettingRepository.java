/*
 * Three form POSTs under resetting, and each carries the username. resetPinRequest sends only the
 * username, resetPinVerification adds a code, and resetPin sends the code together with a new
 * password.
 */
package id.paprika.paprika.api.repository;

import id.paprika.paprika.api.model.ForgotPasswordResponse;
import id.paprika.paprika.api.model.StatusResponse;
import id.paprika.paprika.api.model.result.Result;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ResettingRepository {
	@FormUrlEncoded
	@POST("resetting")
	Call<Result<ForgotPasswordResponse>> resetPinRequest(@Field("username") String username);

	@FormUrlEncoded
	@POST("resetting/validations")
	Call<Result<StatusResponse>> resetPinVerification(@Field("username") String username, @Field("code") String code);

	@FormUrlEncoded
	@POST("resetting/password")
	Call<Result<StatusResponse>> resetPin(@Field("username") String username, @Field("code") String code, @Field("password") String password);
}
