/*
 * Describes one labelled row of transaction details, parcels it field by field, and builds the
 * matching TableRow for a TableLayout. The row carries a value, an optional image, style flags,
 * promo-code and credit-card markers, help text and an optional input. getTableRow inflates
 * item_transaction_detail and fills label and value. It then applies image, promo-code, input,
 * bold, highlight and help handling in that order, each step showing or hiding views, so later
 * steps can hide or restyle what earlier ones set. A non-null inputName makes the row an input,
 * and isInputValid decides whether that input gets a red border.
 */
package id.paprika.paprika.api.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.TextViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import id.paprika.paprika.R;
import id.paprika.paprika.helper.FontHelper;
import id.paprika.paprika.helper.TextFormatter;
import id.paprika.paprika.helper.ViewUtils;
import id.paprika.paprika.view.MessageDialog;

public class TransactionViewDetail extends PaprikaObject implements Parcelable {
    private String label;
    private String value;
    private String imageUrl;
    private boolean highlight;
    private boolean bold;
    private boolean isPromoCode;
    private boolean isCreditCard;
    private boolean showInPaymentMethods;
    private String help;
    /**
     * A non-null inputName is what marks the row as an input, see isInput. inputType only changes
     * how that input is checked and formatted.
     */
    private String inputName;
    private String inputType;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public boolean isHighlight() {
        return highlight;
    }

    public void setHighlight(boolean highlight) {
        this.highlight = highlight;
    }

    public boolean isBold() {
        return bold;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public boolean isPromoCode() {
        return isPromoCode;
    }

    public void setIsPromoCode(boolean isPromoCode) {
        this.isPromoCode = isPromoCode;
    }

    public boolean isCreditCard() {
        return isCreditCard;
    }

    public void setIsCreditCard(boolean isCreditCard) {
        this.isCreditCard = isCreditCard;
    }

    public boolean isShowInPaymentMethods() {
        return showInPaymentMethods;
    }

    public void setShowInPaymentMethods(boolean showInPaymentMethods) {
        this.showInPaymentMethods = showInPaymentMethods;
    }

    public String getHelp() {
        return help;
    }

    public void setHelp(String help) {
        this.help = help;
    }

    /**
     * Never returns null: a missing type reads as empty text, so callers can call equals on it
     * directly. writeToParcel goes through this getter, so a null inputType comes back from a
     * Parcel as an empty string.
     */
    public String getInputType() {
        return inputType != null ? inputType : "";
    }

    public void setInputType(String inputType) {
        this.inputType = inputType;
    }

    public String getInputName() {
        return inputName;
    }

    public void setInputName(String inputName) {
        this.inputName = inputName;
    }

    public boolean isInput() {
        return inputName != null;
    }

    /**
     * True for any row that is not an input. An input is valid only if its value is non-null,
     * non-empty and, when inputType is number, not the exact text 0. The null check comes first,
     * so the later equals and isEmpty calls never run on null. Example: with inputName set and
     * inputType number, value 0 gives false and value 150 gives true.
     */
    public boolean isInputValid() {
        return !isInput() ||
                (getValue() != null &&
                        (!getInputType().equals("number") || !getValue().equals("0")) &&
                        !getValue().isEmpty());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(getLabel());
        out.writeString(getValue());
        out.writeString(getImageUrl());
        out.writeInt(isHighlight() ? 1 : 0);
        out.writeInt(isBold() ? 1 : 0);
        out.writeInt(isPromoCode() ? 1 : 0);
        out.writeInt(isCreditCard() ? 1 : 0);
        out.writeInt(isShowInPaymentMethods() ? 1 : 0);
        out.writeString(getHelp());
        out.writeString(getInputName());
        out.writeString(getInputType());
    }

    public static final Parcelable.Creator<TransactionViewDetail> CREATOR
            = new Parcelable.Creator<TransactionViewDetail>() {
        public TransactionViewDetail createFromParcel(Parcel in) {
            return new TransactionViewDetail(in);
        }

        public TransactionViewDetail[] newArray(int size) {
            return new TransactionViewDetail[size];
        }
    };

    private TransactionViewDetail(Parcel in) {
        setLabel(in.readString());
        setValue(in.readString());
        setImageUrl(in.readString());
        setHighlight(in.readInt() > 0);
        setBold(in.readInt() > 0);
        setIsPromoCode(in.readInt() > 0);
        setIsCreditCard(in.readInt() > 0);
        setShowInPaymentMethods(in.readInt() > 0);
        setHelp(in.readString());
        setInputName(in.readString());
        setInputType(in.readString());
    }

    /**
     * Overload for callers without input handling: it passes an input listener whose onClick does
     * nothing.
     */
    public TableRow getTableRow(final Context context, LayoutInflater inflater, TableLayout parent, boolean readOnly,
                                View.OnClickListener removePromoCodeListener) {
        return getTableRow(context, inflater, parent, readOnly, removePromoCodeListener,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // do nothing
                    }
                });
    }

    /**
     * readOnly builds a fixed summary row with extra vertical padding and selectable value text.
     * Such a row can show a help icon, hides the promo-code remove control and never shows the
     * input field.
     */
    public TableRow getTableRow(final Context context, LayoutInflater inflater, TableLayout parent, boolean readOnly,
                                View.OnClickListener removePromoCodeListener, View.OnClickListener inputClickListener) {
        TableRow tr = (TableRow) inflater.inflate(R.layout.item_transaction_detail, parent, false);
        if (readOnly) {
            // Top and bottom padding come from the margin_4 dimension, converted to whole pixels.
            int margin = context.getResources().getDimensionPixelSize(R.dimen.margin_4);
            tr.setPadding(0, margin, 0, margin);
        }
        TextView labelView = (TextView) tr.findViewById(R.id.transaction_detail_label);
        TextView valueView = (TextView) tr.findViewById(R.id.transaction_detail_value);
        ImageView imageView = (ImageView) tr.findViewById(R.id.transaction_detail_image);
        View promoCodeContainer = tr.findViewById(R.id.transaction_detail_promo_code_container);
        TextView appliedPromoCodeView = (TextView) tr.findViewById(R.id.transaction_detail_applied_promo_code);
        View removePromoCodeView = tr.findViewById(R.id.transaction_detail_remove_applied_promo_code);
        View helpView = tr.findViewById(R.id.transaction_detail_help);
        TextView inputView = (TextView) tr.findViewById(R.id.transaction_detail_input);
        labelView.setText(getLabel());
        // A null or empty value hides the value text. For a credit-card row, the value is passed
        // as the argument of the credit_card_number string resource.
        if (getValue() == null || getValue().isEmpty()) {
            valueView.setVisibility(View.GONE);
        } else {
            valueView.setText(isCreditCard() ?
                    context.getString(R.string.credit_card_number, getValue()) : getValue());
        }
        if (readOnly) {
            valueView.setTextIsSelectable(true);
        }
        if (getImageUrl() != null) {
            imageView.setVisibility(View.VISIBLE);
            Glide.with(context).load(getImageUrl()).into(imageView);
            // Visibility is checked before the promo-code and input steps hide the value. The
            // image margins are therefore cleared only when the value itself was null or empty.
            if (valueView.getVisibility() == View.GONE) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) imageView.getLayoutParams();
                lp.setMargins(0, 0, 0, 0);
            }
        }
        // A promo-code row shows its value in the promo container instead of the value text. The
        // remove control gets removePromoCodeListener only when editable and is hidden when
        // read-only.
        if (isPromoCode()) {
            promoCodeContainer.setVisibility(View.VISIBLE);
            valueView.setVisibility(View.GONE);
            appliedPromoCodeView.setText(getValue());
            if (!readOnly) {
                removePromoCodeView.setOnClickListener(removePromoCodeListener);
            } else {
                removePromoCodeView.setVisibility(View.GONE);
            }
        }
        // The input field appears only when editable. In a read-only row an input keeps the plain
        // value text from the earlier step.
        if (isInput() && !readOnly) {
            inputView.setVisibility(View.VISIBLE);
            valueView.setVisibility(View.GONE);
            inputView.setOnClickListener(inputClickListener);
            // An invalid input gets the red rounded-border background, and a valid one keeps the
            // layout's default.
            if (!isInputValid()) {
                ViewUtils.setBackgroundCompat(inputView, ContextCompat.getDrawable(context, R.drawable.rounded_red_border_button));
            }
            // A number input with text is parsed with Double.valueOf and shown through
            // TextFormatter.formatDecimal, and Double.valueOf throws NumberFormatException if that
            // text is not a number. Other input types, and null or empty values, are shown
            // unchanged.
            String inputValue = getInputType().equals("number") && getValue() != null && !getValue().isEmpty() ?
                    TextFormatter.formatDecimal(Double.valueOf(getValue())) : getValue();
            inputView.setText(inputValue);
        }
        if (isBold()) {
            TextViewCompat.setTextAppearance(valueView, R.style.Body_Dark);
            FontHelper.applyFont(context, valueView, 2);
        }
        // This runs after the bold step, so when both flags are set the highlight appearance
        // replaces the bold one on the value text.
        if (isHighlight()) {
            TextViewCompat.setTextAppearance(labelView, R.style.Subhead);
            FontHelper.applyFont(context, labelView, 2);
            TextViewCompat.setTextAppearance(valueView, R.style.Subhead_Highlighted);
            FontHelper.applyFont(context, valueView, 2);
        }
        // Help is offered only in read-only rows with non-empty help text. Clicking it opens a
        // MessageDialog showing the help rendered through TextFormatter.fromHtml.
        if (readOnly && getHelp() != null && !getHelp().isEmpty()) {
            helpView.setVisibility(View.VISIBLE);
            helpView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MessageDialog messageDialog = MessageDialog.create(context);
                    messageDialog.setMessageText(TextFormatter.fromHtml(getHelp()));
                    messageDialog.setCloseable(false);
                    messageDialog.show();
                }
            });
        }
        return tr;
    }
}
