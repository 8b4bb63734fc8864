/*
 * Inbox fragment listing the user's conversations with pull-to-refresh. onViewCreated binds the
 * views, refreshes through a lazily built adapter and registers a local broadcast receiver that
 * also refreshes; onResume restores the scroll position saved in onPause and refreshes again. Each
 * refresh also shows or hides a header that prompts for notifications when they are disabled, and
 * the prompt's result comes back through onActivityResult. A toolbar overflow menu runs
 * mark-all-as-read or archive-all on the server and refreshes afterwards. A successful load
 * updates the app icon badge and a tab badge on the host activity.
 */
package id.paprika.paprika;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;

import id.paprika.paprika.adapter.query.ConversationAdapter;
import id.paprika.paprika.api.PaprikaApi;
import id.paprika.paprika.api.PaprikaApiRecyclerAdapter;
import id.paprika.paprika.api.PaprikaSimpleCallback;
import id.paprika.paprika.api.exception.ApiError;
import id.paprika.paprika.api.model.Conversation;
import id.paprika.paprika.api.model.PaprikaObjectInterface;
import id.paprika.paprika.api.model.StatusResponse;
import id.paprika.paprika.api.model.User;
import id.paprika.paprika.api.model.result.Result;
import id.paprika.paprika.api.repository.ConversationRepository;
import id.paprika.paprika.base.ToolbarFragment;
import id.paprika.paprika.helper.DividerDecoration;
import id.paprika.paprika.helper.ItemViewHolder;
import id.paprika.paprika.helper.PermissionHelper;
import id.paprika.paprika.service.Analytics;
import id.paprika.paprika.view.SwipeRefreshLayout;

import io.realm.Realm;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class ListConversationsFragment extends ToolbarFragment
    implements android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener {

  @BindView(R.id.objects_list) RecyclerView conversationsView;
  @BindView(R.id.swipe_layout) SwipeRefreshLayout swipeLayout;

  // Request code used when asking the user to enable notifications.
  public final int notificationRequestCode = 1;
  /**
   * Kept so the same header is reused across refreshes while the adapter still holds it.
   */
  PaprikaApiRecyclerAdapter.HeaderView headerView;

  private User currentUser;
  private ConversationAdapter adapter;
  private DividerDecoration dividerDecoration;
  /**
   * Layout manager scroll state saved in onPause and restored in onResume.
   */
  private android.os.Parcelable listState;
  /**
   * Lets other screens request a reload by broadcasting the reload-conversations action;
   * registered in onViewCreated and unregistered in onDestroyView so it lives only as long as the
   * view.
   */
  private BroadcastReceiver reloadReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      onRefresh();
    }
  };

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // May be null here; onResume picks up a user that appears later.
    currentUser = getCurrentUser();
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    return inflater.inflate(R.layout.list_recycler_refresh, container, false);
  }

  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    ButterKnife.bind(this, view);

    conversationsView.setLayoutManager(new LinearLayoutManager(getBaseActivity()));
    // Created per view but only added to the list by updateNotificationHeader, which decides
    // whether the first row is skipped.
    dividerDecoration =
        new DividerDecoration(getBaseActivity(), 16, R.color.divider_color);
    swipeLayout.setOnRefreshListener(this);

    // The adapter is a field, so on a recreated view it survives and only needs reattaching
    // instead of a new load.
    if (adapter == null) {
      onRefresh();
    } else {
      setupAdapter();
    }

    LocalBroadcastManager.getInstance(getActivity())
        .registerReceiver(reloadReceiver, new IntentFilter(getString(R.string.broadcast_action_reload_conversations)));
  }

  @Override public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // The toolbar's more button opens the popup with the bulk actions.
    setupInboxToolbar(new View.OnClickListener() {
      @Override public void onClick(View view) {
        showMoreMenu(view);
      }
    });
  }

  /**
   * Logs the action, asks the server to mark every message read and refreshes on success so unread
   * state is reloaded; a no-content reply is ignored and errors are shown to the user.
   */
  private void markAllAsRead() {
    Analytics.logEvent(getString(R.string.track_event_mark_all_as_read), Analytics.Type.MIXPANEL);

    PaprikaApi.getRepository(ConversationRepository.class).readAllMessages()
        .enqueue(new PaprikaSimpleCallback() {
          @Override
          public void onSuccess(Call call, Response response, Result result, Object data) {
            handleSuccess(call, response, result, (StatusResponse) data);
          }

          public void handleSuccess(Call<Result<StatusResponse>> call,
              Response<Result<StatusResponse>> response, Result<StatusResponse> result,
              StatusResponse data) {
            onRefresh();
          }

          @Override
          public void onNoContent(Call call, Response response) {
          }

          @Override
          public void onFailure(Call call, ApiError error) {
            showApiError(error);
          }

          @Override
          public void onFailed(Call call, Throwable error) {
            showThrowableError(error);
          }
        });
  }

  private void archiveAll() {
    Analytics.logEvent(getString(R.string.track_event_archive_all), Analytics.Type.MIXPANEL);

    PaprikaApi.getRepository(ConversationRepository.class).archiveAllMessages()
        .enqueue(new PaprikaSimpleCallback() {
          @Override
          public void onSuccess(Call call, Response response, Result result, Object data) {
            handleSuccess(call, response, result, (StatusResponse) data);
          }

          public void handleSuccess(Call<Result<StatusResponse>> call,
              Response<Result<StatusResponse>> response, Result<StatusResponse> result,
              StatusResponse data) {
            // Archived conversations are deleted from the local Realm store and the adapter list
            // is emptied before the refresh, so no archived row remains visible; the Realm
            // instance is closed in finally even if the transaction throws.
            Realm defaultRealm = Realm.getDefaultInstance();
            try {
              defaultRealm.executeTransaction(
                  new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                      realm.where(Conversation.class).findAll().deleteAllFromRealm();
                      adapter.getObjects().clear();
                      onRefresh();
                    }
                  }
              );
            } finally {
              defaultRealm.close();
            }
          }

          @Override
          public void onNoContent(Call call, Response response) {
          }

          @Override
          public void onFailure(Call call, ApiError error) {
            showApiError(error);
          }

          @Override
          public void onFailed(Call call, Throwable error) {
            showThrowableError(error);
          }
        });
  }

  @Override public void onRefresh() {
    swipeLayout.setRefreshing(true);
    setupAdapter();
    updateNotificationHeader();
    adapter.loadObjects();
  }

  /**
   * Only the two handled items return true to mark the click as consumed.
   */
  public void showMoreMenu(View view) {
    final PopupMenu popupMenu = new PopupMenu(getContext(), view);

    MenuInflater inflater = popupMenu.getMenuInflater();
    inflater.inflate(R.menu.inbox_more_menu, popupMenu.getMenu());

    popupMenu.show();
    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
      @Override public boolean onMenuItemClick(MenuItem item) {
        boolean result = false;

        switch (item.getItemId()) {
          case R.id.mark_all_as_read:
            markAllAsRead();
            result = true;
            break;

          case R.id.archive_all:
            archiveAll();
            result = true;
            break;
        }

        return result;
      }
    });
  }

  /**
   * Builds the conversation adapter and its listeners once, then attaches it to the list on every
   * call.
   */
  public void setupAdapter() {
    if (adapter == null) {

      adapter = new ConversationAdapter(getBaseActivity(), Glide.with(this), false);

      adapter.addOnQueryLoadListener(new PaprikaApiRecyclerAdapter.OnQueryLoadListener<Conversation>() {
        @Override public void onLoading() {
        }

        @Override public void onSuccess(List<Conversation> objects) {
          swipeLayout.setRefreshing(false);
          // The host must be MainActivity, or the casts below throw.
          PaprikaApi.setAccurateAppIconBadgeCount(getBaseActivity());
          // The tab badge follows the unread count: shown above zero, hidden at zero.
          if (Conversation.getUnreadMessagesCount() > 0) {
            ((MainActivity) getBaseActivity()).showTabBadge(3);
          } else {
            ((MainActivity) getBaseActivity()).hideTabBadge(3);
          }
        }

        // When the adapter shows its own error disclaimer the spinner is left as it is.
        @Override public void onFailure(Throwable throwable, boolean onErrorDisclaimerEnabled) {
          if (!onErrorDisclaimerEnabled) {
            swipeLayout.setRefreshing(false);
          }
        }
      });

      adapter.setItemClickListener(new PaprikaApiRecyclerAdapter.OnItemClickListener() {
        @Override public void onItemClick(PaprikaObjectInterface object) {
          openConversation((Conversation) object);
        }

        public void openConversation(Conversation conversation) {
          ListMessagesActivity.start(getBaseActivity(), conversation.getId(),
              conversation.getName(),
              getString(R.string.track_property_show_conversation_source_list_conversation)
          );
        }
      });
      adapter.setErrorClickListener(new PaprikaApiRecyclerAdapter.OnErrorClickListener() {
        @Override
        public void onErrorClick() {
          onRefresh();
        }
      });
    }

    conversationsView.setAdapter(adapter);
  }

  /**
   * With notifications disabled, the divider is re-added with its first row skipped, since that
   * row becomes the prompt header; removing before adding keeps the decoration from being added
   * twice. With notifications enabled the divider covers every row and the header is removed.
   */
  public void updateNotificationHeader() {
    if (!NotificationManagerCompat.from(getBaseActivity()).areNotificationsEnabled()) {
      conversationsView.removeItemDecoration(dividerDecoration);
      dividerDecoration.setSkipFirst(true);
      conversationsView.addItemDecoration(dividerDecoration);

      // A new header is built when none exists yet or the adapter no longer has one.
      if (headerView == null || !adapter.hasHeader()) {
        headerView = new PaprikaApiRecyclerAdapter.HeaderView() {
          @Override public ItemViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
            return new ItemViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.turn_on_notification_header, parent, false));
          }

          @Override public void onBindHeaderViewHolder(ItemViewHolder holder, Object header, int position) {
            holder.setOnItemClickListener(new View.OnClickListener() {

              @Override
              public void onClick(View view) {
                // The rationale dialog carries notificationRequestCode so its outcome is matched
                // in onActivityResult.
                PermissionHelper.showRationaleWithSettings(
                    getBaseActivity(),
                    getText(R.string.request_notification_permission_inbox_message),
                    notificationRequestCode, getString(
                        R.string.track_property_request_permission_source_list_conversations
                    )
                );
              }

            });
          }
        };
      }
      adapter.setHeaderView(headerView);
    } else {
      conversationsView.removeItemDecoration(dividerDecoration);
      dividerDecoration.setSkipFirst(false);
      conversationsView.addItemDecoration(dividerDecoration);
      adapter.removeHeaderView();
    }
  }

  @Override public void onResume() {
    super.onResume();

    // When the user signed in after creation, the user is captured and the toolbar rebuilt.
    if (currentUser == null && getCurrentUser() != null) {
      currentUser = getCurrentUser();
      setupInboxToolbar(new View.OnClickListener() {
        @Override public void onClick(View view) {
          showMoreMenu(view);
        }
      });
    }

    // The saved scroll state is restored before the refresh reloads the list.
    conversationsView.getLayoutManager().onRestoreInstanceState(listState);
    onRefresh();
  }

  @Override public void onStart() {
    super.onStart();
    trackScreen();
  }

  /**
   * Pending adapter calls are cancelled only here, since the adapter outlives individual views.
   */
  @Override public void onDestroy() {
    super.onDestroy();
    if (adapter != null) {
      adapter.cancelCalls();
    }
  }

  @Override public void onDestroyView() {
    super.onDestroyView();
    LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(reloadReceiver);
  }

  public void trackScreen() {
    Analytics.logEvent(getString(R.string.track_screen_list_conversation), getAnalyticsType());
  }

  /**
   * On return from the notification prompt, an enabled state refreshes the header and logs an
   * allow; otherwise a cancel is logged; both use the same pop-up type and source.
   */
  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    if (requestCode == notificationRequestCode) {
      if (NotificationManagerCompat.from(getBaseActivity()).areNotificationsEnabled()) {
        updateNotificationHeader();
        PermissionHelper.trackPermissionRequest(getBaseActivity(), PermissionHelper.Permission.NOTIFICATION,
            getString(R.string.track_property_request_permission_status_allow),
            getString(R.string.track_property_request_permission_pop_up_type_custom),
            getString(R.string.track_property_request_permission_source_list_conversations));

        Analytics.trackNotificationPermission(getBaseActivity(), getCurrentUser());
      } else {
        PermissionHelper.trackPermissionRequest(getBaseActivity(), PermissionHelper.Permission.NOTIFICATION,
            getString(R.string.track_property_request_permission_status_cancel_allow),
            getString(R.string.track_property_request_permission_pop_up_type_custom),
            getString(R.string.track_property_request_permission_source_list_conversations));
      }
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    // Captured here so onResume can return the list to the same scroll position.
    listState = conversationsView.getLayoutManager().onSaveInstanceState();
  }
}
