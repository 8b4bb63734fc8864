/*
 * Shows a card's 3-D Secure authentication page in a WebView and waits for it to navigate to the
 * callback URL. start passes the token, the authentication URL and the callback URL as extras, and
 * opens the screen for a result with the caller's request code. When a navigated URL begins with
 * the callback URL, the activity returns RESULT_OK with the token and finishes. If resultCd is not
 * 0000, the result also carries resultMsg as errorMessage.
 */
package id.paprika.paprika;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;
import butterknife.ButterKnife;

import id.paprika.paprika.base.BaseActivity;
import id.paprika.paprika.view.LoadingView;

/**
 * An activity for displaying the 3-D Secure authentication page when paying with credit cards.
 */

public class CreditCard3DSActivity extends BaseActivity {

  @BindView(R.id.webview)
  protected WebView webView;
  @BindView(R.id.loading_view)
  protected LoadingView loadingView;

  private String token;
  private String authenticationUrl;
  private String callbackUrl;

  public static void start(Activity activity, int requestCode, String token, String authenticationUrl,
      String callbackUrl) {
    Intent intent = new Intent(activity, CreditCard3DSActivity.class);
    intent.putExtra("token", token);
    intent.putExtra("authenticationUrl", authenticationUrl);
    intent.putExtra("callbackUrl", callbackUrl);
    activity.startActivityForResult(intent, requestCode);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_credit_card_3ds);
    ButterKnife.bind(this);

    token = getIntent().getStringExtra("token");
    authenticationUrl = getIntent().getStringExtra("authenticationUrl");
    callbackUrl = getIntent().getStringExtra("callbackUrl");

    setupWebView();
  }

  /**
   * Setup the web view appearance and url loading mechanisms and navigation interception.
   */
  private void setupWebView() {
    loadingView.reset();
    webView.getSettings().setJavaScriptEnabled(true);
    webView.setWebViewClient(new WebViewClient() {
      // Both overloads pass the URL to handleRedirect, so the callback URL is caught whichever one
      // the WebView calls. The return value is left to the base WebViewClient.
      @TargetApi(Build.VERSION_CODES.LOLLIPOP)
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        handleRedirect(request.getUrl());
        return super.shouldOverrideUrlLoading(view, request);
      }

      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        handleRedirect(Uri.parse(url));
        return super.shouldOverrideUrlLoading(view, url);
      }

      @Override
      public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Switches the loading view to the page content after any page finishes loading, including
        // redirects inside the authentication flow.
        loadingView.showContent();
      }
    });

    webView.loadUrl(authenticationUrl);
  }

  /**
   * Handles how this activity listens and responds to callback URL from 3DS page.
   *
   * @param uri URI from request.
   */
  private void handleRedirect(Uri uri) {
    // Finish once the page navigates to the callback URL
    if (uri.toString().startsWith(callbackUrl)) {
      Intent intent = new Intent();

      // For example, a callback URL with resultCd=0000 returns only the token, while
      // resultCd=1234&resultMsg=X also returns errorMessage X. Both cases return RESULT_OK, so the
      // caller must check for errorMessage to tell them apart.
      if (!uri.getQueryParameter("resultCd").equals("0000")) {
        intent.putExtra("errorMessage", uri.getQueryParameter("resultMsg"));
      }

      intent.putExtra("token", token);
      setResult(Activity.RESULT_OK, intent);
      finish();
    }
  }

  @Override
  public void initLayout() {

  }
}
