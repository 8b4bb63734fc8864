/*
 * Shows one of three onboarding instruction pages, chosen by the "page" intent extra, with a
 * header, a message and an image. Tapping next on pages 1 and 2 starts a new instance of this
 * activity for the following page through start, which finishes the current one, and passes the
 * same source along. Next on page 3 clears StartActivity's onboarding-instruction flag, opens
 * OnboardingActivity with that source and finishes. Each resume logs a screen event for the
 * current page.
 */
package id.paprika.paprika;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;

import id.paprika.paprika.base.BaseActivity;
import id.paprika.paprika.service.Analytics;

public class OnboardingInstructionActivity extends BaseActivity {
  /**
   * These views are filled by ButterKnife.bind in onCreate and stay null until then.
   */
  @BindView(R.id.onboarding_image) protected ImageView imageView;
  @BindView(R.id.onboarding_header) protected TextView headerView;
  @BindView(R.id.onboarding_message) protected TextView messageView;
  @BindView(R.id.onboarding_next) protected TextView nextView;

  private int page;
  private String source;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_onboarding_instruction);
    // Binding has to come after setContentView, because it looks the views up in the layout that
    // call inflates.
    ButterKnife.bind(this);

    // A missing extra means page 1; a page outside 1 to 3 leaves the texts and image unset and the
    // next button without a listener.
    page = getIntent().getIntExtra("page", 1);
    source = getIntent().getStringExtra("source");
    showPage();
  }

  private void showPage() {
    switch (page) {
      case 1:
        headerView.setText(getText(R.string.onboarding_header_1));
        messageView.setText(getText(R.string.onboarding_msg_1));
        Glide.with(this).load(R.drawable.onboarding_1).dontAnimate().into(imageView);
        // start finishes this activity as it launches the next page, so only the current page
        // stays on the back stack.
        nextView.setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View view) {
            start(OnboardingInstructionActivity.this, 2, source);
          }
        });
        break;
      case 2:
        headerView.setText(getText(R.string.onboarding_header_2));
        messageView.setText(getText(R.string.onboarding_msg_2));
        Glide.with(this).load(R.drawable.onboarding_2).dontAnimate().into(imageView);
        nextView.setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View view) {
            start(OnboardingInstructionActivity.this, 3, source);
          }
        });
        break;
      case 3:
        headerView.setText(getText(R.string.onboarding_header_3));
        messageView.setText(getText(R.string.onboarding_msg_3));
        Glide.with(this).load(R.drawable.onboarding_3).dontAnimate().into(imageView);
        nextView.setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View view) {
            // The flag is cleared before leaving, so the instructions are marked done once the
            // third page has been passed.
            StartActivity.setNeedsOnboardingInstruction(false);

            final Intent intent = new Intent(OnboardingInstructionActivity.this, OnboardingActivity.class);
            intent.putExtra("source", source);
            startActivity(intent);
            // Uses the same slide animation that start uses between pages.
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            finish();
          }
        });
        break;
    }
  }

  @Override protected void onResume() {
    super.onResume();

    // Runs on every resume, so coming back to a page logs its screen event again.
    initLayout();
  }

  @Override public void initLayout() {
    // A page outside 1 to 3 logs no event.
    switch (page) {
      case 1:
        Analytics.logEventWithoutProperties(getString(R.string.track_screen_onboarding_pay), Analytics.Type.GOOGLE_ANALYTICS);
        break;
      case 2:
        Analytics.logEventWithoutProperties(getString(R.string.track_screen_onboarding_pulsa), Analytics.Type.GOOGLE_ANALYTICS);
        break;
      case 3:
        Analytics.logEventWithoutProperties(getString(R.string.track_screen_onboarding_utilities), Analytics.Type.GOOGLE_ANALYTICS);
        break;
    }
  }

  /**
   * Launches the given page and finishes the caller. Pages after the first slide in on top of the
   * current task; page 1 opens with a fade.
   */
  public static void start(Activity activity, int page, String source) {
    final Intent intent = new Intent(activity, OnboardingInstructionActivity.class);
    intent.putExtra("page", page);
    intent.putExtra("source", source);

    if (page != 1) {
      activity.startActivity(intent);
      activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    } else {
      // The first page starts a fresh task
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
      activity.startActivity(intent);
      activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    // The caller is finished in both branches; for page 1 the cleared task has already dropped it.
    activity.finish();
  }
}
