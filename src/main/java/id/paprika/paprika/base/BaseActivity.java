/*
 * Base class for the app's screens. It holds a Realm instance from onCreate to onDestroy and
 * passes progress, error dialogs, login state and lifecycle calls to an ErrorHandler. Toolbar
 * helpers swap the action bar's custom view for one of several layouts and wire its left and right
 * buttons. Back handling combines returnToMainOnBack, the fragment back stack and exitOnBack,
 * which is recomputed from the intent's data path on every onStart and onNewIntent. Touch dispatch
 * hides the soft keyboard when a touch lands outside the focused EditText and outside every
 * registered view, and notification broadcasts are received only between onResume and onPause
 * while receiveNotifications is set.
 */
package id.paprika.paprika.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import id.paprika.paprika.ListCashbackOutletActivity;
import id.paprika.paprika.ListCollectionActivity;
import id.paprika.paprika.ListDiscountOutletActivity;
import id.paprika.paprika.ListNewOutletActivity;
import id.paprika.paprika.MainActivity;
import id.paprika.paprika.NearbyOutletsActivity;
import id.paprika.paprika.OnboardingActivity;
import id.paprika.paprika.OutletByCategoryActivity;
import id.paprika.paprika.R;
import id.paprika.paprika.RecommendationOutletsActivity;
import id.paprika.paprika.SearchOutletActivity;
import id.paprika.paprika.ShowBannerActivity;
import id.paprika.paprika.TopUpOutletsActivity;
import id.paprika.paprika.api.PaprikaApi;
import id.paprika.paprika.api.exception.ApiError;
import id.paprika.paprika.api.model.Region;
import id.paprika.paprika.api.model.User;
import id.paprika.paprika.helper.AssetHolder;
import id.paprika.paprika.helper.DisplayUtils;
import id.paprika.paprika.helper.ErrorHandler;
import id.paprika.paprika.helper.ViewUtils;
import id.paprika.paprika.service.Analytics;
import id.paprika.paprika.service.Analytics.Type;
import id.paprika.paprika.service.RecommendLocationService;
import id.paprika.paprika.view.CustomDialog;
import id.paprika.paprika.view.MessageDialog;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import retrofit2.Call;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public abstract class BaseActivity extends AppCompatActivity {

    static {
        // Runs once when the class is loaded, before any subclass inflates a layout, so AppCompat
        // can load vector drawables referenced from resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Source labels for callers; they are public and not final, so any code can reassign them.
     */
    public static String transactionSource = "transaction";
    public static String cashbackSource = "cashback";
    public static String redeemSource = "redeem";

    public static String oneSignalBroadcastAction = "com.onesignal.BackgroundBroadcast.RECEIVE";

    /**
     * Set by handleDeepLink; when true on a task root with an empty fragment back stack, back
     * finishes the activity instead of moving the task to the background, and the flag is reset.
     */
    private boolean exitOnBack;
    /**
     * When true and this activity is the task root, back starts MainActivity in a fresh cleared
     * task instead of any other back handling.
     */
    private boolean returnToMainOnBack;
    private boolean touchHideKeyboardEnabled = true;
    /**
     * Read in both onResume and onPause, so registering and unregistering follow whatever value
     * the flag has at each of those calls.
     */
    private boolean receiveNotifications;
    /**
     * Built during field initialisation, before onCreate runs, and shared by the login, progress
     * and error helpers and the lifecycle forwards below.
     */
    private ErrorHandler activityHelper = new ErrorHandler(this);
    private Activity activity = this;
    /**
     * Opened in onCreate and closed in onDestroy, so it is null before onCreate.
     */
    private Realm realm;
    /**
     * One-shot value: getAnalyticsType returns it once and then resets it to Google Analytics.
     */
    private Type analyticsType;
    /**
     * Views in which a touch keeps the keyboard open; dispatchTouchEvent checks them before the
     * focused field.
     */
    private List<View> keyboardTouchableViews = new ArrayList<>();

    /**
     * Turns off location-based recommendations before the ErrorHandler performs the logout itself.
     */
    public void logout() {
        RecommendLocationService.setRecommendationEnabled(this, false);
        activityHelper.logout();
    }

    /**
     * Login state comes from the ErrorHandler's current user, while getCurrentUser below reads
     * User.getCurrentUser directly.
     */
    public boolean isLoggedIn() {
        return activityHelper.getCurrentUser() != null;
    }

    /**
     * Passes the caller's source and skipLogin=true as extras to the onboarding screen.
     */
    public void openOnboarding(String source) {
        Intent intent = new Intent(this, OnboardingActivity.class);
        intent.putExtra("source", source);
        intent.putExtra("skipLogin", true);
        startActivity(intent);
    }

    /**
     * The dialog's action opens onboarding with the same source, so the caller's source is carried
     * into the onboarding extras.
     */
    public void showDialogWithOnboarding(Context context, CharSequence message, String source) {
        MessageDialog dialog = MessageDialog.newInstance(context);
        dialog.setMessageText(message);
        dialog.setDialogAction(new CustomDialog.DialogAction() {
            @Override
            public void onAction() {
                openOnboarding(source);
            }
        });
        dialog.show();
    }

    public String getRegion() {
        return Region.getCurrentRegion(activity);
    }

    /**
     * Installs the layout's R.id.toolbar as the action bar and hides its default title, so the
     * custom views set by the show*Toolbar methods supply the title; this does nothing if the
     * layout has no such view.
     */
    public void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
    }

    /**
     * Looked up on every call and null when the layout has no toolbar, which every caller below
     * checks.
     */
    public Toolbar getToolbar() {
        return (Toolbar) findViewById(R.id.toolbar);
    }

    /**
     * Each show*Toolbar call replaces the whole custom view and does nothing without an action
     * bar. The view is inflated with no parent, so the explicit MATCH_PARENT params make it fill
     * the toolbar.
     */
    public void showDefaultToolbar() {
        if (getSupportActionBar() != null) {
            View view = getLayoutInflater().inflate(R.layout.toolbar, null);
            Toolbar.LayoutParams layoutParams
                    = new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT, Toolbar.LayoutParams.MATCH_PARENT);
            getSupportActionBar().setCustomView(view, layoutParams);
            getSupportActionBar().setDisplayShowCustomEnabled(true);
            getSupportActionBar().show();
        }
    }

    /**
     * After the home layout is set, the left container is shown and the right one is made
     * INVISIBLE, which keeps its space in the layout.
     */
    public void showHomeToolbar() {
        if (getSupportActionBar() != null) {
            View view = getLayoutInflater().inflate(R.layout.toolbar_home, null);
            Toolbar.LayoutParams layoutParams
                    = new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT, Toolbar.LayoutParams.MATCH_PARENT);
            getSupportActionBar().setCustomView(view, layoutParams);
            getSupportActionBar().setDisplayShowCustomEnabled(true);
            getSupportActionBar().show();

            view.findViewById(R.id.paprika_toolbar_container_left).setVisibility(View.VISIBLE);
            view.findViewById(R.id.paprika_toolbar_container_right).setVisibility(View.INVISIBLE);
        }
    }

    public void showBannerToolbar() {
        if (getSupportActionBar() != null) {
            View view = getLayoutInflater().inflate(R.layout.toolbar_show_banner, null);
            Toolbar.LayoutParams layoutParams
                    = new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT, Toolbar.LayoutParams.MATCH_PARENT);
            getSupportActionBar().setCustomView(view, layoutParams);
            getSupportActionBar().setDisplayShowCustomEnabled(true);
            getSupportActionBar().show();
        }
    }

    /**
     * A click sends a logout event to Mixpanel only when source is non-null, then logs out in
     * either case.
     */
    public void showLogoutToolbar(final String source) {
        if (getSupportActionBar() != null) {
            View view = getLayoutInflater().inflate(R.layout.toolbar_logout, null);
            Toolbar.LayoutParams layoutParams
                    = new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT, Toolbar.LayoutParams.MATCH_PARENT);
            getSupportActionBar().setCustomView(view, layoutParams);
            getSupportActionBar().setDisplayShowCustomEnabled(true);
            getSupportActionBar().show();
            view.findViewById(R.id.paprika_toolbar_loggout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (source != null) {
                        HashMap<String, Object> param = new HashMap<>();
                        param.put("Source", source);
                        Analytics.track(getString(R.string.track_event_logout), param, Type.MIXPANEL);
                    }
                    logout();
                }
            });
        }
    }

    public void hideToolbar() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
    }

    /**
     * The current custom toolbar must contain both the title icon and the title text views,
     * because their lookups are not null-checked; the icon is hidden and the text shown in its
     * place.
     */
    public void setToolbarTitle(String title) {
        Toolbar toolbar = getToolbar();
        if (toolbar != null) {
            toolbar.findViewById(R.id.paprika_toolbar_title_icon).setVisibility(View.GONE);
            toolbar.findViewById(R.id.paprika_toolbar_title).setVisibility(View.VISIBLE);
            ((TextView) toolbar.findViewById(R.id.paprika_toolbar_title)).setText(title);
        }
    }

    /**
     * Turns the left toolbar button into a back arrow with 10 dp padding. A click goes through
     * onBackPressed, so the task-root and deep-link rules there apply.
     */
    public void showBackButton() {
        Toolbar toolbar = getToolbar();
        if (toolbar != null) {
            ImageButton button = (ImageButton) toolbar.findViewById(R.id.paprika_toolbar_button_left);
            if (button != null) {
                button.setVisibility(View.VISIBLE);
                button.setImageResource(R.drawable.icon_back);
                int padding = (int) DisplayUtils.dpToPx(10.0F, this);
                button.setPadding(padding, padding, padding, padding);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        BaseActivity.this.onBackPressed();
                    }
                });
            }
        }
    }

    /**
     * With a null source a click acts like back. A known source restarts that list screen, for
     * example "ListNewOutlet" calls ListNewOutletActivity.startClearTask, and any other string
     * opens MainActivity. The activity parameter, not the field, is passed to each start call.
     */
    public void setBackNavigation(final Activity activity, final String source) {
        Toolbar toolbar = getToolbar();
        if (toolbar != null) {
            ImageButton button = (ImageButton) toolbar.findViewById(R.id.paprika_toolbar_button_left);
            if (button != null) {
                button.setVisibility(View.VISIBLE);
                button.setImageResource(R.drawable.icon_back);
                int padding = (int) DisplayUtils.dpToPx(10.0F, this);
                button.setPadding(padding, padding, padding, padding);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (source != null) {
                            switch (source) {
                                case "NearbyOutlets":
                                    NearbyOutletsActivity.startClearTop(activity);
                                    break;
                                case "RecommendationOutlets":
                                    RecommendationOutletsActivity.startNewTask(activity);
                                    break;
                                case "ListCashbackOutlet":
                                    ListCashbackOutletActivity.startClearTop(activity);
                                    break;
                                case "ListNewOutlet":
                                    ListNewOutletActivity.startClearTask(activity);
                                    break;
                                case "ListDiscountOutlet":
                                    ListDiscountOutletActivity.start(activity);
                                    break;
                                case "PaprikaPoint":
                                    MainActivity.start(activity, false);
                                    break;
                                case "TopUpOutlets":
                                    TopUpOutletsActivity.startClearTop(activity);
                                    break;
                                case "OutletByCategory":
                                    OutletByCategoryActivity.startClearTop(activity);
                                    break;
                                case "ListCollection":
                                    ListCollectionActivity.start(activity);
                                    break;
                                case "SearchOutlet":
                                    SearchOutletActivity.startClearingTop(activity);
                                    break;
                                case "ShowBanner":
                                    ShowBannerActivity.startClearTop(activity);
                                    break;
                                default:
                                    MainActivity.start(activity);
                                    break;
                            }
                        } else {
                            onBackPressed();
                        }
                    }
                });
            }
        }
    }


    /**
     * Searches the whole content view rather than the toolbar, so it works on the loading layout's
     * own back button; it does nothing if that button is absent.
     */
    public void showLoadingBackButton() {
        ImageButton button = (ImageButton) findViewById(R.id.paprika_loading_button_left);
        if (button != null) {
            button.setVisibility(View.VISIBLE);
            button.setImageResource(R.drawable.icon_back);
            int padding = (int) DisplayUtils.dpToPx(10.0F, this);
            button.setPadding(padding, padding, padding, padding);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BaseActivity.this.onBackPressed();
                }
            });
        }
    }

    /**
     * Shows a clear icon but behaves exactly like the back button, calling onBackPressed on click.
     */
    public void showClearButton() {
        Toolbar toolbar = getToolbar();
        if (toolbar != null) {
            ImageButton button = (ImageButton) toolbar.findViewById(R.id.paprika_toolbar_button_left);
            if (button != null) {
                button.setVisibility(View.VISIBLE);
                button.setImageResource(R.drawable.icon_clear);
                int padding = (int) DisplayUtils.dpToPx(10.0F, this);
                button.setPadding(padding, padding, padding, padding);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        BaseActivity.this.onBackPressed();
                    }
                });
            }
        }
    }

    /**
     * GONE removes the button's space, unlike the INVISIBLE used in showHomeToolbar.
     */
    public void hideBackButton() {
        Toolbar toolbar = getToolbar();
        if (toolbar != null) {
            ImageButton button = (ImageButton) toolbar.findViewById(R.id.paprika_toolbar_button_left);
            if (button != null) {
                button.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Uses the toolbar item color and 12 dp padding, with the color read through PaprikaApi's
     * context.
     */
    public void addToolbarItem(int location, Drawable drawable, View.OnClickListener listener) {
        addToolbarItem(location, drawable, ContextCompat.getColor(PaprikaApi.getContext(), R.color.paprika_toolbar_item_color), 12, listener);
    }

    public void addToolbarItem(int location, Drawable drawable, float padding, View.OnClickListener listener) {
        addToolbarItem(location, drawable, ContextCompat.getColor(PaprikaApi.getContext(), R.color.paprika_toolbar_item_color), padding, listener);
    }

    /**
     * A location of 0 selects the left button and any other value selects the right one. The
     * chosen button must exist in the current toolbar, since it is not null-checked. Padding is
     * converted from dp to pixels, and the color is applied as a color filter that tints the
     * drawable.
     */
    public void addToolbarItem(int location, Drawable drawable, int color, float padding, View.OnClickListener listener) {
        Toolbar toolbar = getToolbar();
        if (toolbar != null) {
            ImageButton button = (ImageButton) toolbar.findViewById((location == 0) ?
                    R.id.paprika_toolbar_button_left : R.id.paprika_toolbar_button_right);
            Integer paddingInt = (int) DisplayUtils.dpToPx(padding, PaprikaApi.getContext());
            button.setVisibility(View.VISIBLE);
            button.setPadding(paddingInt, paddingInt, paddingInt, paddingInt);
            button.setImageDrawable(drawable);
            button.setColorFilter(color);
            button.setOnClickListener(listener);
        }
    }

    /**
     * Returns null when there is no toolbar, or when the toolbar has no right button.
     */
    public ImageButton getRightButton() {
        Toolbar toolbar = getToolbar();
        if (toolbar != null) {
            return (ImageButton) toolbar.findViewById(R.id.paprika_toolbar_button_right);
        }
        return null;
    }

    /**
     * Shows the ErrorHandler's progress indicator with this text; hideLoading removes it.
     */
    public void showMessage(String message) {
        activityHelper.showProgress(message);
    }

    public void showMessageRes(int resId) {
        activityHelper.showProgressFromResource(resId);
    }

    public void hideLoading() {
        activityHelper.hideProgress();
    }

    public void showErrorRes(int resId) {
        activityHelper.showErrorDialogFromResource(resId, null);
    }

    public void showError(String message) {
        activityHelper.showErrorDialog(message, null);
    }

    /**
     * Reads the user from the User model, not from the ErrorHandler that isLoggedIn uses.
     */
    public User getCurrentUser() {
        return User.getCurrentUser();
    }

    public void showError(Exception e) {
        activityHelper.handleException(e, null);
    }

    public void showApiError(ApiError e) {
        activityHelper.handleApiError(e, null);
    }

    /**
     * @param dialogAction Callback
     */
    public void showApiError(ApiError e, CustomDialog.DialogAction dialogAction) {
        activityHelper.handleApiError(e, dialogAction);
    }

    public void showThrowableError(Throwable e) {
        activityHelper.handleThrowable(e, null, null);
    }

    public void showThrowableError(Throwable e, CustomDialog.DialogAction dialogAction) {
        activityHelper.handleThrowable(e, null, dialogAction);
    }

    /**
     * Get error message
     */
    public String getErrorMessage(ApiError e) {
        return activityHelper.getApiErrorMessage(e);
    }

    /**
     * Get error message
     */
    public String getErrorMessage(Throwable e) {
        return activityHelper.getThrowableMessage(e);
    }

    public void setPaddingToEditText(View view) {
        ViewUtils.setPaddingDp(view, 10, getApplicationContext());
    }

    /**
     * Created in onCreate and copied by BaseFragment.onCreate, so it is null until this activity's
     * onCreate has run.
     */
    public AssetHolder fontHelper;

    /**
     * After onCreate the first call returns ALL, and each later call returns GOOGLE_ANALYTICS
     * until setAnalyticsType is called again.
     */
    public Type getAnalyticsType() {
        Type type = analyticsType;
        // The current type applies once, then falls back to Google Analytics
        setAnalyticsType(Type.GOOGLE_ANALYTICS);
        return type;
    }

    public void setAnalyticsType(Type analyticsType) {
        this.analyticsType = analyticsType;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with realm.close() in onDestroy.
        realm = Realm.getDefaultInstance();
        fontHelper = new AssetHolder(this.getAssets());

        setAnalyticsType(Type.ALL);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The new intent is stored with setIntent, so the next onStart evaluates getIntent()
        // again, which is now this intent.
        super.onNewIntent(intent);
        setIntent(intent);

        // Reset intent, consider started by intent
        handleDeepLink(intent);
    }

    /**
     * Handle deep link to consider when opened by link.
     * If so, handle back event to exit
     *
     * @param intent Current intent
     */
    private void handleDeepLink(Intent intent) {
        // For example, a URI whose path is /a/b has two segments and sets exitOnBack, while /a or
        // an intent without data clears it.
        Uri data = intent.getData();
        if (data != null && data.getPathSegments().size() > 1) {
            setExitOnBack(true);
        } else {
            setExitOnBack(false);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so that views inflated in this activity get its
        // font handling.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Subclasses build their views here; no code in this class calls it.
     */
    public abstract void initLayout();

    @Override
    protected void onStart() {
        super.onStart();
        // exitOnBack is recomputed on every start, so any value set through setExitOnBack before
        // onStart is overwritten.
        handleDeepLink(getIntent());
        activityHelper.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        activityHelper.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        activityHelper.onResume();
        // The receiver is registered again on every resume and listens only for the app's local
        // incoming-notification action.
        if (receiveNotifications) {
            //register broadcast receivers
            IntentFilter incomingNotifFilter = new IntentFilter();
            incomingNotifFilter.addAction(getString(R.string.broadcast_action_incoming_notification));
            LocalBroadcastManager.getInstance(this).registerReceiver(
                incomingReceiver,
                incomingNotifFilter);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        activityHelper.onPause();
        // Any IllegalArgumentException from unregistering is printed and ignored, so onPause
        // always completes.
        if (receiveNotifications) {
            //unregister broadcast receivers
            try {
                LocalBroadcastManager
                    .getInstance(this)
                    .unregisterReceiver(incomingReceiver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Forwards each local broadcast to onIncomingNotification, which subclasses override.
     */
    protected BroadcastReceiver incomingReceiver =
        new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onIncomingNotification(context, intent);
            }
        };

    /**
     * Does nothing by default, so notifications are dropped unless a subclass overrides it and
     * sets receiveNotifications.
     */
    protected void onIncomingNotification(Context context, Intent intent) {
        //override this to handle the incoming notification broadcast
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears any Glide load aimed at the root content view, then closes the Realm opened in
        // onCreate; Realm objects read through it can't be used after this.
        Glide.clear((View) findViewById(android.R.id.content));
        realm.close();
    }

    public boolean isExitOnBack() {
        return exitOnBack;
    }

    public void setExitOnBack(boolean exitOnBack) {
        this.exitOnBack = exitOnBack;
    }

    public void setReturnToMainOnBack(boolean returnToMainOnBack) {
        this.returnToMainOnBack = returnToMainOnBack;
    }

    public void setReceiveNotifications(boolean receiveNotifications) {
        this.receiveNotifications = receiveNotifications;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The home (up) item finishes the activity rather than going through onBackPressed, so the
     * task-root rules there are skipped.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * Example: on a task root with returnToMainOnBack off, an empty fragment back stack and
     * exitOnBack false, back moves the task to the background and keeps the activity alive. An
     * activity that is not the task root always gets the default behaviour.
     */
    @Override
    public void onBackPressed() {
        // If we hit back on root activity and set to return to main
        // Always return to main activity
        if (isTaskRoot() && returnToMainOnBack) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else {
            if (isTaskRoot()) {

                FragmentManager fragmentManager = getSupportFragmentManager();
                // If there's anything in the back stack, pop it.
                if (fragmentManager.getBackStackEntryCount() > 0) {
                    fragmentManager.popBackStack();
                } else {
                    // If we're exiting the app, reset exit on back
                    if (isExitOnBack()) {
                        setExitOnBack(false);
                        super.onBackPressed();
                    } else {
                        moveTaskToBack(true);
                    }
                }
            } else {
                super.onBackPressed();
            }
        }

    }

    /**
     * Below Jelly Bean the window fullscreen flag is used; on later versions the status bar is
     * hidden through the decor view's system UI flag.
     */
    public void hideSystemUi() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            View decorView = getWindow().getDecorView();
            // Hide the status bar.
            int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    /**
     * Does nothing when no view has focus, because the window token comes from the focused view.
     */
    public void hideKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Runs 100 ms later on the view's message queue, then focuses the view and requests the
     * keyboard; any exception raised there is ignored.
     */
    public void showKeyboard(final View view) {
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    view.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
                } catch (Exception e) {

                }
            }
        }, 100);
    }

    protected void setTouchHideKeyboardEnabled(boolean enabled) {
        touchHideKeyboardEnabled = enabled;
    }

    /**
     * Null is ignored and duplicates are allowed; remove takes out one occurrence.
     */
    public void addCanTouchWhenShowKeyboardView(View view) {
        if (view != null) {
            keyboardTouchableViews.add(view);
        }
    }

    public void removeCanTouchWhenShowKeyboardView(View view) {
        if (view != null) {
            keyboardTouchableViews.remove(view);
        }
    }

    /**
     * Converts the raw screen point into the view's parent coordinates before the bounds test, and
     * the edges count as inside. Example: a view at screen x 100 with left 20 and right 120,
     * touched at raw x 150, gives x = 150 + 20 - 100 = 70, which is inside.
     */
    public boolean isTouchOutside(MotionEvent event, View v) {
        int[] l = new int[2];
        v.getLocationOnScreen(l);
        float x = event.getRawX() + v.getLeft() - l[0];
        float y = event.getRawY() + v.getTop() - l[1];
        return x < v.getLeft() || x > v.getRight() || y < v.getTop() || y > v.getBottom();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        View view = getCurrentFocus();
        // Acts only on up or move events while an EditText outside android.webkit has focus and
        // the feature is enabled; every other event goes straight to the default dispatch.
        if (view != null && touchHideKeyboardEnabled && (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_MOVE) && view instanceof EditText && !view.getClass().getName().startsWith("android.webkit.")) {
            boolean keyboardTouched = false;
            for (View keyboardTouchableView : keyboardTouchableViews) {
                if (!isTouchOutside(event, keyboardTouchableView)) {
                    keyboardTouched = true;
                    break;
                }
            }

            // A touch inside one of the registered views keeps the keyboard shown
            if (keyboardTouched) {
                return super.dispatchTouchEvent(event);
            }
            // Repeats the isTouchOutside test for the focused field; a touch outside it hides the
            // keyboard through the decor view's window token.
            int[] l = new int[2];
            view.getLocationOnScreen(l);
            float x = event.getRawX() + view.getLeft() - l[0];
            float y = event.getRawY() + view.getTop() - l[1];
            if (x < view.getLeft() || x > view.getRight() || y < view.getTop() || y > view.getBottom()) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getDecorView().getApplicationWindowToken(), 0);
            }
        }
        // An IllegalArgumentException during dispatch is swallowed and the event is reported as
        // not handled.
        try {
            return super.dispatchTouchEvent(event);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /**
     * Null calls and calls that have not been executed are left alone; only executed calls are
     * cancelled.
     */
    public void cancelCall(Call<?> call) {
        // Cancel call if already executed
        if (call != null && call.isExecuted()) {
            call.cancel();
        }
    }
}
