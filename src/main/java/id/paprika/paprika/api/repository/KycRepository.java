/*
 * Declares one multipart Retrofit POST that uploads an identity image, a selfie and the ID type.
 * The two image parts carry their own part names, and only kycIDType is named in the annotation.
 */
package id.paprika.paprika.api.repository;

import id.paprika.paprika.api.model.User;
import id.paprika.paprika.api.model.result.Result;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface KycRepository {

	@Multipart
	@POST("me/kycs")
	Call<Result<User>> verifyIdentity(
			@Part MultipartBody.Part identityImagePart,
			@Part MultipartBody.Part selfieImagePart,
			@Part("kycIDType") RequestBody kycIdType);
}
