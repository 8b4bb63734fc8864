/*
 * Shows the transfer instructions for one payment method. start passes the method as a Parcelable
 * extra; onCreate reads it, fills the toolbar title and bank logo, and loadInstructions creates a
 * TopUpInstructionAdapter for the method's id. The adapter's load listener switches between the
 * list and a LoadingView for the loading, content and error states. Each resume logs an analytics
 * event named after the method.
 */
package id.paprika.paprika;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;

import id.paprika.paprika.adapter.query.TopUpInstructionAdapter;
import id.paprika.paprika.api.PaprikaApiRecyclerAdapter;
import id.paprika.paprika.api.model.PaymentMethod;
import id.paprika.paprika.api.model.TopUpInstruction;
import id.paprika.paprika.base.BaseActivity;
import id.paprika.paprika.helper.BottomSpacingDecoration;
import id.paprika.paprika.helper.ErrorMessages;
import id.paprika.paprika.service.Analytics;
import id.paprika.paprika.view.LoadingView;

import java.util.HashMap;
import java.util.List;

public class BankTransferActivity extends BaseActivity {
	/**
	 * onCreate uses paymentMethod with no null check, so the screen has to be started with the
	 * paymentMethod extra that this method sets.
	 */
	public static void start(Context context, PaymentMethod paymentMethod) {
		Intent intent = new Intent(context, BankTransferActivity.class);
		intent.putExtra("paymentMethod", paymentMethod);
		context.startActivity(intent);
	}

	@BindView(R.id.loading_view) protected LoadingView loadingView;
	@BindView(R.id.items_list) protected RecyclerView recyclerView;
	@BindView(R.id.bank_transfer_bank_logo) protected ImageView bankLogo;

	private PaymentMethod paymentMethod;
	private TopUpInstructionAdapter instructionAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bank_transfer);
		ButterKnife.bind(this);

		if (getIntent() != null) paymentMethod = getIntent().getParcelableExtra("paymentMethod");

		setupToolbar();
		showDefaultToolbar();
		showBackButton();
		setToolbarTitle(paymentMethod.getName());
		Glide.with(this).load(paymentMethod.getLogoUrl()).into(bankLogo);

		loadingView.reset();
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		recyclerView.addItemDecoration(new BottomSpacingDecoration(1, this));

		loadInstructions();
	}

	/**
	 * Keeps an adapter that loaded without error. Only when there is no adapter yet, or the last
	 * load failed, does it build a new one, register fresh listeners and start loading, so a retry
	 * from either error control starts over from the beginning.
	 */
	public void loadInstructions() {
		if (instructionAdapter == null || instructionAdapter.getError()) {
			instructionAdapter = new TopUpInstructionAdapter(this, paymentMethod.getId());
			instructionAdapter.setErrorClickListener(new PaprikaApiRecyclerAdapter.OnErrorClickListener() {
				@Override
				public void onErrorClick() {
					loadInstructions();
				}
			});
			instructionAdapter.addQueryLoadListener(new PaprikaApiRecyclerAdapter.OnQueryLoadListener<TopUpInstruction>() {
				@Override
				public void onLoading() {
					// Hides the list and shows the loading state while a request is running.
					if (recyclerView != null && loadingView != null) {
						recyclerView.setVisibility(View.GONE);
						loadingView.reset();
					}
				}

				@Override
				public void onSuccess(List<TopUpInstruction> items) {
					if (recyclerView != null && loadingView != null) {
						recyclerView.setVisibility(View.VISIBLE);
						loadingView.showContent();
					}
				}

				@Override
				public void onFailure(Throwable throwable, boolean isPaginationCall) {
					// Only a failure of the first page replaces the screen with an error and a
					// retry; a failed pagination request leaves the items already shown in place.
					if (!isPaginationCall) {
						loadingView.showError(ErrorMessages.getErrorMessage(BankTransferActivity.this, throwable), 1);
						loadingView.setErrorClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								loadInstructions();
							}
						});
					}
				}
			});
			recyclerView.setAdapter(instructionAdapter);
			instructionAdapter.loadInstructions();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		initLayout();
	}

	@Override
	public void initLayout() {
		HashMap<String, Object> customProperties = new HashMap<>();
		// Falls back to the method's type when it has no name.
		customProperties.put("Payment Method", paymentMethod.getName() != null ? paymentMethod.getName() : paymentMethod.getType());
		Analytics.logEventWithProperties(getString(R.string.track_screen_top_up_payment_method), customProperties, getAnalyticsType());
	}
}
