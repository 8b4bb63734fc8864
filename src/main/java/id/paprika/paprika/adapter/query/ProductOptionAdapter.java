/*
 * Lists the purchasable options of one product in one city and reports each fetch outcome to a
 * callback the screen can plug in. fetchData requests the whole option list from ProductRepository
 * and keeps the Call in the inherited calls list. On each outcome it notifies the query listener
 * and also calls showOptions or showMessage on the callback. ProductOptionViewHolder renders a row
 * as the name and an optional HTML description. It then shows either a dimmed sold-out state or
 * the price, plus at most one extra line: a struck-through original price or a cashback note. Row
 * taps go to the inherited item click listener with the bound option.
 */
package id.paprika.paprika.adapter.query;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import id.paprika.paprika.ApiCallback;
import id.paprika.paprika.R;
import id.paprika.paprika.api.PaprikaApi;
import id.paprika.paprika.api.PaprikaApiRecyclerAdapter;
import id.paprika.paprika.api.exception.ApiError;
import id.paprika.paprika.api.model.PaprikaObjectInterface;
import id.paprika.paprika.api.model.ProductOption;
import id.paprika.paprika.api.model.result.ProductOptionResult;
import id.paprika.paprika.api.model.result.Result;
import id.paprika.paprika.api.repository.ProductRepository;
import id.paprika.paprika.helper.ErrorMessages;
import id.paprika.paprika.helper.ItemViewHolder;
import id.paprika.paprika.helper.TextFormatter;
import id.paprika.paprika.view.EmptyView;
import id.paprika.paprika.view.ErrorView;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class ProductOptionAdapter extends PaprikaApiRecyclerAdapter {
	private String productId;
	private String cityId;
	private ProductOptionCallback callback;

	public ProductOptionAdapter(Context context, String productId, String cityId) {
		super(context);
		this.cityId = cityId;
		this.productId = productId;
	}

	/**
	 * skip and limit are not passed to the request, so every call asks for the full list for
	 * productId and cityId.
	 */
	@Override
	public void fetchData(int skip, int limit, final OnQueryFinishListener listener) {
		Call<ProductOptionResult> call = PaprikaApi.getRepository(ProductRepository.class).getProductOptions(productId, cityId);
		// Kept in the inherited calls list together with the adapter's other requests.
		calls.add(call);
		call.enqueue(new ApiCallback() {
			@Override
			public void onSuccess(Call call, Response response, Result result, Object data) {
				// The callback hands over raw types; this casts them to the typed result and
				// option list before delegating.
				handleProductOptions(call, response, (ProductOptionResult) result, (List) data);
			}

			public void handleProductOptions(Call<ProductOptionResult> call, Response<ProductOptionResult> response, ProductOptionResult productOptionResult, List<ProductOption> data) {
				// The listener gets the list first, then the callback gets the same list plus the
				// logo URL carried on the result.
				listener.success(data);
				getCallback().showOptions(data, ProductOptionAdapter.this, productOptionResult.getLogoUrl());
			}

			@Override
			public void onNoContent(Call call, Response response) {
				// On a no-content reply the callback receives null for both the list and the logo
				// before the listener is told, the reverse of the success order.
				getCallback().showOptions(null, ProductOptionAdapter.this, null);
				listener.success(null);
			}

			@Override
			public void onFailure(Call call, ApiError apiError) {
				// ErrorMessages turns the ApiError into a message for the adapter's context. The
				// callback shows it, and the listener then receives the raw error.
				getCallback().showMessage(ErrorMessages.getErrorMessage(ProductOptionAdapter.this.getContext(), apiError), ProductOptionAdapter.this);
				listener.failed(apiError);
			}

			@Override
			public void onFailed(Call call, Throwable t) {
				getCallback().showMessage(ErrorMessages.getErrorMessage(ProductOptionAdapter.this.getContext(), t), ProductOptionAdapter.this);
				// call.isCanceled() is forwarded so the listener can tell a cancelled request from
				// other transport failures.
				listener.failed(t, call.isCanceled());
			}
		});
	}

	@Override
	protected void onBindErrorViewHolder(ErrorView errorView) {
		errorView.setIcon(R.drawable.error_other_icon);
		errorView.setMessage(getContext().getString(R.string.error_other_short));
	}

	@Override
	protected void onBindEmptyViewHolder(EmptyView emptyView) {
		emptyView.setIcon(R.drawable.empty_product_option_icon);
		emptyView.setHeader(getContext().getString(R.string.empty_product_option_message));
	}

	/**
	 * Receives fetch results for display. showOptions is called with a null list and a null logo
	 * URL when the server has no content.
	 */
	public interface ProductOptionCallback {
		void showOptions(List<ProductOption> productOption, ProductOptionAdapter adapter, String logoUrl);
		void showMessage(String message, ProductOptionAdapter adapter);
	}

	/**
	 * Creates a do-nothing callback on first use when none is set, so fetchData can call
	 * getCallback() without null checks. After setCallback(null), the next call builds a new no-op
	 * callback.
	 */
	public ProductOptionCallback getCallback() {
		if (callback == null) {
			callback = new ProductOptionCallback() {
				@Override
				public void showOptions(List<ProductOption> productOption, ProductOptionAdapter adapter, String logoUrl) {

				}

				@Override
				public void showMessage(String message, ProductOptionAdapter adapter) {

				}
			};
		}

		return callback;
	}

	public void setCallback(ProductOptionCallback callback) {
		this.callback = callback;
	}

	@Override
	public ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_product_option, parent, false);
		ProductOptionViewHolder viewHolder = new ProductOptionViewHolder(view);
		return viewHolder;
	}

	@Override
	public void onBindItemViewHolder(ItemViewHolder viewHolder, PaprikaObjectInterface item, int position) {
		final ProductOption productOption = (ProductOption) item;
		bindProductOption(viewHolder, productOption, position);
	}

	/**
	 * The holder must come from onCreateItemViewHolder, or the cast fails. The click listener is
	 * replaced on every bind, so a recycled row always reports the option it currently shows.
	 */
	public void bindProductOption(ItemViewHolder itemViewHolder, final ProductOption productOption, int position) {
		ProductOptionViewHolder viewHolder = (ProductOptionViewHolder) itemViewHolder;
		viewHolder.showOption(getContext(), productOption, position);
		itemViewHolder.setOnItemClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getItemClickListener().onItemClick(productOption);
			}
		});
	}

	/**
	 * Inner, not static, so showOption can reach the adapter's getContext for the cashback string.
	 */
	protected class ProductOptionViewHolder extends ItemViewHolder {
		@BindView(R.id.product_option_value) TextView valueView;
		@BindView(R.id.product_option_description) TextView descriptionView;
		@BindView(R.id.product_option_price) TextView priceView;
		@BindView(R.id.product_option_discount) TextView discountView;
		@BindView(R.id.product_option_cashback) TextView cashbackView;
		@BindView(R.id.product_option_price_container) View priceContainer;
		@BindView(R.id.product_option_out_of_stock) View outOfStockView;
		@BindView(R.id.product_option_chevron) View chevronView;

		public ProductOptionViewHolder(View itemView) {
			super(itemView);
			ButterKnife.bind(this, itemView);
		}

		/**
		 * Holders are recycled, so every alpha and visibility touched in either branch is set
		 * again on each call instead of relying on defaults.
		 */
		public void showOption(final Context context, final ProductOption productOption, final int position) {
			valueView.setText(productOption.getName());

			if (productOption.getDescription() != null) {
				descriptionView.setText(TextFormatter.fromHtml(productOption.getDescription()));
				descriptionView.setVisibility(View.VISIBLE);
			} else {
				descriptionView.setVisibility(View.GONE);
			}

			// A sold-out row dims its name, chevron and description to 30% opacity, shows the
			// out-of-stock label, and hides the price block and cashback.
			if (productOption.isSoldOut()) {
				valueView.setAlpha(0.3f);
				chevronView.setAlpha(0.3f);
				descriptionView.setAlpha(0.3f);
				outOfStockView.setVisibility(View.VISIBLE);
				priceContainer.setVisibility(View.GONE);
				cashbackView.setVisibility(View.GONE);
			} else {
				valueView.setAlpha(1f);
				chevronView.setAlpha(1f);
				descriptionView.setAlpha(1f);
				outOfStockView.setVisibility(View.GONE);
				priceContainer.setVisibility(View.VISIBLE);
				// Both optional lines are hidden first, so a recycled row never keeps a discount
				// or cashback from an earlier option.
				discountView.setVisibility(View.GONE);
				cashbackView.setVisibility(View.GONE);

				// The original price takes priority over cashback. With originalPrice 50000 and
				// cashback 5000, only the struck-through 50000 appears. Cashback shows only when
				// originalPrice is 0 or less.
				if (productOption.getOriginalPrice() > 0) {
					discountView.setVisibility(View.VISIBLE);
					SpannableString spannableString = new SpannableString(TextFormatter.formatRupiah(productOption.getOriginalPrice()));
					// The strikethrough spans the whole formatted string, from index 0 to its
					// length.
					spannableString.setSpan(new StrikethroughSpan(), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					discountView.setText(spannableString, TextView.BufferType.SPANNABLE);
					discountView.setTextColor(ContextCompat.getColor(context, R.color.muted));
				} else if (productOption.getCashback() > 0) {
					cashbackView.setVisibility(View.VISIBLE);
					cashbackView.setText(ProductOptionAdapter.this.getContext().getString(R.string.product_option_cashback_format, TextFormatter.formatRupiah(productOption.getCashback())));
				}

				priceView.setText(TextFormatter.formatRupiah(productOption.getPrice()));

			}

			// The row itself is disabled when sold out. view is the item view held by
			// ItemViewHolder.
			view.setEnabled(!productOption.isSoldOut());
		}
	}
}
