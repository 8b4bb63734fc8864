/*
 * Reads product data by product type: purchasable options, operators and the user's purchase
 * history. The type string is placed into each path.
 */
package id.paprika.paprika.api.repository;

import id.paprika.paprika.api.model.ProductHistory;
import id.paprika.paprika.api.model.ProductOperator;
import id.paprika.paprika.api.model.result.ProductOptionResult;
import id.paprika.paprika.api.model.result.Result;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ProductRepository {
	/**
	 * This method and getProductOptionsByOperator hit the same URL. They differ only in which
	 * query narrows the result, customer number or operator id.
	 */
	@GET("products/{type}/options")
	Call<ProductOptionResult> getProductOptions(@Path("type") String type, @Query("customerNumber") String customerNumber);

	@GET("products/{type}/options")
	Call<ProductOptionResult> getProductOptionsByOperator(@Path("type") String type, @Query("operator") String operatorId);

	/**
	 * Overloaded: this variant sends no customerNumber, and the next one adds it as a query.
	 */
	@GET("products/{type}/operators")
	Call<Result<List<ProductOperator>>> getProductOperators(@Path("type") String type);

	@GET("products/{type}/operators")
	Call<Result<List<ProductOperator>>> getProductOperators(@Path("type") String type, @Query("customerNumber") String customerNumber);

	@GET("me/transactions/products/{type}")
	Call<Result<List<ProductHistory>>> getProductHistory(@Path("type") String type);
}
