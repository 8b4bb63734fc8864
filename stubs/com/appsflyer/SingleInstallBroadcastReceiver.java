// Stand-in for AppsFlyer's install-referrer receiver: keeps the referrer of the
// com.android.vending.INSTALL_REFERRER broadcast for the conversion data.
package com.appsflyer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SingleInstallBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        if (referrer != null) {
            AppsFlyerLib.preferences(context).edit().putString("referrer", referrer).apply();
        }
    }
}
