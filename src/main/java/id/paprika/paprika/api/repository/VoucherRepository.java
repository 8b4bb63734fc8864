/*
 * Declares the Retrofit endpoints for voucher and offer actions under the "me/" paths. Each method
 * returns a Call, which sends nothing until it is executed or enqueued. Relative paths resolve
 * against the base URL of the Retrofit instance that creates this interface. POST methods send
 * form-encoded fields, and GET methods send query parameters.
 */
package id.paprika.paprika.api.repository;

import id.paprika.paprika.api.model.OfferHistory;
import id.paprika.paprika.api.model.OfferPaymentMethod;
import id.paprika.paprika.api.model.PromoResponse;
import id.paprika.paprika.api.model.PurchasedOffer;
import id.paprika.paprika.api.model.result.Result;
import id.paprika.paprika.api.model.result.TransactionResult;
import id.paprika.paprika.api.model.result.VoucherMemberResult;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface VoucherRepository {
    /**
     * Puts offerId into the {id} path segment and posts item, pin and payment_method as form
     * fields.
     */
    @FormUrlEncoded
    @POST("me/offers/{id}/activations")
    Call<VoucherMemberResult> claimVoucher(@Path("id") String offerId, @Field("item") String itemId, @Field("pin") String pin, @Field("payment_method") String paymentId);

    @FormUrlEncoded
    @POST("me/transactions/{id}/claim")
    Call<TransactionResult> claimOffer(@Path("id") String id, @Field("pin") String pin);

    /**
     * Both applyPromo overloads post to the same endpoint; this one sends only the code field.
     */
    @FormUrlEncoded
    @POST("me/promocodes")
    Call<Result<PromoResponse>> applyPromo(@Field("code") String code);

    /**
     * Same request as the overload above, with the item field added to the form body.
     */
    @FormUrlEncoded
    @POST("me/promocodes")
    Call<Result<PromoResponse>> applyPromo(@Field("code") String code, @Field("item") String item);

    @GET("me/offers/{id}/paymentmethods")
    Call<Result<List<OfferPaymentMethod>>> getPaymentMethods(@Path("id") String id, @Query("item") String item);

    /**
     * page and limit are ints, so both query parameters are sent on every call.
     */
    @GET("me/offers/{id}/histories")
    Call<Result<List<OfferHistory>>> getOfferHistories(@Path("id") String id, @Query("page") int page, @Query("limit") int limit);

    @GET("me/purchasedoffers")
    Call<Result<List<PurchasedOffer>>> getPurchasedOffers(@Query("page") int page, @Query("limit") int limit);
}
