/*
 * Shows a server-provided page, chosen by slug, in a WebView. Callers use start or
 * startWithSource, which pass the slug, title and optional source as extras; a deeplink with
 * scheme paprika and host howtouse fills any that are missing. Without a slug, onCreate backs out.
 * Otherwise loadPage fetches the page and renderPage logs the screen and loads its HTML. The
 * scroll offset saved in onPause is applied at the next render, and the request is cancelled in
 * onDestroy.
 */
package id.paprika.paprika;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import butterknife.BindView;
import butterknife.ButterKnife;

import id.paprika.paprika.api.PaprikaApi;
import id.paprika.paprika.api.PaprikaSimpleCallback;
import id.paprika.paprika.api.exception.ApiError;
import id.paprika.paprika.api.model.Page;
import id.paprika.paprika.api.model.result.Result;
import id.paprika.paprika.api.repository.PageRepository;
import id.paprika.paprika.base.BaseActivity;
import id.paprika.paprika.service.Analytics;
import id.paprika.paprika.view.ErrorView;

import java.io.IOException;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Response;

public class PageActivity extends BaseActivity {
    @BindView(R.id.webview)
    protected WebView webView;

    @BindView(R.id.progress_view)
    protected View progressView;

    @BindView(R.id.error_view)
    protected ErrorView errorView;

    private Page page;
    private Call<Result<Page>> pageCall;
    private String slug;
    private String title;
    private String source;

    public static void start(Context context, String pageSlug, String title) {
        // A null source is left out of the intent, so hasExtra("source") stays false.
        startWithSource(context, pageSlug, title, null);
    }

    public static void startWithSource(Context context, String pageSlug, String title, String source) {

        Intent starter = new Intent(context, PageActivity.class);
        starter.putExtra("slug", pageSlug);
        starter.putExtra("title", title);
        if (source != null) {
            starter.putExtra("source", source);
        }
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_page);
        ButterKnife.bind(this);

        setReturnToMainOnBack(true);

        if (getIntent() != null) {
            slug = getIntent().getStringExtra("slug");
            title = getIntent().getStringExtra("title");
            Uri deeplink = getIntent().getData();
            // Extras are read first. The deeplink only fills values still null, so explicit extras
            // win over its defaults.
            if (getIntent().hasExtra("source")) {
                source = getIntent().getStringExtra("source");
            }
            if (deeplink != null && deeplink.getScheme().equals("paprika") && deeplink.getHost().equals("howtouse")) {
                if (slug == null) {
                    slug = "how-to-android";
                }
                if (title == null) {
                    title = getString(R.string.how_to_use);
                }
                if (source == null) {
                    source = getString(R.string.track_property_how_to_use_source_deeplink);
                }
            }
        }
        setupToolbar();
        showDefaultToolbar();
        showBackButton();
        showLoadingBackButton();
        setToolbarTitle(title);

        // Backs out without a slug, and returns so that no listener or request is set up.
        if(slug == null){
            onBackPressed();
            return;
        }

        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the error view retries with the same slug.
                loadPage(slug);
            }
        });

        if (page == null) {
            loadPage(slug);
        } else {
            renderPage();
        }
    }

    private void loadPage(String slug) {
        // Shows progress and hides the error before each attempt, including retries.
        progressView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
        PageRepository pageRepository = PaprikaApi.getRepository(PageRepository.class);
        pageCall = pageRepository.getPage(slug);
        pageCall.enqueue(new PaprikaSimpleCallback() {
            @Override
            public void onSuccess(Call call, Response response, Result result, Object o) {
                onPageLoaded(call, response, result, (Page) o);
            }

            public void onPageLoaded(Call<Result<Page>> call, Response<Result<Page>> response, Result<Page> resultPage, Page page) {
                progressView.setVisibility(View.GONE);
                PageActivity.this.page = page;

                renderPage();
            }

            @Override
            public void onNoContent(Call call, Response response) {

            }

            @Override
            public void onFailure(Call call, ApiError apiError) {
                progressView.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
                errorView.setMessage(getErrorMessage(apiError));
                errorView.setErrorType(1);
            }

            @Override
            public void onFailed(Call call, Throwable t) {
                // A call cancelled in onDestroy also arrives here; it is skipped so the views of a
                // closing screen are not updated.
                if (!call.isCanceled()) {
                    progressView.setVisibility(View.GONE);
                    errorView.setVisibility(View.VISIBLE);
                    errorView.setMessage(getErrorMessage(t));

                    // I/O failures and other throwables are given different error types.
                    if (t instanceof IOException) {
                        errorView.setErrorType(0);
                    } else {
                        errorView.setErrorType(1);
                    }
                }
            }
        });
    }

    private void renderPage() {
        // initLayout reads page.getName(), so analytics is logged here after page is set rather
        // than in onResume.
        initLayout();
        // The page name is used only when the caller passed no title.
        if (title == null) {
            setToolbarTitle(page.getName());
        }
        // Wraps the page content in a body with zero margin and padding.
        String html = "<body style=\"margin: 0; padding: 0\">" + page.getContent() + "</body>";
        webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
        // Applies the offset saved in onPause; this is 0 on the first render.
        webView.scrollTo(0, scrollPosition);
    }

    private int scrollPosition = 0;

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves the scroll offset for the next renderPage.
        scrollPosition = webView.getScrollY();
    }

    @Override
    public void initLayout() {
        HashMap<String, Object> eventProperties = new HashMap<>();
        // The Source key is added only when a source is known.
        if(source != null) {
            eventProperties.put("Source", source);
        }
        Analytics.logEventWithProperties(page.getName(), eventProperties, getAnalyticsType());
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        cancelCall(pageCall);
        super.onDestroy();
    }
}
