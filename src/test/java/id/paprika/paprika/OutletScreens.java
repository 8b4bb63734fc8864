package id.paprika.paprika;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;

import id.paprika.paprika.api.PaprikaApiRecyclerAdapter;
import id.paprika.paprika.api.model.Outlet;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

/** What the outlet tests share: the home screen of a signed-in user, tapping through, the outlets a list holds, a device location. */
abstract class OutletScreens extends Screens {

    static MainActivity home() throws Exception {
        chooseRegion();
        signIn();
        return start(MainActivity.class, new Intent());
    }

    /** Taps the view showing the text and opens the screen it leads to. */
    static Activity tap(Activity from, String text) throws Exception {
        click(from.getWindow().getDecorView(), text);
        return open(routed(from));
    }

    /** The names of the outlets the list holds, once the stand-in has answered. */
    static List<String> outlets(Activity screen, int listId) throws Exception {
        RecyclerView list = screen.findViewById(listId);
        waitFor(() -> list.getAdapter() instanceof PaprikaApiRecyclerAdapter && !((PaprikaApiRecyclerAdapter<?>) list.getAdapter()).isLoading()
                && !((PaprikaApiRecyclerAdapter<?>) list.getAdapter()).isFirstLoad());
        List<String> names = new ArrayList<>();
        for (Object outlet : ((PaprikaApiRecyclerAdapter<?>) list.getAdapter()).getObjects()) names.add(((Outlet) outlet).getName());
        return names;
    }

    /** The device knows where it is and the app may ask. */
    static Location located(double lat, double lng) {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ShadowLocationManager manager = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        manager.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(20);
        location.setTime(System.currentTimeMillis());
        manager.setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        return location;
    }
}
