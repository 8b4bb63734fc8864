/*
 * Retrofit Callback whose response body O is a Result wrapping T, with separate hooks for success
 * with the unwrapped data, API errors, failures, cancellation and empty responses.
 */
package id.paprika.paprika.api;

import id.paprika.paprika.api.exception.ApiError;
import id.paprika.paprika.api.model.result.Result;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public interface PaprikaCallbackInterface<O extends Result<T>, T> extends Callback<O> {
    void onSuccess(Call<O> call, Response<O> response, O result, T data);

    void onFailure(Call<O> call, ApiError error);

    void onFailed(Call<O> call, Throwable throwable);

    void onCanceled(Call<O> call, Throwable throwable);

    void onNoContent(Call<O> call, Response<O> response);
}
