/*
 * Runs as a sticky background service that listens for activity recognition updates. While the
 * user is not detected as still or tilting, it takes a single location fix, stores it, and uploads
 * it when it is at least 500 m from the last uploaded point. Timing gates live in sticky
 * preferences: a three-minute pause after each fix, a next-recommendation time set by
 * scheduleNextRecommendation, and no requests before 07:00. The static helpers save the on/off
 * preference, start or stop the service, check the prerequisites and prompt for Play Services.
 */
package id.paprika.paprika.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.Uri;
import android.os.IBinder;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationManagerCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.google.android.gms.location.LocationRequest;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import id.paprika.paprika.R;
import id.paprika.paprika.api.PaprikaApi;
import id.paprika.paprika.api.PaprikaSimpleCallback;
import id.paprika.paprika.api.exception.ApiError;
import id.paprika.paprika.api.model.User;
import id.paprika.paprika.api.model.UserLocation;
import id.paprika.paprika.api.model.result.Result;
import id.paprika.paprika.api.repository.UserLocationRepository;
import id.paprika.paprika.helper.LocationHelper;
import id.paprika.paprika.helper.PermissionHelper;
import id.paprika.paprika.helper.TimeUtils;
import id.paprika.paprika.view.CustomDialog;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import pl.charmas.android.reactivelocation.ReactiveLocationProvider;
import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;

public class RecommendLocationService extends Service {
	private ReactiveLocationProvider locationClient;
	/**
	 * Created once by getActivityListener and reused each time recognition is restarted.
	 */
	private Action1<ActivityRecognitionResult> activityListener;
	/**
	 * onStartCommand checks this to decide whether recognition has to be restarted.
	 */
	private Subscription activitySubscription;
	/**
	 * Holds the current single-fix request; it is replaced on each requestLocation and
	 * unsubscribed once a result arrives.
	 */
	private Subscription locationSubscription;
	private LocationRequest locationRequest;
	private SlackApi slackApi;

	private long lastRequestTime = 0;
	private int attempts = 0;
	private int failureCount = 0;

	/**
	 * The preference is saved first, whatever happens next. The service starts only when it is
	 * enabled and the remote config flag is true; in every other case it is stopped, including
	 * when the user enabled it but the flag is off.
	 */
	public static void setRecommendationEnabled(Context context, boolean isEnabled) {
		saveRecommendationEnabled(context, isEnabled);
		if (isEnabled && FirebaseRemoteConfig.getInstance().getBoolean(context.getString(R.string.firebase_track_location))) {
			startTracking(context);
		} else {
			stopTracking(context);
		}
	}

	private static void startTracking(Context context) {
		context.startService(new Intent(context, RecommendLocationService.class));
	}

	private static void stopTracking(Context context) {
		context.stopService(new Intent(context, RecommendLocationService.class));
	}

	/**
	 * All five conditions must hold: preference enabled with a signed-in user, notifications
	 * allowed, location enabled, location permission granted, and Play Services available.
	 */
	public static boolean canRecommend(Context context) {
		return isRecommendationEnabled(context) && NotificationManagerCompat.from(context).areNotificationsEnabled() && LocationHelper.isLocationEnabled(context) && PermissionHelper.isGranted(context, PermissionHelper.Permission.LOCATION) && isPlayServicesAvailable(context);
	}

	public static boolean isPlayServicesAvailable(Context context) {
		return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
	}

	/**
	 * Always false without a signed-in user; when the key was never saved, the default is true.
	 */
	public static boolean isRecommendationEnabled(Context context) {
		return User.getCurrentUser() == null ? false : PaprikaApi.getPreferences().getBoolean("UserRecommendation", true);
	}

	private static void saveRecommendationEnabled(Context context, boolean isEnabled) {
		SharedPreferences.Editor editor = PaprikaApi.getPreferences().edit();
		editor.putBoolean("UserRecommendation", isEnabled);
		editor.apply();
	}

	/**
	 * Returns true at once when Play Services are usable. Otherwise it shows a non-cancelable
	 * prompt and returns false; the update button starts the store activity for requestId so the
	 * fragment's result handler can check again.
	 */
	public static boolean ensurePlayServices(final Fragment fragment, String title, final int requestId) {
		if (isPlayServicesAvailable(fragment.getActivity()))
			return true;

		CustomDialog dialog = new CustomDialog(fragment.getActivity());
		dialog.setMessage(fragment.getString(R.string.google_play_service_request));
		dialog.setCancelable(false);
		dialog.setPositiveButtonVisible(true);
		dialog.setNegativeButtonVisible(true);
		dialog.setPositiveButton(fragment.getString(R.string.update), new CustomDialog.DialogAction() {
			@Override public void onAction() {
				try {
					fragment.startActivityForResult(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=com.google.android.gms")), requestId);
				} catch (android.content.ActivityNotFoundException anfe) {
					// Reached when no app handles the market scheme; the web store page is opened
					// instead, with the same request id.
					fragment.startActivityForResult(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.gms")), requestId);
				}
			}
		});
		dialog.setNegativeButton(fragment.getString(R.string.close), new CustomDialog.DialogAction() {
			@Override public void onAction() {

			}
		});
		dialog.show();
		return false;
	}

	/**
	 * Started-only service; binding is not supported.
	 */
	@Override public IBinder onBind(Intent intent) {
		return null;
	}

	@Override public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		// onCreate already started recognition, so it is restarted here only when the earlier
		// subscription has ended, for example after an error was turned into an empty stream.
		if (activitySubscription != null && activitySubscription.isUnsubscribed())
			startActivityRecognition();

		return START_STICKY; // Restart if killed until there's explicit stop request
	}

	@Override public void onCreate() {
		super.onCreate();
		// The provider must exist before startActivityRecognition subscribes through it.
		locationClient = new ReactiveLocationProvider(this);
		startActivityRecognition();
		slackApi = new Retrofit.Builder().baseUrl("https://slack.com")
			.addConverterFactory(GsonConverterFactory.create())
			.build()
			.create(SlackApi.class);
		// Asks for one update only, with a 5000 ms interval, so each requestLocation yields at
		// most one fix.
		locationRequest = LocationRequest.create()
			.setPriority(100)
			.setNumUpdates(1)
			.setInterval(5000L);
	}

	@Override public void onDestroy() {
		super.onDestroy();
		// Unsubscribe errors are swallowed so that teardown always finishes.
		if (activitySubscription != null && !activitySubscription.isUnsubscribed())
			try {
				activitySubscription.unsubscribe();
			} catch (Exception e) {
			}
		if (locationSubscription != null && !locationSubscription.isUnsubscribed())
			try {
				locationSubscription.unsubscribe();
			} catch (Exception e) {
			}
	}

	private void startActivityRecognition() {
		// Requests activity updates every 300000 ms (five minutes). Errors are printed and
		// replaced by an empty stream, so the subscription completes instead of crashing the
		// service.
		activitySubscription = locationClient.getDetectedActivity(300000
		).onErrorResumeNext(new Func1<Throwable, Observable<? extends ActivityRecognitionResult>>() {
			@Override public Observable<? extends ActivityRecognitionResult> call(Throwable throwable) {
				throwable.printStackTrace();
				return Observable.empty();
			}
		}).subscribe(getActivityListener());
	}

	/**
	 * Holds the earliest time the next fix may be taken, not the time of the last fix, because
	 * saveLastLocationTime stores a future timestamp.
	 */
	private long getLastLocationTime() {
		return PaprikaApi.getStickyPreference().getLong("LastGetLocationTime", 0); //note: timestamp of last time location should be retrieved.
	}

	private void saveLastLocationTime() {
		// Now plus three minutes, e.g. a fix at 10:00 blocks new requests until 10:03.
		long time = Calendar.getInstance().getTime()
			.getTime() + (TimeUtils.ONE_MINUTE * 3);
		SharedPreferences.Editor editor = PaprikaApi.getStickyPreference().edit();
		editor.putLong("LastGetLocationTime", time);
		editor.apply();
	}

	private void saveLastLocation(Location location, Context context) {
		if (location == null || context == null)
			return;

		// Stored as "latitude,longitude", which getLastLocation splits on the comma.
		String result = location.getLatitude() + "," + location.getLongitude();
		SharedPreferences.Editor editor = PaprikaApi.getStickyPreference().edit();
		editor.putString("LastRecommendLocation", result);
		editor.apply();
	}

	private Location getLastLocation(Context context) {
		if (context != null) {
			SharedPreferences preferences = PaprikaApi.getStickyPreference();
			if (preferences.contains("LastRecommendLocation")) {
				// Rebuilds a Location with only a latitude and longitude, used as the baseline for
				// the 500 m distance check.
				String[] split = preferences.getString("LastRecommendLocation", "").split(",");
				Double latitude = Double.valueOf(split[0].trim());
				Double longitude = Double.valueOf(split[1].trim());
				Location location = new Location("LastRecommendLocation");
				location.setLatitude(latitude);
				location.setLongitude(longitude);
				return location;
			}
		}
		return null;
	}

	private Action1<ActivityRecognitionResult> getActivityListener() {
		// Captured by the listener and reset to the current time on every event, so the hour check
		// uses the event time rather than the creation time.
		final Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date());

		if (activityListener == null) {
			activityListener = new Action1<ActivityRecognitionResult>() {
				@Override public void call(ActivityRecognitionResult activityRecognitionResult) {
					calendar.setTime(new Date());
					// A fix is requested only when all of these hold: there is a result, both
					// stored gates report no remaining time, the hour is 7 or later, and
					// hasHighConfidenceActivity passes.
					if (activityRecognitionResult != null &&
						TimeUtils.remainingMillis(getLastLocationTime()) <= 0 &&
						TimeUtils.remainingMillis(getNextRecommendationTime()) <= 0 &&
						//user tracking is disabled before 07:00
						calendar.get(Calendar.HOUR_OF_DAY) > 6 &&
						hasHighConfidenceActivity(activityRecognitionResult.getProbableActivities())) {

						requestLocation();
					}
				}
			};
		}

		return activityListener;
	}

	private synchronized void requestLocation() {
		//check for location permission and GPS availability
		if ((ActivityCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") == 0 || ActivityCompat.checkSelfPermission(this, "android.permission.ACCESS_COARSE_LOCATION") == 0) && LocationHelper.isLocationEnabled(this)) {
			// Drops any pending fix so that only one location request is active at a time.
			if (locationSubscription != null && !locationSubscription.isUnsubscribed())
				locationSubscription.unsubscribe();

			// If no fix arrives within 45 seconds, a null location is emitted instead, which
			// handleLocationResult counts as a failure. Errors become an empty stream, which emits
			// nothing and so sets no three-minute gate.
			locationSubscription = locationClient
				.getUpdatedLocation(locationRequest).timeout(45, TimeUnit.SECONDS, Observable.just((Location)null))
				.onErrorResumeNext(new Func1<Throwable, Observable<? extends Location>>() {
					@Override public Observable<? extends Location> call(Throwable throwable) {
						throwable.printStackTrace();
						return Observable.empty();
					}
				})
				.subscribe(new Action1<Location>() {
					@Override public void call(Location location) {
						// Every emitted value, including the null from a timeout, starts the
						// three-minute pause before the next request.
						saveLastLocationTime();
						handleLocationResult(RecommendLocationService.this, locationSubscription, location);
					}
				});
		}
	}

	private synchronized void handleLocationResult(Context context, Subscription subscription, Location lastLocation) {
		// Only fixes accurate to 250 m or better are used; a null or less accurate fix is recorded
		// as a failure.
		if (lastLocation != null && lastLocation.getAccuracy() <= 250) {
			LocationHelper.saveLastLocation(lastLocation, context);
			if (getLastLocation(context) != null) {
			}

			// Uploads when there is no stored baseline or the new fix is at least 500 m away, e.g.
			// 600 m uploads and 300 m does not.
			if (getLastLocation(context) == null ||
				lastLocation.distanceTo(getLastLocation(context)) >= 500) {
				uploadLocation(lastLocation);
			}
		} else {
			recordFailure();
		}
		// Ends the single-fix subscription that delivered this result.
		subscription.unsubscribe();
	}

	private void uploadLocation(final Location lastLocation) {
		if (lastLocation == null)
			return;

		// Sends latitude, longitude and accuracy. Only a successful response moves the stored
		// baseline, so after a failed upload the next fix is compared with the older point.
		PaprikaApi.getRepository(UserLocationRepository.class)
			.storeLocation(lastLocation.getLatitude(), lastLocation.getLongitude(), lastLocation.getAccuracy())
			.enqueue(new PaprikaSimpleCallback<UserLocation>() {
				@Override public void onSuccess(Call<Result<UserLocation>> call, Response<Result<UserLocation>> response, Result<UserLocation> result, UserLocation data) {
					saveLastLocation(lastLocation, RecommendLocationService.this);
				}

				@Override public void onNoContent(Call<Result<UserLocation>> call, Response<Result<UserLocation>> response) {

				}

				@Override public void onFailure(Call<Result<UserLocation>> call, ApiError apiError) {

				}

				@Override
				public void onFailed(Call<Result<UserLocation>> call, Throwable t) {
					recordFailure();
				}
			});
	}

	/**
	 * Counts failures; for the first three, attempts is reset to zero, and after that only the
	 * count grows.
	 */
	private void recordFailure() {
		failureCount += 1;
		if (failureCount <= 3) {
			attempts = 0;
		}
	}

	/**
	 * False for a null list or when STILL or TILTING has confidence of 70 or more; otherwise true,
	 * even for an empty list. E.g. STILL 80 gives false, while STILL 60 with WALKING 30 gives
	 * true.
	 */
	private boolean hasHighConfidenceActivity(List<DetectedActivity> probability) {
		if (probability != null) {
			for (DetectedActivity conf : probability) {
				switch (conf.getType()) {
					case DetectedActivity.STILL:
						if (conf.getConfidence() >= 70)
							return false;
						break;
					case DetectedActivity.TILTING:
						if (conf.getConfidence() >= 70)
							return false;
						break;
				}
			}
			return true;
		}
		return false;
	}


	/**
	 * Retrofit interface that sends all of its fields as query parameters on a POST to
	 * chat.postMessage.
	 */
	private interface SlackApi {
		@POST("/api/chat.postMessage")
		Call<Object> sendMessage(@Query("username") String username, @Query(
			"text") String text, @Query("channel") String channel, @Query("token") String token);
	}


	/**
	 * Track when user next recommendation can be tracking again
	 */
	public static void scheduleNextRecommendation(int minutesInterval) {
		// Now plus the given minutes, e.g. 30 blocks location requests from the activity listener
		// for the next half hour.
		long time = Calendar.getInstance().getTime()
			.getTime() + (TimeUtils.ONE_MINUTE * minutesInterval);
		SharedPreferences.Editor editor = PaprikaApi.getStickyPreference().edit();
		editor.putLong("NextRecommendationTrackingTime", time);
		editor.apply();
	}

	/**
	 * Returns 0 when nothing has been scheduled.
	 */
	public static long getNextRecommendationTime() {
		return PaprikaApi.getStickyPreference().getLong("NextRecommendationTrackingTime", 0); //note: timestamp of next time should be retrieved.
	}
}
