/*
 * Lists archived conversations in a pull-to-refresh list. onRefresh starts the spinner, makes sure
 * the adapter exists and is attached, then loads. The adapter's listener stops the spinner and
 * updates the app icon badge after a successful load. A refresh runs on create, on every resume,
 * on each incoming notification and when the user taps the error view. The list's scroll state is
 * saved on pause and restored on resume before reloading.
 */
package id.paprika.paprika;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;

import id.paprika.paprika.adapter.query.ConversationAdapter;
import id.paprika.paprika.api.PaprikaApi;
import id.paprika.paprika.api.PaprikaApiRecyclerAdapter;
import id.paprika.paprika.api.model.Conversation;
import id.paprika.paprika.api.model.PaprikaObjectInterface;
import id.paprika.paprika.base.BaseActivity;
import id.paprika.paprika.helper.DividerDecoration;
import id.paprika.paprika.service.Analytics;
import id.paprika.paprika.view.SwipeRefreshLayout;

import java.util.List;

public class ListArchivedConversationsActivity extends BaseActivity implements android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener {

    private ConversationAdapter adapter;
    @BindView(R.id.objects_list) RecyclerView conversationsView;
    @BindView(R.id.swipe_layout) SwipeRefreshLayout swipeLayout;
    private DividerDecoration dividerDecoration;

    /**
     * Layout-manager state saved in onPause and restored in onResume. It is null until the first
     * pause.
     */
    private Parcelable listState;

    public static void start(Context context){
        context.startActivity(new Intent(context, ListArchivedConversationsActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_recycler_refresh);
        ButterKnife.bind(this);
        setReturnToMainOnBack(true);
        setReceiveNotifications(true);

        setupToolbar();
        showDefaultToolbar();
        setToolbarTitle(getString(R.string.archived_conversation_title));
        showClearButton();

        conversationsView.setLayoutManager(new LinearLayoutManager(this));
        dividerDecoration = new DividerDecoration(this, 16, R.color.divider_color);

        swipeLayout.setOnRefreshListener(this);
        if(adapter == null) {
            onRefresh();
        }else{
            setupAdapter();
        }
    }

    @Override
    public void onRefresh() {
        // The spinner starts before the load, and the adapter's listener turns it off.
        swipeLayout.setRefreshing(true);
        setupAdapter();
        adapter.loadObjects();
    }

    /**
     * Creates and wires the adapter only once, but reattaches it to the list on every call.
     */
    public void setupAdapter(){
        if(adapter == null) {
            adapter = new ConversationAdapter(this, Glide.with(this), true);
            adapter.addOnQueryLoadListener(new PaprikaApiRecyclerAdapter.OnQueryLoadListener<Conversation>() {
                @Override
                public void onLoading() {
                }

                @Override
                public void onSuccess(List<Conversation> objects) {
                    swipeLayout.setRefreshing(false);
                    // The badge count is recalculated after each successful load.
                    PaprikaApi.setAccurateAppIconBadgeCount(ListArchivedConversationsActivity.this);
                }

                @Override
                public void onFailure(Throwable throwable, boolean fromCache) {
                    // Failures flagged as coming from the cache leave the spinner running; only
                    // other failures stop it.
                    if (!fromCache)
                        swipeLayout.setRefreshing(false);
                }
            });
            adapter.setItemClickListener(new PaprikaApiRecyclerAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(PaprikaObjectInterface o) {
                    openConversation((Conversation) o);
                }

                public void openConversation(Conversation conversation) {
                    ListMessagesActivity.start(ListArchivedConversationsActivity.this, conversation.getId(), conversation.getName(), getString(R.string.track_property_show_conversation_source_list_conversation));
                }
            });
            adapter.setErrorClickListener(new PaprikaApiRecyclerAdapter.OnErrorClickListener() {
                @Override
                public void onErrorClick() {
                    // Tapping the error view runs the same reload as a pull-to-refresh.
                    onRefresh();
                }
            });
        }
        conversationsView.setAdapter(adapter);
    }
    @Override
    public void onResume() {
        super.onResume();
        initLayout();
        // The saved position is applied before the reload.
        conversationsView.getLayoutManager().onRestoreInstanceState(listState);
        onRefresh();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the adapter's pending calls when the screen is destroyed.
        adapter.cancelCalls();
    }

    @Override
    public void initLayout() {
        Analytics.logEvent(getString(R.string.track_screen_list_archived_conversation), getAnalyticsType());
    }

    /**
     * Incoming notifications are received because onCreate enabled them, and each one reloads the
     * list.
     */
    @Override
    protected void onIncomingNotification(Context context, Intent data) {
        super.onIncomingNotification(context, data);
        onRefresh();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The exit animation is set after super.onBackPressed() begins finishing the screen.
        overridePendingTransition(R.anim.fade_in, R.anim.slide_out_top);
    }

    @Override
    public void onPause() {
        super.onPause();
        listState = conversationsView.getLayoutManager().onSaveInstanceState();
    }
}
