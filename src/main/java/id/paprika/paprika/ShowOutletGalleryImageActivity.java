/*
 * Full-size photo screen for an outlet. It reads the outlet name and a source label from its
 * intent and, on every resume, logs a full-photo screen event carrying both.
 */
package id.paprika.paprika;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import id.paprika.paprika.api.model.Photo;
import id.paprika.paprika.service.Analytics;

import java.util.ArrayList;
import java.util.HashMap;

public class ShowOutletGalleryImageActivity extends GalleryImageActivity {
    private String outletName;
    private String source;

    public static void start(Context context, String outletName, ArrayList<Photo> photos, int position, String source) {
        Intent intent = new Intent(context, ShowOutletGalleryImageActivity.class);

        intent.putExtra("outletName", outletName);
        // The source string travels as an extra so initLayout can report which screen opened the
        // photo; launch receives the photos and the starting position.
        intent.putExtra("source", source);

        launch(context, intent, photos, position);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both values come only from the intent, so a caller that bypasses start leaves them null
        // and they are logged as null.
        if (getIntent() != null) {
            outletName = getIntent().getStringExtra("outletName");
            source = getIntent().getStringExtra("source");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each resume, so returning to this screen logs the full-photo event again.
        initLayout();
    }

    @Override
    public void initLayout() {
        HashMap<String, Object> properties = new HashMap<>();
        properties.put("Outlet", outletName);
        properties.put("Source", source);
        Analytics.logEventWithProperties(getString(R.string.track_screen_outlet_full_photo), properties, getAnalyticsType());
    }
}
