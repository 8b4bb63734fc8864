/*
 * Starts payment for an offer, either straight to the offer confirmation screen or through a
 * payment method selection screen. startPaymentMethod looks at the confirmation's method list. A
 * single enabled method is checked with the server through confirmTransaction and, once confirmed,
 * OfferConfirmationActivity opens. Otherwise this activity opens with the token, items and
 * confirmation. Here the base class runs the selection, while this subclass supplies the check
 * request in buildCheckTransactionCall and forwards a selected method to OfferConfirmationActivity
 * in onPaymentMethodSelected.
 */
package id.paprika.paprika;

import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;

import id.paprika.paprika.api.PaprikaApi;
import id.paprika.paprika.api.model.PaymentMethod;
import id.paprika.paprika.api.model.TransactionConfirmation;
import id.paprika.paprika.api.model.result.Result;
import id.paprika.paprika.api.repository.TransactionRepository;
import id.paprika.paprika.base.BaseActivity;

import java.util.HashMap;

import retrofit2.Call;

public class OfferPaymentMethodActivity extends BasePaymentMethodActivity {
    /**
     * The offer items sent with each check request, read lazily from the "items" extra.
     */
    private HashMap<String, String> items;

    /**
     * requestCode is used for whichever activity gets started, so the caller receives one result
     * whichever path ran. listener.onComplete fires only after startActivityForResult. On the
     * single-method path it runs inside the confirm callback, so its timing follows
     * confirmTransaction.
     */
    public static void startPaymentMethod(
            final BaseActivity activity,
            final int requestCode,
            final String token,
            final String authenticationToken,
            final HashMap<String, String> items,
            TransactionConfirmation transactionConfirmation,
            final OnCompleteListener listener) {
        // A single enabled payment method skips the selection screen
        if (transactionConfirmation.getPaymentMethods().size() == 1
                && transactionConfirmation.getPaymentMethods().get(0).isEnabled()) {
            // Reached for a list like [A enabled]. A list of [A disabled], [A, B] or an empty list
            // goes to the else branch instead.
            PaymentMethod paymentMethod = transactionConfirmation
                    .getPaymentMethods()
                    .get(0);
            TransactionRepository repository = PaprikaApi
                    .getRepository(TransactionRepository.class);

            // This is the same request buildCheckTransactionCall builds: type "offer", null third argument
            // and the caller's items.
            Call<Result<TransactionConfirmation>> call = repository
                    .checkOfferTransaction(
                            token,
                            paymentMethod.getId(),
                            null,
                            "offer",
                            items
                    );

            confirmTransaction(
                    activity,
                    call,
                    paymentMethod,
                    new PaymentMethodConfirmListener() {
                        @Override
                        public void onPaymentMethodConfirmed(
                                PaymentMethod paymentMethod,
                                TransactionConfirmation transactionConfirmation
                        ) {
                            // The source extra uses the same offer string that getSource returns,
                            // so both paths tag the confirmation screen alike.
                            Intent intent = new Intent(
                                    activity,
                                    OfferConfirmationActivity.class
                            );
                            intent.putExtra(
                                    "source",
                                    activity.getString(
                                            R.string
                                                    .track_property_show_payment_methods_source_show_offer
                                    )
                            );
                            intent.putExtra("token", token);
                            intent.putExtra("authenticationToken", authenticationToken);
                            intent.putExtra("items", items);
                            intent.putExtra("paymentMethod", paymentMethod);
                            intent.putExtra(
                                    "transactionConfirmation",
                                    transactionConfirmation
                            );
                            activity.startActivityForResult(intent, requestCode);

                            listener.onComplete();
                        }
                    }
            );
        } else {
            // No paymentMethod extra is sent here. The selection screen picks one and passes it on
            // with the same extras through onPaymentMethodSelected.
            Intent intent = new Intent(activity, OfferPaymentMethodActivity.class);
            intent.putExtra("token", token);
            intent.putExtra("authenticationToken", authenticationToken);
            intent.putExtra("items", items);
            intent.putExtra("transactionConfirmation", transactionConfirmation);
            activity.startActivityForResult(intent, requestCode);

            listener.onComplete();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }

    /**
     * items is filled only by buildCheckTransactionCall, so it is null here unless that call ran first.
     */
    @Override
    protected void onPaymentMethodSelected(
            PaymentMethod paymentMethod,
            TransactionConfirmation transactionConfirmation
    ) {
        // requestCodeConfirm and authenticationToken come from the base class. The confirmation
        // screen is started for a result so its outcome returns to this activity.
        Intent intent = new Intent(this, OfferConfirmationActivity.class);
        intent.putExtra("source", getSource());
        intent.putExtra("token", getToken());
        intent.putExtra("authenticationToken", authenticationToken);
        intent.putExtra("items", items);
        intent.putExtra("paymentMethod", paymentMethod);
        intent.putExtra("transactionConfirmation", transactionConfirmation);

        startActivityForResult(intent, requestCodeConfirm);
    }

    @Override
    protected boolean shouldHideCreditCardHeader() {
        return false;
    }

    @Override
    protected String getSource() {
        return getString(
                R.string.track_property_show_payment_methods_source_show_offer
        );
    }

    @Override
    protected Call<Result<TransactionConfirmation>> buildCheckTransactionCall(String token, String paymentMethodId) {
        // Read once from the intent and cached, so later checks and onPaymentMethodSelected reuse
        // the same map. The cast is unchecked, and an extra that is not a HashMap fails here with
        // a ClassCastException.
        if (items == null) {
            items = (HashMap<String, String>) getIntent().getSerializableExtra("items");
        }

        TransactionRepository repository = PaprikaApi
                .getRepository(TransactionRepository.class);

        // The token parameter is not used here. The request takes getToken() instead, so
        // paymentMethodId is the only per-call input.
        return repository.checkOfferTransaction(
                getToken(),
                paymentMethodId,
                null,
                "offer",
                items
        );
    }

    /**
     * Notified after the next activity has been started, on either path of startPaymentMethod.
     */
    public interface OnCompleteListener {
        void onComplete();
    }
}
