/*
 * Lists payment methods supplied by the caller rather than loaded from the server:
 * setPaymentMethods stores the list and fetchData hands it back to the base adapter's listener.
 * Each row is built by TransactionPaymentViewHolder. Its bind chooses the label and balance by
 * payment type, rebuilds a bulleted notes table and dims disabled methods. Clicks reach the item
 * click listener only for enabled methods.
 */
package id.paprika.paprika.adapter.query;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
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
import id.paprika.paprika.helper.TextFormatter;
import id.paprika.paprika.helper.ViewUtils;
import id.paprika.paprika.view.EmptyView;
import id.paprika.paprika.view.ErrorView;
import id.paprika.paprika.view.StyledTextView;

import java.util.ArrayList;
import java.util.List;

public class TransactionPaymentMethodAdapter extends PaprikaApiRecyclerAdapter {

    private List<PaymentMethod> paymentMethods;

    @Override
    public void onBindItemViewHolder(ItemViewHolder itemViewHolder, PaprikaObjectInterface itemObject, int position) {
        // Items are assumed to be PaymentMethod; any other PaprikaObjectInterface type would fail
        // this cast.
        bindPaymentMethod(itemViewHolder, (PaymentMethod) itemObject, position);
    }

    public TransactionPaymentMethodAdapter(Context context) {
        super(context);

        setHideIfEmpty(true);
    }

    /**
     * Only the reference is kept. setPaymentMethods must run before the base adapter fetches,
     * otherwise fetchData passes null.
     */
    public void setPaymentMethods(List<PaymentMethod> paymentMethods) {
        this.paymentMethods = paymentMethods;
    }

    @Override
    public void fetchData(int offset, int size, OnQueryFinishListener listener) {
        listener.success(paymentMethods);
    }

    @Override
    public ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_payment_method, parent, false);
        return new TransactionPaymentViewHolder(view);
    }

    @Override
    protected void onBindErrorViewHolder(ErrorView errorView) {

    }

    @Override
    protected void onBindEmptyViewHolder(EmptyView emptyView) {

    }

    public void bindPaymentMethod(ItemViewHolder itemHolder, final PaymentMethod paymentMethod, int position) {
        TransactionPaymentViewHolder holder = (TransactionPaymentViewHolder) itemHolder;
        holder.bind(getContext(), paymentMethod);
        // The listener checks isEnabled at tap time, on top of bind disabling the view, so a
        // disabled method never reaches the item click listener through this path.
        holder.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (paymentMethod.isEnabled()) {
                    getItemClickListener().onItemClick(paymentMethod);
                }
            }
        });
    }

    public static class TransactionPaymentViewHolder extends ItemViewHolder {

        @BindView(R.id.transaction_payment_logo)
        protected ImageView logoView;
        @BindView(R.id.transaction_payment_name)
        protected TextView nameView;
        @BindView(R.id.transaction_payment_balance_container)
        protected View balanceContainer;
        @BindView(R.id.transaction_payment_balance)
        protected TextView balanceView;
        @BindView(R.id.transaction_payment_notes_container)
        protected TableLayout notesContainer;

        public TransactionPaymentViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bind(Context context, PaymentMethod paymentMethod) {
            //noinspection ConstantConditions
            logoView.layout(0, 0, 0, 0);
            // Glide loads the logo from its URL asynchronously into the view.
            Glide
                    .with(context)
                    .load(paymentMethod.getLogoUrl())
                    .into(logoView);

            // The type string picks the label. "creditcard" shows the card number through the
            // credit_card_number format string, "paprika" shows the name plus the balance in
            // Rupiah, and any other type shows the name only. Only "paprika" shows the balance
            // container. A null type makes the String switch throw NullPointerException.
            switch (paymentMethod.getType()) {
                case "creditcard":
                    nameView.setText(context.getString(R.string.credit_card_number, paymentMethod.getCreditcardNumber()));
                    balanceContainer.setVisibility(View.GONE);
                    break;
                case "paprika":
                    nameView.setText(paymentMethod.getName());
                    balanceContainer.setVisibility(View.VISIBLE);
                    balanceView.setText(TextFormatter.formatRupiah(paymentMethod.getBalance()));
                    break;
                default:
                    nameView.setText(paymentMethod.getName());
                    balanceContainer.setVisibility(View.GONE);
                    break;
            }

            // Null notes clear the table, so a recycled row does not keep the previous method's
            // notes.
            if (paymentMethod.getNotes() != null) {
                List<Spannable> hashtags = new ArrayList<>();
                addNotes(context, paymentMethod.getNotes());
            } else {
                notesContainer.removeAllViews();
            }

            // Both branches set alpha and the enabled state because holders are reused; setting
            // them only for disabled methods would leave an enabled item dimmed after recycling.
            if (paymentMethod.isEnabled()) {
                getView().setAlpha(1f);
                getView().setEnabled(true);
            } else {
                getView().setAlpha(0.3f);
                getView().setEnabled(false);
            }
        }

        /**
         * Rebuilds the notes table from scratch, one TableRow per note with a round bullet and
         * bold HTML-rendered text; an empty list leaves the table empty.
         */
        private void addNotes(Context context, List<String> notes) {
            notesContainer.removeAllViews();

            // One params object, a 6 dp square with 8 dp top and right margins, is shared by every
            // bullet; the int casts drop any fraction of a pixel.
            TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(
                    (int) DisplayUtils.dpToPx(6, context),
                    (int) DisplayUtils.dpToPx(6, context)
            );
            layoutParams.setMargins(
                    0, (int) DisplayUtils.dpToPx(8, context),
                    (int) DisplayUtils.dpToPx(8, context),
                    0
            );

            for (String note : notes) {
                TableRow row = new TableRow(context);

                View circle = new View(context);
                ViewUtils.setBackgroundCompat(circle, ContextCompat.getDrawable(context, R.drawable.round_background));

                StyledTextView hashtagText = new StyledTextView(context, R.style.Body, Typeface.BOLD);
                hashtagText.setText(TextFormatter.fromHtml(note));

                row.addView(circle, layoutParams);
                row.addView(hashtagText);
                notesContainer.addView(row);

                // Rows after the first get a top margin of text_margin_8. The test uses indexOf,
                // so a note equal to the first one also gets no margin: for [x, y, x] the third
                // row finds index 0.
                if (notes.indexOf(note) != 0) {
                    TableLayout.LayoutParams params = new TableLayout.LayoutParams();
                    params.setMargins(0, context.getResources().getDimensionPixelSize(R.dimen.text_margin_8), 0, 0);

                    row.setLayoutParams(params);
                }
            }
        }

    }

}
