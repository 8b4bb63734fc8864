/*
 * Gallery screen for one outlet's photos. It carries the outlet name in its intent, logs a screen
 * event with that name on every resume, and opens a full-photo screen when a photo is picked.
 */
package id.paprika.paprika;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import id.paprika.paprika.api.model.Photo;
import id.paprika.paprika.service.Analytics;

import java.util.ArrayList;
import java.util.HashMap;

public class ShowOutletGalleryActivity extends GalleryActivity {
    private String outletName;

    public static void start(Context context, String outletName, ArrayList<Photo> photos) {
        Intent intent = new Intent(context, ShowOutletGalleryActivity.class);

        // Stored under the outletName key, which onCreate reads back; launchWithPhotos then
        // receives the intent together with the photos.
        intent.putExtra("outletName", outletName);

        launchWithPhotos(context, intent, photos);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without an intent, outletName stays null and initLayout logs the Outlet property as
        // null.
        if (getIntent() != null) {
            outletName = getIntent().getStringExtra("outletName");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logging from onResume rather than onCreate records a screen view each time the user
        // returns here.
        initLayout();
    }

    @Override
    public void onPhotoSelected(int position) {
        // Passes a new ArrayList built from photos plus the tapped position, and tags the source
        // as the outlet gallery for the next screen's analytics.
        ShowOutletGalleryImageActivity.start(this, outletName, new ArrayList<>(photos), position,
                getString(R.string.track_property_outlet_photo_source_outlet_gallery));
    }

    @Override
    public void initLayout() {
        HashMap<String, Object> properties = new HashMap<>();
        properties.put("Outlet", outletName);
        Analytics.logEventWithProperties(getString(R.string.track_screen_outlet_gallery), properties, getAnalyticsType());
    }
}
