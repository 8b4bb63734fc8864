/*
 * Lists selectable top-up amounts from a fixed list given at construction. Each row shows the
 * amount formatted as Rupiah, plus a badge when the amount is marked popular. Tapping a row passes
 * that TopUpAmount to the adapter's item click listener.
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
import id.paprika.paprika.api.model.TopUpAmount;
import id.paprika.paprika.helper.ItemViewHolder;
import id.paprika.paprika.helper.TextFormatter;
import id.paprika.paprika.view.EmptyView;
import id.paprika.paprika.view.ErrorView;

import java.util.List;

public class TopUpAmountAdapter extends PaprikaApiRecyclerAdapter {

  private List<TopUpAmount> amounts;

  public TopUpAmountAdapter(Context context, List<TopUpAmount> amounts) {
    super(context);

    this.amounts = amounts;
  }

  @Override
  public void fetchData(int page, int pageSize, OnQueryFinishListener listener) {
    // The whole list is delivered at once, and page and pageSize are not used.
    listener.success(amounts);
  }

  @Override
  public ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
    View v = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.item_topup_amount, parent, false);

    return new TopUpAmountViewHolder(v);
  }

  @Override
  protected void onBindErrorViewHolder(ErrorView errorViewHolder) {

  }

  @Override
  protected void onBindEmptyViewHolder(EmptyView emptyViewHolder) {

  }

  @Override
  public void onBindItemViewHolder(ItemViewHolder viewHolder, PaprikaObjectInterface object,
      int position) {
    bindAmount(viewHolder, (TopUpAmount) object, position);
  }

  public void bindAmount(ItemViewHolder holder, final TopUpAmount amount,
      int position) {
    TopUpAmountViewHolder amountViewHolder = (TopUpAmountViewHolder) holder;

    // The amount is formatted by TextFormatter.formatRupiah before display.
    amountViewHolder.amountView.setText(TextFormatter.formatRupiah(amount.getAmount()));

    // Visibility is set in both branches so a recycled holder never keeps a badge from an earlier
    // popular row.
    if (amount.isPopular()) {
      amountViewHolder.popularBadgeView.setVisibility(View.VISIBLE);
    } else {
      amountViewHolder.popularBadgeView.setVisibility(View.GONE);
    }

    amountViewHolder.setOnItemClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // The amount is captured, so each row reports its own TopUpAmount.
        getItemClickListener().onItemClick(amount);
      }
    });
  }

  /**
   * Static, so the holder keeps no reference to the adapter. bindAmount reads its fields directly
   * because they are package-private.
   */
  static class TopUpAmountViewHolder extends ItemViewHolder {

    @BindView(R.id.top_up_amount_text)
    TextView amountView;
    @BindView(R.id.top_up_amount_popular_badge)
    TextView popularBadgeView;

    TopUpAmountViewHolder(View itemView) {
      super(itemView);

      ButterKnife.bind(this, itemView);
    }
  }
}
