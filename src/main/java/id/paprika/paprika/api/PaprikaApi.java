package id.paprika.paprika.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.onesignal.OneSignal;

import id.paprika.paprika.R;
import id.paprika.paprika.api.exception.ApiError;
import id.paprika.paprika.api.model.Badge;
import id.paprika.paprika.api.model.Conversation;

import java.io.File;
import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.HashMap;
import java.util.Locale;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

import me.leolin.shortcutbadger.ShortcutBadger;

import okhttp3.Cache;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Singleton that owns the app's three Retrofit clients. They share one Gson, one header
 * interceptor and one cache directory. Every static accessor goes through getInstance(), so
 * initialize() must have run first.
 */
public class PaprikaApi {

    // Constants
    private static final long HTTP_RESPONSE_DISK_CACHE_MAX_SIZE = 10 * 1024 * 1024; // 10 MiB
    /**
     * Set once by initialize(). It is never replaced, so the first context passed in is the one
     * kept.
     */
    private static PaprikaApi instance = null;
    private static Retrofit retrofit, uploadingImageRetrofit, productTransactionRetrofit;
    private Context context;
    /**
     * Cache for getVersionCode(). Zero means "not read yet", so a failed lookup is retried on the
     * next call.
     */
    private static int versionCode;

    // The directory holding the HTTP response cache
    File baseDir;

    /**
     * Keyed by Class.getName(). Entries are only ever created from the default retrofit client.
     */
    private HashMap<String, Object> repositories;
    private Locale idLocale;

    /**
     * Construct a PaprikaApi instance.
     *
     * @param context The context provided by the application, can be application context.
     *                It is kept and returned by getContext().
     */
    protected PaprikaApi(Context context) {
        this.context = context;
        baseDir = context.getCacheDir();

        // Create Gson object for serializing and deserializing models.
        // Fields that are final (16), transient (128) or static (8) are excluded.
        Gson gson = new GsonBuilder()
                .excludeFieldsWithModifiers(16, 128, 8)
                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
                .create();

        // Construct the http client to customize HTTP header with interceptor.
        Interceptor interceptor = new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                // the request is built on a method chain, so everything returned is going to be the same instance of Request.Builder
                Request request = chain.request();
                // Every header below is added to this builder. addHeader appends and does not
                // replace, so a header the request already carries is sent twice.
                Request.Builder builder = request.newBuilder();

                // append locale (and platform when there is a query) parameters to GET requests
                if (request.method().equals("GET")) {
                    HttpUrl url = request.url();
                    // query() is null only when the URL has no '?'. Such URLs get the locale but
                    // not the platform parameter.
                    if (url.query() != null) {
                        // Sorting makes the same parameters in any order produce the same URL, and
                        // so the same HTTP cache key.
                        SortedSet<String> queryParamNames = new TreeSet<>();
                        queryParamNames.addAll(url.queryParameterNames());

                        // The loop below removes each original name and re-appends it
                        // with all its values. Example: "?b=2&a=1&a=3" becomes
                        // "?locale=en&platform=android&a=1&a=3&b=2". A caller-supplied locale replaces
                        // the added one.
                        HttpUrl.Builder httpUrl = request.url().newBuilder().addQueryParameter("locale", getPaprikaLanguage()).addQueryParameter("platform", "android");
                        for (String queryParamName : queryParamNames) {
                            httpUrl.removeAllQueryParameters(queryParamName);
                            for (String queryParamValue : url.queryParameterValues(queryParamName)) {
                                httpUrl.addQueryParameter(queryParamName, queryParamValue);
                            }
                        }

                        builder.url(httpUrl.build());
                    } else {
                        // Without an existing query only locale is appended, e.g. "items" becomes
                        // "items?locale=en".
                        builder.url(request.url().newBuilder().addQueryParameter("locale", getPaprikaLanguage()).build());
                    }
                }

                // append session token (if exist) as an authorization header
                String sessionToken = PaprikaApi.getPreferences().getString("token", "");
                // The "" default stands for "no session". The header is omitted rather than sent
                // as "Bearer ".
                if (sessionToken != null && !sessionToken.equals("")) {
                    builder.addHeader("Authorization", "Bearer " + sessionToken);
                }

                // append OneSignal Player ID (if exist)
                if (!TextUtils.isEmpty(OneSignal.getPermissionSubscriptionState().getSubscriptionStatus().getUserId())) {
                    // The id is read twice per request, once for the check and once for the value.
                    builder.addHeader("X-Onesignal-Player-Id", OneSignal.getPermissionSubscriptionState().getSubscriptionStatus().getUserId());
                }

                // append device and app version info
                PackageManager packageManager = PaprikaApi.getContext().getApplicationContext().getPackageManager();
                String packageName = PaprikaApi.getContext().getPackageName();
                try {
                    // This local shadows the static versionCode field, which is neither read nor
                    // updated here. The package info is looked up twice per request.
                    int versionCode = packageManager.getPackageInfo(packageName, 0).versionCode;
                    String versionName = packageManager.getPackageInfo(packageName, 0).versionName;
                    builder.addHeader("User-Agent", Build.MANUFACTURER + "/" + Build.MODEL + "/" + Build.VERSION.SDK_INT + "/" + versionCode);
                    builder.addHeader("X-Android-App-Version-Code", String.valueOf(versionCode));
                    builder.addHeader("X-Android-App-Version-Name", versionName);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // append Paprika Language as an "Accept-Language" header
                builder.addHeader("Accept-Language", getPaprikaLanguage());
                request = builder.build();  // overwrite original request

                return chain.proceed(request);  // proceed the request
            }
        };
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        // Added after the header interceptor, so a higher level would log the request with the
        // added headers.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);

        OkHttpClient.Builder client = new OkHttpClient.Builder();
        OkHttpClient.Builder imageUploadingClient = new OkHttpClient.Builder();
        OkHttpClient.Builder productTransactionClient = new OkHttpClient.Builder();
        client.addInterceptor(interceptor);
        imageUploadingClient.addInterceptor(interceptor);
        productTransactionClient.addInterceptor(interceptor);
        client.addInterceptor(loggingInterceptor);
        imageUploadingClient.addInterceptor(loggingInterceptor);
        productTransactionClient.addInterceptor(loggingInterceptor);

        // Uploads get one minute and product transactions 30 seconds. The default client keeps
        // OkHttp's own timeouts.
        imageUploadingClient.writeTimeout(1, TimeUnit.MINUTES);
        imageUploadingClient.connectTimeout(1, TimeUnit.MINUTES);
        imageUploadingClient.readTimeout(1, TimeUnit.MINUTES);
        productTransactionClient.writeTimeout(30, TimeUnit.SECONDS);
        productTransactionClient.connectTimeout(30, TimeUnit.SECONDS);
        productTransactionClient.readTimeout(30, TimeUnit.SECONDS);

        // getCacheDir() is guarded against null; without a directory the clients run with no disk
        // cache. All clients share one Cache object on this directory, capped at 10
        // MiB.
        if (baseDir != null) {
            File cacheDir = new File(baseDir, "HttpResponseCache");
            Cache cache = new Cache(cacheDir, HTTP_RESPONSE_DISK_CACHE_MAX_SIZE);
            client.cache(cache);
            imageUploadingClient.cache(cache);
            productTransactionClient.cache(cache);
        }

        final OkHttpClient httpClient = client.build();
        final OkHttpClient imageUploadingHttpClient = imageUploadingClient.build();
        final OkHttpClient productTransactionHttpClient = productTransactionClient.build();

        // The system property paprika.api.url, when set, points all three clients at another server.
        String baseUrl = System.getProperty("paprika.api.url", "https://www.marketplace.example/api/v2/");
        // Construct rest client using retrofit.
        retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(httpClient)
                .build();

        // Construct rest client using retrofit for uploading image.
        uploadingImageRetrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(imageUploadingHttpClient)
                .build();

        // Construct rest client using retrofit for product transaction
        productTransactionRetrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(productTransactionHttpClient)
                .build();

        // Instantiate repositories table.
        repositories = new HashMap<>();
        // "in" is the language code Java's Locale has used for Indonesian.
        idLocale = new Locale("in", "ID");
    }

    /**
     * Turns a failed response into an ApiError. A null response gives code "0" with no message. A
     * body that cannot be parsed, parses to null or is absent (a null errorBody makes convert
     * throw) gives the HTTP status code with the generic error_other_long text. Parsing uses the
     * default client's Gson, so error fields follow the same lower_case_with_underscores naming.
     */
    public static ApiError parseError(retrofit2.Response<?> response) {
        ApiError paprikaError;
        if (response != null) {
            ResponseBody errorBody = response.errorBody();
            Converter<ResponseBody, ApiError> converter = retrofit.responseBodyConverter(ApiError.class, new Annotation[0]);

            // try to parse the error
            try {
                paprikaError = converter.convert(errorBody);
            } catch (Exception e) {
                paprikaError = new ApiError(String.valueOf(response.code()), getContext().getString(R.string.error_other_long), null);
            }

            // fallback to other error
            if (paprikaError == null) {
                paprikaError = new ApiError(String.valueOf(response.code()), getContext().getString(R.string.error_other_long), null);
            }
        } else {
            paprikaError = new ApiError("0", null, null);
        }

        return paprikaError;
    }

    /**
     * Get the current Paprika Language, e.g., "en"
     *
     * @return The current Paprika Language as a **String**.
     */
    public static String getPaprikaLanguage() {
        // Read from a string resource, so the value follows the app's resource configuration.
        return getContext().getString(R.string.app_lang);
    }

    /**
     * Get the app's Id locale.
     *
     * @return The app's Id locale.
     */
    public static Locale getIdLocale() {
        return getInstance()._getIdLocale();
    }

    /**
     * Get the app's Id locale.
     *
     * @return The app's Id locale.
     */
    private Locale _getIdLocale() {
        return idLocale;
    }

    /**
     * Register a repository to Paprika API.
     *
     * @param Repository The repository class to be registered into.
     */
    private void _registerRepository(Class Repository) {
        // Only the first registration creates the proxy; repeated calls keep the existing one.
        if (!repositories.containsKey(Repository.getName())) {
            repositories.put(Repository.getName(), retrofit.create(Repository));
        }
    }

    /**
     * Get a registered Repository of Paprika API.
     *
     * @param Repository The repository class to be retrieved.
     * @return The registered repository's instance if registered, null otherwise.
     */
    private <T> T _getRepository(Class<T> Repository) {
        // Class.cast(null) returns null, so an unregistered class yields null rather than an
        // exception.
        return Repository.cast(repositories.get(Repository.getName()));
    }

    /**
     * Get the global context provided at API's initialization time.
     *
     * @return The initial context.
     */
    private Context _getContext() {
        return this.context;
    }

    /**
     * Get the API's singleton instance. This instance must be registered to
     * PaprikaApi class to access all API's various functionalities.
     *
     * @return The singleton instance of PaprikaApi.
     */
    protected static PaprikaApi getInstance() {
        return PaprikaApi.instance;
    }

    /**
     * Initialize Paprika API to make it usable in the app.
     *
     * @param context The context provided by the application. Application
     *                context is preferred and highly advisable.
     */
    public static void initialize(Context context) {
        // Not synchronized: two threads initializing at once could each construct an instance.
        if (PaprikaApi.instance == null) {
            PaprikaApi.instance = new PaprikaApi(context);
        }
    }

    /**
     * Register a repository to Paprika API.
     *
     * @param Repository The repository class to be registered into.
     */
    public static void registerRepository(final Class Repository) {
        getInstance()._registerRepository(Repository);
    }

    /**
     * Get a registered Repository of Paprika API.
     *
     * @param Repository The repository class to be retrieved.
     * @return The registered repository's instance if registered, null otherwise.
     */
    public static <T> T getRepository(Class<T> Repository) {
        return getInstance()._getRepository(Repository);
    }

    /**
     * Get a retrofit instance for uploading image/file to Paprika API Server.
     *
     * @return The registered image uploading retrofit as a Retrofit.
     */
    public static Retrofit getImageUploadingRetrofit() {
        return getInstance()._getImageUploadingRetrofit();
    }

    /**
     * Get a retrofit instance for uploading image/file to Paprika API Server.
     *
     * @return The registered image uploading retrofit as a Retrofit.
     */
    private Retrofit _getImageUploadingRetrofit() {
        return uploadingImageRetrofit;
    }

    /**
     * Create Product Transaction API Repository
     *
     * @param Repository The repository class to be created.
     */
    public static <T> T getProductTransactionRepository(Class<T> Repository) {
        // Unlike getRepository, this builds a new proxy on every call and nothing is cached.
        return getInstance()._getProductTransactionRetrofit().create(Repository);
    }

    private Retrofit _getProductTransactionRetrofit() {
        return productTransactionRetrofit;
    }

    /**
     * Get a global context provided at API's initialization time.
     *
     * @return The initial context.
     */
    public static Context getContext() {
        return getInstance()._getContext();
    }

    /**
     * Method to get Paprika private shared preferences file.
     * All private shared preferences are automatically named using this method.
     *
     * @return A context shared preferences file with private mode.
     */
    public static SharedPreferences getPreferences() {
        return getContext().getSharedPreferences("PaprikaApiPrefs", getContext().MODE_PRIVATE);
    }

    /**
     * Clear all data in Paprika private shared preferences file.
     */
    public static void clearAllData() {
        // commit() writes synchronously. The session token lives in this file, so later requests
        // carry no Authorization header. The stored badge count is cleared too.
        getPreferences().edit().clear().commit();
    }

    /**
     * Get the shared preferences file that is not cleared by clearAllData().
     *
     * @return A context shared preferences file with private mode.
     */
    public static SharedPreferences getStickyPreference() {
        // A separate file name, so clearAllData() leaves its contents in place.
        return getContext().getSharedPreferences("Paprika", Context.MODE_PRIVATE);
    }

    public static int getVersionCode() {
        // A failed lookup is only logged and leaves the value at 0, which is what callers then
        // receive.
        if (PaprikaApi.versionCode == 0) {
            String packageName = getContext().getPackageName();
            PackageManager packageManager = getContext().getPackageManager();

            try {
                PaprikaApi.versionCode = packageManager.getPackageInfo(packageName, 0).versionCode;
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }

        return PaprikaApi.versionCode;
    }

    public static void setAccurateAppIconBadgeCount(Context context) {
        int offerCount = Badge.getVisibleOfferBadgeCount();
        int myConvCount = Conversation.getUnreadMessagesCount();

        // The badge shows visible offers plus unread messages.
        setIconBadgeCount(context, (myConvCount + offerCount));
    }

    public static int getAppIconBadgeCount() {
        return getPreferences().getInt("AppIconBadgeCount", 0);
    }

    public static void setIconBadgeCount(Context context, int count) {
        // set new app icon badge count, or remove it when there is nothing to show
        if (count > 0) {
            ShortcutBadger.applyCount(context, count);
        } else {
            ShortcutBadger.removeCount(context);
        }

        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putInt("AppIconBadgeCount", count);
        // apply() writes asynchronously; an immediate getAppIconBadgeCount() still sees the new
        // value in memory.
        editor.apply();
    }


}
