/*
 * Exchanges a username and password for a Token by posting them form-encoded as _username and
 * _password to login_check.
 */
package id.paprika.paprika.api.repository;

import id.paprika.paprika.api.model.Token;
import id.paprika.paprika.api.model.result.Result;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface TokenRepository {
	@POST("login_check")
	@FormUrlEncoded
	Call<Result<Token>> createToken(@Field("_username") String username, @Field("_password") String password);
}
