/*
 * Opens the 3-D Secure authentication screen for a credit card token, taken either from a
 * transaction confirmation or from a token object, and turns that screen's activity result into a
 * success token or an error message. handleResult only acts on the same request code used at
 * launch, so the host activity has to forward its onActivityResult here.
 */
package id.paprika.paprika.service;

import android.app.Activity;
import android.content.Intent;

import id.paprika.paprika.CreditCard3DSActivity;
import id.paprika.paprika.R;
import id.paprika.paprika.api.model.CreditCardToken;
import id.paprika.paprika.api.model.TransactionConfirmation;

public class CreditCard3DSLauncher {
	private Activity activity;
	private int requestCode = 113;

	public CreditCard3DSLauncher(Activity activity) {
		this.activity = activity;
	}

	public void launchForConfirmation(TransactionConfirmation confirmation) {
		launchAuthentication(confirmation.getCreditcardToken(),
			confirmation.getCreditcardAuthenticationUrl(),
			confirmation.getCreditcardCallbackUrl());
	}

	public void launch(CreditCardToken token) {
		launchAuthentication(token.getToken(), token.getAuthenticationUrl(), token.getCallbackUrl());
	}

	private void launchAuthentication(String token, String threeDsUrl, String callbackUrl) {
		CreditCard3DSActivity.start(activity, requestCode, token, threeDsUrl, callbackUrl);
	}

	/**
	 * Results for other request codes are ignored. RESULT_OK without an errorMessage extra yields
	 * the token extra, and a blank errorMessage is replaced by a generic string. Any other result
	 * code is reported as a canceled authentication.
	 */
	public void handleResult(int requestCode, int resultCode, Intent data, AuthResultListener listener) {
		if (requestCode == this.requestCode) {
			switch (resultCode) {
				case Activity.RESULT_OK:
					if (!data.hasExtra("errorMessage")) {
						listener.onSuccess(data.getStringExtra("token"));
					} else {
						String error = data.getStringExtra("errorMessage");
						if (error.trim().isEmpty())
							error = activity.getString(R.string.error_other_long);

						listener.onError(error);
					}
					break;
				default:
					listener.onError(activity.getString(R.string.error_authentication_canceled));
					break;
			}
		}
	}

	public interface AuthResultListener {
		void onSuccess(String token);

		void onError(String message);
	}
}
