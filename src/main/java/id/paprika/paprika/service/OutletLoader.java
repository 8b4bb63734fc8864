/*
 * Requests outlet data for the signed-in user by id and copies the fetched points percentage onto
 * local outlet objects. Every load method goes through fetchOutlets with a positional ids[n] map.
 * loadOutlet and loadOutlets hand the raw response to the caller's callback, while
 * loadOutletsWithListener merges the results itself and reports through a recycler listener. The
 * merge helpers are public, so users of the callback variants can apply the fetched values
 * themselves.
 */
package id.paprika.paprika.service;

import id.paprika.paprika.api.PaprikaApi;
import id.paprika.paprika.api.PaprikaApiRecyclerAdapter;
import id.paprika.paprika.api.PaprikaSimpleCallback;
import id.paprika.paprika.api.exception.ApiError;
import id.paprika.paprika.api.model.Outlet;
import id.paprika.paprika.api.model.User;
import id.paprika.paprika.api.model.result.Result;
import id.paprika.paprika.api.repository.OutletRepository;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class OutletLoader {
	/**
	 * Returns null and never invokes the callback when no user is signed in.
	 */
	private Call<Result<List<Outlet>>> fetchOutlets(HashMap<String, String> postIds, PaprikaSimpleCallback<List<Outlet>> callback) {
		Call<Result<List<Outlet>>> postCall = null;
		if (User.getCurrentUser() != null) {
			postCall = PaprikaApi.getRepository(OutletRepository.class).overrideOutlets(postIds);
			postCall.enqueue(callback);
		}
		return postCall;
	}

	/**
	 * Callers must handle a null return, because when signed out the callback receives nothing.
	 */
	public Call<Result<List<Outlet>>> loadOutlet(final Outlet outlet, final PaprikaSimpleCallback<List<Outlet>> callback) {
		return fetchOutlets(buildIdsMap(outlet), callback);
	}

	public Call<Result<List<Outlet>>> loadOutlets(final List<Outlet> outlets, PaprikaSimpleCallback<List<Outlet>> callback) {
		return fetchOutlets(buildIdsMap(outlets), callback);
	}

	/**
	 * Unlike the plain variants, a signed-out call still completes: the listener immediately
	 * receives the original outlets. On success, the fetched percentages are merged into that same
	 * list before it is passed on.
	 */
	public Call<Result<List<Outlet>>> loadOutletsWithListener(final List<Outlet> outlets, final PaprikaApiRecyclerAdapter.OnQueryFinishListener<Outlet> listener) {
		Call<Result<List<Outlet>>> postCall = null;
		if (User.getCurrentUser() != null) {
			postCall = fetchOutlets(buildIdsMap(outlets), new PaprikaSimpleCallback<List<Outlet>>() {
				@Override public void onSuccess(Call<Result<List<Outlet>>> call, Response<Result<List<Outlet>>> response, Result<List<Outlet>> result, List<Outlet> data) {
					listener.success(applyPointsPercentages(outlets, data));
				}

				@Override public void onNoContent(Call<Result<List<Outlet>>> call, Response<Result<List<Outlet>>> response) {
					listener.success(outlets);
				}

				@Override public void onFailure(Call<Result<List<Outlet>>> call, ApiError apiError) {
					listener.failed(apiError);
				}

				@Override public void onFailed(Call<Result<List<Outlet>>> call, Throwable t) {
					listener.failed(t, false);
				}

				@Override public void onCanceled(Call<Result<List<Outlet>>> call, Throwable t) {
					super.onCanceled(call, t);
					listener.failed(t, true);
				}
			});
		} else {
			listener.success(outlets);
		}

		return postCall;
	}

	/**
	 * Wraps a single outlet in a list, so the map holds just ids[0].
	 */
	private HashMap<String, String> buildIdsMap(Outlet outlet) {
		List<Outlet> outlets = new ArrayList<>();
		outlets.add(outlet);
		return buildIdsMap(outlets);
	}

	/**
	 * Keys come from list positions, e.g. outlets with ids "x" and "y" give ids[0]=x and ids[1]=y.
	 */
	private HashMap<String, String> buildIdsMap(List<Outlet> outlets) {
		HashMap<String, String> ids = new HashMap<>();
		for (Outlet outlet : outlets) {
			ids.put("ids[" + outlets.indexOf(outlet) + "]", outlet.getId());
		}

		return ids;
	}

	/**
	 * Returns the same outlet instance. It is updated if a fetched outlet shares its id; otherwise
	 * it keeps its old percentage.
	 */
	public Outlet mergePointsPercentage(Outlet outlet, List<Outlet> fetchedOutlets) {
		List<Outlet> single = new ArrayList<>();
		single.add(outlet);
		return applyPointsPercentages(single, fetchedOutlets).get(0);
	}

	/**
	 * Nested scan over both lists that mutates and returns the given list. When several fetched
	 * outlets share an id, the last one in fetchedOutlets wins.
	 */
	public List<Outlet> applyPointsPercentages(List<Outlet> outlets, List<Outlet> fetchedOutlets) {
		for (Outlet perFetchedOutlet : fetchedOutlets) {
			for (Outlet outlet : outlets) {
				if (outlet.getId().equals(perFetchedOutlet.getId())) {
					outlet.setPointsPercentage(perFetchedOutlet.getPointsPercentage());
				}
			}
		}
		return outlets;
	}
}
