/*
 * Shows a list of voucher items that is already in memory, with no network call: fetchData hands
 * the constructor's list straight to the query listener. The base adapter then asks for a row
 * holder per item, and each row is filled through bindVoucherItem, which casts the holder and
 * calls its bind. Rows show name, quantity and formatted price, and a description only when there
 * is one. The error and empty states get no extra binding.
 */
package id.paprika.paprika.adapter.query;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import id.paprika.paprika.R;
import id.paprika.paprika.api.PaprikaApiRecyclerAdapter;
import id.paprika.paprika.api.model.PaprikaObjectInterface;
import id.paprika.paprika.api.model.VoucherItem;
import id.paprika.paprika.helper.ItemViewHolder;
import id.paprika.paprika.helper.TextFormatter;
import id.paprika.paprika.view.EmptyView;
import id.paprika.paprika.view.ErrorView;

import java.util.List;

public class PurchasedOfferItemAdapter extends PaprikaApiRecyclerAdapter {

    /**
     * Kept by reference and handed over whole on each fetch.
     */
    private List<VoucherItem> items;

    public PurchasedOfferItemAdapter(Context context, List<VoucherItem> items) {
        super(context);
        this.items = items;
    }

    @Override
    public void fetchData(int page, int limit, OnQueryFinishListener listener) {
        // Page and limit are ignored, so every call reports the full list; a null list given to
        // the constructor is passed on as null.
        listener.success(items);
    }

    @Override
    public ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_offer_item, parent, false);
        return new VoucherItemViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(ItemViewHolder viewHolder, PaprikaObjectInterface object, int position) {
        // The cast assumes every object in this adapter is a VoucherItem; any other model type
        // throws ClassCastException.
        bindVoucherItem(viewHolder, (VoucherItem)object, position);
    }

    @Override
    protected void onBindErrorViewHolder(ErrorView errorView) {
    }

    @Override
    protected void onBindEmptyViewHolder(EmptyView viewHolder) {
    }

    public void bindVoucherItem(ItemViewHolder viewHolder, VoucherItem item, int position) {
        // Works only with holders made by onCreateItemViewHolder, since any other ItemViewHolder
        // fails this cast.
        VoucherItemViewHolder voucherItemViewHolder = (VoucherItemViewHolder)viewHolder;
        voucherItemViewHolder.bind(getContext(), item);
    }

    protected static class VoucherItemViewHolder extends ItemViewHolder {

        @BindView (R.id.offer_item_name)
        protected TextView nameView;

        @BindView (R.id.offer_item_price)
        protected TextView priceView;

        @BindView (R.id.offer_item_quantity)
        protected TextView quantityView;

        @BindView (R.id.offer_item_description)
        protected TextView descriptionView;

        public VoucherItemViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bind(Context context, VoucherItem item) {
            nameView.setText(item.getName());
            // Visibility is set in both branches because holders are reused: without VISIBLE here,
            // a row that once had no description would stay hidden. GONE removes the view from the
            // layout, so rows without a description take no blank space.
            if (item.getDescription() != null && !item.getDescription().isEmpty()) {
                descriptionView.setVisibility(View.VISIBLE);
                descriptionView.setText(item.getDescription());
            } else {
                descriptionView.setVisibility(View.GONE);
            }
            // Quantity 3 is shown as "3x ", with the trailing space kept in the text.
            quantityView.setText(item.getQuantity() + "x ");
            priceView.setText(TextFormatter.formatRupiah(item.getPrice()));
        }
    }

}
