/*
 * Holds server-provided texts for the referral and recommendation screens and for the Android
 * notification and location permission prompts, stored as a Realm object. fetchSettingAsync asks
 * the API for the current setting and, on success, replaces every stored Setting inside one
 * transaction, so after that only the latest fetched one is kept. getSavedSetting reads the stored
 * rows back from the default Realm. The public getters read through the realmGet$ accessors, so a
 * managed proxy can supply database values. They either turn stored HTML into Spanned text or fall
 * back to localized strings when a permission text is blank.
 */
package id.paprika.paprika.api.model;

import android.content.Context;
import android.text.Spanned;

import id.paprika.paprika.R;
import id.paprika.paprika.api.PaprikaApi;
import id.paprika.paprika.api.PaprikaSimpleCallback;
import id.paprika.paprika.api.exception.ApiError;
import id.paprika.paprika.api.model.result.Result;
import id.paprika.paprika.api.repository.SettingRepository;
import id.paprika.paprika.helper.RealmHelper;
import id.paprika.paprika.helper.TextFormatter;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.SettingRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The eleven String fields are the persisted columns. Each one is reached through a
 * realmGet$/realmSet$ pair from SettingRealmProxyInterface rather than directly, so the same
 * getters work on an unmanaged instance, where the pair is plain field access, and on a managed
 * one, whose proxy overrides the pair.
 */
public class Setting extends RealmObject implements SettingRealmProxyInterface {

    private String referralTitle;
    private String referralDescription;
    private String referralImageUrl;
    private String referralAction;

    private String recommendationTitle;
    private String recommendationImageUrl;
    private String recommendationAction;

    private String permissionNotificationTitleAndroid;
    private String permissionNotificationMessageAndroid;

    private String permissionLocationTitleAndroid;
    private String permissionLocationMessageAndroid;

    /**
     * Returns formatted text built from the stored HTML markup, so what a caller reads back is not
     * the plain String given to setReferralTitle; the other Spanned getters behave the same way.
     */
    public Spanned getReferralTitle() {
        return TextFormatter.fromHtml(realmGet$referralTitle());
    }

    public void setReferralTitle(String referralTitle) {
        realmSet$referralTitle(referralTitle);
    }

    public Spanned getReferralDescription() {
        return TextFormatter.fromHtml(realmGet$referralDescription());
    }

    public void setReferralDescription(String referralDescription) {
        realmSet$referralDescription(referralDescription);
    }

    public String getReferralAction() {
        return realmGet$referralAction();
    }

    public void setReferralAction(String referralAction) {
        realmSet$referralAction(referralAction);
    }

    public String getReferralImageUrl() {
        return realmGet$referralImageUrl();
    }

    public void setReferralImageUrl(String referralImageUrl) {
        realmSet$referralImageUrl(referralImageUrl);
    }

    /**
     * The recommendation title is rendered from HTML like the referral texts, while its image URL
     * and action are returned as raw strings.
     */
    public Spanned getRecommendationTitle() {
        return TextFormatter.fromHtml(realmGet$recommendationTitle());
    }

    public void setRecommendationTitle(String recommendationTitle) {
        realmSet$recommendationTitle(recommendationTitle);
    }

    public String getRecommendationAction() {
        return realmGet$recommendationAction();
    }

    public void setRecommendationAction(String recommendationAction) {
        realmSet$recommendationAction(recommendationAction);
    }

    public String getRecommendationImageUrl() {
        return realmGet$recommendationImageUrl();
    }
    public void setRecommendationImageUrl(String recommendationImageUrl) {
        realmSet$recommendationImageUrl(recommendationImageUrl);
    }

    /**
     * When the stored title is null or empty, the localized default is returned. The stored object
     * is left as it is: a managed object can't be written outside a transaction.
     */
    public String getPermissionNotificationTitleAndroid(Context context) {
        if (realmGet$permissionNotificationTitleAndroid() == null || realmGet$permissionNotificationTitleAndroid().isEmpty()) {
            return context.getString(R.string.notification_permission_guide_header);
        }
        return realmGet$permissionNotificationTitleAndroid();
    }

    public void setPermissionNotificationTitleAndroid(String permissionNotificationTitleAndroid) {
        realmSet$permissionNotificationTitleAndroid(permissionNotificationTitleAndroid);
    }

    /**
     * Uses the same fallback as the title getter: null or "" yields the localized guide message,
     * while a whitespace-only value such as " " is not empty and is returned unchanged. The
     * context is needed only to resolve that default string.
     */
    public String getPermissionNotificationMessageAndroid(Context context) {
        if (realmGet$permissionNotificationMessageAndroid() == null || realmGet$permissionNotificationMessageAndroid().isEmpty()) {
            return context.getString(R.string.notification_permission_guide_message);
        }
        return realmGet$permissionNotificationMessageAndroid();
    }

    public void setPermissionNotificationMessageAndroid(String permissionNotificationMessageAndroid) {
        realmSet$permissionNotificationMessageAndroid(permissionNotificationMessageAndroid);
    }

    /**
     * The location prompt texts follow the same null-or-empty rule, with the location guide header
     * and message as the defaults.
     */
    public String getPermissionLocationTitleAndroid(Context context) {
        if (realmGet$permissionLocationTitleAndroid() == null || realmGet$permissionLocationTitleAndroid().isEmpty()) {
            return context.getString(R.string.location_permission_guide_header);
        }
        return realmGet$permissionLocationTitleAndroid();
    }

    public void setPermissionLocationTitleAndroid(String permissionLocationTitleAndroid) {
        realmSet$permissionLocationTitleAndroid(permissionLocationTitleAndroid);
    }

    public String getPermissionLocationMessageAndroid(Context context) {
        if (realmGet$permissionLocationMessageAndroid() == null || realmGet$permissionLocationMessageAndroid().isEmpty()) {
            return context.getString(R.string.location_permission_guide_message);
        }
        return realmGet$permissionLocationMessageAndroid();
    }

    public void setPermissionLocationMessageAndroid(String permissionLocationMessageAndroid) {
        realmSet$permissionLocationMessageAndroid(permissionLocationMessageAndroid);
    }

    /**
     * Queries every stored Setting from the default Realm instance; the results are empty when
     * none is stored, for example before any fetch has succeeded.
     */
    public static RealmResults<Setting> getSavedSetting() {
        return Realm.getDefaultInstance().where(Setting.class).findAll();
    }

    // Fetches the current setting and replaces the stored one with it.
    public static Call<Result<Setting>> fetchSettingAsync() {
        // Builds the Retrofit request; enqueue below runs it asynchronously, so this method
        // returns before any response arrives.
        Call<Result<Setting>> call = PaprikaApi.getRepository(SettingRepository.class).getCurrentSetting();
        call.enqueue(new PaprikaSimpleCallback<Setting>() {
            @Override
            public void onSuccess(Call<Result<Setting>> call, Response<Result<Setting>> response, Result<Setting> result, final Setting setting) {
                RealmHelper.executeWithRealm(new RealmHelper.RealmCallback() {
                    @Override
                    public void onSuccess(Realm realm) {
                        realm.executeTransaction(new Realm.Transaction() {
                            @Override
                            public void execute(Realm realm) {
                                // Deleting all Setting rows first keeps a single stored row;
                                // without it each successful fetch would add another row to
                                // getSavedSetting's results. Both steps run in one transaction, so
                                // readers see either the old row or the new one and never an empty
                                // table between them.
                                realm.delete(Setting.class);
                                // copyToRealm stores a managed copy, and the setting object
                                // received from the network stays unmanaged.
                                realm.copyToRealm(setting);
                            }
                        });
                    }
                });
            }

            // No-content, API-error and transport-failure outcomes are all ignored. Whatever was
            // stored before, or nothing, stays in place, and the caller gets no signal through
            // this method.
            @Override
            public void onNoContent(Call<Result<Setting>> call, Response<Result<Setting>> response) {

            }

            @Override
            public void onFailure(Call<Result<Setting>> call, ApiError error) {

            }

            @Override
            public void onFailed(Call<Result<Setting>> call, Throwable t) {

            }
        });
        // The enqueued call is returned so a caller can cancel it or check its state; the database
        // is changed only through the success callback above.
        return call;
    }

    /**
     * Realm needs a public no-argument constructor; when the runtime instance is a managed proxy
     * subclass, its object context is injected here before use.
     */
    public Setting() {
        if(this instanceof RealmObjectProxy) {
            ((RealmObjectProxy)this).realm$injectObjectContext();
        }
    }

    /**
     * These are direct field reads used by a plain object. A proxy subclass replaces them with
     * reads from its row, which is why the public getters never touch the fields themselves.
     */
    @Override
    public String realmGet$permissionLocationMessageAndroid() {
        return this.permissionLocationMessageAndroid;
    }
    @Override
    public String realmGet$permissionLocationTitleAndroid() {
        return this.permissionLocationTitleAndroid;
    }
    @Override
    public String realmGet$permissionNotificationMessageAndroid() {
        return this.permissionNotificationMessageAndroid;
    }
    @Override
    public String realmGet$permissionNotificationTitleAndroid() {
        return this.permissionNotificationTitleAndroid;
    }
    @Override
    public String realmGet$recommendationAction() {
        return this.recommendationAction;
    }
    @Override
    public String realmGet$recommendationImageUrl() {
        return this.recommendationImageUrl;
    }
    @Override
    public String realmGet$recommendationTitle() {
        return this.recommendationTitle;
    }
    @Override
    public String realmGet$referralAction() {
        return this.referralAction;
    }
    @Override
    public String realmGet$referralDescription() {
        return this.referralDescription;
    }
    @Override
    public String realmGet$referralImageUrl() {
        return this.referralImageUrl;
    }
    @Override
    public String realmGet$referralTitle() {
        return this.referralTitle;
    }
    /**
     * The setters likewise write only the field on an unmanaged object; on a managed object the
     * proxy's override applies and must run inside a write transaction.
     */
    @Override
    public void realmSet$permissionLocationMessageAndroid(String value) {
        this.permissionLocationMessageAndroid = value;
    }
    @Override
    public void realmSet$permissionLocationTitleAndroid(String value) {
        this.permissionLocationTitleAndroid = value;
    }
    @Override
    public void realmSet$permissionNotificationMessageAndroid(String value) {
        this.permissionNotificationMessageAndroid = value;
    }
    @Override
    public void realmSet$permissionNotificationTitleAndroid(String value) {
        this.permissionNotificationTitleAndroid = value;
    }
    @Override
    public void realmSet$recommendationAction(String value) {
        this.recommendationAction = value;
    }
    @Override
    public void realmSet$recommendationImageUrl(String value) {
        this.recommendationImageUrl = value;
    }
    @Override
    public void realmSet$recommendationTitle(String value) {
        this.recommendationTitle = value;
    }
    @Override
    public void realmSet$referralAction(String value) {
        this.referralAction = value;
    }
    @Override
    public void realmSet$referralDescription(String value) {
        this.referralDescription = value;
    }
    @Override
    public void realmSet$referralImageUrl(String value) {
        this.referralImageUrl = value;
    }
    @Override
    public void realmSet$referralTitle(String value) {
        this.referralTitle = value;
    }
}
