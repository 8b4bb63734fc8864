/*
 * Shows the payment-method picker for a transaction and leaves the final choice to subclasses. The
 * transaction's confirmation arrives as an intent extra. onCreate binds the views, draws the
 * flagged detail rows and the payment methods from that extra, and requests promotional slides.
 * onResume then calls loadTransaction, which fetches the confirmation again only when
 * reloadPending was set by an error retry or by a card or top-up result. Selecting a method
 * re-checks the transaction with that method's id through confirmTransaction before
 * onPaymentMethodSelected runs. The flags reloadPending and initialLoad are shared by the load,
 * error and result paths, and decide whether errors replace the content.
 */
package id.paprika.paprika;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;

import id.paprika.paprika.adapter.query.SliderRecyclerAdapter;
import id.paprika.paprika.adapter.query.TransactionPaymentMethodAdapter;
import id.paprika.paprika.api.PaprikaApi;
import id.paprika.paprika.api.PaprikaApiRecyclerAdapter;
import id.paprika.paprika.api.PaprikaSimpleCallback;
import id.paprika.paprika.api.exception.ApiError;
import id.paprika.paprika.api.model.PaymentMethod;
import id.paprika.paprika.api.model.Slide;
import id.paprika.paprika.api.model.TransactionConfirmation;
import id.paprika.paprika.api.model.TransactionViewDetail;
import id.paprika.paprika.api.model.result.Result;
import id.paprika.paprika.api.repository.SlideRepository;
import id.paprika.paprika.api.repository.TransactionRepository;
import id.paprika.paprika.base.BaseActivity;
import id.paprika.paprika.helper.DividerDecoration;
import id.paprika.paprika.helper.ErrorMessages;
import id.paprika.paprika.helper.LastItemSpacingDecoration;
import id.paprika.paprika.service.Analytics;
import id.paprika.paprika.view.AutoScrollRecyclerView;
import id.paprika.paprika.view.LoadingView;
import id.paprika.paprika.view.SlideIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public abstract class BasePaymentMethodActivity extends BaseActivity {

    @BindView(R.id.loading_view)
    protected LoadingView loadingView;
    @BindView(R.id.payment_methods_details_container)
    protected View detailsContainer;
    @BindView(R.id.payment_method_details)
    protected TableLayout detailsView;
    @BindView(R.id.payment_method_details_expand)
    protected View detailsExpandView;
    @BindView(R.id.payment_method_points)
    protected RecyclerView pointList;
    @BindView(R.id.payment_method_credit_cards)
    protected RecyclerView creditCardList;
    @BindView(R.id.payment_method_empty_credit_card)
    protected View emptyCreditCardView;
    @BindView(R.id.payment_method_empty_credit_card_add)
    protected View linkCardView;
    @BindView(R.id.payment_method_slider_container)
    protected View sliderContainer;
    @BindView(R.id.payment_method_credit_cards_header)
    protected RelativeLayout creditCardHeaderView;
    @BindView(R.id.payment_method_slider)
    protected AutoScrollRecyclerView sliderView;
    @BindView(R.id.payment_method_slide_indicator)
    protected SlideIndicator slideIndicatorView;
    @BindView(R.id.payment_method_top_up)
    protected FrameLayout topUpView;
    @BindView(R.id.payment_method_add_card)
    protected View addCardView;

    /**
     * Both adapters are built on the first showPaymentMethods call and reused on later reloads, so
     * their click listeners are set only once.
     */
    private TransactionPaymentMethodAdapter pointAdapter, creditCardAdapter;

    protected String authenticationToken;

    /**
     * When a subclass starts an activity with this code and it returns RESULT_OK, onActivityResult
     * finishes this screen with RESULT_OK too. The three codes must stay distinct because
     * onActivityResult tells the flows apart by the code alone.
     */
    protected int requestCodeConfirm = 11;
    private int requestCodeAddCard = 12;
    private int requestCodeTopUp = 13;

    /**
     * reloadPending means the confirmation must be fetched on the next loadTransaction and that
     * errors should be shown. initialLoad stays true only until the first loadTransaction, which
     * has nothing to fetch because the intent already supplied the data.
     */
    private boolean reloadPending, initialLoad;

    /**
     * Transaction token from the intent, sent with every check-transaction request this screen
     * builds.
     */
    private String token;
    private TransactionConfirmation transactionConfirmation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_transaction_payment_method);
        ButterKnife.bind(this);

        setupToolbar();
        showDefaultToolbar();
        showBackButton();
        setToolbarTitle(getString(R.string.select_payment_method));

        Intent intent = getIntent();

        token = intent.getStringExtra("token");
        authenticationToken = intent.getStringExtra("authenticationToken");
        // Must be present, because onCreate dereferences it a few steps later to draw details and
        // methods.
        transactionConfirmation = intent.getParcelableExtra("transactionConfirmation");

        linkCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddCreditCardActivity.start(BasePaymentMethodActivity.this, requestCodeAddCard, getString(R.string.track_property_add_card_source_show_payment_method_link_card));
            }
        });

        pointList.setLayoutManager(new LinearLayoutManager(this));
        pointList.setNestedScrollingEnabled(false);
        pointList.addItemDecoration(new DividerDecoration(this, 0, R.color.divider_color));
        ((SimpleItemAnimator) pointList.getItemAnimator()).setSupportsChangeAnimations(false);

        creditCardList.setLayoutManager(new LinearLayoutManager(this));
        creditCardList.setNestedScrollingEnabled(false);
        creditCardList.addItemDecoration(new DividerDecoration(this, 0, R.color.divider_color));
        ((SimpleItemAnimator) creditCardList.getItemAnimator()).setSupportsChangeAnimations(false);

        sliderView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        sliderView.setNestedScrollingEnabled(false);
        sliderView.stopScroll();
        sliderView.addItemDecoration(new LastItemSpacingDecoration(8, this));

        loadingView.setErrorClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set before the call so that loadTransaction fetches and showError
                // may display a failure. initialLoad is already false by the time this button can
                // be pressed, so the request is actually sent.
                reloadPending = true;
                loadTransaction();
            }
        });

        topUpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent topUpIntent = new Intent(BasePaymentMethodActivity.this, TopUpActivity.class);
                topUpIntent.putExtra("source", getString(R.string.track_property_top_up_source_show_payment_method));
                startActivityForResult(topUpIntent, requestCodeTopUp);
            }
        });

        addCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddCreditCardActivity.start(BasePaymentMethodActivity.this, requestCodeAddCard, getString(R.string.track_property_add_card_source_show_payment_method_add_card));
            }
        });

        // Trace: showPaymentMethods below clears reloadPending again, so on the first onResume
        // loadTransaction skips the fetch block and only runs its initialLoad step.
        reloadPending = initialLoad = true;
        showDetails();
        showPaymentMethods(transactionConfirmation.getPaymentMethods());
        loadSlides();
    }

    /**
     * Show Details
     */
    private void showDetails() {
        // Rows flagged for this screen are split by their index in the full details list, not in
        // the filtered list. For example, with five details where indices 0, 2 and 4 are flagged,
        // the head gets 0 and 2 and the tail gets 4.
        List<TransactionViewDetail> detailsHead = new ArrayList<>();
        final List<TransactionViewDetail> detailsTail = new ArrayList<>();

        for (int i = 0, s = transactionConfirmation.getDetails().size(); i < s; i++) {
            TransactionViewDetail detail = transactionConfirmation.getDetails().get(i);
            if (detail.isShowInPaymentMethods()) {
                if (i < 3) {
                    detailsHead.add(detail);
                } else {
                    detailsTail.add(detail);
                }
            }
        }

        // The container is shown only when at least one head row exists. Tail rows alone never
        // make it visible.
        if (!detailsHead.isEmpty()) {
            detailsContainer.setVisibility(View.VISIBLE);

            // Clearing the table first keeps a reload from stacking a second copy of the rows.
            detailsView.removeAllViews();
            for (TransactionViewDetail detail : detailsHead) {
                detailsView.addView(detail.getTableRow(this, getLayoutInflater(), detailsView, true, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }));
            }

            if (!detailsTail.isEmpty()) {
                detailsExpandView.setVisibility(View.VISIBLE);
                // Clicking hides the expander and appends the tail rows once. A later showDetails
                // clears the table and shows the expander again, so the tail can be expanded again
                // after a reload.
                detailsExpandView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        detailsExpandView.setVisibility(View.GONE);
                        for (TransactionViewDetail detail : detailsTail) {
                            detailsView.addView(detail.getTableRow(BasePaymentMethodActivity.this, getLayoutInflater(), detailsView, true, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            }));
                        }
                    }
                });
            } else {
                detailsExpandView.setVisibility(View.GONE);
            }
        } else {
            detailsContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Load transaction
     */
    private void loadTransaction() {
        // A fetch happens only when something has invalidated the shown data; otherwise only the
        // first-resume step below runs.
        if (reloadPending) {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.reset();

            if (!initialLoad) {
                // The reload passes no payment method id, unlike the item clicks, which pass the
                // id of the selected method.
                buildCheckTransactionCall(token, null).enqueue(new PaprikaSimpleCallback<TransactionConfirmation>() {
                    @Override
                    public void onSuccess(Call<Result<TransactionConfirmation>> call, Response<Result<TransactionConfirmation>> response, Result<TransactionConfirmation> result, TransactionConfirmation data) {
                        // The field is replaced before showDetails because showDetails reads the
                        // details from the field, not from this callback's data.
                        transactionConfirmation = data;
                        showDetails();
                        showPaymentMethods(data.getPaymentMethods());
                    }

                    @Override
                    public void onNoContent(Call<Result<TransactionConfirmation>> call, Response<Result<TransactionConfirmation>> response) {
                        // No-content keeps the previous data on screen but still ends the pending
                        // reload and hides the loading state.
                        reloadPending = false;
                        loadingView.showContent();
                    }

                    @Override
                    public void onFailure(Call<Result<TransactionConfirmation>> call, ApiError error) {
                        showError(error);
                    }

                    @Override
                    public void onFailed(Call<Result<TransactionConfirmation>> call, Throwable throwable) {
                        showError(throwable);
                    }
                });
            }

            // Slides are requested on every reload, whether or not the transaction fetch ran.
            loadSlides();
        }

        // Runs on the first resume only and calls showContent on the loading view without a fetch.
        if (initialLoad) {
            initialLoad = false;

            loadingView.showContent();
        }
    }

    /**
     * Empty and failed responses are ignored here, so the slider keeps whatever it showed before.
     */
    private void loadSlides() {
        PaprikaApi.getRepository(SlideRepository.class).getSlides("paymentmethods", getRegion()).enqueue(new PaprikaSimpleCallback<List<Slide>>() {
            @Override
            public void onSuccess(Call<Result<List<Slide>>> call, Response<Result<List<Slide>>> response, Result<List<Slide>> result, List<Slide> data) {
                showSlides(data);
            }

            @Override
            public void onNoContent(Call<Result<List<Slide>>> call, Response<Result<List<Slide>>> response) {

            }

            @Override
            public void onFailure(Call<Result<List<Slide>>> call, ApiError error) {

            }

            @Override
            public void onFailed(Call<Result<List<Slide>>> call, Throwable throwable) {

            }
        });
    }

    /**
     * Errors reach the loading view only while a reload is pending. Once showPaymentMethods has
     * cleared the flag, a late failure changes nothing on screen.
     */
    public void showError(ApiError error) {
        if (reloadPending) {
            loadingView.showError(ErrorMessages.getErrorMessage(this, error), 1);
        }
    }

    public void showError(Throwable t) {
        // ApiError instances go to the other overload, so both kinds of failure pass the same
        // reloadPending gate.
        if (t instanceof ApiError) {
            showError((ApiError) t);
        } else if (reloadPending) {
            loadingView.showError(ErrorMessages.getErrorMessage(this, t), 0);
        }
    }

    /**
     * Show Payment Methods
     */
    private void showPaymentMethods(List<PaymentMethod> paymentMethods) {
        // Showing content and clearing the flag here means any successful load ends the pending
        // reload, whether it came from the intent or from a fetch.
        loadingView.showContent();
        reloadPending = false;

        if (pointAdapter == null) {
            pointAdapter = new TransactionPaymentMethodAdapter(this);
            pointAdapter.setItemClickListener(new PaprikaApiRecyclerAdapter.OnItemClickListener<PaymentMethod>() {
                @Override
                public void onItemClick(PaymentMethod object) {
                    // Each click re-checks the transaction with the clicked method's id. Only a
                    // successful response reaches onPaymentMethodSelected.
                    confirmTransaction(BasePaymentMethodActivity.this, buildCheckTransactionCall(token, object.getId()), object, new PaymentMethodConfirmListener() {
                        @Override
                        public void onPaymentMethodConfirmed(PaymentMethod paymentMethod, TransactionConfirmation result) {
                            onPaymentMethodSelected(paymentMethod ,result);
                        }
                    });
                }
            });
        }
        if (creditCardAdapter == null) {
            creditCardAdapter = new TransactionPaymentMethodAdapter(this);
            creditCardAdapter.setItemClickListener(new PaprikaApiRecyclerAdapter.OnItemClickListener<PaymentMethod>() {
                @Override
                public void onItemClick(PaymentMethod object) {
                    confirmTransaction(BasePaymentMethodActivity.this, buildCheckTransactionCall(token, object.getId()), object, new PaymentMethodConfirmListener() {
                        @Override
                        public void onPaymentMethodConfirmed(PaymentMethod paymentMethod, TransactionConfirmation result) {
                            onPaymentMethodSelected(paymentMethod, result);
                        }
                    });
                }
            });
        }

        List<PaymentMethod> pointsPaymentMethods = new ArrayList<>();
        List<PaymentMethod> creditCardPaymentMethods = new ArrayList<>();

        for (PaymentMethod paymentMethod : paymentMethods) {
            // The PaprikaPay entry controls the top-up button: it is hidden when that method is
            // enabled and shown when it is disabled. If the list has no such entry, the button
            // keeps its previous visibility.
            if (paymentMethod.getId().equals(PaymentMethod.ID_PAPRIKA_PAY)) {
                if (paymentMethod.isEnabled()) {
                    topUpView.setVisibility(View.GONE);
                } else {
                    topUpView.setVisibility(View.VISIBLE);
                }
            }

            // Only the types "paprika" and "creditcard" are listed. Methods of any other type are
            // left off this screen.
            if (paymentMethod.getType().equals("paprika")) {
                pointsPaymentMethods.add(paymentMethod);
            } else if (paymentMethod.getType().equals("creditcard")) {
                creditCardPaymentMethods.add(paymentMethod);
            }
        }

        showPointMethods(pointsPaymentMethods);
        showCreditCardMethods(creditCardPaymentMethods);

        creditCardAdapter.setHideIfEmpty(true);
    }

    /**
     * Show point methods
     */
    private void showPointMethods(List<PaymentMethod> paymentMethods) {
        // setAdapter runs on every load with the same adapter instance, and loadObjects then fills
        // it from the list just given.
        pointAdapter.setPaymentMethods(paymentMethods);
        pointList.setAdapter(pointAdapter);
        pointAdapter.loadObjects();
    }

    /**
     * Show credit card methods
     */
    private void showCreditCardMethods(List<PaymentMethod> paymentMethods) {
        // The header always shows when there are cards, so a header hidden in the empty branch
        // returns when cards later appear.
        if (!paymentMethods.isEmpty()) {
            creditCardHeaderView.setVisibility(View.VISIBLE);
            emptyCreditCardView.setVisibility(View.GONE);
            creditCardList.setVisibility(View.VISIBLE);
            addCardView.setVisibility(View.VISIBLE);

            creditCardAdapter.setPaymentMethods(paymentMethods);
            creditCardList.setAdapter(creditCardAdapter);
            creditCardAdapter.loadObjects();
        } else {
            // With no cards, the subclass decides whether the header and the empty-card prompt
            // appear. The list and the add-card button are hidden either way.
            if (shouldHideCreditCardHeader()) {
                creditCardHeaderView.setVisibility(View.GONE);
                emptyCreditCardView.setVisibility(View.GONE);
            } else {
                creditCardHeaderView.setVisibility(View.VISIBLE);
                emptyCreditCardView.setVisibility(View.VISIBLE);
            }

            creditCardList.setVisibility(View.GONE);
            addCardView.setVisibility(View.GONE);
        }
    }

    /**
     * Show Slides
     */
    private void showSlides(List<Slide> slides) {
        // A null or empty slide list hides the slider and stops auto-scroll, so an earlier set of
        // slides does not keep scrolling out of view.
        if (slides != null && !slides.isEmpty()) {
            sliderContainer.setVisibility(View.VISIBLE);

            // Each slide response gets a new adapter rather than an update to the old one.
            SliderRecyclerAdapter sliderRecyclerAdapter = new SliderRecyclerAdapter(this, slides,
                    Glide.with(this), getString(R.string.track_property_show_slide_source_show_payment_methods));
            sliderView.setAdapter(sliderRecyclerAdapter);

            sliderRecyclerAdapter.loadObjects();
            sliderView.startAutoScroll();
            sliderView.setSlideIndicator(slideIndicatorView);
        } else {
            sliderContainer.setVisibility(View.GONE);
            sliderView.stopAutoScroll();
        }
    }

    /**
     * Static and given the activity as a parameter, so it does not depend on this instance's
     * fields. The loading message is hidden on every outcome, but the listener runs only on
     * success. No-content and error responses therefore leave the user on the calling screen.
     */
    protected static void confirmTransaction(
            final BaseActivity activity,
            Call<Result<TransactionConfirmation>> checkTransactionCall,
            final PaymentMethod paymentMethod,
            final PaymentMethodConfirmListener listener) {

        activity.showMessageRes(R.string.loading);
        checkTransactionCall.enqueue(new PaprikaSimpleCallback<TransactionConfirmation>() {
            @Override
            public void onSuccess(Call<Result<TransactionConfirmation>> call,
                  Response<Result<TransactionConfirmation>> response,
                  Result<TransactionConfirmation> result, TransactionConfirmation data) {
                activity.hideLoading();
                listener.onPaymentMethodConfirmed(paymentMethod, data);
            }

            @Override
            public void onNoContent(Call<Result<TransactionConfirmation>> call,
                    Response<Result<TransactionConfirmation>> response) {
                activity.hideLoading();
            }

            @Override
            public void onFailure(Call<Result<TransactionConfirmation>> call, ApiError error) {
                activity.hideLoading();
                activity.showApiError(error);
            }

            @Override
            public void onFailed(Call<Result<TransactionConfirmation>> call, Throwable throwable) {
                activity.hideLoading();
                activity.showThrowableError(throwable);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Android delivers results before onResume, so a flag set here makes the following
        // onResume fetch the transaction again. A card result counts only when it carries a
        // paymentMethod extra, while an OK top-up result always counts.
        if (requestCode == requestCodeConfirm && resultCode == Activity.RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        } else if (requestCode == requestCodeAddCard && resultCode == Activity.RESULT_OK) {
            if (data != null && data.hasExtra("paymentMethod")) {
                reloadPending = true;
            }
        } else if (requestCode == requestCodeTopUp && resultCode == Activity.RESULT_OK) {
            reloadPending = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so returning from add-card or top-up carries out the reload
        // prepared in onActivityResult.
        loadTransaction();
        initLayout();
    }

    @Override
    public void initLayout() {
        // Logs the screen view, tagged with the subclass's source, on each resume.
        HashMap<String, Object> action = new HashMap<>();
        action.put("Source", getSource());
        Analytics.logEventWithProperties(getString(R.string.track_screen_show_payment_methods), action, getAnalyticsType());
    }

    protected abstract String getSource();

    public String getToken() {
        return token;
    }

    /**
     * Protected so subclasses can change how the check request is built. The third argument is
     * always null here.
     */
    protected Call<Result<TransactionConfirmation>> buildCheckTransactionCall(String token, String paymentMethodId) {
        return PaprikaApi.getRepository(TransactionRepository.class).checkTransaction(token, paymentMethodId, null);
    }

    protected abstract void onPaymentMethodSelected(PaymentMethod paymentMethod, TransactionConfirmation result);
    protected abstract boolean shouldHideCreditCardHeader();

    /**
     * Receives the method and the fresh confirmation after confirmTransaction succeeds.
     */
    protected interface PaymentMethodConfirmListener {
        void onPaymentMethodConfirmed(PaymentMethod paymentMethod, TransactionConfirmation result);
    }
}
