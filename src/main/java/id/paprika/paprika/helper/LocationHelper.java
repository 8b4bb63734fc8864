package id.paprika.paprika.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;

import id.paprika.paprika.api.PaprikaApi;

/**
 * Location helper class.
 */
public class LocationHelper {

  /**
   * Get distance from the supplied location and paprika's last known location.
   *
   * @param location The supplied location
   * @param context  The app's context
   * @return The distance value in meters
   */
  public static double distanceFromLastLocation(Location location, Context context) {
    // Returns -1 when no last location is stored, the context is null, or location is null.
    return LocationHelper.distanceBetween(location, loadLastLocation(context));
  }

  /**
   * Get the distance between two locations.
   *
   * @param location1 Location 1
   * @param location2 Location 2
   * @return The distance value in meters
   */
  public static double distanceBetween(Location location1, Location location2) {
    if (location1 == null || location2 == null) {
      // -1 marks a missing location. A real distance is never negative, so callers can test for
      // it.
      return -1;
    }

    return location1.distanceTo(location2);
  }

  /**
   * Check if location service is enabled.
   *
   * @param context The app's context
   * @return True if location service is enabled, false otherwise
   */
  public static boolean isLocationEnabled(Context context) {
    boolean enabled = false;

    if (context != null) {
      LocationManager locationManager =
          (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

      // Either the GPS or the network provider counts as enabled. Any exception, including a null
      // LocationManager, leaves the result false.
      try {
        enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager
            .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
      } catch (Exception ignored) {
        // Purposely left empty
      }
    }

    return enabled;
  }

  /**
   * Save the supplied location to the apps last known location. Format: latitude, longitude
   *
   * @param location The supplied location
   * @param context  The app's context
   */
  public static void saveLastLocation(Location location, Context context) {
    if (location != null && context != null) {
      // Stored as "latitude,longitude" using Double's default text, e.g. "-6.2,106.8".
      // loadLastLocation splits on this comma, so both must change together.
      String coordinate = location.getLatitude() + "," + location.getLongitude();

      SharedPreferences.Editor editor = PaprikaApi.getStickyPreference().edit();
      editor.putString("LastLocation", coordinate);
      editor.apply();
    }
  }

  /**
   * Load the last known location of the app.
   *
   * @param context The apps's context
   * @return The last known location
   */
  public static Location loadLastLocation(Context context) {
    if (context != null) {
      SharedPreferences sharedPreferences = PaprikaApi.getStickyPreference();
      if (sharedPreferences.contains("LastLocation")) {
        String location = sharedPreferences.getString("LastLocation", "");
        // Expects the format written by saveLastLocation: the first two comma-separated parts are
        // latitude and longitude.
        String[] latlong = location.split(",");
        Double latitude = Double.valueOf(latlong[0].trim());
        Double longitude = Double.valueOf(latlong[1].trim());
        // Only latitude and longitude are restored; the provider name is just a label.
        Location loc = new Location("LastLocation");
        loc.setLatitude(latitude);
        loc.setLongitude(longitude);
        return loc;
      }
    }

    // Null when the context is null or nothing was saved.
    return null;
  }
}
