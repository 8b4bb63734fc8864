/*
 * Decides which screen the app opens on launch, after starting settings, analytics, attribution
 * and referral setup. onCreate registers an AppsFlyer listener that can open a deferred deep link
 * on the first open, starts a Branch session that stores a referral code, and fetches Firebase
 * Remote Config. Routing happens in routeToNextScreen, which is reached from the Remote Config
 * callbacks or from a 3-second fallback runnable, and the routingPending flag lets only the first
 * of these calls act. The destination depends on whether a region is stored in sticky preferences
 * and on the current user's account state.
 */
package id.paprika.paprika;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import com.appsflyer.AppsFlyerLib;
import com.facebook.login.LoginManager;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;

import id.paprika.paprika.api.PaprikaApi;
import id.paprika.paprika.api.model.Setting;
import id.paprika.paprika.api.model.User;
import id.paprika.paprika.base.BaseActivity;
import id.paprika.paprika.helper.DeepLinkHandler;
import id.paprika.paprika.helper.PermissionHelper;
import id.paprika.paprika.helper.TimeUtils;
import id.paprika.paprika.login.CompleteRegistrationActivity;
import id.paprika.paprika.service.Analytics;
import id.paprika.paprika.service.RecommendLocationService;

import io.branch.referral.Branch;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StartActivity extends BaseActivity {

    /**
     * Set to true once trackDonationExperiment has read and logged the donation variant; no line
     * in this class sets it back to false.
     */
    public static boolean donationVariantLoaded = false;

    /**
     * Passed to ChooseCityActivity as the "referrer" extra when no region is stored.
     */
    private String referrer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        Setting.fetchSettingAsync();

        // Set before any asynchronous work starts, so whichever of the Remote Config callbacks or
        // the fallback runnable finishes first finds it true and routes; routeToNextScreen clears
        // it so later calls do nothing.
        routingPending = true;

        View setupView = findViewById(R.id.start_setting_up);


        // The tracking and identifier setup below runs only for a logged-in user; the AppsFlyer
        // and Branch setup that follows runs in both cases.
        User user = getCurrentUser();
        if (user != null) {
            User.setCrashlyticsIdentifier(user);
            Analytics.trackUserProfile(user);
            Analytics.trackPermission(getCurrentUser(), PermissionHelper.Permission.LOCATION,
                    PermissionHelper.getPermissionStatus(StartActivity.this, PermissionHelper.Permission.LOCATION));
            Analytics.trackNotificationPermission(StartActivity.this, getCurrentUser());
            AppsFlyerLib.getInstance().setCustomerUserId(user.getId());

            PaprikaApplication.syncPlayerId();
        }

        AppsFlyerLib.getInstance().setAndroidIdData(Settings.Secure.getString(getApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID));
        AppsFlyerLib.getInstance().b(this, "YOUR_GCM_SENDER_ID");
        AppsFlyerLib.getInstance().startTracking(this.getApplication(), "YOUR_APPSFLYER_DEV_KEY");
        AppsFlyerLib.getInstance().registerConversionListener(this, new com.appsflyer.AppsFlyerConversionListener() {
            @Override
            public void onAttributionFailure(String s) {
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> conversionData) {
            }

            @Override
            public void onInstallConversionDataLoaded(Map<String, String> conversionData) {
                // Only conversion data that carries an af_dp link is considered, and the link is
                // opened at most once, on the first open recorded in the sticky preferences.
                if (conversionData.get("af_dp") != null) {
                    SharedPreferences preferences = PaprikaApi.getStickyPreference();
                    boolean firstOpen = preferences.getBoolean("FirstOpenApp", true);
                    if (firstOpen) {
                        // The FirstOpenApp flag is cleared before the install time is checked, so
                        // an install older than a day still uses up its one chance and its link is
                        // never opened later.
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putBoolean("FirstOpenApp", false);
                        editor.apply();

                        String date = conversionData.get("install_time");
                        if (isInstallWithinDay(date)) {
                            Uri uri = Uri.parse(conversionData.get("af_dp"));
                            // Only links with the paprika scheme are handed to DeepLinkHandler,
                            // tagged with the deep-link tracking source.
                            if (uri != null && uri.getScheme().equals("paprika")) {
                                DeepLinkHandler deepLinkHandler = new DeepLinkHandler(StartActivity.this, getString(R.string.track_source_deep_link));
                                deepLinkHandler.handleLink(conversionData.get("af_dp"));
                            }
                        }
                    }
                }
            }
        });

        // Recommendation stays on only when a user is logged in and it was already enabled; a
        // logged-out launch always turns it off, and a logged-in user who had it off keeps it off.
        if (user == null || !RecommendLocationService.isRecommendationEnabled(this)) {
            RecommendLocationService.setRecommendationEnabled(this, false);
        } else {
            RecommendLocationService.setRecommendationEnabled(this, true);
        }

        setupBranchReferral();

        remoteConfig = com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance();
        com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings configSettings = new com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .build();
        remoteConfig.setConfigSettings(configSettings);
        remoteConfig.setDefaults(R.xml.remote_config_default);

        // Developer mode is built as false just above, so this picks 43200 seconds: fetched values
        // are reused for 12 hours before the server is asked again.
        long fetchInterval = remoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled() ? 0L : 43200L;
        remoteConfig
                .fetch(fetchInterval)
                .addOnCompleteListener(this, new com.google.android.gms.tasks.OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        // If the fallback runnable has already routed, the result is ignored. On
                        // success the fetched values are activated before the donation variant is
                        // read, so the new value is logged; after a failed fetch the previously
                        // active value or the XML default is logged.
                        if (routingPending) {
                            if (task.isSuccessful()) {
                                remoteConfig.activateFetched();
                            }
                            trackDonationExperiment();
                            FirebaseAnalytics.getInstance(StartActivity.this);
                            Analytics.setLanguageProperty();
                            routeToNextScreen();
                        }
                    }
                })
                .addOnFailureListener(new com.google.android.gms.tasks.OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // A failed fetch routes at once without tracking; routeToNextScreen's own
                        // check makes this do nothing if routing has already happened.
                        routeToNextScreen();
                    }
                });

        // Fallback so the user is not held here when Remote Config is slow: after 3000 ms it
        // routes with whatever configuration is active. onDestroy removes it.
        fallbackRoute = new Runnable() {
            @Override
            public void run() {
                routeToNextScreen();
            }
        };
        setupView.postDelayed(fallbackRoute, 3000L);
    }

    @Override
    public void initLayout() {

    }

    /**
     * Marks the variant as loaded and sends one Mixpanel event whose "Variant" property is the
     * Remote Config string stored under the key named by firebase_donation_value.
     */
    private void trackDonationExperiment() {
        donationVariantLoaded = true;

        HashMap<String, Object> prop = new HashMap<>();
        String variant = com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance().getString(getString(R.string.firebase_donation_value));
        prop.put("Variant", variant);

        Analytics.logEventWithProperties(getString(R.string.track_event_donation_value_experiment), prop, Analytics.Type.MIXPANEL);
    }

    /**
     * True from onCreate until the first routeToNextScreen call; the Remote Config completion
     * listener also checks it.
     */
    private boolean routingPending;
    /**
     * Posted on the start_setting_up view, so onDestroy removes it from that same view.
     */
    private Runnable fallbackRoute;
    private com.google.firebase.remoteconfig.FirebaseRemoteConfig remoteConfig;

    /**
     * Acts at most once per activity instance because of routingPending. When both CurrentRegionId
     * and CurrentRegionName are stored, a logged-out user goes to onboarding (to the instruction
     * screen while its flag is set) and a logged-in user goes through the account checks. When
     * either key is missing, any user is logged out and the city chooser opens.
     */
    private void routeToNextScreen() {
        if (routingPending) {
            routingPending = false;

            Intent nextIntent;
            User user = getCurrentUser();
            SharedPreferences preferences = PaprikaApi.getStickyPreference();
            // Both keys are required, so a region id without a name counts as no region.
            if (preferences.contains("CurrentRegionId") &&
                    preferences.contains("CurrentRegionName")) {
                if (user == null) {
                    if (needsOnboardingInstruction()) {
                        OnboardingInstructionActivity.start(this, 1,
                                getString(R.string.track_property_onboarding_source_launcher));
                    } else {
                        nextIntent = new Intent(this, OnboardingActivity.class);
                        nextIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        nextIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        nextIntent.putExtra("source", getString(R.string.track_property_onboarding_source_launcher));
                        startActivity(nextIntent);
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    }
                } else {
                    // A logged-in user no longer needs the onboarding instruction, so the flag is
                    // stored as false before any account screen opens.
                    setNeedsOnboardingInstruction(false);

                    // The checks run in a fixed order and only the first failing one picks the
                    // screen. For example, a user who is registered and verified but whose
                    // username is not removed goes to ForceUpdateNameActivity, even if the PIN is
                    // also unchanged.
                    if (user.isProfileMustUpdate() || !user.isRegistrationCompleted()) {
                        startActivity(new Intent(StartActivity.this, CompleteRegistrationActivity.class));
                        finish();
                    } else if (!user.isVerified()) {
                        startActivity(new Intent(StartActivity.this, ForceUpdateProfileActivity.class));
                        finish();
                    } else if (!user.isUsernameRemoved()) {
                        // This intent and the main-screen intent clear the task, so Back from
                        // those screens cannot return here.
                        Intent usernameIntent = new Intent(StartActivity.this, ForceUpdateNameActivity.class);
                        usernameIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        usernameIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(usernameIntent);
                        finish();
                    } else if (!user.isPinChanged()) {
                        startActivity(new Intent(StartActivity.this, ForcePinActivity.class));
                        finish();
                    } else {
                        nextIntent = new Intent(this, MainActivity.class);
                        nextIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        nextIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(nextIntent);
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                        finish();
                    }

                }
            } else {
                // Without a stored region, a logged-in session is ended both in the app and in the
                // Facebook login SDK before the city is chosen again.
                if (user != null) {
                    User.logout(this);
                    LoginManager.getInstance().logOut();
                }

                nextIntent = new Intent(this, ChooseCityActivity.class);
                nextIntent.putExtra("referrer", referrer);
                startActivity(nextIntent);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                finish();
            }
        }
    }

    /**
     * Returns true only for a non-null date in the yyyy-MM-dd HH:mm:ss.SSS pattern whose
     * TimeUtils.daysSince value is below 1. A value of 0 passes and 1 or more fails. A null date,
     * a parse failure or any exception from daysSince returns false.
     */
    public boolean isInstallWithinDay(String date) {
        if (date != null) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
            try {
                long days = TimeUtils.daysSince(format.parse(date));
                if (days >= 1) {
                    return false;
                }
            } catch (Exception e) {
                return false;
            }
        } else {
            return false;
        }

        return true;
    }

    /**
     * Replaces the stored intent, so later getIntent calls see the newest launch data instead of
     * the intent that created the activity.
     */
    @Override
    public void onNewIntent(Intent intent) {
        this.setIntent(intent);
    }

    /**
     * Starts a Branch session with this launch's data URI. When the session starts without error
     * and reports a clicked Branch link, referral_code is saved as ReferralCode in
     * PaprikaApi.getPreferences(). It is saved only if no code is stored yet and the code is
     * non-empty, so the first referral kept is the one that stays.
     */
    private void setupBranchReferral() {
        Branch branch = Branch.getInstance();

        Branch.BranchReferralInitListener callback = new Branch.BranchReferralInitListener() {
            @Override
            public void onInitFinished(JSONObject referringParams, io.branch.referral.BranchError error) {
                if (error == null) {
                    try {
                        boolean clicked = referringParams.getBoolean("+clicked_branch_link");
                        if (clicked) {
                            String referral = referringParams.getString("referral_code");

                            SharedPreferences preferences = PaprikaApi.getPreferences();
                            if (!preferences.contains("ReferralCode") &&
                                    referral.length() > 0) {
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putString("ReferralCode", referral);
                                editor.apply();
                            }
                        }
                    } catch (JSONException e) {
                    }
                }
            }
        };

        branch.initSession(callback, getIntent().getData(), this);
    }

    /**
     * Reads true until setNeedsOnboardingInstruction has stored a value.
     */
    public static boolean needsOnboardingInstruction() {
        return PaprikaApi.getStickyPreference().getBoolean("needOnboardingInstruction", true);
    }

    /**
     * Written with apply(), so the disk write is asynchronous but later reads in the same process
     * see the new value.
     */
    public static void setNeedsOnboardingInstruction(boolean need) {
        SharedPreferences.Editor editor = PaprikaApi.getStickyPreference().edit();
        editor.putBoolean("needOnboardingInstruction", need);
        editor.apply();
    }

    @Override
    protected void onResume() {
        super.onResume();

        hideSystemUi();
    }

    @Override
    protected void onDestroy() {
        // Removes the pending fallback so it cannot route after the activity is destroyed.
        findViewById(R.id.start_setting_up).removeCallbacks(fallbackRoute);
        super.onDestroy();
    }
}
