/*
 * Manages the signed-in user's stored payment methods: add, list, fetch and remove, all under the
 * me/paymentmethods collection. The single-item calls put the item id into the path.
 */
package id.paprika.paprika.api.repository;

import id.paprika.paprika.api.model.PaymentMethod;
import id.paprika.paprika.api.model.result.Result;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface PaymentMethodRepository {
	/**
	 * The type, number and token are sent form-encoded in the POST body, and any null field is
	 * left out.
	 */
	@POST("me/paymentmethods")
	@FormUrlEncoded
	Call<Result<PaymentMethod>> addCreditCard(@Field("type") String type, @Field("number") String number, @Field("token") String token);

	@GET("me/paymentmethods")
	Call<Result<List<PaymentMethod>>> getPaymentMethods();

	@GET("me/paymentmethods/{id}")
	Call<Result<PaymentMethod>> getPaymentMethodDetail(@Path("id") String id);

	@DELETE("me/paymentmethods/{id}")
	Call<Result<PaymentMethod>> deletePaymentMethod(@Path("id") String id);
}
