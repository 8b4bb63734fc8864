/*
 * Carries a transaction's type, authentication token, payment method choices, outlet, notes,
 * display rows, amount detail and credit-card fields, and lets it travel between Android
 * components as a Parcelable. The two @SerializedName annotations give Gson the JSON keys for
 * require3ds and creditcardAuthenticationUrl. A Parcel is read back by position, so writeToParcel
 * and the private Parcel constructor must handle the same fields in the same order. Android
 * rebuilds instances through CREATOR, which is the only caller of that constructor.
 */
package id.paprika.paprika.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TransactionConfirmation implements Parcelable {

    /**
     * String constants for kind names. The type value arrives through a setter or a Parcel rather
     * than as one of these references, so compare it to them with equals.
     */
    public static String CASHBACK = "cashback";
    public static String REDEEM = "redeem";
    public static String TOPUP_OFFLINE = "topup_offline";
    public static String PAYMENT_QR = "payment_qr";

    private String type;
    private String authenticationToken;
    /**
     * paymentMethod is a single method and paymentMethods is a list. Each is parcelled on its own,
     * and either may be null.
     */
    private PaymentMethod paymentMethod;
    private List<PaymentMethod> paymentMethods;
    private Outlet outlet;
    private String extraNote;
    private String donationHelp;
    /**
     * details is the list of display rows, separate from detail, which holds only the payment
     * amount and promo code.
     */
    private List<TransactionViewDetail> details;
    private TransactionDetail detail;
    /**
     * Gson reads this flag from the JSON key require_3ds, not from the field name.
     */
    @SerializedName("require_3ds")
    private boolean require3ds;
    private String creditcardToken;
    private String creditcardCallbackUrl;
    private String creditcardReferenceNumber;
    /**
     * Gson fills this from the JSON key creditcard_3ds_url, not from the field name.
     */
    @SerializedName("creditcard_3ds_url")
    private String creditcardAuthenticationUrl;
    private boolean requireCvv;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAuthenticationToken() {
        return authenticationToken;
    }

    public void setAuthenticationToken(String authenticationToken) {
        this.authenticationToken = authenticationToken;
    }

    public PaymentMethod getPaymentMethod() {
        return paymentMethod;
    }

    public void setPaymentMethod(PaymentMethod paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public List<PaymentMethod> getPaymentMethods() {
        return paymentMethods;
    }

    public void setPaymentMethods(List<PaymentMethod> paymentMethods) {
        this.paymentMethods = paymentMethods;
    }

    public Outlet getOutlet() {
        return outlet;
    }

    public void setOutlet(Outlet outlet) {
        this.outlet = outlet;
    }

    public String getExtraNote() {
        return extraNote;
    }

    public void setExtraNote(String extraNote) {
        this.extraNote = extraNote;
    }

    public String getDonationHelp() {
        return donationHelp;
    }

    public void setDonationHelp(String donationHelp) {
        this.donationHelp = donationHelp;
    }

    public boolean isRequire3ds() {
        return require3ds;
    }

    public void setRequire3ds(boolean require3ds) {
        this.require3ds = require3ds;
    }

    public String getCreditcardToken() {
        return creditcardToken;
    }

    public void setCreditcardToken(String creditcardToken) {
        this.creditcardToken = creditcardToken;
    }

    public String getCreditcardCallbackUrl() {
        return creditcardCallbackUrl;
    }

    public void setCreditcardCallbackUrl(String creditcardCallbackUrl) {
        this.creditcardCallbackUrl = creditcardCallbackUrl;
    }

    public String getCreditcardReferenceNumber() {
        return creditcardReferenceNumber;
    }

    public void setCreditcardReferenceNumber(String creditcardReferenceNumber) {
        this.creditcardReferenceNumber = creditcardReferenceNumber;
    }

    public String getCreditcardAuthenticationUrl() {
        return creditcardAuthenticationUrl;
    }

    public void setCreditcardAuthenticationUrl(String creditcardAuthenticationUrl) {
        this.creditcardAuthenticationUrl = creditcardAuthenticationUrl;
    }

    public boolean isRequireCvv() {
        return requireCvv;
    }

    public void setRequireCvv(boolean requireCvv) {
        this.requireCvv = requireCvv;
    }

    public TransactionDetail getDetail() {
        return detail;
    }

    public void setDetail(TransactionDetail detail) {
        this.detail = detail;
    }

    public List<TransactionViewDetail> getDetails() {
        return details;
    }

    public void setDetails(List<TransactionViewDetail> details) {
        this.details = details;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // This write order is the wire format. Each value must be read at the same position in the
        // Parcel constructor, and inserting a field here without mirroring it there would shift
        // every later read.
        parcel.writeString(getType());
        parcel.writeString(getAuthenticationToken());
        // writeParcelable records the concrete class name or a null marker, so a null payment
        // method, outlet or detail is read back as null.
        parcel.writeParcelable(getPaymentMethod(), flags);
        // writeTypedList stores a count and then each element without class names. A null list is
        // written as count -1, and createTypedArrayList returns null for it.
        parcel.writeTypedList(getPaymentMethods());
        parcel.writeParcelable(getOutlet(), flags);
        parcel.writeString(getExtraNote());
        parcel.writeString(getDonationHelp());
        parcel.writeParcelable(getDetail(), flags);
        parcel.writeTypedList(getDetails());
        // Booleans go out as int 1 or 0 and are read back as true when greater than 0.
        parcel.writeInt(isRequire3ds() ? 1 : 0);
        parcel.writeString(creditcardToken);
        parcel.writeString(creditcardCallbackUrl);
        parcel.writeString(creditcardReferenceNumber);
        parcel.writeString(creditcardAuthenticationUrl);
        parcel.writeInt(isRequireCvv() ? 1 : 0);
    }

    public static final Parcelable.Creator<TransactionConfirmation> CREATOR
            = new Parcelable.Creator<TransactionConfirmation>() {
        @Override
        public TransactionConfirmation createFromParcel(Parcel source) {
            return new TransactionConfirmation(source);
        }

        @Override
        public TransactionConfirmation[] newArray(int size) {
            return new TransactionConfirmation[size];
        }
    };

    private TransactionConfirmation(Parcel parcel) {
        type = parcel.readString();
        authenticationToken = parcel.readString();
        // The class loader lets readParcelable resolve the class name stored by writeParcelable.
        paymentMethod = parcel.readParcelable(PaymentMethod.class.getClassLoader());
        // This uses the element CREATOR directly because writeTypedList stored no class names.
        paymentMethods = parcel.createTypedArrayList(PaymentMethod.CREATOR);
        outlet = parcel.readParcelable(Outlet.class.getClassLoader());
        extraNote = parcel.readString();
        donationHelp = parcel.readString();
        detail = parcel.readParcelable(TransactionDetail.class.getClassLoader());
        details = parcel.createTypedArrayList(TransactionViewDetail.CREATOR);
        require3ds = parcel.readInt() > 0;
        creditcardToken = parcel.readString();
        creditcardCallbackUrl = parcel.readString();
        creditcardReferenceNumber = parcel.readString();
        creditcardAuthenticationUrl = parcel.readString();
        requireCvv = parcel.readInt() > 0;
    }
}
