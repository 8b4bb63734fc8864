/*
 * Performs one-time process setup when the app starts, and keeps the app's language and
 * push-notification identity in sync. onCreate sets up the local Realm database, crash reporting,
 * the API client with its repositories, analytics, push notifications, chat and the default font.
 * It then applies a language chosen from the stored preference or the system locale. Locale
 * changes flow through changeLocale or onConfigurationChanged into applyLocale, which rewrites the
 * default Locale and the app Resources configuration. When the OneSignal subscription changes,
 * syncPlayerId uploads the push player id for a logged-in user and remembers it, so an unchanged
 * id is not sent again.
 */
package id.paprika.paprika;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.support.multidex.MultiDex;
import android.support.v4.app.Fragment;

import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.onesignal.OSSubscriptionObserver;
import com.onesignal.OSSubscriptionStateChanges;
import com.onesignal.OneSignal;
import com.zopim.android.sdk.api.ZopimChat;

import id.paprika.paprika.api.PaprikaApi;
import id.paprika.paprika.api.PaprikaSimpleCallback;
import id.paprika.paprika.api.exception.ApiError;
import id.paprika.paprika.api.model.StatusResponse;
import id.paprika.paprika.api.model.User;
import id.paprika.paprika.api.model.result.Result;
import id.paprika.paprika.api.repository.BadgeRepository;
import id.paprika.paprika.api.repository.BannerRepository;
import id.paprika.paprika.api.repository.CategoryRepository;
import id.paprika.paprika.api.repository.CollectionRepository;
import id.paprika.paprika.api.repository.ConversationRepository;
import id.paprika.paprika.api.repository.FacilityRepository;
import id.paprika.paprika.api.repository.ImpressionRepository;
import id.paprika.paprika.api.repository.KycRepository;
import id.paprika.paprika.api.repository.NicepaysRepository;
import id.paprika.paprika.api.repository.OutletReferralRepository;
import id.paprika.paprika.api.repository.OutletRepository;
import id.paprika.paprika.api.repository.PageRepository;
import id.paprika.paprika.api.repository.PaymentMethodRepository;
import id.paprika.paprika.api.repository.PopUpRepository;
import id.paprika.paprika.api.repository.PostRepository;
import id.paprika.paprika.api.repository.ProductRepository;
import id.paprika.paprika.api.repository.RegionRepository;
import id.paprika.paprika.api.repository.ResettingRepository;
import id.paprika.paprika.api.repository.SettingRepository;
import id.paprika.paprika.api.repository.SlideRepository;
import id.paprika.paprika.api.repository.TokenRepository;
import id.paprika.paprika.api.repository.TransactionRepository;
import id.paprika.paprika.api.repository.UserLocationRepository;
import id.paprika.paprika.api.repository.UserRepository;
import id.paprika.paprika.api.repository.VersionRepository;
import id.paprika.paprika.api.repository.VoucherRepository;
import id.paprika.paprika.db.PaprikaRealmMigration;
import id.paprika.paprika.helper.MemoryTrimCallbacks;
import id.paprika.paprika.helper.MigrationRunner;
import id.paprika.paprika.push.IncomingNotificationReceiver;
import id.paprika.paprika.push.NotificationIntentFactory;
import id.paprika.paprika.service.Analytics;

import io.branch.referral.Branch;
import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

/**
 * Wrapper for the Android {@link Application}, providing common initialization that should occur once for the whole application life-cycle.
 */
public class PaprikaApplication extends Application implements OSSubscriptionObserver {

    /**
     * Application.registerComponentCallbacks exists only from API 14, so on older devices this
     * stays null and no trim callbacks are registered.
     */
    MemoryTrimCallbacks memoryCallbacks;
    /**
     * Fragment saved states keyed by string, created empty in onCreate; it is held by the
     * Application object, so it lasts for the whole process rather than for one activity.
     */
    Map<String, Fragment.SavedState> savedStates;

    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= 14) {
            memoryCallbacks = new MemoryTrimCallbacks(this);
            registerComponentCallbacks(memoryCallbacks);
        }

        // Initializes the Branch deep-link SDK for this application before any activity starts.
        Branch.getAutoInstance(this);
        savedStates = new HashMap<>();

        // Realm.init must run before the default configuration is set or any Realm is opened.
        Realm.init(this);
        // Schema version 10 is compared with the version of the file on disk; an older file is
        // upgraded through PaprikaRealmMigration instead of failing to open.
        Realm.setDefaultConfiguration(new RealmConfiguration.Builder()
                .schemaVersion(10L)
                .migration(new PaprikaRealmMigration())
                .build());

        // Crashlytics starts here, so only crashes in the steps below this point of onCreate are
        // reported.
        io.fabric.sdk.android.Fabric.with(this, new Crashlytics());

        // Register API repositories
        PaprikaApi.initialize(this);
        // Each repository interface is registered after PaprikaApi.initialize; other code obtains
        // instances with PaprikaApi.getRepository(...).
        PaprikaApi.registerRepository(BadgeRepository.class);
        PaprikaApi.registerRepository(BannerRepository.class);
        PaprikaApi.registerRepository(CategoryRepository.class);
        PaprikaApi.registerRepository(CollectionRepository.class);
        PaprikaApi.registerRepository(ConversationRepository.class);
        PaprikaApi.registerRepository(FacilityRepository.class);
        PaprikaApi.registerRepository(ImpressionRepository.class);
        PaprikaApi.registerRepository(OutletRepository.class);
        PaprikaApi.registerRepository(PageRepository.class);
        PaprikaApi.registerRepository(PopUpRepository.class);
        PaprikaApi.registerRepository(RegionRepository.class);
        PaprikaApi.registerRepository(ResettingRepository.class);
        PaprikaApi.registerRepository(SettingRepository.class);
        PaprikaApi.registerRepository(TokenRepository.class);
        PaprikaApi.registerRepository(TransactionRepository.class);
        PaprikaApi.registerRepository(UserLocationRepository.class);
        PaprikaApi.registerRepository(UserRepository.class);
        PaprikaApi.registerRepository(VersionRepository.class);
        PaprikaApi.registerRepository(VoucherRepository.class);
        PaprikaApi.registerRepository(PaymentMethodRepository.class);
        PaprikaApi.registerRepository(SlideRepository.class);
        PaprikaApi.registerRepository(ProductRepository.class);
        PaprikaApi.registerRepository(PostRepository.class);
        PaprikaApi.registerRepository(NicepaysRepository.class);
        PaprikaApi.registerRepository(OutletReferralRepository.class);
        PaprikaApi.registerRepository(KycRepository.class);

        // Facebook analytics initialization
        FacebookSdk.sdkInitialize(getApplicationContext());
        FacebookSdk.setIsDebugEnabled(true);
        AppEventsLogger.activateApp(this);

        // Analytics initialization
        Analytics.initialize(this);

        // Apply the stored locale preference
        if (getCurrentLocale().equals(Locale.US.toString())) {
            // The stored string is compared with Locale.US.toString(), "en_US"; any other stored
            // value, including the Indonesian default, selects PaprikaApi.getIdLocale().
            applyLocale(Locale.US);
        } else {
            applyLocale(PaprikaApi.getIdLocale());
        }

        // Received notifications go to IncomingNotificationReceiver and opened ones to
        // NotificationIntentFactory; notifications that arrive while the app is in the foreground
        // are still shown as system notifications.
        OneSignal.startInit(this)
                .setNotificationReceivedHandler(new IncomingNotificationReceiver(this))
                .setNotificationOpenedHandler(new NotificationIntentFactory(this))
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .init();
        OneSignal.c(true);
        // Registering this application as observer makes onOSSubscriptionChanged call syncPlayerId
        // whenever the OneSignal subscription state changes.
        OneSignal.addSubscriptionObserver(this);
        ZopimChat.init("YOUR_ZOPIM_ACCOUNT_KEY").build();

        // Set default font
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/SourceSansPro-Regular.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build());

        // Runs last in onCreate, after Realm's default configuration and the API client have been
        // set up.
        MigrationRunner.runMigrations(3);
    }

    /**
     * Chooses from the system locale alone. Indonesian is used only when the system locale equals
     * PaprikaApi.getIdLocale() exactly (Locale.equals compares language, country and variant); any
     * other system language falls back to US English.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Follow the system language: Indonesian if the system uses it, otherwise US English
        if (getSystemLocale().equals(PaprikaApi.getIdLocale())) {
            applyLocale(PaprikaApi.getIdLocale());
        } else {
            applyLocale(Locale.US);
        }
    }

    /**
     * Reads Resources.getSystem(), the device-wide configuration, so the result stays the phone's
     * language even after applyLocale has changed the app's own resources. From Android N the
     * first entry of the LocaleList is used; earlier versions only have the single locale field.
     */
    @TargetApi(Build.VERSION_CODES.N)
    private static Locale getSystemLocale() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                Resources.getSystem().getConfiguration().getLocales().get(0) : Resources.getSystem().getConfiguration().locale;
    }

    /**
     * Uses the same branching as getSystemLocale but reads the given context's resources, so after
     * applyLocale it reports the language the app is showing.
     */
    @TargetApi(Build.VERSION_CODES.N)
    public static Locale getContextLocale(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                context.getResources().getConfiguration().getLocales().get(0) : context.getResources().getConfiguration().locale;
    }

    /**
     * Saves first so that getCurrentLocale returns this choice on the next launch. It then raises
     * MainActivity.needTabReload and applies the locale to the running process.
     */
    public void changeLocale(Locale locale) {
        saveLocale(locale);
        MainActivity.needTabReload = true;
        applyLocale(locale);
    }

    /**
     * Locale.setDefault changes locale-dependent formatting for the whole process, while
     * updateConfiguration changes which resource strings getResources returns; both are needed so
     * text and formatting agree.
     */
    private void applyLocale(Locale locale) {
        Locale.setDefault(locale);
        Configuration config = getResources().getConfiguration();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            config.setLocale(locale);
            createConfigurationContext(config);
            getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        } else {
            config.locale = locale;
            getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        }
    }

    /**
     * Stored in the sticky preference under CurrentLocale as Locale.toString(); for example,
     * Locale.US becomes "en_US". apply() writes to disk asynchronously, but the new value is
     * visible to getCurrentLocale right away.
     */
    public static void saveLocale(Locale locale) {
        SharedPreferences.Editor editor = PaprikaApi.getStickyPreference().edit();
        editor.putString("CurrentLocale", locale.toString());
        editor.apply();
    }

    /**
     * When nothing is stored, the default comes from the system: a device set exactly to the
     * Indonesian locale yields that locale's string, and any other device yields "en_US". Once
     * saveLocale has run, the stored string is used whatever the system language.
     */
    public static String getCurrentLocale() {
        // In default, use the system locale, if it has chosen the ID language
        return PaprikaApi.getStickyPreference().getString("CurrentLocale", getSystemLocale().equals(PaprikaApi.getIdLocale()) ?
                PaprikaApi.getIdLocale().toString() :
                Locale.US.toString());
    }

    @Override
    protected void attachBaseContext(Context base) {
        // MultiDex.install must run here, before onCreate, so that classes in secondary dex files
        // can load on older devices; it follows super.attachBaseContext because it needs the base
        // context in place.
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    /**
     * The change details are not used; syncPlayerId reads the current subscription state itself.
     */
    @Override
    public void onOSSubscriptionChanged(final OSSubscriptionStateChanges stateChanges) {
        syncPlayerId();
    }

    /**
     * Sends the player id only when a user is logged in, OneSignal has issued an id, and that id
     * differs from the last one sent successfully. Example: the saved id is A and the current id
     * is B, so setPlayerIds(B) is sent and B is saved on success; a later call with B sends
     * nothing. Any failure leaves A saved, so the next call tries again.
     */
    public static void syncPlayerId() {
        final String playerId = OneSignal.getPermissionSubscriptionState().getSubscriptionStatus().getUserId();

        if (User.getCurrentUser() != null && playerId != null && !playerId.equals(getSavedPlayerId())) {
            PaprikaApi.getRepository(UserRepository.class).setPlayerIds(playerId).enqueue(new PaprikaSimpleCallback<StatusResponse>() {
                @Override
                public void onSuccess(Call<Result<StatusResponse>> call, Response<Result<StatusResponse>> response, Result<StatusResponse> result, StatusResponse success) {
                    // On success, save the new player id
                    savePlayerId(playerId);
                }

                // No content, API errors and network failures are all ignored and leave the saved
                // id unchanged, so the id is retried on the next sync.
                @Override
                public void onNoContent(Call<Result<StatusResponse>> call, Response<Result<StatusResponse>> response) { }

                @Override
                public void onFailure(Call<Result<StatusResponse>> call, ApiError error) { }

                @Override
                public void onFailed(Call<Result<StatusResponse>> call, Throwable throwable) { }
            });
        }
    }

    /**
     * Uses PaprikaApi.getPreferences(), not the getStickyPreference() store that holds the locale.
     */
    private static void savePlayerId(String id) {
        SharedPreferences.Editor editor = PaprikaApi.getPreferences().edit();
        editor.putString("OSUserId", id);
        editor.apply();
    }

    /**
     * null means no id has been sent successfully yet, so any non-null current id counts as
     * different and triggers a sync.
     */
    private static String getSavedPlayerId() {
        return PaprikaApi.getPreferences().getString("OSUserId", null);
    }

}
