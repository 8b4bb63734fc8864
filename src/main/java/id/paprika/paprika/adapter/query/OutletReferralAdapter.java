/*
 * Shows the outlet referrals as a list, each with a logo, the outlet name and the submission date.
 * fetchData requests the referral list from the referral repository. It then reports the list, a
 * null list for no content, or the failure to the query listener. Each row is filled by
 * OutletReferralViewHolder.bind using the adapter's Glide RequestManager, and an empty result
 * shows a no-referral icon and text.
 */
package id.paprika.paprika.adapter.query;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import id.paprika.paprika.api.model.OutletReferral;
import id.paprika.paprika.api.model.PaprikaObjectInterface;
import id.paprika.paprika.api.model.result.Result;
import id.paprika.paprika.api.repository.OutletReferralRepository;
import id.paprika.paprika.helper.ItemViewHolder;
import id.paprika.paprika.view.EmptyView;
import id.paprika.paprika.view.ErrorView;
import id.paprika.paprika.view.LogoImageView;

import java.text.SimpleDateFormat;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class OutletReferralAdapter extends PaprikaApiRecyclerAdapter {
    /**
     * Glide request manager supplied by the caller and passed to every row's logo load.
     */
    private RequestManager requestManager;

    public OutletReferralAdapter(Context context, RequestManager requestManager) {
        super(context);
        this.requestManager = requestManager;
    }

    @Override
    public void fetchData(int pagePosition, int pageSize, final OnQueryFinishListener queryListener) {
        OutletReferralRepository repository = PaprikaApi.getRepository(OutletReferralRepository.class);
        // The paging arguments are not passed on: every request asks for the referral list as a
        // whole.
        Call<Result<List<OutletReferral>>> call = repository.getReferralOutlets();
        call.enqueue(new PaprikaSimpleCallback<List<OutletReferral>>() {
            @Override
            public void onSuccess(Call<Result<List<OutletReferral>>> call, Response<Result<List<OutletReferral>>> response, Result<List<OutletReferral>> result, List<OutletReferral> data) {
                queryListener.success(data);
            }

            @Override
            public void onNoContent(Call<Result<List<OutletReferral>>> call, Response<Result<List<OutletReferral>>> response) {
                // No content counts as success and is reported with a null list.
                queryListener.success(null);
            }

            @Override
            public void onFailure(Call<Result<List<OutletReferral>>> call, ApiError error) {
                // An API-reported error is passed on as an ApiError; any other failure below uses
                // the two-argument failed with false.
                queryListener.failed(error);
            }

            @Override
            public void onFailed(Call<Result<List<OutletReferral>>> call, Throwable exception) {
                queryListener.failed(exception, false);
            }
        });
    }

    @Override
    public ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return new OutletReferralViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_outlet_referral, parent, false));
    }

    @Override
    public void onBindItemViewHolder(ItemViewHolder holder, PaprikaObjectInterface object, int position) {
        bindReferral(holder, (OutletReferral) object, position);
    }

    public void bindReferral(ItemViewHolder holder, OutletReferral referral, final int position) {
        // The cast relies on onCreateItemViewHolder, which only ever creates
        // OutletReferralViewHolder.
        OutletReferralViewHolder offerHistoryHolder = (OutletReferralViewHolder) holder;
        offerHistoryHolder.bind(getContext(), requestManager, referral);
    }

    @Override
    protected void onBindErrorViewHolder(ErrorView errorView) {

    }

    @Override
    protected void onBindEmptyViewHolder(EmptyView emptyView) {
        emptyView.setIcon(R.drawable.empty_outlet_icon);
        emptyView.setHeader(getContext().getString(R.string.no_outlet_referral));
        emptyView.setMessage(getContext().getString(R.string.no_outlet_referral_msg));
    }

    /**
     * An inner class rather than a static one, so bind can read the adapter's context for the
     * locale.
     */
    protected class OutletReferralViewHolder extends ItemViewHolder {
        @BindView(R.id.outlet_referral_logo) LogoImageView logoView;
        @BindView(R.id.outlet_referral_name) TextView nameView;
        @BindView(R.id.outlet_referral_created_at) TextView detailView;

        public OutletReferralViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bind(Context context, RequestManager requestManager, OutletReferral referral) {
            // The logo view receives a null first argument together with the outlet name; what it
            // draws from them is decided inside LogoImageView.
            logoView.load(requestManager, null, referral.getOutletName());
            nameView.setText(referral.getOutletName());

            // Day, short month and four-digit year in the locale of the adapter's context, placed
            // into the submitted_on string as its argument.
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy", PaprikaApplication.getContextLocale(OutletReferralAdapter.this.getContext()));
            // getCreatedAt must be non-null, since SimpleDateFormat.format cannot format a null
            // date.
            detailView.setText(context.getString(R.string.submitted_on, dateFormat.format(referral.getCreatedAt())));
        }
    }
}
