/*
 * Shows the user's purchased offers in a refreshable list with dividers, with the fragment's
 * toolbar hidden. The adapter is built on the first refresh and then reused. A refresh runs on
 * every resume and whenever a local reload-transactions broadcast arrives; the receiver is
 * registered with the view and unregistered when the view goes. Tapping an offer shows an
 * instruction dialog and, when it closes, opens the claim screen. The scroll position kept in
 * onSaveInstanceState is put back on the next resume.
 */
package id.paprika.paprika;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;

import id.paprika.paprika.adapter.query.PurchasedOfferAdapter;
import id.paprika.paprika.api.PaprikaApiRecyclerAdapter;
import id.paprika.paprika.api.model.PaprikaObjectInterface;
import id.paprika.paprika.api.model.PurchasedOffer;
import id.paprika.paprika.base.ToolbarFragment;
import id.paprika.paprika.helper.DividerDecoration;
import id.paprika.paprika.service.Analytics;
import id.paprika.paprika.view.OfferInstructionDialog;

import java.util.List;

public class ListPurchasedBannerFragment extends ToolbarFragment implements SwipeRefreshLayout.OnRefreshListener {

    @BindView(R.id.objects_list)
    protected RecyclerView bannersList;

    @BindView(R.id.swipe_layout)
    protected SwipeRefreshLayout swipeRefreshLayout;

    @BindView(R.id.toolbar)
    protected Toolbar toolbarView;

    /**
     * Held only in this field, not written to the saved bundle. It restores the scroll position
     * within this instance but does not survive the fragment being recreated.
     */
    Parcelable scrollState;
    private PurchasedOfferAdapter adapter;

    public static ListPurchasedBannerFragment newInstance() {
        Bundle args = new Bundle();
        ListPurchasedBannerFragment fragment = new ListPurchasedBannerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Reads the list's layout state after the parent has saved, so bannersList must still be
        // bound when this runs.
        scrollState = bannersList.getLayoutManager().onSaveInstanceState();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.list_recycler_refresh, container, false);
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        unbinder = ButterKnife.bind(this, rootView);

        bannersList.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
        bannersList.setLayoutManager(new LinearLayoutManager(getContext()));
        bannersList.addItemDecoration(new DividerDecoration(getContext(), 0, R.color.divider_color));
        swipeRefreshLayout.setOnRefreshListener(this);
        bannersList.setVerticalScrollBarEnabled(false);
        // The matching unregister is in onDestroyView, so each view creation pairs with exactly
        // one registration.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(offerReloadReceiver, new IntentFilter(getString(R.string.broadcast_action_reload_transactions)));

        toolbarView.setVisibility(View.GONE);
    }

    private void setupAdapter() {
        // Load, error and empty listeners are set only when the adapter is first built, while the
        // item click listener below is replaced on every call.
        if (adapter == null) {

            adapter = new PurchasedOfferAdapter(getContext(), Glide.with(this));

            adapter.addOnQueryLoadListener(new PaprikaApiRecyclerAdapter.OnQueryLoadListener<PurchasedOffer>() {
                @Override
                public void onLoading() {

                }

                @Override
                public void onSuccess(List<PurchasedOffer> purchasedOffers) {
                    // isAdded keeps the spinner from being touched after the fragment has left its
                    // activity, since a load can finish after that.
                    if (isAdded()) swipeRefreshLayout.setRefreshing(false);
                }

                @Override
                public void onFailure(Throwable e, boolean unauthorized) {
                    if (!unauthorized && isAdded()) swipeRefreshLayout.setRefreshing(false);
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
                    // Opens onboarding only when getCurrentUser() is null; otherwise tapping the
                    // empty state does nothing.
                    if (getCurrentUser() == null) getBaseActivity().openOnboarding(getString(R.string.track_property_onboarding_source_purchased_offer));
                }
            });
        }

        bannersList.setAdapter(adapter);
        adapter.setItemClickListener(new PaprikaApiRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(PaprikaObjectInterface item) {
                showInstructions((PurchasedOffer) item);
            }

            // The claim screen opens only after the dialog reports close and has been dismissed,
            // and an empty string is passed as its last argument.
            public void showInstructions(final PurchasedOffer purchasedOffer) {
                final OfferInstructionDialog dialog = new OfferInstructionDialog(getContext());
                dialog.setListener(new OfferInstructionDialog.CloseListener() {
                    @Override
                    public void onClose() {
                        dialog.dismiss();
                        ClaimOfferActivity.start(getActivity(), purchasedOffer.getOffer(), purchasedOffer, "");
                    }
                });
                dialog.show();
            }
        });

        adapter.setInfiniteLoadTo(bannersList);
    }

    @Override
    public void onRefresh() {
        // setupAdapter must run before loadObjects, since adapter is null until the first call
        // creates it.
        swipeRefreshLayout.setRefreshing(true);
        setupAdapter();
        adapter.loadObjects();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // Pending adapter calls are cancelled and the receiver unregistered before the parent
        // tears down the view, so a late reload broadcast no longer reaches onRefresh.
        if (adapter != null) adapter.cancelCalls();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(offerReloadReceiver);
        super.onDestroyView();
    }


    @Override
    public void onResume() {
        super.onResume();
        trackScreen();
        // Restores the saved scroll position and then reloads. Because this runs on every resume,
        // the list is fetched again each time the fragment comes back.
        if (scrollState != null) bannersList.getLayoutManager().onRestoreInstanceState(scrollState);
        onRefresh();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            setAnalyticsType(Analytics.Type.ALL);
            trackScreen();
        }
    }

    public void trackScreen() {
        // Logs only when the page is both visible and resumed. onResume and setUserVisibleHint
        // both call it, so whichever of the two happens last triggers the log.
        if (getUserVisibleHint() && isResumed())
            Analytics.logEvent(getString(R.string.track_screen_purchased_offer), getAnalyticsType());
    }

    private BroadcastReceiver offerReloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onRefresh();
        }
    };

    @Override
    public void onInit() {
        super.onInit();
        // Scrolls the list back to the top after the parent's init step.
        bannersList.smoothScrollToPosition(0);
    }
}
