// Stand-in for Play services' ActivityRecognitionResult: the probable activities at one time.
package com.google.android.gms.location;

import java.util.List;

public class ActivityRecognitionResult {
    private final List<DetectedActivity> probableActivities;
    private final long time;

    public ActivityRecognitionResult(List<DetectedActivity> probableActivities, long time) {
        this.probableActivities = probableActivities;
        this.time = time;
    }

    public List<DetectedActivity> getProbableActivities() {
        return probableActivities;
    }

    public long getTime() {
        return time;
    }
}
