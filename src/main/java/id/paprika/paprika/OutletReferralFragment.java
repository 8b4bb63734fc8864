/*
 * Shows the user's outlet referrals in a WebView and offers a button that opens the referral form.
 * The page request carries the same identifying headers as the app's API calls: bearer token, push
 * player id, app version and language. The form is started on the hosting activity, so its result
 * reaches OutletReferralActivity and not this fragment. Screen-view tracking fires from both
 * onResume and setUserVisibleHint but logs only when the fragment is visible and resumed.
 */
package id.paprika.paprika;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.onesignal.OneSignal;

import id.paprika.paprika.api.PaprikaApi;
import id.paprika.paprika.base.BaseFragment;
import id.paprika.paprika.service.Analytics;
import id.paprika.paprika.view.LoadingView;

import java.util.HashMap;
import java.util.Map;

public class OutletReferralFragment extends BaseFragment {
    @BindView(R.id.fragment_outlet_referral_web_view)
    protected WebView webView;
    @BindView(R.id.fragment_outlet_referral_loading_view)
    protected LoadingView loadingView;
    @BindView(R.id.fragment_outlet_referral_refer_view)
    protected Button referOutletView;

    private final String referralUrl = "me/outletreferrals/show";

    public OutletReferralFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_outlet_referral, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setupWebView();
        loadReferralPage();

        referOutletView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Started from the activity, not the fragment, so the result is delivered to
                // OutletReferralActivity.onActivityResult with referralRequestCode.
                getBaseActivity().startActivityForResult(new Intent(getBaseActivity(), OutletReferFormActivity.class), OutletReferralActivity.referralRequestCode);
            }
        });
    }

    private void setupWebView() {
        loadingView.reset();
        // JavaScript is enabled for the referral page, and the loading view switches to content
        // once the page finishes loading.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                loadingView.showContent();
            }
        });
    }

    private void loadReferralPage() {
        // These headers go only with this first load, not with links followed inside the page.
        webView.loadUrl("https://www.referral-shop.example/api/v2/me/outletreferrals/show", buildRequestHeaders());
    }

    private Map<String, String> buildRequestHeaders() {
        Map<String, String> headers = new HashMap<>();
        String token = PaprikaApi.getPreferences().getString("token", "");
        // The Authorization header is left out when no token is stored, so the page is requested
        // without credentials.
        if (!(token.equals(""))) {
            headers.put("Authorization", "Bearer " + token);
        }

        // The player id header is added only when the push subscription has an id.
        if (!TextUtils.isEmpty(OneSignal.getPermissionSubscriptionState().getSubscriptionStatus().getUserId())) {
            headers.put("X-Onesignal-Player-Id", OneSignal.getPermissionSubscriptionState().getSubscriptionStatus().getUserId());
        }

        String packageName = getContext().getPackageName();
        PackageManager packageManager = getContext().getApplicationContext().getPackageManager();
        try {
            int versionCode = packageManager.getPackageInfo(packageName, 0).versionCode;
            String versionName = packageManager.getPackageInfo(packageName, 0).versionName;
            headers.put("X-Android-App-Version-Code", String.valueOf(versionCode));
            headers.put("X-Android-App-Version-Name", versionName);
        } catch (Exception e) {
            e.printStackTrace();
        }

        headers.put("Accept-Language", PaprikaApi.getPaprikaLanguage());

        return headers;
    }

    public void trackScreenView() {
        // ViewPager can call setUserVisibleHint and onResume in either order, so both call this
        // and only the call that finds both conditions true logs.
        if (getUserVisibleHint() && isResumed()) {
            Analytics.logEventWithoutProperties(getString(R.string.track_screen_outlet_referral), getAnalyticsType());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        trackScreenView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            // The analytics type is set before tracking so this screen view goes to every
            // analytics type.
            setAnalyticsType(Analytics.Type.ALL);
            trackScreenView();
        }
    }
}
