/*
 * On receiving its broadcast, deletes the Paprika.db database, refreshes the signed-in user, sets
 * one-time flags keyed to the previously saved app version, and tells in-process listeners that
 * the app was updated.
 */
package id.paprika.paprika.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;

import com.onesignal.OneSignal;

import id.paprika.paprika.R;
import id.paprika.paprika.api.PaprikaApi;
import id.paprika.paprika.api.model.User;
import id.paprika.paprika.helper.RealmHelper;

import io.realm.Realm;

public class OnUpgradeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {

        // The delete runs inside the success callback of RealmHelper.executeWithRealm.
        RealmHelper.executeWithRealm(new RealmHelper.RealmCallback() {
            @Override
            public void onSuccess(Realm realm) {
                context.deleteDatabase("Paprika.db");
            }
        });

        // Skipped when there is no current user; otherwise the user is refetched with an empty
        // callback and the version code is sent as a OneSignal tag.
        if(User.getCurrentUser() != null){
            User.getCurrentUser().updateUserInformation(new User.OnFetchUserCallback() {
                @Override
                public void onSuccess(User user) {

                }
            });
            OneSignal.sendTag("android_version_code",String.valueOf(PaprikaApi.getVersionCode()));
        }

        SharedPreferences paprikaStickyPreferences = PaprikaApi.getStickyPreference();
        SharedPreferences.Editor paprikaStickyPreferencesEditor = paprikaStickyPreferences.edit();

        // Defaults to 0 when nothing was saved, so that case sets both flags. Example: a saved 93
        // sets only ShowHomeNewProduct, since 93 is not below 92 but is below 95.
        int savedAppVersion = paprikaStickyPreferences.getInt("SavedAppVersion", 0);
        if (savedAppVersion < 92) {
            paprikaStickyPreferencesEditor.putBoolean("ShowTopUpBadges", true);
        }
        if (savedAppVersion < 95) {
            paprikaStickyPreferencesEditor.putBoolean("ShowHomeNewProduct", true);
        }

        // Saving the current version makes each flag fire only once; apply writes asynchronously.
        paprikaStickyPreferencesEditor.putInt("SavedAppVersion", PaprikaApi.getVersionCode());
        paprikaStickyPreferencesEditor.apply();

        Intent paprikaAppUpdatedBroadcastIntent = new Intent(context.getString(R.string.broadcast_action_app_updated));
        LocalBroadcastManager.getInstance(context).sendBroadcast(paprikaAppUpdatedBroadcastIntent);
    }


}
