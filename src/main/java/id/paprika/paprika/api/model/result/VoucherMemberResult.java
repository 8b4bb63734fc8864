/*
 * Wraps a single member voucher in the Result envelope, together with a token, a header, a message
 * and an offer payment confirmation. Only message and confirmation have accessors.
 */
package id.paprika.paprika.api.model.result;

import android.os.Parcel;
import android.os.Parcelable;

import id.paprika.paprika.api.model.Header;
import id.paprika.paprika.api.model.OfferPaymentConfirmation;
import id.paprika.paprika.api.model.VoucherMember;

public class VoucherMemberResult extends Result<VoucherMember> {

    private String token;
    private Header header;

    private String message;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Restores the base Result fields through super(in), then reads token and then header in that
     * order; message and confirmation are left null.
     */
    protected VoucherMemberResult(Parcel in) {
        super(in);
        token = in.readString();
        header = in.readParcelable(Header.class.getClassLoader());
    }

    public static final Parcelable.Creator<VoucherMemberResult> CREATOR = new Parcelable.Creator<VoucherMemberResult>() {
        @Override
        public VoucherMemberResult createFromParcel(Parcel source) {
            return new VoucherMemberResult(source);
        }

        @Override
        public VoucherMemberResult[] newArray(int size) {
            return new VoucherMemberResult[size];
        }
    };

    private OfferPaymentConfirmation confirmation;

    public OfferPaymentConfirmation getConfirmation() {
        return confirmation;
    }

    public void setConfirmation(OfferPaymentConfirmation confirmation) {
        this.confirmation = confirmation;
    }
}
