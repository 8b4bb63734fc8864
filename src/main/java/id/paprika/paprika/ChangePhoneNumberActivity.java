/*
 * Lets the signed-in user enter a new phone number, checks it locally, asks the server to change
 * it, and on success opens the verification screen for a result. The click handler on nextView
 * runs submitPhoneNumber. On success, its callback posts a message to NavigationHandler instead of
 * navigating directly, and the handler acts on it only once onResume has given it the activity.
 * The verification screen is started with request code 25, and onActivityResult closes this screen
 * when that screen reports RESULT_OK. The pending request is kept in changeCall so onDestroy can
 * cancel it.
 */
package id.paprika.paprika;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import id.paprika.paprika.api.PaprikaApi;
import id.paprika.paprika.api.PaprikaSimpleCallback;
import id.paprika.paprika.api.exception.ApiError;
import id.paprika.paprika.api.model.User;
import id.paprika.paprika.api.model.result.Result;
import id.paprika.paprika.api.repository.UserRepository;
import id.paprika.paprika.base.BaseActivity;
import id.paprika.paprika.helper.PausableHandler;
import id.paprika.paprika.helper.TextFormatter;
import id.paprika.paprika.service.Analytics;

import retrofit2.Call;
import retrofit2.Response;

public class ChangePhoneNumberActivity extends BaseActivity {

	@BindView(R.id.register_title) protected TextView titleView;
	@BindView(R.id.register_phone_number_detail) protected TextView detailView;
	@BindView(R.id.register_phone_number) protected EditText phoneNumberView;
	@BindView(R.id.register_next) protected View nextView;

	/**
	 * Normalized number from the last submit; openVerification passes it on, so it must be set
	 * before the success callback posts GO_TO_VERIFICATION.
	 */
	private String phoneNumber;

	private Call<Result<User>> changeCall;
	/**
	 * Being a static nested class, the handler holds no implicit reference to the activity, only
	 * the one given through setActivity.
	 */
	private NavigationHandler handler = new NavigationHandler();

	public static void start(Context context) {
		context.startActivity(new Intent(context, ChangePhoneNumberActivity.class));
	}

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_phone_number);

		ButterKnife.bind(this);

		addCanTouchWhenShowKeyboardView(nextView);

		setupToolbar();
		showDefaultToolbar();

		showBackButton();
		showLoadingBackButton();
		setToolbarTitle(getResources().getString(R.string.change_phone));

		titleView.setText(R.string.enter_new_phone);

		showKeyboard(phoneNumberView);
		// The current number is shown in bold only when the user has a non-empty one; otherwise
		// detailView keeps its layout text.
		if (getCurrentUser().getPhoneNumber() != null && !getCurrentUser().getPhoneNumber().isEmpty()) {
			String phoneNumberText = getString(R.string.current_phone_html, getCurrentUser().getPhoneNumber()) + ".";
			detailView.setText(TextFormatter.boldSubstring(phoneNumberText,getCurrentUser().getPhoneNumber()));
		}

		phoneNumberView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Both Done and Next go through nextView, so the keyboard path and the button run
				// the same checks; returning false leaves the action unconsumed.
				if (actionId == EditorInfo.IME_ACTION_DONE
						|| actionId == EditorInfo.IME_ACTION_NEXT) {
					nextView.performClick();
				}

				return false;
			}
		});

		nextView.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				submitPhoneNumber();
			}
		});
	}

	/**
	 * The checks run in order, and the first that fails shows its error and logs a failure event
	 * with the same message: empty, shorter than 8 characters, then equal to the current number.
	 * For example, a normalized "0812345" has 7 characters and is rejected as invalid without any
	 * request.
	 */
	private void submitPhoneNumber() {
		phoneNumber = TextFormatter.normalizePhone(phoneNumberView.getText().toString().trim());

		if (phoneNumber.isEmpty()) {
			showErrorRes(R.string.error_empty_phone_number);
			Analytics.logMessageEvent(getString(R.string.track_event_change_phone_number_fail), getString(R.string.error_empty_phone_number));
		} else if (phoneNumber.length() < 8) {
			showErrorRes(R.string.error_invalid_phone_number);
			Analytics.logMessageEvent(getString(R.string.track_event_change_phone_number_fail), getString(R.string.error_invalid_phone_number));
		} else if (phoneNumber.equals(getCurrentUser().getPhoneNumber())) {
			showErrorRes(R.string.error_new_phone_number_matched);
			Analytics.logMessageEvent(getString(R.string.track_event_change_phone_number_fail), getString(R.string.error_new_phone_number_matched));
		} else {
			showMessageRes(R.string.loading);

			// The call is kept in a field so onDestroy can cancel it if the screen closes while it
			// runs.
			changeCall = PaprikaApi.getRepository(UserRepository.class).changePhoneNumber(phoneNumber);
			changeCall.enqueue(new PaprikaSimpleCallback<User>() {
				@Override
				public void onSuccess(Call<Result<User>> call, Response<Result<User>> response, Result<User> result, User object) {
					hideLoading();
					// Navigation is posted to the handler rather than called here, so it waits
					// until the handler has the activity and is flushed in onResume.
					handler.sendEmptyMessage(NavigationHandler.GO_TO_VERIFICATION);
				}

				@Override
				public void onNoContent(Call<Result<User>> call, Response<Result<User>> response) {
					hideLoading();
				}

				@Override
				public void onFailure(Call<Result<User>> call, ApiError error) {
					hideLoading();
					showApiError(error);
					Analytics.logMessageEvent(getString(R.string.track_event_change_phone_number_fail), getErrorMessage(error));
				}

				@Override
				public void onFailed(Call<Result<User>> call, Throwable throwable) {
					hideLoading();
					showThrowableError(throwable);
					Analytics.logMessageEvent(getString(R.string.track_event_change_phone_number_fail), getErrorMessage(throwable));
				}

				@Override
				public void onCanceled(Call<Result<User>> call, Throwable throwable) {
					super.onCanceled(call, throwable);
					hideLoading();
				}
			});
		}
	}

	private void openVerification() {
		// Request code 25 must match the case in onActivityResult for this screen to close after a
		// confirmed change.
		ChangePhoneNumberVerificationActivity.start(this, phoneNumber, 25);
	}

	@Override protected void onStart() {
		super.onStart();
	}

	@Override public void onDestroy() {
		// isExecuted is true once enqueue has been called, so only a request that was started gets
		// cancelled.
		if (changeCall != null && changeCall.isExecuted()) {
			changeCall.cancel();
		}

		removeCanTouchWhenShowKeyboardView(nextView);
		super.onDestroy();
	}

	@Override public void onPause() {
		super.onPause();
	}

	@Override public void initLayout() {
		// Logs with the current analytics type before switching it, so the first resume uses
		// whatever type was set before and later resumes use Google Analytics.
		Analytics.logEventWithoutProperties(getString(R.string.track_screen_change_phone_number), getAnalyticsType());
		setAnalyticsType(Analytics.Type.GOOGLE_ANALYTICS);
	}

	@Override public void onResume() {
		super.onResume();
		// The handler gets the activity before the flush, so queued GO_TO_VERIFICATION messages
		// find a target.
		handler.setActivity(this);
		handler.flushQueue();
		initLayout();
	}

	private static class NavigationHandler extends PausableHandler {
		public static final int GO_TO_VERIFICATION = 0;

		private ChangePhoneNumberActivity activity;

		public void setActivity(ChangePhoneNumberActivity activity) {
			this.activity = activity;
		}

		@Override
		protected boolean shouldQueue(Message message) {
			// Returns true for every message, so the parent handler is told to queue every message
			// it receives.
			return true;
		}

		@Override
		protected void processMessage(Message msg) {
			// A message processed before setActivity has run is dropped, and unknown codes fall
			// through the switch.
			if (activity != null) {
				switch (msg.what) {
					case GO_TO_VERIFICATION:
						activity.openVerification();
						break;
				}
			}
		}
	}

	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 25:
				if (resultCode == Activity.RESULT_OK) {
					// The verification screen sets RESULT_OK only after the change is confirmed,
					// so this screen closes as well.
					onBackPressed();
				}
				break;
		}
	}
}
