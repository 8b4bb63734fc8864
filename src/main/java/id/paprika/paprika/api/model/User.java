/*
 * Keeps the app's account record and manages the signed-in session. Login, Facebook login and
 * registration each get a token, store it in shared preferences, fetch the profile with getMe and
 * pass it to setCurrentUser. setCurrentUser writes the user to Realm, records its id and
 * notification tags in preferences, and pushes tags to OneSignal. The static currentUser is shared
 * by getCurrentUser, sendNotificationTags, setCrashlyticsIdentifier and logout. getCurrentUser
 * rebuilds it from Realm by the stored id whenever it is null or no longer valid. writeToParcel
 * and the Parcel constructor must stay in the same field order.
 */
package id.paprika.paprika.api.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Transformation;
import com.crashlytics.android.Crashlytics;
import com.onesignal.OneSignal;

import id.paprika.paprika.MainActivity;
import id.paprika.paprika.PaprikaApplication;
import id.paprika.paprika.R;
import id.paprika.paprika.StartActivity;
import id.paprika.paprika.api.PaprikaApi;
import id.paprika.paprika.api.PaprikaSimpleCallback;
import id.paprika.paprika.api.exception.ApiError;
import id.paprika.paprika.api.model.result.Result;
import id.paprika.paprika.api.repository.TokenRepository;
import id.paprika.paprika.api.repository.UserRepository;
import id.paprika.paprika.helper.PermissionHelper;
import id.paprika.paprika.helper.RealmHelper;
import id.paprika.paprika.helper.TextFormatter;
import id.paprika.paprika.service.Analytics;

import io.branch.referral.Branch;
import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.UserRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Serves three roles at once: a Realm model, a Parcelable for passing between Android components,
 * and the home of static session helpers. The public getters and setters go through the
 * realmGet$/realmSet$ methods rather than the fields, except for password and notificationTags.
 */
public class User extends RealmObject implements Parcelable, PaprikaObjectInterface, UserRealmProxyInterface {

    /**
     * Process-wide cache of the session user. It may hold a Realm-managed object, so readers check
     * isValid before trusting it. logout sets it to null.
     */
    private static User currentUser;
    private String id;
    private String username;
    /**
     * Read and written directly, not through a realmGet$/realmSet$ pair. It is used only to send
     * the password when registering, and it travels through the parcel.
     */
    private String password;
    private String name;
    private String email;
    private boolean isEmailRandom;
    private String gender;
    private String birthday;
    private double balance;
    private double frozenBalance;
    private String imageThumbnail;
    private boolean profileMustUpdate;
    private boolean isOutlet;
    /**
     * Like password, this is accessed directly. setCurrentUser copies a non-empty list into
     * preferences, and sendNotificationTags reads that cached copy, not this field.
     */
    private List<String> notificationTags;
    private boolean isVerified;
    private String phoneNumber;
    private int referralRewardPoints;
    private String referralCode;
    private String referralTitle;
    private String referralShortDescription;
    private String referralLongDescription;
    private String referralShareMessage;
    private boolean pinChanged;
    private int transactionsCount;
    private int transactionsCashbackCount;
    private boolean usernameRemoved;
    private int offerCount;
    private int moneySaved;
    private boolean registrationCompleted;
    private boolean needKyc;
    private String kycStatus;
    private String kycPhotoUrl;
    private String kycIdUrl;
    private String kycIdType;
    private String kycRejectedMessage;

    public static final String GENDER_MALE = "male";
    public static final String GENDER_FEMALE = "female";
    /**
     * These KYC values are compared against getKycStatus, which turns a null status into "", so a
     * missing status matches none of them.
     */
    public static String KYC_STATUS_NOT_VERIFIED = "not_verified";
    public static String KYC_STATUS_PENDING = "pending";
    public static String KYC_STATUS_VERIFIED = "verified";
    public static String KYC_STATUS_REJECTED = "rejected";

    /**
     * Rebuilds a User through the protected Parcel constructor, which reads the fields in the
     * order writeToParcel wrote them.
     */
    public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
        public User createFromParcel(Parcel source) {
            return new User(source);
        }

        public User[] newArray(int size) {
            return new User[size];
        }
    };

    public String getId() {
        return realmGet$id();
    }

    public void setId(String id) {
        realmSet$id(id);
    }

    public String getUsername() {
        return realmGet$username();
    }

    public void setUsername(String username) {
        realmSet$username(username);
    }

    public String getName() {
        return realmGet$name();
    }

    /**
     * Falls back to username only when name is null. An empty name "" is still returned, so a user
     * with name "" and username "abc" shows "".
     */
    public String getFullName() {
        return realmGet$name() != null ? realmGet$name() : realmGet$username();
    }

    public void setName(String name) {
        realmSet$name(name);
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getEmail() {
        return realmGet$email();
    }

    public void setEmail(String email) {
        realmSet$email(email);
    }

    public String getGender() {
        return realmGet$gender();
    }

    public void setGender(String gender) {
        realmSet$gender(gender);
    }

    public String getBirthday() {
        return realmGet$birthday();
    }

    public void setBirthday(String birthday) {
        realmSet$birthday(birthday);
    }

    public double getBalance() {
        return realmGet$balance();
    }

    public void setBalance(double balance) {
        realmSet$balance(balance);
    }

    public double getFrozenBalance() {
        return realmGet$frozenBalance();
    }

    public void setFrozenBalance(double frozenBalance) {
        realmSet$frozenBalance(frozenBalance);
    }

    public boolean isProfileMustUpdate() {
        return realmGet$profileMustUpdate();
    }

    public void setProfileMustUpdate(boolean profileMustUpdate) {
        realmSet$profileMustUpdate(profileMustUpdate);
    }

    public void setIsOutlet(boolean isOutlet) {
        realmSet$isOutlet(isOutlet);
    }

    public boolean isOutlet() {
        return realmGet$isOutlet();
    }

    public String getImageThumbnail() {
        return realmGet$imageThumbnail();
    }

    public void setImageThumbnail(String imageThumbnail) {
        realmSet$imageThumbnail(imageThumbnail);
    }

    /**
     * Returns the in-memory field, which can differ from the tag set cached in preferences that
     * getNotificationTagsFromCache returns.
     */
    public List<String> getNotificationTags() {
        return notificationTags;
    }

    public void setNotificationTags(List<String> notificationTags) {
        this.notificationTags = notificationTags;
    }

    /**
     * Fetches the profile, makes it the current user with the one-argument setCurrentUser,
     * identifies it in Analytics, then reports it. Only the success path reaches the callback;
     * no-content, API-error and network-failure responses end silently.
     */
    public void updateUserInformation(final OnFetchUserCallback callback) {
        PaprikaApi.<UserRepository>getRepository(UserRepository.class)
                .getMe()
                .enqueue(new PaprikaSimpleCallback<User>() {
                    @Override
                    public void onSuccess(Call<Result<User>> call, Response<Result<User>> response, Result<User> result, User user) {
                        // The one-argument form chooses Realm's synchronous transaction rather
                        // than the async one.
                        setCurrentUser(user);
                        Analytics.identifyUser(user);
                        callback.onSuccess(user);
                    }

                    @Override
                    public void onNoContent(Call<Result<User>> call, Response<Result<User>> response) {

                    }

                    @Override
                    public void onFailure(Call<Result<User>> call, ApiError result) {

                    }

                    @Override
                    public void onFailed(Call<Result<User>> call, Throwable result) {

                    }
                });
    }

    /**
     * Reads the "notificationTags" set that setCurrentUser stored. An empty default set gives an
     * empty list when nothing was saved. The list order follows the Set's iteration and is not
     * guaranteed.
     */
    public List<String> getNotificationTagsFromCache() {
        SharedPreferences preferences = PaprikaApi.getPreferences();
        Set<String> tags = preferences.getStringSet("notificationTags", new HashSet<String>());
        List<String> tagList = new ArrayList<>(tags);
        return tagList;
    }

    /**
     * Returns without loading when context or imageView is null. requestManager is used unchecked.
     * Both branches crop to a circle and skip the fade animation.
     */
    public void loadProfilePicture(Context context, RequestManager requestManager, ImageView imageView) {
        if (context == null || imageView == null) {
            return;
        }
        String url = getImageThumbnail();
        // A null or empty thumbnail URL loads the bundled nophoto drawable. Otherwise nophoto is
        // only the placeholder shown while the URL loads.
        if (url == null || url.equals("")) {
            requestManager.load(R.drawable.nophoto)
                    .bitmapTransform(new Transformation[] {new CropCircleTransformation(context)})
                    .dontAnimate()
                    .into(imageView);
        } else {
            requestManager.load(url)
                    .bitmapTransform(new Transformation[] {new CropCircleTransformation(context)})
                    .dontAnimate()
                    .placeholder(R.drawable.nophoto)
                    .into(imageView);
        }
    }

    /**
     * Sends only name, email, gender and birthday to putProfile, so changes to other fields are
     * not saved by this call. The Call is returned so a caller can cancel it. On success, the
     * server's copy of the user, not this object, becomes the current user.
     */
    public Call<Result<User>> saveInBackground(final SaveCallback callback) {
        Call<Result<User>> putProfileCall = PaprikaApi.<UserRepository>getRepository(UserRepository.class)
                .putProfile(getName(), getEmail(), getGender(), getBirthday());
        putProfileCall.enqueue(new PaprikaSimpleCallback<User>() {
            @Override
            public void onSuccess(Call<Result<User>> call, Response<Result<User>> response, Result<User> result, User user) {
                // The callback form makes the Realm write asynchronous. done runs only after the
                // write commits and Analytics.identifyUser has run.
                setCurrentUser(user, new OnSetUserCallback() {
                    @Override
                    public void onSuccess() {
                        callback.done();
                    }
                });
            }

            @Override
            public void onNoContent(Call<Result<User>> call, Response<Result<User>> response) {

            }

            @Override
            public void onFailure(Call<Result<User>> call, ApiError result) {
                // Server error responses arrive here as ApiError. Transport errors arrive in
                // onFailed as Throwable, matching the two failed overloads.
                callback.failed(result);
            }

            @Override
            public void onFailed(Call<Result<User>> call, Throwable result) {
                callback.failed(result);
            }
        });
        return putProfileCall;
    }

    public boolean isVerified() {
        return realmGet$isVerified();
    }

    public void setVerified(boolean verified) {
        realmSet$isVerified(verified);
    }

    public String getPhoneNumber() {
        return realmGet$phoneNumber();
    }

    public void setPhoneNumber(String phoneNumber) {
        realmSet$phoneNumber(phoneNumber);
    }

    public int getReferralRewardPoints() {
        return realmGet$referralRewardPoints();
    }

    public void setReferralRewardPoints(int referralRewardPoints) {
        realmSet$referralRewardPoints(referralRewardPoints);
    }

    public String getReferralCode() {
        return realmGet$referralCode();
    }

    public void setReferralCode(String referralCode) {
        realmSet$referralCode(referralCode);
    }

    public String getReferralTitle() {
        return realmGet$referralTitle();
    }

    public void setReferralTitle(String referralTitle) {
        realmSet$referralTitle(referralTitle);
    }

    public String getReferralShortDescription() {
        return realmGet$referralShortDescription();
    }

    public void setReferralShortDescription(String referralShortDescription) {
        realmSet$referralShortDescription(referralShortDescription);
    }

    public String getReferralLongDescription() {
        return realmGet$referralLongDescription();
    }

    public void setReferralLongDescription(String referralLongDescription) {
        realmSet$referralLongDescription(referralLongDescription);
    }

    public String getReferralShareMessage() {
        return realmGet$referralShareMessage();
    }

    public void setReferralShareMessage(String referralShareMessage) {
        realmSet$referralShareMessage(referralShareMessage);
    }

    public boolean isPinChanged() {
        return realmGet$pinChanged();
    }

    public void setPinChanged(boolean pinChanged) {
        realmSet$pinChanged(pinChanged);
    }

    public int getTransactionsCount() {
        return realmGet$transactionsCount();
    }

    public void setTransactionsCount(int transactionsCount) {
        realmSet$transactionsCount(transactionsCount);
    }

    public int getTransactionsCashbackCount() {
        return realmGet$transactionsCashbackCount();
    }

    public void setTransactionsCashbackCount(int transactionsCashbackCount) {
        realmSet$transactionsCashbackCount(transactionsCashbackCount);
    }

    public boolean isUsernameRemoved() {
        return realmGet$usernameRemoved();
    }

    public void setUsernameRemoved(boolean usernameRemoved) {
        realmSet$usernameRemoved(usernameRemoved);
    }

    public boolean isEmailRandom() {
        return realmGet$isEmailRandom();
    }

    public void setEmailRandom(boolean emailRandom) {
        realmSet$isEmailRandom(emailRandom);
    }

    public int getOfferCount() {
        return realmGet$offerCount();
    }

    public void setOfferCount(int offerCount) {
        realmSet$offerCount(offerCount);
    }

    public int getMoneySaved() {
        return realmGet$moneySaved();
    }

    public void setMoneySaved(int moneySaved) {
        realmSet$moneySaved(moneySaved);
    }

    public boolean isRegistrationCompleted() {
        return realmGet$registrationCompleted();
    }

    public void setRegistrationCompleted(boolean registrationCompleted) {
        realmSet$registrationCompleted(registrationCompleted);
    }

    public boolean isNeedKyc() {
        return realmGet$needKyc();
    }

    public void setNeedKyc(boolean needKyc) {
        realmSet$needKyc(needKyc);
    }

    /**
     * Returns "" instead of null, so callers can call equals on the result without a null check.
     */
    public String getKycStatus() {
        return realmGet$kycStatus() != null ? realmGet$kycStatus() : "";
    }

    public void setKycStatus(String kycStatus) {
        realmSet$kycStatus(kycStatus);
    }

    public String getKycPhotoUrl() {
        return realmGet$kycPhotoUrl();
    }

    public void setKycPhotoUrl(String kycPhotoUrl) {
        realmSet$kycPhotoUrl(kycPhotoUrl);
    }

    public String getKycIdUrl() {
        return realmGet$kycIdUrl();
    }

    public void setKycIdUrl(String kycIdUrl) {
        realmSet$kycIdUrl(kycIdUrl);
    }

    public String getKycIdType() {
        return realmGet$kycIdType();
    }

    public void setKycIdType(String kycIdType) {
        realmSet$kycIdType(kycIdType);
    }

    public String getKycRejectedMessage() {
        return realmGet$kycRejectedMessage();
    }

    public void setKycRejectedMessage(String kycRejectedMessage) {
        realmSet$kycRejectedMessage(kycRejectedMessage);
    }

    /**
     * Replaces the stored "token" preference. apply updates the in-memory preferences at once and
     * writes to disk later.
     */
    public static void resetToken(String token) {
        SharedPreferences.Editor editor = PaprikaApi.getPreferences().edit();
        editor.putString("token", token);
        editor.apply();
    }

    /**
     * Shared by the login, Facebook login and register flows. It turns a token response into a
     * stored token, a fetched profile and a saved current user before reporting done. isRegister
     * stays false unless the two-argument constructor is used.
     */
    private static class OnTokenResponseCallback extends PaprikaSimpleCallback<Token> {

        private OnLoginCallback callback;
        private boolean isRegister;

        public OnTokenResponseCallback (final OnLoginCallback callback) {
            this.callback = callback;
        }

        public OnTokenResponseCallback (final OnLoginCallback callback, boolean isRegister) {
            this.callback = callback;
            this.isRegister = isRegister;
        }

        @Override
        public void onSuccess(Call<Result<Token>> call, Response<Result<Token>> response, Result<Token> result, Token token) {
            // apply makes the new token readable from preferences before the getMe request below
            // is enqueued.
            SharedPreferences.Editor editor = PaprikaApi.getPreferences().edit();
            editor.putString("token", token.getToken());
            editor.apply();
            // Reads the OneSignal subscription state now, before the profile request. If it is
            // subscribed, the player id is synced once the user has been stored.
            final boolean needSendPlayerId = OneSignal.getPermissionSubscriptionState().getSubscriptionStatus().getSubscribed();
            PaprikaApi.<UserRepository>getRepository(UserRepository.class)
                    .getMe()
                    .enqueue(new PaprikaSimpleCallback<User>() {
                        @Override
                        public void onSuccess(Call<Result<User>> call, Response<Result<User>> response, Result<User> result, User user) {
                            MainActivity.firstLaunch = true;
                            // The same flow serves both cases; only the analytics event differs,
                            // sign-up for register and login otherwise, both keyed by the fetched
                            // user's id.
                            if (isRegister) {
                                Analytics.trackSignUp(user.getId());
                            } else {
                                Analytics.trackLogin(user.getId());
                            }
                            // done is delayed until the async Realm write commits. Only then is
                            // the player id synced, if needed, and the onboarding instruction
                            // turned off.
                            setCurrentUser(user, new OnSetUserCallback() {
                                @Override
                                public void onSuccess() {
                                    if (needSendPlayerId) {
                                        PaprikaApplication.syncPlayerId();
                                    }
                                    StartActivity.setNeedsOnboardingInstruction(false);
                                    callback.done();
                                }
                            });
                        }

                        @Override
                        public void onNoContent(Call<Result<User>> call, Response<Result<User>> response) {

                        }

                        @Override
                        public void onFailure(Call<Result<User>> call, ApiError result) {
                            callback.failed(result);
                        }

                        @Override
                        public void onFailed(Call<Result<User>> call, Throwable result) {
                            callback.failed(result);
                        }
                    });

        }

        @Override
        public void onNoContent(Call<Result<Token>> call, Response<Result<Token>> response) {

        }

        @Override
        public void onFailure(Call<Result<Token>> call, ApiError result) {
            callback.failed(result);
        }

        @Override
        public void onFailed(Call<Result<Token>> call, Throwable result) {
            callback.failed(result);
        }
    }

    /**
     * Username and password go to TokenRepository.createToken. The rest of the flow is the shared
     * OnTokenResponseCallback.
     */
    public static void loginInBackground(String username, String password, final OnLoginCallback callback) {
        Call<Result<Token>> loginCall = PaprikaApi.<TokenRepository>getRepository(TokenRepository.class)
                .createToken(username, password);
        loginCall.enqueue(new OnTokenResponseCallback(callback));
    }

    /**
     * Exchanges a Facebook access token for an app token through UserRepository, then follows the
     * same path as a password login.
     */
    public static void loginFacebookInBackground(final String token, final OnLoginCallback callback) {
        Call<Result<Token>> loginCall = PaprikaApi.<UserRepository>getRepository(UserRepository.class)
                .loginWithFacebook(token);
        loginCall.enqueue(new OnTokenResponseCallback(callback));
    }

    /**
     * The passed user only supplies the registration values. It is not stored; the stored user is
     * the one later returned by getMe. getPassword fills both of the first two register arguments.
     * otp, accountKitAccessToken and referralCode pass through unchanged, and the platform is
     * always "android".
     */
    public static void registerInBackground(User user, String accountKitAccessToken, String otp, String referralCode, final OnLoginCallback callback) {
        Call<Result<Token>> registerCall = PaprikaApi.<UserRepository>getRepository(UserRepository.class)
                .register(
                        user.getPassword(),
                        user.getPassword(),
                        user.getEmail(),
                        user.getName(),
                        user.getGender(),
                        user.getBirthday(),
                        otp,
                        accountKitAccessToken,
                        referralCode,
                        "android"
                );
        // true marks the flow as a registration, so Analytics records a sign-up instead of a
        // login.
        registerCall.enqueue(new OnTokenResponseCallback(callback, true));
    }

    /**
     * Passing null selects the synchronous Realm transaction path in the two-argument overload.
     */
    public static void setCurrentUser(final User user) {
        setCurrentUser(user, null);
    }
    /**
     * Order of effects: the static cache is set first, then the Realm write is started, then
     * preferences are updated, then the tags are pushed. user must not be null, because
     * user.getId() is called below.
     */
    public static void setCurrentUser(final User user, final OnSetUserCallback onSetUserCallback) {
        currentUser = user;
        RealmHelper.executeWithRealm(new RealmHelper.RealmCallback() {
            @Override
            public void onSuccess(Realm realm) {
                // Without a callback the write runs as a blocking transaction. With one it runs
                // asynchronously, and Analytics.identifyUser and the callback fire from the
                // success listener.
                if (onSetUserCallback == null) {
                    realm.executeTransaction(new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            // copyToRealmOrUpdate inserts the user or replaces the stored row with
                            // the same primary key, so repeated logins do not duplicate the
                            // record.
                            realm.copyToRealmOrUpdate(user);
                        }
                    });
                } else {
                    realm.executeTransactionAsync(new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            realm.copyToRealmOrUpdate(user);
                        }
                    }, new Realm.Transaction.OnSuccess() {
                        @Override
                        public void onSuccess() {
                            Analytics.identifyUser(user);
                            onSetUserCallback.onSuccess();
                        }
                    });
                }
            }
        });

        SharedPreferences.Editor editor = PaprikaApi.getPreferences().edit();
        // getCurrentUser and getStandAloneUser look the user up again by this stored id after the
        // cached object is lost.
        editor.putString("currentUserId", user.getId());
        // A null or empty tag list leaves the previously cached tag set in preferences unchanged
        // rather than clearing it.
        if (user.getNotificationTags() != null && !user.getNotificationTags().isEmpty()) {
            Set<String> tags = new HashSet<>();
            tags.addAll(user.getNotificationTags());
            editor.putStringSet("notificationTags", tags);
        }
        editor.apply();

        // Runs after currentUser was assigned above, because sendNotificationTags does nothing
        // while currentUser is null.
        sendNotificationTags();
    }

    /**
     * Returns without setting anything for null. A user object that is no longer valid is swapped
     * for getCurrentUser(), which may itself return null.
     */
    public static void setCrashlyticsIdentifier(User user) {
        if (user == null) {
            return;
        }
        if (!user.isValid()) {
            user = getCurrentUser();
        }
        if (user == null) {
            return;
        }
        Crashlytics.setUserIdentifier(user.getId());
        Crashlytics.setUserName(user.getFullName());
        Crashlytics.setUserEmail(user.getEmail());
    }

    /**
     * Builds one JSON object in which every cached tag maps to true, plus fixed keys for group,
     * user id, balance, app version code and, when set, region. Example: tags [a, b], id "u1",
     * balance 1500.0 give
     * {"a":true,"b":true,"group":"user","userid":"u1","balanceView":"1500.0",...}. The fixed keys
     * are put after the tags, so a tag with the same name is overwritten. Any exception is logged
     * to Crashlytics, and the subscription is left as it was.
     */
    public static void sendNotificationTags() {
        if (currentUser != null) {
            try {
                JSONObject object = new JSONObject();
                for (String tag : currentUser.getNotificationTagsFromCache()) {
                    object.put(tag, true);
                }
                object.put("group", "user");
                object.put("userid", currentUser.getId());
                // String concatenation uses Java's double formatting, so a balance of 1500 becomes
                // "1500.0".
                object.put("balanceView", "" + currentUser.getBalance());
                object.put("android_version_code", PaprikaApi.getVersionCode());

                // Region is added only when non-empty, so the key is absent rather than blank.
                if (!Region.getCurrentRegionWithoutAction().isEmpty()) {
                    object.put("region", Region.getCurrentRegionWithoutAction());
                }
                OneSignal.sendTags(object);
                OneSignal.setSubscription(true);
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }
    }

    /**
     * A cached user that is still valid is returned as is. Otherwise it is reloaded from the
     * default Realm by the id stored in preferences. With no stored id, the old value of
     * currentUser is returned unchanged. A stored id with no matching row gives null.
     */
    public static User getCurrentUser() {
        if (currentUser == null || !currentUser.isValid()) {
            final String currentUserId = PaprikaApi.getPreferences().getString("currentUserId", "");
            // The instance is not closed here; a managed result stays readable only while its
            // Realm stays open.
            final Realm realm = Realm.getDefaultInstance();
            if (!currentUserId.equals("")) {
                currentUser = realm.where(User.class).equalTo("id", currentUserId).findFirst();
            }
        }

        return currentUser;
    }

    // Reloads the stored current user and returns a copy of it detached from Realm
    public static User getStandAloneUser() {
        final String currentUserId = PaprikaApi.getPreferences().getString("currentUserId", "");
        final Realm realm = Realm.getDefaultInstance();
        // With no stored id, currentUser keeps its previous value. It must then be a managed,
        // valid object, because copyFromRealm rejects null and unmanaged input.
        if (!currentUserId.equals("")) {
            currentUser = realm.where(User.class).equalTo("id", currentUserId).findFirst();
        }

        // The copy is detached from Realm, so it stays readable after the instance is closed in
        // finally.
        try {
            return realm.copyFromRealm(currentUser);
        } finally {
            realm.close();
        }
    }

    /**
     * Signs out of Branch when a context is given, then turns off the OneSignal subscription and
     * deletes every tag it reports. After that it drops the cached user, clears stored data and
     * conversations, and resets Analytics. Errors from the OneSignal step are logged and do not
     * stop the local clean-up.
     */
    public static void logout(Context context) {
        if (context != null) {
            Branch.getInstance(context).logout();
        }

        try {
            OneSignal.setSubscription(false);
            // getTags answers through a callback, so the deletion below may run after the local
            // clean-up that follows has finished.
            OneSignal.getTags(new OneSignal.GetTagsHandler() {
                // Gathers every key OneSignal reports so they can all be removed in one deleteTags
                // call. A null object deletes nothing.
                List<String> lists = new ArrayList<>();
                @Override
                public void tagsAvailable(JSONObject jsonObject) {
                    if (jsonObject != null) {
                        Iterator<String> keys = jsonObject.keys();

                        while (keys.hasNext()) {
                            String key = keys.next();
                            lists.add(key);
                        }

                        OneSignal.deleteTags(lists);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }

        // Set before the data is cleared, so a following getCurrentUser call goes to the
        // preferences and Realm lookup instead of returning the old cached user.
        currentUser = null;
        PaprikaApi.clearAllData();
        RealmHelper.executeWithRealm(new RealmHelper.RealmCallback() {
            @Override
            public void onSuccess(Realm realm) {
                Conversation.clearAllConversations(realm);
                Analytics.resetUser();
            }
        });
    }

    /**
     * Puts the raw gender value in the view's tag so it can be read back as GENDER_MALE or
     * GENDER_FEMALE. Only those two values change the text; any other non-null value sets the tag
     * and leaves the text as it was, and null changes nothing.
     */
    public static void setGenderToView(Context context, String gender, TextView textView) {
        if (gender != null) {
            textView.setTag(gender);
            switch (gender) {
                case GENDER_MALE:
                    textView.setText(TextFormatter.capitalizeWords(context.getString(R.string.male)));
                    break;
                case GENDER_FEMALE:
                    textView.setText(TextFormatter.capitalizeWords(context.getString(R.string.female)));
                    break;
            }
        }
    }

    /**
     * The caller receives done, or exactly one failed overload: ApiError when the server returned
     * an error response, Throwable when the request itself failed.
     */
    public interface OnLoginCallback {
        void done();
        void failed(ApiError error);
        void failed(Throwable error);
    }

    /**
     * Used by saveInBackground, with the same split between ApiError and Throwable failures as
     * OnLoginCallback.
     */
    public interface SaveCallback {
        void done();
        void failed(ApiError error);
        void failed(Throwable error);
    }

    public interface ResetTokenCallback {
        void done();
        void failed(ApiError error);
        void failed(Throwable error);
    }

    /**
     * Receives the freshly fetched user after it has been stored by updateUserInformation.
     */
    public interface OnFetchUserCallback {
        void onSuccess(User user);
    }

    public interface OnSetUserCallback {
        void onSuccess();
    }

    /**
     * Keys are "permission_" plus the lower-cased toString of the permission, so a permission
     * whose toString is LOCATION reads "permission_location". A key never written defaults to
     * true, meaning the prompt should be shown.
     */
    public boolean needShowPermission(PermissionHelper.Permission permission) {
        return PaprikaApi.getPreferences().getBoolean("permission_" + permission.toString().toLowerCase(), true);
    }

    /**
     * Writes the same key that needShowPermission reads.
     */
    public void setNeedShowPermission(PermissionHelper.Permission permission, boolean need) {
        SharedPreferences.Editor editor = PaprikaApi.getPreferences().edit();
        editor.putBoolean("permission_" + permission.toString().toLowerCase(), need);
        editor.apply();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here defines the parcel format. Each entry must line up with the read at the
     * same position in the Parcel constructor, and a field added to one side must be added at the
     * same place in the other. Booleans go as bytes 1 or 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.realmGet$id());
        dest.writeString(this.realmGet$username());
        dest.writeString(this.realmGet$name());
        dest.writeString(this.password);
        dest.writeString(this.realmGet$email());
        dest.writeString(this.realmGet$gender());
        dest.writeString(this.realmGet$birthday());
        dest.writeDouble(this.realmGet$balance());
        dest.writeDouble(this.realmGet$frozenBalance());
        dest.writeString(this.realmGet$imageThumbnail());
        dest.writeByte(this.realmGet$profileMustUpdate() ? (byte) 1 : (byte) 0);
        dest.writeByte(this.realmGet$isOutlet() ? (byte) 1 : (byte) 0);
        dest.writeByte(this.realmGet$isVerified() ? (byte) 1 : (byte) 0);
        dest.writeByte(this.realmGet$usernameRemoved() ? (byte) 1 : (byte) 0);
        dest.writeString(this.realmGet$phoneNumber());
        dest.writeInt(this.realmGet$referralRewardPoints());
        dest.writeString(this.realmGet$referralCode());
        dest.writeString(this.realmGet$referralTitle());
        dest.writeString(this.realmGet$referralShortDescription());
        dest.writeString(this.realmGet$referralLongDescription());
        dest.writeString(this.realmGet$referralShareMessage());
        dest.writeByte(this.realmGet$pinChanged() ? (byte) 1 : (byte) 0);
        dest.writeInt(this.realmGet$transactionsCount());
        dest.writeInt(this.realmGet$transactionsCashbackCount());
        dest.writeByte(this.realmGet$isEmailRandom() ? (byte) 1 : (byte) 0);
        dest.writeInt(this.realmGet$offerCount());
        dest.writeInt(this.realmGet$moneySaved());
        dest.writeByte(this.realmGet$registrationCompleted() ? (byte) 1 : (byte) 0);
        // Written between registrationCompleted and needKyc. A null list is written in a form that
        // createStringArrayList reads back as null.
        dest.writeStringList(this.notificationTags);
        dest.writeByte(this.realmGet$needKyc() ? (byte) 1 : (byte) 0);
        dest.writeString(this.realmGet$kycStatus());
        dest.writeString(this.realmGet$kycPhotoUrl());
        dest.writeString(this.realmGet$kycIdUrl());
        dest.writeString(this.realmGet$kycIdType());
        dest.writeString(this.realmGet$kycRejectedMessage());
    }

    public User() {
        // Realm proxies need their object context set up on creation
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Sets up the Realm object context first, as the no-argument constructor does, then reads
     * fields in exactly the order writeToParcel wrote them.
     */
    protected User(Parcel in) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        this.realmSet$id(in.readString());
        this.realmSet$username(in.readString());
        this.realmSet$name(in.readString());
        this.password = in.readString();
        this.realmSet$email(in.readString());
        this.realmSet$gender(in.readString());
        this.realmSet$birthday(in.readString());
        this.realmSet$balance(in.readDouble());
        this.realmSet$frozenBalance(in.readDouble());
        this.realmSet$imageThumbnail(in.readString());
        // Any non-zero byte reads as true, which matches the 1 or 0 that writeToParcel writes.
        this.realmSet$profileMustUpdate(in.readByte() != 0);
        this.realmSet$isOutlet(in.readByte() != 0);
        this.realmSet$isVerified(in.readByte() != 0);
        this.realmSet$usernameRemoved(in.readByte() != 0);
        this.realmSet$phoneNumber(in.readString());
        this.realmSet$referralRewardPoints(in.readInt());
        this.realmSet$referralCode(in.readString());
        this.realmSet$referralTitle(in.readString());
        this.realmSet$referralShortDescription(in.readString());
        this.realmSet$referralLongDescription(in.readString());
        this.realmSet$referralShareMessage(in.readString());
        this.realmSet$pinChanged(in.readByte() != 0);
        this.realmSet$transactionsCount(in.readInt());
        this.realmSet$transactionsCashbackCount(in.readInt());
        this.realmSet$isEmailRandom(in.readByte() != 0);
        this.realmSet$offerCount(in.readInt());
        this.realmSet$moneySaved(in.readInt());
        this.realmSet$registrationCompleted(in.readByte() != 0);
        this.notificationTags = in.createStringArrayList();
        this.realmSet$needKyc(in.readByte() != 0);
        this.realmSet$kycStatus(in.readString());
        this.realmSet$kycPhotoUrl(in.readString());
        this.realmSet$kycIdUrl(in.readString());
        this.realmSet$kycIdType(in.readString());
        this.realmSet$kycRejectedMessage(in.readString());
    }

    /**
     * The realmGet$ and realmSet$ methods implement UserRealmProxyInterface by reading and writing
     * the plain fields. Realm's managed subclasses override them, which is why the public
     * accessors call them instead of touching the fields.
     */
    @Override
    public double realmGet$balance() {
        return this.balance;
    }

    @Override
    public String realmGet$birthday() {
        return this.birthday;
    }

    @Override
    public String realmGet$email() {
        return this.email;
    }

    @Override
    public double realmGet$frozenBalance() {
        return this.frozenBalance;
    }

    @Override
    public String realmGet$gender() {
        return this.gender;
    }

    @Override
    public String realmGet$id() {
        return this.id;
    }

    @Override
    public String realmGet$imageThumbnail() {
        return this.imageThumbnail;
    }

    @Override
    public boolean realmGet$isEmailRandom() {
        return this.isEmailRandom;
    }

    @Override
    public boolean realmGet$isOutlet() {
        return this.isOutlet;
    }

    @Override
    public boolean realmGet$isVerified() {
        return this.isVerified;
    }

    @Override
    public String realmGet$kycIdType() {
        return this.kycIdType;
    }

    @Override
    public String realmGet$kycIdUrl() {
        return this.kycIdUrl;
    }

    @Override
    public String realmGet$kycPhotoUrl() {
        return this.kycPhotoUrl;
    }

    @Override
    public String realmGet$kycRejectedMessage() {
        return this.kycRejectedMessage;
    }

    /**
     * Returns the raw stored value, which may be null, unlike getKycStatus.
     */
    @Override
    public String realmGet$kycStatus() {
        return this.kycStatus;
    }

    @Override
    public int realmGet$moneySaved() {
        return this.moneySaved;
    }

    @Override
    public String realmGet$name() {
        return this.name;
    }

    @Override
    public boolean realmGet$needKyc() {
        return this.needKyc;
    }

    @Override
    public int realmGet$offerCount() {
        return this.offerCount;
    }

    @Override
    public String realmGet$phoneNumber() {
        return this.phoneNumber;
    }

    @Override
    public boolean realmGet$pinChanged() {
        return this.pinChanged;
    }

    @Override
    public boolean realmGet$profileMustUpdate() {
        return this.profileMustUpdate;
    }

    @Override
    public String realmGet$referralCode() {
        return this.referralCode;
    }

    @Override
    public String realmGet$referralLongDescription() {
        return this.referralLongDescription;
    }

    @Override
    public int realmGet$referralRewardPoints() {
        return this.referralRewardPoints;
    }

    @Override
    public String realmGet$referralShareMessage() {
        return this.referralShareMessage;
    }

    @Override
    public String realmGet$referralShortDescription() {
        return this.referralShortDescription;
    }

    @Override
    public String realmGet$referralTitle() {
        return this.referralTitle;
    }

    @Override
    public boolean realmGet$registrationCompleted() {
        return this.registrationCompleted;
    }

    @Override
    public int realmGet$transactionsCashbackCount() {
        return this.transactionsCashbackCount;
    }

    @Override
    public int realmGet$transactionsCount() {
        return this.transactionsCount;
    }

    @Override
    public String realmGet$username() {
        return this.username;
    }

    @Override
    public boolean realmGet$usernameRemoved() {
        return this.usernameRemoved;
    }

    /**
     * Each realmSet$ method stores its argument unchanged, with no validation or null
     * substitution.
     */
    @Override
    public void realmSet$balance(double balance) {
        this.balance = balance;
    }

    @Override
    public void realmSet$birthday(String birthday) {
        this.birthday = birthday;
    }

    @Override
    public void realmSet$email(String email) {
        this.email = email;
    }

    @Override
    public void realmSet$frozenBalance(double frozenBalance) {
        this.frozenBalance = frozenBalance;
    }

    @Override
    public void realmSet$gender(String gender) {
        this.gender = gender;
    }

    @Override
    public void realmSet$id(String id) {
        this.id = id;
    }

    @Override
    public void realmSet$imageThumbnail(String imageThumbnail) {
        this.imageThumbnail = imageThumbnail;
    }

    @Override
    public void realmSet$isEmailRandom(boolean isEmailRandom) {
        this.isEmailRandom = isEmailRandom;
    }

    @Override
    public void realmSet$isOutlet(boolean isOutlet) {
        this.isOutlet = isOutlet;
    }

    @Override
    public void realmSet$isVerified(boolean isVerified) {
        this.isVerified = isVerified;
    }

    @Override
    public void realmSet$kycIdType(String kycIdType) {
        this.kycIdType = kycIdType;
    }

    @Override
    public void realmSet$kycIdUrl(String kycIdUrl) {
        this.kycIdUrl = kycIdUrl;
    }

    @Override
    public void realmSet$kycPhotoUrl(String kycPhotoUrl) {
        this.kycPhotoUrl = kycPhotoUrl;
    }

    @Override
    public void realmSet$kycRejectedMessage(String kycRejectedMessage) {
        this.kycRejectedMessage = kycRejectedMessage;
    }

    /**
     * A null status is stored as null; only getKycStatus turns it into "".
     */
    @Override
    public void realmSet$kycStatus(String kycStatus) {
        this.kycStatus = kycStatus;
    }

    @Override
    public void realmSet$moneySaved(int moneySaved) {
        this.moneySaved = moneySaved;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }

    @Override
    public void realmSet$needKyc(boolean needKyc) {
        this.needKyc = needKyc;
    }

    @Override
    public void realmSet$offerCount(int offerCount) {
        this.offerCount = offerCount;
    }

    @Override
    public void realmSet$phoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    @Override
    public void realmSet$pinChanged(boolean pinChanged) {
        this.pinChanged = pinChanged;
    }

    @Override
    public void realmSet$profileMustUpdate(boolean profileMustUpdate) {
        this.profileMustUpdate = profileMustUpdate;
    }

    @Override
    public void realmSet$referralCode(String referralCode) {
        this.referralCode = referralCode;
    }

    @Override
    public void realmSet$referralLongDescription(String referralLongDescription) {
        this.referralLongDescription = referralLongDescription;
    }

    @Override
    public void realmSet$referralRewardPoints(int referralRewardPoints) {
        this.referralRewardPoints = referralRewardPoints;
    }

    @Override
    public void realmSet$referralShareMessage(String referralShareMessage) {
        this.referralShareMessage = referralShareMessage;
    }

    @Override
    public void realmSet$referralShortDescription(String referralShortDescription) {
        this.referralShortDescription = referralShortDescription;
    }

    @Override
    public void realmSet$referralTitle(String referralTitle) {
        this.referralTitle = referralTitle;
    }

    @Override
    public void realmSet$registrationCompleted(boolean registrationCompleted) {
        this.registrationCompleted = registrationCompleted;
    }

    @Override
    public void realmSet$transactionsCashbackCount(int transactionsCashbackCount) {
        this.transactionsCashbackCount = transactionsCashbackCount;
    }

    @Override
    public void realmSet$transactionsCount(int transactionsCount) {
        this.transactionsCount = transactionsCount;
    }

    @Override
    public void realmSet$username(String username) {
        this.username = username;
    }

    /**
     * Last of the setters that the Parcel constructor and the public setUsernameRemoved go
     * through.
     */
    @Override
    public void realmSet$usernameRemoved(boolean usernameRemoved) {
        this.usernameRemoved = usernameRemoved;
    }
}
