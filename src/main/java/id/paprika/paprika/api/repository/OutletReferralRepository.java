/*
 * Declares Retrofit calls that list the member's outlet referrals and submit a new one as a
 * multipart form. Each text field is a named RequestBody part, and every element of photos becomes
 * its own part, so an empty list sends no photos.
 */
package id.paprika.paprika.api.repository;

import id.paprika.paprika.api.model.OutletReferral;
import id.paprika.paprika.api.model.result.Result;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface OutletReferralRepository {

	@GET("me/outletreferrals")
	Call<Result<List<OutletReferral>>> getReferralOutlets();

	@Multipart
	@POST("me/outletreferrals")
	Call<Result<OutletReferral>> referNewOutlet(
			@Part("picName") RequestBody picName,
			@Part("picPhoneNumber") RequestBody picPhoneNumber,
			@Part("outletName") RequestBody outletName,
			@Part("outletAddress") RequestBody outletAddress,
			@Part List<MultipartBody.Part> photos);
}
