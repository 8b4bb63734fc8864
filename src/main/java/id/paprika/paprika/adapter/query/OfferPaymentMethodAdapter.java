/*
 * Lists offer payment methods from a list the adapter already holds rather than from the network:
 * fetchData hands the paymentMethods field to the query listener at once. Each row shows the
 * method's logo, its name and an optional HTML note, and is dimmed when the method is disabled. A
 * tap forwards that method to the base adapter's item click listener.
 */
package id.paprika.paprika.adapter.query;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.RequestManager;

import id.paprika.paprika.R;
import id.paprika.paprika.api.PaprikaApiRecyclerAdapter;
import id.paprika.paprika.api.model.OfferPaymentMethod;
import id.paprika.paprika.api.model.PaprikaObjectInterface;
import id.paprika.paprika.base.BaseActivity;
import id.paprika.paprika.helper.ItemViewHolder;
import id.paprika.paprika.helper.TextFormatter;
import id.paprika.paprika.view.EmptyView;
import id.paprika.paprika.view.ErrorView;

import java.util.List;

public class OfferPaymentMethodAdapter extends PaprikaApiRecyclerAdapter {
    private List<OfferPaymentMethod> paymentMethods;
    private RequestManager requestManager;

    /**
     * Reachable only from subclasses or from this package, and it starts the base adapter with a
     * null context.
     */
    protected OfferPaymentMethodAdapter() {
        super(null);
    }

    @Override
    public void fetchData(int pagePosition, int pageSize, OnQueryFinishListener queryListener) {
        // Completes synchronously with the held list whatever page is asked for; the page
        // arguments are not used.
        queryListener.success(paymentMethods);
    }

    @Override
    public ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return new OfferPaymentMethodViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_offer_payment_method, parent, false));
    }

    @Override
    public void onBindItemViewHolder(ItemViewHolder holder, PaprikaObjectInterface object, int position) {
        bindPaymentMethod(holder, (OfferPaymentMethod) object, position);
    }

    public void bindPaymentMethod(ItemViewHolder holder, final OfferPaymentMethod paymentMethod, final int position) {
        final OfferPaymentMethodViewHolder paymentMethodHolder = (OfferPaymentMethodViewHolder) holder;
        // Binding, including the logo load, is skipped while a BaseActivity context is finishing;
        // any other context always binds.
        if (!(getContext() instanceof BaseActivity) || !((BaseActivity) getContext()).isFinishing()) {
            paymentMethodHolder.bind(getContext(), requestManager, paymentMethod);
        }

        // The click listener is set even when binding was skipped, and each tap passes the bound
        // method itself rather than its position.
        paymentMethodHolder.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getItemClickListener().onItemClick(paymentMethod);
            }
        });
    }

    @Override
    protected void onBindErrorViewHolder(ErrorView errorView) {

    }

    @Override
    protected void onBindEmptyViewHolder(EmptyView emptyView) {

    }

    protected class OfferPaymentMethodViewHolder extends ItemViewHolder {
        @BindView(R.id.offer_payment_method_logo) protected ImageView paymentMethodIcon;
        @BindView(R.id.offer_payment_method_name) protected TextView paymentMethodName;
        @BindView(R.id.offer_payment_method_note) protected TextView paymentMethodNote;

        public OfferPaymentMethodViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * Fills the row from one method. Every branch sets both states of each view, because
         * holders are reused for other methods.
         */
        public void bind(Context context, RequestManager requestManager, OfferPaymentMethod method) {
            // Load Payment method icon
            method.loadLogo(context, requestManager, paymentMethodIcon);

            // Set Payment method name
            paymentMethodName.setText(method.getName());

            // Load Payment method note
            if (method.getNote() != null && !method.getNote().isEmpty()) {
                paymentMethodNote.setVisibility(View.VISIBLE);
                // The note is HTML and is rendered through TextFormatter.fromHtml.
                paymentMethodNote.setText(TextFormatter.fromHtml(method.getNote()));
            } else {
                // GONE rather than INVISIBLE, so a row without a note takes no space for it.
                paymentMethodNote.setVisibility(View.GONE);
            }

            // Validate if this option could be selected
            if (!method.isEnabled()) {
                // A disabled method drops the whole row to 30 percent opacity and gives the icon
                // and name the default text color. The enabled branch restores full opacity,
                // removes the tint and uses R.color.paprika.
                getView().setAlpha(0.3f);
                paymentMethodIcon.setColorFilter(ContextCompat.getColor(context, R.color.paprika_default_text_color));
                paymentMethodName.setTextColor(ContextCompat.getColor(OfferPaymentMethodAdapter.this.getContext(), R.color.paprika_default_text_color));
            } else {
                getView().setAlpha(1.0f);
                paymentMethodIcon.clearColorFilter();
                paymentMethodName.setTextColor(ContextCompat.getColor(OfferPaymentMethodAdapter.this.getContext(), R.color.paprika));
            }
        }
    }
}
