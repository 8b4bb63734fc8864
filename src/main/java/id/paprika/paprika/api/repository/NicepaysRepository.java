/*
 * Declares two form-encoded Retrofit POST calls for card payments. addCreditCard sends a card
 * number and expiry and returns a CreditCardToken. addPaymentMethod sends a token field together
 * with a CVV and returns a PaymentMethod. The two are separate requests.
 */
package id.paprika.paprika.api.repository;

import id.paprika.paprika.api.model.CreditCardToken;
import id.paprika.paprika.api.model.PaymentMethod;
import id.paprika.paprika.api.model.result.Result;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface NicepaysRepository {

	@FormUrlEncoded
	@POST("nicepays/creditcards")
	Call<Result<CreditCardToken>> addCreditCard(
			@Field("creditcardNumber") String creditCardNumber,
			@Field("creditcardExpiry") String creditCardExpiry);

	@FormUrlEncoded
	@POST("nicepays/paymentmethods")
	Call<Result<PaymentMethod>> addPaymentMethod(
			@Field("token") String nicepaysToken,
			@Field("creditcardCVV") String cvv);
}
