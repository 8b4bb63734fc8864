/*
 * Full-size photo viewer for a banner. It reads the banner name and the caller-supplied source
 * from its intent and reports both with the offer full photo event on each resume.
 */
package id.paprika.paprika;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import id.paprika.paprika.api.model.Photo;
import id.paprika.paprika.service.Analytics;

import java.util.ArrayList;
import java.util.HashMap;

public class BannerGalleryImageActivity extends GalleryImageActivity {
	/**
	 * Both extras are added before the intent goes to launch with the photos and the start
	 * position.
	 */
	public static void start(Context context, String bannerName, ArrayList<Photo> photos, int position, String source) {
		Intent intent = new Intent(context, BannerGalleryImageActivity.class);
		intent.putExtra("bannerName", bannerName);
    intent.putExtra("source", source);
		launch(context, intent, photos, position);
	}

  private String bannerName;
  private String source;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent() != null) {
      bannerName = getIntent().getStringExtra("bannerName");
      source = getIntent().getStringExtra("source");
    }
	}

	@Override
	protected void onResume() {
    super.onResume();
    initLayout();
  }

	@Override
  public void initLayout() {
    HashMap<String, Object> properties = new HashMap<>();
    // Either value is null when the screen was started without that extra, and it is still sent as
    // it is.
    properties.put("Offer", bannerName);
    properties.put("Source", source);
    Analytics.logEventWithProperties(getString(R.string.track_screen_offer_full_photo), properties, getAnalyticsType());
  }
}
