/*
 * Records which banners were shown from a source at a given time and keeps these records in Realm
 * until they are read and cleared. Realm cannot store the Set of banner ids, so the set is ignored
 * and persisted as a comma-joined string; reading copies rows out of Realm and rebuilds the set
 * from that string.
 */
package id.paprika.paprika.api.model;

import com.google.gson.annotations.SerializedName;

import id.paprika.paprika.helper.RealmHelper;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.Ignore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BannerImpression extends RealmObject {
    @SerializedName("createdAt")
    private Date createdAt;
    private String source;
    /**
     * Ignored by Realm; only bannersString is stored, so the constructor and setBanners keep the
     * two in sync.
     */
    @Ignore
    private Set<String> banners;
    private String bannersString;

    /**
     * Realm's no-argument constructor; it leaves banners null, which saveImpression cannot take.
     */
    public BannerImpression() {}

    public BannerImpression (String source, Set<String> banners) {
        // This timestamp, with source, later picks the rows that clearImpression deletes.
        this.createdAt = Calendar.getInstance().getTime();
        this.source = source;
        this.banners = banners;
        this.bannersString = listToString(banners);
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public Set<String> getBanners() {
        return banners;
    }

    public void setBanners(Set<String> banners) {
        this.banners = banners;
        this.bannersString = listToString(banners);
    }

    /**
     * Appends each id followed by a comma, e.g. {"a", "b"} becomes "a,b," in the set's iteration
     * order.
     */
    private String listToString(Set<String> list) {
        StringBuilder bannerString = new StringBuilder();

        if (list != null) {
            for (String banner : list) {
                bannerString.append(banner + ",");
            }
        }

        return bannerString.toString();
    }

    private static Set<String> stringToList(String string) {
        Set<String> list = null;

        if (string != null) {
            // split drops trailing empty strings, so "a,b," gives back {"a", "b"} with no extra
            // element.
            list  = new HashSet<String>(Arrays.asList(string.split(",")));
        }

        return list;
    }

    /**
     * Applied only to unmanaged copies, so changing the fields here does not touch the stored row.
     */
    private static BannerImpression manageImpression(BannerImpression impression) {
        if (impression.bannersString != null) {
            impression.banners = stringToList(impression.bannersString);
        }
        impression.bannersString = null;

        return impression;
    }

    /**
     * Save impression to realm
     */
    public static void saveImpression(final BannerImpression impression, final OnSaveImpressionCallback listener) {
        // An empty set saves nothing and never calls the listener; a null set throws
        // NullPointerException.
        if (!impression.getBanners().isEmpty()) {
            RealmHelper.executeWithRealm(new RealmHelper.RealmCallback() {
                @Override
                public void onSuccess(Realm realm) {
                    realm.executeTransactionAsync(new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            realm.copyToRealm(impression);
                        }
                    }, new Realm.Transaction.OnSuccess() {
                        @Override
                        public void onSuccess() {
                            listener.onSuccess();
                        }
                    });
                }
            });
        }
    }

    /**
     * Get impressions
     */
    public static List<BannerImpression> getImpressions() {
        Realm realm = Realm.getDefaultInstance();
        // copyFromRealm detaches the rows so they stay readable after the Realm is closed below.
        List<BannerImpression> impressions = realm.copyFromRealm(realm.where(BannerImpression.class).findAll());
        List<BannerImpression> allManagedImpressions = new ArrayList<>();

        for (BannerImpression impression : impressions) {
            allManagedImpressions.add(manageImpression(impression));
        }
        realm.close();

        return allManagedImpressions;
    }

    /**
     * Delete given impressions
     *
     * @param impressions
     */
    public static void clearImpression(final List<BannerImpression> impressions) {
        Realm realm = Realm.getDefaultInstance();

        try {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    for (BannerImpression impression : impressions) {
                        // Deletes every stored row with the same createdAt and source; banners are
                        // not compared.
                        realm.where(BannerImpression.class).equalTo("createdAt", impression.getCreatedAt())
                                .equalTo("source", impression.getSource()).findAll().deleteAllFromRealm();
                    }
                }
            });
        } finally {
            // The Realm is closed even if the transaction throws.
            realm.close();
        }


    }

    public interface OnSaveImpressionCallback {
        void onSuccess();
    }
}
