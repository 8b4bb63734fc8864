/*
 * Shows one offer, called a banner here, and lets the user set a reminder for it, share it, or
 * start paying for it. The banner id and tracking source come from intent extras or from a deep
 * link. fetchBanner sends the banner request and, for a signed-in user, the status request, and
 * they run in parallel; whichever reply arrives last passes isBannerReady and calls bindBanner.
 * bindBanner fills every section and starts countdown timers, which later re-run updatePeriod and
 * updateApplyState as the start or end time passes. onPause cancels the timers and pending calls
 * and saves the scroll position. onResume restores the scroll and either rebinds the cached data
 * or reloads it.
 */
package id.paprika.paprika;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.percent.PercentFrameLayout;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.appsflyer.AppsFlyerLib;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;

import id.paprika.paprika.adapter.query.GalleryAdapter;
import id.paprika.paprika.adapter.query.ShowBannerOutletsAdapter;
import id.paprika.paprika.adapter.query.VoucherItemAdapter;
import id.paprika.paprika.api.PaprikaApi;
import id.paprika.paprika.api.PaprikaApiRecyclerAdapter;
import id.paprika.paprika.api.PaprikaSimpleCallback;
import id.paprika.paprika.api.exception.ApiError;
import id.paprika.paprika.api.model.Banner;
import id.paprika.paprika.api.model.BannerStatus;
import id.paprika.paprika.api.model.OfferItem;
import id.paprika.paprika.api.model.Outlet;
import id.paprika.paprika.api.model.PaprikaObjectInterface;
import id.paprika.paprika.api.model.Photo;
import id.paprika.paprika.api.model.StatusResponse;
import id.paprika.paprika.api.model.TransactionConfirmation;
import id.paprika.paprika.api.model.UnclaimedOffer;
import id.paprika.paprika.api.model.User;
import id.paprika.paprika.api.model.Voucher;
import id.paprika.paprika.api.model.VoucherItem;
import id.paprika.paprika.api.model.result.Result;
import id.paprika.paprika.api.repository.BannerRepository;
import id.paprika.paprika.api.repository.TransactionRepository;
import id.paprika.paprika.base.BaseActivity;
import id.paprika.paprika.helper.BottomSpacingDecoration;
import id.paprika.paprika.helper.DisplayUtils;
import id.paprika.paprika.helper.DividerDecoration;
import id.paprika.paprika.helper.GridSpacingDecoration;
import id.paprika.paprika.helper.PermissionHelper;
import id.paprika.paprika.helper.TextFormatter;
import id.paprika.paprika.helper.TimeUtils;
import id.paprika.paprika.helper.ViewUtils;
import id.paprika.paprika.service.Analytics;
import id.paprika.paprika.view.CustomDialog;
import id.paprika.paprika.view.LoadingView;
import id.paprika.paprika.view.MessageDialog;
import id.paprika.paprika.view.ReminderOnDialog;
import id.paprika.paprika.view.ShowcaseBuilder;
import id.paprika.paprika.view.StyledTextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.toptas.fancyshowcase.FocusShape;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Most views are bound by ButterKnife in onCreate. The toolbar buttons are looked up by id because
 * setupToolbar adds them.
 */
public class ShowBannerActivity extends BaseActivity {

    /**
     * Id sent with every request in this screen. onCreate sets it from a deep link if there is
     * one, and otherwise from the "bannerId" extra.
     */
    private String bannerId;
    /**
     * Filled by the banner callback. bindBanner and most click handlers read it without a null
     * check, so they must run only after isBannerReady is true.
     */
    private Banner banner;
    /**
     * Per-user status. It stays null for a guest, whose status request is never sent, so every
     * reader guards it with a null check or a BannerStatus.has… helper.
     */
    private BannerStatus bannerStatus;
    /**
     * Flag set when the banner reply arrives. It is kept apart from the field above so readiness
     * does not depend on the order of the replies.
     */
    private boolean bannerLoaded;
    /**
     * Flag set when the status reply arrives, or set at once for a guest. A null bannerStatus
     * therefore still counts as loaded.
     */
    private boolean bannerStatusLoaded;
    /**
     * Sent to viewBanner in recordView. It is only set when startWithExtras is given a non-null
     * value and no deep link was handled.
     */
    private String recommendationId;
    /**
     * Style mode passed to each StyledTextView that bindTerms creates.
     */
    public final int mode = 1;
    /**
     * Request code handed to OfferPaymentMethodActivity.startPaymentMethod when a claim is
     * confirmed.
     */
    private final int paymentRequestCode = 11;
    private String source;
    /**
     * Collapse fraction of the app bar: 0 when fully expanded and 1 when fully collapsed.
     * updateReminderIcon reads it so the reminder icon matches the other toolbar icons.
     */
    private float scrollRatio;
    /**
     * Kept so bindBanner can remove the listener from the previous bind before it adds a new one.
     */
    private AppBarLayout.OnOffsetChangedListener offsetChangedListener;

    private ImageButton toolbarLeftButton;
    private ImageButton reminderIcon;
    private FrameLayout reminderButtonContainer;
    private ImageButton toolbarRightIcon;
    private FrameLayout toolbarRightButton;
    /**
     * Whether the reminder is on. It is loaded from the status and flipped locally on each
     * reminder click, without waiting for the server.
     */
    private boolean loved = false;

    private String bannerName;
    /**
     * Icon tint while the app bar is fully expanded over the image.
     */
    private int defaultIconColor;
    /**
     * Icon tint once the app bar has moved away from the fully expanded position.
     */
    private int activeIconColor;

    @BindView(R.id.show_banner_coordinator_layout) protected CoordinatorLayout coordinatorView;
    @BindView(R.id.show_banner_app_bar) protected AppBarLayout appBarLayout;
    @BindView(R.id.toolbar) protected Toolbar toolbar;

    @BindView(R.id.scroll_view) protected NestedScrollView scrollView;
    @BindView(R.id.show_banner_action_button) protected FrameLayout actionButton;

    @BindView(R.id.show_banner_image_container) protected PercentFrameLayout imageContainer;
    @BindView(R.id.show_banner_image) protected ImageView imageView;

    @BindView(R.id.show_banner_name) protected TextView nameView;
    @BindView(R.id.show_banner_purchase_container) protected View purchasedOfferContainer;
    @BindView(R.id.show_banner_purchase_header) protected TextView purchasedOfferHeaderView;
    @BindView(R.id.show_banner_purchase_detail) protected TextView purchasedOfferDetailView;
    @BindView(R.id.show_banner_purchase_total) protected TextView purchasedOfferTotalView;

    @BindView(R.id.show_banner_photos_container) protected View photosContainer;
    @BindView(R.id.show_banner_photos) protected RecyclerView photosView;

    @BindView(R.id.show_banner_container) protected View contentContainer;

    @BindView(R.id.show_banner_detail_container) protected View detailContainerView;
    @BindView(R.id.show_banner_detail) protected TextView detailView;

    @BindView(R.id.show_banner_terms_container) protected View termsContainerView;
    @BindView(R.id.show_banner_terms) protected TableLayout termsView;
    @BindView(R.id.show_banner_starts_in_container) protected View startsInContainer;
    @BindView(R.id.show_banner_starts_in) protected TextView startsInView;

    @BindView(R.id.show_banner_info_container) protected View infoContainerView;
    @BindView(R.id.show_banner_info_header) protected TextView infoHeaderView;
    @BindView(R.id.show_banner_info) protected TextView infoView;

    @BindView(R.id.show_banner_voucher_items_container) protected View voucherItemsContainerView;
    @BindView(R.id.show_banner_voucher_items_container_header) protected TextView voucherItemsContainerViewHeader;
    @BindView(R.id.show_banner_voucher_items) protected RecyclerView voucherItemsView;
    /**
     * Created on the first bindVoucherItems after a reload and reused on later rebinds, so the
     * user's chosen quantities survive onResume. reloadBanner sets it to null.
     */
    private VoucherItemAdapter voucherItemAdapter;
    /**
     * Sum of the selected quantities over all items, kept in step by the adapter listener and
     * reset to 0 by reloadBanner.
     */
    private int selectedItemCount;
    /**
     * Sum of quantity times price over the selected items. It is a double because it is built from
     * the item prices.
     */
    private double selectedTotal;

    @BindView(R.id.show_banner_buttons_container) protected LinearLayout buttonsContainer;
    @BindView(R.id.show_banner_apply_voucher) protected Button applyVoucherView;
    @BindView(R.id.show_banner_apply_voucher_progress) protected ProgressBar applyVoucherProgress;
    /**
     * Counts down to the end time, for offers inside their countdown window. updatePeriod creates
     * it.
     */
    private CountDownTimer endCountdown;
    /**
     * Counts down to the start time of an offer that has not started yet. updateApplyState creates
     * it.
     */
    private CountDownTimer startCountdown;

    @BindView(R.id.show_banner_period_header) protected TextView periodHeader;
    @BindView(R.id.show_banner_period) protected TextView periodView;

    @BindView(R.id.show_banner_transaction_count_container) protected LinearLayout transactionCountContainer;
    @BindView(R.id.show_banner_transaction_count) protected TextView transactionCountView;

    @BindView(R.id.show_banner_extra_note_container) protected View extraNoteContainer;
    @BindView(R.id.show_banner_extra_note_header) protected TextView extraNoteHeader;
    @BindView(R.id.show_banner_extra_note) protected TextView extraNoteView;

    @BindView(R.id.show_banner_item_count) protected TextView itemCountView;
    @BindView(R.id.show_banner_item_total) protected TextView itemTotalView;

    @BindView(R.id.show_banner_outlets_container) protected View outletsContainer;
    @BindView(R.id.show_banner_outlets) protected RecyclerView outletsView;
    private ShowBannerOutletsAdapter outletsAdapter;

    @BindView(R.id.show_banner_loading_view) protected LoadingView loadingView;

    /**
     * True from the start of fetchBanner until the first failure. showError checks it so that only
     * one failure per load changes the screen.
     */
    private boolean loading;

    /**
     * Pending requests, kept so that onPause and showError can cancel them.
     */
    private Call<Result<Banner>> bannerCall;
    private Call<Result<BannerStatus>> bannerStatusCall;
    private Call<Result<TransactionConfirmation>> transactionCall;

    /**
     * Scroll position saved in onPause and restored in onResume.
     */
    private int scrollX;
    private int scrollY;

    /**
     * User object seen at the last onResume. It is compared by reference, so a sign-in or sign-out
     * between resumes forces a reload.
     */
    User currentUser;

    /**
     * Passes the banner's name as well, so the toolbar title shows before the banner has loaded.
     */
    public static void startWithBanner(Context context, Banner banner, String source) {
        startWithExtras(context, banner.getId(), banner.getName(), null, source);
    }

    /**
     * Starts the screen with only an id. The title stays blank until the banner reply sets it.
     */
    public static void startWithId(Context context, String bannerId, String source) {
        startWithExtras(context, bannerId, null, null, source);
    }

    /**
     * Leaves out the name and recommendation extras when they are null. bannerId and source are
     * always put, and onCreate backs out if either of them is null.
     */
    public static void startWithExtras(Context context, String bannerId, String bannerName, String recommendationId, String source) {
        Intent intent = new Intent(context, ShowBannerActivity.class);
        intent.putExtra("bannerId", bannerId);
        if (bannerName != null) {
            intent.putExtra("bannerName", bannerName);
        }
        if (recommendationId != null) {
            intent.putExtra("recommendationId", recommendationId);
        }
        intent.putExtra("source", source);
        context.startActivity(intent);
    }

    /**
     * Adds no extras. With CLEAR_TOP and SINGLE_TOP, an instance already on the task stack gets
     * onNewIntent and keeps its own fields, instead of a new instance reading missing extras.
     */
    public static void startClearTop(Context context) {
        Intent intent = new Intent(context, ShowBannerActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    /**
     * Binds the views and resolves the banner id and source. It then sets up the toolbar and the
     * static list decorations. Loading does not start here: onResume calls reloadBanner, because
     * isBannerReady is false on the first resume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_banner);
        ButterKnife.bind(this);
        setReturnToMainOnBack(true);

        // Hands the launch intent to AppsFlyer for deep-link attribution. The conversion listener
        // registered next has empty callbacks.
        AppsFlyerLib.getInstance().sendDeepLinkData(this);
        AppsFlyerLib.getInstance().registerConversionListener(this, new com.appsflyer.AppsFlyerConversionListener() {
            @Override
            public void onAttributionFailure(String conversionData) {

            }
            @Override
            public void onInstallConversionDataLoaded(Map<String, String> conversionData) {

            }

            @Override
            public void onAppOpenAttribution(Map<String, String> attributionData) {

            }
        });

        // A deep link takes priority. When one is handled, none of the extras are read, so
        // bannerName stays null and the title stays blank until the banner loads.
        if (!handleDeepLink(getIntent(), false)) {
            bannerId = getIntent().getStringExtra("bannerId");
            bannerName = getIntent().getStringExtra("bannerName");
            recommendationId = getIntent().getStringExtra("recommendationId");
            source = getIntent().getStringExtra("source");
        }

        setupToolbar();
        showBannerToolbar();
        setToolbarTitle(bannerName);
        showBackButton();
        showLoadingBackButton();

        // These toolbar views exist only after setupToolbar and showBannerToolbar have run, so the
        // lookups must come after them.
        toolbarLeftButton = (ImageButton)getToolbar().findViewById(R.id.paprika_toolbar_button_left);
        toolbarRightButton = (FrameLayout) getToolbar().findViewById(R.id.paprika_toolbar_button_right);
        toolbarRightIcon = (ImageButton) getToolbar().findViewById(R.id.paprika_toolbar_icon_right);
        toolbarRightButton.setVisibility(View.VISIBLE);
        toolbarRightIcon.setImageResource(R.drawable.icon_outlet_share);
        setupReminderButton();
        defaultIconColor = ContextCompat.getColor(this, R.color.white);
        activeIconColor = ContextCompat.getColor(this, R.color.paprika_toolbar_item_color);

        // Backs out when there is nothing to load. Without a source, the screen-view analytics
        // event in initLayout would have no source.
        if (bannerId == null || source == null) {
            onBackPressed();
        }

        // Only the item spacing is set here. The layout manager for the items is set in
        // bindVoucherItems on every bind.
        voucherItemsView.addItemDecoration(new BottomSpacingDecoration(16, this));

        outletsView.setLayoutManager(new LinearLayoutManager(this));
        outletsView.setNestedScrollingEnabled(false);
        outletsView.addItemDecoration(new DividerDecoration(PaprikaApi.getContext(), 16, R.color.divider_color));

        // Retry button of the error state: clears the error and runs a full reload.
        loadingView.setErrorClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingView.reset();
                reloadBanner();
            }
        });

        // A four-column grid. The spacing decoration is given the same span count, 4, so the gaps
        // line up with the columns.
        GridLayoutManager photosLayoutManager = new GridLayoutManager(this, 4);
        photosView.setLayoutManager(photosLayoutManager);
        photosView.setNestedScrollingEnabled(false);
        photosView.setHasFixedSize(true);
        photosView.addItemDecoration(new GridSpacingDecoration(4, getResources().getDimensionPixelSize(R.dimen.margin_8), false, 0));
    }

    /**
     * With a singleTop launch, a new deep link arrives here. Passing true makes a link start a
     * fresh instance instead of overwriting this one's fields.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleDeepLink(intent, true);
    }

    private boolean handleDeepLink(Intent intent, boolean requiresRestart) {
        Uri deepLink = intent.getData();
        if (deepLink != null && deepLink.getScheme().equals("paprika") && deepLink.getHost().equals("offers")) {
            if (!deepLink.getPathSegments().isEmpty() && deepLink.getPathSegments().get(0) != null) {
                String deepLinkBannerId = deepLink.getPathSegments().get(0);
                String deepLinkSource = intent.hasExtra("source") ? intent.getStringExtra("source") : getString(R.string.track_property_show_offer_source_deeplink);
                if (requiresRestart) {
                    ShowBannerActivity.startWithId(this, deepLinkBannerId, deepLinkSource);
                } else {
                    bannerId = deepLinkBannerId;
                    source = deepLinkSource;
                }
                // getIntent() is the intent last handed to this activity. Clearing its data keeps a
                // recreated activity from handling the same link again.
                getIntent().setData(null);
                return true;
            }
        } else if (deepLink != null && deepLink.getPathSegments().size() > 1 && deepLink.getPathSegments().get(0).equals("offer")) {
            String deepLinkBannerId = deepLink.getPathSegments().get(1);
            String deepLinkSource = getString(R.string.track_property_show_offer_source_deeplink);
            if (requiresRestart) {
                ShowBannerActivity.startWithId(this, deepLinkBannerId, deepLinkSource);
            } else {
                bannerId = deepLinkBannerId;
                source = deepLinkSource;
            }
            getIntent().setData(null);
            return true;
        }
        return false;
    }

    /**
     * Restores the scroll before deciding whether to reload. The scroll is posted so it runs after
     * the next layout pass, when the content has its height.
     */
    @Override
    public void onResume() {
        super.onResume();
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(scrollX, scrollY);
            }
        });
        // Rebinds from memory only when both replies are cached and the same user object is signed
        // in. Otherwise, for example after a login or after onPause cancelled a pending call, it
        // fetches again.
        if (isBannerReady() && currentUser == getCurrentUser()) {
            bindBanner();
        } else {
            reloadBanner();
        }
        currentUser = getCurrentUser();
    }

    /**
     * Clears the loaded flags so the new fetch's callbacks decide when to bind. It drops the item
     * adapter and the selection so the items start empty. It cancels both timers because the next
     * bind creates new ones.
     */
    private void reloadBanner() {
        bannerLoaded = false;
        bannerStatusLoaded = false;
        voucherItemAdapter = null;
        selectedItemCount = 0;
        selectedTotal = 0;

        if (startCountdown != null) {
            startCountdown.cancel();
        }

        if (endCountdown != null) {
            endCountdown.cancel();
        }

        fetchBanner();
    }

    /**
     * Sends the banner and status requests in parallel. Each success callback binds only if the
     * other half has already arrived, so the bind happens exactly once, on the later reply.
     * Failures show the error state with type 1 for an API error and type 0 for a thrown error.
     */
    private void fetchBanner() {
        loading = true;
        loadingView.reset();

        BannerRepository bannerRepository = PaprikaApi.getRepository(BannerRepository.class);
        bannerCall = bannerRepository.getBanner(bannerId);
        bannerCall.enqueue(new PaprikaSimpleCallback<Banner>() {
            @Override
            public void onSuccess(Call<Result<Banner>> call, Response<Result<Banner>> response, Result<Banner> result, Banner banner) {
                handleBannerLoaded(call, response, result, banner);
            }

            @Override
            public void onNoContent(Call<Result<Banner>> call, Response<Result<Banner>> response) {

            }

            @Override
            public void onFailure(Call<Result<Banner>> call, ApiError apiError) {
                showError(getErrorMessage(apiError), 1);
            }

            @Override
            public void onFailed(Call<Result<Banner>> call, Throwable throwable) {
                showError(getErrorMessage(throwable), 0);
            }

            // Sets the title from the loaded banner even when the status is still pending, so the
            // name shows as early as possible.
            public void handleBannerLoaded(Call<Result<Banner>> call, Response<Result<Banner>> response, Result<Banner> result, Banner banner) {
                bannerLoaded = true;
                ShowBannerActivity.this.banner = banner;
                if (ShowBannerActivity.this.isBannerReady()) {
                    bindBanner();
                    recordView();
                }
                setToolbarTitle(banner.getName());
            }
        });

        // A guest has no per-user status. The flag is set at once, and the banner callback then
        // does the bind and the view recording when the banner arrives.
        if (getCurrentUser() != null) {
            bannerStatusCall = bannerRepository.getBannerStatus(bannerId);
            bannerStatusCall.enqueue(new PaprikaSimpleCallback<BannerStatus>() {
                @Override
                public void onSuccess(Call<Result<BannerStatus>> call, Response<Result<BannerStatus>> response, Result<BannerStatus> result, BannerStatus bannerStatus) {
                    handleBannerStatusLoaded(call, response, result, bannerStatus);
                }

                @Override
                public void onNoContent(Call<Result<BannerStatus>> call, Response<Result<BannerStatus>> response) {

                }

                @Override
                public void onFailure(Call<Result<BannerStatus>> call, ApiError apiError) {
                    showError(getErrorMessage(apiError), 1);
                }

                @Override
                public void onFailed(Call<Result<BannerStatus>> call, Throwable throwable) {
                    showError(getErrorMessage(throwable), 0);
                }

                // Takes the reminder state from the server, then runs setupReminderButton again so
                // the icon tint shows it before the bind.
                public void handleBannerStatusLoaded(Call<Result<BannerStatus>> call, Response<Result<BannerStatus>> response, Result<BannerStatus> result, BannerStatus bannerStatus) {
                    bannerStatusLoaded = true;
                    ShowBannerActivity.this.bannerStatus = bannerStatus;
                    loved = bannerStatus.isLoved();
                    setupReminderButton();
                    if (ShowBannerActivity.this.isBannerReady()) {
                        bindBanner();
                        recordView();
                    }
                }
            });
        } else {
            bannerStatusLoaded = true;
            // If the banner has already arrived, the screen is bound here. recordView is not
            // called on this path.
            if (ShowBannerActivity.this.isBannerReady()) {
                bindBanner();
            }
        }
    }

    /**
     * A reminder that is on keeps a teal tint whatever the scroll. One that is off uses the same
     * tint as the other toolbar icons: the default colour at ratio 0 and the active colour
     * otherwise.
     */
    private void updateReminderIcon() {
        if (loved) {
            reminderIcon.setColorFilter(ContextCompat.getColor(ShowBannerActivity.this, R.color.teal));
        } else {
            reminderIcon.setColorFilter(scrollRatio == 0 ? defaultIconColor : activeIconColor);
        }
    }

    /**
     * Looks up the reminder views and attaches the click handler. A guest is sent to onboarding.
     * If notifications are disabled, a settings rationale is shown with request code 1, which
     * onActivityResult handles. Otherwise the reminder is toggled on the server and locally.
     */
    private void setupReminderButton() {
        reminderButtonContainer = (FrameLayout) getToolbar().findViewById(R.id.paprika_toolbar_button_right1);
        reminderIcon = (ImageButton) getToolbar().findViewById(R.id.paprika_toolbar_icon_right1);
        updateReminderIcon();
        reminderButtonContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getCurrentUser() != null) {
                    if (NotificationManagerCompat.from(ShowBannerActivity.this).areNotificationsEnabled()) {
                        HashMap<String, Object> properties = new HashMap<>();
                        // The banner may still be null if the button is tapped before loading
                        // ends, so the tracked offer name can be null.
                        properties.put("Offer", banner != null ? banner.getName() : null);
                        properties.put("Source", getString(R.string.track_property_toggle_offer_reminder_source_show_offer));
                        BannerRepository repository = PaprikaApi.getRepository(BannerRepository.class);
                        if (!loved) {
                            properties.put("Status", getString(R.string.track_property_toggle_offer_reminder_status_on));
                            repository.loveBanner(bannerId)
                                    .enqueue(new PaprikaSimpleCallback<Banner>() {
                                        @Override
                                        public void onSuccess(Call<Result<Banner>> call, Response<Result<Banner>> response, Result<Banner> result, Banner item) {
                                            handleLoveResponse(call, response, result, item);
                                        }

                                        @Override
                                        public void onNoContent(Call<Result<Banner>> call, Response<Result<Banner>> response) {

                                        }

                                        @Override
                                        public void onFailure(Call<Result<Banner>> call, ApiError apiError) {

                                        }

                                        @Override
                                        public void onFailed(Call<Result<Banner>> call, Throwable throwable) {

                                        }

                                        public void handleLoveResponse(Call<Result<Banner>> call, Response<Result<Banner>> response, Result<Banner> result, Banner outletBanner) {
                                            // noop
                                        }
                                    });
                        } else {
                            properties.put("Status", getString(R.string.track_property_toggle_offer_reminder_status_off));
                            repository.unloveBanner(bannerId)
                                    .enqueue(new PaprikaSimpleCallback<Banner>() {
                                        @Override
                                        public void onSuccess(Call<Result<Banner>> call, Response<Result<Banner>> response, Result<Banner> result, Banner item) {
                                            handleUnloveResponse(call, response, result, item);
                                        }

                                        @Override
                                        public void onNoContent(Call<Result<Banner>> call, Response<Result<Banner>> response) {

                                        }

                                        @Override
                                        public void onFailure(Call<Result<Banner>> call, ApiError apiError) {

                                        }

                                        @Override
                                        public void onFailed(Call<Result<Banner>> call, Throwable throwable) {

                                        }

                                        public void handleUnloveResponse(Call<Result<Banner>> call, Response<Result<Banner>> response, Result<Banner> result, Banner outletBanner) {
                                            // noop
                                        }
                                    });
                        }
                        // The flag, the icon and the dialog switch as soon as the request is
                        // queued. The empty love and unlove callbacks leave them as they are
                        // whatever the server answers.
                        loved = !loved;
                        updateReminderIcon();
                        new ReminderOnDialog(ShowBannerActivity.this, loved).show();
                        // The properties map already holds the Status value for the direction just
                        // chosen.
                        Analytics.logEventWithProperties(getString(R.string.track_screen_offer_reminder_instruction), properties, Analytics.Type.MIXPANEL);
                    } else {
                        PermissionHelper.showRationaleWithSettings(ShowBannerActivity.this, getText(R.string.request_notification_permission_remind_message), 1, getString(R.string.track_property_request_permission_source_show_offer));
                    }
                } else {
                    showDialogWithOnboarding(ShowBannerActivity.this, getText(R.string.login_to_turn_on_reminder), getString(R.string.track_property_onboarding_source_show_banner));
                }
            }
        });
    }

    /**
     * Renders the whole screen from banner and bannerStatus and requires isBannerReady to be true.
     * It can run many times, through onResume and the timers. Sections that build views, such as
     * the terms, the outlets and the app-bar listener, clear or reuse earlier state so a rebind
     * does not duplicate anything.
     */
    private void bindBanner() {
        initLayout();

        // The percent layout takes the aspect ratio from the banner. The image is requested at
        // screen width by width divided by that ratio, so a 1080 px screen and a ratio of 1.5 give
        // a 1080 by 720 request.
        final float bannerRatio = banner.getRatio();
        ((PercentFrameLayout.LayoutParams) imageView.getLayoutParams()).getPercentLayoutInfo().aspectRatio = bannerRatio;
        imageView.requestLayout();
        Glide.with(PaprikaApi.getContext()).load(banner.getImageUrl())
                .centerCrop()
                .placeholder(new ColorDrawable(ContextCompat.getColor(PaprikaApi.getContext(), R.color.blank_placeholder)))
                .into(new SimpleTarget<com.bumptech.glide.load.resource.drawable.GlideDrawable>(DisplayUtils.getScreenWidth(this), Math.round(DisplayUtils.getScreenWidth(this) / bannerRatio)) {
                    @Override
                    public void onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource, com.bumptech.glide.request.animation.GlideAnimation<? super com.bumptech.glide.load.resource.drawable.GlideDrawable> glideAnimation) {
                        imageView.setImageDrawable(resource);
                    }
                });

        nameView.setText(banner.getName());

        // The purchased-offers card reads bannerStatus, so for a guest it stays hidden.
        bindPurchasedOffer();

        final List<Photo> photos = banner.getImages();
        if (photos != null && !photos.isEmpty()) {
            photosContainer.setVisibility(View.VISIBLE);
            bindPhotos(photos);
        } else {
            photosContainer.setVisibility(View.GONE);
        }

        // The voucher decides most of the layout. A voucher drives the countdown, the item list
        // and the quantity note. Without one, the period comes from the banner's own dates and the
        // item and note sections are hidden. In both cases the dates from the status override the
        // stored ones when they are present.
        final Voucher voucher = banner.getVoucher();
        bindPriceInfo(voucher);

        if (voucher != null) {
            updateCountdown(voucher);
            bindVoucherItems(voucher);
            if (voucher.isShowQuantityLeft()) {
                extraNoteView.setVisibility(View.VISIBLE);
                extraNoteView.setText(TextFormatter.fromHtml(Integer.toString(voucher.getQuantityLeft())));
            } else {
                extraNoteContainer.setVisibility(View.GONE);
            }
            // The boxed Long values unbox when they are passed to updateApplyState's long
            // parameters.
            final Long startDate = BannerStatus.hasStartDate(bannerStatus) ? bannerStatus.getStartDate().getTime() : voucher.getStartDate().getTime();
            final Long endDate = BannerStatus.hasEndDate(bannerStatus) ? bannerStatus.getEndDate().getTime() : voucher.getEndDate().getTime();
            // This must run before the showcase check at the end, which reads the visibility of
            // the buttons container and the reminder icon that this call sets.
            updateApplyState(startDate, endDate);
        } else {
            Date startDate = BannerStatus.hasStartDate(bannerStatus) ? bannerStatus.getStartDate() : banner.getStartDate();
            Date endDate = BannerStatus.hasEndDate(bannerStatus) ? bannerStatus.getEndDate() : banner.getEndDate();
            updatePeriod(startDate, endDate, banner.getDaysUntilCountdown());
            voucherItemsContainerView.setVisibility(View.GONE);
            extraNoteContainer.setVisibility(View.GONE);
            updateApplyState(startDate.getTime(), endDate.getTime());
        }

        // The description is rendered as HTML, and the section is hidden when the description is
        // null or empty.
        if (banner.getDescription() != null && !banner.getDescription().isEmpty()) {
            detailContainerView.setVisibility(View.VISIBLE);
            detailView.setText(TextFormatter.fromHtml(banner.getDescription()));
        } else {
            detailContainerView.setVisibility(View.GONE);
        }

        List<String> terms = banner.getTerms();
        // The terms list is used without a null check, so the banner must give an empty list
        // rather than null.
        if (!terms.isEmpty()) {
            termsContainerView.setVisibility(View.VISIBLE);
            bindTerms(terms);
        } else {
            termsContainerView.setVisibility(View.GONE);
        }

        // Sorts the banner's outlet list in place, nearest first, by distance from the current
        // location context. The adapter then shows them in that order.
        if (banner.getOutlets().size() > 0) {
            Collections.sort(banner.getOutlets(), new Comparator() {
                @Override
                public int compare(Object lhs, Object rhs) {
                    return compareByDistance((Outlet) lhs, (Outlet) rhs);
                }

                public int compareByDistance(Outlet lhs, Outlet rhs) {
                    return Double.compare(lhs.getDistance(PaprikaApi.getContext()), rhs.getDistance(PaprikaApi.getContext()));
                }
            });
        }
        bindOutlets(banner.getOutlets());

        // The share text is the banner name followed by a web link built from the banner slug,
        // sent through the system chooser.
        toolbarRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, Object> properties = new HashMap<>();
                properties.put("Offer", banner.getName());

                Analytics.logEventWithProperties(getString(R.string.track_event_share_offer), properties, Analytics.Type.MIXPANEL);

                StringBuilder shareMessage = new StringBuilder().append(banner.getName()).append(" www.shop.example/offer/").append(banner.getSlug());

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage.toString());
                startActivity(Intent.createChooser(shareIntent, getString(R.string.share_to)));
            }
        });

        // The title view is captured once so the listener below does not look it up on every
        // scroll frame.
        final TextView titleView = (TextView)getToolbar().findViewById(R.id.paprika_toolbar_title);
        // Removing the listener from the previous bind keeps one fade listener at a time, however
        // often the screen is bound.
        appBarLayout.removeOnOffsetChangedListener(offsetChangedListener);
        offsetChangedListener = new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Maps the app-bar offset to a collapse fraction. With a total scroll range of 400
                // and an offset of -100, the ratio is 0.25. The title alpha becomes 0.25, the
                // icons take the active tint, the toolbar background gets alpha 100 - 25 = 75, and
                // the image fades to 0.75.
                float ratio = Math.abs(verticalOffset)/(float) appBarLayout.getTotalScrollRange();

                scrollRatio = ratio;

                if (titleView != null) {
                    titleView.setAlpha(ratio);
                }
                if (toolbarLeftButton != null) {
                    toolbarLeftButton.setColorFilter(ratio == 0 ? defaultIconColor : activeIconColor);
                }
                if (toolbarRightIcon != null) {
                    toolbarRightIcon.setColorFilter(ratio == 0 ? defaultIconColor : activeIconColor);
                }
                // A reminder that is on keeps its teal tint, so only one that is off follows the
                // scroll.
                if (reminderIcon != null && !loved) {
                    reminderIcon.setColorFilter(ratio == 0 ? defaultIconColor : activeIconColor);
                }
                toolbar.getBackground().setAlpha(100 - Math.round(100*ratio));
                imageContainer.setAlpha(1 - ratio);
            }
        };
        appBarLayout.addOnOffsetChangedListener(offsetChangedListener);

        // Fades the loading view out over 300 ms before the content appears. showContent hides it
        // while it is transparent, ready for the next load.
        loadingView.animate().alpha(0).setDuration(300).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            // The scroll content and the action button become visible only when the fade ends, so
            // the content never shows under a half-visible loader.
            @Override
            public void onAnimationEnd(Animator animation) {
                loadingView.showContent();
                scrollView.setVisibility(View.VISIBLE);
                actionButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        // Offers the reminder tooltip only to a signed-in user whose reminder is off, and only
        // while both the buttons and the reminder icon are visible. Completing the tooltip clicks
        // the reminder button, which turns the reminder on through the normal click path.
        if (getCurrentUser() != null && !loved && buttonsContainer.getVisibility() == View.VISIBLE && reminderIcon.getVisibility() == View.VISIBLE) {
            new ShowcaseBuilder.Builder(this)
                    .setTarget(reminderIcon)
                    .setContent(getText(R.string.reminder_tooltip), new me.toptas.fancyshowcase.OnViewInflateListener() {
                        @Override
                        public void onViewInflated(View view) {
                            HashMap<String, Object> properties = new HashMap<>();
                            properties.put("Offer", banner.getName());
                            Analytics.logEventWithProperties(getString(R.string.track_screen_offer_reminder_instruction), properties, Analytics.Type.MIXPANEL);
                        }
                    })
                    .setFocusShape(FocusShape.CIRCLE)
                    .build()
                    .setOnCompleteListener(new ShowcaseBuilder.OnCompleteListener() {
                        @Override
                        public void onComplete() {
                            reminderButtonContainer.performClick();
                        }
                    })
                    .setTitle(getString(R.string.offer_reminder_showcase))
                    .enableAutoDismiss()
                    .show();

        }
    }

    /**
     * Only the first failure of a load reaches the screen. It cancels both banner calls and swaps
     * the content for the error state. A later failure finds loading false and is ignored until
     * the next fetchBanner.
     */
    private void showError(String errorMessage, int errorType) {
        if (loading) {
            loading = false;

            cancelCall(bannerCall);
            cancelCall(bannerStatusCall);

            scrollView.setVisibility(View.GONE);
            actionButton.setVisibility(View.GONE);
            loadingView.showError(errorMessage, errorType);
        }
    }

    /**
     * Picks the period dates, preferring the status dates over the voucher's, and hands them to
     * updatePeriod with the voucher's countdown window.
     */
    private void updateCountdown(Voucher voucher) {
        Date startDate = BannerStatus.hasStartDate(bannerStatus) ? bannerStatus.getStartDate() : voucher.getStartDate();
        Date endDate = BannerStatus.hasEndDate(bannerStatus) ? bannerStatus.getEndDate() : voucher.getEndDate();
        updatePeriod(startDate, endDate, voucher.getDaysUntilCountdown());
    }

    /**
     * Chooses among three displays. If the end has passed, it shows "expired on" with the end
     * date. If the offer has started and TimeUtils.daysSince(endDate) is below daysUntilCountdown,
     * it shows a live countdown to the end. Otherwise it shows "valid until" with the end date.
     */
    private void updatePeriod(final Date startDate, final Date endDate, final int daysUntilCountdown) {
        DateFormat formatter = new SimpleDateFormat("EEE, dd MMM", PaprikaApplication.getContextLocale(this));
        periodView.setTextColor(ContextCompat.getColor(this, R.color.paprika_dark_text_color));

        if (TimeUtils.remainingMillis(endDate.getTime()) <= 0) {
            periodHeader.setText(getText(R.string.expired_on));
            periodView.setText(formatter.format(endDate));
        } else if (TimeUtils.daysSince(endDate) < daysUntilCountdown && TimeUtils.remainingMillis(startDate.getTime()) <= 0) {
            periodHeader.setText(getText(R.string.ends_in));

            // The button background becomes a TransitionDrawable here because onTick below casts
            // getBackground to that type.
            ViewUtils.setBackgroundCompat(applyVoucherView, ContextCompat.getDrawable(this, R.drawable.apply_offer_button_transition));

            // Ticks once a second for the remaining time and shows it in the countdown format.
            endCountdown = new CountDownTimer(TimeUtils.remainingMillis(endDate.getTime()), 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    periodView.setText(TimeUtils.formatCountdown(PaprikaApi.getContext(), millisUntilFinished));

                    // Near the end, it schedules a one-second background transition one second
                    // later, so the button visibly changes state as time runs out.
                    if (millisUntilFinished <= 2000L) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ((TransitionDrawable) applyVoucherView.getBackground())
                                        .startTransition(1000);
                            }
                        }, 1000);
                    }
                }

                // At the end, it disables the button and runs updateApplyState and updatePeriod
                // again. Both now take their expired branches. It also locks the item selection so
                // the quantities cannot change.
                @Override
                public void onFinish() {
                    applyVoucherView.setEnabled(false);
                    updateApplyState(startDate.getTime(), endDate.getTime());
                    transactionCountContainer.setVisibility(View.GONE);
                    updatePeriod(startDate, endDate, daysUntilCountdown);
                    if (voucherItemAdapter != null) {
                        voucherItemsContainerViewHeader.setText(getString(R.string.available_options));
                        voucherItemAdapter.setEditable(false);
                    }
                }
            }.start();
        } else {
            periodHeader.setText(getText(R.string.valid_until));
            periodView.setText(formatter.format(endDate));
        }
    }

    /**
     * Fills the price box according to the voucher's show type. A price range shows "starts from"
     * and the promo price. A single price shows the original price struck through above the promo
     * price. Points and original-price types hide the header but keep its space. Other show types
     * leave the views as they are, and without a voucher the whole box is hidden.
     */
    private void bindPriceInfo(Voucher voucher) {
        if (voucher != null) {
            if (voucher.getShowType().equals(Voucher.SHOW_TYPE_PRICE) && voucher.isPriceRange()){
                infoHeaderView.setVisibility(View.VISIBLE);
                infoHeaderView.setText(getText(R.string.starts_from));
                infoView.setText(TextFormatter.formatRupiah(voucher.getPromoPrice()));
            } else if (voucher.getShowType().equals(Voucher.SHOW_TYPE_PRICE)) {
                infoHeaderView.setVisibility(View.VISIBLE);
                // The strikethrough span covers the whole formatted original price, from 0 to its
                // length.
                SpannableString spannableString = new SpannableString(TextFormatter.formatRupiah(voucher.getOriginalPrice()));
                spannableString.setSpan(new StrikethroughSpan(), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                infoHeaderView.setText(spannableString, TextView.BufferType.SPANNABLE);
                infoView.setText(TextFormatter.formatRupiah(voucher.getPromoPrice()));
            } else if (voucher.getShowType().equals(Voucher.SHOW_TYPE_POINT)) {
                infoHeaderView.setVisibility(View.INVISIBLE);
                infoView.setText(TextFormatter.formatRupiah(voucher.getPoints()));
            } else if (voucher.getShowType().equals(Voucher.SHOW_TYPE_ORIGINAL)) {
                infoHeaderView.setVisibility(View.INVISIBLE);
                infoView.setText(TextFormatter.formatRupiah(voucher.getOriginalPrice()));
            }
        } else {
            infoContainerView.setVisibility(View.GONE);
        }
    }

    /**
     * Resets the button, the starts-in section and the reminder icon to their defaults, then
     * applies the first case that matches. The cases, in order, are: not started, already
     * purchased, sold out, ended, no voucher, and ready to pay. Because of this order, a purchased
     * offer that has also ended shows "purchased".
     */
    private void updateApplyState(final long startDate, final long endDate) {
        applyVoucherView.setEnabled(true);
        transactionCountContainer.setVisibility(View.GONE);
        final Voucher voucher = banner.getVoucher();
        startsInContainer.setVisibility(View.GONE);
        reminderIcon.setVisibility(View.VISIBLE);

        // Not started yet: the button is kept invisible but keeps its space. The starts-in
        // countdown shows instead, and the item selection is locked.
        if (TimeUtils.remainingMillis(startDate) > 0) {
            applyVoucherView.setEnabled(false);
            applyVoucherView.setVisibility(View.INVISIBLE);
            startsInContainer.setVisibility(View.VISIBLE);
            reminderIcon.setVisibility(View.VISIBLE);

            if (voucher != null) {
                if (voucherItemAdapter != null) {
                    voucherItemsContainerViewHeader.setText(getString(R.string.available_options));
                    voucherItemAdapter.setEditable(false);
                }
                // A disabled-style TransitionDrawable, so the tick handler below can cast the
                // background and animate it into the enabled look.
                ViewUtils.setBackgroundCompat(applyVoucherView, ContextCompat.getDrawable(this, R.drawable.apply_offer_button_disabled_transition));
            } else {
                // Without a voucher there is nothing to buy, so the reminder container is hidden
                // and the button takes a plain grey style.
                reminderButtonContainer.setVisibility(View.GONE);
                applyVoucherView.setTextColor(ContextCompat.getColor(this, R.color.paprika_default_text_color));
                applyVoucherView.setBackgroundColor(ContextCompat.getColor(this, R.color.paprika_grey_5));
            }

            // The countdown length comes from TimeUtils.intDifference between now and the start
            // time, ticking once a second.
            startCountdown = new CountDownTimer(TimeUtils.intDifference(Calendar.getInstance().getTime().getTime(), startDate), 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    startsInView.setText(TimeUtils.formatCountdown(PaprikaApi.getContext(), millisUntilFinished));

                    // On the last ticks, it posts a delayed step that pins the text at one second
                    // and starts the button transition. For offer-type vouchers it sets the "pay"
                    // label, and it rebinds the items so their editable state is computed again.
                    if (millisUntilFinished <= 2000L) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                startsInView.setText(TimeUtils.formatCountdown(PaprikaApi.getContext(), 1000L));
                                if (voucher != null) {
                                    ((TransitionDrawable) applyVoucherView.getBackground()).startTransition(1000);
                                    if (voucher.getType().equals(Voucher.TYPE_OFFER)) {
                                        applyVoucherView.setText(getText(R.string.pay));
                                    }
                                    bindVoucherItems(voucher);
                                }
                            }
                        }, 1000);

                    }
                }

                // When the start time is reached, the button comes back and the period switches to
                // its running display. The call to updateApplyState then receives this method's
                // long parameters, not the block-local Dates, and this time passes the not-started
                // check.
                @Override
                public void onFinish() {
                    startsInContainer.setVisibility(View.GONE);
                    applyVoucherView.setVisibility(View.VISIBLE);
                    if (voucher != null) {
                        updateCountdown(voucher);
                    } else {
                        final Date startDate = BannerStatus.hasStartDate(bannerStatus) ? bannerStatus.getStartDate() : banner.getStartDate();
                        final Date endDate = BannerStatus.hasEndDate(bannerStatus) ? bannerStatus.getEndDate() : banner.getEndDate();
                        updatePeriod(startDate, endDate, banner.getDaysUntilCountdown());
                    }
                    updateApplyState(startDate, endDate);
                }
            }.start();

        } else if (getCurrentUser() != null && bannerStatus != null && bannerStatus.getPurchasedAt() != null) {
            applyVoucherView.setEnabled(false);
            applyVoucherView.setText(getText(R.string.purchased));

        } else if (voucher != null && voucher.isSoldOut()) {
            applyVoucherView.setEnabled(false);
            applyVoucherView.setText(getText(R.string.sold_out));

        } else if (TimeUtils.remainingMillis(endDate) <= 0){
            if (voucher != null){
                applyVoucherView.setEnabled(false);
                applyVoucherView.setText(getString(R.string.expired));
            }
            else{
                buttonsContainer.setVisibility(View.GONE);
            }
        } else if (voucher == null) {
            buttonsContainer.setVisibility(View.GONE);
        } else {
            // This is the only branch that attaches claimOffer, so a button put in any other state
            // does nothing when tapped.
            applyVoucherView.setVisibility(View.VISIBLE);
            applyVoucherView.setText(getText(R.string.pay));
            applyVoucherView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    claimOffer();
                }
            });
        }
    }

    /**
     * Shown only to a signed-in user with a voucher offer and at least one unclaimed purchase. It
     * adds up items and amounts over the purchases. For example, two purchases of 2 items for
     * 50000 and 1 item for 25000 give a plural header for 2, a detail of 3 items and a total of
     * 75000. Tapping it opens the personalized page of ListBannerActivity.
     */
    private void bindPurchasedOffer(){
        if (getCurrentUser() != null && banner.getVoucher() != null && bannerStatus != null && bannerStatus.getUnclaims().size() > 0) {
            purchasedOfferContainer.setVisibility(View.VISIBLE);
            int totalItem = 0;
            int totalAmount = 0;
            for (UnclaimedOffer unclaimedOffer : bannerStatus.getUnclaims()) {
                totalItem += unclaimedOffer.getItemsCount();
                totalAmount += unclaimedOffer.getTotal();
            }
            purchasedOfferHeaderView.setText(getResources().getQuantityString(R.plurals.show_offer_purchased_header, bannerStatus.getUnclaims().size(), bannerStatus.getUnclaims().size()));
            purchasedOfferDetailView.setText(getResources().getQuantityString(R.plurals.menu_collection_item_unit, totalItem, totalItem));
            purchasedOfferTotalView.setText(TextFormatter.formatRupiah(totalAmount));
            purchasedOfferContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ShowBannerActivity.this, ListBannerActivity.class);
                    intent.putExtra("currentPage", ListBannerActivity.personalizedPage);
                    startActivity(intent);
                }
            });
        } else {
            purchasedOfferContainer.setVisibility(View.GONE);
        }
    }

    private void bindTerms(List<String> items) {
        // Clears the rows from any earlier bind so a rebind does not repeat the terms.
        termsView.removeAllViews();

        // Each row holds a 6 dp bullet with 8 dp top and right margins, followed by the term text
        // rendered from HTML.
        TableRow.LayoutParams params = new TableRow.LayoutParams((int)DisplayUtils.dpToPx(6, this), (int)DisplayUtils.dpToPx(6, this));
        params.setMargins(0, (int)DisplayUtils.dpToPx(8, this), (int)DisplayUtils.dpToPx(8, this), 0);

        for(String item : items) {
            TableRow tableRow = new TableRow(this);

            View view = new View(this);
            ViewUtils.setBackgroundCompat(view, ContextCompat.getDrawable(PaprikaApi.getContext(), R.drawable.round_background));
            StyledTextView termView = new StyledTextView(this, R.style.Body, mode);
            termView.setText(TextFormatter.fromHtml(item));

            tableRow.addView(view, params);

            tableRow.addView(termView);

            termsView.addView(tableRow);

            // Every row after the first gets a top margin. indexOf finds the first equal string,
            // so a term identical to the first one also gets no margin.
            if (items.indexOf(item) != 0) {
                TableLayout.LayoutParams tableRowParams = new TableLayout.LayoutParams();
                tableRowParams.setMargins(0, getResources().getDimensionPixelSize(R.dimen.text_margin_8), 0, 0);
                tableRow.setLayoutParams(tableRowParams);
            }
        }
    }

    /**
     * Shows the voucher's items with quantity pickers. The adapter and the selection totals are
     * kept across rebinds, so the summary is written from the stored fields before the listener
     * updates them. Without items the section is hidden.
     */
    private void bindVoucherItems(Voucher voucher) {
        if (voucher != null && voucher.getItems() != null) {
            voucherItemsContainerView.setVisibility(View.VISIBLE);
            List<VoucherItem> items = voucher.getItems();
            // The end time decides whether the items can be edited, and the status end date takes
            // priority over the voucher's.
            Date endDate = BannerStatus.hasEndDate(bannerStatus) ? bannerStatus.getEndDate() : voucher.getEndDate();

            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            voucherItemsView.setLayoutManager(layoutManager);
            voucherItemsView.setNestedScrollingEnabled(false);
            if (voucherItemAdapter == null) {
                voucherItemAdapter = new VoucherItemAdapter(this, items);
            }
            itemCountView.setText(getResources().getQuantityString(R.plurals.show_offer_item_selected_count, selectedItemCount, selectedItemCount));
            itemTotalView.setText(TextFormatter.colorSubstring(getString(R.string.show_offer_item_selected_total, TextFormatter.formatRupiah(selectedTotal)), TextFormatter.formatRupiah(selectedTotal), ContextCompat.getColor(this, R.color.highlighted)));

            // Recounts from the adapter's full item list on each change. For example, 2 of an item
            // at 15000 and 1 at 30000 give a count of 3 and a total of 60000, shown with the
            // amount highlighted.
            voucherItemAdapter.setListener(new VoucherItemAdapter.VoucherItemListener(){
                @Override
                public void onItemsChanged(List<VoucherItem> items) {
                    selectedItemCount = 0;
                    selectedTotal = 0;

                    for (VoucherItem item : items) {
                        selectedItemCount += item.getCount();
                        selectedTotal += item.getCount() * item.getPrice();
                    }

                    itemCountView.setText(getResources().getQuantityString(R.plurals.show_offer_item_selected_count, selectedItemCount, selectedItemCount));
                    itemTotalView.setText(TextFormatter.colorSubstring(getString(R.string.show_offer_item_selected_total, TextFormatter.formatRupiah(selectedTotal)), TextFormatter.formatRupiah(selectedTotal), ContextCompat.getColor(ShowBannerActivity.this, R.color.highlighted)));
                }
            });

            // Holds whether the status records a purchase, despite the name.
            boolean purchasedAt = bannerStatus != null && bannerStatus.getPurchasedAt() != null;
            // Selection is allowed only before the end, while not sold out, and when the user is a
            // guest or has not purchased. The header text changes to match.
            boolean endCondition = TimeUtils.remainingMillis(endDate.getTime()) > 0 && !voucher.isSoldOut() && (getCurrentUser() == null || !purchasedAt);
            voucherItemAdapter.setEditable(endCondition);
            if (!endCondition){
                voucherItemsContainerViewHeader.setText(getString(R.string.available_options));
            } else {
                voucherItemsContainerViewHeader.setText(getString(R.string.select_option));
            }
            voucherItemsView.setAdapter(voucherItemAdapter);
            voucherItemAdapter.loadObjects();

        } else {
            voucherItemsContainerView.setVisibility(View.GONE);
        }
    }

    /**
     * The adapter and its click listener are created on the first bind only. Later binds reattach
     * the same adapter and reload it. An empty or null list hides the section.
     */
    private void bindOutlets(List<Outlet> outlets) {
        if (outlets != null && !outlets.isEmpty()) {
            outletsContainer.setVisibility(View.VISIBLE);
            if (outletsAdapter == null) {
                outletsAdapter = new ShowBannerOutletsAdapter(this, Glide.with(this), outlets);
                outletsAdapter.setItemClickListener(new PaprikaApiRecyclerAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(PaprikaObjectInterface paprikaObjectInterface) {
                        onOutletSelected((Outlet) paprikaObjectInterface);
                    }

                    public void onOutletSelected(Outlet outlet){
                        // Opens the outlet, naming this screen as the source for tracking.
                        ShowOutletActivity.start(ShowBannerActivity.this, outlet, getString(R.string.track_property_show_outlet_source_show_offer), "ShowBanner");
                    }
                });
            }
            outletsView.setAdapter(outletsAdapter);
            outletsAdapter.loadObjects();
        } else {
            outletsContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a new gallery adapter on each bind, passing it 8. Tapping "more" opens the full
     * gallery, and tapping a photo opens the single-image view at that photo's index. Both get a
     * copy of the list.
     */
    private void bindPhotos(final List<Photo> photos) {
        GalleryAdapter adapter = new GalleryAdapter(this, Glide.with(this), photos, 8);
        photosView.setAdapter(adapter);
        adapter.setItemClickListener(new GalleryAdapter.OnMoreClickListener() {
            @Override
            public void onItemClick(PaprikaObjectInterface paprikaObjectInterface) {
                onPhotoClick((Photo) paprikaObjectInterface);
            }

            @Override
            public void onMoreClick() {
                BannerGalleryActivity.start(ShowBannerActivity.this, banner.getName(), new ArrayList<>(photos));
            }

            public void onPhotoClick(Photo photo) {
                BannerGalleryImageActivity.start(ShowBannerActivity.this, banner.getName(), new ArrayList<>(photos), photos.indexOf(photo), getString(R.string.track_property_offer_photo_source_show_offer));
            }
        });
        adapter.loadObjects();
    }

    /**
     * Guests are sent to onboarding. For a signed-in user it builds the item-to-quantity map from
     * the item adapter if there is one. If not, it uses a quantity of 1 for the voucher's first
     * item. It then checks the transaction with the server and opens the payment screen. An empty
     * map shows a prompt instead. It is reached only from updateApplyState's last branch, where
     * the voucher is not null.
     */
    private void claimOffer(){
        if (getCurrentUser() == null) {
            showDialogWithOnboarding(this, getText(R.string.login_to_claim_offer), getString(R.string.track_property_onboarding_source_show_banner));
        } else {
            HashMap<String, String> offerItems = new HashMap<>();

            if (voucherItemAdapter != null) {
                offerItems = voucherItemAdapter.getQuantityMap();

            } else if (banner.getVoucher().getItems() != null && !banner.getVoucher().getItems().isEmpty()) {
                offerItems = new OfferItem.FieldMapBuilder()
                        .addItem(banner.getVoucher().getItems().get(0).getId(), 1)
                        .build();
            }
            if (offerItems != null && !offerItems.isEmpty()) {
                // While the check is pending, the button loses its label and clicks and a spinner
                // shows in its place. Each outcome below (no content, API error, thrown error and
                // cancel) restores the label, the clicks and the spinner state.
                applyVoucherView.setText("");
                applyVoucherView.setClickable(false);
                applyVoucherProgress.setVisibility(View.VISIBLE);
                TransactionRepository repository = PaprikaApi.getRepository(TransactionRepository.class);
                // The reference code is built from the banner id and sent with the check. It is
                // then passed to the payment screen, together with the confirmation's
                // authentication token and the same quantity map.
                final String referenceCode = TextFormatter.buildOfCode(banner.getId());
                final String type = "offer";
                final HashMap<String, String> quantityMap = offerItems;
                transactionCall = repository.checkOfferTransaction(referenceCode, null, null, type, offerItems);
                transactionCall.enqueue(new PaprikaSimpleCallback<TransactionConfirmation>() {
                    @Override
                    public void onSuccess(Call<Result<TransactionConfirmation>> call, Response<Result<TransactionConfirmation>> response, Result<TransactionConfirmation> result, TransactionConfirmation confirmation) {
                        handleTransactionConfirmed(call, response, result, confirmation);
                    }

                    @Override
                    public void onNoContent(Call<Result<TransactionConfirmation>> call, Response<Result<TransactionConfirmation>> response) {
                        applyVoucherView.setText(getText(R.string.pay));
                        applyVoucherView.setClickable(true);
                        applyVoucherProgress.setVisibility(View.GONE);
                    }

                    @Override
                    public void onFailure(Call<Result<TransactionConfirmation>> call, ApiError apiError) {
                        showApiError(apiError);
                        applyVoucherView.setText(getText(R.string.pay));
                        applyVoucherView.setClickable(true);
                        applyVoucherProgress.setVisibility(View.GONE);
                    }

                    @Override
                    public void onFailed(Call<Result<TransactionConfirmation>> call, Throwable t) {
                        showThrowableError(t);
                        applyVoucherView.setText(getText(R.string.pay));
                        applyVoucherView.setClickable(true);
                        applyVoucherProgress.setVisibility(View.GONE);
                    }

                    // Also covers onPause cancelling this call, so the button is usable again when
                    // the screen returns.
                    @Override
                    public void onCanceled(Call<Result<TransactionConfirmation>> call, Throwable throwable) {
                        super.onCanceled(call, throwable);
                        applyVoucherView.setText(getText(R.string.pay));
                        applyVoucherView.setClickable(true);
                        applyVoucherProgress.setVisibility(View.GONE);
                    }

                    public void handleTransactionConfirmed(Call<Result<TransactionConfirmation>> call,
                                                           Response<Result<TransactionConfirmation>> response,
                                                           Result<TransactionConfirmation> result,
                                                           TransactionConfirmation confirmation) {
                        // The payment screen's completion listener restores the button to its
                        // normal state.
                        OfferPaymentMethodActivity.startPaymentMethod(ShowBannerActivity.this, paymentRequestCode, referenceCode, confirmation.getAuthenticationToken(), quantityMap, confirmation, new OfferPaymentMethodActivity.OnCompleteListener() {
                            @Override
                            public void onComplete() {
                                applyVoucherView.setText(getText(R.string.pay));
                                applyVoucherView.setClickable(true);
                                applyVoucherProgress.setVisibility(View.GONE);
                            }
                        });
                    }
                });
            } else {
                // No option selected: after the prompt is confirmed, it collapses the app bar and
                // scrolls to the item list so the user can pick quantities.
                MessageDialog dialog = new MessageDialog(this, getString(R.string.error_claim_offer_no_option_selected));
                dialog.setPositiveAction(new CustomDialog.DialogAction() {
                    @Override
                    public void onAction() {
                        hideLoading();
                        appBarLayout.setExpanded(false, true);
                        scrollView.smoothScrollTo(0, voucherItemsContainerView.getTop());
                    }
                });
                dialog.show();
            }
        }
    }

    /**
     * Requires both halves of the load and a non-null banner. bannerStatus may still be null for a
     * guest.
     */
    private boolean isBannerReady() {
        return bannerLoaded && bannerStatusLoaded && banner != null;
    }

    /**
     * Tells the server the offer was viewed, passing the recommendation id if there was one. Every
     * response is ignored.
     */
    private void recordView() {
        BannerRepository repository = PaprikaApi.getRepository(BannerRepository.class);
        repository.viewBanner(banner.getId(), recommendationId).enqueue(new PaprikaSimpleCallback<StatusResponse>() {
            @Override
            public void onSuccess(Call<Result<StatusResponse>> call, Response<Result<StatusResponse>> response, Result<StatusResponse> result, StatusResponse statusResponse) {
                handleViewResponse(call, response, result, statusResponse);
            }

            @Override
            public void onNoContent(Call<Result<StatusResponse>> call, Response<Result<StatusResponse>> response) {

            }

            @Override
            public void onFailure(Call<Result<StatusResponse>> call, ApiError apiError) {

            }

            @Override
            public void onFailed(Call<Result<StatusResponse>> call, Throwable throwable) {

            }

            public void handleViewResponse(Call<Result<StatusResponse>> call, Response<Result<StatusResponse>> response, Result<StatusResponse> result, StatusResponse statusResponse) {

            }
        });
    }

    /**
     * Logs the show-offer screen event with the offer name and source. bindBanner calls it first
     * on every bind, so each rebind on resume logs again.
     */
    @Override
    public void initLayout() {
        HashMap<String, Object> properties = new HashMap<>();
        properties.put("Offer", banner.getName());
        properties.put("Source", source);
        Analytics.logEventWithProperties(getString(R.string.track_screen_show_offer), properties, getAnalyticsType());

    }

    /**
     * Stops both timers and cancels any pending calls so no callback touches the views while the
     * screen is paused. A cancelled banner load leaves isBannerReady false, so onResume reloads.
     * The scroll is saved for onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (startCountdown != null) {
            startCountdown.cancel();
        }
        if (endCountdown != null) {
            endCountdown.cancel();
        }
        cancelCall(bannerCall);
        cancelCall(bannerStatusCall);
        cancelCall(transactionCall);
        scrollX = scrollView.getScrollX();
        scrollY = scrollView.getScrollY();
    }

    /**
     * Code 101 with RESULT_OK reloads the offer. Code 1 is the notification rationale from the
     * reminder button: if notifications are now enabled, it performs the reminder click to finish
     * the toggle and tracks an allow. Otherwise it tracks a cancel.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 101 && resultCode == RESULT_OK){
            reloadBanner();
        } else if (requestCode == 1) {
            if (NotificationManagerCompat.from(this).areNotificationsEnabled()) {
                reminderButtonContainer.performClick();
                PermissionHelper.trackPermissionRequest(this, PermissionHelper.Permission.NOTIFICATION,
                        getString(R.string.track_property_request_permission_status_allow),
                        getString(R.string.track_property_request_permission_pop_up_type_custom),
                        getString(R.string.track_property_request_permission_source_show_offer));
                Analytics.trackNotificationPermission(this, getCurrentUser());
            } else {
                PermissionHelper.trackPermissionRequest(this, PermissionHelper.Permission.NOTIFICATION,
                        getString(R.string.track_property_request_permission_status_cancel_allow),
                        getString(R.string.track_property_request_permission_pop_up_type_custom),
                        getString(R.string.track_property_request_permission_source_show_offer));
            }
        }
    }

    /**
     * If the reminder tooltip is open, back only dismisses it and the screen stays.
     */
    @Override
    public void onBackPressed() {
        if (ShowcaseBuilder.isShowing(this)) {
            ShowcaseBuilder.dismiss(this);
        } else {
            super.onBackPressed();
        }
    }
}
