/*
 * Lists a fixed set of PaymentMethod entries in a recycler, each row showing the method's logo and
 * name. The base PaprikaApiRecyclerAdapter asks fetchData for rows, and this adapter answers at
 * once with the list it was given. Each item then comes back through onBindItemViewHolder, is cast
 * to PaymentMethod and bound. Tapping a row reports that payment to the item click listener.
 */
package id.paprika.paprika.adapter.query;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;

import id.paprika.paprika.R;
import id.paprika.paprika.api.PaprikaApiRecyclerAdapter;
import id.paprika.paprika.api.model.PaprikaObjectInterface;
import id.paprika.paprika.api.model.PaymentMethod;
import id.paprika.paprika.helper.ItemViewHolder;
import id.paprika.paprika.view.EmptyView;
import id.paprika.paprika.view.ErrorView;

import java.util.List;

public class BankAdapter extends PaprikaApiRecyclerAdapter {
    protected List<PaymentMethod> payments;

    @Override
    public void onBindItemViewHolder(ItemViewHolder holder, PaprikaObjectInterface object, int position) {
        // The cast holds because fetchData only ever supplies the payments list.
        bindPayment(holder, (PaymentMethod) object, position);
    }

    public BankAdapter(Context context, List<PaymentMethod> payments) {
        super(context);

        this.payments = payments;

        setHideIfEmpty(true);
    }

    /**
     * page and limit are ignored, so every request delivers the whole list synchronously, before
     * this method returns.
     */
    @Override
    public void fetchData(int page, int limit, OnQueryFinishListener queryListener) {
        queryListener.success(payments);
    }

    @Override
    public ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return new BankViewHolder(LayoutInflater.from(parent.getContext())
            .inflate(R.layout.item_credit_card, parent, false));
    }

    /**
     * Error and empty states leave their views unchanged.
     */
    @Override
    protected void onBindErrorViewHolder(ErrorView view) {
        // Do nothing
    }

    @Override
    protected void onBindEmptyViewHolder(EmptyView view) {
    }

    public void bindPayment(ItemViewHolder holder, final PaymentMethod payment, int position) {
        ((BankViewHolder) holder).bind(getContext(), payment);
        // getItemClickListener is read at click time, so whichever listener is set when the row is
        // tapped receives the payment.
        holder.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getItemClickListener().onItemClick(payment);
            }
        });
    }

    protected class BankViewHolder extends ItemViewHolder {
        @BindView(R.id.credit_card_logo)
        protected ImageView bankLogo;

        @BindView(R.id.credit_card_number)
        protected TextView bankName;

        public BankViewHolder(View itemView) {
            super(itemView);

            ButterKnife.bind(this, itemView);
        }

        public void bind(Context context, PaymentMethod payment) {
            // The logo loads through Glide tied to the given context, while the name is set
            // immediately.
            Glide.with(context)
                .load(payment.getLogoUrl())
                .into(bankLogo);

            bankName.setText(payment.getName());
        }
    }
}
