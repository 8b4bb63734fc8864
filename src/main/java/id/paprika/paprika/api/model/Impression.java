/*
 * Records an ad impression: where it happened, when, and for which outlets. The outlet set is
 * flattened to a comma-joined string for Realm storage. saveImpression writes a new impression
 * asynchronously. getImpressions reads every stored one back as detached copies with the set
 * rebuilt, and clearImpression deletes stored rows whose createdAt and source match the given
 * impressions.
 */
package id.paprika.paprika.api.model;

import com.google.gson.annotations.SerializedName;

import id.paprika.paprika.helper.RealmHelper;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.ImpressionRealmProxyInterface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Impression extends RealmObject implements ImpressionRealmProxyInterface {
    private String source;
    @SerializedName("createdAt")
    private Date createdAt;

    // Comma-separated form of outlets, as stored in Realm
    private String outletsString;
    private Set<String> outlets;

    public Impression() { }

    /**
     * Stamps the current time and fills the set and its string form together, so the two start out
     * matching.
     */
    public Impression(String source, Set<String> outlets) {
        this.realmSet$createdAt(Calendar.getInstance().getTime());
        this.realmSet$source(source);
        this.outlets = outlets;
        this.realmSet$outletsString(listToString(outlets));
    }

    public Date getCreatedAt() {
        return realmGet$createdAt();
    }

    public void setCreatedAt(Date createdAt) {
        realmSet$createdAt(createdAt);
    }

    public String getSource() {
        return realmGet$source();
    }

    public void setSource(String source) {
        realmSet$source(source);
    }

    public Set<String> getOutlets() {
        return outlets;
    }

    /**
     * Rebuilds the stored string each time the set changes, so the two forms do not drift apart.
     */
    public void setOutlets(Set<String> outlets) {
        this.outlets = outlets;
        realmSet$outletsString(listToString(outlets));
    }

    /**
     * Puts a comma after every element, the last one included. For example, {"x","y"} becomes
     * "x,y," in the set's iteration order, and a null set becomes an empty string.
     */
    private String listToString(Set<String> outlets) {
        StringBuilder optionBuilder = new StringBuilder();
        if (outlets != null) {
            for (String outlet : outlets) {
                optionBuilder.append(outlet).append(",");
            }
        }

        return optionBuilder.toString();
    }

    /**
     * String.split drops trailing empty strings, so "x,y," becomes {"x","y"} and the trailing
     * comma from listToString does not add an empty outlet.
     */
    private static Set<String> stringToList(String outletStr) {
        return outletStr != null ? new HashSet<>(Arrays.asList(outletStr.split(","))) : null;
    }

    @Override
    public Date realmGet$createdAt() {
        return createdAt;
    }

    @Override
    public String realmGet$outletsString() {
        return outletsString;
    }

    @Override
    public String realmGet$source() {
        return source;
    }

    @Override
    public void realmSet$createdAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    @Override
    public void realmSet$outletsString(String outletsString) {
        this.outletsString = outletsString;
    }

    @Override
    public void realmSet$source(String source) {
        this.source = source;
    }

    // Rebuilds the outlet set from its stored string and clears the string
    private static Impression manageImpression(Impression impression) {
        // Works on copies made by copyFromRealm, so clearing the string below never changes the
        // stored row. The returned copy keeps only the set form.
        if (impression.realmGet$outletsString() != null) {
            impression.outlets = stringToList(impression.realmGet$outletsString());
        }

        impression.realmSet$outletsString(null);
        return impression;
    }

    /**
     * Does nothing, and never calls the callback, when the outlet set is empty. Otherwise it
     * copies the impression into Realm in a background transaction and calls onSuccess once that
     * commits.
     */
    public static void saveImpression(final Impression impression, final OnSaveImpressionCallback callback) {
        if (!impression.getOutlets().isEmpty()) {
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
                            callback.onSuccess();
                        }
                    });
                }
            });
        }
    }

    /**
     * Copies the results out of Realm before closing the instance, because managed objects cannot
     * be read after close. The returned list is therefore safe to use afterwards.
     */
    public static List<Impression> getImpressions() {
        Realm realm = Realm.getDefaultInstance();
        RealmResults<Impression> impressions = realm.where(Impression.class).findAll();
        List<Impression> manageImpressions = new ArrayList<>();

        for (Impression impression : realm.copyFromRealm(impressions)) {
            manageImpressions.add(manageImpression(impression));
        }

        realm.close();
        return manageImpressions;
    }

    public static void clearImpression(final List<Impression> impressions) {
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // A row is matched only by createdAt and source, so any stored impression sharing
                // both values with a listed one is deleted too, whatever its outlets.
                for (Impression impression : impressions) {
                    realm.where(Impression.class)
                            .equalTo("createdAt", impression.getCreatedAt())
                            .equalTo("source", impression.getSource())
                            .findAll()
                            .deleteAllFromRealm();
                }
            }
        });
        realm.close();
    }

    public interface OnSaveImpressionCallback {
        void onSuccess();
    }
}
