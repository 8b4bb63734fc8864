/*
 * Stores badge counters in Realm, one row per badge type and region, with the ids and next request
 * time kept alongside each count. Writes run in asynchronous Realm transactions opened through
 * RealmHelper and report back through callbacks after the commit; reads open the default Realm,
 * copy out a plain value and close it again. editBadge first makes sure a row exists, inserting an
 * empty one if needed, and only then runs the caller's edit inside a write transaction.
 */
package id.paprika.paprika.api.model;

import android.support.annotation.StringDef;

import id.paprika.paprika.helper.RealmHelper;

import io.realm.Realm;
import io.realm.RealmObject;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Date;

public class Badge extends RealmObject {
    /**
     * Values stored in the type field; every lookup matches them exactly.
     */
    public static final String TYPE_AVAILABLE_PROMO = "available_promo";
    public static final String TYPE_PUBLIC_FEED = "public_feed";

    @StringDef({TYPE_AVAILABLE_PROMO, TYPE_PUBLIC_FEED})
    @Retention(RetentionPolicy.SOURCE)
    public @interface BadgeType {}

    /**
     * Realm needs a public no-argument constructor to create managed instances.
     */
    public Badge() {}

    /**
     * Type and region together identify a row in the region-aware lookups; the type-only lookups
     * take the first row of that type whatever its region.
     */
    private String type;
    /**
     * The counter read by getBadgeCount; reads give 0 when no row exists.
     */
    private int badge;
    private String lastId;
    private String region;
    private Date nextRequestAt;
    private String currentId;

    /**
     * Get badge type
     */
    public String getType() {
        return type;
    }

    /**
     * Set badge type
     *
     * @see BadgeType
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * Get badge count
     */
    public int getBadge() {
        return badge;
    }

    /**
     * Set badge count
     */
    public void setBadge(int badge) {
        this.badge = badge;
    }

    /**
     * Get last badge id
     */
    public String getLastId() {
        return lastId;
    }

    /**
     * Set last badge id
     */
    public void setLastId(String lastId) {
        this.lastId = lastId;
    }

    /**
     * Get the current badge id
     */
    public String getCurrentId() {
        return currentId;
    }

    /**
     * Set current badge id
     */
    public void setCurrentId(String currentId) {
        this.currentId = currentId;
    }

    /**
     * Get region of badge
     */
    public String getRegion() {
        return region;
    }

    /**
     * Set badge region
     */
    public void setRegion(String region) {
        this.region = region;
    }

    /**
     * Get next request time
     */
    public Date getNextRequestAt() {
        return nextRequestAt;
    }

    /**
     * Set next request time
     */
    public void setNextRequestAt(Date nextRequestAt) {
        this.nextRequestAt = nextRequestAt;
    }

    /**
     * Save new badge
     *
     * @param newBadge Badge object
     * @param listener Write to realm listener
     */
    public static void setBadge(final Badge newBadge, final String type, String region,
                                final OnSaveBadgeCallback listener) {
        // Region is set before delegating because the other overload finds the existing row by
        // type and region.
        newBadge.setRegion(region);
        setBadge(newBadge, type, listener);
    }

    /**
     * Save new badge
     *
     * @param newBadge Badge object
     * @param listener Write to realm listener
     */
    public static void setBadge(final Badge newBadge, final String type, final OnSaveBadgeCallback listener) {
        // Written onto the caller's object so the lookup below and a possible copyToRealm both use
        // it.
        newBadge.setType(type);

        RealmHelper.executeWithRealm(new RealmHelper.RealmCallback() {
            @Override
            public void onSuccess(Realm realm) {
                // Runs on a background thread; listener.onSuccess fires later and only after a
                // successful commit, and nothing is called back on failure.
                realm.executeTransactionAsync(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        Badge managedBadge = realm.where(Badge.class).equalTo("type", newBadge.getType())
                                .equalTo("region", newBadge.getRegion()).findFirst();

                        // A matching row is updated in place rather than a second row being added.
                        if (managedBadge != null) {
                            managedBadge.setType(newBadge.getType());
                            managedBadge.setBadge(newBadge.getBadge());
                            managedBadge.setRegion(newBadge.getRegion());
                            managedBadge.setNextRequestAt(newBadge.getNextRequestAt());

                            // A null lastId on the new object keeps the stored lastId instead of
                            // clearing it.
                            if (newBadge.getLastId() != null) {
                                managedBadge.setLastId(newBadge.getLastId());
                            }
                        } else {
                            // copyToRealm stores a managed copy; newBadge itself stays unmanaged.
                            realm.copyToRealm(newBadge);
                        }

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

    /**
     * Get the badge count
     */
    public static int getBadgeCount(String type) {
        // Returns the count of the first row of this type in any region, or 0 if there is none.
        Realm realm = Realm.getDefaultInstance();

        Badge badge = realm.where(Badge.class).equalTo("type", type).findFirst();
        int badgeCount = badge != null ? badge.getBadge() : 0;

        // The count is copied into an int before closing, since a managed object cannot be read
        // after its Realm is closed.
        realm.close();

        return badgeCount;
    }

    /**
     * Get the badge count
     */
    public static int getBadgeCount(String type, String region) {
        Realm realm = Realm.getDefaultInstance();

        Badge badge = realm.where(Badge.class).equalTo("type", type).equalTo("region", region).findFirst();
        int badgeCount = badge != null ? badge.getBadge() : 0;

        realm.close();

        return badgeCount;
    }

    /**
     * Get visible offer badge count
     */
    public static int getVisibleOfferBadgeCount() {
        return getBadgeCount(TYPE_AVAILABLE_PROMO, Region.getCurrentRegionWithoutAction());
    }

    /**
     * Get feed page badge count
     */
    public static int getFeedBadgeCount() {
        return getBadgeCount(TYPE_PUBLIC_FEED, Region.getCurrentRegionWithoutAction());
    }

    /**
     * Get current badge id
     */
    public static String getBadgeCurrentId(String type, String region) {
        Realm realm = Realm.getDefaultInstance();

        Badge badge = realm.where(Badge.class).equalTo("type", type).equalTo("region", region).findFirst();
        String currentId = badge != null ? badge.getCurrentId() : null;

        realm.close();

        return currentId;
    }

    /**
     * Get next request time
     */
    public static Date getBadgeNextUpdateAt(String type) {
        // Defaults to the current time, so the caller gets now when no row or no stored time
        // exists.
        Date date = new Date();
        Realm realm = Realm.getDefaultInstance();

        Badge badge = realm.where(Badge.class).equalTo("type", type).findFirst();

        if (badge != null && badge.getNextRequestAt() != null) {
            date = badge.getNextRequestAt();
        }

        realm.close();

        return date;
    }

    /**
     * Get next request time
     */
    public static Date getBadgeNextUpdateAt(String type, String region) {
        Realm realm = Realm.getDefaultInstance();

        Badge badge = realm.where(Badge.class).equalTo("type", type).equalTo("region", region).findFirst();
        // Unlike the type-only overload, this gives null rather than the current time when nothing
        // is stored.
        Date date = (badge != null && badge.getNextRequestAt() != null) ? badge.getNextRequestAt() : null;

        realm.close();

        return date;
    }

    /**
     * Edit a badge
     */
    public static void editBadge(final @BadgeType String badgeType, final OnEditBadgeListener listener) {
        RealmHelper.executeWithRealm(new RealmHelper.RealmCallback() {
            @Override
            public void onSuccess(Realm realm) {
                // This synchronous query only checks whether a row exists; the edit itself happens
                // in a later transaction.
                Badge badge = realm.where(Badge.class).equalTo("type", badgeType).findFirst();

                if (badge != null) {
                    Badge.startEditingBadge(badgeType, listener);
                } else {
                    // With no row yet, an empty Badge of this type is saved first, and editing
                    // starts only from the save callback so the edit transaction can find the new
                    // row; this overload saves it with no region set.
                    Badge.setBadge(new Badge(), badgeType, new OnSaveBadgeCallback() {
                        @Override
                        public void onSuccess() {
                            Badge.startEditingBadge(badgeType, listener);
                        }
                    });
                }
            }
        });
    }

    /**
     * Edit a badge
     */
    public static void editBadge(final @BadgeType String badgeType, final String region, final OnEditBadgeListener listener) {
        RealmHelper.executeWithRealm(new RealmHelper.RealmCallback() {
            @Override
            public void onSuccess(Realm realm) {
                Badge badge = realm.where(Badge.class).equalTo("type", badgeType).equalTo("region", region).findFirst();

                if (badge != null) {
                    Badge.startEditingBadge(badgeType, region, listener);
                } else {
                    // The empty Badge is saved with both type and region, matching the lookup used
                    // once editing starts.
                    Badge.setBadge(new Badge(), badgeType, region, new OnSaveBadgeCallback() {
                        @Override
                        public void onSuccess() {
                            Badge.startEditingBadge(badgeType, region, listener);
                        }
                    });
                }
            }
        });
    }

    private static void startEditingBadge(final String badgeType, final OnEditBadgeListener listener) {
        RealmHelper.executeWithRealm(new RealmHelper.RealmCallback() {
            @Override
            public void onSuccess(Realm realm) {
                // listener.edit runs inside the write transaction, so changes it makes to the
                // managed badge commit together; the badge is null when no row of this type
                // exists, and it belongs to the transaction's Realm, so it must not be kept after
                // edit returns.
                realm.executeTransactionAsync(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        Badge managedBadge = realm.where(Badge.class).equalTo("type", badgeType).findFirst();
                        listener.edit(managedBadge);
                    }
                }, new Realm.Transaction.OnSuccess() {
                    @Override
                    public void onSuccess() {
                        // Called only after the commit succeeds.
                        listener.success();
                    }
                });
            }
        });
    }

    /**
     * Region-aware twin of the method above; edit receives the row matching both type and region.
     */
    private static void startEditingBadge(final String badgeType, final String region, final OnEditBadgeListener listener) {
        RealmHelper.executeWithRealm(new RealmHelper.RealmCallback() {
            @Override
            public void onSuccess(Realm realm) {
                realm.executeTransactionAsync(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        Badge managedBadge = realm.where(Badge.class).equalTo("type", badgeType).equalTo("region", region).findFirst();
                        listener.edit(managedBadge);
                    }
                }, new Realm.Transaction.OnSuccess() {
                    @Override
                    public void onSuccess() {
                        listener.success();
                    }
                });
            }
        });
    }

    /**
     * Called once the write from setBadge has been committed.
     */
    public interface OnSaveBadgeCallback {
        void onSuccess();
    }

    /**
     * edit gets the managed row inside the write transaction; success follows after the commit.
     */
    public interface OnEditBadgeListener {
        void edit(Badge badge);
        void success();
    }
}
