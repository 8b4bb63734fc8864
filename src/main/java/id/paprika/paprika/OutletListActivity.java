/*
 * Base screen for a filterable outlet list. It lazily builds a subclass-supplied
 * QueryOutletsAdapter, wires its load, filter, click, error and empty callbacks back into the
 * activity, and re-attaches it to itemsList with the current requestFilter on every setup.
 * pendingLoad starts true in onCreate and clears on the first successful load, so resuming before
 * then runs a full loadData instead of just re-binding. Destroying the activity cancels the
 * adapter's calls.
 */
package id.paprika.paprika;

import android.os.Bundle;

import id.paprika.paprika.adapter.query.BaseQueryAdapter;
import id.paprika.paprika.adapter.query.QueryOutletsAdapter;
import id.paprika.paprika.api.PaprikaApiRecyclerAdapter;
import id.paprika.paprika.api.model.Filter;
import id.paprika.paprika.api.model.Header;
import id.paprika.paprika.api.model.Outlet;
import id.paprika.paprika.api.model.PaprikaObjectInterface;
import id.paprika.paprika.api.model.Sort;
import id.paprika.paprika.base.ListWithFilterActivity;

import java.util.List;

public abstract class OutletListActivity extends ListWithFilterActivity {
	protected QueryOutletsAdapter adapter;
	/**
	 * Stays true until a query succeeds, keeping reloadOnResume on the full-load path while no
	 * data has arrived.
	 */
	protected boolean pendingLoad;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setReturnToMainOnBack(true);
		pendingLoad = true;
	}

	@Override
	protected void reloadOnResume() {
		if (adapter == null || pendingLoad) {
			loadData(true);
		} else {
			setupAdapter();
		}
	}

	@Override
	protected void loadResults() {
		setupAdapter();
		// setupAdapter has to run first because it creates the adapter on the first call; calling
		// loadObjects before that would dereference a null adapter.
		adapter.loadObjects();
	}

	protected void setupAdapter() {

		if (adapter == null) {
			adapter = showItems();
			adapter.addOnQueryLoadListener(new PaprikaApiRecyclerAdapter.OnQueryLoadListener<Outlet>() {
				@Override
				public void onLoading() {

				}

				@Override
				public void onSuccess(List<Outlet> objects) {
					onContentLoaded();
					pendingLoad = false;
				}

				@Override
				public void onFailure(Throwable t, boolean empty) {
					// A failure with an empty list leaves things as they are; only a failure while
					// items are already listed calls onContentRefreshed.
					if (!empty) {
						onContentRefreshed();
					}
				}
			});
			adapter.setFilterListener(new BaseQueryAdapter.HeaderFilterListener() {
				@Override
				public void onFiltersChanged(Header header, List<Filter> currentFilters, List<Sort> currentSorts) {
					applyMetadata(header, currentFilters, currentSorts);
				}
			});
			adapter.setItemClickListener(new PaprikaApiRecyclerAdapter.OnItemClickListener() {
				@Override
				public void onItemClick(PaprikaObjectInterface object) {
					openOutlet((Outlet) object);
				}

				public void openOutlet(Outlet object) {
					ShowOutletActivity.start(OutletListActivity.this, object, adapter.pause());
				}
			});
			adapter.setErrorClickListener(new PaprikaApiRecyclerAdapter.OnErrorClickListener() {
				@Override
				public void onErrorClick() {
					onRefresh();
				}
			});
			adapter.setEmptyClickListener(new PaprikaApiRecyclerAdapter.OnEmptyClickListener() {
				@Override
				public void onEmptyClick() {
					if (adapter.isFiltered()) {
						resetFilter();
					} else {
						updateToolbarTitle();
					}
				}
			});
		}
		// These lines run on every call, not only the first, so a reused adapter picks up the
		// current filter and filtered state after resume.
		itemsList.setAdapter(adapter);
		adapter.setRequestFilter(requestFilter);
		adapter.setFiltered(isFilterApplied());
		adapter.setInfiniteLoadTo(itemsList);
	}

	protected abstract QueryOutletsAdapter showItems();

	protected void updateToolbarTitle() {

	}

	@Override
	protected void onDestroy() {
		if (adapter != null) {
			adapter.cancelCalls();
		}
		super.onDestroy();
	}
}
