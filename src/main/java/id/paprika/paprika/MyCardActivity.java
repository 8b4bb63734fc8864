/*
 * Lists the user's saved credit cards and lets them add or delete one. onResume drives the screen:
 * it fetches all payment methods, keeps only those of type creditcard, builds a fresh
 * CreditCardAdapter over them and logs the screen view with its source. Tapping a card asks for
 * confirmation and then deletes it through the payment method repository, after which the list is
 * fetched again. The add-card button opens another activity, and returning from it runs onResume,
 * which reloads the list.
 */
package id.paprika.paprika;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import id.paprika.paprika.adapter.query.CreditCardAdapter;
import id.paprika.paprika.api.PaprikaApi;
import id.paprika.paprika.api.PaprikaApiRecyclerAdapter;
import id.paprika.paprika.api.PaprikaSimpleCallback;
import id.paprika.paprika.api.exception.ApiError;
import id.paprika.paprika.api.model.PaprikaObjectInterface;
import id.paprika.paprika.api.model.PaymentMethod;
import id.paprika.paprika.api.model.result.Result;
import id.paprika.paprika.api.repository.PaymentMethodRepository;
import id.paprika.paprika.base.BaseActivity;
import id.paprika.paprika.helper.ErrorMessages;
import id.paprika.paprika.service.Analytics;
import id.paprika.paprika.view.CustomDialog;
import id.paprika.paprika.view.LoadingView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Activity for showing user's credit card
 */
public class MyCardActivity extends BaseActivity {

    @BindView(R.id.loading_view)
    protected LoadingView loadingView;
    @BindView(R.id.top_up_credit_card)
    protected View addCreditCardButton;
    @BindView(R.id.top_up_credit_card_list)
    protected RecyclerView creditCardListView;
    @BindView(R.id.top_up_empty_credit_card)
    protected LinearLayout creditCardEmptyView;

    private CreditCardAdapter creditCardAdapter;
    /**
     * A new list is created at the start of every load and filled in the success callback, so
     * entries from an earlier load never carry over.
     */
    private List<PaymentMethod> paymentMethods;
    private int requestCode = 11;
    /**
     * Records the screen that opened this activity, read from the start intent and sent as the
     * Source property of the screen event.
     */
    private String source;

    /**
     * Callers enter here, and the source string they pass ends up in the analytics event logged by
     * initLayout.
     */
    public static void start(Context context, String source) {
        Intent intent = new Intent(context, MyCardActivity.class);
        intent.putExtra("source", source);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_card);
        // This must run after setContentView so the bound views exist, since the listener and
        // layout manager set below rely on them.
        ButterKnife.bind(this);
        setupToolbar();
        showDefaultToolbar();
        setToolbarTitle(getString(R.string.more_my_credit_card));
        showBackButton();
        source = getIntent().getStringExtra("source");
        addCreditCardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddCreditCardActivity.start(MyCardActivity.this, requestCode, getString(R.string.track_property_add_card_source_my_credit_cards));
            }
        });
        creditCardListView.setLayoutManager(new LinearLayoutManager(this));
        creditCardListView.setNestedScrollingEnabled(false);
    }

    private void loadPaymentMethods() {
        paymentMethods = new ArrayList<>();
        Call<Result<List<PaymentMethod>>> paymentMethodsCall = PaprikaApi.getRepository(PaymentMethodRepository.class).getPaymentMethods();
        // The loading view is shown and reset before the call is enqueued. Each callback then
        // switches it to content or to an error.
        loadingView.setVisibility(View.VISIBLE);
        loadingView.reset();
        paymentMethodsCall.enqueue(new PaprikaSimpleCallback<List<PaymentMethod>>() {
            @Override
            public void onSuccess(Call<Result<List<PaymentMethod>>> call, Response<Result<List<PaymentMethod>>> response, Result<List<PaymentMethod>> result, List<PaymentMethod> payload) {
                for (PaymentMethod paymentMethod : payload) {
                    // Only payment methods of type creditcard are kept, and every other type falls
                    // through the switch and is dropped. For example, a payload of one creditcard
                    // and one method of another type leaves a single entry.
                    switch (paymentMethod.getType()) {
                        case "creditcard":
                            paymentMethods.add(paymentMethod);
                            break;
                    }
                }

                loadingView.showContent();

                // A new adapter is created on every successful load, replacing the previous one
                // along with its click listener.
                creditCardAdapter = new CreditCardAdapter(MyCardActivity.this, paymentMethods, true);

                creditCardAdapter.setItemClickListener(new PaprikaApiRecyclerAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(PaprikaObjectInterface poi) {
                        confirmDelete((PaymentMethod) poi);
                    }

                    // Deletion only happens after the user confirms in a two-button dialog;
                    // answering no just dismisses it.
                    public void confirmDelete(final PaymentMethod paymentMethod) {
                        final CustomDialog dialog = new CustomDialog(MyCardActivity.this);
                        dialog.setMessage(getString(R.string.delete_card_message));
                        dialog.setTwoButtonMode(true);
                        dialog.setPositiveButton(getString(R.string.yes), new CustomDialog.DialogAction() {
                            @Override
                            public void onAction() {
                                deleteCard(paymentMethod.getId());
                            }
                        });
                        dialog.setNegativeButton(getString(R.string.no), new CustomDialog.DialogAction() {
                            @Override
                            public void onAction() {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }
                });

                creditCardListView.setAdapter(creditCardAdapter);
                creditCardAdapter.loadObjects();
                creditCardAdapter.setHideIfEmpty(true);
                // The empty-state layout is shown when the adapter reports no items, for example
                // when the user has no credit cards, and hidden otherwise.
                if (creditCardAdapter.isEmpty()) {
                    creditCardEmptyView.setVisibility(View.VISIBLE);
                } else {
                    creditCardEmptyView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNoContent(Call<Result<List<PaymentMethod>>> call, Response<Result<List<PaymentMethod>>> response) {

            }

            @Override
            public void onFailure(Call<Result<List<PaymentMethod>>> call, ApiError error) {
                loadingView.showError(ErrorMessages.getErrorMessage(MyCardActivity.this, error), 1);
                // Both failure paths install a retry click that reruns the whole load, which
                // rebuilds the list and the adapter again.
                loadingView.setErrorClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadPaymentMethods();
                    }
                });
            }

            @Override
            public void onFailed(Call<Result<List<PaymentMethod>>> call, Throwable throwable) {
                loadingView.showError(ErrorMessages.getErrorMessage(MyCardActivity.this, throwable), 0);
                loadingView.setErrorClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadPaymentMethods();
                    }
                });
            }
        });
    }

    private void deleteCard(String cardId) {
        // The delete event is logged to Mixpanel before the request is sent, so it is recorded
        // whether or not the deletion succeeds.
        Analytics.logEventWithoutProperties(getString(R.string.track_event_delete_credit_card), Analytics.Type.MIXPANEL);
        showMessageRes(R.string.loading);
        PaprikaApi.getRepository(PaymentMethodRepository.class).deletePaymentMethod(cardId).enqueue(new PaprikaSimpleCallback<PaymentMethod>() {
            @Override
            public void onSuccess(Call<Result<PaymentMethod>> call, Response<Result<PaymentMethod>> response, Result<PaymentMethod> result, PaymentMethod payload) {
                // A successful delete refetches the list so that the removed card disappears. The
                // loading message is hidden on this path and on both failure paths.
                loadPaymentMethods();
                hideLoading();
            }

            @Override
            public void onNoContent(Call<Result<PaymentMethod>> call, Response<Result<PaymentMethod>> response) {

            }

            @Override
            public void onFailure(Call<Result<PaymentMethod>> call, ApiError error) {
                hideLoading();
                showApiError(error);
            }

            @Override
            public void onFailed(Call<Result<PaymentMethod>> call, Throwable throwable) {
                hideLoading();
                showThrowableError(throwable);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here covers the first display and every return to the screen, such as coming
        // back from adding a card.
        loadPaymentMethods();
        initLayout();
    }

    @Override
    public void initLayout() {
        // The Source property carries the value from the start intent, and it is null if the
        // activity was opened without that extra.
        HashMap<String,Object> prop = new HashMap<>();
        prop.put("Source",source);
        Analytics.logEventWithProperties(getString(R.string.track_screen_my_credit_cards),prop,getAnalyticsType());
    }
}
