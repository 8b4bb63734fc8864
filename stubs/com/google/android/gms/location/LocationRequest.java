// Stand-in for Play services' LocationRequest: what the location stand-in is asked for.
package com.google.android.gms.location;

public class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private int priority = 102;
    private int numUpdates = Integer.MAX_VALUE;
    private long interval = 3600000L;

    /** create */
    public static LocationRequest a() {
        return new LocationRequest();
    }

    /** setPriority */
    public LocationRequest a(int priority) {
        this.priority = priority;
        return this;
    }

    /** setNumUpdates */
    public LocationRequest b(int numUpdates) {
        this.numUpdates = numUpdates;
        return this;
    }

    /** setInterval */
    public LocationRequest a(long millis) {
        interval = millis;
        return this;
    }

    public int getPriority() {
        return priority;
    }

    public int getNumUpdates() {
        return numUpdates;
    }

    public long getInterval() {
        return interval;
    }
}
