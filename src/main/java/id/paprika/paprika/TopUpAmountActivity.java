/*
 * Lets the user choose a top-up amount for a payment method handed in by the caller, either by
 * tapping one of six preset amounts or by typing one. Typed input is formatted by
 * NumberFormatTextWatcher and checked by amountTextWatcher, which enables the next button only for
 * whole numbers that are at least 100000 and fit in an int. Both paths call submitAmount, which
 * asks the API to check the top-up and, on success, opens the confirmation screen. A RESULT_OK
 * from that screen is passed back to this screen's caller, and this screen closes.
 */
package id.paprika.paprika;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import id.paprika.paprika.adapter.query.TopUpAmountAdapter;
import id.paprika.paprika.api.PaprikaApi;
import id.paprika.paprika.api.PaprikaApiRecyclerAdapter;
import id.paprika.paprika.api.PaprikaSimpleCallback;
import id.paprika.paprika.api.exception.ApiError;
import id.paprika.paprika.api.model.PaymentMethod;
import id.paprika.paprika.api.model.TopUpAmount;
import id.paprika.paprika.api.model.TransactionConfirmation;
import id.paprika.paprika.api.model.result.Result;
import id.paprika.paprika.api.repository.TransactionRepository;
import id.paprika.paprika.base.BaseActivity;
import id.paprika.paprika.helper.NumberFormatTextWatcher;
import id.paprika.paprika.service.Analytics;
import id.paprika.paprika.view.PaprikaTextInputLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class TopUpAmountActivity extends BaseActivity {

    @BindView(R.id.top_up_amount_select_amount)
    protected RecyclerView selectAmountListView;
    @BindView(R.id.top_up_amount_scroll_view)
    protected NestedScrollView scrollView;
    @BindView(R.id.top_up_amount_text_layout)
    protected PaprikaTextInputLayout amountLayoutView;
    @BindView(R.id.top_up_amount_text)
    protected EditText amountView;
    @BindView(R.id.top_up_amount_next)
    protected Button nextButton;

    private TopUpAmountAdapter amountAdapter;
    private PaymentMethod paymentMethod;
    /**
     * Request code for the confirmation screen; it is the only one onActivityResult acts on.
     */
    private int amountRequestCode = 11;
    private String source;

    /**
     * The payment method extra is set only when it is non-null. A null requestCode starts the
     * screen without asking for a result, so the caller gets no onActivityResult from it.
     */
    public static void start(Activity activity, Integer requestCode, PaymentMethod paymentMethod, String source) {
        Intent intent = new Intent(activity, TopUpAmountActivity.class);
        if (paymentMethod != null)
            intent.putExtra("paymentMethod", paymentMethod);
        intent.putExtra("source", source);
        if (requestCode == null)
            activity.startActivity(intent);
        else
            activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_top_up_amount);
        ButterKnife.bind(this);
        addCanTouchWhenShowKeyboardView(nextButton);
        if (getIntent() != null) {
            paymentMethod = getIntent().getParcelableExtra("paymentMethod");
            source = getIntent().getStringExtra("source");
        }
        setupToolbar();
        showDefaultToolbar();
        showBackButton();
        setToolbarTitle(getString(R.string.top_up));
        nextButton.setText(getText(R.string.next));
        // Starts disabled; amountTextWatcher enables it once a valid amount has been typed.
        nextButton.setEnabled(false);
        setupAmountList();
        if (itemDecoration == null) {
            // Spacing for a two-column grid: even positions sit left, odd positions sit right
            itemDecoration = new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    // With margin_4 as m, every item gets 2m below it. Position 0 (left column)
                    // gets m on its right and position 1 (right column) gets m on its left, so the
                    // gap between columns is 2m and the outer edges get none.
                    int marginHorizontal = getResources().getDimensionPixelSize(R.dimen.margin_4);
                    int itemPosition = parent.getChildLayoutPosition(view);
                    outRect.bottom = marginHorizontal * 2;
                    if (itemPosition % 2 == 0) {
                        outRect.right = marginHorizontal;
                        outRect.left = 0;
                    } else {
                        outRect.right = 0;
                        outRect.left = marginHorizontal;
                    }
                }
            };
        }
        selectAmountListView.setNestedScrollingEnabled(false);
        selectAmountListView.setLayoutManager(new GridLayoutManager(this, 2));
        selectAmountListView.addItemDecoration(itemDecoration);
        selectAmountListView.setNestedScrollingEnabled(false);
        // The formatting watcher is added before the validator, and the validator strips dots from
        // the formatted text before parsing it.
        amountView.addTextChangedListener(new NumberFormatTextWatcher(amountView));
        amountView.addTextChangedListener(amountTextWatcher);
        // Done on the keyboard clicks next; returning false leaves the default editor-action
        // handling in place.
        amountView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    nextButton.performClick();
                }
                return false;
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (amountView.getText().toString().trim().isEmpty())
                    showErrorRes(R.string.error_empty_amount);
                else {
                    // Only empty input is rejected here; otherwise the dots are removed and the
                    // rest is parsed, so 250.000 submits 250000, tagged as typed input.
                    submitAmount(Integer.valueOf(amountView.getText().toString().replace(".", "").trim()), getString(R.string.track_property_input_top_up_amount_success_type_input));
                }
            }
        });

    }

    RecyclerView.ItemDecoration itemDecoration;

    /**
     * Keeps next enabled only for a valid amount, checking in order: empty, not parsable as an int
     * (for example above 2147483647), below 100000, and otherwise valid.
     */
    private TextWatcher amountTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (amountView.getText().toString().isEmpty()) {
                nextButton.setEnabled(false);
            } else if (!fitsInt(amountView.getText().toString().replace(".", "").trim())) {
                nextButton.setEnabled(false);
            } else if (Integer.valueOf(amountView.getText().toString().replace(".", "").trim()) < 100000) {
                nextButton.setEnabled(false);

                // The minimum-amount error appears only once the text has at least six characters,
                // so early keystrokes don't trigger it. For example, 50.000 (six characters) shows
                // the error and scrolls to the field, while 5.000 just keeps next disabled.
                if (amountView.getText().length() >= 6) {
                    amountLayoutView.setErrorEnabled(true);
                    amountLayoutView.setError(getString(R.string.enter_top_up_amount_term));
                    scrollView.smoothScrollTo(0, amountLayoutView.getBottom());
                }
            } else {
                amountLayoutView.setErrorEnabled(false);
                nextButton.setEnabled(true);
            }
        }
    };

    /**
     * Parses only to test the value; any text that Integer.valueOf rejects, such as digits beyond
     * the int range, counts as not fitting.
     */
    private boolean fitsInt(String text) {
        try {
            Integer.valueOf(text);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Builds the six preset amounts and their adapter once, guarded by the null check, but
     * reattaches and reloads the adapter on every call. Tapping a preset submits it directly,
     * tagged as a selection rather than typed input.
     */
    private void setupAmountList() {
        if (amountAdapter == null) {
            List<TopUpAmount> amountList = new ArrayList<>();
            amountList.add(new TopUpAmount(100000, false));
            amountList.add(new TopUpAmount(200000, true));
            amountList.add(new TopUpAmount(300000, false));
            amountList.add(new TopUpAmount(500000, false));
            amountList.add(new TopUpAmount(1000000, false));
            amountList.add(new TopUpAmount(2000000, false));
            amountAdapter = new TopUpAmountAdapter(this, amountList);
            amountAdapter.setItemClickListener(new PaprikaApiRecyclerAdapter.OnItemClickListener<TopUpAmount>() {
                @Override
                public void onItemClick(TopUpAmount topUpAmount) {
                    selectAmount(topUpAmount);
                }

                public void selectAmount(TopUpAmount topUpAmount) {
                    submitAmount(topUpAmount.getAmount(), getString(R.string.track_property_input_top_up_amount_success_type_select));
                }
            });
            amountAdapter.setHideIfEmpty(true);
        }
        selectAmountListView.setAdapter(amountAdapter);
        amountAdapter.loadObjects();
    }

    /**
     * Shows a loading message and asks the API to check a "topup" of this amount for the chosen
     * method's id. Every callback hides the loading message first. Only success logs the amount
     * event and opens the confirmation screen under amountRequestCode, passing the returned token
     * and confirmation.
     */
    private void submitAmount(final int amount, final String successType) {
        showMessageRes(R.string.loading);
        PaprikaApi.getRepository(TransactionRepository.class).checkTopUpTransaction("topup", paymentMethod.getId(), amount, null).enqueue(new PaprikaSimpleCallback<TransactionConfirmation>() {
            @Override
            public void onSuccess(Call<Result<TransactionConfirmation>> call, Response<Result<TransactionConfirmation>> response, Result<TransactionConfirmation> apiResult, TransactionConfirmation o) {
                hideLoading();

                HashMap<String, Object> properties = new HashMap<>();
                properties.put("Type", successType);
                properties.put("Amount", amount);
                Analytics.logEventWithProperties(getString(R.string.track_event_input_top_up_amount_success), properties, Analytics.Type.MIXPANEL);

                TopUpConfirmationActivity.start(TopUpAmountActivity.this, amountRequestCode, amount, paymentMethod, o.getAuthenticationToken(), o);
            }

            @Override
            public void onNoContent(Call<Result<TransactionConfirmation>> call, Response<Result<TransactionConfirmation>> response) {
                hideLoading();
            }

            @Override
            public void onFailure(Call<Result<TransactionConfirmation>> call, ApiError apiError) {
                hideLoading();
                showApiError(apiError);
            }

            @Override
            public void onFailed(Call<Result<TransactionConfirmation>> call, Throwable t) {
                hideLoading();
                showThrowableError(t);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A RESULT_OK from the confirmation screen is passed straight up and this screen closes,
        // so TopUpActivity receives it under its own amountRequestCode. Any other result leaves
        // this screen open for another choice.
        if (requestCode == amountRequestCode && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logs the screen event on every resume, including returns from the confirmation screen.
        initLayout();
    }

    @Override
    protected void onDestroy() {
        // The button is removed from the keyboard-touch list before the base teardown, undoing its
        // registration in onCreate.
        removeCanTouchWhenShowKeyboardView(nextButton);
        super.onDestroy();
    }

    @Override
    public void initLayout() {
        HashMap<String, Object> properties = new HashMap<>();
        properties.put("Source", source);
        Analytics.logEventWithProperties(getString(R.string.track_screen_input_top_up_amount), properties, getAnalyticsType());
    }
}
