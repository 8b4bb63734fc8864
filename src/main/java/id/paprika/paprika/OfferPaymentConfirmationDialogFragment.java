/*
 * Dialog that shows a transaction's total and optional note, then ends its host activity with
 * RESULT_OK. onCreate reads the voucher name and a Transaction from the arguments. onViewCreated
 * binds the views, fills them from the transaction and starts a refresh of the current user. The
 * OK button calls the listener and dismisses, and when the view is torn down the host activity
 * gets RESULT_OK and is finished. show and onDismiss share the showing flag, so a second show is
 * ignored while the dialog is up.
 */
package id.paprika.paprika;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TableRow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import id.paprika.paprika.api.model.Transaction;
import id.paprika.paprika.api.model.User;
import id.paprika.paprika.helper.DisplayUtils;
import id.paprika.paprika.helper.TextFormatter;
import id.paprika.paprika.service.Analytics;

import java.util.HashMap;
import java.util.Map;

public class OfferPaymentConfirmationDialogFragment extends DialogFragment {
    @BindView(R.id.offer_payment_confirmation_paid)
    protected View paidView;
    @BindView(R.id.offer_payment_confirmation_item_name)
    protected TextView itemNameView;
    @BindView(R.id.offer_payment_confirmation_item_price)
    protected TextView itemPriceView;
    @BindView(R.id.offer_payment_confirmation_payment_method_container)
    protected TableRow paymentMethodContainer;
    @BindView(R.id.offer_payment_confirmation_payment_method)
    protected TextView paymentMethodView;
    @BindView(R.id.offer_payment_confirmation_payment_amount)
    protected TextView paymentAmountView;
    @BindView(R.id.offer_payment_confirmation_total)
    protected TextView totalView;
    @BindView(R.id.offer_payment_confirmation_note_container)
    protected View noteContainer;
    @BindView(R.id.offer_payment_confirmation_note)
    protected TextView noteView;
    @BindView(R.id.offer_payment_confirmation_ok)
    protected View okButton;

    /**
     * Set in show and cleared in onDismiss, so the fragment is not added twice.
     */
    private boolean showing;
    private Unbinder unbinder;
    private Transaction transaction;
    private String voucherName;
    private User user;
    private OnConfirmListener listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The arguments must carry a Parcelable under "transaction", because onViewCreated reads
        // it without a null check.
        if (getArguments() != null) {
            voucherName = getArguments()
                    .getString("voucherName");
            transaction = getArguments()
                    .getParcelable("transaction");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setCancelable(true);

        // Inflated into the given container and hosted by the window that onCreateDialog prepares.
        View root = inflater.inflate(R.layout.dialog_offer_payment_confirmation, container);

        return root;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // requestWindowFeature has to run before the dialog gets its content, which is why it is
        // done here. The transparent background leaves only the layout's own background visible.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.getWindow().setBackgroundDrawable(
                ContextCompat.getDrawable(getContext(), R.color.transparent)
        );

        return dialog;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        unbinder = ButterKnife.bind(this, view);

        // onConfirm runs before dismiss, while the dialog is still attached. A null listener
        // is skipped.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onConfirm();
                }
                dismiss();
            }
        });

        // Only the total and the note are filled from the transaction. The other bound views keep
        // what the layout gives them.
        totalView.setText(TextFormatter
                .formatRupiah(transaction.getPaymentAmount())
        );

        // A null note hides the whole row. Any non-null note, even an empty one, is shown and
        // parsed as HTML.
        if (transaction.getNote() != null) {
            noteContainer.setVisibility(View.VISIBLE);
            noteView.setText(TextFormatter.fromHtml(transaction.getNote()));
        } else {
            noteContainer.setVisibility(View.GONE);
        }

        // The cached current user is kept first, then replaced by the fetched one if the refresh
        // succeeds.
        user = User.getCurrentUser();
        user.updateUserInformation(new User.OnFetchUserCallback() {
            @Override
            public void onSuccess(User user) {
                OfferPaymentConfirmationDialogFragment.this.user = user;
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Unbinding first clears the bound fields before the host activity is finished.
        if (unbinder != null) {
            unbinder.unbind();
        }

        // Tearing down the view, which any dismissal does whether from OK or cancel, reports
        // RESULT_OK and finishes the host activity.
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();

        super.onDestroyView();
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Repeated show calls do nothing while showing is true.
        if (!showing) {
            super.show(manager, tag);
            showing = true;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        showing = false;
    }

    @Override
    public void onStart() {
        super.onStart();

        // The width comes from DisplayUtils and the height wraps the content. This is done in
        // onStart because the dialog's window exists by then.
        Window window = getDialog().getWindow();
        window.setLayout(
                DisplayUtils.getDialogWidth(getContext()),
                ViewGroup.LayoutParams.WRAP_CONTENT
        );

        // Logged on each start, so a dialog that becomes visible again logs the event again.
        trackInstructionScreen();
    }

    public void trackInstructionScreen() {
        Map<String, Object> eventProperties = new HashMap<>();
        eventProperties.put("Offer", voucherName);

        Analytics.logEventWithProperties(
                getString(R.string.track_screen_claim_instruction),
                eventProperties,
                Analytics.Type.ALL
        );
    }

    /**
     * Lets the host react to the OK button before the dialog is dismissed.
     */
    public interface OnConfirmListener {
        void onConfirm();
    }
}
