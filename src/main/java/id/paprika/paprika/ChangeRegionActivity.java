/*
 * Shows a list of regions loaded by RegionAdapter and makes the tapped region the current one.
 * loadRegions builds the adapter once, wiring load results to loadingView, item taps to region
 * selection and the error row to a reload. When the picked region differs from the stored one, it
 * is saved locally and, for a signed-in user, also sent to the server. Every pick is logged with
 * the source passed to start, and the screen then closes. onDestroy cancels the adapter's pending
 * loads.
 */
package id.paprika.paprika;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import id.paprika.paprika.adapter.query.RegionAdapter;
import id.paprika.paprika.api.PaprikaApi;
import id.paprika.paprika.api.PaprikaApiRecyclerAdapter;
import id.paprika.paprika.api.PaprikaSimpleCallback;
import id.paprika.paprika.api.exception.ApiError;
import id.paprika.paprika.api.model.PaprikaObjectInterface;
import id.paprika.paprika.api.model.Region;
import id.paprika.paprika.api.model.User;
import id.paprika.paprika.api.model.result.Result;
import id.paprika.paprika.api.repository.UserRepository;
import id.paprika.paprika.base.BaseActivity;
import id.paprika.paprika.helper.BottomSpacingDecoration;
import id.paprika.paprika.service.Analytics;
import id.paprika.paprika.view.LoadingView;

import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class ChangeRegionActivity extends BaseActivity {

    @BindView(R.id.loading_view) protected LoadingView loadingView;
    @BindView(R.id.items_list) protected RecyclerView regionList;

    private RegionAdapter adapter;
    /**
     * Label the caller passes through start, sent as the Source property when a region is picked.
     */
    private String source;

    public static void start(Context context, String source) {
        Intent intent = new Intent(context, ChangeRegionActivity.class);
        intent.putExtra("source", source);
        context.startActivity(intent);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_recycler_loading);

        ButterKnife.bind(this);

        if (getIntent() != null) {
            source = getIntent().getStringExtra("source");
        }

        setupToolbar();
        showDefaultToolbar();

        showBackButton();
        showLoadingBackButton();
        setToolbarTitle(getResources().getString(R.string.select_city));

        regionList.setLayoutManager(new LinearLayoutManager(this));
        regionList.addItemDecoration(new BottomSpacingDecoration(1, this));

        // On a new activity the adapter is still null, so this is true and the first load always
        // runs.
        boolean shouldReload = (adapter == null || adapter.isEmpty());
        loadRegions(shouldReload);
    }

    /**
     * The first call builds and wires the adapter; later calls, such as the retry from the error
     * row, reuse it, show content and reload only when asked.
     */
    private void loadRegions(boolean shouldReload) {
        if (adapter == null) {
            // Puts loadingView back to its starting state before the first load.
            loadingView.reset();

            adapter = new RegionAdapter(this);
            adapter.addOnQueryLoadListener(new PaprikaApiRecyclerAdapter.OnQueryLoadListener<Region>() {
                @Override
                public void onLoading() {
                }

                @Override
                public void onSuccess(List<Region> objects) {
                    loadingView.showContent();
                }

                @Override
                public void onFailure(Throwable throwable, boolean isEmpty) {
                    // On failure, content is shown only if items are already present; with an
                    // empty list, loadingView is left as it was.
                    if (!isEmpty) {
                        loadingView.showContent();
                    }
                }
            });
            adapter.setItemClickListener(new PaprikaApiRecyclerAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(PaprikaObjectInterface object) {
                    onRegionSelected((Region) object);
                }

                private void onRegionSelected(Region region) {
                    HashMap<String,Object> params = new HashMap<>();
                    params.put("Source", source);
                    params.put("Region",region.getName());
                    Analytics.logEventWithProperties(getString(R.string.track_event_select_region), params, Analytics.Type.MIXPANEL);
                    // The region is stored and sent only when its id differs from the one saved
                    // under CurrentRegionId; picking the current region just logs and closes.
                    if (!isCurrentRegion(region.getId())) {
                        Region.setCurrentRegion(ChangeRegionActivity.this,region);
                        // Without a signed-in user only the local change is made; otherwise the
                        // choice is also sent, and every outcome of that request is ignored.
                        if (getCurrentUser() != null) {
                            PaprikaApi.getRepository(UserRepository.class).setCurrentRegion(region.getId())
                                    .enqueue(new PaprikaSimpleCallback<User>() {
                                        @Override
                                        public void onSuccess(Call<Result<User>> call, Response<Result<User>> response, Result<User> result, User object) {

                                        }

                                        @Override
                                        public void onNoContent(Call<Result<User>> call, Response<Result<User>> response) {

                                        }

                                        @Override
                                        public void onFailure(Call<Result<User>> call, ApiError error) {

                                        }

                                        @Override
                                        public void onFailed(Call<Result<User>> call, Throwable throwable) {

                                        }
                                    });
                        }

                    }
                    // Closes the screen whatever was picked, without waiting for the server
                    // request.
                    onBackPressed();
                }
            });
            adapter.setErrorClickListener(new PaprikaApiRecyclerAdapter.OnErrorClickListener() {
                @Override
                public void onErrorClick() {
                    // The adapter already exists, so this goes through the else branch and reloads
                    // with the same listeners.
                    loadRegions(true);
                }
            });
        } else {
            loadingView.showContent();
        }

        // Set on every call, so the list always shows the single adapter instance.
        regionList.setAdapter(adapter);

        if (shouldReload) {
            adapter.loadObjects();
        }
    }

    @Override protected void onStart() {
        super.onStart();
    }

    @Override public void onDestroy() {
        // onCreate always sets the adapter through loadRegions, so its pending loads can be
        // cancelled here.
        adapter.cancelCalls();
        super.onDestroy();
    }

    @Override public void onPause() {
        super.onPause();
    }

    @Override public void initLayout() {
        Analytics.logEventWithoutProperties(getString(R.string.track_screen_select_region), Analytics.Type.GOOGLE_ANALYTICS);
    }

    @Override public void onResume() {
        super.onResume();
        initLayout();
    }

    private boolean isCurrentRegion(String regionId) {
        // Compares against the region id stored under CurrentRegionId; a null regionId gives
        // false.
        return PaprikaApi.getStickyPreference().getString("CurrentRegionId", "").equals(regionId);
    }
}
