/*
 * Covers account calls: Facebook login, profile reads and updates, profile picture upload, phone
 * number verification and change, registration and its validation steps, push player ids, forced
 * updates and region choice. Registration and profile forms use bracketed keys such as
 * paprika_registration[email], while the validation and force-update calls use flat keys.
 */
package id.paprika.paprika.api.repository;

import id.paprika.paprika.api.model.StatusResponse;
import id.paprika.paprika.api.model.Token;
import id.paprika.paprika.api.model.User;
import id.paprika.paprika.api.model.UserPhoneNumber;
import id.paprika.paprika.api.model.result.Result;
import id.paprika.paprika.api.model.result.UserResult;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Query;

public interface UserRepository {

	/**
	 * The access token goes in the query string, not the body; with no fields, the POST is sent
	 * with an empty body.
	 */
	@POST("users/facebooks")
	Call<Result<Token>> loginWithFacebook(@Query("access_token") String accessToken);

	/**
	 * The trailing slash is kept in the relative URL, so the request targets me/ rather than me.
	 */
	@GET("me/")
	Call<Result<User>> getMe();

	@FormUrlEncoded
	@POST("me/profile")
	Call<Result<User>> putProfile(@Field("paprika_profile[name]") String name,
								  @Field("paprika_profile[email]") String email,
								  @Field("paprika_profile[gender]") String gender,
								  @Field("paprika_profile[birthday]") String birthday);

	/**
	 * This is sent as a PUT, unlike the POST used by register. The two PIN arguments fill
	 * plainPassword[first] and plainPassword[second], and either one passed as null is dropped
	 * from the body.
	 */
	@FormUrlEncoded
	@PUT("me/complete-registration")
	Call<Result<User>> completeRegistration(
			@Field("paprika_complete_registration[email]") String email,
			@Field("paprika_complete_registration[plainPassword][first]") String pin1,
			@Field("paprika_complete_registration[plainPassword][second]") String pin2,
			@Field("paprika_complete_registration[name]") String name
			, @Field("paprika_complete_registration[gender]") String gender,
			@Field("paprika_complete_registration[birthday]") String birthday,
			@Field("paprika_complete_registration[referrer]") String referrer,
			@Field("paprika_complete_registration[region]") String region,
			@Field("paprika_complete_registration[platform]") String platform);

	/**
	 * The part name closes its own quote and adds a filename attribute, so the Content-Disposition
	 * header carries the name picture and a fixed file name. The RequestBody supplies the image
	 * bytes and their media type.
	 */
	@Multipart
	@POST("me/picture")
	Call<Result<User>> putProfilePicture(@Part("picture\"; filename=\"PaprikaProfilePicture.jpg\" ") RequestBody picture);

	@FormUrlEncoded
	@POST("me/phonenumber")
	Call<Result<User>> changePhoneNumber(@Field("phonenumber") String phoneNumber);

	@FormUrlEncoded
	@POST("users/verifications/requests")
	Call<Result<UserPhoneNumber>> registerRequestVerificationCode(@Field("phonenumber") String phoneNumber);

	/**
	 * Returns a UserResult rather than a Result<User> and sends the account password along with
	 * the code.
	 */
	@FormUrlEncoded
	@POST("me/phonenumber/verifications")
	Call<UserResult> verifyChanges(@Field("code") String code,
								   @Field("password") String password);

	@FormUrlEncoded
	@POST("users/verifications")
	Call<Result<UserPhoneNumber>> registerVerifyPhoneNumber(
			@Field("phonenumber") String phoneNumber, @Field("code") String code);

	@FormUrlEncoded
	@POST("users/validations?type=profile")
	Call<Result<StatusResponse>> registerValidateUserProfile(
			@Field("name") String name, @Field("gender") String gender,
			@Field("birthday") String birthday, @Field("referrer") String referrer);

	/**
	 * The two password arguments are sent as plainPassword[first] and plainPassword[second].
	 * Unlike register, the email key has no bracketed prefix here.
	 */
	@FormUrlEncoded
	@POST("users/validations")
	Call<Result<StatusResponse>> registerValidateUser(@Field("email")String email,
			@Field("plainPassword[first]")String password1, @Field("plainPassword[second]")String password2);

	/**
	 * Unlike completeRegistration, this form adds a verificationToken field and returns a Token
	 * instead of a User.
	 */
	@FormUrlEncoded
	@POST("users")
	Call<Result<Token>> register(
			@Field("paprika_registration[plainPassword][first]") String pin1,
			@Field("paprika_registration[plainPassword][second]") String pin2,
			@Field("paprika_registration[email]") String email,
			@Field("paprika_registration[name]") String name,
			@Field("paprika_registration[gender]") String gender,
			@Field("paprika_registration[birthday]") String birthday,
			@Field("paprika_registration[referrer]") String referrer,
			@Field("paprika_registration[verificationToken]") String verificationToken,
			@Field("paprika_registration[region]") String region,
			@Field("paprika_registration[platform]") String platform);

	/**
	 * The userId argument is sent under the playerId field name.
	 */
	@FormUrlEncoded
	@POST("me/onesignal/playerids")
	Call<Result<StatusResponse>> setPlayerIds(@Field("playerId") String userId);

	@FormUrlEncoded
	@POST("me/force-update-name")
	Call<UserResult> forceUpdateName(@Field("name") String name);

	@FormUrlEncoded
	@POST("me/force-update-profile")
	Call<Result<User>> forceUpdateProfile(
			@Field("phoneNumber") String phoneNumber,
			@Field("name") String name,
			@Field("gender") String gender,
			@Field("birthday") String birthday);

	@FormUrlEncoded
	@POST("me/force-pin")
	Call<Result<User>> forcePin(@Field("plainPassword") String PIN);

	@FormUrlEncoded
	@POST("me/region")
	Call<Result<User>> setCurrentRegion(@Field("region") String region);
}
