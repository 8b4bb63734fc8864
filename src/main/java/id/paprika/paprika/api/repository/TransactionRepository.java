/*
 * Reads, checks, creates and cancels the user's transactions. Every check variant posts to
 * me/transactions/checks and returns a TransactionConfirmation, and every create variant posts to
 * me/transactions and returns a TransactionResult. Within each group the variants differ only in
 * the fields they send. Null String arguments are omitted from the form body, but int arguments
 * such as amount and donation are always sent.
 */
package id.paprika.paprika.api.repository;

import id.paprika.paprika.api.model.Transaction;
import id.paprika.paprika.api.model.TransactionConfirmation;
import id.paprika.paprika.api.model.result.Result;
import id.paprika.paprika.api.model.result.TransactionResult;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface TransactionRepository {

	/**
	 * page and limit are primitives and always sent, while membership is dropped when it is null.
	 */
	@GET("me/transactions")
	Call<Result<List<Transaction>>> getTransactions(@Query("page") int page, @Query("limit") int limit, @Query("membership") String membership);

	@FormUrlEncoded
	@POST("me/transactions/checks")
	Call<Result<TransactionConfirmation>> checkTopUpTransaction(
			@Field("type") String type,
			@Field("paymentMethod") String paymentMethod, @Field("amount") int amount,
			@Field("promoCode") String promoCode);

	/**
	 * The 3dsToken, creditcardReferenceNumber and creditcardCVV fields travel with password in the
	 * same form body. Any of them passed as null is left out by Retrofit.
	 */
	@FormUrlEncoded
	@POST("me/transactions")
	Call<TransactionResult> topUpByCreditcard(
			@Field("type") String type,
			@Field("authenticationToken") String authenticationToken,
			@Field("paymentMethod") String paymentMethod, @Field("amount") int amount,
			@Field("promoCode") String promoCode, @Field("3dsToken") String token,
			@Field("creditcardReferenceNumber") String referenceNumber, @Field("creditcardCVV") String cvv,
			@Field("password") String password);

	@FormUrlEncoded
	@POST("me/transactions")
	Call<TransactionResult> createCashbackTransaction(
			@Field("token") String token, @Field("authenticationToken") String authenticationToken,
			@Field("promoCode") String promoCode);

	@FormUrlEncoded
	@POST("me/transactions/checks")
	Call<Result<TransactionConfirmation>> checkTransactionByType(
			@Field("token") String token, @Field("type") String type, @Field("promoCode") String promoCode);

	/**
	 * Arguments bind by position, not by name: the first fills the type field, the second the
	 * token field and the third authenticationToken.
	 */
	@FormUrlEncoded
	@POST("me/transactions")
	Call<TransactionResult> createTopUpOfflineTransaction(
			@Field("type") String token, @Field("token") String effDate, @Field("authenticationToken") String token1,
			@Field("promoCode") String promoCode, @Field("password") String password);

	@FormUrlEncoded
	@POST("me/transactions/checks")
	Call<Result<TransactionConfirmation>> checkTransaction(
			@Field("token") String token, @Field("paymentMethod") String paymentMethod,
			@Field("promoCode") String promoCode);

	@FormUrlEncoded
	@POST("me/transactions/checks")
	Call<Result<TransactionConfirmation>> checkPaymentTransaction(
			@Field("token") String token, @Field("paymentMethod") String paymentMethod,
			@Field("promoCode") String promoCode, @Field("donation") int donation);

	@FormUrlEncoded
	@POST("me/transactions")
	Call<TransactionResult> createPaymentTransaction(
			@Field("token") String token, @Field("authenticationToken") String authenticationToken,
			@Field("paymentMethod") String paymentMethod, @Field("promoCode") String promoCode,
			@Field("donation") int donation, @Field("3dsToken") String token2,
			@Field("creditcardReferenceNumber") String referenceNumber, @Field("creditcardCVV") String cvv,
			@Field("password") String password);

	/**
	 * Each data entry is added as one more form field, with its value sent in its String form. A
	 * null key or value in the map makes Retrofit fail the call.
	 */
	@FormUrlEncoded
	@POST("me/transactions/checks")
	Call<Result<TransactionConfirmation>> checkProductTransaction(
			@Field("token") String token, @Field("paymentMethod") String paymentMethod,
			@Field("promoCode") String promoCode, @FieldMap Map<String, Object> data);

	@FormUrlEncoded
	@POST("me/transactions")
	Call<TransactionResult> createProductTransaction(
			@Field("token") String token, @Field("authenticationToken") String authenticationToken,
			@Field("paymentMethod") String paymentMethod, @Field("promoCode") String promoCode,
			@FieldMap Map<String, Object> data, @Field("3dsToken") String token2,
			@Field("creditcardReferenceNumber") String referenceNumber, @Field("creditcardCVV") String cvv,
			@Field("password") String password);

	@GET("me/transactions/{id}")
	Call<Result<Transaction>> get(@Path("id") String trxId);

	/**
	 * Retrofit's plain DELETE annotation allows no body, and FormUrlEncoded on it is rejected. The
	 * generic HTTP annotation with hasBody set is what lets the password travel as a form field.
	 */
	@FormUrlEncoded
	@HTTP(method = "DELETE", path = "me/transactions/{id}", hasBody = true)
	Call<TransactionResult> cancelTransaction(@Path("id") String trxId, @Field("password") String password);

	/**
	 * Here data is a Map<String, String>, unlike the Map<String, Object> in the product variants.
	 * A map key that repeats a fixed field such as type puts that field into the form twice.
	 */
	@FormUrlEncoded
	@POST("me/transactions/checks")
	Call<Result<TransactionConfirmation>> checkOfferTransaction(
			@Field("token") String token, @Field("paymentMethod") String paymentMethod,
			@Field("promoCode") String promoCode, @Field("type") String type,
			@FieldMap Map<String, String> data);

	@FormUrlEncoded
	@POST("me/transactions")
	Call<TransactionResult> createOfferTransaction(
			@Field("token") String token, @Field("authenticationToken") String authenticationToken,
			@Field("paymentMethod") String paymentMethod, @Field("promoCode") String promoCode,
			@Field("3dsToken") String token2, @Field("creditcardReferenceNumber") String referenceNumber,
			@Field("creditcardCVV") String cvv, @Field("type") String type,
			@FieldMap Map<String, String> data, @Field("password") String password);
}
