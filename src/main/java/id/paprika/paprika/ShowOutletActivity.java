/*
 * Displays one outlet from intent extras or a deep link: it renders what that object already
 * holds, then fetches the full outlet, merged with a second request for a signed-in user, and
 * renders again. Only once the outletLoaded flag is set does showOutlet hide empty description,
 * schedule and gallery sections, add the map and share button, log the screen and fade out the
 * loading view; only before it are load errors shown. Banners are fetched once and cached,
 * scrolling drives banner and related-outlet impression tracking that onPause saves, and the pay
 * button routes a transaction check to confirmation screens.
 */
package id.paprika.paprika;

import android.animation.Animator;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import id.paprika.paprika.adapter.query.BannerHeaderAdapter;
import id.paprika.paprika.adapter.query.BaseHorizontalOutletAdapter;
import id.paprika.paprika.adapter.query.GalleryAdapter;
import id.paprika.paprika.adapter.query.RelatedOutletsAdapter;
import id.paprika.paprika.api.PaprikaApi;
import id.paprika.paprika.api.PaprikaApiRecyclerAdapter;
import id.paprika.paprika.api.PaprikaSimpleCallback;
import id.paprika.paprika.api.exception.ApiError;
import id.paprika.paprika.api.model.Banner;
import id.paprika.paprika.api.model.BannerImpression;
import id.paprika.paprika.api.model.Impression;
import id.paprika.paprika.api.model.Outlet;
import id.paprika.paprika.api.model.PaprikaObjectInterface;
import id.paprika.paprika.api.model.Photo;
import id.paprika.paprika.api.model.Schedule;
import id.paprika.paprika.api.model.StatusResponse;
import id.paprika.paprika.api.model.TransactionConfirmation;
import id.paprika.paprika.api.model.User;
import id.paprika.paprika.api.model.result.BannerResult;
import id.paprika.paprika.api.model.result.OutletResult;
import id.paprika.paprika.api.model.result.Result;
import id.paprika.paprika.api.repository.OutletRepository;
import id.paprika.paprika.api.repository.TransactionRepository;
import id.paprika.paprika.base.BaseActivity;
import id.paprika.paprika.helper.DisplayUtils;
import id.paprika.paprika.helper.ErrorMessages;
import id.paprika.paprika.helper.GridSpacingDecoration;
import id.paprika.paprika.helper.LastItemSpacingDecoration;
import id.paprika.paprika.helper.LocationHelper;
import id.paprika.paprika.helper.TextFormatter;
import id.paprika.paprika.helper.TimeUtils;
import id.paprika.paprika.helper.ViewUtils;
import id.paprika.paprika.service.Analytics;
import id.paprika.paprika.service.OutletLoader;
import id.paprika.paprika.view.ListDialog;
import id.paprika.paprika.view.LoadingView;
import id.paprika.paprika.view.LogoImageView;
import id.paprika.paprika.view.MessageDialog;
import id.paprika.paprika.view.StyledTextView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Lifecycle order matters here: onCreate seeds the outlet and shows it partially, onStart starts
 * the full load and rebuilds related outlets when needed, onResume recomputes impression
 * visibility, onPause saves impressions and onDestroy cancels pending requests.
 */
public class ShowOutletActivity extends BaseActivity {
    @BindView(R.id.show_outlet_app_bar) protected AppBarLayout appBarLayout;
    @BindView(R.id.show_outlet_badge_count) protected TextView badgeCountView;

    /**
     * parentActivity is handed to setBackNavigation and forwarded to related-outlet screens;
     * source is only sent as the "Source" property of the screen event in initLayout.
     */
    private String parentActivity,  source;
    /**
     * Sent with the view record in recordOutletView; null when the screen was opened without one,
     * including every deep link.
     */
    private String recommendationId;
    @BindView(R.id.show_outlet_address) protected TextView addressView;
    @BindView(R.id.show_outlet_loading_view)
    LoadingView loadingView;
    @BindView(R.id.show_outlet_container) protected View containerView;
    @BindView(R.id.show_outlet_content) protected LinearLayout contentView;
    @BindView(R.id.show_outlet_title) protected TextView titleView;

    @BindView(R.id.show_outlet_logo) protected LogoImageView logoView;

    @BindView(R.id.show_outlet_description_container) protected View descriptionContainer;
    @BindView(R.id.show_outlet_description) protected TextView descriptionView;

    @BindView(R.id.show_outlet_call_container) protected View callContainer;
    @BindView(R.id.show_outlet_call) protected View callView;
    @BindView(R.id.show_outlet_first_phone_number) protected TextView firstPhoneNumberVIew;
    @BindView(R.id.show_outlet_second_phone_number) protected TextView secondPhoneNumberView;

    @BindView(R.id.show_outlet_distance) protected TextView distanceView;
    @BindView(R.id.show_outlet_distance_container) protected View distanceContainerView;

    @BindView(R.id.show_outlet_terms_container) protected View termsContainer;

    @BindView(R.id.show_outlet_other_terms) protected LinearLayout otherTermsView;

    @BindView(R.id.show_outlet_map) protected View mapView;
    @BindView(R.id.show_outlet_map_image) protected ImageView mapImageView;
    /**
     * Created at most once, and only after the full load when Play services are available; once
     * set, later showMap calls leave the map as it is.
     */
    private SupportMapFragment mapFragment;
    /**
     * Set when the static map image is used instead of a live map; a non-null value stops showMap
     * from loading the image again.
     */
    private String mapImageUrl;

    @BindView(R.id.show_outlet_gallery_container) protected LinearLayout galleryContainerView;
    @BindView(R.id.show_outlet_photos) protected RecyclerView galleryView;
    /**
     * Rebuilt on every showGallery call that has photos, so it holds the photos of the last
     * rendered outlet.
     */
    private GalleryAdapter galleryAdapter;

    @BindView(R.id.show_outlet_schedules) protected TableLayout schedulesTableView;
    @BindView(R.id.show_outlet_schedules_container) protected LinearLayout schedulesContainerView;

    @BindView(R.id.toolbar) protected Toolbar toolbar;

    @BindView(R.id.scrollView) protected NestedScrollView scrollView;
    @BindView(R.id.outlet_discount_container) protected View infoContainerView;
    @BindView(R.id.outlet_info_left_container) protected View leftInfoContainer;
    @BindView(R.id.outlet_info_left_icon) protected ImageView leftInfoIcon;
    @BindView(R.id.outlet_info_left_label) protected TextView leftInfoLabel;
    @BindView(R.id.outlet_info_right_container) protected View rightInfoContainer;
    @BindView(R.id.outlet_info_right_icon) protected ImageView rightInfoIcon;
    @BindView(R.id.outlet_info_right_label) protected TextView rightInfoLabel;

    private BannerHeaderAdapter bannerAdapter;
    @BindView(R.id.show_outlet_offer_header) protected TextView offerHeaderView;
    @BindView(R.id.show_outlet_offer_list) protected RecyclerView outletBannerList;
    @BindView(R.id.show_outlet_slider_container) protected View promoContainerView;
    /**
     * Cached banner response. showOutlet requests banners only while this is null, so after a
     * success no further banner request is made; after no content or a failure it stays null and
     * the next showOutlet asks again.
     */
    private BannerResult bannerResult;
    /**
     * Kept so onDestroy can cancel a banner request still in flight; each new request overwrites
     * the reference.
     */
    private Call<BannerResult> bannerCall;

    @BindView(R.id.show_outlet_related) protected LinearLayout relatedContainerView;
    @BindView(R.id.show_outlet_related_title) protected TextView relatedOutletTitleView;
    @BindView(R.id.show_outlet_related_list) protected RecyclerView relatedOutletList;
    private RelatedOutletsAdapter relatedOutletAdapter;

    @BindView(R.id.show_outlet_get_cashback) protected Button getCashbackView;
    @BindView(R.id.show_outlet_get_cashback_shadow) protected View getCashbackShadowView;
    @BindView(R.id.show_outlet_get_cashback_progress) protected ProgressBar getCashbackProgressView;

    private Outlet outlet;
    /**
     * Created lazily on the first signed-in load and reused for later loads.
     */
    private OutletLoader outletService;
    /**
     * Kept so onDestroy can cancel the outlet request; each loadOutlet call overwrites it.
     */
    private Call<Result<Outlet>> outletCall;
    private OutletRepository outletRepository;    
    private Call<Result<TransactionConfirmation>> transactionCall;

    private ImageButton toolbarLeftButton;
    private ImageButton toolbarRightButton;

    private int whiteColor;
    private int toolbarItemColor;
    /**
     * True only while the app bar is fully expanded, as set by the offset listener in onCreate.
     */
    private boolean appBarExpanded = true;

    /**
     * User seen at the last onStart. It is compared by reference, so signing in, signing out or
     * switching account between starts marks the outlet as not loaded and triggers a fresh load.
     */
    private User currentUser;
    /**
     * Set only after a full load succeeds, and reset by onStart when the user changes. It decides
     * whether showOutlet does the partial or the full render and whether load errors reach the
     * loading view.
     */
    private boolean outletLoaded = false;
    private boolean hasLoadedOnce = false;

    /**
     * Opens the screen with no recommendation id and no parent activity.
     */
    public static void start(Context context, Outlet outlet, String source) {
        startWithExtras(context, outlet, source, null, null);
    }

    /**
     * Like the three-argument form but forwards parentActivity, which the screen uses for back
     * navigation and passes on to related outlets.
     */
    public static void start(Context context, Outlet outlet, String source, String parentActivity){
        startWithExtras(context, outlet, source, null, parentActivity);
    }

    public static void start(Context context, Outlet outlet, String source, String recommendationId, String parentActivity){
        startWithExtras(context, outlet, source, recommendationId, parentActivity);
    }

    /**
     * Builds the launch intent. The outlet travels as a parcelable under "outlet";
     * recommendationId and parentActivity are only added when non-empty, so onCreate reads null
     * for empty values.
     */
    public static void startWithExtras(Context context, Outlet outlet, String source, String recommendationId, String parentActivity) {
        Intent starter = new Intent(context, ShowOutletActivity.class);

        starter.putExtra("outlet", outlet);

        if (source != null) {
            starter.putExtra("source", source);
        }

        if (recommendationId != null && !recommendationId.isEmpty()) {
            starter.putExtra("recommendationId", recommendationId);
        }

        if (parentActivity != null && !parentActivity.isEmpty()) {
            starter.putExtra("parentActivity", parentActivity);
        }

        starter.putExtra("source", source);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_show_outlet);
        // Views must be bound before anything below touches them, including setupToolbar and
        // showOutlet.
        ButterKnife.bind(this);
        setReturnToMainOnBack(true);
        setReceiveNotifications(true);
        com.appsflyer.AppsFlyerLib.getInstance().sendDeepLinkData(this);
        com.appsflyer.AppsFlyerLib.getInstance().registerConversionListener(this, new com.appsflyer.AppsFlyerConversionListener() {
            @Override
            public void onInstallConversionDataLoaded(Map<String, String> map) {

            }

            @Override
            public void onAppOpenAttribution(Map<String, String> map) {

            }

            @Override
            public void onAttributionFailure(String s) {

            }
        });
        // A recognised deep link fills outlet and source itself and the extras are not read, so
        // deep-linked screens have no recommendation id or parent activity. Otherwise the four
        // extras written by startWithExtras are read back.
        if (!handleDeepLink(getIntent(), false) && getIntent() != null) {
            outlet = getIntent().getParcelableExtra("outlet");
            source = getIntent().getStringExtra("source");
            recommendationId = getIntent().getStringExtra("recommendationId");
            parentActivity = getIntent().getStringExtra("parentActivity");
        }

        setupToolbar();
        showDefaultToolbar();
        // Runs after the extras are read because it needs parentActivity.
        setBackNavigation(this,parentActivity);
        showLoadingBackButton();

        // A deep-link outlet carries only its id here, so its name and other fields may be empty
        // until loadOutlet returns.
        if (outlet != null) {
            setToolbarTitle(outlet.getName());
            outletRepository = PaprikaApi.getRepository(OutletRepository.class);
            // Held in a final local so the offset listener below can fade it.
            final TextView toolbarTitle = (TextView) getToolbar().findViewById(R.id.paprika_toolbar_title);
            toolbarLeftButton = (ImageButton) getToolbar().findViewById(R.id.paprika_toolbar_button_left);
            toolbarRightButton = (ImageButton) getToolbar().findViewById(R.id.paprika_toolbar_button_right);

            whiteColor = ContextCompat.getColor(this, R.color.white);
            toolbarItemColor = ContextCompat.getColor(this, R.color.paprika_toolbar_item_color);

            // List settings and item decorations are set once here rather than in showOutlet,
            // which runs again after each load; adding a decoration there would stack another
            // spacing on every render.
            outletBannerList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            outletBannerList.setNestedScrollingEnabled(false);
            outletBannerList.addItemDecoration(new LastItemSpacingDecoration(16, PaprikaApi.getContext()));
            galleryView.addItemDecoration(new GridSpacingDecoration(4, getResources().getDimensionPixelSize(R.dimen.margin_8), false, 0));
            // First render with outletLoaded still false: fields from the passed outlet are filled
            // in, but empty sections are not hidden, no map or share button is added and the
            // loading view stays over the content.
            showOutlet(outlet);
            appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
                @Override
                public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
                    // The offset runs from 0 when fully expanded to minus the total scroll range
                    // when collapsed. With a range of 400 and an offset of -100, percentScroll is
                    // 0.25, so the toolbar title fades in as the header collapses.
                    float totalScroll = (float) Math.abs(i);
                    float percentScroll = totalScroll / appBarLayout.getTotalScrollRange();
                    toolbarTitle.setAlpha(percentScroll);
                    appBarExpanded = percentScroll == 0;
                }
            });
            loadingView.setErrorClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retry after an error: the loading view is reset and the whole load,
                    // including the signed-in merge request, runs again.
                    loadingView.reset();
                    loadOutlet();
                }
            });
        } else {
            // Without an outlet from extras or a deep link there is nothing to show, so the screen
            // closes.
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleDeepLink(intent, true);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // On the first start currentUser is null: a signed-in user makes this branch run, a
        // signed-out user skips it, and either way outletLoaded is still false so the load below
        // runs.
        if (currentUser != getCurrentUser()) {
            outletLoaded = false;
            currentUser = getCurrentUser();
        }

        // Passing !outletLoaded rebuilds the related-outlet adapter whenever a reload is about to
        // happen, so related results follow the new user; otherwise the existing adapter is kept.
        setupRelatedOutlets(!outletLoaded);
        if (!outletLoaded) {
            loadOutlet();
        }
    }

    /**
     * Two URI shapes are accepted: scheme "paprika" with host "outlets" and the id as the first
     * path segment, or any URI whose path starts with "outlet" followed by the id, so path
     * /outlet/42 gives id 42. Returns true when a link was consumed. With launchNow the outlet
     * opens in a new screen; otherwise outlet and source are stored in the fields for onCreate to
     * use.
     */
    private boolean handleDeepLink(Intent intent, boolean launchNow) {
        Uri data = intent.getData();

        if (data != null && data.getScheme().equals("paprika") && data.getHost().equals("outlets")) {
            // A matching scheme and host with no path segment ends in false; the second shape is
            // not tried for it.
            if (!data.getPathSegments().isEmpty() && data.getPathSegments().get(0) != null) {
                Outlet outlet = new Outlet();
                outlet.setId(data.getPathSegments().get(0));
                // A source extra on the link's intent wins over the generic deep-link source
                // string.
                String source = intent.hasExtra("source")
                        ? intent.getStringExtra("source")
                        : getString(R.string.track_property_show_outlet_source_deep_link);

                if (launchNow) {
                    start(this, outlet, source);
                } else {
                    this.outlet = outlet;
                    this.source = source;
                }

                // The data is cleared on the activity's own intent so the same link is not handled
                // twice through getIntent().
                getIntent().setData(null);
                return true;
            }
        } else if (data != null && data.getPathSegments().size() > 1 && data.getPathSegments().get(0).equals("outlet")) {
            Outlet outlet = new Outlet();
            outlet.setId(data.getPathSegments().get(1));

            String source = intent.hasExtra("source")
                    ? intent.getStringExtra("source")
                    : getString(R.string.track_property_show_outlet_source_deep_link);

            if (launchNow) {
                start(this, outlet, source);
            } else {
                this.outlet = outlet;
                this.source = source;
            }

            getIntent().setData(null);
            return true;
        }

        return false;
    }

    /**
     * Adds the share toolbar item only when both name and slug are present; the toolbar title is
     * set whenever the name is. showOutlet calls this only after the full load.
     */
    private void setupShareButton(final Outlet outlet) {
        if (outlet.getName() != null) {
            if (outlet.getSlug() != null) {
                addToolbarItem(1, ContextCompat.getDrawable(this, R.drawable.icon_outlet_share), new
                        View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The share is logged with the outlet name before the chooser
                                // opens, so the event is recorded even if the user backs out of
                                // the chooser.
                                HashMap<String, Object> properties = new HashMap<>();
                                properties.put("Outlet", outlet.getName());
                                Analytics.logEventWithProperties(
                                        getString(R.string.track_event_share_outlet),
                                        properties,
                                        Analytics.Type.MIXPANEL);

                                String shareBody = "Check out " + outlet.getName() + "! " + "www.outlets" +
                                        ".example/outlet/" + outlet.getSlug();

                                // A plain-text ACTION_SEND wrapped in a chooser lets the user pick
                                // any app that accepts shared text.
                                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                                sharingIntent.setType("text/plain");
                                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                                startActivity(Intent.createChooser(sharingIntent, getString(R.string.share_to)));
                            }
                        });  

            }
            setToolbarTitle(outlet.getName());
        }
    }

    private void loadOutlet() {
        // Content is hidden and the loading view reset so only the loading state shows while the
        // request runs.
        contentView.setVisibility(View.GONE);
        loadingView.reset();

        // When a user is signed in, a second request fetches data that mergePointsPercentage folds
        // into this outlet before it is shown, and only while isLoggedIn() holds. Without a user,
        // the outlet is shown directly.
        outletCall = outletRepository.get(outlet.getId());
        // The callback's outlet parameter is the fetched outlet and shadows the field, which still
        // holds the earlier outlet with the same id until showOutlet replaces it.
        outletCall.enqueue(new PaprikaSimpleCallback<Outlet>() {
            @Override
            public void onSuccess(Call<Result<Outlet>> call, Response<Result<Outlet>> response, Result<Outlet> result, final Outlet outlet) {
                if (getCurrentUser() != null) {
                    if (outletService == null) {
                        outletService = new OutletLoader();
                    }

                    outletService.loadOutlet(outlet, new PaprikaSimpleCallback<List<Outlet>>() {
                        @Override
                        public void onSuccess(Call<Result<List<Outlet>>> call, Response<Result<List<Outlet>>> response, Result<List<Outlet>> result, List<Outlet> data) {
                            Outlet mOutlet = outletService.mergePointsPercentage(outlet, data);
                            if(isLoggedIn()){

                                // outletLoaded must be set before showOutlet runs, because
                                // showOutlet reads it to do the full render rather than the
                                // partial one.
                                outletLoaded = true;

                                // The view is recorded with the field outlet, which at this point
                                // has the same id as the fetched one.
                                recordOutletView();

                                setupToolbar();

                                setToolbarTitle(mOutlet.getName());
                                showOutlet(mOutlet);
                            }

                        }

                        // No content changes nothing: content stays hidden behind the loading
                        // view.
                        @Override
                        public void onNoContent(Call<Result<List<Outlet>>> call, Response<Result<List<Outlet>>> response) {

                        }

                        @Override
                        public void onFailure(Call<Result<List<Outlet>>> call, ApiError error) {
                            // If the merge request fails the fetched outlet is not shown at all;
                            // content stays hidden and the error goes to the loading view, whose
                            // error click retries the load.
                            contentView.setVisibility(View.GONE);
                            showOutletLoadApiError(error);
                        }

                        @Override
                        public void onFailed(Call<Result<List<Outlet>>> call, Throwable t) {
                            contentView.setVisibility(View.GONE);
                            showError(t);
                        }
                    });
                }else{

                    // Signed-out path: no merge request is made, so the fetched outlet is shown as
                    // returned.
                    outletLoaded = true;

                    recordOutletView();

                    setupToolbar();

                    setToolbarTitle(outlet.getName());
                    showOutlet(outlet);
                }
            }

            @Override
            public void onNoContent(Call<Result<Outlet>> call, Response<Result<Outlet>> response) {

            }

            @Override
            public void onFailure(Call<Result<Outlet>> call, ApiError error) {
                contentView.setVisibility(View.GONE);
                showOutletLoadApiError(error);
            }

            @Override
            public void onFailed(Call<Result<Outlet>> call, Throwable t) {
                contentView.setVisibility(View.GONE);
                showError(t);
            }
        });
    }

    /**
     * Renders an outlet into every section. The field is replaced first so click listeners and
     * initLayout read this outlet. It runs twice per load, once from onCreate with the partial
     * outlet and again when the full load succeeds, and each section method checks outletLoaded
     * itself where that matters.
     */
    private void showOutlet(final Outlet outlet) {
        this.outlet = outlet;

        initLayout();
        
        showOutletInfo(outlet);
        showPhoneNumbers(outlet);
        showDescriptionAndSchedules(outlet);
        showGallery(outlet);
        showMap(outlet);
        showTerms(outlet);


        // The pay button follows the outlet's flag on every render; a tap without a signed-in user
        // opens the onboarding dialog instead of the payment check.
        if (outlet.isShowPayButton()) {
            getCashbackShadowView.setVisibility(View.VISIBLE);
            getCashbackView.setVisibility(View.VISIBLE);
            getCashbackView.setText(getString(R.string.pay));
            getCashbackView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getCurrentUser() != null) {
                        startPayment();
                    } else {
                        showDialogWithOnboarding(
                                ShowOutletActivity.this,
                                getText(R.string.login_to_scan),
                                getString(R.string.track_property_onboarding_source_show_outlet_scan));
                    }
                }
            });
        } else {
            getCashbackShadowView.setVisibility(View.GONE);
            getCashbackView.setVisibility(View.GONE);
        }


        // Only after the full load: content is revealed and the loading view fades to transparent
        // over 300 ms, switching to its content state when the animation ends.
        if (outletLoaded) {
            contentView.setVisibility(View.VISIBLE);
            loadingView.animate().alpha(0).setDuration(300).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    loadingView.showContent();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            setupShareButton(outlet);
        }

        // Banners are fetched only while no result is cached; a cached result is simply shown
        // again.
        if (bannerResult == null) {
            bannerCall = outletRepository.getOutletBanners(outlet.getId());
            bannerCall.enqueue(new ApiCallback<BannerResult, List<Banner>>() {
                @Override
                public void onSuccess(Call<BannerResult> call, Response<BannerResult> response, BannerResult result, List<Banner> data) {
                    // The result is cached before showing, because showPromoBanners reads it from
                    // the field.
                    bannerResult = result;
                    showPromoBanners();
                }

                @Override
                public void onNoContent(Call<BannerResult> call, Response<BannerResult> response) {
                    promoContainerView.setVisibility(View.GONE);
                }

                @Override
                public void onFailure(Call<BannerResult> call, ApiError error) {
                    promoContainerView.setVisibility(View.GONE);
                }

                @Override
                public void onFailed(Call<BannerResult> call, Throwable t) {
                    promoContainerView.setVisibility(View.GONE);
                }
            });
        } else {
            showPromoBanners();
        }

        // Each render scrolls back to the top. The scroll listener is set rather than added, so
        // repeated renders keep a single one; every scroll rechecks banner tracking and related
        // impressions.
        scrollView.smoothScrollTo(0, 0);
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView view, int x, int y, int oX, int oY) {
                updateBannerVisibility();
                updateRelatedImpressions();
            }
        });
    }

    /**
     * Load errors replace the loading view only before the first full load; after that, errors are
     * dropped and the shown content stays.
     */
    public void showOutletLoadApiError(ApiError error) {
        if (!outletLoaded) {
            loadingView.showError(ErrorMessages.getErrorMessage(this, error), 1);
        }
    }

    public void showError(Throwable t) {
        if (!outletLoaded) {
            loadingView.showError(ErrorMessages.getErrorMessage(this, t), 0);
        }
    }

    /**
     * Records a view of the current outlet with the recommendation id, which may be null. The
     * response is not used: every callback is empty, so a failure leaves the screen as it is.
     */
    private void recordOutletView() {


        outletRepository.viewOutlet(outlet.getId(), recommendationId).enqueue(new PaprikaSimpleCallback
                <StatusResponse>() {
            @Override
            public void onSuccess(Call<Result<StatusResponse>> call, Response<Result<StatusResponse>> response, Result<StatusResponse> result, StatusResponse data) {

            }

            @Override
            public void onNoContent(Call<Result<StatusResponse>> call, Response<Result<StatusResponse>> response) {

            }

            @Override
            public void onFailure(Call<Result<StatusResponse>> call, ApiError error) {

            }

            @Override
            public void onFailed(Call<Result<StatusResponse>> call, Throwable t) {

            }
        });
    }

    /**
     * Creates the related-outlet adapter for the current outlet id and starts its query, either
     * when none exists or when forceReload is true. The outlet field must be non-null here because
     * its id keys the query.
     */
    private void setupRelatedOutlets(boolean forceReload) {
        if (relatedOutletAdapter == null || forceReload) {
            relatedOutletAdapter = new RelatedOutletsAdapter(this, Glide.with(this), outlet.getId());

            LinearLayoutManager layoutManager = new LinearLayoutManager(this);

            relatedOutletList.setLayoutManager(layoutManager);
            relatedOutletList.setNestedScrollingEnabled(false);
            relatedOutletList.setHasFixedSize(true);

            relatedOutletAdapter.setItemClickListener(new PaprikaApiRecyclerAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(PaprikaObjectInterface object) {
                    // Tapping a related outlet opens another outlet screen tagged with the
                    // related-outlet source, forwarding parentActivity only when one is set.
                    Outlet outlet = (Outlet) object;
                    if (parentActivity == null||parentActivity.isEmpty()) {
                        start(
                                ShowOutletActivity.this,
                                outlet,
                                getString(R.string.track_property_show_outlet_source_related_outlet));
                    } else {
                        start(
                                ShowOutletActivity.this,
                                outlet,
                                getString(R.string.track_property_show_outlet_source_related_outlet),
                                parentActivity);

                    }
                }
            });
            relatedOutletList.addOnScrollListener( new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }
            });
            relatedOutletAdapter.addOnQueryLoadListener(new PaprikaApiRecyclerAdapter.OnQueryLoadListener<Outlet>() {
                @Override
                public void onLoading() {

                }

                @Override
                public void onSuccess(List<Outlet> objects) {
                    // An empty result hides the section and gives the container a 24 dp bottom
                    // padding in its place; any results remove that padding.
                    if (objects.isEmpty()) {
                        relatedContainerView.setVisibility(View.GONE);
                        containerView.setPadding(0, 0, 0, (int) DisplayUtils.dpToPx(24, ShowOutletActivity.this));
                    } else {
                        relatedContainerView.setVisibility(View.VISIBLE);
                        containerView.setPadding(0, 0, 0, 0);
                    }
                }

                @Override
                public void onFailure(Throwable t, boolean hasNextPage) {
                    // Only the final failure, with no further page to try, changes visibility, and
                    // then the decision rests on whatever the adapter already holds.
                    if (!hasNextPage) {
                        if (relatedOutletAdapter.isEmpty()) {
                            relatedContainerView.setVisibility(View.GONE);
                            containerView.setPadding(0, 0, 0, (int) DisplayUtils.dpToPx(24, ShowOutletActivity.this));
                        } else {
                            relatedContainerView.setVisibility(View.VISIBLE);
                            containerView.setPadding(0, 0, 0, 0);
                        }
                    }
                }
            });
            relatedOutletAdapter.setOutletResultListener(new BaseHorizontalOutletAdapter
                    .OutletResultListener() {
                @Override
                public void onResult(int total, OutletResult outletResult) {
                    // The section title comes from the header of the query result.
                    relatedOutletTitleView.setText(outletResult.getHeader().getTitle());
                }
            });
            relatedOutletList.setAdapter(relatedOutletAdapter);
            relatedOutletAdapter.loadObjects();
        }

        // When the adapter is kept instead of rebuilt, its stored header title is applied again.
        if (relatedOutletAdapter.getHeader() != null) {
            relatedOutletTitleView.setText(relatedOutletAdapter.getHeader().getTitle());
        }
    }

    /**
     * Builds the opening-hours table. Schedules are sorted by day, 0 for Monday to 6 for Sunday,
     * then by opening time; the list is padded so every day appears, and runs of consecutive days
     * with equal hours become one row. The list passed in is changed in place, and it must not be
     * empty because the padding reads its first and last entries.
     */
    public void showSchedules(List<Schedule> list) {
        schedulesTableView.removeAllViews();
        String range = "";

        Collections.sort(list, new Comparator() {
            public int compare(Object o1, Object o2) {
                return compare((Schedule) o1, (Schedule) o2);
            }

            public int compare(Schedule o1, Schedule o2) {
                // Ordering example: Tuesday 08:00 (day 1) sorts before Tuesday 14:00, and both
                // sort after any Monday entry (day 0).
                int result = o1.getDays() - o2.getDays();

                if (result == 0) {
                    result = o1.getOpenHour().compareTo(o2.getOpenHour());
                }

                return result;
            }
        });
        // Pad missing days so the list covers Monday (0) to Sunday (6)
        for (int i = 0; i < list.get(0).getDays(); i++) {
            // The bound is read again after each insertion, so when the first day is above 0 only
            // Schedule(0) is added here; for a list starting on Wednesday (2) this adds Monday and
            // the gap loop below adds Tuesday.
            list.add(0, new Schedule(i));
        }
        // The start is computed once from the last day, so a list ending on Thursday (3) gets
        // Friday, Saturday and Sunday appended.
        for (int i = list.get(list.size() - 1).getDays() + 1; i <= 6; i++) {
            list.add(new Schedule(i));
        }
        // list.size() is re-read each pass, so a gap wider than one day is filled one day per
        // pass: days [0, 3] become [0, 1, 3] and then [0, 1, 2, 3].
        for (int i = 0; i < list.size(); i++) {
            if (i != list.size() - 1) {
                if (list.get(i + 1).getDays() - list.get(i).getDays() > 1) {
                    list.add(i + 1, new Schedule(list.get(i).getDays() + 1));
                }
            }
        }
        // Consecutive days with the same hours are merged into one row
        boolean initRow = true;
        // initRow is true when the next schedule starts a new row. isToday is cleared at the first
        // day of a row unless that day is today, and any later day of the same row can set it, so
        // a row is highlighted when today falls anywhere in it.
        boolean isToday = false;
        for (Schedule schedule : list) {
            // Calendar numbers Sunday as 1 to Saturday as 7; subtracting 2 gives Monday 0 to
            // Saturday 5, and Sunday's -1 is mapped to 6 to match the schedule day numbering.
            int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 2;
            if (day == -1) {
                day = 6;
            }
            if (schedule.getDays() == day) {
                isToday = true;
            } else {
                if (initRow) {
                    isToday = false;
                }
            }
            // The first day of a row opens the label, for example "Monday"; the closing day is
            // appended with " - " only if the row spans more than one day.
            if (initRow) {
                switch (schedule.getDays()) {
                    case 0:
                        range += getString(R.string.monday);
                        break;
                    case 1:
                        range += getString(R.string.tuesday);
                        break;
                    case 2:
                        range += getString(R.string.wednesday);
                        break;
                    case 3:
                        range += getString(R.string.thursday);
                        break;
                    case 4:
                        range += getString(R.string.friday);
                        break;
                    case 5:
                        range += getString(R.string.saturday);
                        break;
                    case 6:
                        range += getString(R.string.sunday);
                        break;
                }
            }

            // For every entry but the last, the row closes when this day or the next lacks an
            // opening or closing time, so days without hours never merge, not even with each
            // other; two open days merge only when both times compare equal.
            if (list.indexOf(schedule) != list.size() - 1) {
                Schedule _schedule = list.get(list.indexOf(schedule) + 1);
                if (schedule.getOpenHour() == null || schedule.getCloseHour() == null || _schedule.getCloseHour() == null || _schedule.getOpenHour() == null) {
                    if (!initRow) {
                        switch (schedule.getDays()) {
                            case 0:
                                range += " - " + getString(R.string.monday);
                                break;
                            case 1:
                                range += " - " + getString(R.string.tuesday);
                                break;
                            case 2:
                                range += " - " + getString(R.string.wednesday);
                                break;
                            case 3:
                                range += " - " + getString(R.string.thursday);
                                break;
                            case 4:
                                range += " - " + getString(R.string.friday);
                                break;
                            case 5:
                                range += " - " + getString(R.string.saturday);
                                break;
                            case 6:
                                range += " - " + getString(R.string.sunday);
                                break;
                        }
                    }
                    addScheduleRow(schedule, range, false, isToday);
                    range = "";
                    initRow = true;
                } else {
                    // Example: Monday to Friday all 09:00 to 17:00 followed by Saturday 10:00 to
                    // 14:00 keeps initRow false from Monday through Thursday, then closes at
                    // Friday with the label "Monday - Friday".
                    if (schedule.getOpenHour().compareTo(_schedule.getOpenHour()) != 0 || schedule.getCloseHour().compareTo(_schedule.getCloseHour()) != 0) {
                        if (!initRow) {
                            switch (schedule.getDays()) {
                                case 0:
                                    range += " - " + getString(R.string.monday);
                                    break;
                                case 1:
                                    range += " - " + getString(R.string.tuesday);
                                    break;
                                case 2:
                                    range += " - " + getString(R.string.wednesday);
                                    break;
                                case 3:
                                    range += " - " + getString(R.string.thursday);
                                    break;
                                case 4:
                                    range += " - " + getString(R.string.friday);
                                    break;
                                case 5:
                                    range += " - " + getString(R.string.saturday);
                                    break;
                                case 6:
                                    range += " - " + getString(R.string.sunday);
                                    break;
                            }
                        }

                        addScheduleRow(schedule, range, false, isToday);
                        range = "";
                        initRow = true;
                    } else {
                        initRow = false;
                    }
                }
            } else if (list.indexOf(schedule) == list.size() - 1) {
                // The last entry always closes the table, as the final row with no bottom padding.
                if (!initRow) {
                    switch (schedule.getDays()) {
                        case 0:
                            range += " - " + getString(R.string.monday);
                            break;
                        case 1:
                            range += " - " + getString(R.string.tuesday);
                            break;
                        case 2:
                            range += " - " + getString(R.string.wednesday);
                            break;
                        case 3:
                            range += " - " + getString(R.string.thursday);
                            break;
                        case 4:
                            range += " - " + getString(R.string.friday);
                            break;
                        case 5:
                            range += " - " + getString(R.string.saturday);
                            break;
                        case 6:
                            range += " - " + getString(R.string.sunday);
                            break;
                    }
                }
                addScheduleRow(schedule, range, true, isToday);
                range = "";
            }
        }
    }

    /**
     * Adds one table row: the day range with an end margin, then the hours as HH.mm - HH.mm in the
     * current locale, so 09:00 to 17:30 gives "09.00 - 17.30". Missing times show the closed
     * string, a row marked as today is coloured as highlighted, and every row but the last gets a
     * bottom padding.
     */
    public void addScheduleRow(Schedule schedule, String range, boolean end, boolean isToday) {
        TableRow.LayoutParams rowParams = new TableRow.LayoutParams();

        TableRow.LayoutParams hourParams = new TableRow.LayoutParams();
        hourParams.setMargins(0, 0, getResources().getDimensionPixelSize(R.dimen.margin_8), 0);

        StyledTextView hoursView = new StyledTextView(this, R.style.Body, 1);
        Calendar openHour = Calendar.getInstance();
        Calendar closeHour = Calendar.getInstance();
        if (schedule.getCloseHour() != null && schedule.getOpenHour() != null) {
            openHour.setTime(schedule.getOpenHour());
            closeHour.setTime(schedule.getCloseHour());
        } else {
            openHour = null;
            closeHour = null;
        }
        TableRow row = new TableRow(this);

        StyledTextView daysView = new StyledTextView(this, R.style.Body, 1);
        daysView.setText(range);
        row.addView(daysView, hourParams);

        if (openHour != null && closeHour != null) {
            hoursView.setText(String.format(TimeUtils.currentLocale(), "%02d", openHour.get(Calendar.HOUR_OF_DAY))
                    + "." + String.format(TimeUtils.currentLocale(), "%02d", openHour.get(Calendar.MINUTE)) + " - "
                    + String.format(TimeUtils.currentLocale(), "%02d", closeHour.get(Calendar.HOUR_OF_DAY))
                    + "." + String.format(TimeUtils.currentLocale(), "%02d", closeHour.get(Calendar.MINUTE)));
        } else {
            hoursView.setText(getString(R.string.closed));
        }

        if (isToday) {
            daysView.setTextColor(ContextCompat.getColor(this, R.color.highlighted));
            hoursView.setTextColor(ContextCompat.getColor(this, R.color.highlighted));
        }

        row.addView(hoursView, rowParams);

        if (!end) {
            row.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.margin_8));
        }

        schedulesTableView.addView(row);
    }

    /**
     * Offers both numbers as options; each dismisses the dialog and opens the dialer with that
     * number filled in. ACTION_DIAL only prefills the number and needs no call permission.
     */
    private Dialog createPhoneDialog(final String contact1, final String contact2) {
        final ListDialog dialog = new ListDialog(this);
        dialog.addOption(contact1, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + contact1));
                startActivity(intent);
            }
        });

        dialog.addOption(contact2, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + contact2));
                startActivity(intent);
            }
        });

        return dialog;
    }

    /**
     * Only positions 1 and 2 have slots; any other position is ignored, so a third info item is
     * never displayed.
     */
    private void setInfoItem(int position, String label, int iconResId) {
        if (position == 1) {
            leftInfoContainer.setVisibility(View.VISIBLE);
            leftInfoLabel.setText(label);
            leftInfoIcon.setImageResource(iconResId);
        } else if (position == 2) {
            rightInfoContainer.setVisibility(View.VISIBLE);
            rightInfoLabel.setText(label);
            rightInfoIcon.setImageResource(iconResId);
        }
    }

    /**
     * Fills name, address, info chips and distance. Chips are assigned in the order discount,
     * fixed cashback, offers, each taking the next free slot: an outlet with a discount,
     * non-optional cashback and offers shows discount left and cashback right, and the offers chip
     * is dropped. With no chips the whole container is hidden.
     */
    private void showOutletInfo(Outlet outlet) {
        outlet.loadLogo(Glide.with(this), logoView);
        titleView.setText(outlet.getName() != null ? outlet.getName() : "");
        addressView.setText(outlet.getAddress() != null ? outlet.getAddress() : "");

        leftInfoContainer.setVisibility(View.GONE);
        rightInfoContainer.setVisibility(View.GONE);
        int position = 1;
        if (outlet.getDiscountPercentage() > 0) {
            setInfoItem(
                    position,
                    getString(R.string.point_discount, String.valueOf((int) outlet.getDiscountPercentage())),
                    R.drawable.icon_cashback);
            position += 1;
        }

        if (!outlet.isOptionalCashback()) {
            setInfoItem(
                    position,
                    getString(R.string.point_cashback, String.valueOf((int) outlet.getPointsPercentage())),
                    R.drawable.icon_cashback);
            position += 1;
        }

        if (outlet.getAvailableBannerCount() > 0) {
            setInfoItem(
                    position,
                    outlet.getAvailableBannerCount() + " "
                            + getResources().getQuantityString(R.plurals.offer, outlet.getAvailableBannerCount()),
                    R.drawable.icon_offer);
            position += 1;
        }

        if (position == 1) {
            infoContainerView.setVisibility(View.GONE);
        } else {
            infoContainerView.setVisibility(View.VISIBLE);
        }

        // Distance is taken as metres and shown only when location is enabled and the value is not
        // negative. It is converted to kilometres rounded half up to two decimals: 1234.5 m gives
        // 1.2345, shown as 1.23, and 1500 m is shown as 1.50.
        double distance = outlet.getDistance(this);
        if (LocationHelper.isLocationEnabled(ShowOutletActivity.this) && distance >= 0) {
            BigDecimal distanceInKm = new BigDecimal(distance / 1000).setScale(2, BigDecimal.ROUND_HALF_UP);
            distanceView.setText(getString(R.string.kilometer, distanceInKm.toString()));
            distanceContainerView.setVisibility(View.VISIBLE);
        } else {
            distanceContainerView.setVisibility(View.GONE);
        }
    }

    /**
     * A code built from the outlet id by buildQrCode is sent to checkTransaction, and the returned
     * type picks the next screen. Every screen is started with request code 11, which
     * onActivityResult handles.
     */
    private void startPayment() {
        showMessageRes(R.string.loading);

        TransactionRepository transactionRepository = PaprikaApi.getRepository(TransactionRepository.class);
        final String code = TextFormatter.buildQrCode(this.outlet.getId());

        transactionCall = transactionRepository.checkTransaction(code, null, null);
        transactionCall.enqueue(new PaprikaSimpleCallback<TransactionConfirmation>() {
            @Override
            public void onSuccess(Call<Result<TransactionConfirmation>> call, Response<Result<TransactionConfirmation>> response, Result<TransactionConfirmation> result, TransactionConfirmation data) {
                // Redeem opens the redeem payment screen; cashback, offline top-up and QR payment
                // each open their own confirmation screen with the code, the authentication token
                // and the confirmation object as extras.
                if (data.getType().equals(TransactionConfirmation.REDEEM)) {
                    RedeemPaymentMethodActivity.start(ShowOutletActivity.this, 11, code, data.getAuthenticationToken
                            (), data);
                } else {
                    hideLoading();

                    if (data.getType().equals(TransactionConfirmation.CASHBACK)) {
                        Intent intent = new Intent(ShowOutletActivity.this, CashbackConfirmationActivity.class);
                        intent.putExtra("token", code);
                        intent.putExtra("authenticationToken", data.getAuthenticationToken());
                        intent.putExtra("transactionConfirmation", data);
                        startActivityForResult(intent, 11);
                    } else if (data.getType().equals(TransactionConfirmation.TOPUP_OFFLINE)) {
                        Intent intent = new Intent(ShowOutletActivity.this, TopUpOfflineConfirmationActivity.class);
                        intent.putExtra("token", code);
                        intent.putExtra("authenticationToken", data.getAuthenticationToken());
                        intent.putExtra("transactionConfirmation", data);
                        startActivityForResult(intent, 11);
                    } else if (data.getType().equals(TransactionConfirmation.PAYMENT_QR)) {
                        Intent intent = new Intent(ShowOutletActivity.this, InputPaymentAmountActivity.class);
                        intent.putExtra("token", code);
                        intent.putExtra("authenticationToken", data.getAuthenticationToken());
                        intent.putExtra("transactionConfirmation", data);
                        intent.putExtra("source", getString(R.string.track_property_show_qr_payment_amount_source_show_outlet));
                        startActivityForResult(intent, 11);
                    } else {
                        // Any other type is treated as an invalid code and only shows a message.
                        MessageDialog invalidTokenDialog = MessageDialog.create(ShowOutletActivity.this);
                        invalidTokenDialog.setMessage(getString(R.string.show_outlet_token_invalid_msg));
                        invalidTokenDialog.show();
                    }
                }
            }

            @Override
            public void onNoContent(Call<Result<TransactionConfirmation>> call, Response<Result<TransactionConfirmation>> response) {
                hideLoading();

            }

            @Override
            public void onFailure(Call<Result<TransactionConfirmation>> call, ApiError error) {
                hideLoading();
                showApiError(error);
            }

            @Override
            public void onFailed(Call<Result<TransactionConfirmation>> call, Throwable t) {
                hideLoading();
                showThrowableError(t);
            }

            // A cancelled call still hides the loading message.
            @Override
            public void onCanceled(Call<Result<TransactionConfirmation>> call, Throwable t) {
                super.onCanceled(call, t);
                hideLoading();
            }
        });
    }

    /**
     * A null number or one that is "-" after trimming counts as absent: without a first number the
     * call section is hidden, and without an extra number only the first is shown.
     */
    private void showPhoneNumbers(final Outlet outlet) {
        if (outlet.getPhoneNumber() == null || outlet.getPhoneNumber().trim().equals("-")) {
            callContainer.setVisibility(View.GONE);
        } else {
            callContainer.setVisibility(View.VISIBLE);
            firstPhoneNumberVIew.setText(outlet.getPhoneNumber());
            if (outlet.getPhoneNumberExtra() == null || outlet.getPhoneNumberExtra().trim().equals("-")) {
                secondPhoneNumberView.setVisibility(View.GONE);
            } else {
                secondPhoneNumberView.setVisibility(View.VISIBLE);
                secondPhoneNumberView.setText(outlet.getPhoneNumberExtra());
            }
            callView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HashMap<String, Object> properties = new HashMap<>();
                    properties.put("Outlet", outlet.getName());
                    Analytics.logEventWithProperties(getString(R.string.track_event_call_outlet), properties,
                            Analytics.Type.MIXPANEL);

                    // A null or "-" extra number dials the first number directly. Any other value
                    // opens the two-option dialog.
                    if (outlet.getPhoneNumberExtra() == null || outlet.getPhoneNumberExtra().trim().equals("-")) {
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse("tel:" + outlet.getPhoneNumber()));
                        startActivity(intent);
                    } else {
                        createPhoneDialog(outlet.getPhoneNumber(), outlet.getPhoneNumberExtra()).show();
                    }
                }
            });
        }
    }

    /**
     * Empty description and schedule sections are hidden only after the full load, so the partial
     * outlet from the intent does not hide sections the fetched outlet may fill.
     */
    private void showDescriptionAndSchedules(Outlet outlet) {
        if (outlet.getDescription() == null || outlet.getDescription().trim().isEmpty()) {
            if (outletLoaded) {
                descriptionContainer.setVisibility(View.GONE);
            }
        } else {
            descriptionContainer.setVisibility(View.VISIBLE);
            final String description = outlet.getDescription().trim();

            // Descriptions over 16 words are cut to their first 16, after <p> and </p> are
            // replaced by spaces, and followed by a coloured "more" link; tapping it replaces the
            // text with the full description rendered from HTML.
            if (TextFormatter.countWords(description) > 16) {
                String shortDescription = description.replaceAll("<p>", " ").replace("</p>", " ");
                shortDescription = TextFormatter.firstWords(shortDescription, 16);

                SpannableString moreText = TextFormatter.colorize(TextFormatter.makeClickableStyled(getString(R.string.more_ellip), new View
                        .OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        descriptionView.setText(TextFormatter.fromHtml(description));
                    }
                }, true), ContextCompat.getColor(this, R.color
                        .paprika_light_text_color));

                descriptionView.setText(TextUtils.concat(TextFormatter.fromHtml(shortDescription), moreText));
                TextFormatter.enableLinkMovement(descriptionView);
            } else {
                descriptionView.setText(TextFormatter.fromHtml(description));
            }
        }

        if (outlet.getSchedules() == null || outlet.getSchedules().isEmpty()) {
            if (outletLoaded) {
                schedulesTableView.setVisibility(View.GONE);
                schedulesContainerView.setVisibility(View.GONE);
            }
        } else {
            // showSchedules receives the outlet's own list and pads it in place.
            showSchedules(outlet.getSchedules());
            schedulesTableView.setVisibility(View.VISIBLE);
            schedulesContainerView.setVisibility(View.VISIBLE);
        }
    }

    private void showGallery(final Outlet outlet) {
        // Photos are copied into a local list; the click handlers below pass further copies of it
        // to the gallery screens.
        final List<Photo> photos = new ArrayList();

        if (outlet.getPhotos() != null) {
            photos.addAll(outlet.getPhotos());
        }

        if (photos.isEmpty()) {
            if (outletLoaded) {
                galleryContainerView.setVisibility(View.GONE);
            }
        } else {
            galleryContainerView.setVisibility(View.VISIBLE);
            // A four-column grid, matching the four-column spacing decoration added in onCreate.
            GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
            galleryView.setLayoutManager(layoutManager);
            galleryView.setNestedScrollingEnabled(false);
            galleryView.setHasFixedSize(true);

            galleryAdapter = new GalleryAdapter(this, Glide.with(this), photos, true);
            galleryView.setAdapter(galleryAdapter);
            galleryAdapter.setItemClickListener(new GalleryAdapter.OnMoreClickListener() {
                @Override
                public void onItemClick(PaprikaObjectInterface object) {
                    // The tapped photo's index in the list tells the gallery image screen where to
                    // start.
                    Photo photo = (Photo) object;
                    ShowOutletGalleryImageActivity.start(ShowOutletActivity.this, outlet.getName(), new ArrayList(photos),
                            photos.indexOf(photo), getString(R.string.track_property_outlet_photo_source_show_outlet));
                }

                @Override
                public void onMoreClick() {
                    ShowOutletGalleryActivity.start(ShowOutletActivity.this, outlet.getName(), new ArrayList(photos));
                }
            });
            galleryAdapter.loadObjects();
        }
    }

    /**
     * Runs only after the full load. With Play services available a live map fragment is added
     * once; otherwise a static map image is loaded once. Later calls change neither, so the map
     * keeps the first loaded outlet's position.
     */
    private void showMap(final Outlet outlet) {
        if (outletLoaded) {
            if (mapFragment == null && com.google.android.gms.common.GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) ==
                    ConnectionResult.SUCCESS) {
                mapFragment = SupportMapFragment.newInstance();

                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

                transaction.add(R.id.show_outlet_map, mapFragment);
                transaction.commit();

                mapFragment.getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        LatLng outletLatLng = new LatLng(outlet.getLatitude(), outlet.getLongitude());

                        googleMap.addMarker(new MarkerOptions().position(outletLatLng).title(outlet.getName()));
                        // Zoom 16 centred on the outlet with a titled marker; gestures and the map
                        // toolbar are off so the small map acts as a button that opens the map
                        // screen.
                        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(outletLatLng, 16));

                        googleMap.getUiSettings().setMapToolbarEnabled(false);
                        googleMap.getUiSettings().setAllGesturesEnabled(false);

                        googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                            @Override
                            public void onMapClick(LatLng latLng) {
                                ShowOutletMapActivity.start(ShowOutletActivity.this, outlet);
                            }
                        });

                        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                            @Override
                            public boolean onMarkerClick(Marker marker) {
                                ShowOutletMapActivity.start(ShowOutletActivity.this, outlet);
                                // Returning false lets the map's default marker handling run after
                                // the map screen is started.
                                return false;
                            }
                        });
                    }
                });

                mapView.setVisibility(View.VISIBLE);
                mapImageView.setVisibility(View.GONE);
            } else if (mapFragment == null && mapImageUrl == null) {
                // Static map request centred on the outlet with a marker at the same point, zoom
                // 18 and a 600 by 400 image; tapping it opens the map screen.
                mapImageUrl = "http://maps.google.com/maps/api/staticmap?center=" +
                        outlet.getLatitude() + "," + outlet.getLongitude() + "&markers=" + outlet.getLatitude() + "," +
                        outlet.getLongitude() + "&zoom=18&size=600x400";
                Glide.with(this).load(mapImageUrl).into(mapImageView);
                mapImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ShowOutletMapActivity.start(ShowOutletActivity.this, outlet);
                    }
                });

                mapImageView.setVisibility(View.VISIBLE);
                mapView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Lists each term as a row with a 6 dp dot and the text. Old rows are removed first so a
     * second render does not duplicate them; rows after the first get a top margin through
     * rowLayoutParams.
     */
    private void showTerms(Outlet outlet) {
        if (outlet.getTerms() != null && outlet.getTerms().size() > 0) {
            termsContainer.setVisibility(View.VISIBLE);
            otherTermsView.removeAllViews();

            TableLayout.LayoutParams rowLayoutParams = new TableLayout.LayoutParams(-1, -2);
            rowLayoutParams.setMargins(0, getResources().getDimensionPixelSize(R.dimen.text_margin_8), 0, 0);

            TableRow.LayoutParams dotLayoutParams = new TableRow.LayoutParams((int) DisplayUtils.dpToPx
                    (6.0f, this), (int) DisplayUtils.dpToPx(6.0f, this));
            dotLayoutParams.setMargins(0, (int) DisplayUtils.dpToPx(8.0f, this), (int) DisplayUtils.dpToPx(8.0f, this), 0);

            for (String term : outlet.getTerms()) {
                TableRow row = new TableRow(this);
                View dotView = new View(this);
                ViewUtils.setBackgroundCompat(dotView, ContextCompat.getDrawable(PaprikaApi.getContext(),
                        R.drawable.round_background));

                StyledTextView textView = new StyledTextView(this, R.style.Body, 1);
                textView.setText(term);

                row.addView(dotView, dotLayoutParams);
                row.addView(textView);
                otherTermsView.addView(row);
                if (outlet.getTerms().indexOf(term) != 0) {
                    row.setLayoutParams(rowLayoutParams);
                }
            }
        }
    }

    /**
     * Shows cached banners, hiding the section when there are none. The header sets the title and
     * a badge that appears only for counts above zero. The adapter is created once from the first
     * data and reused; its saved scroll state is restored after attaching, and each scroll state
     * change stores the new layout state.
     */
    private void showPromoBanners() {
        if (bannerResult == null || bannerResult.getData() == null || bannerResult.getData().isEmpty()) {
            promoContainerView.setVisibility(View.GONE);
        } else {
            promoContainerView.setVisibility(View.VISIBLE);

            if (bannerResult.getHeader() != null) {
                offerHeaderView.setText(bannerResult.getHeader().getTitle());

                if (bannerResult.getHeader().getBadge() > 0) {
                    badgeCountView.setVisibility(View.VISIBLE);
                    badgeCountView.setText(String.valueOf(bannerResult.getHeader().getBadge()));
                } else {
                    badgeCountView.setVisibility(View.GONE);
                }
            } else {
                badgeCountView.setVisibility(View.GONE);
            }

            if (bannerAdapter == null) {
                bannerAdapter = new BannerHeaderAdapter(this, Glide.with(this), (List<Banner>) bannerResult.getData(),
                        true);
            }
            outletBannerList.setAdapter(bannerAdapter);
            bannerAdapter.restoreScrollState(outletBannerList);
            bannerAdapter.setItemClickListener(new PaprikaApiRecyclerAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(PaprikaObjectInterface object) {
                    ShowBannerActivity.startWithBanner(
                            ShowOutletActivity.this,
                            (Banner) object,
                            getString(R.string.track_property_show_offer_source_show_outlet));
                }
            });
            outletBannerList.addOnScrollListener( new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    bannerAdapter.setLayoutState(recyclerView.getLayoutManager().onSaveInstanceState());
                }
            });
            bannerAdapter.loadObjects();
        }
    }

    /**
     * Banner impressions are tracked only while the banner list lies fully inside the scroll view
     * on screen. Example: a scroll view from 100 to 1100 and a 300 px list starting at 900 ends at
     * 1200, past the bottom, so tracking is off.
     */
    private void updateBannerVisibility() {
        if (bannerAdapter != null) {
            int[] bannerLocation = new int[2];
            outletBannerList.getLocationOnScreen(bannerLocation);

            int[] dataLocation = new int[2];
            scrollView.getLocationOnScreen(dataLocation);

            int windowTop = dataLocation[1];
            int bannerTop = bannerLocation[1];
            int bannerBottom = bannerTop + outletBannerList.getHeight();
            int windowBottom = dataLocation[1] + scrollView.getHeight();

            bannerAdapter.setTrackingEnabled(!(bannerTop < windowTop || bannerBottom > windowBottom));
        }
    }

    /**
     * Refreshes the related outlets' bounds, then passes the list top and the visible window to
     * the adapter, but only when the list top is at or below the window top.
     */
    public void updateRelatedImpressions() {
        if (relatedOutletAdapter != null) {
            int[] relatedLocation = new int[2];
            relatedOutletList.getLocationOnScreen(relatedLocation);

            int[] windowLocation = new int[2];
            scrollView.getLocationOnScreen(windowLocation);

            int windowTop = windowLocation[1];
            int relatedTop = relatedLocation[1];
            int windowBottom = windowLocation[1] + scrollView.getHeight();

            updateRelatedOutletBounds(relatedOutletAdapter.getObjects());

            if (relatedTop >= windowTop) {
                relatedOutletAdapter.addKeysInRange(relatedTop, windowTop, windowBottom);

            }

        }
    }

    /**
     * Splits the list height evenly among the loaded outlets and stores each id's slice: a 900 px
     * list with 3 outlets gives 0-300, 300-600 and 600-900. It needs a laid-out list with height
     * above zero and runs once per load, since setLoaded(false) blocks it until isLoaded() is true
     * again.
     */
    private void updateRelatedOutletBounds(List<Outlet> outlets) {
        if (relatedOutletAdapter.isLoaded() && relatedOutletList.getHeight() > 0) {
            relatedOutletAdapter.getRanges().clear();

            if (outlets != null && !outlets.isEmpty()) {
                int height = relatedOutletList.getHeight() / outlets.size();

                for (Outlet outlet : outlets) {
                    int index = outlets.indexOf(outlet);
                    relatedOutletAdapter.putRange(outlet.getId(), height * index, height * (index + 1));
                }
            }
            relatedOutletAdapter.setLoaded(false);
        }
    }

    /**
     * Seen banner and related-outlet ids are saved on every pause and cleared only when saving
     * succeeds, so ids from a failed save are sent again on the next pause.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (bannerAdapter != null) {
            BannerImpression.saveImpression(
                    new BannerImpression(
                            getString(R.string.impression_banners_show_outlet),
                            bannerAdapter.getImpressionIds()),
                    new BannerImpression.OnSaveImpressionCallback() {
                        @Override
                        public void onSuccess() {
                            bannerAdapter.clearImpressionIds();
                        }
                    });
        }

        if (relatedOutletAdapter != null) {
            Impression.saveImpression(
                    new Impression(
                            getString(R.string.impression_outlets_related),
                            relatedOutletAdapter.getSeenOutletIds()),
                    new Impression.OnSaveImpressionCallback() {
                        @Override
                        public void onSuccess() {
                            relatedOutletAdapter.clearSeenOutletIds();
                        }
                    });
        }
    }

    /**
     * Logs the screen event with outlet name and source only once the full load is done; since
     * both showOutlet and onResume call it, the event is logged on each full render and on each
     * resume after that.
     */
    @Override
    public void initLayout() {
        if (outletLoaded) {
            HashMap<String, Object> properties = new HashMap<>();
            properties.put("Outlet", outlet.getName());
            properties.put("Source", source);
            Analytics.logEventWithProperties(getString(R.string.track_screen_show_outlet), properties,
                    getAnalyticsType());
        }
    }

    /**
     * Rechecks impression visibility on resume, since the scroll listener only fires while
     * scrolling.
     */
    @Override
    public void onResume() {
        super.onResume();

        initLayout();
        updateBannerVisibility();
        updateRelatedImpressions();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pending outlet, banner and payment check requests are cancelled so their callbacks
        // don't touch views after destroy.
        cancelCall(outletCall);
        cancelCall(bannerCall);
        cancelCall(transactionCall);
    }

    /**
     * Request code 11 is shared by every payment screen started from startPayment; a successful
     * result opens the main screen's transaction tab.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 11) {
            if (resultCode == RESULT_OK) {
                MainActivity.openTransactionTab(this, true);
            }
        }
    }

    @Override
    protected void onIncomingNotification(Context context, Intent intent) {
        super.onIncomingNotification(context, intent);

        // A notification whose additionalData JSON has a notification_type equal to
        // transactionSource sends a local broadcast asking for a balance reload, but only for a
        // signed-in user. Malformed JSON or any other error is logged and not rethrown.
        if (intent.hasExtra("additionalData")) {
            try {
                JSONObject additionalData = new JSONObject(intent.getStringExtra("additionalData"));
                if (additionalData.has("notification_type")
                        && additionalData.getString("notification_type").equals(transactionSource)) {
                    if (getCurrentUser() != null) {
                        Intent balanceIntent = new Intent(getString(R.string
                                .broadcast_action_reload_balance));
                        LocalBroadcastManager.getInstance(ShowOutletActivity.this).sendBroadcast(balanceIntent);
                    }
                }
            } catch (Throwable throwable) {
                Crashlytics.logException(throwable);
            }
        }
    }
}
