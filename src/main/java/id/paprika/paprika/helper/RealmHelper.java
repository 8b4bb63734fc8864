/*
 * Opens the default Realm, passes it to the callback and closes it in a finally block, so it is
 * closed even when the callback throws; the Realm must not be used after the callback returns.
 */
package id.paprika.paprika.helper;

import android.util.Log;

import io.realm.Realm;

public class RealmHelper {

    public static void executeWithRealm(RealmCallback realmCallback) {
        Realm realm = null;
        try {
            realm = Realm.getDefaultInstance();
            Log.d("realm", "getInstance helper");
            realmCallback.onSuccess(realm);
        } finally {
            if (realm != null) {
                realm.close();
                Log.d("realm", "close helper");
            }
        }
    }

    public interface RealmCallback {
        void onSuccess(Realm realm);
    }
}
