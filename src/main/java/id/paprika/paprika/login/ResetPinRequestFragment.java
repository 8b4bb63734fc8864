/*
 * Collects a phone number or email for a PIN reset and sends it to the reset-request endpoint.
 * Depending on the reply, it either moves on to the verification screen or shows the server's
 * message. The button and the keyboard's done action both end in onClick. onClick trims and checks
 * the input, stores it on the hosting ResetPinActivity and enqueues the call. When the reply asks
 * for verification, the move to ResetPinVerificationFragment is sent as message 0 through a
 * handler that onResume binds and flushes and onPause pauses, rather than being run directly from
 * the network callback. Each outcome is also reported to Analytics.
 */
package id.paprika.paprika.login;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import id.paprika.paprika.R;
import id.paprika.paprika.api.PaprikaApi;
import id.paprika.paprika.api.PaprikaSimpleCallback;
import id.paprika.paprika.api.exception.ApiError;
import id.paprika.paprika.api.model.ForgotPasswordResponse;
import id.paprika.paprika.api.model.result.Result;
import id.paprika.paprika.api.repository.ResettingRepository;
import id.paprika.paprika.base.BaseFragment;
import id.paprika.paprika.helper.PausableHandler;
import id.paprika.paprika.service.Analytics;
import id.paprika.paprika.view.CustomDialog;
import id.paprika.paprika.view.MessageDialog;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Response;

public class ResetPinRequestFragment extends BaseFragment
	implements View.OnClickListener {

	@BindView(R.id.reset_pin_request_input) protected EditText usernameView;

	@BindView(R.id.reset_pin_request_submit) protected Button submitView;

	/**
	 * Source label read from ResetPinActivity in onCreateView and attached to the success and
	 * screen analytics events.
	 */
	private String sourceName;

	/**
	 * Carries the go-to-verification step from the network callback to the fragment; it holds a
	 * fragment reference only between onResume and onDestroy.
	 */
	private ResetPinRequestHandler handler = new ResetPinRequestHandler();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup
		container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_reset_pin_request, container, false);
		ButterKnife.bind(this, view);
		// Paired with removeCanTouchWhenShowKeyboardView in onDestroyView, so change both
		// together.
		getBaseActivity().addCanTouchWhenShowKeyboardView(submitView);

		// The cast requires the host activity to be ResetPinActivity; any other host throws
		// ClassCastException here.
		sourceName = ((ResetPinActivity) getBaseActivity()).getSource();

		submitView.setOnClickListener(this);
		usernameView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE)
					submitView.performClick();

				// Returning false leaves the event unconsumed, so the default editor handling
				// still runs after the click.
				return false;
			}
		});

		showKeyboard(usernameView);

		return view;
	}

	@Override
	public void onClick(View v) {
		// Trimming makes whitespace-only input count as empty: "  " becomes "" with length 0 and
		// takes the error branch.
		final String username = usernameView.getText().toString().trim();
		final HashMap<String, Object> properties = new HashMap<>();
		properties.put("Type", getString(R.string.track_property_reset_pin_request_type_all));
		if (username.length() == 0) {
			showErrorRes(R.string.error_empty_phone_or_email);
			Analytics.logMessageEventWithProperties(getString(R.string.track_event_reset_pin_request_fail), getString(R
				.string.error_empty_phone_or_email), properties);
		} else {
			// The value is stored on the activity before the call because the verification screen
			// reads it back with getPhoneNumber.
			showMessageRes(R.string.loading);
			((ResetPinActivity) getBaseActivity()).setPhoneNumber(username);

			PaprikaApi.getRepository(ResettingRepository.class)
				.resetPinRequest(username)
				.enqueue(new PaprikaSimpleCallback<ForgotPasswordResponse>() {
					@Override
					public void onSuccess(Call<Result<ForgotPasswordResponse>> call, Response<Result
						<ForgotPasswordResponse>> resultResponse, Result<ForgotPasswordResponse> body, ForgotPasswordResponse data) {
						hideLoading();
						// Stops here once the fragment is detached, because getString below needs
						// an attached fragment.
						if (!isAdded()) return;
						final HashMap<String, Object> properties = new HashMap<>();
						properties.put("Source", sourceName);
						properties.put("Type", getString(R.string.track_property_reset_pin_request_type_all));
						if (data.isNeedVerification()) {
							properties.put("Need Verification", getString(R.string
								.track_property_reset_pin_request_need_verification_true));
							Analytics.logEventWithProperties(getString(R.string.track_event_reset_pin_request_success),
								properties, Analytics.Type.MIXPANEL);
							// Message 0 tells the handler to call showVerification.
							handler.sendEmptyMessage(0);
						} else {
							properties.put("Need Verification", getString(R.string
								.track_property_reset_pin_request_need_verification_false));
							Analytics.logEventWithProperties(getString(R.string.track_event_reset_pin_request_success),
								properties, Analytics.Type.MIXPANEL);
							// Without verification there is no code screen, and the dialog's
							// action simply goes back.
							showDialog(data.getMessage());
						}
					}

					@Override
					public void onNoContent(Call call, Response resultResponse) {
						hideLoading();
					}

					@Override
					public void onFailure(Call<Result<ForgotPasswordResponse>> call, ApiError error) {
						hideLoading();
						showApiError(error);
						// The failure events reuse the outer properties, which carry only Type and
						// no Source.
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
	public void onDestroyView() {
		getBaseActivity().removeCanTouchWhenShowKeyboardView(submitView);
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Binding the fragment before flushing lets messages held while paused reach
		// processMessage with a non-null fragment.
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
		// Clearing the reference makes processMessage ignore any later message instead of touching
		// a destroyed fragment.
		handler.setFragment(null);
	}

	/**
	 * Replaces the container with the code screen and adds the step to the back stack, so back
	 * returns to this request screen.
	 */
	private void showVerification() {
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		ResetPinVerificationFragment verificationPage = new ResetPinVerificationFragment();
		fragmentTransaction.replace(R.id.fragment_container, verificationPage);
		fragmentTransaction.addToBackStack((String) null);
		fragmentTransaction.commit();
	}

	private void showDialog(String message) {
		// Guards the dialog, since the callback can arrive after the fragment has left its
		// activity.
		if (isAdded()) {
			MessageDialog dialog = MessageDialog.create(getBaseActivity());
			dialog.setMessage(message);
			dialog.setAction(new CustomDialog.DialogAction() {
				@Override
				public void onAction() {
					goBack();
				}
			});
			dialog.show();
		}
	}

	/**
	 * Static so it holds no implicit reference to the fragment; the fragment is set and cleared
	 * explicitly through the lifecycle methods.
	 */
	private static class ResetPinRequestHandler extends PausableHandler {
		ResetPinRequestFragment fragment;

		public void setFragment(ResetPinRequestFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		protected boolean shouldQueue(Message message) {
			// Every message is marked as queueable, whatever its what value.
			return true;
		}

		@Override
		protected void processMessage(Message msg) {
			// 0: the request needs a verification code
			if (fragment != null) switch (msg.what) {
				case 0:
					fragment.showVerification();
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		trackScreen();
	}

	/**
	 * Called from onStart, which runs after onCreateView, so sourceName is already set when the
	 * screen event is logged.
	 */
	public void trackScreen() {
		HashMap<String, Object> properties = new HashMap<>();
		properties.put("Source", sourceName);
		properties.put("Type", getString(R.string.track_property_reset_pin_request_type_all));
		Analytics.logEventWithProperties(getString(R.string.track_screen_reset_pin_request), properties, getAnalyticsType());
	}
}
