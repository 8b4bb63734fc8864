/*
 * Runs the Android runtime permission flow for location, camera and a notification entry, and
 * tracks each outcome in Mixpanel. A request asks the system only on the first attempt or when a
 * rationale is due; otherwise it shows a custom dialog that leads to app settings. The result the
 * activity receives then goes to handlePermissionResult, which classifies it as allowed, denied or
 * never-show-again and calls the matching callback. A per-permission "first request" flag in the
 * sticky shared preferences drives these choices and is cleared once a result is handled.
 * notifyPermissionResult checks the current grant state again and reports it through a simpler
 * two-way callback.
 */
package id.paprika.paprika.helper;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import id.paprika.paprika.R;
import id.paprika.paprika.api.PaprikaApi;
import id.paprika.paprika.api.model.User;
import id.paprika.paprika.service.Analytics;
import id.paprika.paprika.view.CustomDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Properties;

public class PermissionHelper {

    /**
     * Status labels returned by getPermissionStatus and sent through Analytics.trackPermission.
     */
    public static String statusAllowed = "Allowed";
    public static String statusDenied = "Deny";
    public static String statusNeverShowAgain = "Never Show Again";
    public static String statusNeverRequested = "Never Requested";

    public enum Permission {
        LOCATION(Manifest.permission.ACCESS_FINE_LOCATION, R.string.track_property_request_permission_type_location),
        CAMERA(Manifest.permission.CAMERA, R.string.track_property_request_permission_type_camera),
        /**
         * Uses a plain "Notification" string as its name rather than an android.Manifest constant
         * like the other two entries.
         */
        NOTIFICATION("Notification", R.string.track_property_request_permission_type_notification);

        private String permissionName;
        /**
         * String resource whose text is sent as the "Permission" property of tracked events.
         */
        private int labelRes;

        Permission(String permissionName, int labelRes) {
            this.permissionName = permissionName;
            this.labelRes = labelRes;
        }

        public String getPermissionName() {
            return permissionName;
        }

        public int getLabelRes() {
            return labelRes;
        }
    }

    public static boolean isGranted(Context context, Permission permission) {
        return ContextCompat.checkSelfPermission(context, permission.getPermissionName())
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Order matters: a granted permission is "Allowed" even if never requested through here, an
     * unrequested one is "Never Requested", and after a request a false rationale flag means
     * "Never Show Again".
     */
    public static String getPermissionStatus(Activity activity, Permission permission) {
        if (isGranted(activity, permission)) return statusAllowed;
        else if (isFirstRequest(permission)) return statusNeverRequested;
        else if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission.getPermissionName())) {
            return statusNeverShowAgain;
        } else return statusDenied;
    }

    /**
     * Only Xiaomi-made devices are checked; the system build.prop counts as MIUI if any one of
     * three MIUI keys is present, and a read failure returns false.
     */
    public static boolean isMiuiDevice() {
        if (Build.MANUFACTURER.equals("Xiaomi")) {
            try {
                Properties prop = new Properties();
                prop.load(new FileInputStream(new File(Environment.getRootDirectory(), "build.prop")));
                return prop.getProperty("ro.miui.ui.version.code", null) != null
                        || prop.getProperty("ro.miui.ui.version.name", null) != null
                        || prop.getProperty("ro.miui.internal.storage", null) != null;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * A null or empty message skips the dialog and opens the permission settings at once.
     */
    public static void showSettingsDialog(final Context context, String message) {
        if (message != null && !message.isEmpty()) {
            CustomDialog dialog = new CustomDialog(context);
            dialog.setMessage(message);
            dialog.setCancelable(false);
            dialog.setWrapContent(true);
            dialog.setButtonsVertical(true);
            dialog.setPositiveButton(context.getString(R.string.settings), new CustomDialog.DialogAction() {
                @Override
                public void onAction() {
                    openAppPermissionSettings(context);
                }
            });
            dialog.setNegativeButton(context.getString(R.string.close), new CustomDialog.DialogAction() {
                @Override
                public void onAction() {

                }
            });

            dialog.show();
        } else {
            openAppPermissionSettings(context);
        }
    }

    // Tries the MIUI permission editors first, then falls back to the app details settings.
    private static void openAppPermissionSettings(Context context) {
        try {
            // startActivity throws when no matching activity exists, which moves on to the next
            // candidate screen.
            Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
            intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
            intent.putExtra("extra_pkgname", context.getPackageName());
            context.startActivity(intent);
        } catch (Exception e) {
            try {
                Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
                intent.putExtra("extra_pkgname", context.getPackageName());
                context.startActivity(intent);
            } catch (Exception e1) {
                // The standard app details screen, addressed as a package URI for this app.
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", context.getPackageName(), null));
                context.startActivity(intent);
            }
        }
    }

    /**
     * Returns true only when the permission is already granted; otherwise it starts a request and
     * the result arrives later.
     */
    public static boolean requestPermission(Activity activity, Permission permission, CharSequence message, int requestCode, String source) {
        return requestPermissionWithCallback(activity, permission, message, requestCode, source,
                new PermissionCallback() {
                    @Override
                    public void onAction() {

                    }
                });
    }

    /**
     * Asks the system when a rationale is due or the permission was never requested. Otherwise,
     * meaning it was requested before and the system reports no rationale, it shows the custom
     * settings dialog instead. For example, LOCATION on the first call goes to requestPermissions
     * and the method returns false.
     */
    public static boolean requestPermissionWithCallback(Activity activity, Permission permission, CharSequence message, int requestCode, String source, PermissionCallback callback) {
        if (!isGranted(activity, permission)) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission.getPermissionName()) || isFirstRequest(permission)) {
                ActivityCompat.requestPermissions(activity, new String[]{permission.getPermissionName()}, requestCode);
            } else {
                showRationaleDialog(activity, permission, message, requestCode, source, callback);
            }

            return false;
        } else return true;
    }

    /**
     * Both outcomes are tracked as the custom pop-up type; only a grant also updates the analytics
     * user's permission status before onAllowed.
     */
    public static void notifyPermissionResult(Context context, Permission permission, String source, PermissionRequestCallback requestCallback) {
        if (isGranted(context, permission)) {
            trackPermissionRequest(context, permission, context.getString(R.string.track_property_request_permission_status_allow),
                    context.getString(R.string.track_property_request_permission_pop_up_type_custom), source);

            Analytics.trackPermission(User.getCurrentUser(), permission, statusAllowed);

            requestCallback.onAllowed();

        } else {
            trackPermissionRequest(context, permission, context.getString(R.string.track_property_request_permission_status_cancel_allow),
                    context.getString(R.string.track_property_request_permission_pop_up_type_custom), source);

            requestCallback.onDenied();
        }
    }

    /**
     * An empty grantResults array counts as a denial. A denial with a rationale due is a plain
     * deny. Without a rationale, the first request shows the custom dialog, clears the flag and
     * returns early, skipping the status tracking below; a later request reports never-show-again.
     */
    public static void handlePermissionResult(Activity activity, Permission permission, CharSequence message, int requestCode, String source, int[] grantResults, PermissionResultCallback resultCallback, PermissionCallback callback) {
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            trackPermissionRequest(activity, permission, activity.getString(R.string.track_property_request_permission_status_allow), activity.getString(R.string.track_property_request_permission_pop_up_type_default), source);

            resultCallback.onAllowed();
        } else {

            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission.getPermissionName())) {
                trackPermissionRequest(PaprikaApi.getContext(), permission, activity.getString(R.string.track_property_request_permission_status_deny), activity.getString(R.string.track_property_request_permission_pop_up_type_default), source);

                resultCallback.onDenied();
            } else {
                if (isFirstRequest(permission)) {
                    showRationaleDialog(activity, permission, message, requestCode, source, callback);
                    setFirstRequest(permission, false);
                    return;
                } else {
                    trackPermissionRequest(PaprikaApi.getContext(), permission, activity.getString(R.string.track_property_request_permission_status_never_show), activity.getString(R.string.track_property_request_permission_pop_up_type_default), source);
                    resultCallback.onNeverShowAgain();
                }
            }
        }

        // Once cleared, later requests for this permission go to the custom dialog unless the
        // system reports a rationale is due.
        setFirstRequest(permission, false);

        // Status is read again here, so it cannot be "Never Requested" because the flag was just
        // cleared.
        Analytics.trackPermission(User.getCurrentUser(), permission, getPermissionStatus(activity, permission));
    }

    public static void handlePermissionResultDefault(Activity activity, Permission permission, CharSequence message, int requestCode, String source, int[] grantResults, PermissionResultCallback resultCallback) {
        handlePermissionResult(activity, permission, message, requestCode, source, grantResults, resultCallback, new PermissionCallback() {
            @Override
            public void onAction() {

            }
        });
    }

    /**
     * Settings is opened for result with the caller's requestCode, so the activity's result
     * handler sees the return from settings. Close tracks a deny as the custom pop-up type and
     * then runs the callback.
     */
    private static void showRationaleDialog(final Activity activity, final Permission permission, CharSequence message, final int requestCode, final String source, final PermissionCallback callback) {
        CustomDialog dialog = new CustomDialog(activity);
        dialog.setMessage(message);
        dialog.setCancelable(false);
        dialog.setWrapContent(true);
        dialog.setButtonsVertical(true);
        dialog.setPositiveButton(activity.getString(R.string.settings), new CustomDialog.DialogAction() {
            @Override
            public void onAction() {
                activity.startActivityForResult(new Intent(
                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + activity.getPackageName())), requestCode);
            }
        });

        dialog.setNegativeButton(activity.getString(R.string.close), new CustomDialog.DialogAction() {
            @Override
            public void onAction() {
                trackPermissionRequest(activity, permission, activity.getString(R.string.track_property_request_permission_status_deny),
                        activity.getString(R.string.track_property_request_permission_pop_up_type_custom), source);
                callback.onAction();
            }
        });

        dialog.show();
    }

    public static void showRationaleWithSettings(Activity activity, CharSequence message, int requestCode, String source) {
        showRationaleWithSettingsCallback(activity, message, requestCode, source, new PermissionCallback() {
            @Override
            public void onAction() {
            }
        });
    }

    /**
     * Same dialog as showRationaleDialog without a Permission argument, so a Close tap is always
     * tracked against NOTIFICATION.
     */
    public static void showRationaleWithSettingsCallback(final Activity activity, CharSequence message, final int requestCode, final String source, final PermissionCallback callback) {
        CustomDialog dialog = new CustomDialog(activity);
        dialog.setMessage(message);
        dialog.setCancelable(false);
        dialog.setWrapContent(true);
        dialog.setButtonsVertical(true);
        dialog.setPositiveButton(activity.getString(R.string.settings), new CustomDialog.DialogAction() {
            @Override
            public void onAction() {
                activity.startActivityForResult(new Intent(
                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + activity.getPackageName())), requestCode);
            }
        });

        dialog.setNegativeButton(activity.getString(R.string.close), new CustomDialog.DialogAction() {
            @Override
            public void onAction() {
                trackPermissionRequest(activity, Permission.NOTIFICATION, activity.getString(R.string.track_property_request_permission_status_deny),
                        activity.getString(R.string.track_property_request_permission_pop_up_type_custom), source);
                callback.onAction();
            }
        });

        dialog.show();
    }

    /**
     * Sends one request-permission event, only to Mixpanel, with the permission's label, status,
     * pop-up type and source as properties.
     */
    public static void trackPermissionRequest(Context context, Permission permission, String status, String popUpType, String source) {
        HashMap<String, Object> properties = new HashMap<>();
        properties.put("Permission", context.getString(permission.getLabelRes()));
        properties.put("Status", status);
        properties.put("Pop Up Type", popUpType);
        properties.put("Source", source);

        Analytics.logEventWithProperties(context.getString(R.string.track_event_request_permission), properties, Analytics.Type.MIXPANEL);
    }

    /**
     * Used by notifyPermissionResult, which reports only allowed or denied.
     */
    public interface PermissionRequestCallback {
        void onAllowed();

        void onDenied();
    }

    /**
     * Used by handlePermissionResult, which can also report that the system will no longer show
     * its prompt.
     */
    public interface PermissionResultCallback {
        void onAllowed();

        void onDenied();

        void onNeverShowAgain();
    }

    /**
     * Run when the user taps Close on a custom rationale dialog.
     */
    public interface PermissionCallback {
        void onAction();
    }

    public static boolean isFirstRequest(Permission permission) {
        // The key is the lowercased enum name, for example "FirstRequestPermissionlocation", and
        // it defaults to true when never written.
        return PaprikaApi.getStickyPreference().getBoolean("FirstRequestPermission" + permission.toString().toLowerCase(), true);
    }

    public static void setFirstRequest(Permission permission, boolean isFirstRequest) {
        SharedPreferences.Editor editor = PaprikaApi.getStickyPreference().edit();
        editor.putBoolean("FirstRequestPermission" + permission.toString().toLowerCase(), isFirstRequest);
        // apply updates the in-memory preferences immediately and writes to disk later, so
        // isFirstRequest sees the new value at once.
        editor.apply();
    }
}
