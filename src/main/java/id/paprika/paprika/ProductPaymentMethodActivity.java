/*
 * Sends a product purchase either straight to the confirmation screen or through a payment-method
 * picker. The static entry point looks at the server's confirmation. When it offers exactly one
 * method and that method is enabled, it checks the product transaction for that method and, once
 * confirmed, opens ProductConfirmationActivity. Otherwise it opens this activity so the user can
 * choose. Both paths pass source, token, authentication token, confirmation and both extras maps
 * as intent extras, and a method picked here goes to the same confirmation screen under
 * requestCodeConfirm. Source, tracking extras and product extras are read from the intent on first
 * use and cached in fields.
 */
package id.paprika.paprika;

import android.content.Intent;

import id.paprika.paprika.api.PaprikaApi;
import id.paprika.paprika.api.model.PaymentMethod;
import id.paprika.paprika.api.model.TransactionConfirmation;
import id.paprika.paprika.api.model.result.Result;
import id.paprika.paprika.api.repository.TransactionRepository;
import id.paprika.paprika.base.BaseActivity;
import id.paprika.paprika.service.Analytics;

import java.util.HashMap;

import retrofit2.Call;

public class ProductPaymentMethodActivity extends BasePaymentMethodActivity {

    /**
     * Each of these three fields stays null until the first method that needs it reads it from the
     * intent; after that the cached value is reused.
     */
    private String source;
    private HashMap<String, Object> productExtras;
    private HashMap<String, Object> trackingExtras;

    /**
     * Passes empty maps, so the single-method path sends a non-null product map to the check call
     * and puts non-null extras on the intent.
     */
    public static void start(final BaseActivity activity, final int requestCode, final String source, final String token, TransactionConfirmation transactionConfirmation) {
        startWithExtras(activity, requestCode, source, token, transactionConfirmation, new HashMap<String, Object>(), new HashMap<String, Object>());
    }

    public static void startWithExtras(final BaseActivity activity, final int requestCode, final String source, final String token, TransactionConfirmation transactionConfirmation, final HashMap<String, Object> productExtras, final HashMap<String, Object> trackingExtras) {
        // Only one enabled method skips the picker. One disabled method, two or more methods, or
        // an empty list (size 0) all take the else branch.
        if (transactionConfirmation.getPaymentMethods().size() == 1 && transactionConfirmation.getPaymentMethods().get(0).isEnabled()) {//it's a single payment method and enabled
            final PaymentMethod paymentMethod = transactionConfirmation.getPaymentMethods().get(0);

            // The third argument is null here, the same as in buildCheckTransactionCall, so both
            // paths send the same kind of check request.
            Call<Result<TransactionConfirmation>> checkProduct = PaprikaApi.getProductTransactionRepository(TransactionRepository.class).checkProductTransaction(token, paymentMethod.getId(), null, productExtras);

            BasePaymentMethodActivity.confirmTransaction(activity, checkProduct, paymentMethod, new PaymentMethodConfirmListener() {
                @Override
                public void onPaymentMethodConfirmed(final PaymentMethod paymentMethodId, TransactionConfirmation transactionConfirmation) {
                    // Clears the caller's loading state before handing off; the confirmation
                    // screen reports its result to the calling activity under the caller's
                    // requestCode.
                    activity.hideLoading();

                    Intent intent = new Intent(activity, ProductConfirmationActivity.class);
                    intent.putExtra("source", source);
                    intent.putExtra("token", token);
                    intent.putExtra("authenticationToken", transactionConfirmation.getAuthenticationToken());
                    intent.putExtra("paymentMethod", paymentMethodId);
                    intent.putExtra("transactionConfirmation", transactionConfirmation);
                    // productExtras can be null when startWithExtras is called directly. In that
                    // case the extra is left out, and buildCheckTransactionCall later falls back
                    // to an empty map.
                    if (productExtras != null) {
                        intent.putExtra("productExtras", productExtras);
                    }
                    intent.putExtra("trackingExtras", trackingExtras);
                    activity.startActivityForResult(intent, requestCode);
                }
            });
        } else {
            // The picker path makes no network call here, so loading is hidden right away.
            activity.hideLoading();

            Intent intent = new Intent(activity, ProductPaymentMethodActivity.class);
            intent.putExtra("source", source);
            intent.putExtra("token", token);
            intent.putExtra("authenticationToken", transactionConfirmation.getAuthenticationToken());
            // No "paymentMethod" extra on this path; onPaymentMethodSelected adds it once the user
            // picks one.
            intent.putExtra("transactionConfirmation", transactionConfirmation);
            if (productExtras != null) {
                intent.putExtra("productExtras", productExtras);
            }
            intent.putExtra("trackingExtras", trackingExtras);
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Overrides the base hook so product purchases never show the credit-card header.
     */
    @Override
    protected boolean shouldHideCreditCardHeader() {
        return true;
    }

    @Override
    protected String getSource() {
        // Reads the extra only once; a missing extra stays null and is read again on each call.
        if (source == null) {
            source = getIntent().getStringExtra("source");
        }
        return source;
    }

    @Override
    public void initLayout() {
        HashMap<String, Object> payload = new HashMap<>();
        payload.put("Source", getSource());

        // The tracking map is merged after "Source" is put, so a "Source" key inside the tracking
        // extras replaces the value from getSource().
        if (trackingExtras == null) {
            trackingExtras = (HashMap<String, Object>) getIntent().getSerializableExtra("trackingExtras");
        }
        payload.putAll(trackingExtras);

        Analytics.logEventWithProperties(getString(R.string.track_screen_show_payment_methods), payload, getAnalyticsType());
    }

    @Override
    public void onPaymentMethodSelected(final PaymentMethod paymentMethod, TransactionConfirmation transactionConfirmation) {
        // The fully qualified this refers to this activity and is the same as
        // ProductPaymentMethodActivity.this.
        Intent intent = new Intent(id.paprika.paprika.ProductPaymentMethodActivity.this, ProductConfirmationActivity.class);
        intent.putExtra("source", getSource());
        intent.putExtra("token", getToken());
        intent.putExtra("authenticationToken", authenticationToken);
        intent.putExtra("paymentMethod", paymentMethod);
        intent.putExtra("transactionConfirmation", transactionConfirmation);
        // Both extras maps are forwarded straight from the incoming intent, not from the cached
        // fields, so an extra that was never set is forwarded as null.
        intent.putExtra("productExtras", getIntent().getSerializableExtra("productExtras"));
        intent.putExtra("trackingExtras", getIntent().getSerializableExtra("trackingExtras"));
        startActivityForResult(intent, requestCodeConfirm);
    }

    @Override
    protected Call<Result<TransactionConfirmation>> buildCheckTransactionCall(String token, String paymentMethodId) {
        // Loads the map only once. An intent without the extra gets an empty map, so this path
        // never sends a null map to the check request unless the extra itself holds null.
        if (productExtras == null) {
            if (getIntent().hasExtra("productExtras")) {
                productExtras = (HashMap<String, Object>) getIntent().getSerializableExtra("productExtras");
            } else {
                productExtras = new HashMap<>();
            }
        }
        Call<Result<TransactionConfirmation>> getProduct
                = PaprikaApi.getProductTransactionRepository(TransactionRepository.class).checkProductTransaction

                (token, paymentMethodId, null, productExtras);
        return getProduct;
    }
}
