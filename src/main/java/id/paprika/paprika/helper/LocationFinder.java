/*
 * Obtains one device location by listening to the GPS and network providers at once and reporting
 * whichever fix arrives first, or, after two seconds, the newest last-known fix. start records the
 * context and callback, checks provider state and the location permission, registers both
 * listeners and arms a timeout timer. Each listener and the timer task end in deliver, which lets
 * only the first result through per start call, saves it through LocationHelper and hands it to
 * the callback, which may receive null.
 */
package id.paprika.paprika.helper;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.Timer;
import java.util.TimerTask;

/**
 * LocationFinder finds location
 */

public class LocationFinder {

    // flags for GPS status
    boolean gpsEnabled = false;

    // flag for network status
    boolean networkEnabled = false;

    Timer timer;
    /**
     * Makes deliver pass on only one result per start call; start resets it, and it is read and
     * written under the instance lock because the timer task calls deliver on the Timer's own
     * thread.
     */
    boolean delivered;
    Context context;
    LocationCallback callback;
    LocationManager locationManager;

    public LocationFinder() {

    }

    /**
     * Returns false without registering listeners or arming the timer when neither provider is
     * enabled or the location permission is missing; true means the callback will be invoked
     * later. Zero minimum time and distance ask for updates as soon as they are available.
     */
    public boolean start(Context context, LocationCallback callback) {

        this.context = context;
        this.callback = callback;
        synchronized (this) { delivered = false; }

        // Get a location manager instance
        if (locationManager == null) {
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        }

        // If a provider check throws, the flag keeps its previous value, which is false on a fresh
        // instance.
        try {
            gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {}

        try {
            networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {}

        if (!gpsEnabled && !networkEnabled) {
            // Cannot get location
            return false;
        } else {
            if (!PermissionHelper.isGranted(context, PermissionHelper.Permission.LOCATION)) {
                // Cannot get location
                return false;
            }
            if (gpsEnabled) {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                        0,
                        0, gpsListener);
            }
            if (networkEnabled) {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                        0,
                        0, networkListener);
            }

            this.timer = new Timer();
            // After 2000 milliseconds, LocationTimeoutTask stops both listeners and falls back to
            // cached fixes unless a live fix already cancelled the timer.
            timer.schedule(new LocationTimeoutTask(), 2000);

            return true;
        }
    }

    LocationListener gpsListener = new LocationListener() {
        public void onLocationChanged(Location location) {
            // Cancelling the timer first keeps the timeout task from running after a live fix;
            // both listeners are then removed so neither provider keeps sending updates.
            timer.cancel();
            deliver(location);
            locationManager.removeUpdates(this);
            locationManager.removeUpdates(networkListener);
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {}

        public void onProviderEnabled(String provider) {}

        public void onProviderDisabled(String provider) {}
    };

    LocationListener networkListener = new LocationListener() {
        public void onLocationChanged(Location location) {

            timer.cancel();
            deliver(location);
            locationManager.removeUpdates(this);
            locationManager.removeUpdates(gpsListener);
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {}

        public void onProviderEnabled(String provider) {}

        public void onProviderDisabled(String provider) {}
    };

    private void deliver(Location location) {
        synchronized (this) {
            if (delivered) {
                return;
            }
            delivered = true;
        }
        LocationHelper.saveLastLocation(location, context);
        callback.onLocation(location);
    }

    class LocationTimeoutTask extends TimerTask {
        @Override
        public void run() {
            timer.cancel();
            // stop listening to location provider
            locationManager.removeUpdates(gpsListener);
            locationManager.removeUpdates(networkListener);

            Location gpsLoc = null;
            Location networkLoc = null;

            // Get location from GPS
            if (gpsEnabled) {
                gpsLoc = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }

            // Get location from network
            if (networkEnabled) {
                networkLoc = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }

            // Worked case: a GPS fix with time 1000 and a network fix with time 900 delivers GPS;
            // equal times fall to the else branch and deliver the network fix.
            if (gpsLoc != null && networkLoc != null) {
                // use the more recent reading
                if (gpsLoc.getTime() > networkLoc.getTime()) {
                    deliver(gpsLoc);
                } else {
                    deliver(networkLoc);
                }
            } else if (gpsLoc != null) {
                deliver(gpsLoc);
            } else if (networkLoc != null) {
                deliver(networkLoc);
            } else {
                // With no cached fix from either provider, the callback receives null, so callers
                // must handle a null location.
                deliver(null);
            }
        }
    }

    public static abstract class LocationCallback {

        public abstract void onLocation(Location location);

    }
}
