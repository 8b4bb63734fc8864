/*
 * Lets the user enter the six-digit code sent for a PIN reset, verifies it with the server and
 * then opens ResetPinChangeFragment. It also offers resending the code and switching to a reset by
 * email. The phone value and source are read from the hosting ResetPinActivity in onCreateView.
 * After verification, the code is written back to that activity as the reset token. Submission
 * comes from the button or, automatically, from the text watcher once six characters are typed.
 * The move to the change screen goes through a handler that is bound in onResume, paused in
 * onPause and unbound in onDestroy.
 */
package id.paprika.paprika.login;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import id.paprika.paprika.R;
import id.paprika.paprika.api.PaprikaApi;
import id.paprika.paprika.api.PaprikaSimpleCallback;
import id.paprika.paprika.api.exception.ApiError;
import id.paprika.paprika.api.model.ForgotPasswordResponse;
import id.paprika.paprika.api.model.StatusResponse;
import id.paprika.paprika.api.model.result.Result;
import id.paprika.paprika.api.repository.ResettingRepository;
import id.paprika.paprika.base.BaseFragment;
import id.paprika.paprika.helper.PausableHandler;
import id.paprika.paprika.helper.TextFormatter;
import id.paprika.paprika.service.Analytics;
import id.paprika.paprika.view.CustomDialog;
import id.paprika.paprika.view.InputDialog;
import id.paprika.paprika.view.MessageDialog;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Response;

public class ResetPinVerificationFragment extends BaseFragment implements View.OnClickListener {
	@BindView(R.id.reset_pin_verification_sent_message) protected TextView sentMessageView;

	@BindView(R.id.reset_pin_code) protected EditText codeView;

	@BindView(R.id.reset_pin_by_email) protected TextView resetByEmailView;

	@BindView(R.id.reset_resend_code) protected View resendView;

	@BindView(R.id.reset_pin_submit) protected View submitView;

	/**
	 * The value the request screen stored with setPhoneNumber; it is sent both with the code for
	 * verification and again when resending.
	 */
	private String phone;
	private String sourceName;

	private ResetPinVerificationHandler handler = new ResetPinVerificationHandler();

	/**
	 * Only afterTextChanged does any work; the other two callbacks are required by the interface.
	 */
	private TextWatcher codeWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Exactly six characters triggers a submit: typing the sixth digit fires one click,
			// and a seventh character gives length 7, so no second click fires.
			if (s.toString().length() == 6) {
				submitView.performClick();
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_reset_pin_verification, container, false);
		ButterKnife.bind(this, view);
		getBaseActivity().addCanTouchWhenShowKeyboardView(submitView);

		sourceName = ((ResetPinActivity) getBaseActivity()).getSource();
		phone = ((ResetPinActivity) getBaseActivity()).getPhoneNumber();
		// The phone is passed twice, once to fill the string resource and once as the substring
		// for TextFormatter.boldSubstring to mark.
		sentMessageView.setText(TextFormatter.boldSubstring((CharSequence) getString(R.string.msg_reset_pin_sms_sent_html, phone), phone));

		codeView.addTextChangedListener(codeWatcher);
		submitView.setOnClickListener(this);

		resetByEmailView.setText(getText(R.string.cant_access_phone));

		// The underline and bold spans cover the whole reset_by_email text, from 0 to its length.
		// The view then shows the plain cant_access_phone text, a space, this styled text and a
		// period.
		SpannableString resetByEmailText = new SpannableString(getText(R.string.reset_by_email_html));
		resetByEmailText.setSpan(new UnderlineSpan(), 0, resetByEmailText.length(), 0);
		resetByEmailText.setSpan(new StyleSpan(Typeface.BOLD), 0, resetByEmailText.length(), 0);

		resetByEmailView.append(" ");
		resetByEmailView.append(resetByEmailText);
		resetByEmailView.append(".");

		resendView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resendCode();
			}
		});

		resetByEmailView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HashMap<String, Object> properties = new HashMap<>();
				properties.put("Source", sourceName);
				properties.put("Type", getString(R.string.track_property_reset_pin_request_type_email));
				Analytics.logEventWithProperties(getString(R.string.track_screen_reset_pin_request), properties, Analytics.Type.ALL);

				// A logged-in user goes straight to a request with the account email; otherwise a
				// dialog asks for the address.
				if (getCurrentUser() == null) showEmailInput();
				else requestResetByEmail(getCurrentUser().getEmail());
			}
		});

		return view;
	}

	@Override
	public void onDestroyView() {
		getBaseActivity().removeCanTouchWhenShowKeyboardView(submitView);
		super.onDestroyView();
	}

	@Override
	public void onClick(View v) {
		final String code = codeView.getText().toString();
		// Codes under six characters are rejected locally without a call. The watcher fires only
		// at exactly six, but the button can be pressed at any length, and longer codes are sent
		// as typed.
		if (code.length() < 6) {
			showErrorRes(R.string.error_invalid_reset_pin_code_length);
			Analytics.logMessageEvent(getString(R.string.track_event_reset_pin_verification_fail), getString(R.string
				.error_invalid_reset_pin_code_length));
		} else {
			showMessageRes(R.string.loading);

			PaprikaApi.getRepository(ResettingRepository.class)
				.resetPinVerification(phone, code)
				.enqueue(new PaprikaSimpleCallback<StatusResponse>() {
					@Override
					public void onSuccess(Call<Result<StatusResponse>> call, Response<Result<StatusResponse>>
						resultResponse, Result<StatusResponse> body, StatusResponse data) {
						hideLoading();
						HashMap<String, Object> properties = new HashMap<>();
						properties.put("Source", sourceName);
						Analytics.logEventWithProperties(getString(R.string.track_event_reset_pin_verification_success),
							properties, Analytics.Type.MIXPANEL);

						((ResetPinActivity) getBaseActivity()).setResetToken(code);
						// Message 0 tells the handler to call goToChangePin.
						handler.sendEmptyMessage(0);
					}

					@Override
					public void onNoContent(Call call, Response resultResponse) {
						hideLoading();
					}

					@Override
					public void onFailure(Call<Result<StatusResponse>> call, ApiError error) {
						hideLoading();
						// The dialog's action selects the whole code and reopens the keyboard, so
						// the user can type a new code over the old one.
						showApiError(error, new CustomDialog.DialogAction() {
							@Override
							public void onAction() {
								codeView.selectAll();
								showKeyboard(codeView);
							}
						});
						Analytics.logMessageEvent(getString(R.string.track_event_reset_pin_verification_fail), getErrorMessage(error));
					}

					@Override
					public void onFailed(Call<Result<StatusResponse>> call, Throwable throwable) {
						hideLoading();
						showThrowableError(throwable);
						Analytics.logMessageEvent(getString(R.string.track_event_reset_pin_verification_fail),
							getErrorMessage(throwable));
					}
				});
		}
	}

	/**
	 * Repeats the reset request that the first screen made, using the stored phone value. On
	 * success it shows a short notice instead of navigating.
	 */
	private void resendCode() {
		HashMap<String, Object> properties = new HashMap<>();
		properties.put("Source", getString(R.string.track_property_resend_verification_reset_pin));
		Analytics.logEventWithProperties(getString(R.string.track_event_resend_verification), properties, Analytics
			.Type.MIXPANEL);

		showMessageRes(R.string.loading);

		PaprikaApi.getRepository(ResettingRepository.class)
			.resetPinRequest(phone)
			.enqueue(new PaprikaSimpleCallback<ForgotPasswordResponse>() {
				@Override
				public void onSuccess(Call<Result<ForgotPasswordResponse>> call, Response<Result
					<ForgotPasswordResponse>> resultResponse, Result<ForgotPasswordResponse> body, ForgotPasswordResponse
					data) {
					hideLoading();
					showErrorRes(R.string.reset_pin_code_sent);
				}

				@Override
				public void onNoContent(Call call, Response resultResponse) {
					hideLoading();
				}

				@Override
				public void onFailure(Call<Result<ForgotPasswordResponse>> call, ApiError error) {
					hideLoading();
					showApiError(error);
					Analytics.logMessageEventWithSource(getString(R.string.track_event_resend_verification_fail),
						getErrorMessage(error), getString(R.string.track_property_resend_verification_reset_pin));
				}

				@Override
				public void onFailed(Call<Result<ForgotPasswordResponse>> call, Throwable throwable) {
					hideLoading();
					showThrowableError(throwable);
					Analytics.logMessageEventWithSource(getString(R.string.track_event_resend_verification_fail),
						getErrorMessage(throwable), getString(R.string.track_property_resend_verification_reset_pin));
				}
			});
	}

	/**
	 * The submit listener hands the dialog's current text to requestResetByEmail, which does all
	 * the validation.
	 */
	private void showEmailInput() {
		final InputDialog dialog = new InputDialog(getBaseActivity());
		dialog.setHeader(getString(R.string.reset_pin_by_email));
		dialog.setMessage(getString(R.string.msg_email_reset_pin));
		dialog.setHint(getString(R.string.email));
		dialog.setSubmitListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestResetByEmail(dialog.getInputText());
			}
		});
		dialog.show();
	}

	/**
	 * Checks run in order, empty first and then Patterns.EMAIL_ADDRESS: "" gives
	 * error_empty_email, and "user@" is non-empty but fails the pattern, giving
	 * error_invalid_email.
	 */
	private void requestResetByEmail(final String email) {
		final HashMap<String, Object> properties = new HashMap<>();
		properties.put("Type", getString(R.string.track_property_reset_pin_request_type_email));
		if (email.length() == 0) {
			showErrorRes(R.string.error_empty_email);
			Analytics.logMessageEventWithProperties(getString(R.string.track_event_reset_pin_request_fail), getString(R
				.string.error_empty_email), properties);
		} else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
			showErrorRes(R.string.error_invalid_email);
			Analytics.logMessageEventWithProperties(getString(R.string.track_event_reset_pin_request_fail), getString(R
				.string.error_invalid_email), properties);
		} else {
			showMessageRes(R.string.loading);
			((ResetPinActivity) getBaseActivity()).setPhoneNumber(email);

			// Uses the same resetPinRequest endpoint as the phone flow, with the email as the
			// identifier.
			PaprikaApi.getRepository(ResettingRepository.class)
				.resetPinRequest(email)
				.enqueue(new PaprikaSimpleCallback<ForgotPasswordResponse>() {
					@Override
					public void onSuccess(Call<Result<ForgotPasswordResponse>> call, Response<Result
						<ForgotPasswordResponse>> resultResponse, Result<ForgotPasswordResponse> body, ForgotPasswordResponse data) {
						hideLoading();
						final HashMap<String, Object> properties = new HashMap<>();
						properties.put("Source", sourceName);
						properties.put("Type", getString(R.string.track_property_reset_pin_request_type_email));
						// Need Verification is logged as false on this path, since it never opens
						// the code screen.
						properties.put("Need Verification", getString(R
							.string.track_property_reset_pin_request_need_verification_false));
						Analytics.logEventWithProperties(getString(R.string.track_event_reset_pin_request_success),
							properties, Analytics.Type.MIXPANEL);

						MessageDialog dialog = MessageDialog.create(getBaseActivity());
						dialog.setMessage(data.getMessage());
						dialog.setAction(new CustomDialog.DialogAction() {
							@Override
							public void onAction() {
								// Finishing the activity ends the whole reset flow once the user
								// confirms the server's message.
								getBaseActivity().finish();
							}
						});
						dialog.show();
					}

					@Override
					public void onNoContent(Call call, Response resultResponse) {
						hideLoading();
					}

					@Override
					public void onFailure(Call<Result<ForgotPasswordResponse>> call, ApiError error) {
						hideLoading();
						showApiError(error);
						Analytics.logMessageEventWithProperties(getString(R.string.track_event_reset_pin_request_fail),
							getErrorMessage(error), properties);
					}

					@Override
					public void onFailed(Call<Result<ForgotPasswordResponse>> call, Throwable throwable) {
						hideLoading();
						showThrowableError(throwable);
						Analytics.logMessageEventWithProperties(getString(R.string.track_event_reset_pin_request_fail),
							getErrorMessage(throwable), properties);
					}
				});
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		trackScreen();
	}

	/**
	 * Called from onStart, after onCreateView has set sourceName.
	 */
	public void trackScreen() {
		HashMap<String, Object> properties = new HashMap<>();
		properties.put("Source", sourceName);
		Analytics.logEventWithProperties(getString(R.string.track_screen_reset_pin_verification), properties, getAnalyticsType());
	}

	@Override
	public void onResume() {
		super.onResume();
		// Binding before flushing lets a success held while paused still open the change screen on
		// return.
		handler.setFragment(this);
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
		// With the reference cleared, processMessage ignores messages, so a late success cannot
		// start a transaction on a destroyed fragment.
		handler.setFragment(null);
	}

	private void goToChangePin() {
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		ResetPinChangeFragment changePinFragment = new ResetPinChangeFragment();
		// Without a logged-in user, the top back-stack entry (the one showVerification added) is
		// popped first. The change screen then replaces the restored request screen, and its own
		// entry leads back there. With a user, the replace is committed without a back-stack
		// entry.
		if (getCurrentUser() == null) {
			fragmentManager.popBackStackImmediate();
			fragmentTransaction.addToBackStack((String) null);
		}
		fragmentTransaction.replace(R.id.fragment_container, changePinFragment);
		fragmentTransaction.commit();
	}

	private static class ResetPinVerificationHandler extends PausableHandler {
		/**
		 * Set in onResume and cleared in onDestroy; null means messages are dropped.
		 */
		ResetPinVerificationFragment fragment;

		public void setFragment(ResetPinVerificationFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		protected boolean shouldQueue(Message message) {
			// Every message is marked as queueable, whatever its what value.
			return true;
		}

		@Override
		protected void processMessage(Message msg) {
			// 0: the code was verified, continue to changing the PIN
			if (fragment != null) switch (msg.what) {
				case 0:
					fragment.goToChangePin();
			}
		}
	}
}
