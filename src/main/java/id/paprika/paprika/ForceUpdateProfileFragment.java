/*
 * Collects a phone number, name, birthday and gender from a user who must complete their profile,
 * validates them and sends them through UserRepository.forceUpdateProfile. The birthday is held as
 * three integer fields, filled either from the stored user's birthday string or from a date-picker
 * dialog. Gender is read back from genderView's tag. submitProfile turns both into request
 * strings. A successful response updates the current user and the host activity, then posts
 * message 0 to a NavigationHandler, whose processMessage swaps in
 * ForceUpdateProfileVerificationFragment. The handler is given this fragment and flushed in
 * onResume, paused in onPause and detached in onDestroy.
 */
package id.paprika.paprika;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;

import id.paprika.paprika.api.PaprikaApi;
import id.paprika.paprika.api.PaprikaSimpleCallback;
import id.paprika.paprika.api.exception.ApiError;
import id.paprika.paprika.api.model.User;
import id.paprika.paprika.api.model.result.Result;
import id.paprika.paprika.api.repository.UserRepository;
import id.paprika.paprika.base.BaseFragment;
import id.paprika.paprika.helper.PausableHandler;
import id.paprika.paprika.helper.TextFormatter;
import id.paprika.paprika.helper.TimeUtils;
import id.paprika.paprika.service.Analytics;

import java.text.DateFormatSymbols;

import retrofit2.Call;
import retrofit2.Response;

public class ForceUpdateProfileFragment extends BaseFragment {

    @BindView(R.id.update_phone) protected EditText phoneNumberView;
    @BindView(R.id.update_name) protected EditText nameView;
    @BindView(R.id.update_birthday) protected EditText birthdayView;
    @BindView(R.id.update_gender) protected EditText genderView;

    @BindView(R.id.update_next) protected View nextView;

    /**
     * Built once per view creation, with its DatePicker kept in datePicker so the birthday click
     * listener can preset it before each show.
     */
    private Dialog birthdayDialog;
    private DatePicker datePicker;
    /**
     * Birthday parts follow the DatePicker convention, where month is zero-based (0 = January).
     * These defaults apply when the user has no birthday, and the birthday field then stays blank,
     * which is what submitProfile checks.
     */
    private int day = 0;
    private int month = 0;
    private int year = 1990;

    private Dialog genderDialog;

    private User user;
    private String phoneNumber;

    /**
     * Created with the fragment instance, so it outlives view recreation; it holds a fragment
     * reference only from onResume until onDestroy.
     */
    private NavigationHandler handler = new NavigationHandler();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getBaseActivity().hideBackButton();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_force_update_profile,
                container, false);
        ButterKnife.bind(this, view);
        getBaseActivity().addCanTouchWhenShowKeyboardView(nextView);

        user = getCurrentUser();

        // Expects the stored birthday to start with yyyy-MM-dd. For "1995-07-23" this gives year
        // 1995, month 6 and day 23, and the field shows "23 July 1995" in an English locale, since
        // month names come from the default-locale DateFormatSymbols.
        if (user.getBirthday() != null) {
            day = Integer.parseInt(user.getBirthday().substring(8, 10));
            month = Integer.parseInt(user.getBirthday().substring(5, 7)) - 1;
            year = Integer.parseInt(user.getBirthday().substring(0, 4));
            birthdayView.setText(String.valueOf(day) + " " + new DateFormatSymbols().getMonths()[month] + " " + String.valueOf(year));
        }

        birthdayDialog = createBirthdayDialog(savedInstanceState);
        birthdayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Presets the picker from the fields on every show, so a cancelled dialog reopens
                // at the last accepted date.
                datePicker.updateDate(year, month, day);
                birthdayDialog.show();
            }
        });

        if (user.getGender() != null) {
            User.setGenderToView(getContext(), user.getGender(), genderView);
        }

        // Created after the gender view is filled so createGenderDialog can preselect the stored
        // gender.
        genderDialog = createGenderDialog();
        genderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                genderDialog.show();
            }
        });

        nextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitProfile();
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        // Undoes the addCanTouchWhenShowKeyboardView call made in onCreateView, so the activity
        // does not keep this view after it is destroyed.
        getBaseActivity().removeCanTouchWhenShowKeyboardView(nextView);
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showKeyboard(phoneNumberView);
    }

    @Override
    public void onResume() {
        super.onResume();
        handler.setFragment(this);
        // Reattaches first and flushes second, so a navigation message held while paused is
        // processed with a fragment to act on.
        handler.flushQueue();
    }

    @Override
    public void onPause() {
        super.onPause();
        handler.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // With the reference cleared, processMessage ignores anything still delivered after the
        // fragment is gone.
        handler.setFragment(null);
    }

    private void submitProfile() {
        phoneNumber = phoneNumberView.getText().toString().trim();
        String name = nameView.getText().toString().trim();
        // Built before validation from the integer fields. For year 1990, month 4 and day 7 it
        // gives "1990-05-07", with the month shifted back to one-based. Because these fields
        // always hold some value, the birthday check below tests the view text instead.
        String birthday = String.valueOf(year) + "-" + String.format(TimeUtils.currentLocale(), "%02d", month + 1) + "-" + String.format(TimeUtils.currentLocale(), "%02d", day);
        // An untagged gender view yields an empty string, which fails the gender check.
        String gender = genderView.getTag() != null ? genderView.getTag().toString() : "";
        // Checks run in order and only the first failure is reported; a name shorter than three
        // characters after trimming is rejected.
        if (phoneNumber.isEmpty()) {
            showErrorRes(R.string.error_empty_phone_number);
        } else if (name.length() < 3) {
            showErrorRes(R.string.error_invalid_name_length);
        } else if (birthdayView.getText().toString().isEmpty()) {
            showErrorRes(R.string.error_empty_birthday);
        } else if (gender.isEmpty()) {
            showErrorRes(R.string.error_empty_gender);
        } else {
            showMessageRes(R.string.loading);
            // The empty check ran on the raw trimmed input; only the normalized number is sent and
            // kept in phoneNumber.
            phoneNumber = TextFormatter.normalizePhone(phoneNumber);
            PaprikaApi.getRepository(UserRepository.class).forceUpdateProfile(phoneNumber, name, gender, birthday).enqueue(new PaprikaSimpleCallback<User>() {
                @Override
                public void onSuccess(Call<Result<User>> call, Response<Result<User>> response, Result<User> result, User object) {
                    hideLoading();
                    User.setCurrentUser(object);
                    ForceUpdateProfileActivity activity = (ForceUpdateProfileActivity) getBaseActivity();
                    // The verification screen reads this back through getPhone for its sent-code
                    // message.
                    activity.setPhone(phoneNumber);
                    activity.setEmail(name);
                    activity.setName(birthday);
                    activity.setCountryCode(gender);
                    // Navigation is posted rather than committed here, so the fragment transaction
                    // runs in the handler's processMessage, which needs the fragment set in
                    // onResume.
                    handler.sendEmptyMessage(0);
                }

                @Override
                public void onNoContent(Call<Result<User>> call, Response<Result<User>> response) {
                    // An empty response only clears the loading message; the user stays on this
                    // form and may submit again.
                    hideLoading();
                }

                @Override
                public void onFailure(Call<Result<User>> call, ApiError error) {
                    hideLoading();
                    showApiError(error);
                }

                @Override
                public void onFailed(Call<Result<User>> call, Throwable t) {
                    hideLoading();
                    showThrowableError(t);
                }
            });
        }
    }

    private void openVerification() {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fragment_container, new ForceUpdateProfileVerificationFragment());
        // Added to the back stack, so going back from the verification screen returns to this
        // form.
        transaction.addToBackStack(null);
        transaction.commit();
    }

    private Dialog createBirthdayDialog(final Bundle bundle) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getBaseActivity());
        final View dateView = getLayoutInflater(bundle).inflate(R.layout.dialog_date_picker, null);
        datePicker = (DatePicker) dateView.findViewById(R.id.date_picker);
        // Not cancelable, so the dialog closes only through its buttons; Cancel leaves day, month
        // and year unchanged.
        builder.setView(dateView).setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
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

    private Dialog createGenderDialog() {
        // Preselects index 1 when the field already shows the female label and index 0 otherwise,
        // including when it is empty. This is read once, when the dialog is built.
        int stored = 0;
        if (genderView.getText().toString().equals(getString(R.string.female))) {
            stored = 1;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getBaseActivity());
        builder.setSingleChoiceItems(R.array.gender_selection, stored, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Index 0 maps to male and every other index to female, so
                // R.array.gender_selection must list the male entry first.
                if (which == 0) {
                    User.setGenderToView(getBaseActivity(), "male", genderView);
                } else {
                    User.setGenderToView(getBaseActivity(), "female", genderView);
                }
                dialog.dismiss();
            }
        });
        return builder.create();
    }

    /**
     * Static, so it holds no implicit reference to the fragment; its only link is the field set
     * through setFragment.
     */
    private static class NavigationHandler extends PausableHandler {

        private ForceUpdateProfileFragment fragment;

        public void setFragment(ForceUpdateProfileFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        protected boolean shouldQueue(Message m) {
            return true;
        }

        @Override
        protected void processMessage(Message m) {
            // Messages that arrive with no fragment attached are dropped, and any value of what
            // other than 0 is ignored.
            if (fragment != null) {
                switch (m.what) {
                    // Message 0: the profile was saved, continue to code verification
                    case 0: {
                        fragment.openVerification();
                        break;
                    }
                }
            }
        }
    }

    /**
     * Runs on every start, so coming back to this form from verification logs the screen again.
     */
    @Override
    public void onStart() {
        super.onStart();
        trackScreenView();
    }

    public void trackScreenView(){
        Analytics.logEventWithoutProperties(getString(R.string.track_screen_force_update_profile), Analytics.Type.GOOGLE_ANALYTICS);
    }
}
