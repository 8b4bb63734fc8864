/*
 * Lets a signed-in user pay a BPJS bill: they pick the Kesehatan or Ketenagakerjaan radio option,
 * type a number (with suggestions from their past transactions) and choose a payment period, and
 * the app then sends a transaction check and, on success, opens the payment method screen.
 * onCreate wires the listeners, starts two history requests and builds both period lists.
 * updateAdapters is the one place that swaps adapters for the chosen type and resets the period. A
 * RESULT_OK from the payment screen is passed back to this screen's caller and closes this screen.
 */
package id.paprika.paprika;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import id.paprika.paprika.adapter.query.AutoCompleteAdapter;
import id.paprika.paprika.api.PaprikaApi;
import id.paprika.paprika.api.PaprikaSimpleCallback;
import id.paprika.paprika.api.exception.ApiError;
import id.paprika.paprika.api.model.AutoCompleteObject;
import id.paprika.paprika.api.model.ProductHistory;
import id.paprika.paprika.api.model.TransactionConfirmation;
import id.paprika.paprika.api.model.result.Result;
import id.paprika.paprika.api.repository.ProductRepository;
import id.paprika.paprika.api.repository.TransactionRepository;
import id.paprika.paprika.base.BaseActivity;
import id.paprika.paprika.helper.ExtrasBuilder;
import id.paprika.paprika.helper.TextFormatter;
import id.paprika.paprika.service.Analytics;
import id.paprika.paprika.view.CustomAutoCompleteTextView;
import id.paprika.paprika.view.PaprikaTextInputLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class BPJSActivity extends BaseActivity {
	@BindView(R.id.bpjs_types) protected RadioGroup bpjsTypes;
	@BindView(R.id.bpjs_kesehatan) protected RadioButton bpjsKesehatanView;
	@BindView(R.id.bpjs_ketenagakerjaan) protected RadioButton bpjsKetenagakerjaanView;
	@BindView(R.id.bpjs_input_layout) protected PaprikaTextInputLayout inputLayoutView;
	@BindView(R.id.bpjs_input) protected CustomAutoCompleteTextView inputView;
	@BindView(R.id.bpjs_period_input_layout) protected PaprikaTextInputLayout periodLayoutView;
	@BindView(R.id.bpjs_period_input) protected CustomAutoCompleteTextView periodView;
	@BindView(R.id.bpjs_next) protected Button nextButtonView;

	/**
	 * Sent as paymentPeriod on submit. It is set by updateAdapters, which first runs during
	 * onCreate through setupPeriodAdapter, and by drop-down picks, so it is non-null by the time
	 * the button can be pressed.
	 */
	private AutoCompleteObject selectedPeriod;
	/**
	 * Number suggestions for each type stay null until that type's history request succeeds.
	 * periodAdapter holds 1 to 12 months, while shortPeriodAdapter holds only 1, 3, 6 and 12.
	 */
	private AutoCompleteAdapter kesehatanAdapter;
	private AutoCompleteAdapter ketenagakerjaanAdapter;
	private AutoCompleteAdapter periodAdapter;
	private AutoCompleteAdapter shortPeriodAdapter;

	/**
	 * Passed to the payment method screen and matched again in onActivityResult to recognise its
	 * result.
	 */
	private int requestCode = 12;
	/**
	 * Reported as Source on every screen analytics event; it stays null when neither the extra nor
	 * the deeplink applies.
	 */
	private String sourceName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bpjs);
		ButterKnife.bind(this);

		setReturnToMainOnBack(true);

		addCanTouchWhenShowKeyboardView(nextButtonView);
		addCanTouchWhenShowKeyboardView(bpjsTypes);

		setupToolbar();
		showDefaultToolbar();
		setToolbarTitle(getString(R.string.home_menu_bpjs));
		showBackButton();

		// Get source from extras or deeplink
		Uri uri = getIntent().getData();
		// An explicit source extra wins over the deeplink, and the deeplink is only recognised for
		// scheme paprika with host bpjskesehatan.
		if (getIntent().hasExtra("source"))
			sourceName = getIntent().getStringExtra("source");
		else if (uri != null && uri.getScheme().equals("paprika") && uri.getHost().equals("bpjskesehatan"))
			sourceName = getString(R.string.track_property_product_source_deeplink);

		nextButtonView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				submit();
			}
		});

		inputView.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Clears the empty-input error set by submit as soon as the user edits the number.
				inputLayoutView.setErrorEnabled(false);
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		periodView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				AutoCompleteObject object = (AutoCompleteObject) parent.getItemAtPosition(position);
				// Null items are ignored, so selectedPeriod keeps its last value.
				if (object != null) {
					selectedPeriod = object;
				}
			}
		});

		bpjsTypes.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int i) {
				// Any change of type swaps both adapters and resets the period to one month.
				updateAdapters();
			}
		});

		// The history requests are enqueued asynchronously, so their responses arrive after
		// setupPeriodAdapter has already built the period lists and can call updateAdapters
		// safely.
		loadProductHistory();
		setupPeriodAdapter();
	}

	/**
	 * Checks in order: with no user it opens the onboarding dialog; with an empty number it shows
	 * an inline error and focuses the field; otherwise it sends a transaction check for the typed
	 * number.
	 */
	private void submit() {
		if (getCurrentUser() == null) {
			showDialogWithOnboarding(this, getString(R.string.login_to_continue), getString(R.string.track_property_onboarding_source_product_bpjs));
		} else if (inputView.getText().toString().isEmpty()) {
			inputLayoutView.setErrorEnabled(true);
			inputLayoutView.setError(getString(R.string.error_empty_input));
			inputView.requestFocus();
		} else {
			showMessageRes(R.string.loading);

			// The type comes from the Kesehatan radio alone; anything else, including no
			// selection, is treated as Ketenagakerjaan.
			String productType = bpjsKesehatanView.isChecked() ? "bpjs_kesehatan" : "bpjs_ketenagakerjaan";
			final String ppCode = TextFormatter.buildPpCode(productType, inputView.getText().toString());
			// paymentPeriod carries the period code, for example "3" for the "3 Bulan" entry, or
			// "1" if the user never picked one.
			final HashMap<String, Object> additionalDetails = new ExtrasBuilder()
					.put("paymentPeriod", selectedPeriod.getCode()).toRequestMap();

			PaprikaApi.getProductTransactionRepository(TransactionRepository.class)
					.checkProductTransaction(ppCode, null, null, additionalDetails)
					.enqueue(new PaprikaSimpleCallback<TransactionConfirmation>() {
						@Override
						public void onSuccess(Call<Result<TransactionConfirmation>> call, Response<Result<TransactionConfirmation>> response, Result<TransactionConfirmation> body, TransactionConfirmation transaction) {
							HashMap<String, Object> customProperties = new HashMap<String, Object>();
							customProperties.put(
									"Product Type",
									bpjsKesehatanView.isChecked()
											? getString(R.string.track_property_show_payment_methods_product_type_bpjs_kesehatan)
											: getString(R.string.track_property_show_payment_methods_product_type_bpjs_ketenagakerjaan));
							ProductPaymentMethodActivity.startWithExtras(BPJSActivity.this, requestCode, getString(R.string.track_property_show_payment_methods_source_bpjs), ppCode, transaction, additionalDetails, customProperties);
						}

						@Override
						public void onNoContent(Call call, Response response) {
							// No content, an API error and a network failure all hide the loading
							// message; the last two also show the error.
							hideLoading();
						}

						@Override
						public void onFailure(Call call, ApiError error) {
							hideLoading();
							showApiError(error);
						}

						@Override
						public void onFailed(Call call, Throwable throwable) {
							hideLoading();
							showThrowableError(throwable);
						}
					});
		}
	}

	/**
	 * Each history response calls this with its own type, so it fills only that type's suggestion
	 * adapter and leaves updateAdapters to attach whichever adapter matches the current radio.
	 * Setting the listeners again on a later call replaces them rather than adding more.
	 */
	private void setupInputAdapter(List<ProductHistory> histories, String type) {
		if (type.equals("bpjs_kesehatan")) {
			kesehatanAdapter = new AutoCompleteAdapter(this, AutoCompleteObject.convertTransactionHistoryToAutoCompleteObject(histories), true);
		} else {
			ketenagakerjaanAdapter = new AutoCompleteAdapter(this, AutoCompleteObject.convertTransactionHistoryToAutoCompleteObject(histories), true);
		}
		updateAdapters();

		// Clicking the field, or focusing it while logged in, opens the suggestion list without
		// waiting for typed text.
		inputView.setThreshold(0);
		inputView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				inputView.showDropDown();
			}
		});
		inputView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus && isLoggedIn()) inputView.showDropDown();
			}
		});
	}

	/**
	 * Opens the keyboard on the number field, then, for a signed-in user only, fetches history for
	 * both types at once. Empty, error and failure responses are ignored and leave that type
	 * without suggestions.
	 */
	private void loadProductHistory() {
		showKeyboard(inputView);
		if (getCurrentUser() != null) {
			ProductRepository repository = PaprikaApi.getRepository(ProductRepository.class);
			repository.getProductHistory("bpjs_kesehatan").enqueue(new PaprikaSimpleCallback<List<ProductHistory>>() {
				@Override
				public void onSuccess(Call<Result<List<ProductHistory>>> call, Response<Result<List<ProductHistory>>> response, Result<List<ProductHistory>> body, List<ProductHistory> productHistories) {
					setupInputAdapter(productHistories, "bpjs_kesehatan");
				}

				@Override
				public void onNoContent(Call call, Response response) {
				}

				@Override
				public void onFailure(Call call, ApiError error) {
				}

				@Override
				public void onFailed(Call call, Throwable throwable) {
				}
			});
			repository.getProductHistory("bpjs_ketenagakerjaan").enqueue(new PaprikaSimpleCallback<List<ProductHistory>>() {
				@Override
				public void onSuccess(Call<Result<List<ProductHistory>>> call, Response<Result<List<ProductHistory>>> response, Result<List<ProductHistory>> body, List<ProductHistory> productHistories) {
					setupInputAdapter(productHistories, "bpjs_ketenagakerjaan");
				}

				@Override
				public void onNoContent(Call call, Response response) {
				}

				@Override
				public void onFailure(Call call, ApiError error) {
				}

				@Override
				public void onFailed(Call call, Throwable throwable) {
				}
			});
		}
	}

	private void setupPeriodAdapter() {
		// Full list for Kesehatan: labels "1 Bulan" to "12 Bulan" with codes "1" to "12".
		List<AutoCompleteObject> compleadapter = new ArrayList<>();
		for (int i = 1; i <= 12; i++) {
			compleadapter.add(new AutoCompleteObject(i + " Bulan", null, String.valueOf(i)));
		}

		// Shorter list used for Ketenagakerjaan.
		List<AutoCompleteObject> shortadapter = new ArrayList<>();
		shortadapter.add(new AutoCompleteObject("1 Bulan", null, String.valueOf(1)));
		shortadapter.add(new AutoCompleteObject("3 Bulan", null, String.valueOf(3)));
		shortadapter.add(new AutoCompleteObject("6 Bulan", null, String.valueOf(6)));
		shortadapter.add(new AutoCompleteObject("12 Bulan", null, String.valueOf(12)));

		// Both period adapters get a transformer that turns every string into an empty one.
		periodAdapter = new AutoCompleteAdapter(
				this,
				compleadapter,
				true,
				new AutoCompleteAdapter.TextTransformer() {
					@Override
					public String transform(String s) {
						return "";
					}
				}
		);

		shortPeriodAdapter = new AutoCompleteAdapter(
				this,
				shortadapter,
				true,
				new AutoCompleteAdapter.TextTransformer() {
					@Override
					public String transform(String s) {
						return "";
					}
				}
		);

		updateAdapters();

		periodView.setThreshold(0);
		// With a null key listener the period field cannot be edited from the keyboard, so its
		// value only comes from the drop-down.
		periodView.setKeyListener(null);
		periodView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				periodView.showDropDown();
			}
		});
		periodView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus && isLoggedIn()) periodView.showDropDown();
			}
		});
	}

	/**
	 * Runs on a type change, after each history response and once from setupPeriodAdapter. It
	 * always resets the period to one month first, so a period picked earlier is replaced on each
	 * call. It then attaches the number and period adapters for the checked type and writes the
	 * period's value into the field. With no type checked, the adapters and the field text are
	 * left as they are.
	 */
	private void updateAdapters() {
		selectedPeriod = new AutoCompleteObject("1 Bulan", null, String.valueOf(1));

		if (bpjsKesehatanView.isChecked()) {
			inputView.setAdapter(kesehatanAdapter);
			periodView.setAdapter(periodAdapter);
			periodView.setText(selectedPeriod.getValue());
		} else if (bpjsKetenagakerjaanView.isChecked()) {
			inputView.setAdapter(ketenagakerjaanAdapter);
			periodView.setAdapter(shortPeriodAdapter);
			periodView.setText(selectedPeriod.getValue());
		}

		showKeyboard(inputView);
		// The number field is refiltered only once an adapter is attached, so text typed before
		// history arrives filters the list when it loads.
		if (inputView.getAdapter() != null) inputView.refilter();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a success from the payment screen, matched by request code, is forwarded; any other
		// result leaves the user here to try again.
		if (requestCode == this.requestCode && resultCode == Activity.RESULT_OK) {
			setResult(Activity.RESULT_OK);
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Logs the screen event on every resume, including the return from the payment screen.
		initLayout();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		removeCanTouchWhenShowKeyboardView(nextButtonView);
	}

	@Override
	public void initLayout() {
		HashMap<String, Object> properties = new HashMap<>();
		properties.put("Source", sourceName);
		// Sends the BPJS screen event with the source captured in onCreate.
		Analytics.logEventWithProperties(getString(R.string.track_screen_product_bpjs), properties, getAnalyticsType());
	}
}
