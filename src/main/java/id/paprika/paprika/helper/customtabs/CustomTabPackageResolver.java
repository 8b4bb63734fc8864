/*
 * Uses the package manager to match installed browsers against the Custom Tabs service. It
 * resolves a sample web view intent to learn the default browser. It then walks every activity
 * that can handle that intent and asks whether the same package also offers the Custom Tabs
 * connection service.
 */
package id.paprika.paprika.helper.customtabs;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

/**
 * Finds an installed browser that offers Custom Tabs: the default browser when it does, else the
 * first one that does, else null.
 */
public class CustomTabPackageResolver {

    /**
     * The action that a browser's Custom Tabs service answers to; here it is used only for
     * resolveService.
     */
    static final String ACTION_CUSTOM_TABS_CONNECTION = "android.support.customtabs.action.CustomTabsService";

    public static String resolvePackageName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com"));
        ResolveInfo defaultBrowser = packageManager.resolveActivity(viewIntent, 0);
        // This is null when no activity resolves the intent, and then no package can equal it.
        String defaultPackage = defaultBrowser != null ? defaultBrowser.activityInfo.packageName : null;

        String first = null;
        for (ResolveInfo info : packageManager.queryIntentActivities(viewIntent, 0)) {
            Intent serviceIntent = new Intent(ACTION_CUSTOM_TABS_CONNECTION).setPackage(info.activityInfo.packageName);
            if (packageManager.resolveService(serviceIntent, 0) != null) {
                // Returning at once on the default browser gives it priority over an earlier match
                // already held in first.
                if (info.activityInfo.packageName.equals(defaultPackage)) return defaultPackage;
                if (first == null) first = info.activityInfo.packageName;
            }
        }
        return first;
    }
}
