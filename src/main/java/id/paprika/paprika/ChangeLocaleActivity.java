/*
 * Offers two languages, US English and the locale from PaprikaApi.getIdLocale, as a list. Picking
 * one always logs the choice and closes the screen. Only when the pick differs from the current
 * locale does it update the analytics language property, switch the application locale, refetch
 * settings in the background and report RESULT_OK. Picking the language already in use finishes
 * without setting a result, so the caller sees the default cancelled result.
 */
package id.paprika.paprika;

import android.os.Bundle;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import id.paprika.paprika.adapter.query.LanguageAdapter;
import id.paprika.paprika.api.PaprikaApi;
import id.paprika.paprika.api.model.Setting;
import id.paprika.paprika.base.BaseActivity;
import id.paprika.paprika.service.Analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class ChangeLocaleActivity extends BaseActivity {

    @BindView(R.id.items_list)
    protected ListView localeList;
    private LanguageAdapter localeAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_only);
        ButterKnife.bind(this);

        setupToolbar();
        showDefaultToolbar();
        showBackButton();
        showLoadingBackButton();
        setToolbarTitle(getString(R.string.select_language));

        setupLocaleList();
    }

    private void setupLocaleList() {
        final ArrayList<Locale> languages = new ArrayList<>();
        final PaprikaApplication application = (PaprikaApplication) getApplication();

        // The list shows the languages in this insertion order.
        languages.add(Locale.US);
        languages.add(PaprikaApi.getIdLocale());

        localeAdapter = new LanguageAdapter(this, languages, new LanguageAdapter.OnLanguageSelectedListener() {
            @Override
            public void onLanguageSelected(Locale locale) {
                HashMap<String, Object> properties = new HashMap<>();
                // Only Locale.US is labelled English; any other picked locale is tracked under the
                // Indonesian label.
                properties.put("Language", locale.equals(Locale.US) ?
                        getString(R.string.track_property_change_language_language_english) : getString(R.string.track_property_change_language_language_indonesian));
                Analytics.logEventWithProperties(getString(R.string.track_event_change_language), properties, Analytics.Type.MIXPANEL);

                // Only apply and refetch settings when the language actually changes
                if (!locale.toString().equals(PaprikaApplication.getCurrentLocale())) {
                    Analytics.setLanguageProperty();

                    application.changeLocale(locale);
                    Setting.fetchSettingAsync();

                    setResult(RESULT_OK);
                }
                finish();
            }
        });
        localeList.setAdapter(localeAdapter);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void initLayout() {
        // Logged on every resume, and sent to Google Analytics rather than Mixpanel.
        Analytics.logEvent(getString(R.string.track_screen_change_language), Analytics.Type.GOOGLE_ANALYTICS);
    }

    @Override
    public void onResume() {
        super.onResume();
        initLayout();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
