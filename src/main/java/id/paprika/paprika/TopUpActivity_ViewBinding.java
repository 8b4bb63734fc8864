/*
 * Connects TopUpActivity's view fields to the views in its layout and clears them again. The
 * constructor looks up each id in the given root view and assigns the matching field, casting
 * where a specific type is needed. unbind() then nulls every field and the stored activity.
 */
package id.paprika.paprika;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import id.paprika.paprika.view.LoadingView;

public class TopUpActivity_ViewBinding implements Unbinder {
    private TopUpActivity activity;

    /**
     * Every lookup is required: a missing id, or a view of the wrong class for a typed lookup,
     * makes ButterKnife throw with the quoted field name in its message. The layout and the field
     * declarations must therefore change together.
     */
    public TopUpActivity_ViewBinding(TopUpActivity topUpActivity, View view) {

        activity = topUpActivity;
        topUpActivity.userBalance = Utils.findRequiredViewAsType(view, R.id.top_up_user_balance, "field 'userBalance'", TextView.class);
        topUpActivity.loadingView = Utils.findRequiredViewAsType(view, R.id.loading_view, "field 'loadingView'", LoadingView.class);
        topUpActivity.banksView = Utils.findRequiredViewAsType(view, R.id.top_up_banks, "field 'banksView'", RecyclerView.class);
        topUpActivity.creditCardContainer = Utils.findRequiredView(view, R.id.top_up_credit_card_container, "field 'creditCardContainer'");
        topUpActivity.addCreditCardButton = Utils.findRequiredView(view, R.id.top_up_credit_card, "field 'addCreditCardButton'");
        topUpActivity.addCreditCardHeaderView = Utils.findRequiredView(view, R.id.top_up_add_card, "field 'addCreditCardHeaderView'");
        topUpActivity.creditCardListView = Utils.findRequiredViewAsType(view, R.id.top_up_credit_card_list, "field 'creditCardListView'", RecyclerView.class);
        topUpActivity.creditCardEmptyView = Utils.findRequiredViewAsType(view, R.id.top_up_empty_credit_card, "field 'creditCardEmptyView'", LinearLayout.class);
        topUpActivity.bankTransferEmptyView = Utils.findRequiredViewAsType(view, R.id.top_up_empty_bank_transfer, "field 'bankTransferEmptyView'", LinearLayout.class);
        topUpActivity.cashTopUpContainer = Utils.findRequiredView(view, R.id.top_up_cash_container, "field 'cashTopUpContainer'");
        topUpActivity.kycView = Utils.findRequiredView(view, R.id.top_up_kyc, "field 'kycView'");
    }

    @Override
    public void unbind() {

        TopUpActivity topUpActivity = activity;
        // After the first unbind the activity reference is null, so a second call fails fast
        // instead of silently repeating.
        if (topUpActivity == null)
            throw new IllegalStateException("Bindings already cleared.");
        activity = null;
        // Nulling the fields drops the activity's references to the view hierarchy; code that
        // reads them afterwards gets null.
        topUpActivity.userBalance = null;
        topUpActivity.loadingView = null;
        topUpActivity.banksView = null;
        topUpActivity.creditCardContainer = null;
        topUpActivity.addCreditCardButton = null;
        topUpActivity.addCreditCardHeaderView = null;
        topUpActivity.creditCardListView = null;
        topUpActivity.creditCardEmptyView = null;
        topUpActivity.bankTransferEmptyView = null;
        topUpActivity.cashTopUpContainer = null;
        topUpActivity.kycView = null;
    }
}
