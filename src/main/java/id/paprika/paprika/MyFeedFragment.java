/*
 * Shows the current user's posts in a pull-to-refresh list that loads more pages as the user
 * scrolls. Each refresh builds a new MyFeedAdapter and wires its load, click, delete, empty and
 * error callbacks back into the fragment, so the adapter field points at whichever list is on
 * screen. Deleting a post asks for confirmation, calls the post repository, and removes the post
 * from that adapter once the server answers with success or no content. Screen analytics are sent
 * from both onResume and setUserVisibleHint, but only when the fragment is visible and resumed at
 * the same moment.
 */
package id.paprika.paprika;

import android.os.Bundle;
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

import id.paprika.paprika.adapter.query.MyFeedAdapter;
import id.paprika.paprika.adapter.query.PostAdapter;
import id.paprika.paprika.api.PaprikaApi;
import id.paprika.paprika.api.PaprikaApiRecyclerAdapter;
import id.paprika.paprika.api.PaprikaSimpleCallback;
import id.paprika.paprika.api.exception.ApiError;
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

public class MyFeedFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    @BindView(R.id.swipe_refresh_layout)
    protected SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.recycler_view)
    protected RecyclerView recyclerView;
    /**
     * User captured in onCreate; null means nobody was logged in then, which onResume uses to
     * detect a later login and reload.
     */
    private User user;
    private CommentDialog commentDialog;
    /**
     * Analytics source taken from the fragment arguments and sent as the Source property; a
     * missing key leaves it null.
     */
    private String source;
    /**
     * Replaced on every refresh; deletePost's callback reads this field when the response arrives,
     * so it edits whichever adapter is current at that time.
     */
    private PostAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        user = getCurrentUser();
        // getArguments() must be non-null here, so the fragment has to be created with an
        // arguments bundle.
        source = getArguments().getString("source");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_recycle_refresh, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding has to happen before the views are touched below and before onRefresh runs
        // setupAdapter.
        ButterKnife.bind(this, view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.swipe_color_1,
                R.color.swipe_color_2,
                R.color.swipe_color_3,
                R.color.swipe_color_4);
        // Moves the spinner's end position to 24dp converted to pixels, for example 24 * 3.0 = 72
        // px on a display with density 3.0.
        swipeRefreshLayout.setProgressViewOffset(false, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));
        // The first load starts here rather than in onCreate because setupAdapter needs the bound
        // views.
        onRefresh();
    }

    @Override
    public void onRefresh() {
        // A refresh discards the old adapter instead of reloading it, so paging state and
        // listeners start from scratch.
        setupAdapter();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Called on every resume; trackScreen itself skips logging while the fragment is not the
        // visible one.
        trackScreen();
        // The user logged in after this fragment was created,
        // do reload with user's information
        if (user == null && getCurrentUser() != null) {
            user = getCurrentUser();
            onRefresh();
        }
    }

    /**
     * Turns the spinner on, then creates and wires a fresh adapter, attaches it and starts the
     * first page; the spinner is turned off only by the load listener's onSuccess or onFailure.
     */
    public void setupAdapter() {
        swipeRefreshLayout.setRefreshing(true);
        adapter = new MyFeedAdapter(getBaseActivity(), Glide.with(this));
        adapter.addOnQueryLoadListener(new PaprikaApiRecyclerAdapter.OnQueryLoadListener<Post>() {
            @Override
            public void onLoading() {

            }

            @Override
            public void onSuccess(List<Post> posts) {
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailure(Throwable throwable, boolean haveDisplayedCache) {
                swipeRefreshLayout.setRefreshing(false);
            }
        });
        adapter.setItemClickListener(new PaprikaApiRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(PaprikaObjectInterface poi) {
                showCommentDialog((Post) poi);
            }

            // Checks login at click time rather than the stored user, so a user who logged in
            // later can comment without a refresh. Any dialog already showing is dismissed first,
            // so at most one comment dialog is open.
            public void showCommentDialog(Post post) {
                if (getCurrentUser() != null) {
                    if (commentDialog != null && commentDialog.isShowing())
                        commentDialog.dismiss();
                    commentDialog = new CommentDialog(getBaseActivity(), post, getString(R.string.track_property_show_comments_source_my));
                    commentDialog.show();
                } else {
                    // Show dialog to open login page
                    getBaseActivity().showDialogWithOnboarding(getBaseActivity(), getString(R.string.login_to_comment_or_like),
                            getString(R.string.track_property_onboarding_source_my_feed));
                }
            }

        });
        // This listener prompts for login every time it fires and does not check the current user;
        // the adapter decides which clicks reach it.
        adapter.setPostClickListener(new PaprikaApiRecyclerAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(PaprikaObjectInterface poi) {
                promptLogin((Post) poi);
            }

            public void promptLogin(Post post) {
                getBaseActivity().showDialogWithOnboarding(getBaseActivity(), getString(R.string.login_to_comment_or_like),
                        getString(R.string.track_property_onboarding_source_my_feed));
            }

        });

        adapter.setActionListener(new PostAdapter.PostActionListener() {
            @Override
            public void onOutletClick(Outlet outlet) {
                ShowOutletActivity.start(getActivity(), outlet, getString(R.string.track_property_show_outlet_source_my_feed));
            }

            @Override
            public void onDeleteClick(final Post post) {
                // Yes starts the delete and No only dismisses; the post stays in the list until
                // the server answers.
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
        adapter.setEmptyClickListener(new PaprikaApiRecyclerAdapter.OnEmptyClickListener() {
            @Override
            public void onEmptyClick() {
                getBaseActivity().openOnboarding(getString(R.string.track_property_onboarding_source_my_feed));
            }
        });
        adapter.setErrorClickListener(new PaprikaApiRecyclerAdapter.OnErrorClickListener() {
            @Override
            public void onErrorClick() {
                // Retrying from the error view rebuilds the adapter through the same path as a
                // pull-to-refresh.
                onRefresh();
            }
        });
        // The adapter is attached before infinite loading is hooked to the view and before the
        // first page is requested.
        recyclerView.setAdapter(adapter);
        adapter.setInfiniteLoadTo(recyclerView);
        adapter.loadObjects();
    }

    /**
     * Shows a loading message, then hides it on every outcome. Success and no-content both remove
     * the post locally and redraw, while both failure paths leave the list unchanged and show the
     * error. Removal depends on the list finding a matching Post object.
     */
    private void deletePost(final Post post) {
        getBaseActivity().showMessageRes(R.string.loading);
        PostRepository repo = PaprikaApi.getRepository(PostRepository.class);
        repo.deletePost(post.getId()).enqueue(new PaprikaSimpleCallback<Post>() {
            @Override
            public void onSuccess(Call<Result<Post>> call, Response<Result<Post>> response, Result<Post> result, Post data) {
                handleSuccess(call, response, result, data);
            }

            public void handleSuccess(Call<Result<Post>> call, Response<Result<Post>> response, Result<Post> result, Post data) {
                getBaseActivity().hideLoading();
                adapter.getObjects().remove(post);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onNoContent(Call<Result<Post>> call, Response<Result<Post>> response) {
                getBaseActivity().hideLoading();
                adapter.getObjects().remove(post);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Call<Result<Post>> call, ApiError apiError) {
                getBaseActivity().hideLoading();
                showApiError(apiError);
            }

            @Override
            public void onFailed(Call<Result<Post>> call, Throwable t) {
                getBaseActivity().hideLoading();
                showThrowableError(t);
            }
        });
    }

    public void trackScreen() {
        // Both checks are needed because this runs from onResume and from setUserVisibleHint, and
        // each of those alone can fire while the other condition is false.
        if (getUserVisibleHint() && isResumed()) {
            HashMap<String, Object> props = new HashMap<>();
            props.put("Source", source);
            Analytics.logEventWithProperties(getString(R.string.track_screen_my_feed), props, getAnalyticsType());
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // The analytics type is set before tracking, so the event logged here uses
            // Analytics.Type.ALL.
            setAnalyticsType(Analytics.Type.ALL);
            trackScreen();
        }
    }

}
