/*
 * Shows the top-up screen: the user's balance, bank-transfer and debit-card payment methods
 * fetched from the API, a cash-outlet entry and, for users not yet verified, a KYC prompt.
 * onCreate wires the views and click targets once. onResume either asks a signed-out user to log
 * in, or reloads the methods, refreshes the balance and logs the screen view, so the lists are
 * rebuilt each time the screen comes back to the front. Choosing a card, or a newly added debit
 * card, opens the amount screen; choosing a bank opens its transfer screen. A finished amount flow
 * either hands RESULT_OK back to the caller or opens the transaction tab, depending on where the
 * screen was opened from.
 */
package id.paprika.paprika;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.crashlytics.android.Crashlytics;

import id.paprika.paprika.adapter.query.BankAdapter;
import id.paprika.paprika.adapter.query.CreditCardAdapter;
import id.paprika.paprika.api.PaprikaApi;
import id.paprika.paprika.api.PaprikaApiRecyclerAdapter;
import id.paprika.paprika.api.PaprikaSimpleCallback;
import id.paprika.paprika.api.exception.ApiError;
import id.paprika.paprika.api.model.PaymentMethod;
import id.paprika.paprika.api.model.User;
import id.paprika.paprika.api.model.result.Result;
import id.paprika.paprika.api.repository.PaymentMethodRepository;
import id.paprika.paprika.base.BaseActivity;
import id.paprika.paprika.helper.ErrorMessages;
import id.paprika.paprika.helper.TextFormatter;
import id.paprika.paprika.service.Analytics;
import id.paprika.paprika.view.LoadingView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class TopUpActivity extends BaseActivity {

    @BindView(R.id.top_up_user_balance)
    protected TextView userBalance;
    @BindView(R.id.loading_view)
    protected LoadingView loadingView;
    @BindView(R.id.top_up_banks)
    protected RecyclerView banksView;
    @BindView(R.id.top_up_credit_card_container)
    protected View creditCardContainer;
    @BindView(R.id.top_up_credit_card)
    protected View addCreditCardButton;
    @BindView(R.id.top_up_add_card)
    protected View addCreditCardHeaderView;
    @BindView(R.id.top_up_credit_card_list)
    protected RecyclerView creditCardListView;
    @BindView(R.id.top_up_empty_credit_card)
    protected LinearLayout creditCardEmptyView;
    @BindView(R.id.top_up_empty_bank_transfer)
    protected LinearLayout bankTransferEmptyView;
    @BindView(R.id.top_up_cash_container)
    protected View cashTopUpContainer;
    @BindView(R.id.top_up_kyc)
    protected View kycView;

    private BankAdapter bankAdapter;
    private CreditCardAdapter creditCardAdapter;
    /**
     * Request code for the amount screen; it must stay different from addCardRequestCode (12)
     * because onActivityResult tells the two flows apart by this value alone.
     */
    private int amountRequestCode = 11;
    /**
     * Both lists are replaced by new ones on every loadPaymentMethods call, so a retry or a resume
     * never appends to the entries from an earlier run.
     */
    private List<PaymentMethod> bankMethods;
    private List<PaymentMethod> creditCardMethods;
    private int addCardRequestCode = 12;
    /**
     * Where the screen was opened from: the "source" extra if present, else the deep-link tracking
     * value, else null. It is logged as the screen's Source and decides how a finished top-up is
     * handed back.
     */
    private String source;
    /**
     * Set on the first resume that has a logged-in user; once it is set, later resumes skip the
     * login prompt even if getCurrentUser() returns null.
     */
    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_top_up);
        ButterKnife.bind(this);
        setReceiveNotifications(true);
        setReturnToMainOnBack(true);

        Uri uri = getIntent().getData();
        if (getIntent().hasExtra("source")) {
            source = getIntent().getStringExtra("source");
        } else  if (uri != null && uri.getScheme().equals("paprika") && uri.getHost().equals("topup")) {
            source = getString(R.string.track_property_top_up_source_deeplink);
        }
        setupToolbar();
        showDefaultToolbar();
        setToolbarTitle(getString(R.string.top_up));
        showBackButton();

        cashTopUpContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TopUpOutletsActivity.start(TopUpActivity.this);
            }
        });
        // The standalone add-card button and the header link start the same add-card flow under
        // addCardRequestCode, so the result lands in the same onActivityResult branch either way.
        addCreditCardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AddCreditCardActivity.start(TopUpActivity.this, addCardRequestCode, getString(R.string.track_property_add_card_source_top_up));
            }
        });
        addCreditCardHeaderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AddCreditCardActivity.start(TopUpActivity.this, addCardRequestCode, getString(R.string.track_property_add_card_source_top_up));
            }
        });
        // The KYC prompt shows only for a logged-in user whose status is anything other than
        // verified; with no user it stays hidden.
        if (getCurrentUser() != null && !getCurrentUser().getKycStatus().equals(User.KYC_STATUS_VERIFIED)) {
            kycView.setVisibility(View.VISIBLE);
            kycView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    KYCActivity.start((Context) TopUpActivity.this, getString(R.string.track_property_kyc_source_top_up));
                }
            });
        } else {
            kycView.setVisibility(View.GONE);
        }
        banksView.setLayoutManager(new LinearLayoutManager(this));
        creditCardListView.setLayoutManager(new LinearLayoutManager(this));
        // Nested scrolling is turned off so both lists scroll together with the surrounding layout
        // rather than on their own.
        banksView.setNestedScrollingEnabled(false);
        creditCardListView.setNestedScrollingEnabled(false);
    }

    /**
     * Replaces the base toolbar content with the inflated top-up view, stretched to fill the bar;
     * with no support action bar it does nothing.
     */
    @Override
    public void showDefaultToolbar() {
        if (getSupportActionBar() != null) {
            View view = getLayoutInflater().inflate(R.layout.toolbar_top_up, null);
            Toolbar.LayoutParams layoutParams =
                    new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT, Toolbar.LayoutParams.MATCH_PARENT);
            getSupportActionBar().setCustomView(view, layoutParams);
            getSupportActionBar().setDisplayShowCustomEnabled(true);
            getSupportActionBar().show();
        }
    }

    /**
     * Fetches the payment methods, splits them into bank transfers and debit-bin cards, then
     * builds both adapters and their empty states. The balance is first set from the cached user
     * so it shows before loadBalance's fresh fetch. The loading view is reset and shown for the
     * request.
     */
    private void loadPaymentMethods() {
        userBalance.setText(TextFormatter.formatRupiah(User.getCurrentUser().getBalance()));
        bankMethods = new ArrayList<>();
        creditCardMethods = new ArrayList<>();
        Call<Result<List<PaymentMethod>>> paymentCall = PaprikaApi.getRepository(PaymentMethodRepository.class).getPaymentMethods();
        loadingView.setVisibility(View.VISIBLE);
        loadingView.reset();
        paymentCall.enqueue(new PaprikaSimpleCallback<List<PaymentMethod>>() {
            @Override
            public void onSuccess(Call<Result<List<PaymentMethod>>> call, Response<Result<List<PaymentMethod>>> response, Result<List<PaymentMethod>> apiResult, List<PaymentMethod> paymentMethods) {
                for (PaymentMethod paymentMethod : paymentMethods) {
                    // Types other than banktransfer and creditcard are dropped, and a credit card
                    // is kept only when its bin type is debit, so non-debit cards never appear in
                    // the list.
                    switch (paymentMethod.getType()) {
                        case "banktransfer":
                            bankMethods.add(paymentMethod);
                            break;
                        case "creditcard":
                            if (paymentMethod.getCreditcardBinType().equals("debit"))
                                creditCardMethods.add(paymentMethod);
                            break;
                    }
                }
                loadingView.showContent();
                bankAdapter = new BankAdapter(TopUpActivity.this, bankMethods);
                creditCardAdapter = new CreditCardAdapter(TopUpActivity.this, creditCardMethods, false);
                // Tapping a listed card goes straight to the amount screen with that card; the
                // outcome comes back under amountRequestCode.
                creditCardAdapter.setItemClickListener(new PaprikaApiRecyclerAdapter.OnItemClickListener<PaymentMethod>() {
                    @Override
                    public void onItemClick(PaymentMethod paymentMethod) {
                        selectPaymentMethod(paymentMethod);
                    }

                    public void selectPaymentMethod(PaymentMethod paymentMethod) {
                        TopUpAmountActivity.start(TopUpActivity.this, amountRequestCode, paymentMethod, getString(R.string.track_property_input_top_up_amount_source_top_up));
                    }
                });
                // Tapping a bank opens BankTransferActivity for that method instead of the amount
                // screen.
                bankAdapter.setItemClickListener(new PaprikaApiRecyclerAdapter.OnItemClickListener<PaymentMethod>() {
                    @Override
                    public void onItemClick(PaymentMethod paymentMethod) {
                        selectPaymentMethod(paymentMethod);
                    }

                    public void selectPaymentMethod(PaymentMethod paymentMethod) {
                        BankTransferActivity.start(TopUpActivity.this, paymentMethod);
                    }
                });
                creditCardListView.setAdapter(creditCardAdapter);
                creditCardAdapter.loadObjects();
                creditCardAdapter.setHideIfEmpty(true);
                // With no debit card, the empty-state view replaces the header add-card link; with
                // at least one card, the header shows and the empty view hides.
                if (creditCardAdapter.isEmpty()) {
                    creditCardEmptyView.setVisibility(View.VISIBLE);
                    addCreditCardHeaderView.setVisibility(View.GONE);
                } else {
                    creditCardEmptyView.setVisibility(View.GONE);
                    addCreditCardHeaderView.setVisibility(View.VISIBLE);
                }
                banksView.setAdapter(bankAdapter);
                bankAdapter.loadObjects();
                bankAdapter.setHideIfEmpty(true);
                // The bank section only toggles its empty-state view, because it has no header
                // link to swap.
                if (bankAdapter.isEmpty()) {
                    bankTransferEmptyView.setVisibility(View.VISIBLE);
                } else {
                    bankTransferEmptyView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNoContent(Call<Result<List<PaymentMethod>>> call, Response<Result<List<PaymentMethod>>> response) {

            }

            // API errors and transport failures both put a message on the loading view, with a
            // retry that reruns the whole load and rebuilds both lists from scratch.
            @Override
            public void onFailure(Call<Result<List<PaymentMethod>>> call, ApiError apiError) {
                loadingView.showError(ErrorMessages.getErrorMessage(TopUpActivity.this, apiError), 1);
                loadingView.setErrorClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadPaymentMethods();
                    }
                });
            }

            @Override
            public void onFailed(Call<Result<List<PaymentMethod>>> call, Throwable t) {
                loadingView.showError(ErrorMessages.getErrorMessage(TopUpActivity.this, t), 0);
                loadingView.setErrorClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadPaymentMethods();
                    }
                });
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A card just added goes on to the amount screen only if its bin type is debit, which
        // matches the filter in loadPaymentMethods; any other card shows an error instead.
        if (requestCode == addCardRequestCode && resultCode == RESULT_OK) {
            PaymentMethod paymentMethod = intent.getParcelableExtra("paymentMethod");
            if (paymentMethod.getCreditcardBinType().equals("debit")) {
                TopUpAmountActivity.start(this, amountRequestCode, paymentMethod, getString(R.string.track_property_input_top_up_amount_source_add_card));
            } else {
                showError(getString(R.string.error_top_up_card_type));
            }
        } else if (requestCode == amountRequestCode && resultCode == RESULT_OK) {
            if (source != null && source.equals(getString(R.string.track_property_top_up_source_show_payment_method))) {
                setResult(RESULT_OK);
                finish();
            } else {
                MainActivity.openTransactionTab(this, true);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // With no remembered user and no current user, only the login prompt shows and nothing
        // loads. Otherwise methods, balance and the screen event are refreshed on every resume, so
        // cards added elsewhere are picked up.
        if (user == null && getCurrentUser() == null) {
            showDialogWithOnboarding(this, getString(R.string.login_to_top_up), source);
        } else {
            user = getCurrentUser();
            loadPaymentMethods();
            loadBalance();
            initLayout();
            // Clears the sticky ShowTopUpBadges flag once the screen has been seen, writing to the
            // preferences only when the flag is set.
            SharedPreferences stickyPreference = PaprikaApi.getStickyPreference(); if (stickyPreference.getBoolean("ShowTopUpBadges", false)) { SharedPreferences.Editor editor = stickyPreference.edit(); editor.putBoolean("ShowTopUpBadges", false); editor.apply(); }
        }
    }

    /**
     * Asks the current user to refresh its information and writes the new balance into the header;
     * only the success callback updates the view.
     */
    public void loadBalance() {
        getCurrentUser().updateUserInformation(new User.OnFetchUserCallback() {
            @Override
            public void onSuccess(User user) {
                userBalance.setText(TextFormatter.formatRupiah(user.getBalance()));
            }
        });
    }

    @Override
    protected void onIncomingNotification(Context context, Intent intent) {
        super.onIncomingNotification(context, intent);
        // Reloads the balance only when a notification carries JSON additionalData whose
        // notification_type equals transactionSource. Malformed JSON or any other error is logged
        // to Crashlytics instead of being thrown.
        if (intent.hasExtra("additionalData")) {
            try {
                JSONObject additionalData = new JSONObject(intent.getStringExtra("additionalData"));
                if (additionalData.has("notification_type") && additionalData.getString("notification_type").equals(transactionSource))
                    loadBalance();
            } catch (Throwable t) {
                Crashlytics.logException(t);
            }
        }
    }

    /**
     * Logs the top-up screen event with the source property, which may be null. onResume calls it,
     * so the event fires on each return to the screen.
     */
    @Override
    public void initLayout() {
        HashMap<String, Object> properties = new HashMap<>();
        properties.put("Source", source);
        Analytics.logEventWithProperties(getString(R.string.track_screen_top_up), properties, getAnalyticsType());
    }
}
