/*
 * Responds to system memory signals for the app. When the whole UI is hidden it sets
 * MainActivity.firstLaunch, uploads pending outlet and banner impressions and logs an exit
 * analytics event. It forwards every trim level to Glide and clears Glide's memory cache on low
 * memory. Stored impressions are cleared only after the server accepts them, so any other outcome
 * keeps them stored for a later upload.
 */
package id.paprika.paprika.helper;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;

import com.bumptech.glide.Glide;

import id.paprika.paprika.MainActivity;
import id.paprika.paprika.R;
import id.paprika.paprika.api.PaprikaApi;
import id.paprika.paprika.api.PaprikaSimpleCallback;
import id.paprika.paprika.api.exception.ApiError;
import id.paprika.paprika.api.model.BannerImpression;
import id.paprika.paprika.api.model.BannerImpressions;
import id.paprika.paprika.api.model.Impression;
import id.paprika.paprika.api.model.Impressions;
import id.paprika.paprika.api.model.StatusResponse;
import id.paprika.paprika.api.model.result.Result;
import id.paprika.paprika.api.repository.ImpressionRepository;
import id.paprika.paprika.service.Analytics;

import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class MemoryTrimCallbacks implements ComponentCallbacks2 {

  private Context context;

  public MemoryTrimCallbacks(Context context) {
    this.context = context;
  }

  @Override public void onTrimMemory(int level) {
    // TRIM_MEMORY_UI_HIDDEN is delivered when all of the app's UI has left the screen.
    if (level == TRIM_MEMORY_UI_HIDDEN) {
      MainActivity.firstLaunch = true;
      sendImpressions();
      HashMap<String, Object> exitProperties = new HashMap<>();
      // The Source property carries the current analytics user id.
      exitProperties.put("Source", Analytics.getCurrentUserId());
      Analytics.logEventWithProperties(context.getString(R.string.track_event_application_exit),
              exitProperties, Analytics.Type.MIXPANEL);
    }
    // Runs at every level, including UI_HIDDEN, after the work above.
    Glide.get(context).trimMemory(level);
  }

  @Override public void onConfigurationChanged(Configuration newConfig) {

  }

  @Override public void onLowMemory() {
    Glide.get(context).clearMemory();
  }

  private void sendImpressions() {
    ImpressionRepository impressionRepository =
            PaprikaApi.getRepository(ImpressionRepository.class);

    // The final list is the exact set passed to clearImpression on success.
    final List<Impression> impressions = Impression.getImpressions();

    // With nothing stored, no request is sent.
    if (!impressions.isEmpty()) {
      impressionRepository.outletImpression(new Impressions(impressions))
              .enqueue(new PaprikaSimpleCallback<StatusResponse>() {
                @Override
                public void onSuccess(Call<Result<StatusResponse>> call,
                                      Response<Result<StatusResponse>> response, Result<StatusResponse> result,
                                      StatusResponse statusResponse) {
                  // Clears only the impressions captured in this snapshot, once the server has
                  // accepted them.
                  Impression.clearImpression(impressions);
                }

                // API errors, transport failures and no-content replies do nothing, so the
                // impressions stay stored.
                @Override
                public void onFailure(Call<Result<StatusResponse>> call, ApiError error) {

                }

                @Override
                public void onFailed(Call<Result<StatusResponse>> call, Throwable t) {

                }

                @Override
                public void onNoContent(Call<Result<StatusResponse>> call,
                                        Response<Result<StatusResponse>> response) {

                }
              });
    }

    // Banner impressions go in a separate request that runs independently of the outlet upload.
    final List<BannerImpression> bannerImpressions = BannerImpression.getImpressions();
    if (!bannerImpressions.isEmpty()) {
      impressionRepository.bannerImpression(new BannerImpressions(bannerImpressions))
              .enqueue(new PaprikaSimpleCallback<StatusResponse>() {
                @Override
                public void onSuccess(Call<Result<StatusResponse>> call,
                                      Response<Result<StatusResponse>> response, Result<StatusResponse> result,
                                      StatusResponse statusResponse) {
                  BannerImpression.clearImpression(bannerImpressions);
                }

                @Override
                public void onFailure(Call<Result<StatusResponse>> call, ApiError error) {

                }

                @Override
                public void onFailed(Call<Result<StatusResponse>> call, Throwable t) {

                }

                @Override
                public void onNoContent(Call<Result<StatusResponse>> call,
                                        Response<Result<StatusResponse>> response) {

                }
              });
    }
  }
}
