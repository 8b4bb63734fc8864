package id.paprika.paprika.db;

import io.realm.DynamicRealm;
import io.realm.DynamicRealmObject;
import io.realm.RealmMigration;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

import java.util.Date;

/**
 * Steps run one after another: each block bumps oldVersion, so the next block matches. For
 * example, a database at version 3 runs the blocks for 3 through 9 and ends at 10.
 */
public class PaprikaRealmMigration implements RealmMigration {

    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
        RealmSchema schema = realm.l();

        // Blocks must stay in ascending order with no gaps, or the blocks after a gap never run.
        if (oldVersion == 0) {
            schema.a("Notification").b("transactionType", String.class);
            schema.a("User")
                    .b("transactionsCashbackCount", int.class);
            schema.b("Badge")
                    .b("type", String.class)
                    .b("badge", int.class)
                    .b("lastId", String.class)
                    .b("currentId", String.class)
                    .b("region", String.class)
                    .b("nextRequestAt", Date.class);
            oldVersion++;
        }
        if (oldVersion == 1) {
            schema.a("User").b("name", String.class).b("usernameRemoved",
                    boolean.class).b("referralCode", String.class).b("referralTitle", String.class).b("referralShortDescription", String.class).b("referralLongDescription", String.class).b("referralShareMessage", String.class);
            oldVersion++;
        }
        if (oldVersion == 2) {
            schema.b("Impression").b("createdAt",
                    Date.class).b("source", String.class).b("outletsString", String.class);
            oldVersion++;
        }
        if (oldVersion == 3) {
            schema.b("BannerImpression").b("createdAt",
                    Date.class).b("source", String.class).b("bannersString", String.class);
            oldVersion++;
        }
        if (oldVersion == 4) {
            schema.a("User").
                    b("isEmailRandom",
                            boolean.class).b("offerCount", int.class);
            schema.b("Conversation")
                    .b("id", String.class)
                    .c("id")
                    .b("name", String.class)
                    .b("imageUrl", String.class)
                    .b("message", String.class)
                    .b("date", Date.class)
                    .b("unreadsCount", int.class)
                    .b("messageType", String.class);
            schema.b("Setting").b("referralTitle",
                    String.class).b("referralDescription", String.class)
                    .b("referralAction", String.class).b("referralImageUrl", String.class)
                    .b("recommendationTitle", String.class)
                    .b("recommendationAction", String.class)
                    .b("recommendationImageUrl", String.class);
            schema.c("Category");
            schema.c("Notification");
            oldVersion++;
        }
        if (oldVersion == 5) {
            schema.a("User")
                    .b("moneySaved", int.class)
                    .b("registrationCompleted", boolean.class);
            oldVersion++;
        }
        if (oldVersion == 6) {
            schema.a("User")
                    .b("transactionsCount", int.class);
            oldVersion++;
        }
        if (oldVersion == 7) {
            schema.a("Setting")
                    .b("permissionNotificationTitleAndroid", String.class)

                    .b("permissionNotificationMessageAndroid", String.class)

                    .b("permissionLocationTitleAndroid", String.class)

                    .b("permissionLocationMessageAndroid", String.class);
            oldVersion++;
        }
        // Depends on the block for 8 having been reached with oldVersion equal to 8; databases
        // already at 9 or above skip it.
        if (oldVersion == 8) {
            // Copies the balance into a new double field that then replaces it
            schema.a("User").b("balance_tmp", double.class)
                    .b(new RealmObjectSchema.Function() {
                        @Override
                        public void apply(DynamicRealmObject dynamicRealmObject) {
                            // Values are copied record by record before the old field is dropped,
                            // so each record's balance carries over.
                            dynamicRealmObject.a("balance_tmp", dynamicRealmObject.a("balance"));
                        }
                    })
                    .d("balance")
                    .b("balance_tmp", "balance");
            oldVersion++;
        }
        if (oldVersion == 9) {
            schema.a("User")
                    .b("needKyc", boolean.class)
                    .b("kycStatus", String.class)
                    .b("kycPhotoUrl", String.class)
                    .b("kycIdUrl", String.class)
                    .b("kycIdType", String.class)
                    .b("kycRejectedMessage", String.class)
                    .b("frozenBalance", double.class);
            // A database already at 10 or above matches no block and is left unchanged. A new step
            // goes below this one, keyed on 10.
            oldVersion++;
        }
    }
}
