/*
 * Lists the game voucher options handed over by the previous screen. When one is tapped, it checks
 * the transaction with the server and then opens the payment method screen. The customer number
 * and the options come only from the starting intent and are read once in onCreate. Signed-out
 * users get an onboarding dialog and no request is sent. An OK result from the payment screen is
 * returned to the caller, and this screen finishes.
 */
package id.paprika.paprika;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import id.paprika.paprika.adapter.query.ProductOptionListAdapter;
import id.paprika.paprika.api.PaprikaApi;
import id.paprika.paprika.api.PaprikaApiRecyclerAdapter;
import id.paprika.paprika.api.PaprikaSimpleCallback;
import id.paprika.paprika.api.exception.ApiError;
import id.paprika.paprika.api.model.PaprikaObjectInterface;
import id.paprika.paprika.api.model.ProductOption;
import id.paprika.paprika.api.model.TransactionConfirmation;
import id.paprika.paprika.api.model.result.Result;
import id.paprika.paprika.api.repository.TransactionRepository;
import id.paprika.paprika.base.BaseActivity;
import id.paprika.paprika.helper.TextFormatter;
import id.paprika.paprika.service.Analytics;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class ProductGameVoucherOptionsActivity extends BaseActivity {

    @BindView(R.id.items_list) protected RecyclerView optionsView;

    private ProductOptionListAdapter optionsAdapter;

    /**
     * Used exactly as received, never reloaded; it is null if the "productOptions" extra was
     * missing.
     */
    private List<ProductOption> productOptions;
    /**
     * Request codes are delivered only to the activity that started the request, so sharing the
     * value 11 with the contact code of ProductGameVoucherActivity does not clash.
     */
    private int paymentRequestCode = 11;
    private String customerNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.list_recycler_only);
        ButterKnife.bind(this);

        // setup toolbar
        setupToolbar();
        showDefaultToolbar();
        showBackButton();
        setToolbarTitle(getString(R.string.home_menu_game_voucher));

        customerNumber = getIntent().getStringExtra("customerNumber");
        productOptions = getIntent().getParcelableArrayListExtra("productOptions");

        optionsView.setLayoutManager(new LinearLayoutManager(this));

        loadOptions();
    }

    private void loadOptions() {
        // The adapter is built on the first call and reused if loadOptions runs again.
        if (optionsAdapter == null) {
            optionsAdapter = new ProductOptionListAdapter(ProductGameVoucherOptionsActivity.this, "game", productOptions);
            optionsAdapter.setItemClickListener(new PaprikaApiRecyclerAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(PaprikaObjectInterface productOptionInterface) {
                    ProductOption option = (ProductOption) productOptionInterface;
                    startPayment(option);
                }
            });
        }
        optionsView.setAdapter(optionsAdapter);
        optionsAdapter.loadObjects();
    }

    private void startPayment(ProductOption option) {
        // Login is checked when an option is tapped, not when the screen opens, so signed-out
        // users can still browse the options.
        if (getCurrentUser() == null) { // if not logged in
            showDialogWithOnboarding(
                    this,
                    getString(R.string.login_to_continue),
                    getString(R.string.track_property_onboarding_source_product_game_voucher_options)
            );
            return;
        }

        showMessageRes(R.string.loading);
        // buildPpCode combines the option code with the customer number. The final local ensures
        // the success callback forwards the same code that was checked.
        final String productCode = TextFormatter.buildPpCode(option.getCode(), customerNumber);

        PaprikaApi.getProductTransactionRepository(TransactionRepository.class).checkTransaction(productCode, null, null).enqueue(new PaprikaSimpleCallback<TransactionConfirmation>() {
            @Override
            public void onSuccess(Call<Result<TransactionConfirmation>> call, Response<Result<TransactionConfirmation>> response, Result<TransactionConfirmation> rawResult, TransactionConfirmation transactionConfirmation) {
                // Started for result so that an OK from payment can come back through
                // onActivityResult.
                ProductPaymentMethodActivity.start(
                        ProductGameVoucherOptionsActivity.this,
                        paymentRequestCode,
                        getString(R.string.track_property_show_payment_methods_source_game_voucher_options),
                        productCode,
                        transactionConfirmation
                );
            }

            // With no content, loading is hidden and the user stays on the list without any
            // message.
            @Override public void onNoContent(Call<Result<TransactionConfirmation>> call, Response<Result<TransactionConfirmation>> response) {
                hideLoading();
            }

            @Override public void onFailure(Call<Result<TransactionConfirmation>> call, ApiError apiError) {
                hideLoading();
                showError(apiError);
            }

            @Override public void onFailed(Call<Result<TransactionConfirmation>> call, Throwable t) {
                hideLoading();
                showThrowableError(t);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == paymentRequestCode && resultCode == RESULT_OK) {
            // Returning OK lets ProductGameVoucherActivity finish as well.
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        initLayout();
    }

    @Override
    public void initLayout() {
        // Called from onResume, so the event is logged again each time the screen returns, for
        // example after payment is cancelled.
        Analytics.logEvent(getString(R.string.track_screen_product_game_voucher_options), getAnalyticsType());
    }
}
