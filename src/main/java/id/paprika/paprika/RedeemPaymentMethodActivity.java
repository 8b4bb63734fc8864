/*
 * Starts the payment step of the redeem flow, choosing between a direct confirmation and a method
 * picker. When the confirmation carries exactly one payment method and it is enabled, start checks
 * the transaction with that method and opens RedeemConfirmationActivity from the confirm callback.
 * Any other list opens this picker activity. onPaymentMethodSelected then passes the user's choice
 * to the same confirmation screen with the token, authentication token, method and confirmation
 * extras.
 */
package id.paprika.paprika;

import android.content.Intent;

import id.paprika.paprika.api.PaprikaApi;
import id.paprika.paprika.api.model.PaymentMethod;
import id.paprika.paprika.api.model.TransactionConfirmation;
import id.paprika.paprika.api.repository.TransactionRepository;
import id.paprika.paprika.base.BaseActivity;

public class RedeemPaymentMethodActivity extends BasePaymentMethodActivity {
    public static void start(BaseActivity activity, int requestCode, String token, String authenticationToken, TransactionConfirmation transactionConfirmation) {
        // A single enabled method skips the picker; a single disabled one, several methods, or
        // none do not. The size test short-circuits before get(0), so an empty list is handled.
        if (transactionConfirmation.getPaymentMethods().size() == 1 && transactionConfirmation.getPaymentMethods().get(0).isEnabled()) {
            PaymentMethod method = transactionConfirmation.getPaymentMethods().get(0);
            PaymentMethodConfirmListener listener = new PaymentMethodConfirmListener() {
                @Override
                public void onPaymentMethodConfirmed(PaymentMethod paymentMethod, TransactionConfirmation transactionConfirmation) {
                    Intent intent = new Intent(activity, RedeemConfirmationActivity.class);
                    intent.putExtra("token", token);
                    intent.putExtra("authenticationToken", authenticationToken);
                    intent.putExtra("paymentMethod", paymentMethod);
                    intent.putExtra("transactionConfirmation", transactionConfirmation);
                    activity.startActivityForResult(intent, requestCode);
                }
            };
            // The transaction is checked using the method's id and a null third argument. The
            // callback forwards the method and confirmation it is handed rather than the ones
            // passed into start.
            confirmTransaction(activity, PaprikaApi.getRepository(TransactionRepository.class).checkTransaction(token, method.getId(), null), method, listener);
        } else {
            Intent intent = new Intent(activity, RedeemPaymentMethodActivity.class);
            intent.putExtra("token", token);
            intent.putExtra("authenticationToken", authenticationToken);
            intent.putExtra("transactionConfirmation", transactionConfirmation);
            // The caller receives the picker's result under the requestCode it supplied.
            activity.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    public void onPaymentMethodSelected(PaymentMethod method, TransactionConfirmation transactionConfirmation) {
        Intent intent = new Intent(RedeemPaymentMethodActivity.this, RedeemConfirmationActivity.class);
        intent.putExtra("token", getToken());
        intent.putExtra("authenticationToken", authenticationToken);
        intent.putExtra("paymentMethod", method);
        intent.putExtra("transactionConfirmation", transactionConfirmation);
        // The confirmation result returns to this activity under requestCodeConfirm from the base
        // class.
        startActivityForResult(intent, requestCodeConfirm);
    }

    @Override
    protected boolean shouldHideCreditCardHeader() {
        return false;
    }

    @Override
    protected String getSource() {
        // Returns the redeem source string, which tells this picker apart from the QR payment one.
        return getString(R.string.track_property_show_payment_methods_source_redeem);
    }
}
