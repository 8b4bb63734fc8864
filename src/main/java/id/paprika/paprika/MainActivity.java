/*
 * Builds the tab bar over five fragments, sends each intent to a tab, the review prompt or a deep
 * link, and runs server checks when the screen resumes. createPresenter inflates the layout and
 * makes the fragment controller. initContent then adds matching tabs, marks the saved tab and
 * wires tab taps to selectTab. onResume either rebuilds the screen when needTabReload is set or
 * runs the version and pop-up checks while firstLaunch is set; it then refreshes the offers badge
 * and both tab badges. The static flags are shared with other screens.
 */
package id.paprika.paprika;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import id.paprika.paprika.api.PaprikaApi;
import id.paprika.paprika.api.PaprikaSimpleCallback;
import id.paprika.paprika.api.exception.ApiError;
import id.paprika.paprika.api.model.Badge;
import id.paprika.paprika.api.model.Conversation;
import id.paprika.paprika.api.model.PopUp;
import id.paprika.paprika.api.model.Version;
import id.paprika.paprika.api.model.result.Result;
import id.paprika.paprika.api.repository.BadgeRepository;
import id.paprika.paprika.api.repository.PopUpRepository;
import id.paprika.paprika.api.repository.VersionRepository;
import id.paprika.paprika.base.NavigationActivity;
import id.paprika.paprika.helper.DeepLinkHandler;
import id.paprika.paprika.helper.ReviewPrompt;
import id.paprika.paprika.view.CustomDialog;
import id.paprika.paprika.view.FingerprintAuthenticationDialog;
import id.paprika.paprika.view.PopUpDialog;
import id.paprika.paprika.view.ShowcaseBuilder;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Main screen: five tabs (home, offers, transactions, inbox, more) over one presenter, and the
 * scan button. The "tab" extra picks the tab, "showReview" asks for the review prompt and the data
 * is handled as a deep link.
 */
public class MainActivity extends NavigationActivity {

    /**
     * These values are positions in the fragment list, in the titles and icons arrays and in the
     * tab bar, so the list and both arrays must keep this order.
     */
    public static final int TAB_HOME = 0;
    public static final int TAB_OFFERS = 1;
    public static final int TAB_TRANSACTIONS = 2;
    public static final int TAB_INBOX = 3;
    public static final int TAB_MORE = 4;

    /**
     * Set on log-in and when the app's UI leaves the screen; the next resume then checks the
     * version and the pop-up once.
     */
    public static boolean firstLaunch = true;
    /**
     * Set when the language changes; the next resume rebuilds the screen in the new language.
     */
    public static boolean needTabReload;

    @BindView(R.id.main_tabLayout)
    TabLayout mainTabLayout;
    @BindView(R.id.scan)
    View scanView;

    /**
     * Set from outside through setShowcasePending and cleared by startShowcase, so a showcase
     * asked for while the screen is away is shown on the next resume.
     */
    private boolean showcasePending;
    /**
     * The scanner and product codes lead onActivityResult to the transactions tab; the review and
     * pop-up codes are handed to those dialogs.
     */
    private final int scanRequestCode = 12;
    private final int productRequestCode = 13;
    private final int reviewRequestCode = 14;
    private final int popUpRequestCode = 15;
    /**
     * Kept so onPause can cancel a badge request still in flight.
     */
    private Call<Result<Badge>> badgeCall;

    public static void start(Activity activity) {
        start(activity, true);
    }

    /**
     * newTask starts the screen as the root of a fresh task; otherwise a running MainActivity is
     * brought back to the front.
     */
    public static void start(Activity activity, boolean newTask) {
        Intent intent = new Intent(activity, MainActivity.class);
        // With SINGLE_TOP, a running instance gets the intent in onNewIntent; with CLEAR_TASK, a
        // new instance reads it in initContent. Either way, handleIntent runs on it.
        intent.addFlags(newTask ? Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK
                : Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }

    /**
     * Opens the transactions tab, after a finished payment; showReview then asks for a review.
     */
    public static void openTransactionTab(Context context, boolean showReview) {
        Intent intent = new Intent(context, MainActivity.class);
        // A running instance receives these extras through onNewIntent; a new one reads them in
        // initContent.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("tab", TAB_TRANSACTIONS);
        intent.putExtra("showReview", showReview);
        context.startActivity(intent);
    }

    /**
     * Runs inside onCreate before initContent, so the container exists when the presenter adds
     * the tab fragments.
     */
    @Override
    public com.ncapdevi.fragnav.FragNavController createPresenter(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);
        // Binding looks up the views in the layout just set, so it must follow setContentView.
        ButterKnife.bind(this);

        List<Fragment> fragments = new ArrayList<>();
        // Same order as the TAB_ constants.
        fragments.add(new PaprikaPointFragment());
        fragments.add(ListBannerFragment.newInstance(getString(R.string.track_property_list_offers_source_main_tab)));
        fragments.add(new ListTransactionsFragment());
        fragments.add(new ListConversationsFragment());
        fragments.add(new MoreFragment());
        return new com.ncapdevi.fragnav.FragNavController(savedInstanceState, getSupportFragmentManager(), R.id.main_container, fragments);
    }

    @Override
    public void initContent(Bundle savedInstanceState) {
        setupToolbar();
        setReceiveNotifications(true);

        int[] titles = {R.string.tab_home, R.string.tab_offers, R.string.tab_transactions, R.string.tab_inbox, R.string.tab_more};
        int[] icons = {R.drawable.tab_home, R.drawable.tab_offers, R.drawable.tab_transactions, R.drawable.tab_inbox, R.drawable.tab_more};
        // The loop follows titles.length, so icons must have at least as many entries.
        for (int i = 0; i < titles.length; i++) {
            TabLayout.Tab tab = mainTabLayout.newTab().setCustomView(R.layout.item_main_tab);
            ((ImageView) tab.getCustomView().findViewById(R.id.main_tab_icon)).setImageResource(icons[i]);
            ((TextView) tab.getCustomView().findViewById(R.id.main_tab_title)).setText(titles[i]);
            // Tabs are added unselected so none is picked implicitly; the saved tab is selected
            // below.
            mainTabLayout.addTab(tab, false);
        }
        // The presenter keeps its tab across a restart, so the same tab is marked here.
        int tab = savedInstanceState != null ? savedInstanceState.getInt("tab", TAB_HOME) : TAB_HOME;
        // The listener is attached only after this, so marking the restored tab does not call
        // selectTab on a controller that already shows it.
        mainTabLayout.getTabAt(tab).select();
        mainTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                selectTab(tab.getPosition());
                // Opening offers hides its badge, and updateTabBadges keeps it hidden while that
                // tab stays selected.
                if (tab.getPosition() == TAB_OFFERS) {
                    hideTabBadge(TAB_OFFERS);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // A second tap scrolls the tab's content back to the top.
                getCurrentFragment().onInit();
            }
        });

        scanView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Signed-out users get the onboarding dialog instead of the scanner.
                if (getCurrentUser() != null) {
                    Intent intent = new Intent(MainActivity.this, ScanActivity.class);
                    intent.putExtra("source", getString(R.string.track_property_scanner_source_main));
                    // The result comes back to onActivityResult under scanRequestCode.
                    startActivityForResult(intent, scanRequestCode);
                } else {
                    showDialogWithOnboarding(MainActivity.this, getText(R.string.login_to_scan),
                            getString(R.string.track_property_onboarding_source_main_scan));
                }
            }
        });

        // A restored screen has handled its intent already.
        if (savedInstanceState == null) {
            handleIntent(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Extras from start or openTransactionTab reach a running instance here.
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        if (intent.hasExtra("tab")) {
            // Selecting fires the tab listener, so the controller switches too. Selecting the tab
            // already shown calls onTabReselected instead.
            mainTabLayout.getTabAt(intent.getIntExtra("tab", TAB_HOME)).select();
        }
        if (intent.getBooleanExtra("showReview", false)) {
            showReviewPrompt();
        }
        if (intent.getData() != null) {
            // The whole URI goes to the handler as a string.
            new DeepLinkHandler(this, getString(R.string.track_source_deep_link)).handleLink(intent.getData().toString());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in initContent to mark the tab after a restart.
        outState.putInt("tab", mainTabLayout.getSelectedTabPosition());
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (needTabReload) {
            // Cleared before recreate, since the rebuilt screen resumes again and would otherwise
            // loop. The return skips the work for the screen being replaced.
            needTabReload = false;
            recreate();
            return;
        }
        initLayout();
        if (firstLaunch) {
            // Cleared first, so the version and pop-up checks run once until something sets the
            // flag again.
            firstLaunch = false;
            checkVersion();
            loadPopUp();
        }
        // The badge request and the badge recount run on every resume, not just the first.
        loadPromoBadge();
        updateTabBadges();
        if (getCurrentUser() != null) {
            // Asks receivers to show the top-up showcase, only for a signed-in user.
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(getString(R.string.broadcast_action_show_top_up_showcase)));
        }
        if (showcasePending) {
            startShowcase();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancels the pending badge request when the screen leaves the foreground.
        cancelCall(badgeCall);
    }

    @Override
    public void initLayout() {
        // Each tab's fragment logs its own screen.
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A payment finished from the scanner or a product screen opened from home.
        if ((requestCode == scanRequestCode || requestCode == productRequestCode) && resultCode == RESULT_OK) {
            // Selecting the tab fires its listener, so the controller switches to the transactions
            // list before the prompt.
            mainTabLayout.getTabAt(TAB_TRANSACTIONS).select();
            showReviewPrompt();
        }
    }

    @Override
    protected void onIncomingNotification(Context context, Intent intent) {
        super.onIncomingNotification(context, intent);
        // A notification may change these lists and the balance, so each registered receiver is
        // told to reload.
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
        manager.sendBroadcast(new Intent(getString(R.string.broadcast_action_reload_conversations)));
        manager.sendBroadcast(new Intent(getString(R.string.broadcast_action_reload_transactions)));
        manager.sendBroadcast(new Intent(getString(R.string.broadcast_action_reload_balance)));
    }

    /**
     * Only records the request; startShowcase, called now or on the next resume, shows it.
     */
    public void setShowcasePending(boolean showcasePending) {
        this.showcasePending = showcasePending;
    }

    /**
     * Shows the pending scan button showcase, once per install.
     */
    public void startShowcase() {
        // The flag is cleared before building, so a second call, as from both onResume and a
        // caller, shows nothing more. A finishing screen leaves the flag set.
        if (showcasePending && !isFinishing()) {
            showcasePending = false;
            new ShowcaseBuilder.Builder(this)
                    .focusOn(scanView)
                    .title(getText(R.string.showcase_scan_instruction), null)
                    .completeListener(new ShowcaseBuilder.OnCompleteListener() {
                        @Override
                        public void onComplete() {
                            // Finishing the showcase clicks the scan button, which opens the
                            // scanner or the onboarding dialog.
                            scanView.performClick();
                        }
                    })
                    .showOnce(getString(R.string.scan_instruction_showcase))
                    .build()
                    .show();
        }
    }

    public void showTabBadge(int position) {
        setTabBadgeVisibility(position, View.VISIBLE);
    }

    public void hideTabBadge(int position) {
        setTabBadgeVisibility(position, View.GONE);
    }

    private void setTabBadgeVisibility(int position, int visibility) {
        // Both null checks make badge changes before the views are bound, or for a position with
        // no tab, do nothing.
        TabLayout.Tab tab = mainTabLayout != null ? mainTabLayout.getTabAt(position) : null;
        if (tab != null && tab.getCustomView() != null) {
            tab.getCustomView().findViewById(R.id.main_tab_badge).setVisibility(visibility);
        }
    }

    private void updateTabBadges() {
        // With 3 visible offers, the badge shows while another tab is selected but stays hidden
        // while offers is selected; with 0 it is hidden.
        if (Badge.getVisibleOfferBadgeCount() > 0 && mainTabLayout.getSelectedTabPosition() != TAB_OFFERS) {
            showTabBadge(TAB_OFFERS);
        } else {
            hideTabBadge(TAB_OFFERS);
        }
        // Any unread message shows the inbox badge.
        if (Conversation.getUnreadMessagesCount() > 0) {
            showTabBadge(TAB_INBOX);
        } else {
            hideTabBadge(TAB_INBOX);
        }
    }

    /**
     * Asks for the count of offers newer than the last one seen, at most once per the server's
     * next request time. The home menus and the app icon follow the stored count.
     */
    private void loadPromoBadge() {
        final String region = getRegion();
        Date nextRequestAt = Badge.getBadgeNextUpdateAt(Badge.TYPE_AVAILABLE_PROMO, region);
        // A null time fetches at once; a time still ahead skips the request.
        if (nextRequestAt != null && nextRequestAt.after(new Date())) {
            return;
        }
        badgeCall = PaprikaApi.getRepository(BadgeRepository.class)
                .getAvailablePromoBadge(region, Badge.getBadgeCurrentId(Badge.TYPE_AVAILABLE_PROMO, region));
        badgeCall.enqueue(new QuietCallback<Badge>() {
            @Override
            public void onSuccess(Call<Result<Badge>> call, Response<Result<Badge>> response, Result<Badge> result, Badge badge) {
                // Once the badge is stored, the tab badges, the app icon count and any badge
                // receivers are refreshed from it.
                Badge.setBadge(badge, Badge.TYPE_AVAILABLE_PROMO, region, new Badge.OnSaveBadgeCallback() {
                    @Override
                    public void onSuccess() {
                        updateTabBadges();
                        PaprikaApi.setAccurateAppIconBadgeCount(MainActivity.this);
                        LocalBroadcastManager.getInstance(MainActivity.this)
                                .sendBroadcast(new Intent(getString(R.string.broadcast_action_reload_badge)));
                    }
                });
            }
        });
    }

    private void checkVersion() {
        // The installed version code goes along with the request, and the answer is compared with
        // it again below.
        PaprikaApi.getRepository(VersionRepository.class).getCurrentVersionCode(PaprikaApi.getVersionCode())
                .enqueue(new QuietCallback<Version>() {
                    @Override
                    public void onSuccess(Call<Result<Version>> call, Response<Result<Version>> response, Result<Version> result, Version version) {
                        // A server code of 42 against an installed 41 shows the dialog; 41 or
                        // lower, or a finishing screen, shows nothing.
                        if (isFinishing() || version.getVersionCode() <= PaprikaApi.getVersionCode()) {
                            return;
                        }
                        CustomDialog dialog = new CustomDialog(MainActivity.this);
                        dialog.setMessage(getString(R.string.new_version_available));
                        dialog.setPositiveButton(getString(R.string.update), new CustomDialog.DialogAction() {
                            @Override
                            public void onAction() {
                                try {
                                    // Opens this package's store page through a market: link.
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                                } catch (ActivityNotFoundException e) {
                                    // No app can open the store link on this device.
                                }
                            }
                        });
                        dialog.show();
                    }
                });
    }

    private void loadPopUp() {
        PaprikaApi.getRepository(PopUpRepository.class).getPopUp(getRegion())
                .enqueue(new QuietCallback<PopUp>() {
                    @Override
                    public void onSuccess(Call<Result<PopUp>> call, Response<Result<PopUp>> response, Result<PopUp> result, PopUp popUp) {
                        // An empty pop-up or a finishing screen shows nothing.
                        if (popUp != null && !isFinishing()) {
                            // popUpRequestCode is handed to the dialog; onActivityResult takes no
                            // action for it.
                            new PopUpDialog(MainActivity.this, popUpRequestCode, popUp, null).show();
                        }
                    }
                });
    }

    private void showReviewPrompt() {
        // The dismiss listener does nothing, so closing the prompt has no follow-up here.
        new ReviewPrompt().showReviewPrompt(this, reviewRequestCode, new FingerprintAuthenticationDialog.DismissListener() {
            @Override
            public void onDismissed() {
            }
        });
    }

    /**
     * The checks on first resume are best effort: failures and empty answers are ignored.
     */
    private abstract static class QuietCallback<T> extends PaprikaSimpleCallback<T> {
        /**
         * Subclasses implement only onSuccess.
         */
        @Override
        public void onFailure(Call<Result<T>> call, ApiError error) {
        }

        @Override
        public void onFailed(Call<Result<T>> call, Throwable throwable) {
        }

        @Override
        public void onNoContent(Call<Result<T>> call, Response<Result<T>> response) {
        }
    }
}
