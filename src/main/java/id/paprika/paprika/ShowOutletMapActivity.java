/*
 * Shows a single outlet on a map with a marker, plus a button that opens directions in a maps app.
 * The outlet arrives as a parcelable extra set by start, and without it the activity finishes at
 * once. onCreate reuses or adds a SupportMapFragment, then loadMap requests the map
 * asynchronously. Only when the map is ready does the activity log analytics, place the marker and
 * wire the directions button. Tapping the error view repeats loadMap.
 */
package id.paprika.paprika;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import id.paprika.paprika.api.model.Outlet;
import id.paprika.paprika.base.BaseActivity;
import id.paprika.paprika.service.Analytics;
import id.paprika.paprika.view.ErrorView;

import java.util.HashMap;

public class ShowOutletMapActivity extends BaseActivity {
    /**
     * Set only inside onMapReady, so it is null until the map has loaded.
     */
    private GoogleMap googleMap;

    private Outlet outlet;
    private SupportMapFragment mapFragment;

    @BindView(R.id.outlet_map_get_direction) protected Button getDirection;
    @BindView(R.id.error_view) protected ErrorView errorView;

    public static void start(Context context, Outlet outlet) {
        Intent intent = new Intent(context, ShowOutletMapActivity.class);

        intent.putExtra("outlet", outlet);

        context.startActivity(intent);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_show_outlet_map);

        if (getIntent() != null) {
            outlet = getIntent().getParcelableExtra("outlet");
        }

        // Finishing here skips binding and map setup entirely, so errorView, getDirection and
        // mapFragment are only set up on the else path.
        if (outlet == null) {
            finish();
        } else {
            ButterKnife.bind(this);

            setupToolbar();
            showDefaultToolbar();
            setToolbarTitle(getString(R.string.outlet_map, outlet.getName()));
            showBackButton();

            // A map fragment restored into map_container is reused; otherwise a new one is added.
            mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_container);
            if (mapFragment == null) {
                mapFragment = SupportMapFragment.newInstance();
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.add(R.id.map_container, mapFragment);
                transaction.commit();
            }

            // Called after the fragment is in place, because loadMap calls getMapAsync on
            // mapFragment.
            loadMap();

            errorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadMap();
                }
            });

        }

    }

    private void loadMap() {
        // Hides any earlier error before requesting the map; a retry from the error view also
        // starts here.
        errorView.setVisibility(View.GONE);
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap map) {
                // The screen event is logged each time a map becomes ready, including after a
                // retry.
                initLayout();

                googleMap = map;

                LatLng location = new LatLng(outlet.getLatitude(), outlet.getLongitude());
                googleMap.addMarker(new MarkerOptions().position(location).title(outlet.getName()));
                // Centres the camera on the outlet at zoom 16 with no animation.
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 16));

                // Turns off the map's built-in toolbar, leaving getDirection as the way to open
                // directions.
                googleMap.getUiSettings().setMapToolbarEnabled(false);

                // The button only gets its listener once the map is ready, so taps before then do
                // nothing.
                getDirection.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The destination is the outlet's latitude and longitude joined by a
                        // comma. For example, -6.2 and 106.8 give daddr=-6.2,106.8.
                        Uri gmmIntentUri = Uri.parse("http://maps.google.com?saddr=Current+Location&daddr=" + outlet.getLatitude() + "," + outlet.getLongitude() + "&z=15&mode=d");

                        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);

                        try {
                            // Pins the intent to the Google Maps app. If that app is absent,
                            // startActivity throws ActivityNotFoundException and the catch resends
                            // the same link without a component.
                            mapIntent.setComponent(new ComponentName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity"));
                            startActivity(mapIntent);
                        } catch (IllegalArgumentException | ActivityNotFoundException e) {
                            // Google Maps app unavailable: let any app handle the link
                            mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                            startActivity(mapIntent);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void initLayout() {
        HashMap<String, Object> properties = new HashMap<>();
        // Reached only from onMapReady, after onCreate has confirmed that outlet is non-null.
        properties.put("Outlet", outlet.getName());
        Analytics.logEventWithProperties(getString(R.string.track_screen_outlet_map), properties, getAnalyticsType());
    }
}
