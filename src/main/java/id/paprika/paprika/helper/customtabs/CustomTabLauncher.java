package id.paprika.paprika.helper.customtabs;

import android.app.Activity;
import android.net.Uri;
import android.support.customtabs.CustomTabsIntent;

public class CustomTabLauncher {
    /**
     * Opens the URL on a Custom Tab if possible. Otherwise hands it to the fallback callback.
     *
     * @param activity         The host activity.
     * @param customTabsIntent a CustomTabsIntent to be used if Custom Tabs is available.
     * @param uri              the Uri to be opened.
     */
    public static void openCustomTab(Activity activity, CustomTabsIntent customTabsIntent, Uri uri, FallbackCallback callback) {
        // A null package means no Custom Tabs provider was found. The URI then goes to the
        // fallback, and nothing opens if the callback is null.
        String packageName = CustomTabPackageResolver.resolvePackageName(activity);

        if (packageName == null) {
            if (callback != null) callback.onFallback(activity, uri);
        } else {
            // Pinning the package makes launchUrl open in the resolved provider.
            customTabsIntent.intent.setPackage(packageName);
            customTabsIntent.launchUrl(activity, uri);
        }
    }

    public interface FallbackCallback {
        void onFallback(Activity activity, Uri uri);
    }
}
