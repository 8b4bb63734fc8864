/*
 * Photo gallery for one banner that keeps the banner name from its launch intent and opens the
 * full-photo screen for a tapped photo. It logs the offer gallery screen event with that name on
 * each resume.
 */
package id.paprika.paprika;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import id.paprika.paprika.api.model.Photo;
import id.paprika.paprika.service.Analytics;

import java.util.ArrayList;
import java.util.HashMap;

public class BannerGalleryActivity extends GalleryActivity {
	/**
	 * The name is added as an extra before the intent is passed to launchWithPhotos along with the
	 * photos.
	 */
	public static void start(Context context, String bannerName, ArrayList<Photo> photos) {
		Intent intent = new Intent(context, BannerGalleryActivity.class);
		intent.putExtra("bannerName", bannerName);
		launchWithPhotos(context, intent, photos);
	}

	private String bannerName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent() != null) bannerName = getIntent().getStringExtra("bannerName");
	}

	@Override
	protected void onResume() {
    super.onResume();
    initLayout();
  }

	@Override
	public void onPhotoSelected(int position) {
		// The full-photo screen gets a new ArrayList copied from photos, the tapped index, and the
		// offer gallery as its source.
		BannerGalleryImageActivity.start(this, bannerName, new ArrayList<Photo>(photos), position, getString(R.string.track_property_offer_photo_source_offer_gallery));
	}

	@Override
  public void initLayout() {
    HashMap<String, Object> properties = new HashMap<>();
    // The Offer property is null when the screen was started without the bannerName extra.
    properties.put("Offer", bannerName);
    Analytics.logEventWithProperties(getString(R.string.track_screen_offer_gallery), properties, getAnalyticsType());
  }
}
