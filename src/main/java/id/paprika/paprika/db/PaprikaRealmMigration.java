/*
 * Upgrades the stored Realm schema step by step from any older version. Each if block handles one
 * version and then bumps oldVersion, so the next block runs in the same call. A database at
 * version 0 passes through all ten blocks in order, while one already at 10 or higher is left
 * unchanged. newVersion is never read, so the last block alone sets how far the upgrade goes.
 */
package id.paprika.paprika.db;

import io.realm.DynamicRealm;
import io.realm.DynamicRealmObject;
import io.realm.RealmMigration;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

import java.util.Date;

public class PaprikaRealmMigration implements RealmMigration {

    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
        RealmSchema schema = realm.getSchema();

        // Steps must stay in ascending order and each must end with oldVersion++. A new step
        // belongs in a block for the next number rather than in an existing block, since databases
        // already past that version never run it again.
        if (oldVersion == 0) {
            schema.get("Notification").addField("transactionType", String.class);
            schema.get("User")
                    .addField("transactionsCashbackCount", int.class);
            schema.create("Badge")
                    .addField("type", String.class)
                    .addField("badge", int.class)
                    .addField("lastId", String.class)
                    .addField("currentId", String.class)
                    .addField("region", String.class)
                    .addField("nextRequestAt", Date.class);
            oldVersion++;
        }
        if (oldVersion == 1) {
            // Each addField returns the same schema object, so the calls chain. Adding a field
            // that already exists throws and aborts the migration.
            schema.get("User").addField("name", String.class).addField("usernameRemoved",
                    boolean.class).addField("referralCode", String.class).addField("referralTitle", String.class).addField("referralShortDescription", String.class).addField("referralLongDescription", String.class).addField("referralShareMessage", String.class);
            oldVersion++;
        }
        if (oldVersion == 2) {
            schema.create("Impression").addField("createdAt",
                    Date.class).addField("source", String.class).addField("outletsString", String.class);
            oldVersion++;
        }
        if (oldVersion == 3) {
            schema.create("BannerImpression").addField("createdAt",
                    Date.class).addField("source", String.class).addField("bannersString", String.class);
            oldVersion++;
        }
        if (oldVersion == 4) {
            schema.get("User").
                    addField("isEmailRandom",
                            boolean.class).addField("offerCount", int.class);
            // id is the primary key, so Conversation objects are unique by id.
            schema.create("Conversation")
                    .addField("id", String.class)
                    .addPrimaryKey("id")
                    .addField("name", String.class)
                    .addField("imageUrl", String.class)
                    .addField("message", String.class)
                    .addField("date", Date.class)
                    .addField("unreadsCount", int.class)
                    .addField("messageType", String.class);
            schema.create("Setting").addField("referralTitle",
                    String.class).addField("referralDescription", String.class)
                    .addField("referralAction", String.class).addField("referralImageUrl", String.class)
                    .addField("recommendationTitle", String.class)
                    .addField("recommendationAction", String.class)
                    .addField("recommendationImageUrl", String.class);
            // Removing these classes deletes their stored objects as well, and the transactionType
            // field added to Notification in step 0 goes with it.
            schema.remove("Category");
            schema.remove("Notification");
            oldVersion++;
        }
        if (oldVersion == 5) {
            schema.get("User")
                    .addField("moneySaved", int.class)
                    .addField("registrationCompleted", boolean.class);
            oldVersion++;
        }
        if (oldVersion == 6) {
            schema.get("User")
                    .addField("transactionsCount", int.class);
            oldVersion++;
        }
        if (oldVersion == 7) {
            schema.get("Setting")
                    .addField("permissionNotificationTitleAndroid", String.class)

                    .addField("permissionNotificationMessageAndroid", String.class)

                    .addField("permissionLocationTitleAndroid", String.class)

                    .addField("permissionLocationMessageAndroid", String.class);
            oldVersion++;
        }
        if (oldVersion == 8) {
            // Copies the balance into a new double field that then replaces it
            schema.get("User").addField("balance_tmp", double.class)
                    .transform(new RealmObjectSchema.Function() {
                        @Override
                        public void apply(DynamicRealmObject dynamicRealmObject) {
                            // Runs once per stored User before removeField, so each old value is
                            // copied before its field disappears; reversing the order would lose
                            // every balance.
                            dynamicRealmObject.set("balance_tmp", dynamicRealmObject.get("balance"));
                        }
                    })
                    .removeField("balance")
                    .renameField("balance_tmp", "balance");
            oldVersion++;
        }
        // For existing users, the fields added here start with their type's default: false, null,
        // or 0.0 for frozenBalance.
        if (oldVersion == 9) {
            schema.get("User")
                    .addField("needKyc", boolean.class)
                    .addField("kycStatus", String.class)
                    .addField("kycPhotoUrl", String.class)
                    .addField("kycIdUrl", String.class)
                    .addField("kycIdType", String.class)
                    .addField("kycRejectedMessage", String.class)
                    .addField("frozenBalance", double.class);
            oldVersion++;
        }
    }
}
