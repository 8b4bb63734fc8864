/*
 * Shows a payment method's top-up instructions as expandable groups. Each TopUpInstruction becomes
 * a header row bound by TopUpInstructionViewHolder, and its step strings become numbered rows
 * bound by InstructionStepViewHolder. loadInstructions fetches the method detail asynchronously
 * through PaymentMethodRepository, refills the instructions list on success and reports every
 * outcome to the registered OnQueryLoadListeners. On failure the adapter either enters an error
 * state, when it has no rows, or keeps its rows and shows a dialog or a Snackbar. The Snackbar
 * path relies on onAttachedToRecyclerView having stored the RecyclerView and on an error click
 * listener being set.
 */
package id.paprika.paprika.adapter.query;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import id.paprika.paprika.R;
import id.paprika.paprika.api.PaprikaApi;
import id.paprika.paprika.api.PaprikaApiRecyclerAdapter;
import id.paprika.paprika.api.PaprikaSimpleCallback;
import id.paprika.paprika.api.exception.ApiError;
import id.paprika.paprika.api.model.PaymentMethod;
import id.paprika.paprika.api.model.TopUpInstruction;
import id.paprika.paprika.api.model.result.Result;
import id.paprika.paprika.api.repository.PaymentMethodRepository;
import id.paprika.paprika.helper.ErrorMessages;
import id.paprika.paprika.helper.TextFormatter;
import id.paprika.paprika.view.MessageDialog;
import id.paprika.paprika.view.ViewAttacher;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class TopUpInstructionAdapter extends ParentChildAdapter<TopUpInstructionAdapter.TopUpInstructionViewHolder, TopUpInstructionAdapter.InstructionStepViewHolder> {

    /**
     * Taken from the inherited a() in the constructor, then cleared and refilled in place on each
     * successful load; the failure handlers test it for emptiness to choose between the error
     * state and a transient message.
     */
    private List<TopUpInstruction> instructions;
    /**
     * Notified in registration order on loading, success and both kinds of failure; duplicates are
     * kept, so a listener added twice hears each event twice.
     */
    private List<PaprikaApiRecyclerAdapter.OnQueryLoadListener<TopUpInstruction>> queryLoadListeners;

    private boolean loading;
    private Context context;
    private boolean refreshing;
    private String paymentMethodId;
    private boolean error;
    private String errorMessage;
    // 0 for a connection failure, 1 for any other failure
    private int errorState;

    /**
     * Read by the Snackbar retry action in onFailed, which calls it without a null check, so it
     * must be set before that action can be tapped.
     */
    private PaprikaApiRecyclerAdapter.OnErrorClickListener errorClickListener;
    /**
     * Starts as a do-nothing listener so the forwarding callbacks built in the constructor can
     * call it without a null check.
     */
    private TopUpInstructionAdapter.InstructionActionListener instructionListener;
    /**
     * Only known after onAttachedToRecyclerView; onFailed anchors its Snackbar to it.
     */
    private RecyclerView recyclerView;

    public interface InstructionActionListener {
        void onExpand(int pos);

        void onCollapse(int pos);
    }

    public TopUpInstructionAdapter(Context context, String paymentMethodId) {
        super(new ArrayList<>());

        this.context = context;
        // The superclass is handed a fresh empty list while this field gets the list from a();
        // nothing is in it until loadInstructions succeeds.
        this.instructions = a();
        this.queryLoadListeners = new ArrayList<>();
        this.paymentMethodId = paymentMethodId;

        instructionListener = new TopUpInstructionAdapter.InstructionActionListener() {
            @Override
            public void onExpand(int pos) {

            }

            @Override
            public void onCollapse(int pos) {

            }
        };

        // The anonymous object's a(int) goes to onExpand and b(int) to onCollapse with the same
        // position, so whatever instructionListener holds receives each event.
        this.a(new com.a.a.b.a_2() {
            @Override
            public void a(int pos) {
                instructionListener.onExpand(pos);
            }

            @Override
            public void b(int pos) {
                instructionListener.onCollapse(pos);
            }
        });
    }

    /**
     * Marks the adapter as loading and tells listeners before the request is sent, so they can
     * show progress while the asynchronous call runs.
     */
    public void loadInstructions() {
        setLoading(true);

        for (PaprikaApiRecyclerAdapter.OnQueryLoadListener<TopUpInstruction> listener : queryLoadListeners) {
            listener.onLoading();
        }

        PaymentMethodRepository paymentMethodRepository = PaprikaApi.getRepository(PaymentMethodRepository.class);
        paymentMethodRepository.getPaymentMethodDetail(paymentMethodId)
                .enqueue(new PaprikaSimpleCallback<PaymentMethod>() {
                    @Override
                    public void onSuccess(Call<Result<PaymentMethod>> call, Response<Result<PaymentMethod>> response, Result<PaymentMethod> result, PaymentMethod object) {
                        // A null list from the server is treated as empty below.
                        final List<TopUpInstruction> instructions = object.getInstructions();

                        setError(false);

                        List<TopUpInstruction> newInstructions = instructions == null ? new ArrayList<>() : instructions;

                        // The old size must be read before clear(), which would make it 0. With 3
                        // old and 5 new instructions, c receives (0, 3) and b receives (0, 5).
                        int oldItemCount = TopUpInstructionAdapter.this.instructions.size();

                        TopUpInstructionAdapter.this.instructions.clear();

                        TopUpInstructionAdapter.this.c(0, oldItemCount);

                        // The fetched elements are copied into the existing list rather than
                        // replacing the reference, so the child binder, which reads this field by
                        // parent position, sees the new items.
                        TopUpInstructionAdapter.this.instructions.addAll(newInstructions);

                        TopUpInstructionAdapter.this.b(0, TopUpInstructionAdapter.this.instructions.size());

                        for (PaprikaApiRecyclerAdapter.OnQueryLoadListener<TopUpInstruction> listener : queryLoadListeners) {
                            // Listeners get the fetched list, or a fresh empty one, not the
                            // adapter's own list.
                            listener.onSuccess(newInstructions);
                        }

                        setLoading(false);
                        setRefreshing(false);
                    }

                    @Override
                    public void onNoContent(Call<Result<PaymentMethod>> call, Response<Result<PaymentMethod>> response) {
                        setError(false);

                        setLoading(false);
                        setRefreshing(false);
                    }

                    @Override
                    public void onFailure(Call<Result<PaymentMethod>> call, ApiError error) {
                        setLoading(false);

                        // With nothing on screen, the adapter shows its error state (state 1) and
                        // redraws everything. With rows already shown, it keeps them and reports
                        // the error in a dialog instead.
                        if (instructions.isEmpty()) {
                            setError(true);
                            setErrorMessage(ErrorMessages.getErrorMessage(getContext(), error));
                            setErrorState(1);
                            notifyDataSetChanged();
                        } else {
                            MessageDialog errorDialog = MessageDialog.create(getContext());
                            errorDialog.setMessage(ErrorMessages.getErrorMessage(getContext(), error));
                            errorDialog.show();
                        }

                        for (PaprikaApiRecyclerAdapter.OnQueryLoadListener<TopUpInstruction> listener : queryLoadListeners) {
                            // The cancelled flag is always false on this path.
                            listener.onFailure(error, false);
                        }
                    }

                    @Override
                    public void onFailed(Call<Result<PaymentMethod>> call, Throwable t) {
                        setLoading(false);

                        if (instructions.isEmpty()) {
                            setError(true);
                            setErrorMessage(ErrorMessages.getErrorMessage(getContext(), t));

                            // An IOException, which Retrofit raises for network problems, selects
                            // state 0; any other Throwable selects 1.
                            if (t instanceof IOException) {
                                setErrorState(0);
                            } else {
                                setErrorState(1);
                            }

                            notifyDataSetChanged();
                        } else {
                            // Existing rows stay visible. The Snackbar's retry action hands off to
                            // the error click listener, and the Snackbar needs recyclerView as its
                            // anchor.
                            Snackbar snackbar = Snackbar
                                    .make(recyclerView, ErrorMessages.getErrorMessage(getContext(), t), Snackbar.LENGTH_LONG)
                                    .setAction(getContext().getString(R.string.retry),
                                            new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    getErrorClickListener().onErrorClick();
                                                }
                                            }).setActionTextColor(ContextCompat.getColor(context, R.color.paprika_secondary_yellow));

                            // The Snackbar's own message view is found through the snackbar_text
                            // id so its text can be forced to white.
                            TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
                            textView.setTextColor(Color.WHITE);
                            snackbar.show();
                        }

                        for (PaprikaApiRecyclerAdapter.OnQueryLoadListener<TopUpInstruction> listener : queryLoadListeners) {
                            // Here the cancelled flag reflects whether the call was cancelled,
                            // unlike the API-error path.
                            listener.onFailure(t, call.isCanceled());
                        }
                    }
                });
    }

    public void addQueryLoadListener(PaprikaApiRecyclerAdapter.OnQueryLoadListener<TopUpInstruction> queryLoadListener) {
        queryLoadListeners.add(queryLoadListener);
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    public void setError(boolean error) {
        this.error = error;
    }

    public boolean getError() {
        return error;
    }

    public Context getContext() {
        return context;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setErrorState(int errorState) {
        this.errorState = errorState;
    }

    public PaprikaApiRecyclerAdapter.OnErrorClickListener getErrorClickListener() {
        return errorClickListener;
    }

    public void setErrorClickListener(PaprikaApiRecyclerAdapter.OnErrorClickListener errorClickListener) {
        this.errorClickListener = errorClickListener;
    }

    @Override
    public TopUpInstructionAdapter.TopUpInstructionViewHolder a(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_payment_method_instruction_header, parent, false);
        TopUpInstructionAdapter.TopUpInstructionViewHolder holder = new TopUpInstructionAdapter.TopUpInstructionViewHolder(getContext(), view);
        return holder;
    }

    /**
     * Header row for one TopUpInstruction: title, drop-down arrow and divider, with the text and
     * arrow colours and the arrow rotation switching between two looks.
     */
    public class TopUpInstructionViewHolder extends ViewAttacher {

        @BindView(R.id.payment_method_instruction)
        protected TextView menuCollectionView;
        @BindView(R.id.payment_method_instruction_drop_down)
        protected ImageView menuCollectionDropDown;
        @BindView(R.id.payment_method_instruction_container)
        protected View menuCollectionContainer;
        @BindView(R.id.divider)
        protected View divider;

        /**
         * Resolved once in the constructor so bind and each animation avoid repeated resource
         * lookups.
         */
        private int darkTextColor;
        private int highlightColor;

        public TopUpInstructionViewHolder(Context context, View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            darkTextColor = ContextCompat.getColor(context, R.color.paprika_dark_text_color);
            highlightColor = ContextCompat.getColor(context, R.color.highlighted);
        }

        /**
         * Sets the look directly, without animation, because rows are rebound when they scroll and
         * are recycled. Every property is set in both branches, so a recycled holder never keeps
         * the previous group's colours, rotation or divider.
         */
        public void bind(final TopUpInstruction instruction) {
            menuCollectionView.setVisibility(View.VISIBLE);
            menuCollectionView.setText(instruction.getMethod());

            // When the inherited b() is true: highlighted text and arrow, arrow turned 180
            // degrees, divider hidden. Otherwise: dark colour, arrow at 0 and divider shown.
            if (b()) {
                menuCollectionView.setTextColor(highlightColor);
                menuCollectionDropDown.setColorFilter(highlightColor);
                menuCollectionDropDown.setRotation(180);
                divider.setVisibility(View.GONE);
            } else {
                menuCollectionView.setTextColor(darkTextColor);
                menuCollectionDropDown.setColorFilter(darkTextColor);
                menuCollectionDropDown.setRotation(0);
                divider.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void b(boolean expand) {
            super.b(expand);

            // A new animator is made for each call. It animates packed ARGB ints, so the
            // ArgbEvaluator set below is needed to blend each channel; without it the ints would
            // be interpolated as plain numbers and pass through unrelated colours.
            ValueAnimator colorAnimation = new ValueAnimator();
            if (expand) {
                menuCollectionDropDown.animate().rotation(0).setDuration(500).start();
                colorAnimation.setIntValues(highlightColor, darkTextColor);
                // The divider switches at once rather than fading with the colours.
                divider.setVisibility(View.VISIBLE);
            } else {
                menuCollectionDropDown.animate().rotation(180).setDuration(500).start();
                colorAnimation.setIntValues(darkTextColor, highlightColor);
                divider.setVisibility(View.GONE);
            }
            colorAnimation.setEvaluator(new ArgbEvaluator());
            colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    // Text and arrow tint take the same frame value, so they stay in step.
                    menuCollectionView.setTextColor((Integer) animator.getAnimatedValue());
                    menuCollectionDropDown.setColorFilter((Integer) animator.getAnimatedValue());
                }
            });
            colorAnimation.setDuration(500);
            colorAnimation.start();
        }
    }

    @Override
    public InstructionStepViewHolder b(ViewGroup parent, int viewType) {
        return new InstructionStepViewHolder(
                LayoutInflater.from(getContext()).inflate(R.layout.item_payment_method_instruction, parent, false)
        );
    }

    /**
     * Row for one step string of an instruction, showing its position number and its text.
     */
    public class InstructionStepViewHolder extends com.a.a.a_2 {

        @BindView(R.id.instruction_number)
        protected TextView numberView;
        @BindView(R.id.instruction_name)
        protected TextView nameView;
        @BindView(R.id.instruction_container)
        protected View menuContainer;

        public InstructionStepViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bindStep(Context context, String step, boolean isLast) {
            menuContainer.setVisibility(View.VISIBLE);
            // The number is the inherited a() plus one, so a value of 0 shows "1. ".
            numberView.setText((a() + 1) + ". ");
            // Step text is passed through TextFormatter.fromHtml, so HTML markup in a step is
            // rendered rather than shown raw.
            nameView.setText(TextFormatter.fromHtml(step));
        }
    }

    @Override
    public void a(TopUpInstructionViewHolder parentViewHolder,
                  int parentPosition, com.a.a.a.a_2 parentList) {
        // instanceof also rejects a null holder, so a null holder is skipped rather than bound.
        if (parentViewHolder instanceof TopUpInstructionViewHolder) {
            // parentList must be a TopUpInstruction; any other item type would throw
            // ClassCastException here.
            TopUpInstruction instruction = (TopUpInstruction) parentList;
            ((TopUpInstructionViewHolder) parentViewHolder).bind(instruction);
        }
    }

    @Override
    public void a(InstructionStepViewHolder holder, int parentPosition, int childPosition, Object childList) {
        // Children are step strings. The parent instruction is looked up by parentPosition in
        // instructions, so that list must match the groups the parent class shows.
        String instruction = (String) childList;
        TopUpInstruction parentList = instructions.get(parentPosition);
        // isLast compares the first index of the string with the last index, so a repeated step
        // counts by its first occurrence: for steps [A, B, A] the final A has indexOf 0, not 2,
        // and gets isLast false.
        boolean isLast = parentList.getSteps().indexOf(instruction) == parentList.getSteps().size() - 1;
        holder.bindStep(context, instruction, isLast);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Stored so onFailed can use it as the Snackbar anchor.
        this.recyclerView = recyclerView;
    }
}
