/*
 * Shows a caller-supplied list of payment methods as card rows, with no request: fetchData hands
 * that list straight to the listener. The deletable flag, fixed per adapter, switches every row
 * between two modes. Deletable rows show a trash icon whose container takes the click. Other rows
 * show a next arrow, and the whole row takes the click. Both paths pass the card to the item click
 * listener.
 */
package id.paprika.paprika.adapter.query;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;

import id.paprika.paprika.R;
import id.paprika.paprika.api.PaprikaApiRecyclerAdapter;
import id.paprika.paprika.api.model.PaprikaObjectInterface;
import id.paprika.paprika.api.model.PaymentMethod;
import id.paprika.paprika.helper.DisplayUtils;
import id.paprika.paprika.helper.ItemViewHolder;
import id.paprika.paprika.view.EmptyView;
import id.paprika.paprika.view.ErrorView;

import java.util.List;

public class CreditCardAdapter extends  PaprikaApiRecyclerAdapter{
    /**
     * Stored as passed, not copied, so changes the caller makes to this list appear on the next
     * fetch.
     */
    protected List<PaymentMethod> paymentMethods;
    private boolean deletable;

    public CreditCardAdapter(Context context, List<PaymentMethod> paymentMethods, boolean deletable) {
        super(context);
        this.paymentMethods = paymentMethods;
        this.deletable = deletable;
        setHideIfEmpty(true);
    }

    @Override
    public void fetchData(int page, int pageSize, PaprikaApiRecyclerAdapter.OnQueryFinishListener queryFinishListener) {
        queryFinishListener.success(paymentMethods);
    }

    @Override
    public void onBindItemViewHolder(ItemViewHolder holder, PaprikaObjectInterface object, int position) {
        PaymentMethod card = (PaymentMethod) object;
        bindCard(holder, card, position);
    }

    @Override
    public ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return new CreditCardViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_credit_card, parent, false));
    }

    public void bindCard(ItemViewHolder viewHolder, final PaymentMethod card, int position) {
        CreditCardViewHolder holder = (CreditCardViewHolder) viewHolder;
        holder.bind(getContext(), card, deletable);

        // In deletable mode only the icon container gets a listener, so taps on the rest of the
        // row do nothing.
        if (deletable) {
            ((CreditCardAdapter.CreditCardViewHolder) viewHolder).rightIconContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getItemClickListener().onItemClick(card);
                }
            });
        } else {
            viewHolder.setOnItemClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getItemClickListener().onItemClick(card);
                }
            });
        }

    }

    @Override
    protected void onBindErrorViewHolder(ErrorView holder) {

    }

    @Override
    protected void onBindEmptyViewHolder(EmptyView holder) {

    }

    protected class CreditCardViewHolder extends ItemViewHolder {
        @BindView(R.id.credit_card_logo) protected ImageView vendorIcon;
        @BindView(R.id.credit_card_number) protected TextView creditCardNumber;
        @BindView(R.id.extra_next) protected ImageView rightIcon;
        @BindView(R.id.extra_next_container) protected FrameLayout rightIconContainer;

        public CreditCardViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * Loads the vendor logo with Glide, sets the icon and container state for the mode, then
         * fills in the card number.
         */
        public void bind(Context context, PaymentMethod paymentMethod, boolean isDeletable) {
            Glide.with(context).load(paymentMethod.getLogoUrl()).into(vendorIcon);

            if (isDeletable) {
                // The 2.0 value goes through DisplayUtils.dpToPx and is rounded to a whole int,
                // because setPadding takes integers.
                int padding = Math.round(DisplayUtils.dpToPx(2.0F, context));
                rightIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_garbage));
                rightIcon.setPadding(padding, padding, padding, padding);
                // The container is enabled only in deletable mode, which matches where bindCard
                // attaches the click listener.
                rightIconContainer.setEnabled(true);
            } else {
                rightIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_next));
                rightIconContainer.setEnabled(false);
            }

            // The card number is passed as the format argument of the credit_card_number string
            // resource rather than shown raw.
            creditCardNumber.setText(context.getString(R.string.credit_card_number, paymentMethod.getCreditcardNumber()));
        }
    }
}
