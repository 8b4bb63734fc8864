/*
 * Recycler adapter that shows a fixed list of ProductOperator objects as item_product_operator
 * rows, each with a Glide-loaded logo and a name. fetchData hands the list given to the
 * constructor straight to the parent's query callback, and a row click passes its operator to the
 * parent's item click listener. The adapter enables the parent's hide-if-empty setting.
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
import id.paprika.paprika.api.model.ProductOperator;
import id.paprika.paprika.helper.ItemViewHolder;
import id.paprika.paprika.view.EmptyView;
import id.paprika.paprika.view.ErrorView;

import java.util.List;

public class ProductOperatorAdapter extends PaprikaApiRecyclerAdapter {
	
	private String title;
	private List<ProductOperator> operators;
	
	public ProductOperatorAdapter(Context context, String title, List<ProductOperator> operators) {
		super(context);
		this.title = title;
		this.operators = operators;
		// An empty operator list makes the adapter hide instead of showing an empty view, which is
		// why the empty hook below does nothing.
		setHideIfEmpty(true);
	}
	
	@Override
	public void fetchData(int page, int perPage, OnQueryFinishListener callback) {
		// Every request gets the whole list, whatever page and perPage ask for, and no call is
		// made.
		callback.success(operators);
	}
	
	@Override
	protected void onBindErrorViewHolder(ErrorView holder) {}
	
	@Override
	protected void onBindEmptyViewHolder(EmptyView holder) {}
	
	@Override
	public ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
		return new ProductOperatorViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_product_operator, parent, false));
	}
	
	@Override
	public void onBindItemViewHolder(ItemViewHolder holder, PaprikaObjectInterface object, int position) {
		ProductOperator operator = (ProductOperator) object;
		bindOperator(holder, operator, position);
	}
	
	public void bindOperator(final ItemViewHolder holder, final ProductOperator operator, int position) {
		((ProductOperatorViewHolder) holder).bind(getContext(), operator);
		holder.setOnItemClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				getItemClickListener().onItemClick(operator);
			}
		});
	}
	
	/**
	 * An inner class, so each holder keeps a reference to its adapter.
	 */
	protected class ProductOperatorViewHolder extends ItemViewHolder {
		@BindView(R.id.operator_logo)
		protected ImageView logoView;
		
		@BindView(R.id.operator_name)
		protected TextView nameView;
		
		public ProductOperatorViewHolder(View itemView) {
			super(itemView);
			ButterKnife.bind(this, itemView);
		}
		
		public void bind(Context context, ProductOperator operator) {
			// Glide is tied to the given context, so the load follows that context's lifecycle.
			Glide.with(context)
					.load(operator.getLogoUrl())
					.into(logoView);
			nameView.setText(operator.getName());
		}
		
	}
}
