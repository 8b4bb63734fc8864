/*
 * Collects a four-digit PIN from a ten-key keypad and sends it with the voucher id to claim an
 * offer. The outlet and voucher details arrive as intent extras built by start, which opens the
 * screen for a result with request code 101. Each key press adds the key's tag to pin and
 * refreshes four indicator dots, and the fourth digit sends the claim. On success the current user
 * is refreshed before a success dialog appears. On failure the PIN is cleared so it can be entered
 * again, and each outcome is logged as an analytics event.
 */
package id.paprika.paprika;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;

import id.paprika.paprika.api.PaprikaApi;
import id.paprika.paprika.api.exception.ApiError;
import id.paprika.paprika.api.model.Banner;
import id.paprika.paprika.api.model.PurchasedOffer;
import id.paprika.paprika.api.model.Transaction;
import id.paprika.paprika.api.model.User;
import id.paprika.paprika.api.model.result.TransactionResult;
import id.paprika.paprika.api.repository.VoucherRepository;
import id.paprika.paprika.base.BaseActivity;
import id.paprika.paprika.service.Analytics;
import id.paprika.paprika.view.LogoImageView;
import id.paprika.paprika.view.TransactionSuccessDialog;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Response;

/**
 * An activity for claiming an offer in the app.
 * This activity will display a PIN screen for the user.
 */

public class ClaimOfferActivity extends BaseActivity {

  @BindView(R.id.claim_offer_indicator)
  LinearLayout indicatorLayout;
  @BindView(R.id.button_delete)
  View deleteView;
  /**
   * All ten keypad buttons share one click listener. The digit that gets added comes from each
   * button's view tag, not from its place in this array.
   */
  private int[] buttonIds = new int[]{
      R.id.button_0, R.id.button_1,
      R.id.button_2, R.id.button_3,
      R.id.button_4, R.id.button_5,
      R.id.button_6, R.id.button_7,
      R.id.button_8, R.id.button_9};

  @BindView(R.id.claim_offer_banner_name)
  TextView voucherNameView;
  @BindView(R.id.claim_offer_outlet_logo)
  LogoImageView outletLogoView;
  @BindView(R.id.claim_offer_close)
  View closeView;

  /**
   * The digits entered so far, between zero and four characters long. It is emptied after a failed
   * claim.
   */
  private String pin = "";
  private String outletLogo;
  private String outletName;
  private String voucherId;
  private String voucherName;
  /**
   * Sent with every analytics event through buildAnalyticsProperties.
   */
  private String source;

  public static void start(Activity activity, Banner banner, PurchasedOffer voucher, String source) {
    Intent intent = createIntent(activity, banner, voucher, source);
    activity.startActivityForResult(intent, 101);
  }

  /**
   * The logo, outlet name and voucher name are all taken from the banner. Only the voucher id
   * comes from the purchased offer.
   */
  private static Intent createIntent(Context context, Banner banner, PurchasedOffer voucher, String source) {
    Intent intent = new Intent(context, ClaimOfferActivity.class);
    intent.putExtra("outletLogo", banner.getLogoUrl());
    intent.putExtra("outletName", banner.getBy());
    intent.putExtra("voucherId", voucher.getId());
    intent.putExtra("voucherName", banner.getName());
    intent.putExtra("source", source);
    return intent;
  }

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_claim_offer);
    ButterKnife.bind(this);

    closeView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onBackPressed();
      }
    });

    if (getIntent() != null) {
      outletLogo = getIntent().getStringExtra("outletLogo");
      outletName = getIntent().getStringExtra("outletName");
      voucherId = getIntent().getStringExtra("voucherId");
      voucherName = getIntent().getStringExtra("voucherName");
      source = getIntent().getStringExtra("source");
    } else {
      onBackPressed();
    }

    // The outlet logo is loaded only for a logged-in user. The voucher name below is shown either
    // way.
    if (isLoggedIn()) {
      outletLogoView.load(Glide.with(this), outletLogo, outletName);
    }

    voucherNameView.setText(voucherName);

    // Must run before any call to updatePinIndicators, which expects exactly four children at
    // indexes 0 to 3.
    showPinIndicators();

    View.OnClickListener onClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Once four digits are entered, further key presses are ignored until delete or resetPin
        // shortens the PIN. For example, pin "12" plus a key tagged 7 becomes "127" and fills
        // three dots.
        if (pin.length() < 4) {
          pin += v.getTag();
          updatePinIndicators(pin.length());

          // The claim is sent at the moment the fourth digit is added; there is no separate submit
          // button.
          if (pin.length() == 4) {
            claimVoucher(voucherId, pin);
          }
        }
      }
    };

    for (int id : buttonIds) {
      findViewById(id).setOnClickListener(onClickListener);
    }

    deleteView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Removes the last digit, so "127" becomes "12". Pressing delete with an empty PIN does
        // nothing.
        if (!pin.isEmpty()) {
          pin = pin.substring(0, (pin.length() - 1));
          updatePinIndicators(pin.length());
        }
      }
    });
  }

  /**
   * Claim the voucher with a PIN.
   *
   * @param voucherId The ID of the voucher being claimed.
   * @param pin The PIN of the voucher being claimed.
   */
  private void claimVoucher(String voucherId, String pin) {
    // The loading message is hidden again in every callback branch below.
    showMessageRes(R.string.loading);
    Call<TransactionResult> call = PaprikaApi.getRepository(VoucherRepository.class).claimOffer(voucherId, pin);
    call.enqueue(new ApiCallback<TransactionResult, Transaction>() {
      @Override
      public void onSuccess(Call<TransactionResult> call, Response<TransactionResult> response, TransactionResult result, Transaction data) {
        handleClaimResponse(call, response, result, data);
      }

      public void handleClaimResponse(Call<TransactionResult> call, Response<TransactionResult> response, final TransactionResult result, final Transaction data) {
        hideLoading();
        // The success dialog waits until the user information has been refreshed. The success
        // analytics event below is logged right away, without waiting for that refresh.
        getCurrentUser().updateUserInformation(new User.OnFetchUserCallback() {
          @Override
          public void onSuccess(final User user) {
            onClaimSuccess(source, result, data);
          }
        });
        Analytics.logEventWithProperties(getString(R.string.track_event_claim_offer_success), buildAnalyticsProperties(), Analytics.Type.MIXPANEL);
      }

      @Override
      public void onNoContent(Call<TransactionResult> call, Response<TransactionResult> response) {
        hideLoading();
      }

      @Override
      public void onFailure(Call<TransactionResult> call, ApiError error) {
        hideLoading();
        // Without this reset the PIN would stay at four digits, and the length check would reject
        // every further key press.
        resetPin();
        showApiError(error);

        HashMap<String, Object> properties = buildAnalyticsProperties();
        properties.put("Message", getErrorMessage(error));
        Analytics.logEventWithProperties(getString(R.string.track_event_claim_offer_fail), properties, Analytics.Type.MIXPANEL);
      }

      @Override
      public void onFailed(Call<TransactionResult> call, Throwable t) {
        hideLoading();
        resetPin();
        showThrowableError(t);

        HashMap<String, Object> properties = buildAnalyticsProperties();
        properties.put("Message", getErrorMessage(t));
        Analytics.logEventWithProperties(getString(R.string.track_event_claim_offer_fail), properties, Analytics.Type.MIXPANEL);
      }
    });
  }

  /**
   * Show empty PIN indicator.
   */
  private void showPinIndicators() {
    // Adds four empty indicators with margin_12 on both sides, one for each PIN digit.
    for (int i = 0; i < 4; i++) {
      LinearLayout indicator = new LinearLayout(this);

      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
          LinearLayout.LayoutParams.WRAP_CONTENT,
          LinearLayout.LayoutParams.WRAP_CONTENT);
      params.gravity = Gravity.CENTER;
      params.leftMargin = getResources().getDimensionPixelSize(R.dimen.margin_12);
      params.rightMargin = getResources().getDimensionPixelSize(R.dimen.margin_12);

      indicator.setBackgroundResource(R.drawable.pin_indicator_empty);
      indicator.setLayoutParams(params);

      indicatorLayout.addView(indicator);
    }
  }

  /**
   * Visually resets the currently entered PIN.
   */
  private void resetPin() {
    pin = "";
    updatePinIndicators(pin.length());
  }

  /**
   * Update how many PIN indicators are filled.
   *
   * @param filledPin The number of filled indicators.
   */
  private void updatePinIndicators(int filledPin) {
    // For example, with filledPin 2, children 0 and 1 get the filled drawable and children 2 and 3
    // get the empty one.
    for (int i = 0; i < 4; i++) {
      if (i < filledPin) {
        indicatorLayout.getChildAt(i).setBackgroundResource(R.drawable.pin_indicator_filled);
      } else {
        indicatorLayout.getChildAt(i).setBackgroundResource(R.drawable.pin_indicator_empty);
      }
    }
  }

  /**
   * Callback when a voucher claiming succeed.
   *
   * @param result Callback from claiming the voucher.
   * @param data Callback data from claiming the voucher.
   */
  public void onClaimSuccess(final String source, final TransactionResult result,
      final Transaction data) {
    // Passes 2 to the dialog when the transaction is pending and 1 otherwise. Tapping the dialog's
    // action finishes this activity.
    new TransactionSuccessDialog(this, getString(R.string.offer_claimed),
        data.isPending() ? 2 : 1,
        new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            finish();
          }
        }).show();
  }

  @Override
  public void initLayout() {
    // Called from onResume, so the screen view is logged to every analytics type each time the
    // screen comes back.
    Analytics.logEventWithProperties(getString(R.string.track_screen_claim_offer), buildAnalyticsProperties(), Analytics.Type.ALL);
  }

  /**
   * Builds a new map on every call, so a caller can add a Message entry without changing any other
   * event's properties.
   */
  private HashMap<String, Object> buildAnalyticsProperties() {
    HashMap<String, Object> properties = new HashMap<>();
    properties.put("Source", source);
    properties.put("Offer", voucherName);
    return properties;
  }

  @Override
  protected void onResume() {
    super.onResume();
    initLayout();
  }
}
