// Stand-in for the reactive location library (Play services location as rx 1 Observables).
// Fixes come from the LocationManager's last known locations; the activity is worked out from
// the speed between the fixes seen at each detection interval. Values arrive on the main looper.
package pl.charmas.android.reactivelocation;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.google.android.gms.location.LocationRequest;

import java.util.Collections;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action0;
import rx.subscriptions.Subscriptions;

public class ReactiveLocationProvider {
    private final Context context;

    public ReactiveLocationProvider(Context context) {
        this.context = context.getApplicationContext();
    }

    /** The newest last known fix of any provider, or null. */
    public Location getLastKnownLocation() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        if (manager == null) return null;
        for (String provider : manager.getAllProviders()) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) best = location;
        }
        return best;
    }

    /** Emits a fix every request interval, up to the request's number of updates. */
    public Observable<Location> getUpdatedLocation(final LocationRequest request) {
        return every(request.getInterval(), new Tick<Location>() {
            int sent;

            @Override
            public boolean run(Subscriber<? super Location> subscriber) {
                Location location = getLastKnownLocation();
                if (location != null) {
                    subscriber.onNext(location);
                    sent++;
                }
                return sent < request.getNumUpdates();
            }
        });
    }

    /** Emits the detected activity every detection interval. */
    public Observable<ActivityRecognitionResult> getDetectedActivity(int detectionIntervalMillis) {
        return every(detectionIntervalMillis, new Tick<ActivityRecognitionResult>() {
            Location previous;

            @Override
            public boolean run(Subscriber<? super ActivityRecognitionResult> subscriber) {
                Location location = getLastKnownLocation();
                float speed = -1;
                if (location != null && location.hasSpeed()) {
                    speed = location.getSpeed();
                } else if (location != null && previous != null && location.getTime() > previous.getTime()) {
                    speed = location.distanceTo(previous) * 1000f / (location.getTime() - previous.getTime());
                } else if (location != null && previous != null) {
                    speed = 0;
                }
                previous = location;
                int type = speed < 0 ? DetectedActivity.UNKNOWN : speed < 0.5f ? DetectedActivity.STILL
                        : speed < 7f ? DetectedActivity.ON_FOOT : DetectedActivity.IN_VEHICLE;
                subscriber.onNext(new ActivityRecognitionResult(
                        Collections.singletonList(new DetectedActivity(type, 75)), System.currentTimeMillis()));
                return true;
            }
        });
    }

    private interface Tick<T> {
        /** Emits what there is; false ends the stream. */
        boolean run(Subscriber<? super T> subscriber);
    }

    // Runs the tick now and then every interval on the main looper until unsubscribed.
    private static <T> Observable<T> every(final long intervalMillis, final Tick<T> tick) {
        return Observable.create(new Observable.OnSubscribe<T>() {
            @Override
            public void call(final Subscriber<? super T> subscriber) {
                final Handler handler = new Handler(Looper.getMainLooper());
                final Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        if (subscriber.isUnsubscribed()) return;
                        try {
                            if (tick.run(subscriber)) handler.postDelayed(this, intervalMillis);
                            else subscriber.onCompleted();
                        } catch (SecurityException e) {
                            subscriber.onError(e);
                        }
                    }
                };
                subscriber.add(Subscriptions.create(new Action0() {
                    @Override
                    public void call() {
                        handler.removeCallbacks(runnable);
                    }
                }));
                handler.post(runnable);
            }
        });
    }
}
