/*
 * Runs one-time upgrade steps chosen by the "migrationVersion" integer in sticky preferences,
 * which reads -1 when it has never been written. The stages cascade within one call: -1 resets
 * OneSignal tags and advances to 0, 0 deletes notification and my_promo badges and becomes 1, and
 * 1 moves the location first-request flag to PermissionHelper. On a fresh install all three stages
 * run, and apiLevel is then saved whatever ran.
 */
package id.paprika.paprika.helper;

import android.Manifest;
import android.content.SharedPreferences;

import com.crashlytics.android.Crashlytics;
import com.onesignal.OneSignal;

import id.paprika.paprika.api.PaprikaApi;
import id.paprika.paprika.api.model.Badge;
import id.paprika.paprika.api.model.Region;
import id.paprika.paprika.api.model.User;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * This class is used to run codes during application upgrade.
 */
public class MigrationRunner {

  /**
   * Run migrations if needed.
   */
  public static void runMigrations(int apiLevel) {
    int migrationStage = getMigrationVersion();
    if (migrationStage < 0) {
      // getTags answers asynchronously, so the deletion may happen after the sendTags call below.
      // The new keys "group", "userid" and "region" do not match the prefixes "group_", "userid_"
      // and "region_", so a late deletion cannot remove them.
      OneSignal.getTags(new OneSignal.GetTagsHandler() {
        // The handler's own list of keys to delete. Inside tagsAvailable, tags is the JSON
        // parameter and this.tags is this list.
        List<String> tags = new ArrayList<String>();
        @Override
        public void tagsAvailable(JSONObject tags) {
          if (tags != null) {
            // These three fixed keys are always deleted, along with any keys that carry one of the
            // prefixes below.
            this.tags.add("username");
            this.tags.add("name");
            this.tags.add("verified");
            Iterator<String> it = tags.keys();
            while (it.hasNext()) {
              String key = it.next();
              if (key.startsWith("region_")
                  || key.startsWith("userid_")
                  || key.startsWith("user_")
                  || key.startsWith("group_")) {
                this.tags.add(key);
              }
            }
            OneSignal.deleteTags(this.tags);
          }
        }

      });

      // Only a signed-in user gets new tags. Any exception is logged to Crashlytics and does not
      // stop the remaining stages.
      if (User.getCurrentUser() != null) {
        try {
          JSONObject tags = new JSONObject();
          tags.put("group", "user");
          tags.put("userid", User.getCurrentUser().getId());
          tags.put("android_version_code", PaprikaApi.getVersionCode());
          // The region tag is sent only when the current region is non-empty.
          if (!Region.getCurrentRegionWithoutAction().isEmpty()) {
            tags.put("region", Region.getCurrentRegionWithoutAction());
          }
          OneSignal.sendTags(tags);
        } catch (Exception e) {
          Crashlytics.logException(e);
        }
      }

      // A new migration stage has been performed.
      migrationStage++;
    }

    if (migrationStage == 0) {
      // Delete notification and my_promo badges from the database.
      RealmHelper.executeWithRealm(new RealmHelper.RealmCallback() {
        @Override
        public void onSuccess(io.realm.Realm realm) {
          realm.executeTransaction(new io.realm.Realm.Transaction() {
            @Override
            public void execute(io.realm.Realm realm) {
              realm.where(Badge.class)
                  .equalTo("type", "notification")
                  .or()
                  .equalTo("type", "my_promo")
                  .findAll()
                  .deleteAllFromRealm();
            }
          });
        }
      });

      // Setting the stage to 1 lets the permission stage run in the same call.
      migrationStage = 1;
    }

    if (migrationStage == 1) {
      // Migrate LOCATION permission state to the generalized one.
      PermissionHelper.setFirstRequest(PermissionHelper.Permission.LOCATION, PaprikaApi.getStickyPreference()
          .getBoolean("FirstRequestPermission" + Manifest.permission.ACCESS_FINE_LOCATION, true));
      SharedPreferences.Editor editor = PaprikaApi.getStickyPreference().edit();
      editor.remove("FirstRequestPermission" + Manifest.permission.ACCESS_FINE_LOCATION);
      editor.apply();
    }

    // Saved on every run, so a stage runs again only if the stored apiLevel equals its number.
    saveMigrationVersion(apiLevel);
  }

  private static int getMigrationVersion() {
    SharedPreferences sharedPreferences = PaprikaApi.getStickyPreference();
    // -1 marks an install that has never recorded a migration.
    return sharedPreferences.getInt("migrationVersion", -1);
  }

  private static void saveMigrationVersion(int apiLevel) {
    SharedPreferences.Editor editor = PaprikaApi.getStickyPreference().edit();
    editor.putInt("migrationVersion", apiLevel);
    editor.apply();
  }
}
