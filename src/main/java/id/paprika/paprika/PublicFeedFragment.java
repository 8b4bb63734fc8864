/*
 * Shows a pull-to-refresh list of public feed posts and opens comment dialogs for them. Every
 * reload goes through loadPosts, which builds a fresh PublicFeedAdapter, wires its listeners,
 * attaches it and starts loading: a swipe, a tap on the error row, the first view creation and a
 * login noticed in onResume all start one. A comment dialog can open from an item click, from a
 * local broadcast carrying a post id, or from a "postId" fragment argument; the first two dismiss
 * whatever dialog commentDialog holds before replacing it. A successful load clears the
 * "public_feed" badge, and a screen view is logged only when the fragment is both visible and
 * resumed.
 */
package id.paprika.paprika;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;

import id.paprika.paprika.adapter.query.PostAdapter;
import id.paprika.paprika.adapter.query.PublicFeedAdapter;
import id.paprika.paprika.api.PaprikaApi;
import id.paprika.paprika.api.PaprikaApiRecyclerAdapter;
import id.paprika.paprika.api.PaprikaSimpleCallback;
import id.paprika.paprika.api.exception.ApiError;
import id.paprika.paprika.api.model.Badge;
import id.paprika.paprika.api.model.Outlet;
import id.paprika.paprika.api.model.PaprikaObjectInterface;
import id.paprika.paprika.api.model.Post;
import id.paprika.paprika.api.model.User;
import id.paprika.paprika.api.model.result.Result;
import id.paprika.paprika.api.repository.PostRepository;
import id.paprika.paprika.base.BaseFragment;
import id.paprika.paprika.service.Analytics;
import id.paprika.paprika.view.CommentDialog;
import id.paprika.paprika.view.CustomDialog;

import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Registered on the swipe layout as its refresh listener, so a pull gesture calls onRefresh.
 */
public class PublicFeedFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    @BindView(R.id.swipe_refresh_layout)
    protected SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.recycler_view)
    protected RecyclerView recyclerView;

    /**
     * Replaced on every loadPosts call; deletePost reads this field when its response arrives, so
     * it acts on whichever adapter is current at that moment.
     */
    private PostAdapter postAdapter;

    /**
     * User seen when the fragment was created; onResume compares it with the current user to
     * notice a login made since then.
     */
    private User user;
    /**
     * Value of the "source" argument, sent as the "Source" property of the screen event; the
     * fragment expects its arguments to be set by onCreate.
     */
    private String source;
    /**
     * Last dialog opened by an item click or by the broadcast receiver, kept so the next one can
     * dismiss it first.
     */
    private CommentDialog commentDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        user = getCurrentUser();
        source = getArguments().getString("source");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_recycle_refresh, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ButterKnife.bind(this, view);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.swipe_color_1, R.color.swipe_color_2,
                R.color.swipe_color_3, R.color.swipe_color_4);

        // Let the refresh indicator travel from the top down to 24dp
        swipeRefreshLayout.setProgressViewOffset(false, 0, (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));

        // The first load runs here rather than in onCreate because loadPosts uses the swipe layout
        // and recycler view that bind has just filled in.
        onRefresh();

        // Listens for the open-comment-dialog action for as long as this view exists;
        // onDestroyView unregisters the same receiver.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(commentReceiver, new IntentFilter(getString(R.string.broadcast_action_open_comment_dialog)));

        // A "postId" argument opens its comments once, for a signed-in user only; removing it
        // keeps a later view creation from opening it again, while with no user it stays for the
        // next one.
        if (getArguments().getString("postId") != null && getCurrentUser() != null) {
            new CommentDialog(getBaseActivity(), getArguments().getString("postId"), getString(R.string.track_property_show_comments_source_notification)).show();
            getArguments().remove("postId");
        }
    }

    @Override
    public void onRefresh() {
        // Every refresh discards the current adapter and its loaded pages in favour of a new one.
        loadPosts();
    }

    @Override
    public void onResume() {
        super.onResume();
        trackScreen();

        // user is null only if nobody was signed in at creation; once someone is, the field is set
        // and the feed reloads, so later resumes do not reload again.
        if (user == null && getCurrentUser() != null) {
            user = getCurrentUser();
            onRefresh();
        }
    }

    public void loadPosts() {
        // The spinner shown here is turned off by the load listener, on success or on failure.
        swipeRefreshLayout.setRefreshing(true);

        // A new adapter each time means paging restarts from the first page; Glide requests are
        // tied to this fragment's lifecycle.
        postAdapter = new PublicFeedAdapter(getBaseActivity(), Glide.with(this));
        postAdapter.addOnQueryLoadListener(new PaprikaApiRecyclerAdapter.OnQueryLoadListener<Post>() {
            @Override
            public void onLoading() {

            }

            @Override
            public void onSuccess(List<Post> posts) {
                // Both outcomes stop the spinner, but only a successful load marks the badge as
                // read.
                swipeRefreshLayout.setRefreshing(false);
                updateBadge();
            }

            @Override
            public void onFailure(Throwable t, boolean isPullToRefresh) {
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        postAdapter.setItemClickListener(new PaprikaApiRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(PaprikaObjectInterface model) {
                // The cast relies on this adapter holding only Post items.
                showPostComments((Post) model);
            }

            private void showPostComments(Post post) {
                if (getCurrentUser() != null) {
                    // Dismissed before the reference is replaced, since afterwards nothing would
                    // point to the old dialog.
                    if (commentDialog != null && commentDialog.isShowing()) {
                        commentDialog.dismiss();
                    }

                    commentDialog = new CommentDialog(getBaseActivity(), post, getString(R.string.track_property_show_comments_source_public));
                    commentDialog.show();
                } else {
                    // Signed-out users get the onboarding dialog instead of comments.
                    getBaseActivity().showDialogWithOnboarding(getBaseActivity(), getString(R.string.login_to_comment_or_like), getString(R.string.track_property_onboarding_source_public_feed));
                }
            }
        });

        postAdapter.setErrorClickListener(new PaprikaApiRecyclerAdapter.OnErrorClickListener() {
            @Override
            public void onErrorClick() {
                // Tapping the error row reloads the whole feed rather than retrying one page.
                onRefresh();
            }
        });

        postAdapter.setPostClickListener(new PaprikaApiRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(PaprikaObjectInterface model) {
                // This listener shows the login prompt whatever the sign-in state, unlike the item
                // click listener above.
                showLoginPrompt((Post) model);
            }

            private void showLoginPrompt(Post post) {
                getBaseActivity().showDialogWithOnboarding(getBaseActivity(), getString(R.string.login_to_comment_or_like), getString(R.string.track_property_onboarding_source_public_feed));
            }
        });

        postAdapter.setActionListener(new PostAdapter.PostActionListener() {
            @Override
            public void onOutletClick(Outlet outlet) {
                // Opens the outlet screen with the public feed as the tracked source.
                ShowOutletActivity.start(getActivity(), outlet, getString(R.string.track_property_show_outlet_source_public_feed));
            }

            @Override
            public void onDeleteClick(final Post post) {
                // Deleting needs confirmation: only Yes calls deletePost, No dismisses, and the
                // dialog can also be dismissed without choosing.
                final CustomDialog dialog = new CustomDialog(getBaseActivity());
                dialog.setMessage(getString(R.string.delete_post_message));
                dialog.setDismissible(true);
                dialog.setPositiveButton(getString(R.string.yes), new CustomDialog.DialogAction() {
                    @Override
                    public void onAction() {
                        deletePost(post);
                    }
                });
                dialog.setNegativeButton(getString(R.string.no), new CustomDialog.DialogAction() {
                    @Override
                    public void onAction() {
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }
        });

        // The adapter is attached before infinite loading is hooked to the list and before the
        // first page is requested.
        recyclerView.setAdapter(postAdapter);
        postAdapter.setInfiniteLoadTo(recyclerView);
        postAdapter.loadObjects();
    }

    private void deletePost(final Post post) {
        // The loading message stays until one of the four callbacks below hides it.
        getBaseActivity().showMessageRes(R.string.loading);

        PaprikaApi.getRepository(PostRepository.class)
                .deletePost(post.getId())
                .enqueue(new PaprikaSimpleCallback<Post>() {
                    @Override
                    public void onSuccess(Call<Result<Post>> call, Response<Result<Post>> response, Result<Post> body, Post data) {
                        getBaseActivity().hideLoading();

                        // A deletion answered with a body or with no content is handled the same
                        // way: the post is removed from the adapter's list by equality and the
                        // whole list is redrawn.
                        postAdapter.getObjects().remove(post);
                        postAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onNoContent(Call call, Response response) {
                        getBaseActivity().hideLoading();

                        postAdapter.getObjects().remove(post);
                        postAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(Call call, ApiError error) {
                        // API errors and transport failures leave the list as it was and only show
                        // the error.
                        getBaseActivity().hideLoading();

                        showApiError(error);
                    }

                    @Override
                    public void onFailed(Call call, Throwable t) {
                        getBaseActivity().hideLoading();

                        showThrowableError(t);
                    }
                });
    }

    /**
     * Marks the public feed badge for the current region as read: when its count is above zero,
     * the current id is moved up to the last id and the count set to zero. For example, a count of
     * 3 becomes 0 and currentId takes lastId's value, while a count of 0 skips the edit entirely;
     * the success callback does nothing.
     */
    public void updateBadge() {
        if (Badge.getBadgeCount("public_feed", getRegion()) > 0) {
            Badge.editBadge("public_feed", getRegion(), new Badge.OnEditBadgeListener() {
                @Override
                public void edit(Badge badge) {
                    badge.setCurrentId(badge.getLastId());
                    badge.setBadge(0);
                }

                @Override
                public void success() {}
            });
        }
    }

    private BroadcastReceiver commentReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts are ignored while signed out or when they carry no "postId" extra;
            // otherwise they replace any open dialog just as an item click does.
            if (getCurrentUser() != null && intent.hasExtra("postId")) {
                if (commentDialog != null && commentDialog.isShowing()) {
                    commentDialog.dismiss();
                }

                commentDialog = new CommentDialog(getBaseActivity(), intent.getStringExtra("postId"), getString(R.string.track_property_show_comments_source_notification));
                commentDialog.show();
            }
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Paired with the registration in onViewCreated, so a recreated view registers again
        // without the old registration left in place.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(commentReceiver);
    }

    public void trackScreen() {
        // Called from both onResume and setUserVisibleHint; the guard logs only when both
        // conditions hold, so a visibility hint that arrives before resume logs nothing and the
        // later onResume logs instead.
        if (getUserVisibleHint() && isResumed()) {
            HashMap<String, Object> properties = new HashMap<>();
            properties.put("Source", source);
            Analytics.track(getString(R.string.track_screen_public_feed), properties, getAnalyticsType());
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            // The analytics type is switched to ALL once the fragment is shown to the user, before
            // the screen is tracked.
            setAnalyticsType(Analytics.Type.ALL);
            trackScreen();
        }
    }

}
