/*
 * Holds a payment amount and a promo code, and parcels them as a double followed by a string. The
 * protected Parcel constructor reads them back in that same order, and CREATOR calls it to rebuild
 * instances.
 */
package id.paprika.paprika.api.model;

import android.os.Parcel;
import android.os.Parcelable;

public class TransactionDetail implements Parcelable {

    private double paymentAmount;
    private String promoCode;

    public double getPaymentAmount() {
        return paymentAmount;
    }

    public void setPaymentAmount(double paymentAmount) {
        this.paymentAmount = paymentAmount;
    }

    public String getPromoCode() {
        return promoCode;
    }

    public void setPromoCode(String promoCode) {
        this.promoCode = promoCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The reads in the Parcel constructor must follow this order, with the double first and
        // the string second.
        parcel.writeDouble(paymentAmount);
        parcel.writeString(promoCode);
    }

    public static final Parcelable.Creator<TransactionDetail> CREATOR = new Parcelable.Creator<TransactionDetail>() {
        @Override
        public TransactionDetail createFromParcel(Parcel source) {
            return new TransactionDetail(source);
        }

        @Override
        public TransactionDetail[] newArray(int size) {
            return new TransactionDetail[size];
        }
    };

    /**
     * Creates an empty detail to be filled through the setters, alongside the Parcel constructor.
     */
    public TransactionDetail() {
    }

    protected TransactionDetail(Parcel parcel) {
        paymentAmount = parcel.readDouble();
        promoCode = parcel.readString();
    }
}
