/*
 * Holds a latitude and longitude and keeps a matching android.location.Location up to date, so it
 * can measure the distance to the last known device location through LocationHelper.
 */
package id.paprika.paprika.api.model;

import android.content.Context;

import id.paprika.paprika.helper.LocationHelper;

public class Location {
    /**
     * Marked transient, so serialization skips it and it is null after deserialization.
     * getDistance rebuilds it in that case.
     */
    private transient android.location.Location androidLocation;
    private double latitude;
    private double longitude;

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
        assign();
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
        assign();
    }

    public double getDistance(Context context) {
        if (androidLocation == null) {
            assign();
        }

        return LocationHelper.distanceFromLastLocation(androidLocation, context);
    }

    /**
     * Copies both current coordinates into a new Android location, and each setter calls it right
     * after changing its own coordinate.
     */
    private void assign() {
        androidLocation = new android.location.Location("");
        androidLocation.setLatitude(latitude);
        androidLocation.setLongitude(longitude);
    }

}
