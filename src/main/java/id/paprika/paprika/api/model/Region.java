/*
 * Region model with a name, an image URL and int level, position and subregion count. Static
 * helpers keep the chosen region's id and name in the preference store returned by
 * PaprikaApi.getStickyPreference. Writing a region through setCurrentRegion also pushes its id as
 * a OneSignal "region" tag. The getters that take a Context launch StartActivity when nothing has
 * been stored yet.
 */
package id.paprika.paprika.api.model;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.onesignal.OneSignal;

import id.paprika.paprika.StartActivity;
import id.paprika.paprika.api.PaprikaApi;

public class Region extends PaprikaObject {

	private String imageUrl;
	private String name;
	private int level;
	private int position;
	private int subregionsCount;

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public int getSubregionsCount() {
		return subregionsCount;
	}

	public void setSubregionsCount(int subregionsCount) {
		this.subregionsCount = subregionsCount;
	}

	@Override
	public String toString() {
		return this.getName();
	}


	/**
	 * Returns an empty string, not null, when no region is stored. It never starts an Activity,
	 * which is why the tag sender uses it.
	 */
	public static String getCurrentRegionWithoutAction() {
		SharedPreferences sharedPreferences = PaprikaApi.getStickyPreference();
		return sharedPreferences.getString("CurrentRegionId", "");
	}


	/**
	 * When no id is stored, this starts StartActivity and still returns null, so callers must
	 * handle null themselves.
	 */
	public static String getCurrentRegion(Context context) {
		SharedPreferences sharedPreferences = PaprikaApi.getStickyPreference();
		String currentRegionId = sharedPreferences.getString("CurrentRegionId", null);

		if (currentRegionId == null) {
			openSelectRegion(context);
		}

		return currentRegionId;
	}

	/**
	 * Same fallback as getCurrentRegion, but keyed on the stored name. Because the id and name are
	 * checked separately, one can be present while the other is missing.
	 */
	public static String getCurrentRegionName(Context context) {
		SharedPreferences sharedPreferences = PaprikaApi.getStickyPreference();
		String currentRegionName = sharedPreferences.getString("CurrentRegionName", null);

		if (currentRegionName == null) {
			openSelectRegion(context);
		}

		return currentRegionName;
	}

	private static void openSelectRegion(Context context) {
		Intent intent = new Intent(context, StartActivity.class);
		context.startActivity(intent);
	}

	/**
	 * apply() updates the in-memory preferences at once and writes to disk later. So
	 * sendRegionNotificationTag, called right after, already reads the new id. A null region id
	 * makes putString remove the key, and then no tag is sent.
	 */
	public static void setCurrentRegion(Context context, Region region) {
		SharedPreferences sharedPreferences = PaprikaApi.getStickyPreference();
		SharedPreferences.Editor editor = sharedPreferences.edit();

		editor.putString("CurrentRegionId", region.getId());
		editor.putString("CurrentRegionName", region.getName());
		editor.apply();

		sendRegionNotificationTag();
	}

	/**
	 * Sends the tag only when User.getCurrentUser() is non-null and a non-empty region id is
	 * stored. For example, a stored id of "" sends nothing.
	 */
	public static void sendRegionNotificationTag() {
		if (User.getCurrentUser() != null && !Region.getCurrentRegionWithoutAction().isEmpty()) {
			OneSignal.sendTag("region", Region.getCurrentRegionWithoutAction());
		}
	}
}
