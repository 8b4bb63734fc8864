/*
 * Fetches the city list from the region repository and either lets the user pick one from a
 * two-column grid or, when exactly one city comes back, picks it automatically. The chosen
 * region's id and name are written to the sticky preferences, and the activity then moves on to
 * the onboarding instruction screen or the onboarding screen. The progress, error and list views
 * are switched by visibility. After a failed load the progress container becomes clickable, and
 * tapping it runs the load again.
 */
package id.paprika.paprika;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.crashlytics.android.Crashlytics;

import id.paprika.paprika.adapter.query.CityAdapter;
import id.paprika.paprika.api.PaprikaApi;
import id.paprika.paprika.api.PaprikaApiRecyclerAdapter;
import id.paprika.paprika.api.PaprikaSimpleCallback;
import id.paprika.paprika.api.exception.ApiError;
import id.paprika.paprika.api.model.PaprikaObjectInterface;
import id.paprika.paprika.api.model.Region;
import id.paprika.paprika.api.model.result.Result;
import id.paprika.paprika.api.repository.RegionRepository;
import id.paprika.paprika.base.BaseActivity;
import id.paprika.paprika.service.Analytics;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * A {@link BaseActivity} used to choose a region to use when starting the app.
 */
public class ChooseCityActivity extends BaseActivity {

  /**
   * Shown while loading and after an error. Tapping it retries, but only once loadCities has
   * failed and made it clickable.
   */
  @BindView(R.id.choose_city_progress_container)
  protected View progressContainer;
  @BindView(R.id.choose_city_progress)
  protected View progressView;
  @BindView(R.id.choose_city_error)
  protected View errorView;
  @BindView(R.id.choose_city_error_message)
  protected TextView errorMessageView;
  @BindView(R.id.choose_city_container)
  protected View listContainer;
  @BindView(R.id.choose_city_list)
  protected RecyclerView citiesList;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_choose_city);
    ButterKnife.bind(this);
    hideSystemUi();

    // The request is only enqueued here, so the grid configured below is ready before any results
    // fill it.
    loadCities();
    progressContainer.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        loadCities();
      }
    });

    GridLayoutManager manager = new GridLayoutManager(this, 2);
    citiesList.setNestedScrollingEnabled(false);
    citiesList.setLayoutManager(manager);
  }

  /**
   * Loads the list of cities available and display it, or if there's only
   * one city, automatically continue with it.
   */
  private void loadCities() {
    // Resets to the loading state. Making the container unclickable stops a tap from starting a
    // second request while one is in flight.
    progressContainer.setVisibility(View.VISIBLE);
    progressView.setVisibility(View.VISIBLE);
    errorView.setVisibility(View.GONE);
    progressContainer.setClickable(false);

    Call<Result<List<Region>>> call = PaprikaApi.getRepository(RegionRepository.class).getCity();
    call.enqueue(new PaprikaSimpleCallback<List<Region>>() {
      @Override
      public void onSuccess(Call<Result<List<Region>>> call, Response<Result<List<Region>>> response, Result<List<Region>> result, List<Region> data) {
        onCitiesLoaded(call, response, result, data);
      }

      /**
       * Called when cities are loaded from the API.
       *
       * If there's only one city available, save it and automatically go to the
       * next activity. Otherwise, display the cities in a grid list.
       *
       * @param call The original calling REST API call.
       * @param response Original response from the API.
       * @param result The deserialized response.
       * @param data The list of cities loaded from the API.
       */
      public void onCitiesLoaded(final Call<Result<List<Region>>> call, final Response<Result<List<Region>>> response,
          Result<List<Region>> result, List<Region> data) {

        // Sorts the returned list in place by ascending position, so positions 3, 1, 2 become 1,
        // 2, 3 in the grid.
        Collections.sort(data, new Comparator<Region>() {
          @Override
          public int compare(Region o1, Region o2) {
            return (o1.getPosition() - o2.getPosition());
          }
        });

        progressContainer.setVisibility(View.GONE);

        // Exactly one city skips the grid and continues straight away. Any other count, including
        // zero, goes to the list branch.
        if (data.size() == 1) {
          saveRegionAndContinue(data.get(0));
        } else {
          listContainer.setVisibility(View.VISIBLE);

          CityAdapter adapter = new CityAdapter(ChooseCityActivity.this, data);
          citiesList.setAdapter(adapter);
          adapter.loadObjects();
          // A tap on a grid cell is handled the same way as the single-city case: save the region,
          // then leave.
          adapter.setItemClickListener(new PaprikaApiRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(PaprikaObjectInterface item) {
              onRegionSelected((Region) item);
            }

            public void onRegionSelected(Region region) {
              saveRegionAndContinue(region);
            }
          });
        }
      }

      @Override
      public void onNoContent(Call<Result<List<Region>>> call, Response<Result<List<Region>>> response) {

      }

      @Override
      public void onFailure(Call<Result<List<Region>>> call, ApiError error) {
        // Turns the progress container into an error panel showing the API error's message. It
        // becomes clickable so the user can retry, and the error is reported to Crashlytics.
        progressContainer.setVisibility(View.VISIBLE);
        listContainer.setVisibility(View.GONE);
        progressView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        errorMessageView.setText(getErrorMessage(error));
        progressContainer.setClickable(true);
        Crashlytics.logException(error);
      }

      @Override
      public void onFailed(Call<Result<List<Region>>> call, Throwable t) {
        // A cancelled call is not reported to the user or to Crashlytics. Other transport failures
        // get the same error panel and retry behaviour as API errors.
        if (!call.isCanceled()) {
          progressContainer.setVisibility(View.VISIBLE);
          listContainer.setVisibility(View.GONE);
          progressView.setVisibility(View.GONE);
          errorView.setVisibility(View.VISIBLE);
          errorMessageView.setText(getErrorMessage(t));
          progressContainer.setClickable(true);
          Crashlytics.logException(t);
        }
      }
    });
  }

  @Override
  public void initLayout() {
  }

  /**
   * Saves the selected region and continue to the appropriate activity.
   *
   * @param region The selected region.
   */
  private void saveRegionAndContinue(Region region) {
    // Stores the region under the keys CurrentRegionId and CurrentRegionName. apply updates the
    // in-memory preferences at once and writes them to disk in the background.
    SharedPreferences.Editor editor = PaprikaApi.getStickyPreference().edit();
    editor.putString("CurrentRegionId", region.getId());
    editor.putString("CurrentRegionName", region.getName());
    editor.apply();

    // The onboarding instruction screen is started with the launcher source string. Otherwise the
    // onboarding activity is opened directly, with the same source.
    if (StartActivity.needsOnboardingInstruction()) {
      // Go to instruction activity
      OnboardingInstructionActivity.start(
          this,
          1,
          getString(R.string.track_property_onboarding_source_launcher));
    } else {
      // Go to onboarding activity
      Intent intent = new Intent(this, OnboardingActivity.class);
      // NEW_TASK together with CLEAR_TASK empties the back stack, so pressing back from onboarding
      // does not return to this chooser.
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
      intent.putExtra("source", getString(R.string.track_property_onboarding_source_launcher));

      startActivity(intent);
      overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Logs a screen view to Google Analytics on every resume, not only the first time the screen
    // opens.
    Analytics.logEvent(getString(R.string.track_screen_select_city), Analytics.Type.GOOGLE_ANALYTICS);
  }
}
