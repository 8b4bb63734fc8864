/*
 * Fills a paged list of the signed-in user's transactions. fetchData asks the transaction
 * repository for one page and reports the outcome to the base adapter's query listener.
 * onCreateItemViewHolder inflates a row, and onBindItemViewHolder has TransactionViewHolder.bind
 * draw it before wiring the tap handlers. Picture and name taps go through the base adapter's item
 * listener, and cancel taps go through the listener given to setCancelClickListener. Rows are
 * recycled, so every visibility, alpha, detail row and listener is set again on each bind rather
 * than kept from an earlier transaction.
 */
package id.paprika.paprika.adapter.query;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.RequestManager;

import id.paprika.paprika.PaprikaApplication;
import id.paprika.paprika.R;
import id.paprika.paprika.api.PaprikaApi;
import id.paprika.paprika.api.PaprikaApiRecyclerAdapter;
import id.paprika.paprika.api.PaprikaSimpleCallback;
import id.paprika.paprika.api.exception.ApiError;
import id.paprika.paprika.api.model.Transaction;
import id.paprika.paprika.api.model.TransactionViewDetail;
import id.paprika.paprika.api.model.User;
import id.paprika.paprika.api.model.result.Result;
import id.paprika.paprika.api.repository.TransactionRepository;
import id.paprika.paprika.helper.ItemViewHolder;
import id.paprika.paprika.helper.TextFormatter;
import id.paprika.paprika.helper.TimeUtils;
import id.paprika.paprika.view.EmptyView;
import id.paprika.paprika.view.ErrorView;
import id.paprika.paprika.view.LogoImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class TransactionsAdapter extends PaprikaApiRecyclerAdapter<Transaction> {

    /**
     * Glide request manager that is passed through to bind for loading outlet, outlet group and
     * user images.
     */
    private RequestManager requestManager;
    private OnItemClickListener<Transaction> itemClickListener;
    private TransactionListener transactionListener;
    /**
     * Sent as the filter argument of getTransactions on every page request.
     */
    private String type;

    public TransactionsAdapter(Context context, RequestManager requestManager) {
        super(context);
        this.requestManager = requestManager;
    }

    @Override
    public void fetchData(int offset, int limit, final OnQueryFinishListener listener) {
        if (User.getCurrentUser() != null) {
            Call<Result<List<Transaction>>> call = PaprikaApi.getRepository(TransactionRepository.class)
                    .getTransactions(offset,limit, type);
            calls.add(call);

            call.enqueue(new PaprikaSimpleCallback<List<Transaction>>() {
                @Override
                public void onSuccess(Call<Result<List<Transaction>>> call, Response<Result<List<Transaction>>> response,
                                      Result<List<Transaction>> result, List<Transaction> list) {
                    // Each outcome maps to one listener call. A body list is passed through and a
                    // no-content response becomes success(null). An ApiError becomes
                    // failed(error), and a transport throwable becomes failed(t, false).
                    listener.success(list);
                }

                @Override
                public void onNoContent(Call call, Response response) {
                    listener.success(null);
                }

                @Override
                public void onFailure(Call call, ApiError error) {
                    listener.failed(error);
                }

                @Override
                public void onFailed(Call call, Throwable t) {
                    listener.failed(t, false);
                }

                @Override
                public void onCanceled(Call call, Throwable t) {
                    // Runs the base callback's handling first, then reports failed(t, true) so the
                    // listener can tell a canceled request from a failed one.
                    super.onCanceled(call, t);
                    listener.failed(t, true);
                }
            });

        } else {
            listener.success(null);
        }
    }

    @Override
    public ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return new TransactionViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_transaction, parent, false));
    }

    @Override
    public void onBindItemViewHolder(final ItemViewHolder firstHolder, final Transaction transaction, int position) {
        // The cast holds because onCreateItemViewHolder in this adapter only ever creates
        // TransactionViewHolder instances.
        final TransactionViewHolder holder = (TransactionViewHolder) firstHolder;
        holder.bind(getContext(), requestManager, transaction, transactionListener);

        // Picture and name open the item only for transactions with an outlet.
        // getItemClickListener() is called without a null check, so it must return a listener by
        // the time of the tap.
        if (transaction.getOutlet() != null) {

            holder.pictureView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getItemClickListener().onItemClick(transaction);
                }
            });

            holder.usernameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getItemClickListener().onItemClick(transaction);
                }
            });

        } else {

            // Empty handlers replace any that a recycled holder still carries from an outlet row,
            // so tapping a row without an outlet does nothing.
            holder.pictureView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });

            holder.usernameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
        }
// Cancel taps go to the listener set by setCancelClickListener, not to getItemClickListener() used
// for picture and name taps. That listener must be set before a cancelable row is tapped.
holder.cancelTransactionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemClickListener.onItemClick(transaction);
            }
        });
    }

    @Override
    protected void onBindErrorViewHolder(ErrorView errorView) {

    }

    @Override
    protected void onBindEmptyViewHolder(EmptyView emptyView) {
        emptyView.setIcon(R.drawable.empty_transaction_icon);
        emptyView.setHeader(getContext().getString(R.string.no_transactions));
        emptyView.setMessage(getContext().getString(R.string.no_transactions_msg));

        if (User.getCurrentUser() == null) {
            emptyView.setLink(getContext().getString(R.string.login));
            emptyView.setLinkAction(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Routes the login tap to the base adapter's empty-state listener.
                    getEmptyClickListener().onEmptyClick();
                }
            });
        } else {
            emptyView.setShowLink(false);
        }
    }

    /**
     * Rows that are already bound read this field when tapped, so replacing the listener also
     * changes what their cancel taps reach.
     */
    public void setCancelClickListener(OnItemClickListener<Transaction> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setTransactionListener(TransactionListener transactionListener) {
        this.transactionListener = transactionListener;
    }



    protected static class TransactionViewHolder extends ItemViewHolder {

        @BindView(R.id.transaction_picture)
        protected LogoImageView pictureView;

        @BindView(R.id.transaction_username)
        protected TextView usernameView;

        @BindView(R.id.transaction_date)
        protected TextView dateView;

        @BindView(R.id.transaction_type_container)
        protected View typeContainerView;

        @BindView(R.id.transaction_type)
        protected TextView typeView;

        @BindView(R.id.transaction_details_container)
        protected TableLayout transactionDetailsContainer;

        @BindView(R.id.transaction_cancel_transaction)
        protected TextView cancelTransactionView;


        @BindView(R.id.transaction_post_container)
        protected View postContainer;

        @BindView(R.id.transaction_review_moods)
        protected RecyclerView moodsView;

        public TransactionViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        /**
         * The avatar and title follow a set precedence: an outlet first, then an outlet group.
         * Only when both are null is the counterpart user used, which is fromUser for income and
         * toUser otherwise, and that user must then be non-null.
         */
        public void bind(Context context, RequestManager requestManager, Transaction transaction, TransactionListener transactionListener) {
            if (transaction.getOutlet() != null) {
                transaction.getOutlet().loadLogo(requestManager, pictureView);
                usernameView.setText(transaction.getOutlet().getName());

            } else if (transaction.getOutletGroup() != null) {
                // An outlet group loads its logo into the LogoImageView's inner image view and
                // needs the context. An outlet is handed the LogoImageView itself.
                transaction.getOutletGroup().loadLogo(context, requestManager, pictureView.getImageView());
                usernameView.setText(transaction.getOutletGroup().getName());

            } else {
                if (transaction.isIncome()) {
                    pictureView.load(requestManager, transaction.getFromUser().getImageThumbnail(),
                            transaction.getFromUser().getFullName());
                    usernameView.setText(transaction.getFromUser().getFullName());
                } else {
                    pictureView.load(requestManager, transaction.getToUser().getImageThumbnail(),
                            transaction.getToUser().getFullName());
                    usernameView.setText(transaction.getToUser().getFullName());
                }
            }

            dateView.setText(formatDate(context, transaction.getCreatedAt()));

            // The type is compared after trimming and lower-casing, so " Redeem " shows the
            // localized pay string. Any other value is shown as sent, with its words capitalized,
            // and a null type hides the whole type container.
            if (transaction.getTransactionType() != null) {
                typeContainerView.setVisibility(View.VISIBLE);
                if (transaction.getTransactionType().trim().toLowerCase().equals("redeem")) {
                    typeView.setText(
                            TextFormatter.capitalizeWords(context.getString(R.string.transaction_type_pay)));
                } else {
                    typeView.setText(TextFormatter.capitalizeWords(transaction.getTransactionType()));
                }
            } else {
                typeContainerView.setVisibility(View.GONE);
            }
            // Alpha and detail rows are rebuilt on every bind, so a recycled row keeps no dimming
            // or table rows from the transaction it showed before.
            applyStatusAlpha(transaction);
            bindDetails(context, transaction);

            if (transaction.isCancelable()){
                cancelTransactionView.setVisibility(View.VISIBLE);

            }else {
                cancelTransactionView.setVisibility(View.GONE);
            }

            postContainer.setVisibility(View.GONE);
        }

        /**
         * A timestamp that TimeUtils.isRecentTimestamp accepts is shown as elapsed time, taken
         * from the absolute distance to now. Otherwise a distance under one minute gives the
         * just-now string, and anything else gives a weekday, day, month and year in the app's
         * locale. The recency check runs first, so the one-minute branch only applies to dates it
         * rejects.
         */
        private String formatDate(Context context, Date date) {
            Long remaining = Math.abs(TimeUtils.remainingMillis(date.getTime()));

            boolean displayRemaining = TimeUtils.isRecentTimestamp(date, true);

            if (displayRemaining) {
                return TimeUtils.formatTimeAgo(context, remaining);
            } else if (remaining < TimeUtils.ONE_MINUTE) {
                return context.getString(R.string.just_now);
            } else {
                SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy",
                        PaprikaApplication.getContextLocale(context));
                return dateFormat.format(date);
            }
        }

        private void bindDetails(final Context context, Transaction transaction) {
            // Without this clearing step, each rebind would append this transaction's rows below
            // those of earlier transactions shown in the same holder.
            transactionDetailsContainer.removeAllViews();
            if (transaction.getDetails() != null) {
                for (TransactionViewDetail detail : transaction.getDetails()) {
                    // Each detail builds its own row against the container. The click listener
                    // passed in is empty, so tapping a detail row does nothing here.
                    View row = detail.getTableRow(context, LayoutInflater.from(context),
                            transactionDetailsContainer, true, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                        }
                    });
                    transactionDetailsContainer.addView(row);
                }
            }
        }

        private void applyStatusAlpha(Transaction transaction) {

            // Canceled, expired and rejected transactions all dim the row to 30% opacity. Every
            // other row is set back to full opacity, which undoes dimming left on a recycled view.
            if (transaction.isCanceled()) {
                getView().setAlpha(0.3f);
            }
            else if (transaction.isExpired()) {
                getView().setAlpha(0.3f);
            }
            else if (transaction.isRejected()) {
                getView().setAlpha(0.3f);
            }
            else {
                getView().setAlpha(1f);
            }
        }
    }

    public interface TransactionListener {

    }

}
