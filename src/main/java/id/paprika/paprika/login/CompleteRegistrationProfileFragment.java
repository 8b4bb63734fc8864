/*
 * Collects the name, birthday, gender and optional referral code needed to finish signing up the
 * user passed in through newInstance, then opens MainActivity. onCreateView pre-fills the fields
 * from the current user and from stored preferences, and wires the birthday and gender dialogs and
 * the next button. The dialogs write the shared day, month and year fields and the gender view,
 * which submitProfile reads. Submitting validates the profile with the server, copies the accepted
 * values into the user and calls completeRegistrationAndLogIn. That call registers the account,
 * logs in and starts MainActivity as a fresh task.
 */
package id.paprika.paprika.login;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import id.paprika.paprika.MainActivity;
import id.paprika.paprika.R;
import id.paprika.paprika.api.PaprikaApi;
import id.paprika.paprika.api.PaprikaSimpleCallback;
import id.paprika.paprika.api.exception.ApiError;
import id.paprika.paprika.api.model.StatusResponse;
import id.paprika.paprika.api.model.User;
import id.paprika.paprika.api.model.result.Result;
import id.paprika.paprika.api.repository.UserRepository;
import id.paprika.paprika.base.BaseFragment;
import id.paprika.paprika.helper.PermissionHelper;
import id.paprika.paprika.helper.TimeUtils;
import id.paprika.paprika.service.Analytics;

import java.text.DateFormatSymbols;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Response;

public class CompleteRegistrationProfileFragment extends BaseFragment {
    @BindView(R.id.register_name)
    protected EditText nameView;
    @BindView(R.id.register_birthday)
    protected EditText birthdayView;
    @BindView(R.id.register_gender)
    protected EditText genderView;
    @BindView(R.id.register_next)
    protected View nextView;
    @BindView(R.id.register_referral_container)
    protected View referralSettingContainer;
    @BindView(R.id.register_referral_input_layout)
    protected View referralContainer;
    @BindView(R.id.register_referral)
    protected EditText referralView;
    @BindView(R.id.register_referral_link)
    protected View referralLinkView;

    /**
     * Assigned in createBirthdayDialog. Both the birthday click listener and the dialog's OK
     * button read it, so the dialog must be built before either can run.
     */
    private DatePicker datePicker;

    /**
     * Birthday parts shared by the picker dialog, the birthday display and submitProfile. month is
     * zero-based (0 to 11), as DatePicker and DateFormatSymbols expect. They change only from a
     * stored birthday or from the dialog's OK button.
     */
    private int day = 0;
    private int month = 0;
    private int year = 1990;

    private Dialog birthdayDialog;
    private Dialog genderDialog;
    /**
     * Receives name, gender and birthday once the server validates them.
     * completeRegistrationAndLogIn then reads it with the email and password it arrived with.
     */
    private User user;

    /**
     * The user is stored under "user" and read back in onCreate. Its email and password are sent
     * in completeRegistrationAndLogIn.
     */
    public static CompleteRegistrationProfileFragment newInstance(User user) {
        CompleteRegistrationProfileFragment fragment = new CompleteRegistrationProfileFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("user", user);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on newInstance having set the arguments; without them getArguments() returns null
        // and this line throws.
        user = getArguments().getParcelable("user");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getBaseActivity().showBackButton();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_register_profile, container, false);
        ButterKnife.bind(this, rootView);

        // Paired with the removal in onDestroyView, so the registration lasts only as long as this
        // view.
        getBaseActivity().addCanTouchWhenShowKeyboardView(nextView);

        showKeyboard(nameView);

        User currentUser = getCurrentUser();
        // Characters 0 to 3 give the year, 5 to 6 the month and 8 to 9 the day; the month is
        // reduced by one to become a zero-based index.
        if (currentUser.getBirthday() != null) {
            // Birthday is stored as yyyy-MM-dd
            day = Integer.parseInt(currentUser.getBirthday().substring(8, 10));
            month = Integer.parseInt(currentUser.getBirthday().substring(5, 7)) - 1;
            year = Integer.parseInt(currentUser.getBirthday().substring(0, 4));
            // Shows the day, the full month name in the default locale and the year. submitProfile
            // only checks that this text is non-empty, so without a stored birthday or a confirmed
            // pick the birthday counts as missing.
            birthdayView.setText(String.valueOf(day) + " " + new DateFormatSymbols().getMonths()[month] + " " + String.valueOf(year));
        }

        birthdayDialog = createBirthdayDialog(savedInstanceState);

        birthdayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets the picker to the last confirmed values on every open, so scrolling that
                // was cancelled earlier is discarded.
                datePicker.updateDate(year, month, day);
                birthdayDialog.show();
            }
        });

        // submitProfile reads genderView's tag rather than its text to decide whether a gender was
        // chosen.
        User.setGenderToView(getBaseActivity(), currentUser.getGender(), genderView);

        // Must run after the gender view is filled, because the dialog picks its initially checked
        // item from that text.
        genderDialog = createGenderDialog();
        genderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                genderDialog.show();
            }
        });

        SharedPreferences preferences = PaprikaApi.getPreferences();

        // A stored referral code opens the referral input and pre-fills it, instead of waiting for
        // the link to be tapped. The key is removed once registration succeeds.
        if (preferences.contains("ReferralCode")) {
            referralLinkView.setVisibility(View.GONE);
            referralContainer.setVisibility(View.VISIBLE);

            referralView.setText(preferences.getString("ReferralCode", ""));
        }

        referralLinkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                referralLinkView.setVisibility(View.GONE);
                referralContainer.setVisibility(View.VISIBLE);
            }
        });

        nextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitProfile();
            }
        });

        referralView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Pressing Done on the keyboard submits as if next were tapped. Returning false
                // leaves the action unconsumed, so the default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    nextView.performClick();
                }
                return false;
            }
        });

        // When the remote config flag is false, the whole referral section is hidden. The referral
        // field is still read and sent, which covers a code that was pre-filled from preferences.
        if (!FirebaseRemoteConfig.getInstance().getBoolean(getString(R.string.firebase_show_invite))) {
            referralSettingContainer.setVisibility(View.GONE);
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        getBaseActivity().removeCanTouchWhenShowKeyboardView(nextView);
        super.onDestroyView();
    }

    /**
     * Checks run in order (name of 3 or more trimmed characters, birthday chosen, gender tag set),
     * and only the first failure is reported. The loading message shown on success stays up until
     * completeRegistrationAndLogIn's callbacks hide it.
     */
    private void submitProfile() {
        final String name = nameView.getText().toString().trim();
        // Pads month + 1 and the day to two digits; month index 0 with day 5 gives "-01-05" after
        // the year.
        final String birthday = year + "-" + String.format(TimeUtils.currentLocale(), "%02d", month + 1) + "-" +
                String.format(TimeUtils.currentLocale(), "%02d", day);

        // With no tag the gender stays empty, and the third check reports it as missing.
        String gender = "";
        if (genderView.getTag() != null) gender = genderView.getTag().toString();

        final String genderValue = gender;
        // May be empty; it is sent as is, with no check of its own.
        String referral = referralView.getText().toString().trim();
        if (name.length() < 3) {
            showErrorRes(R.string.error_invalid_name_length);
            Analytics.logMessageEvent(getString(R.string.track_event_complete_registration_profile_fail), getString(R.string.error_invalid_name_length));
        } else if (birthdayView.getText().toString().isEmpty()) {
            showErrorRes(R.string.error_empty_birthday);
            Analytics.logMessageEvent(getString(R.string.track_event_complete_registration_profile_fail), getString(R.string.error_empty_birthday));
        } else if (gender.isEmpty()) {
            showErrorRes(R.string.error_empty_gender);
            Analytics.logMessageEvent(getString(R.string.track_event_complete_registration_profile_fail), getString(R.string.error_empty_gender));
        } else {
            showMessageRes(R.string.loading);
            PaprikaApi.getRepository(UserRepository.class).registerValidateUserProfile(name, genderValue, birthday, referral).enqueue(new PaprikaSimpleCallback<StatusResponse>() {
                @Override
                public void onSuccess(Call<Result<StatusResponse>> call, Response<Result<StatusResponse>> response, Result<StatusResponse> body, StatusResponse data) {
                    onValidateProfileSuccess(call, response, body, data);
                }

                private void onValidateProfileSuccess(Call<Result<StatusResponse>> call, Response<Result<StatusResponse>> response, Result<StatusResponse> body, StatusResponse data) {
                    // The user is only updated and registration only continues while the fragment
                    // is attached; otherwise the loading message is cleared and nothing else
                    // happens.
                    if (isAdded()) {
                        user.setName(name);
                        user.setGender(genderValue);
                        user.setBirthday(birthday);

                        // The user must be updated first, because completeRegistrationAndLogIn reads
                        // name, gender and birthday from it.
                        completeRegistrationAndLogIn();
                    } else {
                        hideLoading();
                    }
                }

                @Override
                public void onNoContent(Call<Result<StatusResponse>> call, Response<Result<StatusResponse>> response) {

                }

                @Override
                public void onFailure(Call<Result<StatusResponse>> call, ApiError error) {
                    // Loading is hidden before the isAdded check, so it is cleared even when the
                    // fragment has been detached. The error and the analytics event need an
                    // attached fragment for getString.
                    hideLoading();
                    if (!isAdded()) return;
                    showApiError(error);
                    Analytics.logMessageEvent(getString(R.string.track_event_complete_registration_profile_fail), getErrorMessage(error));
                }

                @Override
                public void onFailed(Call<Result<StatusResponse>> call, Throwable t) {
                    hideLoading();
                    if (!isAdded()) return;
                    showThrowableError(t);
                    Analytics.logMessageEvent(getString(R.string.track_event_complete_registration_profile_fail), getErrorMessage(t));
                }
            });
        }
    }

    /**
     * Inflates the date picker layout and keeps its DatePicker in the field. Because the dialog is
     * not cancelable, only OK or Cancel closes it.
     */
    private Dialog createBirthdayDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getBaseActivity());
        LayoutInflater inflater = getLayoutInflater(savedInstanceState);
        View view = inflater.inflate(R.layout.dialog_date_picker, null);
        datePicker = (DatePicker) view.findViewById(R.id.date_picker);
        builder.setView(view)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only OK copies the picker into the shared fields and the display text.
                        // Cancel leaves the last confirmed birthday untouched.
                        day = datePicker.getDayOfMonth();
                        month = datePicker.getMonth();
                        year = datePicker.getYear();

                        birthdayView.setText(String.valueOf(day) + " " + new DateFormatSymbols().getMonths()[month] + " " + String.valueOf(year));
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

        return builder.create();
    }

    /**
     * Preselects item 1 when the field currently shows the female label and item 0 otherwise. The
     * tap handler maps item 0 to "male" and any other item to "female", so this assumes the same
     * order in gender_selection.
     */
    private Dialog createGenderDialog() {
        int checked = 0;
        if (genderView.getText().toString().equals(getString(R.string.female))) {
            checked = 1;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getBaseActivity());
        builder.setSingleChoiceItems(R.array.gender_selection, checked, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    User.setGenderToView(getBaseActivity(), "male", genderView);
                } else {
                    User.setGenderToView(getBaseActivity(), "female", genderView);
                }
                // A choice is applied and the dialog closed in one tap, with no confirm button.
                dialog.dismiss();
            }
        });

        return builder.create();
    }

    private void completeRegistrationAndLogIn() {
        // The password is passed twice, in the second and third positions. The birthday string
        // comes from submitProfile and the referral text is read again here, along with the region
        // and the fixed platform value "android".
        PaprikaApi.getRepository(UserRepository.class).completeRegistration(user.getEmail(), user.getPassword(),
                user.getPassword(), user.getName(), user.getGender(), user.getBirthday(),
                referralView.getText().toString().trim(), getRegion(), "android").enqueue(new PaprikaSimpleCallback<User>() {
            @Override
            public void onSuccess(Call<Result<User>> call, Response<Result<User>> response, Result<User> body, User user) {
                onRegistrationSuccess(call, response, body, user);
            }

            private void onRegistrationSuccess(Call<Result<User>> call, Response<Result<User>> response, Result<User> body, User user) {
                // Hides the loading message right away. The login that follows calls hideLoading
                // again on each of its outcomes.
                hideLoading();

                // The stored referral code is cleared before the isAdded check, so it is consumed
                // even when the fragment is no longer attached.
                SharedPreferences preferences = PaprikaApi.getPreferences();
                if (preferences.contains("ReferralCode")) {
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.remove("ReferralCode");
                    editor.apply();
                }

                if (!isAdded()) return;

                HashMap<String, Object> params = new HashMap<>();
                params.put("Source", getRegistrationSource());

                Analytics.logEventWithProperties(getString(R.string.track_event_registration_success), params, Analytics.Type.MIXPANEL);
                // The parameter named user shadows the field. The username therefore comes from
                // the server's user, and the password from the fragment's own user, because the
                // server's copy is not used for it.
                User.loginInBackground(user.getUsername(), CompleteRegistrationProfileFragment.this.user.getPassword(), new User.OnLoginCallback() {
                    @Override
                    public void done() {
                        if (!isAdded()) {
                            hideLoading();
                            return;
                        }
                        // Tracking reads getCurrentUser(), which is why it only runs after the
                        // login has completed.
                        Analytics.trackPermission(getCurrentUser(), PermissionHelper.Permission.LOCATION, PermissionHelper.getPermissionStatus(getBaseActivity(), PermissionHelper.Permission.LOCATION));
                        Analytics.trackNotificationPermission(getBaseActivity(), getCurrentUser());
                        hideLoading();
                        Intent intent = new Intent(getBaseActivity(), MainActivity.class);
                        // NEW_TASK together with CLEAR_TASK makes MainActivity the root of a fresh
                        // task, so Back cannot return to the registration screens.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }

                    @Override
                    public void failed(ApiError error) {
                        hideLoading();
                        showApiError(error);
                    }

                    @Override
                    public void failed(Throwable t) {
                        hideLoading();
                        showThrowableError(t);
                    }
                });
            }

            @Override
            public void onNoContent(Call<Result<User>> call, Response<Result<User>> response) {
                hideLoading();
            }

            @Override
            public void onFailure(Call<Result<User>> call, ApiError error) {
                hideLoading();
                showApiError(error);
                Analytics.logMessageEventWithSource(getString(R.string.track_event_registration_fail), getErrorMessage(error), getRegistrationSource());
            }

            @Override
            public void onFailed(Call<Result<User>> call, Throwable t) {
                hideLoading();
                // A cancelled call still hides loading and logs the failure, but shows no error
                // message.
                if (!call.isCanceled()) {
                    showThrowableError(t);
                }
                Analytics.logMessageEventWithSource(getString(R.string.track_event_registration_fail), getErrorMessage(t), getRegistrationSource());
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so returning to this screen logs the screen event again.
        trackScreen();
    }

    public void trackScreen() {
        Analytics.logEvent(getString(R.string.track_screen_complete_registration_profile), getAnalyticsType());
    }

    /**
     * Gives the outlet property while the current user's registration is not completed, and the
     * facebook property otherwise. The result is attached to both the success and failure
     * analytics events.
     */
    public String getRegistrationSource() {
        return !getCurrentUser().isRegistrationCompleted() ? getString(R.string.track_property_registration_success_outlet) : getString(R.string.track_property_registration_success_facebook);
    }
}
