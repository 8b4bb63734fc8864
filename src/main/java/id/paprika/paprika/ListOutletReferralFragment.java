/*
 * Shows the outlet referral history in a pull-to-refresh list and logs a screen view when the page
 * is both visible and resumed. Each refresh builds a fresh adapter and starts loading it. A
 * refresh can come from a swipe, from the first view creation, from an error tap, or from a resume
 * after the activity flags a submitted referral. Only the most recent adapter may stop the refresh
 * spinner.
 */
package id.paprika.paprika;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;

import id.paprika.paprika.adapter.query.OutletReferralAdapter;
import id.paprika.paprika.api.PaprikaApiRecyclerAdapter;
import id.paprika.paprika.api.model.OutletReferral;
import id.paprika.paprika.base.BaseFragment;
import id.paprika.paprika.service.Analytics;

import java.util.List;

public class ListOutletReferralFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    @BindView(R.id.recycler_view)
    protected RecyclerView recyclerView;
    @BindView(R.id.swipe_refresh_layout)
    protected SwipeRefreshLayout swipeRefreshLayout;
    private OutletReferralAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_recycle_refresh, container, false);
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        ButterKnife.bind(this, rootView);

        swipeRefreshLayout.setOnRefreshListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        onRefresh();
    }

    @Override
    public void onRefresh() {
        loadReferrals();
    }

    /**
     * Makes a new adapter on each call instead of reusing the old one. loadingAdapter keeps this
     * call's instance, so its callbacks can tell whether a newer load has replaced it.
     */
    private void loadReferrals() {
        swipeRefreshLayout.setRefreshing(true);

        final OutletReferralAdapter loadingAdapter = new OutletReferralAdapter(getBaseActivity(), Glide.with(this));
        adapter = loadingAdapter;
        adapter.addOnQueryLoadListener(new PaprikaApiRecyclerAdapter.OnQueryLoadListener<OutletReferral>() {
            @Override
            public void onLoading() {

            }

            @Override
            public void onSuccess(List<OutletReferral> outlets) {
                // Compares against the current field. If a later refresh has already swapped in
                // another adapter, this older result leaves the spinner alone.
                if (loadingAdapter == adapter)
                    swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailure(Throwable e, boolean unauthorized) {
                if (loadingAdapter == adapter)
                    swipeRefreshLayout.setRefreshing(false);
            }
        });
        adapter.setErrorClickListener(new PaprikaApiRecyclerAdapter.OnErrorClickListener() {
            @Override
            public void onErrorClick() {
                loadReferrals();
            }
        });

        recyclerView.setAdapter(adapter);
        // Removes every scroll listener on the list before the new adapter is attached for
        // infinite loading, so none from an earlier load stays in place.
        recyclerView.clearOnScrollListeners();
        adapter.setInfiniteLoadTo(recyclerView);
        adapter.loadObjects();
    }

    public void trackScreen() {
        // Both onResume and setUserVisibleHint call this, so whichever of the two conditions
        // becomes true last triggers the log.
        if (getUserVisibleHint() && isResumed())
            Analytics.logEvent(getString(R.string.track_screen_outlet_referral_history), getAnalyticsType());
    }

    @Override
    public void onResume() {
        super.onResume();
        trackScreen();
        // The host must be an OutletReferralActivity, or the cast throws. The flag is cleared
        // after reloading so the next resume doesn't reload again.
        if (((OutletReferralActivity) getActivity()).referralSubmitted) {
            onRefresh();
            ((OutletReferralActivity) getActivity()).referralSubmitted = false;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            setAnalyticsType(Analytics.Type.ALL);
            trackScreen();
        }
    }
}
