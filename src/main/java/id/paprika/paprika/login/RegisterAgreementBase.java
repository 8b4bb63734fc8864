/*
 * Shared base for the registration step fragments. getRegisterActivity casts the host activity, so
 * the cast throws if any activity other than RegisterActivity hosts them. bindAgreementText builds
 * the agreement sentence from a format string holding the two link labels. It then marks each
 * label clickable and turns on link movement, so that taps reach the listeners.
 */
package id.paprika.paprika.login;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.view.View;
import android.widget.TextView;

import id.paprika.paprika.R;
import id.paprika.paprika.base.BaseFragment;
import id.paprika.paprika.helper.TextFormatter;
import id.paprika.paprika.helper.customtabs.CustomTabLauncher;

/**
 * Base of the registration steps hosted by RegisterActivity; it also writes the agreement
 * sentence with its two links.
 */
public abstract class RegisterAgreementBase extends BaseFragment {

    public RegisterActivity getRegisterActivity() {
        return (RegisterActivity) getActivity();
    }

    public void bindAgreementText(TextView termsView) {
        String termsText = getString(R.string.terms_and_conditions);
        String privacyText = getString(R.string.privacy_policy);
        SpannableString terms = TextFormatter.makeSubstringClickable(getString(R.string.register_terms, termsText, privacyText),
                termsText, linkTo("https://www.company.example/terms-and-agreement"));
        // Chains on the result of the first call, so both labels are marked in the same text.
        terms = TextFormatter.makeSubstringClickable(terms, privacyText, linkTo("https://www.company.example/privacy-policy"));
        termsView.setText(terms);
        TextFormatter.enableLinkMovement(termsView);
    }

    private View.OnClickListener linkTo(final String url) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds a Custom Tab that shows the page title and is tinted with the app's
                // toolbar color.
                CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder()
                        .setShowTitle(true)
                        .setToolbarColor(ContextCompat.getColor(getActivity(), R.color.paprika_toolbar_color))
                        .build();
                CustomTabLauncher.openCustomTab(getActivity(), customTabsIntent, Uri.parse(url), new CustomTabLauncher.FallbackCallback() {
                    @Override
                    public void onFallback(Activity activity, Uri uri) {
                        // Used on the launcher's fallback path, which opens the URI with a plain
                        // view intent instead of a Custom Tab.
                        startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    }
                });
            }
        };
    }
}
