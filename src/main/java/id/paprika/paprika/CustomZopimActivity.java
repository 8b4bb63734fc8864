/*
 * Extends the Zopim chat screen to recolour its toolbar with the app's toolbar colours and title
 * style, and logs a chat screen view on every resume. The source for analytics comes from the
 * intent's source extra, or the chat bubble source string when that extra is missing.
 */
package id.paprika.paprika;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;

import com.zopim.android.sdk.prechat.ZopimChatActivity;

import id.paprika.paprika.service.Analytics;

import java.util.HashMap;

/**
 * An extended class from ZopimChatActivity to enable customization of the chat screen.
 */

public class CustomZopimActivity extends ZopimChatActivity {

  private String source;
  /**
   * Starts as ALL, so only the first resume logs to every analytics type.
   */
  private Analytics.Type analyticsType = Analytics.Type.ALL;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    if (getIntent().hasExtra("source")) {
      source = getIntent().getStringExtra("source");
    } else {
      source = getString(R.string.track_property_chat_us_source_bubble);
    }

    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.paprika_toolbar_color));
    toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.paprika_toolbar_item_color));
    toolbar.setTitleTextAppearance(this, R.style.zopim_title);
  }

  @Override
  protected void onResume() {
    super.onResume();
    HashMap<String, Object> properties = new HashMap<>();
    properties.put("Source", source);
    Analytics.logEventWithProperties(getString(R.string.track_screen_chat_us), properties, analyticsType);
    // After the first resume, later resumes log the screen view to Google Analytics only.
    analyticsType = Analytics.Type.GOOGLE_ANALYTICS;
  }

  @Override
  protected void onPause() {
    super.onPause();
  }
}
