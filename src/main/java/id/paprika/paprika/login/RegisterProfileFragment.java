/*
 * Collects a registering user's name, birthday, gender and optional referral code, checks them on
 * the device and then with the server, registers the user and hands control back to the register
 * activity. newInstance packs the user and phone number into arguments that onCreate reads back,
 * and onCreateView wires up the dialogs and click handlers. The birthday lives in the
 * year/month/dayOfMonth fields set by the date dialog, and submitProfile reads the gender from the
 * gender view's tag. A successful server check fills in the user and calls registerUser, which
 * clears any stored referral code once registration succeeds.
 */
package id.paprika.paprika.login;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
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

import id.paprika.paprika.R;
import id.paprika.paprika.api.PaprikaApi;
import id.paprika.paprika.api.PaprikaSimpleCallback;
import id.paprika.paprika.api.exception.ApiError;
import id.paprika.paprika.api.model.StatusResponse;
import id.paprika.paprika.api.model.User;
import id.paprika.paprika.api.model.UserPhoneNumber;
import id.paprika.paprika.api.model.result.Result;
import id.paprika.paprika.api.repository.UserRepository;
import id.paprika.paprika.helper.TimeUtils;
import id.paprika.paprika.service.Analytics;

import java.text.DateFormatSymbols;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Response;

public class RegisterProfileFragment extends RegisterAgreementBase {

	@BindView(R.id.register_name) protected EditText nameView;
	@BindView(R.id.register_name_input_layout) protected TextInputLayout nameInputLayout;
	@BindView(R.id.register_birthday) protected EditText birthdayView;
	@BindView(R.id.register_gender) protected EditText genderView;
	@BindView(R.id.register_next) protected View nextView;

	@BindView(R.id.register_referral_container) protected View referralSettingContainer;
	@BindView(R.id.register_referral_input_layout) protected View referralContainer;
	@BindView(R.id.register_referral) protected EditText referralView;
	@BindView(R.id.register_referral_link) protected View referralLinkView;

	/**
	 * Received through the arguments; onSuccess fills in its name, gender and birthday before it
	 * is passed to registration.
	 */
	private User user;
	private UserPhoneNumber userPhoneNumber;
	/**
	 * Set only after the server accepts the profile, so registerUser sends the code the user
	 * submitted.
	 */
	private String referralCode;

	private Dialog birthdayDialog;
	private Dialog genderDialog;
	private DatePicker datePicker;

	/**
	 * Default birthday for the picker. Month is zero-based, as DatePicker uses it, so 0 is
	 * January. These values are sent only after the date dialog's OK button has filled the
	 * birthday text, because submitProfile rejects an empty birthday field.
	 */
	private int year = 1990;
	private int month = 0;
	private int dayOfMonth = 1;

	/**
	 * Arguments are used instead of constructor parameters so the user and phone number come back
	 * through getArguments in onCreate.
	 */
	public static RegisterProfileFragment newInstance(User user, UserPhoneNumber userPhoneNumber) {
		RegisterProfileFragment fragment = new RegisterProfileFragment();
		Bundle argumentBundle = new Bundle();
		argumentBundle.putParcelable("user", user);
		argumentBundle.putParcelable("userPhoneNumber", userPhoneNumber);
		fragment.setArguments(argumentBundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		// Relies on newInstance: without arguments, getArguments returns null and this line
		// throws.
		user = args.getParcelable("user");
		userPhoneNumber = args.getParcelable("userPhoneNumber");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_register_profile, container, false);
		ButterKnife.bind(this, rootView);

		// Added here and removed in onDestroyView; the two calls must stay paired.
		getBaseActivity().addCanTouchWhenShowKeyboardView(nextView);

		// show keyboard
		showKeyboard(nameView);

		// create birthday dialog
		birthdayDialog = createBirthdayDialog(savedInstanceState);
		birthdayView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Resets the picker to the last confirmed date, so a date changed and then
				// cancelled is not shown again.
				datePicker.updateDate(year, month, dayOfMonth);
				birthdayDialog.show();
			}
		});

		// create gender dialog
		genderDialog = createGenderDialog();
		genderView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				genderDialog.show();
			}
		});

		SharedPreferences preferences = PaprikaApi.getPreferences();
		// A stored referral code shows the referral input already filled and hides the link.
		// Otherwise the input stays hidden until the link is tapped.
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
				// Pressing Done on the referral field submits the form through the next button.
				// Returning false still lets the default editor handling run.
				if(actionId == EditorInfo.IME_ACTION_DONE) {
					nextView.performClick();
				}
				return false;
			}
		});

		// The remote config flag only hides the section. submitProfile still reads whatever text
		// the referral field holds, including a code filled from preferences.
		boolean isShowReferral = FirebaseRemoteConfig.getInstance().getBoolean(getString(R.string.firebase_show_invite));
		if (!isShowReferral) {
			referralSettingContainer.setVisibility(View.GONE);
		}

		return rootView;
	}

	@Override
	public void onDestroyView() {
		// Runs before super so the view is still bound when it is removed.
		getBaseActivity().removeCanTouchWhenShowKeyboardView(nextView);

		super.onDestroyView();
	}

	private void submitProfile() {
		final String name = nameView.getText().toString().trim();
		// Builds yyyy-MM-dd from the fields, adding 1 because month is zero-based: year 1990,
		// month 0, day 5 gives "1990-01-05". The year is not zero-padded.
		final String birthday = String.valueOf(year) + "-" +
				String.format(TimeUtils.currentLocale(), "%02d", (month + 1)) + "-" +
				String.format(TimeUtils.currentLocale(), "%02d", dayOfMonth);
		final String gender;
		// No tag means no gender was picked, and the empty string then fails the gender check
		// below.
		if (genderView.getTag() != null) {
			gender = genderView.getTag().toString();
		} else {
			gender = "";
		}
        final String referral = referralView.getText().toString().trim();

		// validate name
		if (name.length() < 3) {
			showErrorRes(R.string.error_invalid_name_length);
			Analytics.logMessageEvent(getString(R.string.track_event_registration_profile_fail), getString(R.string.error_invalid_name_length));
			return;
		}

		// validate birthday
		if (birthdayView.getText().toString().isEmpty()) {
			showErrorRes(R.string.error_empty_birthday);
			Analytics.logMessageEvent(getString(R.string.track_event_registration_profile_fail), getString(R.string.error_empty_birthday));
			return;
		}

		// validate gender
		if (gender.isEmpty()) {
			showErrorRes(R.string.error_empty_gender);
			Analytics.logMessageEvent(getString(R.string.track_event_registration_profile_fail), getString(R.string.error_empty_gender));
			return;
		}

		// Every callback except onSuccess hides this message. onSuccess leaves it up while
		// registerUser runs.
		showMessageRes(R.string.loading);
		UserRepository repository = PaprikaApi.getRepository(UserRepository.class);
		repository.registerValidateUserProfile(name, gender, birthday, referral).enqueue(new PaprikaSimpleCallback<StatusResponse>() {
			@Override
			public void onSuccess(Call<Result<StatusResponse>> call, Response<Result<StatusResponse>> response, Result<StatusResponse> result, StatusResponse data) {
				// The user is changed only after the server accepts the profile.
				user.setName(name);
				user.setGender(gender);
				user.setBirthday(birthday);
                referralCode = referral;

				registerUser();
			}

			@Override
			public void onNoContent(Call<Result<StatusResponse>> call, Response<Result<StatusResponse>> response) {
				hideLoading();
			}

			@Override
			public void onFailure(Call<Result<StatusResponse>> call, ApiError error) {
				hideLoading();
				showApiError(error);
				Analytics.logMessageEvent(getString(R.string.track_event_registration_profile_fail), getErrorMessage(error));
			}

			@Override
			public void onFailed(Call<Result<StatusResponse>> call, Throwable t) {
				hideLoading();
				showThrowableError(t);
				Analytics.logMessageEvent(getString(R.string.track_event_registration_profile_fail), getErrorMessage(t));
			}
		});
	}

	/**
	 * Also sets the datePicker field that the birthday click listener relies on, so this must run
	 * before that listener can fire. The dialog is not cancelable, so only its buttons close it.
	 */
	private Dialog createBirthdayDialog(Bundle savedInstanceState) {
		AlertDialog.Builder birthdayBuilder = new AlertDialog.Builder(getBaseActivity());
		LayoutInflater inflater = getLayoutInflater(savedInstanceState);
		View dialogView = inflater.inflate(R.layout.dialog_date_picker, null);

		datePicker = (DatePicker) dialogView.findViewById(R.id.date_picker);

		birthdayBuilder.setView(dialogView)
				.setCancelable(false)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// OK copies the picker into the fields and shows a date such as "5 January
						// 1990", with the month name in the default locale. Cancel leaves the
						// fields unchanged.
						dayOfMonth = datePicker.getDayOfMonth();
						month = datePicker.getMonth();
						year = datePicker.getYear();
						birthdayView.setText(String.valueOf(dayOfMonth) + " " +
								new DateFormatSymbols().getMonths()[month] + " " +
								String.valueOf(year));
					}
				})
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// Do nothing, dismiss
					}
				});
		return birthdayBuilder.create();
	}

	private Dialog createGenderDialog() {
		// The first checked item is computed once, from the gender text present when the dialog is
		// built. The female string gives index 1, and any other text gives 0.
		int tempGender;
		if (genderView.getText().toString().equals(getString(R.string.female))) {
			tempGender = 1;
		} else {
			tempGender = 0;
		}
		AlertDialog.Builder genderBuilder = new AlertDialog.Builder(getBaseActivity());

		genderBuilder.setSingleChoiceItems(R.array.gender_selection, tempGender, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Index 0 maps to male and any other index to female, so the order of the
				// gender_selection array must match.
				if (which == 0) {
					User.setGenderToView(getBaseActivity(), "male", genderView);
				} else {
					User.setGenderToView(getBaseActivity(), "female", genderView);
				}
				dialog.dismiss();
			}
		});
		return genderBuilder.create();
	}

	private void registerUser() {
        // Sends the phone-verification token together with the referral code and region saved from
        // the profile step.
        User.registerInBackground(user, userPhoneNumber.getVerificationToken(), referralCode, getRegion(), new User.OnLoginCallback() {
            @Override
            public void done() {
                // remove referral code used after register
                SharedPreferences preferences = PaprikaApi.getPreferences();
                // The referral code is used up by registration, so it is removed and will not be
                // filled in again.
                if (preferences.contains("ReferralCode")) {
                    SharedPreferences.Editor edit = preferences.edit();
                    edit.remove("ReferralCode");
                    edit.apply();
                }

                HashMap<String, Object> map = new HashMap<>();
                map.put("Source", getString(R.string.track_property_registration_success_phone_number));
                Analytics.logEventWithProperties(getString(R.string.track_event_registration_success), map, Analytics.Type.MIXPANEL);

                // The loading message is not hidden on this path; control passes straight to the
                // activity.
                getRegisterActivity().routeAfterRegistration();
            }

            @Override
            public void failed(ApiError error) {
                // Both failure paths hide the loading message, show the error and log it with the
                // phone-number source.
                hideLoading();
                showApiError(error);
                Analytics.logMessageEventWithSource(getString(R.string.track_event_registration_fail), getErrorMessage(error), getString(R.string.track_property_registration_success_phone_number));
            }

            @Override
            public void failed(Throwable t) {
                hideLoading();
                showThrowableError(t);
                Analytics.logMessageEventWithSource(getString(R.string.track_event_registration_fail), getErrorMessage(t), getString(R.string.track_property_registration_success_phone_number));
            }
        });
    }

	@Override
	public void onStart() {
		super.onStart();
		// Logged on every start, not only the first.
		trackScreenView();
	}

	public void trackScreenView() {
		HashMap<String, Object> map = new HashMap<>();
		map.put("Source", getRegisterActivity().getSource());
		// Logs with the fragment's current analytics type, then switches to Google Analytics, so
		// later starts of this fragment log there.
		Analytics.logEventWithProperties(getString(R.string.track_screen_registration_profile), map, this.getAnalyticsType());
		this.setAnalyticsType(Analytics.Type.GOOGLE_ANALYTICS);
	}
}
