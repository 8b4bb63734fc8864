/*
 * Shows the user's transactions in a pull-to-refresh list backed by a TransactionsAdapter that is
 * created lazily. Every reload goes through onRefresh, which is reached from pull-to-refresh,
 * onResume, the error-row click, a local reload broadcast and a successful return from the cancel
 * screen. onRefresh turns the spinner on, makes sure the adapter exists and is attached, and asks
 * it to load; the adapter's load listener turns the spinner off again. The broadcast receiver is
 * registered per view in onViewCreated and removed in onDestroyView. The scroll position is held
 * in a field between onSaveInstanceState and onResume.
 */
package id.paprika.paprika;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;

import id.paprika.paprika.adapter.query.TransactionsAdapter;
import id.paprika.paprika.api.PaprikaApiRecyclerAdapter;
import id.paprika.paprika.api.model.PaprikaObjectInterface;
import id.paprika.paprika.api.model.Transaction;
import id.paprika.paprika.base.ToolbarFragment;
import id.paprika.paprika.service.Analytics;

import java.util.List;

/**
 * Fragment that show Transactions.
 */
public class ListTransactionsFragment extends ToolbarFragment implements SwipeRefreshLayout.OnRefreshListener {

    @BindView(R.id.objects_list)
    protected RecyclerView transactionsView;
    @BindView(R.id.swipe_layout)
    protected SwipeRefreshLayout swipeLayout;
    private TransactionsAdapter transactionsAdapter;
    /**
     * Request code for the cancel-transaction screen, and onActivityResult compares against this
     * same field. A result with code 11 and RESULT_OK triggers a reload, while any other code or a
     * cancelled result does nothing.
     */
    private int requestCode = 11;
    /**
     * Layout manager state captured in onSaveInstanceState and applied in onResume. It stays null
     * until the first save, and in that case no scroll position is restored.
     */
    Parcelable savedLayoutState;

    // Receiver that reloads the list on the reload transactions broadcast
    private BroadcastReceiver reloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onRefresh();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.list_recycler_refresh, container, false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Save the state of the RecyclerView
        if (transactionsView != null) {
            // The state is kept in a field, so it is only available to this same fragment
            // instance, where onResume applies it.
            savedLayoutState = transactionsView.getLayoutManager().onSaveInstanceState();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding must come before the lines below, which dereference the bound list and refresh
        // layout. The returned unbinder is stored in the inherited unbinder field.
        this.unbinder = ButterKnife.bind(this, view);
        transactionsView.setLayoutManager(new LinearLayoutManager(getBaseActivity()));
        swipeLayout.setOnRefreshListener(this);
        // The receiver is registered once per created view and unregistered in onDestroyView, so a
        // recreated view does not leave a second receiver behind.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(reloadReceiver, new IntentFilter(getString(R.string.broadcast_action_reload_transactions)));
    }

    @Override
    public void onRefresh() {
        // The reload is skipped when the fragment is not attached, for example when a broadcast or
        // retry arrives after detachment, because setupAdapter needs the host activity.
        if (isAdded()) {
            swipeLayout.setRefreshing(true);
            // This ensures the adapter exists and is attached to the current list before
            // loadObjects is called on it.
            setupAdapter();
            transactionsAdapter.loadObjects();
        }
    }

    /**
     * Method to load and setup TransactionsAdapter.
     */
    public void setupAdapter() {
        // The adapter and its listeners are built only on the first call and then reused, even
        // after the view is recreated. The two lines after this block reattach it to whichever
        // RecyclerView is current.
        if (transactionsAdapter == null) {
            transactionsAdapter = new TransactionsAdapter(getActivity(), Glide.with(this));
            transactionsAdapter.addOnQueryLoadListener(new PaprikaApiRecyclerAdapter.OnQueryLoadListener<Transaction>() {
                @Override
                public void onLoading() {}
                @Override
                public void onSuccess(List<Transaction> response) {
                    swipeLayout.setRefreshing(false);
                }
                @Override
                public void onFailure(Throwable throwable, boolean hasObjectDisplayed) {
                    // A failure stops the spinner only when no objects are shown; when objects are
                    // already displayed, the refreshing state is left as it is.
                    if (!hasObjectDisplayed) {
                        swipeLayout.setRefreshing(false);
                    }
                }
            });
            transactionsAdapter.setEmptyClickListener(new PaprikaApiRecyclerAdapter.OnEmptyClickListener() {
                @Override
                public void onEmptyClick() {
                    // An empty list offers onboarding, tagged with this screen as its source.
                    getBaseActivity().openOnboarding(getString(R.string.track_property_onboarding_source_list_transactions));
                }
            });
            transactionsAdapter.setItemClickListener(new PaprikaApiRecyclerAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(PaprikaObjectInterface poi) {
                    openOutlet((Transaction) poi);
                }

                public void openOutlet(Transaction transaction) {
                    // Clicking a transaction that has no outlet does nothing.
                    if (transaction.getOutlet() != null)
                        ShowOutletActivity.start(getActivity(), transaction.getOutlet(),
                                getString(R.string.track_property_show_outlet_source_transactions));
                }
            });
            transactionsAdapter.setCancelClickListener(new PaprikaApiRecyclerAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(PaprikaObjectInterface poi) {
                    openCancelTransaction((Transaction) poi);
                }

                public void openCancelTransaction(Transaction transaction) {
                    Intent intent = new Intent(getBaseActivity(), CancelTransactionActivity.class);
                    intent.putExtra("transaction", transaction);
                    // The screen is started for a result so that onActivityResult can reload the
                    // list after a successful cancellation.
                    startActivityForResult(intent, requestCode);
                }
            });
            transactionsAdapter.setTransactionListener(new TransactionsAdapter.TransactionListener() {
            });
            transactionsAdapter.setErrorClickListener(new PaprikaApiRecyclerAdapter.OnErrorClickListener() {
                @Override
                public void onErrorClick() {
                    // Retrying after an error uses the same path as pull-to-refresh.
                    onRefresh();
                }
            });
        }

        transactionsView.setAdapter(transactionsAdapter);
        transactionsAdapter.setInfiniteLoadTo(transactionsView);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Recycle view scroll to last position
        if (savedLayoutState != null) {
            // Scroll is restored before onRefresh reloads, using the state saved the last time
            // onSaveInstanceState ran.
            transactionsView.getLayoutManager().onRestoreInstanceState(savedLayoutState);
        }

        onRefresh();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupToolbar(false);
    }

    @Override
    public void onDestroyView() {

        // Cancel api call when view is destroyed
        if (transactionsAdapter != null) transactionsAdapter.cancelCalls();
        // This is paired with the registration in onViewCreated, and it runs before
        // super.onDestroyView so that no broadcast can reach onRefresh after the view is gone.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(reloadReceiver);
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The screen view is logged each time the fragment starts, not only when it is first
        // created.
        trackScreen();
    }

    public void trackScreen() {
        Analytics.logEventWithoutProperties(getString(R.string.track_screen_list_transactions), getAnalyticsType());
    }

    @Override
    public void onInit() {
        super.onInit();

        // Scroll to top of list
        transactionsView.smoothScrollToPosition(0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the request code and the OK result must match, and the code is the one passed when
        // the cancel screen was opened.
        if (requestCode == this.requestCode && resultCode == Activity.RESULT_OK) {
            onRefresh();
        }
    }
}
