/*
 * Routes a QR payment to its confirmation screen, either directly or through a payment method
 * picker. start skips the picker only when the confirmation lists exactly one method and that
 * method is enabled. In that case it first checks the transaction with that method and opens
 * QRPaymentConfirmationActivity from the callback. Otherwise it opens this activity, whose
 * onPaymentMethodSelected forwards the chosen method to the same confirmation screen with the same
 * extras.
 */
package id.paprika.paprika;

import android.content.Intent;

import id.paprika.paprika.api.PaprikaApi;
import id.paprika.paprika.api.model.PaymentMethod;
import id.paprika.paprika.api.model.TransactionConfirmation;
import id.paprika.paprika.api.repository.TransactionRepository;
import id.paprika.paprika.base.BaseActivity;

public class QRPaymentMethodActivity extends BasePaymentMethodActivity {
    public static void start(BaseActivity activity, int requestCode, String token, String authenticationToken, TransactionConfirmation transactionConfirmation) {
        // One enabled method goes straight to confirmation. One disabled method, two methods, or
        // an empty list all open the picker. The size check runs first, so get(0) is never reached
        // on an empty list.
        if (transactionConfirmation.getPaymentMethods().size() == 1 && transactionConfirmation.getPaymentMethods().get(0).isEnabled()) {
            PaymentMethod method = transactionConfirmation.getPaymentMethods().get(0);
            PaymentMethodConfirmListener listener = new PaymentMethodConfirmListener() {
                @Override
                public void onPaymentMethodConfirmed(PaymentMethod paymentMethod, TransactionConfirmation transactionConfirmation) {
                    // Loading is hidden only once the check has come back, just before the next
                    // screen opens.
                    activity.hideLoading();
                    Intent intent = new Intent(activity, QRPaymentConfirmationActivity.class);
                    intent.putExtra("token", token);
                    intent.putExtra("authenticationToken", authenticationToken);
                    intent.putExtra("paymentMethod", paymentMethod);
                    intent.putExtra("transactionConfirmation", transactionConfirmation);
                    activity.startActivityForResult(intent, requestCode);
                }
            };
            // checkTransaction is called with the token, the method's id and null. The listener
            // forwards the method and confirmation it receives, not the transactionConfirmation
            // passed into start.
            confirmTransaction(activity, PaprikaApi.getRepository(TransactionRepository.class).checkTransaction(token, method.getId(), null), method, listener);
        } else {
            activity.hideLoading();
            Intent intent = new Intent(activity, QRPaymentMethodActivity.class);
            intent.putExtra("token", token);
            intent.putExtra("authenticationToken", authenticationToken);
            intent.putExtra("transactionConfirmation", transactionConfirmation);
            activity.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    protected void onPaymentMethodSelected(PaymentMethod method, TransactionConfirmation transactionConfirmation) {
        Intent intent = new Intent(QRPaymentMethodActivity.this, QRPaymentConfirmationActivity.class);
        intent.putExtra("token", getToken());
        intent.putExtra("authenticationToken", authenticationToken);
        intent.putExtra("paymentMethod", method);
        intent.putExtra("transactionConfirmation", transactionConfirmation);
        // The result arrives under requestCodeConfirm from the base class, not under the
        // requestCode given to start.
        startActivityForResult(intent, requestCodeConfirm);
    }

    @Override
    protected boolean shouldHideCreditCardHeader() {
        return false;
    }

    @Override
    protected String getSource() {
        // Identifies this flow as the QR payment source through a string resource; the redeem
        // picker returns a different one.
        return getString(R.string.track_property_show_payment_methods_source_qr_payment);
    }
}
