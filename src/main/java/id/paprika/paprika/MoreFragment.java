/*
 * Builds the "More" screen as a RecyclerView of MoreSetting rows and runs the actions those rows
 * start. refreshSettings builds the SettingAdapter once and rebuilds it only when it is missing
 * or, on Android M and above, when the fingerprint state has changed; it runs on every resume.
 * Turning recommendations on is a chain of checks: notification access, location permission,
 * location services, then Play services. Any step that leaves the screen comes back through
 * onActivityResult or onRequestPermissionsResult under request code 1, 2, 3 or 4, and that
 * re-enters enableRecommendation so the chain carries on. The promo-code and PIN-reset network
 * calls are kept in fields so onDestroy can cancel any that are still running.
 */
package id.paprika.paprika;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zopim.android.sdk.api.ZopimChat;
import com.zopim.android.sdk.model.VisitorInfo;

import id.paprika.paprika.adapter.query.SettingAdapter;
import id.paprika.paprika.api.PaprikaApi;
import id.paprika.paprika.api.PaprikaSimpleCallback;
import id.paprika.paprika.api.exception.ApiError;
import id.paprika.paprika.api.model.ForgotPasswordResponse;
import id.paprika.paprika.api.model.MoreSetting;
import id.paprika.paprika.api.model.PromoResponse;
import id.paprika.paprika.api.model.User;
import id.paprika.paprika.api.model.result.Result;
import id.paprika.paprika.api.repository.ResettingRepository;
import id.paprika.paprika.api.repository.VoucherRepository;
import id.paprika.paprika.base.ToolbarFragment;
import id.paprika.paprika.helper.PermissionHelper;
import id.paprika.paprika.helper.BottomSpacingDecoration;
import id.paprika.paprika.helper.FingerprintHelper;
import id.paprika.paprika.helper.LocationHelper;
import id.paprika.paprika.login.ResetPinActivity;
import id.paprika.paprika.service.Analytics;
import id.paprika.paprika.service.RecommendLocationService;
import id.paprika.paprika.view.CustomDialog;
import id.paprika.paprika.view.InputDialog;
import id.paprika.paprika.view.MessageDialog;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Response;

public class MoreFragment extends ToolbarFragment {
    /**
     * Last value read from FingerprintHelper.isFingerprintEnabled(). refreshSettings compares it
     * with the current value to decide whether to rebuild the list. It is only assigned behind an
     * SDK check, so below M it keeps the int default of 0.
     */
    private int fingerprintState;
    /**
     * Kept so onDestroy can cancel it. Each submitted promo code replaces the reference, so only
     * the latest request is tracked.
     */
    Call<Result<PromoResponse>> promoCall;
    /**
     * Same role as promoCall, for the PIN reset request. Tapping the reset row again replaces the
     * reference.
     */
    Call<Result<ForgotPasswordResponse>> forgotPasswordCall;
    /**
     * Scroll state taken in onPause and given back in onResume. It lives only in this field and is
     * not written to the saved-instance Bundle, so it survives only while this fragment instance
     * does.
     */
    private Parcelable savedListState;

    @BindView(R.id.items_list) protected RecyclerView settingList;

    /**
     * Built lazily by refreshSettings and reused on later resumes unless the rebuild condition in
     * refreshSettings holds.
     */
    private SettingAdapter settingAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Seeds the cached fingerprint state before the first refreshSettings. The M guard matches
        // every other fingerprint check in this class.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            fingerprintState = FingerprintHelper.isFingerprintEnabled();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_setting, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run before settingList is used, since ButterKnife fills that field here.
        ButterKnife.bind(this, view);

        // The layout manager and spacing decoration are set once per view. The adapter is attached
        // later, in onResume through refreshSettings, so the list is empty until the first resume.
        settingList.setLayoutManager(new LinearLayoutManager(getBaseActivity()));
        settingList.addItemDecoration(new BottomSpacingDecoration(1, getBaseActivity()));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupToolbar(false);
    }

    @Override
    public void onStart() {
        super.onStart();
        trackScreen();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Null on the first resume. This runs before refreshSettings attaches or reattaches the
        // adapter.
        if (savedListState != null) {
            settingList.getLayoutManager().onRestoreInstanceState(savedListState);
        }
        refreshSettings();
    }

    @Override
    public void onPause() {
        super.onPause();
        // settingList is only bound in onViewCreated, so this check covers a pause that happens
        // without a bound view.
        if (settingList != null) {
            savedListState = settingList.getLayoutManager().onSaveInstanceState();
        }
    }

    /**
     * Rebuilds the row list when needed and then always rebinds it, so the visible rows reflect
     * the remote-config flags and fingerprint state read at the last rebuild. It is public and
     * also runs after recommendations are turned on, which redraws the recommendation toggle.
     */
    public void refreshSettings() {
        // By Java precedence this reads: adapter null, OR (API at least M AND (cached state is 0
        // OR differs from the current one)). Example on M: cached 1, then fingerprint is turned
        // off elsewhere so the helper returns 2; 1 != 2, so the list is rebuilt. A cached 0
        // rebuilds on every call on M and above. Below M only a null adapter triggers a build.
        if (settingAdapter == null ||
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (fingerprintState == 0 || fingerprintState != FingerprintHelper.isFingerprintEnabled())) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // The cache is refreshed before building, so the next comparison is against the
                // state this list was built from.
                fingerprintState = FingerprintHelper.isFingerprintEnabled();
            }
            // A new adapter drops all previous rows. The order of the add calls below is the order
            // on screen.
            settingAdapter = new SettingAdapter(getBaseActivity());
            // Passes 0 instead of a string resource, as the other untitled headers further down
            // do.
            settingAdapter.addSetting(MoreSetting.newHeader(0));
            // region
            final Boolean flagSelectCity = com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance().getBoolean(getString(R.string.firebase_show_select_city));
            if (flagSelectCity) {
                settingAdapter.addSetting(MoreSetting.newItem(R.string.change_city,
                        R.drawable.icon_more_city,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ChangeRegionActivity.start((Context) getBaseActivity(), getString(R.string.track_property_select_region_more));
                            }
                        }));
            }
            // language
            settingAdapter.addSetting(MoreSetting.newItem(R.string.change_language,
                    R.drawable.icon_more_language,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final Intent intent = new Intent(getBaseActivity(), ChangeLocaleActivity.class);
                            // Nothing in this class handles request code 12. onActivityResult only
                            // branches on 1 to 4, so this result reaches only the super call
                            // there.
                            startActivityForResult(intent, 12);
                        }
                    }));
            // promo code
            settingAdapter.addSetting(MoreSetting.newItem(R.string.enter_promo_code,
                    R.drawable.icon_more_promo,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            HashMap<String, Object> properties = new HashMap<>();
                            properties.put("Source", getString(R.string.track_property_enter_promo_code_source_more));
                            // Logged as soon as the dialog opens, before any code is typed or
                            // sent.
                            Analytics.logEventWithProperties(getString(R.string.track_screen_enter_promo_code), properties, Analytics.Type.ALL);

                            final InputDialog dialog = new InputDialog(getBaseActivity());
                            dialog.setHeader(getString(R.string.enter_your_promo_code));
                            dialog.setMessageVisible(false);
                            dialog.setHint(getString(R.string.promo_code));
                            // The submit listener does not close the dialog. applyPromoCode
                            // dismisses it only on success, so after an error the user can correct
                            // the code and submit again.
                            dialog.setSubmitListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    applyPromoCode(dialog);
                                }
                            });
                            dialog.show();
                        }
                    }));


            // outlet referral
            final Boolean flagReferralOutlet = com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance().getBoolean(getString(R.string.firebase_show_outlet_referral));
            // Added with addUserSetting, like the other rows further down that use that method.
            if (flagReferralOutlet) {
                settingAdapter.addUserSetting(MoreSetting.newItem(R.string.refer_outlet_header,
                        R.drawable.icon_more_promo,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(getBaseActivity(), OutletReferralActivity.class);
                                startActivity(intent);
                            }
                        }));
            }

            final Boolean flagRecommendation = com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance().getBoolean(getString(R.string.firebase_track_location));
            if (flagRecommendation) {
                settingAdapter.addUserSetting(MoreSetting.newToogle(R.string.recommendations,
                        R.string.msg_outlet_recommendation,
                        R.drawable.icon_more_recommendation,
                        new MoreSetting.ToggleSettingListener() {
                            @Override
                            public void handleSwitchState(SwitchCompat switchButton) {
                                // Each call to handleSwitchState sets the switch from
                                // RecommendLocationService.canRecommend, so the switch follows the
                                // stored state rather than the last tap.
                                if (RecommendLocationService.canRecommend(getBaseActivity())) {
                                    switchButton.setChecked(true);
                                } else {
                                    switchButton.setChecked(false);
                                }
                            }

                            @Override
                            public View.OnClickListener onItemClickListener(final SwitchCompat switchButton) {
                                return new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The switch is read before anything changes it. Unchecked
                                        // means the user wants recommendations on, but the switch
                                        // is not set here, because enableRecommendation may stop
                                        // for a permission or settings screen. When the chain
                                        // succeeds it calls refreshSettings, which sets the
                                        // adapter on the list again and so redraws the switch.
                                        if (!switchButton.isChecked()) {
                                            enableRecommendation();
                                        } else {
                                            // Turning off needs no permission, so the switch, the
                                            // stored setting and the analytics event are all
                                            // updated at once.
                                            switchButton.setChecked(false);
                                            RecommendLocationService.setRecommendationEnabled(getBaseActivity(), false);

                                            HashMap<String, Object> properties = new HashMap<>();
                                            properties.put("Status", getString(R.string.track_property_toggle_recommendation_state_off));
                                            properties.put("Source", getString(R.string.track_property_toggle_recommendation_source_more));
                                            Analytics.logEventWithProperties(
                                                    getString(R.string.track_event_switch_toggle_recommendation),
                                                    properties, Analytics.Type.MIXPANEL);
                                        }
                                    }
                                };
                            }
                        }));
            }

            // fingerprint state: 0 hides the toggle, 1 is enabled, 2 is disabled
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                final FingerprintHelper fingerprintHelper = new FingerprintHelper(getBaseActivity());
                // The toggle appears only when the helper reports fingerprint hardware is
                // available and the stored state is not 0.
                if (fingerprintHelper.isFingerprintAvailable() && FingerprintHelper.isFingerprintEnabled() != 0) {
                    settingAdapter.addUserSetting(MoreSetting.newToogle(R.string.fingerprint_authentication,
                        R.string.enable_fingerprint_authentication_hint,
                        R.drawable.ic_fingerprint,
                        new MoreSetting.ToggleSettingListener() {
                            @Override
                            public void handleSwitchState(SwitchCompat switchButton) {
                                // Only a stored 1 shows the switch as on; any other value,
                                // including 2, shows it off.
                                if (FingerprintHelper.isFingerprintEnabled() == 1) {
                                    switchButton.setChecked(true);
                                } else {
                                    switchButton.setChecked(false);
                                }
                            }

                            @Override
                            public View.OnClickListener onItemClickListener(final SwitchCompat switchButton) {
                                return new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Unlike the recommendation toggle, this flips the switch
                                        // at once and stores 1 or 2. fingerprintState is not
                                        // updated here. If setFingerprintEnabled changes what
                                        // isFingerprintEnabled returns, the next refreshSettings
                                        // will see a difference and rebuild the list.
                                        if (!switchButton.isChecked()) {
                                            switchButton.setChecked(true);
                                            fingerprintHelper.setFingerprintEnabled(1,
                                                    getString(R.string.track_property_toggle_fingerprint_source_more));
                                        } else {
                                            switchButton.setChecked(false);
                                            fingerprintHelper.setFingerprintEnabled(2,
                                                    getString(R.string.track_property_toggle_fingerprint_source_more));
                                        }
                                    }
                                };
                            }
                        }));
                }
            }

            //account
            settingAdapter.addSetting(MoreSetting.newHeader(R.string.account));
            // Added with addGuestSetting, while the edit-profile row below uses addUserSetting.
            settingAdapter.addGuestSetting(MoreSetting.newItem(R.string.login, R.drawable.icon_more_account, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getBaseActivity().openOnboarding(getString(R.string.track_property_onboarding_source_login));
                }
            }));
            settingAdapter.addUserSetting(MoreSetting.newItem(R.string.edit_profile,
                    R.drawable.icon_more_account,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            EditProfileActivity.start((Context) getBaseActivity(), getString(R.string.track_property_edit_profile_source_more));
                        }
                    }));
            // Added with addSetting, and the click handler covers both cases by checking
            // getCurrentUser.
            settingAdapter.addSetting(MoreSetting.newItem(R.string.reset_pin,
                    R.drawable.icon_more_password,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A logged-in user first sends a reset request for the stored phone
                            // number and only opens ResetPinActivity after it succeeds. Without a
                            // user, ResetPinActivity opens directly with the same source extra.
                            if (getCurrentUser() != null) {
                                HashMap<String, Object> properties = new HashMap<>();
                                properties.put("Source", getString(R.string.track_property_reset_pin_source_more));
                                properties.put("Type", getString(R.string.track_property_reset_pin_request_type_all));
                                Analytics.logEventWithProperties(getString(R.string.track_screen_reset_pin_request), properties, Analytics.Type.MIXPANEL);

                                // This loading message is hidden in every callback branch below,
                                // including cancellation.
                                showMessageRes(R.string.loading);
                                final ResettingRepository resettingRepository = PaprikaApi.getRepository(ResettingRepository.class);
                                // Kept in forgotPasswordCall so onDestroy can cancel it if the
                                // fragment is destroyed while the request is running.
                                forgotPasswordCall = resettingRepository.resetPinRequest(getCurrentUser().getPhoneNumber());
                                forgotPasswordCall.enqueue(new PaprikaSimpleCallback<ForgotPasswordResponse>() {

                                    @Override
                                    public void onSuccess(Call<Result<ForgotPasswordResponse>> call, Response<Result<ForgotPasswordResponse>> response,
                                                             Result<ForgotPasswordResponse> httpResponseResult, ForgotPasswordResponse data) {
                                        hideLoading();

                                        HashMap<String, Object> properties = new HashMap<>();
                                        properties.put("Source", getString(R.string.track_property_reset_pin_source_more));
                                        properties.put("Type", getString(R.string.track_property_reset_pin_request_type_all));
                                        properties.put("Need Verification", getString(R.string.track_property_reset_pin_request_need_verification_true));
                                        Analytics.logEventWithProperties(getString(R.string.track_event_reset_pin_request_success), properties, Analytics.Type.MIXPANEL);

                                        // Only a successful response opens the verification
                                        // screen. onNoContent just hides the loading message and
                                        // leaves the user on this screen.
                                        final Intent verificationIntent = new Intent(getBaseActivity(), ResetPinActivity.class);
                                        verificationIntent.putExtra("source", getString(R.string.track_property_reset_pin_source_more));
                                        startActivity(verificationIntent);
                                    }

                                    @Override
                                    public void onNoContent(Call call, Response response) {
                                        hideLoading();
                                    }

                                    @Override
                                    public void onFailure(Call<Result<ForgotPasswordResponse>> call, ApiError error) {
                                        hideLoading();
                                        showApiError(error);
                                        // The error is shown to the user first, then logged with
                                        // the message taken from the ApiError.
                                        Analytics.logMessageEvent(getString(R.string.track_event_reset_pin_request_fail), getErrorMessage(error));
                                    }

                                    @Override
                                    public void onFailed(Call<Result<ForgotPasswordResponse>> call, Throwable throwable) {
                                        hideLoading();
                                        showThrowableError(throwable);
                                        Analytics.logMessageEvent(getString(R.string.track_event_reset_pin_request_fail), getErrorMessage(throwable));
                                    }

                                    @Override
                                    public void onCanceled(Call<Result<ForgotPasswordResponse>> call, Throwable throwable) {
                                        // Reached when onDestroy cancels the call. The base
                                        // handling runs first, then the loading message is hidden.
                                        super.onCanceled(call, throwable);
                                        hideLoading();
                                    }
                                });

                            } else {
                                final Intent verificationIntent = new Intent(getBaseActivity(), ResetPinActivity.class);
                                verificationIntent.putExtra("source", getString(R.string.track_property_reset_pin_source_more));
                                startActivity(verificationIntent);
                            }
                        }
                    }));
            settingAdapter.addUserSetting(MoreSetting.newItem(R.string.change_phone,
                    R.drawable.icon_more_phone,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ChangePhoneNumberActivity.start(getBaseActivity());
                        }
                    }));
            settingAdapter.addUserSetting(MoreSetting.newItem(R.string.more_my_credit_card,
                    R.drawable.ic_card,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MyCardActivity.start((Context) getBaseActivity(), getString(R.string.track_property_my_credit_cards_source_more));
                        }
                    }));

            settingAdapter.addSetting(MoreSetting.newHeader(R.string.about));

            settingAdapter.addSetting(MoreSetting.newItem(R.string.about_paprika,
                    R.drawable.icon_more_about,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // PageActivity gets a fixed page slug plus a localized title. The
                            // how-to row below uses startWithSource so it can also pass a tracking
                            // source.
                            PageActivity.start(getBaseActivity(), "tentang-kami", getString(R.string.about_paprika));
                        }
                    }));
            settingAdapter.addSetting(MoreSetting.newItem(R.string.faq,
                    R.drawable.icon_more_faq,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PageActivity.start(getBaseActivity(), "faq", getString(R.string.faq));
                        }
                    }));
            settingAdapter.addSetting(MoreSetting.newItem(R.string.how_to_use,
                    R.drawable.icon_more_tutorial,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PageActivity.startWithSource(getBaseActivity(), "how-to-android",
                                    getString(R.string.how_to_use), getString(R.string.track_property_how_to_use_source_more));
                        }
                    }));

            // Untitled header separating the about section from the external-link rows.
            settingAdapter.addSetting(MoreSetting.newHeader(0));
            settingAdapter.addSetting(MoreSetting.newItem(R.string.rate_us_playstore,
                    R.drawable.icon_playstore,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Analytics.logEvent(getString(R.string.track_event_rate_us), Analytics.Type.MIXPANEL);
                            // getRateAppIntent always returns an intent, falling back to the web
                            // store page when no app can handle the market link.
                            startActivity(getRateAppIntent());
                        }
                    }));
            settingAdapter.addSetting(MoreSetting.newItem(R.string.follow_us_on_instagram,
                    R.drawable.icon_instagram,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Analytics.logEvent(getString(R.string.track_event_follow_us), Analytics.Type.MIXPANEL);
                            startActivity(getInstagramIntent());
                        }
                    }));
            settingAdapter.addSetting(MoreSetting.newItem(R.string.customer_service,
                    R.drawable.icon_more_chat,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Visitor info is set on every open: blank strings for a guest, or the
                            // current user's name, email and phone with any null field replaced by
                            // an empty string, so the builder never receives null.
                            if (getCurrentUser() == null) {
                                ZopimChat.setVisitorInfo(new VisitorInfo.Builder().name("").email("").phoneNumber("").build());
                            } else {
                                final User user = getCurrentUser();
                                ZopimChat.setVisitorInfo(new VisitorInfo.Builder()
                                        .name(user.getFullName() != null ? user.getFullName() : "")
                                        .email(user.getEmail() != null ? user.getEmail() : "")
                                        .phoneNumber(user.getPhoneNumber() != null ? user.getPhoneNumber() : "")
                                        .build());
                            }
                            // The source extra is passed to CustomZopimActivity, following the
                            // same pattern as the ResetPinActivity extras above.
                            Intent intent = new Intent(getBaseActivity(), CustomZopimActivity.class);
                            intent.putExtra("source", getString(R.string.track_property_chat_us_source_more));
                            startActivity(intent);
                        }
                    }));
            // The header above logout and the logout row itself are both added with
            // addUserSetting.
            settingAdapter.addUserSetting(MoreSetting.newHeader(0));
            settingAdapter.addUserSetting(MoreSetting.newItem(R.string.logout,
                    R.drawable.icon_more_logout,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            HashMap<String, Object> properties = new HashMap<>();
                            properties.put("Source", getString(R.string.track_property_logout_more));
                            Analytics.logEventWithProperties(getString(R.string.track_event_logout), properties, Analytics.Type.MIXPANEL);
                            // The analytics event is logged before logout is called on the base
                            // activity.
                            getBaseActivity().logout();
                        }
                    }));
            // Trailing untitled header after the last row.
            settingAdapter.addSetting(MoreSetting.newHeader(0));
        }
        // Runs on every call, even when the adapter was reused, so each resume sets the adapter
        // and calls loadObjects again.
        settingList.setAdapter(settingAdapter);
        settingAdapter.loadObjects();
    }

    /**
     * Reads the typed code, then branches. A guest gets a login prompt. An empty or
     * whitespace-only code gets an error and a fail event. Otherwise the code is sent to the
     * voucher API and the callbacks handle the dialog, messages and tracking.
     */
    private void applyPromoCode(final InputDialog dialog) {
        final String promoCode = dialog.getInputText();
        // Login is checked before the input, so a guest sees the login prompt even when the field
        // is empty.
        if (getCurrentUser() != null) {

            // Only the emptiness check trims. The untrimmed text is what gets sent and tracked, so
            // " ABC " goes out with its spaces.
            if (promoCode.trim().isEmpty()) {
                showErrorRes(R.string.error_empty_promo_code);
                trackPromoEvent(promoCode, getString(R.string.track_event_enter_promo_code_status_fail), getString(R.string.error_empty_promo_code));
            } else {
                showMessageRes(R.string.loading);

                final VoucherRepository voucherRepository = PaprikaApi.getRepository(VoucherRepository.class);
                // Replaces any earlier promoCall, so onDestroy can only cancel the latest request.
                promoCall = voucherRepository.applyPromo(promoCode);
                promoCall.enqueue(new PaprikaSimpleCallback<PromoResponse>() {

                    @Override
                    public void onSuccess(Call<Result<PromoResponse>> call, Response<Result<PromoResponse>> response,
                                             Result<PromoResponse> httpResponseResult, PromoResponse data) {
                        hideLoading();
                        // The dialog is dismissed only here. On failure it stays open with the
                        // entered text.
                        dialog.dismiss();
                        trackPromoEvent(promoCode, getString(R.string.track_event_enter_promo_code_status_success), null);

                        final MessageDialog messageDialog = MessageDialog.create(getBaseActivity());
                        // The success dialog shows the message text from the server response, not
                        // a local string.
                        messageDialog.setMessage(data.getMessage());
                        messageDialog.show();
                    }

                    @Override
                    public void onNoContent(Call call, Response response) {
                        hideLoading();
                    }

                    @Override
                    public void onFailure(Call<Result<PromoResponse>> call, ApiError error) {
                        hideLoading();
                        trackPromoEvent(promoCode, getString(R.string.track_event_enter_promo_code_status_fail), getErrorMessage(error));
                        showApiError(error);
                    }

                    @Override
                    public void onFailed(Call<Result<PromoResponse>> call, Throwable throwable) {
                        hideLoading();
                        trackPromoEvent(promoCode, getString(R.string.track_event_enter_promo_code_status_fail), getErrorMessage(throwable));
                        showThrowableError(throwable);
                    }

                    @Override
                    public void onCanceled(Call<Result<PromoResponse>> call, Throwable throwable) {
                        super.onCanceled(call, throwable);
                        hideLoading();
                    }
                });
            }
        } else {
            getBaseActivity().showDialogWithOnboarding(getBaseActivity(),
                    getText(R.string.login_to_apply_promo),
                    getString(R.string.track_property_onboarding_source_more_promo_code));
        }
    }

    /**
     * Sends one promo-code event with the source and voucher. The Message property is added only
     * when message is not null, so success events, which pass null, have no Message key.
     */
    private void trackPromoEvent(String voucher, String event, String message) {
        HashMap<String, Object> properties = new HashMap<>();
        properties.put("Source", getString(R.string.track_property_enter_promo_code_source_more));
        properties.put("Voucher", voucher);
        if (message != null) {
            properties.put("Message", message);
        }
        Analytics.logEventWithProperties(event, properties, Analytics.Type.MIXPANEL);
    }

    public void trackScreen() {
        // Called from onStart, so the screen event is logged each time the fragment becomes
        // visible. The analytics type comes from getAnalyticsType.
        Analytics.logEvent(getString(R.string.track_screen_more), getAnalyticsType());
    }

    /**
     * Checks each requirement in turn and stops at the first one missing. If notifications are
     * off, it shows a rationale with request code 4. If location permission is not granted, it
     * requests it with code 2. If location services are off, it offers the settings screen with
     * code 1. If Play services are not ready, ensurePlayServices uses code 3. Each result handler
     * calls back in here, so the checks repeat from the top until all pass.
     */
    private void enableRecommendation() {
        final NotificationManagerCompat notificationManager = NotificationManagerCompat.from(getBaseActivity());
        // Notifications are checked first, so without them the location permission is never
        // requested.
        if (!notificationManager.areNotificationsEnabled()) {
            PermissionHelper.showRationaleWithSettings(getBaseActivity(),
                    getText(R.string.request_notification_permission_recommendation_message),
                    4, getPermissionSource());
        } else if (PermissionHelper.requestPermission(getBaseActivity(), PermissionHelper.Permission.LOCATION,
                getText(R.string.request_permission_recommendation_message), 2, getPermissionSource())) {

            if (!isLocationEnabled()) {
                final CustomDialog dialog = new CustomDialog(getBaseActivity());
                dialog.setMessage(getString(R.string.recommendation_activate_location_hint));
                dialog.setShowNegativeButton(true);
                // Cancel does nothing, so the chain ends and the toggle keeps its old state.
                dialog.setNegativeButton(getString(R.string.cancel), new CustomDialog.DialogAction() {
                    @Override
                    public void onAction() {
                    }
                });
                dialog.setPositiveButton(getString(R.string.cont), new CustomDialog.DialogAction() {
                    @Override
                    public void onAction() {
                        HashMap<String, Object> properties = new HashMap<>();
                        properties.put("Source", getLocationSource());
                        Analytics.logEventWithProperties(getString(R.string.track_event_activate_location_click), properties, Analytics.Type.MIXPANEL);
                        // Request code 1 brings the user back to onActivityResult, which re-checks
                        // location services.
                        startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 1);
                    }
                });
                dialog.setDismissOnClick(true);
                dialog.show();
            } else {
                // A false return stops here. Code 3 leads back through onActivityResult, which
                // calls this method again.
                if (RecommendLocationService.ensurePlayServices(this, getPermissionSource(), 3)) {
                    RecommendLocationService.setRecommendationEnabled(getBaseActivity(), true);

                    HashMap<String, Object> properties = new HashMap<>();
                    properties.put("Status", getString(R.string.track_property_toggle_recommendation_state_on));
                    properties.put("Source", getString(R.string.track_property_toggle_recommendation_source_more));
                    Analytics.logEventWithProperties(getString(R.string.track_event_switch_toggle_recommendation), properties, Analytics.Type.MIXPANEL);

                    // Redraws the list so the recommendation switch picks up the new enabled state
                    // through handleSwitchState.
                    refreshSettings();
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 4 is the return from the notification settings opened by the rationale in
        // enableRecommendation.
        if (requestCode == 4) {
            final NotificationManagerCompat notificationManager = NotificationManagerCompat.from(getBaseActivity());
            if (notificationManager.areNotificationsEnabled()) {
                PermissionHelper.trackPermissionRequest(getBaseActivity(), PermissionHelper.Permission.NOTIFICATION, getString(R.string.track_property_request_permission_status_allow),
                        getString(R.string.track_property_request_permission_pop_up_type_custom), getString(R.string.track_property_request_permission_source_more));
                Analytics.trackNotificationPermission(getBaseActivity(), getCurrentUser());

                // The chain restarts 200 ms after the result rather than directly inside
                // onActivityResult.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        enableRecommendation();
                    }
                }, 200);
            } else {
                // Notifications are still off, so the attempt is tracked as a cancel and the chain
                // is not resumed.
                PermissionHelper.trackPermissionRequest(getBaseActivity(), PermissionHelper.Permission.NOTIFICATION, getString(R.string.track_property_request_permission_status_cancel_allow),
                        getString(R.string.track_property_request_permission_pop_up_type_custom), getString(R.string.track_property_request_permission_source_more));
            }
        } else if (requestCode == 1) {
            // Code 1 is the return from location settings. The chain only resumes if location is
            // now on; otherwise nothing happens and the switch stays off.
            if (isLocationEnabled()) {
                HashMap<String, Object> properties = new HashMap<>();
                properties.put("Source", getLocationSource());
                Analytics.logEventWithProperties(getString(R.string.track_event_activate_location_success), properties, Analytics.Type.MIXPANEL);

                enableRecommendation();
            }
        } else if (requestCode == 2) {
            // A code 2 result here is passed to notifyPermissionResult. Only onAllowed resumes the
            // chain.
            PermissionHelper.notifyPermissionResult(getBaseActivity(), PermissionHelper.Permission.LOCATION, getPermissionSource(), new PermissionHelper.PermissionRequestCallback() {
                @Override
                public void onAllowed() {
                    enableRecommendation();
                }

                @Override
                public void onDenied() {
                }
            });
        } else if (requestCode == 3) {
            // Code 3 re-enters the chain without checking anything, because enableRecommendation
            // calls ensurePlayServices again itself.
            enableRecommendation();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2:
                // When allowed, this repeats the end of enableRecommendation, but opens location
                // settings directly without the explanatory dialog. Denied and never-show-again
                // give the same toast.
                PermissionHelper.handlePermissionResultDefault(getBaseActivity(), PermissionHelper.Permission.LOCATION,
                        getText(R.string.request_permission_recommendation_message),
                        2, getPermissionSource(), grantResults,
                        new PermissionHelper.PermissionResultCallback() {
                            @Override
                            public void onAllowed() {
                                if (!LocationHelper.isLocationEnabled(getBaseActivity())) {
                                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                    startActivityForResult(intent, 1);
                                } else if (RecommendLocationService.ensurePlayServices(MoreFragment.this, getPermissionSource(), 3)) {
                                    RecommendLocationService.setRecommendationEnabled(getBaseActivity(), true);

                                    HashMap<String, Object> properties = new HashMap<>();
                                    properties.put("Status", getString(R.string.track_property_toggle_recommendation_state_on));
                                    properties.put("Source", getString(R.string.track_property_toggle_recommendation_source_more));
                                    Analytics.logEventWithProperties(getString(R.string.track_event_switch_toggle_recommendation), properties, Analytics.Type.MIXPANEL);

                                    refreshSettings();
                                }
                            }

                            @Override
                            public void onDenied() {
                                Toast.makeText(getBaseActivity(), getString(R.string.location_permission_denied), Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onNeverShowAgain() {
                                Toast.makeText(getBaseActivity(), getString(R.string.location_permission_denied), Toast.LENGTH_SHORT).show();
                            }
                        });
                break;
            default:
                // Any other request code goes to the base class unchanged.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    private boolean isLocationEnabled() {
        return LocationHelper.isLocationEnabled(getBaseActivity());
    }

    /**
     * Prefers the market: link. The web link is used when no installed app can handle the first
     * intent, or if building it throws.
     */
    private Intent getRateAppIntent() {
        Intent rateIntent;
        try {
            Uri uri = Uri.parse("market://details?id=id.paprika.paprika");
            rateIntent = new Intent(Intent.ACTION_VIEW, uri);
            if (rateIntent.resolveActivity(getBaseActivity().getPackageManager()) == null) {
                // Throwing here sends the missing-handler case into the same catch as any error
                // from building the intent.
                throw new ActivityNotFoundException();
            }
        } catch (Exception e) {
            Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=id.paprika.paprika");
            rateIntent = new Intent(Intent.ACTION_VIEW, uri);
        }
        return rateIntent;
    }

    private Intent getInstagramIntent() {
        Intent intentInstagram;
        try {
            // When the Instagram app is installed, the intent is pinned to that package with
            // setPackage. If it is not installed, getPackageInfo throws NameNotFoundException and
            // the catch builds an unpinned view intent that any browser can handle.
            if (getBaseActivity().getPackageManager().getPackageInfo("com.instagram.android", 0) != null) {
                Uri uri = Uri.parse("http://instagram.com/_u/example_account");
                intentInstagram = new Intent(Intent.ACTION_VIEW, uri);
                intentInstagram.setPackage("com.instagram.android");
            } else {
                Uri uri = Uri.parse("http://instagram.com/example_account");
                intentInstagram = new Intent(Intent.ACTION_VIEW, uri);
            }
        } catch (Exception e) {
            Uri uri = Uri.parse("http://instagram.com/example_account");
            intentInstagram = new Intent(Intent.ACTION_VIEW, uri);
        }
        return intentInstagram;
    }

    @Override
    public void onDestroy() {
        // isExecuted becomes true once enqueue has been called, so the check skips a call that was
        // created but never started. A canceled call reaches its onCanceled callback, which hides
        // the loading message.
        if (promoCall != null && promoCall.isExecuted()) {
            promoCall.cancel();
        }

        if (forgotPasswordCall != null && forgotPasswordCall.isExecuted()) {
            forgotPasswordCall.cancel();
        }

        // The calls are canceled before super.onDestroy runs.
        super.onDestroy();
    }

    private String getPermissionSource() {
        // Source value for every permission request and Play services check started from this
        // screen, passed along so the results are tracked under the same source.
        return getString(R.string.track_property_request_permission_source_more);
    }

    private String getLocationSource() {
        // Source value for the location activation events, used both when the settings screen is
        // opened and when location is found to be on afterwards.
        return getString(R.string.track_property_activate_location_source_more);
    }
}
