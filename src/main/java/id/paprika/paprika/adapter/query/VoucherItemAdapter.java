/*
 * Lists voucher items and lets the user pick a quantity for each. The adapter keeps the list it
 * was given and returns it unchanged from fetchData. When the add or subtract control is tapped,
 * it changes that item's count in place, reports the whole list to the VoucherItemListener and
 * rebinds every row. setEditable switches all rows between tappable and dimmed, and getQuantityMap
 * turns the picked counts into a map built by OfferItem.FieldMapBuilder.
 */
package id.paprika.paprika.adapter.query;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import id.paprika.paprika.R;
import id.paprika.paprika.api.PaprikaApiRecyclerAdapter;
import id.paprika.paprika.api.model.OfferItem;
import id.paprika.paprika.api.model.VoucherItem;
import id.paprika.paprika.helper.ItemViewHolder;
import id.paprika.paprika.helper.TextFormatter;
import id.paprika.paprika.view.EmptyView;
import id.paprika.paprika.view.ErrorView;

import java.util.HashMap;
import java.util.List;

public class VoucherItemAdapter extends PaprikaApiRecyclerAdapter<VoucherItem> {

    /**
     * Shared with the caller, since counts are changed on these same objects. getItemCount reads
     * this list's size rather than the base adapter's.
     */
    private List<VoucherItem> items;
    private VoucherItemListener listener;
    /**
     * Holds the last quantity-limit toast, which is canceled before a new one is shown so that
     * repeated taps past the limit do not queue messages. It starts as an empty Toast, so the
     * first cancel has an object to act on.
     */
    private Toast toast;
    /**
     * True by default. When it is false, or when an item is sold out, that item's row gets no
     * counter handlers and is dimmed.
     */
    private boolean editable;

    public VoucherItemAdapter(Context context, List<VoucherItem> items) {
        super(context);
        this.items = items;
        this.editable = true;
        toast = new Toast(getContext());
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
        // Rebinds all rows so that those already on screen pick up the new mode.
        notifyDataSetChanged();
    }

    @Override
    public void fetchData(int offset, int limit, OnQueryFinishListener listener) {
        // Reports the given list synchronously without any request, so offset and limit have no
        // effect.
        listener.success(items);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return new VoucherItemViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_voucher_item, parent, false));
    }

    @Override
    public void onBindItemViewHolder(ItemViewHolder holder, final VoucherItem item, int position) {
        VoucherItemViewHolder itemHolder = (VoucherItemViewHolder) holder;
        itemHolder.nameView.setText(item.getName());

        // Each optional view is shown or hidden on every bind because holders are recycled between
        // items.
        if (item.getDescription() != null) {
            itemHolder.descriptionView.setVisibility(View.VISIBLE);
            itemHolder.descriptionView.setText(TextFormatter.fromHtml(item.getDescription()));
        } else {
            itemHolder.descriptionView.setVisibility(View.GONE);
        }

        if (item.isShowQuantityLeft()) {
            itemHolder.extraNoteView.setVisibility(View.VISIBLE);
            itemHolder.extraNoteView.setText(getContext().getString(R.string.quantity_left_with_placeholder, item.getQuantityLeft()));
        } else {
            itemHolder.extraNoteView.setVisibility(View.GONE);
        }

        // equals is called on getShowType(), so it must not be null. SHOW_TYPE_PRICE shows the
        // original price struck through beside the promo price. SHOW_TYPE_ORIGINAL puts the
        // original price in the promo slot and hides the struck-through view. Any other value
        // hides the prices. The extra note aligns to the end while prices show and to the start
        // otherwise.
        if (item.getShowType().equals(VoucherItem.SHOW_TYPE_PRICE)) {
            itemHolder.priceContainerView.setVisibility(View.VISIBLE);

            SpannableString content = new SpannableString(TextFormatter.formatRupiah(item.getOriginalPrice()));
            // The strikethrough spans the whole formatted amount, from index 0 to its length.
            content.setSpan(new StrikethroughSpan(), 0, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            itemHolder.originalPriceView.setVisibility(View.VISIBLE);
            itemHolder.originalPriceView.setText(content, TextView.BufferType.SPANNABLE);

            itemHolder.promoPriceView.setText(TextFormatter.formatRupiah(item.getPrice()));
            itemHolder.extraNoteView.setGravity(Gravity.END);
        } else if (item.getShowType().equals(VoucherItem.SHOW_TYPE_ORIGINAL)) {
            itemHolder.priceContainerView.setVisibility(View.VISIBLE);
            itemHolder.originalPriceView.setVisibility(View.GONE);
            itemHolder.promoPriceView.setText(TextFormatter.formatRupiah(item.getOriginalPrice()));
            itemHolder.extraNoteView.setGravity(Gravity.END);
        } else {
            itemHolder.priceContainerView.setVisibility(View.GONE);
            itemHolder.extraNoteView.setGravity(Gravity.START);
        }

        itemHolder.counterView.setText(Integer.toString(item.getCount()));


        // Handlers are reattached on every bind and capture this row's item, so a recycled holder
        // acts on the item it now shows.
        if (editable && !item.isSoldOut()) {
            itemHolder.addCounterView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The count only increments while it is below getMaxQuantity. With a maximum
                    // of 3 and a count of 3, the tap instead shows the limit toast naming the
                    // maximum and the item. setListener must have been called before this point,
                    // because listener is used without a check.
                    if (item.getCount() < item.getMaxQuantity()) {
                        item.setCount(item.getCount() + 1);
                        listener.onItemsChanged(items);
                        notifyDataSetChanged();

                    } else {
                        if (toast != null) {
                            toast.cancel();
                        }

                        toast = Toast.makeText(
                                getContext(),
                                getContext().getString(
                                        R.string.max_quantity_reach_msg,
                                        item.getMaxQuantity(),
                                        item.getName()),
                                Toast.LENGTH_SHORT);

                        toast.show();
                    }
                }
            });

            itemHolder.subtractCounterView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The count stops at zero, so a count of 0 stays 0 and no change is reported.
                    if (item.getCount() > 0) {
                        item.setCount(item.getCount() - 1);
                        listener.onItemsChanged(items);
                        notifyDataSetChanged();
                    }
                }
            });

            holder.getView().setAlpha(1f);
            holder.getView().setEnabled(true);

        } else {
            // Clearing the listeners is what blocks taps here. Dimming to 30% and disabling the
            // root view only mark the row as unavailable.
            itemHolder.addCounterView.setOnClickListener(null);
            itemHolder.subtractCounterView.setOnClickListener(null);
            holder.getView().setAlpha(0.3f);
            holder.getView().setEnabled(false);
        }
    }

    @Override
    protected void onBindErrorViewHolder(ErrorView errorView) {

    }

    @Override
    protected void onBindEmptyViewHolder(EmptyView emptyView) {

    }

    public void setListener(VoucherItemListener listener) {
        this.listener = listener;
    }

    /**
     * Only items with a count above zero are added, keyed by id, so counts of 2, 0 and 1 give two
     * entries. The loop reads the base adapter's getObjects(), not the items field.
     */
    public HashMap<String, String> getQuantityMap() {
        OfferItem.FieldMapBuilder builder = new OfferItem.FieldMapBuilder();

        for (VoucherItem item : getObjects()) {
            if (item.getCount() > 0) {
                builder.addItem(item.getId(), item.getCount());
            }
        }

        return builder.build();
    }

    public static class VoucherItemViewHolder extends ItemViewHolder {

        @BindView(R.id.voucher_item_name)
        protected TextView nameView;

        @BindView(R.id.voucher_item_description)
        protected TextView descriptionView;

        @BindView(R.id.voucher_item_extra_note)
        protected TextView extraNoteView;

        @BindView(R.id.voucher_item_price_container)
        protected View priceContainerView;

        @BindView(R.id.voucher_item_original_price)
        protected TextView originalPriceView;

        @BindView(R.id.voucher_item_promo_price)
        protected TextView promoPriceView;

        @BindView(R.id.voucher_item_add_counter)
        protected TextView addCounterView;

        @BindView(R.id.voucher_item_subtract_counter)
        protected TextView subtractCounterView;

        @BindView(R.id.voucher_item_counter)
        protected TextView counterView;

        public VoucherItemViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Called on every count change with the full item list, not only the item that changed.
     */
    public interface VoucherItemListener {
        void onItemsChanged(List<VoucherItem> items);
    }
}
