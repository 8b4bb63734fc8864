/*
 * Shows the paged offer history of one voucher as a list. fetchData asks the voucher repository
 * for one page and records the call in the base adapter's calls list. It then maps each callback
 * outcome onto the query listener the base adapter passes in. onBindItemViewHolder casts each
 * bound object to OfferHistory and fills an OfferHistoryViewHolder with the item name, the payment
 * method, the Rupiah price and a date that is shown as relative text when recent. An empty result
 * shows a no-transactions icon and text.
 */
package id.paprika.paprika.adapter.query;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import id.paprika.paprika.PaprikaApplication;
import id.paprika.paprika.R;
import id.paprika.paprika.api.PaprikaApi;
import id.paprika.paprika.api.PaprikaApiRecyclerAdapter;
import id.paprika.paprika.api.PaprikaSimpleCallback;
import id.paprika.paprika.api.exception.ApiError;
import id.paprika.paprika.api.model.OfferHistory;
import id.paprika.paprika.api.model.PaprikaObjectInterface;
import id.paprika.paprika.api.model.result.Result;
import id.paprika.paprika.api.repository.VoucherRepository;
import id.paprika.paprika.helper.ItemViewHolder;
import id.paprika.paprika.helper.TextFormatter;
import id.paprika.paprika.helper.TimeUtils;
import id.paprika.paprika.view.EmptyView;
import id.paprika.paprika.view.ErrorView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class OfferHistoryAdapter extends PaprikaApiRecyclerAdapter {
    /**
     * Voucher whose history is requested; it is fixed at construction and sent with every page
     * request.
     */
    private String voucherId;

    public OfferHistoryAdapter(Context context, String voucherId) {
        super(context);
        this.voucherId = voucherId;
    }

    @Override
    public void fetchData(int pagePosition, int pageSize, final OnQueryFinishListener queryListener) {
        VoucherRepository repository = PaprikaApi.getRepository(VoucherRepository.class);
        // pagePosition and pageSize pass straight to the repository, so each page is cut by the
        // server.
        Call<Result<List<OfferHistory>>> call = repository.getOfferHistories(voucherId, pagePosition, pageSize);
        // Recorded in the base adapter's calls list before it is enqueued.
        calls.add(call);
        call.enqueue(new PaprikaSimpleCallback<List<OfferHistory>>() {
            @Override
            public void onSuccess(Call<Result<List<OfferHistory>>> call, Response<Result<List<OfferHistory>>> response, Result<List<OfferHistory>> result, List<OfferHistory> data) {
                queryListener.success(data);
            }

            @Override
            public void onNoContent(Call<Result<List<OfferHistory>>> call, Response<Result<List<OfferHistory>>> response) {
                // A no-content response still counts as success and is reported with a null list.
                queryListener.success(null);
            }

            @Override
            public void onFailure(Call<Result<List<OfferHistory>>> call, ApiError error) {
                // An error that the API itself returned is passed on as an ApiError.
                queryListener.failed(error);
            }

            @Override
            public void onFailed(Call<Result<List<OfferHistory>>> call, Throwable exception) {
                // Other failures use the two-argument failed with false, while a cancelled call
                // below passes true, so the listener can tell the two apart.
                queryListener.failed(exception, false);
            }

            @Override
            public void onCanceled(Call<Result<List<OfferHistory>>> call, Throwable cause) {
                // The inherited cancel handling runs first, and only then does the listener hear
                // of the cancellation.
                super.onCanceled(call, cause);
                queryListener.failed(cause, true);
            }
        });
    }

    @Override
    public ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return new OfferHistoryViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_offer_history, parent, false));
    }

    @Override
    public void onBindItemViewHolder(ItemViewHolder holder, PaprikaObjectInterface object, int position) {
        bindOfferHistory(holder, (OfferHistory) object, position);
    }

    public void bindOfferHistory(ItemViewHolder holder, OfferHistory offerHistory, final int position) {
        // The cast holds because onCreateItemViewHolder only ever builds OfferHistoryViewHolder.
        OfferHistoryViewHolder offerHistoryHolder = (OfferHistoryViewHolder) holder;
        offerHistoryHolder.priceView.setTextColor(ContextCompat.getColor(getContext(), R.color.paprika_point_out));
        // getPaymentMethod must not be null here, since equals is called on it directly; the price
        // text comes from the item's price formatted as Rupiah.
        if (offerHistory.getPaymentMethod().equals("paprika_point")) {
            offerHistoryHolder.priceView.setText(TextFormatter.formatRupiah(offerHistory.getItem().getPrice()));
        } else {
            offerHistoryHolder.priceView.setText(TextFormatter.formatRupiah(offerHistory.getItem().getPrice()));
        }

        offerHistoryHolder.dateView.setText(formatDate(offerHistory.getCreatedAt()));
        offerHistoryHolder.itemNameView.setText(offerHistory.getItem().getName());
        offerHistoryHolder.paymentMethodView.setText(offerHistory.getPaymentMethod());
    }

    @Override
    protected void onBindErrorViewHolder(ErrorView errorView) {

    }

    @Override
    protected void onBindEmptyViewHolder(EmptyView emptyView) {
        emptyView.setIcon(R.drawable.empty_transaction_icon);
        emptyView.setHeader(getContext().getString(R.string.no_transactions));
        emptyView.setMessage(getContext().getString(R.string.no_transactions_msg));
    }

    /**
     * Row holder whose four text views are filled by ButterKnife.bind through the matching
     * ViewBinding class. Being static, it holds no reference to the adapter.
     */
    public static class OfferHistoryViewHolder extends ItemViewHolder {
        @BindView(R.id.offer_history_item_name) protected TextView itemNameView;
        @BindView(R.id.offer_history_payment_method) protected TextView paymentMethodView;
        @BindView(R.id.offer_history_price) protected TextView priceView;
        @BindView(R.id.offer_history_date) protected TextView dateView;

        public OfferHistoryViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Picks the text for a created-at date. The distance to now is taken as an absolute value, so
     * a date just past and a date just ahead are treated alike. A date that TimeUtils counts as
     * recent gets time-ago text built from that distance. Otherwise a distance under one minute
     * gives the just-now string, and anything else is formatted as a full date in the context's
     * locale.
     */
    private String formatDate(Date date) {
        Long timestampDiff = Math.abs(TimeUtils.remainingMillis(date.getTime()));
        if (TimeUtils.isRecentTimestamp(date, true)) {
            return TimeUtils.formatTimeAgo(getContext(), timestampDiff);
        }

        if (timestampDiff < TimeUtils.ONE_MINUTE) {
            return getContext().getString(R.string.just_now);
        }

        // The pattern gives a short weekday, a two-digit day, a short month name and a four-digit
        // year, in that order.
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy", PaprikaApplication.getContextLocale(getContext()));
        return dateFormat.format(date);
    }
}
