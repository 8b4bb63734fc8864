/*
 * Entry screen that sends a visitor to login, to registration or straight into MainActivity.
 * onCreate records the launch source and wires the three buttons. It also forwards a deep link or
 * an already signed-in user to MainActivity and finishes. Login and register are started for a
 * result with request code 11, and a RESULT_OK for that code finishes this screen. Skipping login
 * logs an event and then either opens MainActivity as a fresh task or just finishes. Which one
 * depends on whether this is the task root or was opened from a deep link.
 */
package id.paprika.paprika;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;

import id.paprika.paprika.api.model.User;
import id.paprika.paprika.base.BaseActivity;
import id.paprika.paprika.login.LoginActivity;
import id.paprika.paprika.login.RegisterActivity;
import id.paprika.paprika.service.Analytics;

import java.util.HashMap;
import java.util.Map;

public class OnboardingActivity extends BaseActivity {
    @BindView(R.id.onboarding_login)
    protected Button loginView;
    @BindView(R.id.onboarding_register)
    protected Button registerView;
    @BindView(R.id.skip_login_container)
    protected View skipLoginView;
    /**
     * Set only when the intent carries a "source" extra. Otherwise it stays null, and analytics
     * receive null as the Source.
     */
    private String source;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboarding);
        ButterKnife.bind(this);

        hideSystemUi();
        User user = getCurrentUser();

        if (getIntent().hasExtra("source")) {
            source = getIntent().getStringExtra("source");
        }

        // The deep link is handed on to MainActivity in a new task. finish() does not end
        // onCreate; the listener setup below still runs.
        if (getIntent().getData() != null) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(getIntent().getData());

            startActivity(intent);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

            finish();
        } else if (user != null) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

            finish();
        }

        // Dims the skip row to 0.6 alpha while it is pressed and restores full alpha on release.
        skipLoginView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        skipLoginView.setAlpha(0.6F);
                        break;
                    case MotionEvent.ACTION_UP:
                        skipLoginView.setAlpha(1.0F);
                        break;
                }

                // Activity.onTouchEvent normally returns false, so the event is not consumed and
                // the view's own click handling still runs.
                return OnboardingActivity.super.onTouchEvent(event);
            }
        });
        skipLoginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Map<String, Object> eventProperties = new HashMap<>();
                eventProperties.put(
                        "Source",
                        getString(R.string.track_property_skip_login_source_onboarding)
                );

                Analytics.logEventWithProperties(
                        "Skip Login",
                        eventProperties,
                        Analytics.Type.MIXPANEL
                );

                // Launched as the only activity in its task, or with source equal to the deep-link
                // string, it replaces the task with MainActivity. Opened on top of another screen,
                // finish returns to that screen.
                if (isTaskRoot() || getString(R.string.track_property_onboarding_source_deep_link).equals(source)) {
                    Intent intent = new Intent(
                            OnboardingActivity.this,
                            MainActivity.class
                    );
                    // NEW_TASK together with CLEAR_TASK drops everything in the current task, this
                    // screen included, before MainActivity starts.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                } else {
                    finish();
                }
            }
        });
        loginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(
                        OnboardingActivity.this,
                        LoginActivity.class
                );
                intent.putExtra(
                        "source",
                        OnboardingActivity.this.getString(R.string.track_property_login_source_onboarding)
                );
                // The skipLogin flag is read from the current intent at click time, and
                // onNewIntent may have replaced that intent.
                intent.putExtra(
                        "skipLogin",
                        OnboardingActivity.this.getIntent().getBooleanExtra("skipLogin", false)
                );
                // onActivityResult matches this 11. Register uses the same code, so either flow
                // finishing with RESULT_OK closes this screen.
                startActivityForResult(
                        intent,
                        11
                );
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        });
        registerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(
                        OnboardingActivity.this,
                        RegisterActivity.class
                );
                intent.putExtra(
                        "source",
                        OnboardingActivity.this.getString(R.string.track_property_registration_source_onboarding)
                );
                intent.putExtra(
                        "skipLogin",
                        OnboardingActivity.this.getIntent().getBooleanExtra("skipLogin", false)
                );
                startActivityForResult(
                        intent,
                        11
                );
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        });
    }

    @Override
    protected void onActivityResult(
            int requestCode,
            int resultCode,
            Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Login or registration finished successfully
        if (requestCode == 11
                && resultCode == RESULT_OK) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Without setIntent, getIntent in the click handlers would keep returning the first launch
        // intent.
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        initLayout();
    }

    @Override
    public void initLayout() {
        Map<String, Object> eventProperties = new HashMap<>();
        eventProperties.put("Source", source);

        // The analytics type comes from getAnalyticsType, unlike the fixed MIXPANEL type used for
        // the skip event.
        Analytics.logEventWithProperties(
                getString(R.string.track_screen_onboarding),
                eventProperties,
                getAnalyticsType()
        );
    }
}
