/*
 * Turns Retrofit callbacks into outcome hooks. A successful response with a body goes to onSuccess
 * with its unwrapped data, and a successful response with an empty body goes to onNoContent. An
 * error status goes to onFailure via PaprikaApi.parseError, and failures split into onCanceled (a
 * no-op by default) or onFailed.
 */
package id.paprika.paprika;

import id.paprika.paprika.api.PaprikaApi;
import id.paprika.paprika.api.PaprikaCallbackInterface;
import id.paprika.paprika.api.model.result.Result;

import retrofit2.Call;
import retrofit2.Response;

public abstract class ApiCallback<T extends Result<O>, O> implements PaprikaCallbackInterface<T, O> {
	@Override
	public void onResponse(Call<T> call, Response<T> response) {
		if (response.isSuccessful()) {
			if (response.body() != null) {
				onSuccess(call, response, response.body(), response.body().getData());
			} else {
				onNoContent(call, response);
			}
		} else {
			onFailure(call, PaprikaApi.parseError(response));
		}
	}

	@Override
	public void onFailure(Call<T> call, Throwable t) {
		if (call.isCanceled()) {
			onCanceled(call, t);
		} else {
			onFailed(call, t);
		}
	}

	@Override
	public void onCanceled(Call<T> call, Throwable t) {

	}
}
