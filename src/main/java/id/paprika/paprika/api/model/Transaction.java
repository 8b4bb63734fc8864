/*
 * Holds one transaction: its type string, the users on each side, the outlet or outlet group, the
 * amounts, the status flags and a list of detail rows. isIncome and isSpending compare the
 * receiver and the sender with the logged-in user returned by User.getCurrentUser(). writeToParcel
 * and the Parcel constructor flatten and rebuild the whole object, including the id inherited from
 * PaprikaObject and the nested Parcelables. Both use one fixed field order, which they must keep
 * in step.
 */
package id.paprika.paprika.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;
import java.util.List;

public class Transaction extends PaprikaObject implements Parcelable {

    /**
     * These are the known values for transactionType; setTransactionType accepts any string, so
     * comparing against these constants is the only check.
     */
    public static final String TRANSACTION_TYPE_CASHBACK = "cashback";
    public static final String TRANSACTION_TYPE_TOP_UP = "topup";
    public static final String TRANSACTION_TYPE_OFFER = "offer";
    public static final String TRANSACTION_TYPE_TRANSACTION = "transaction";
    public static final String TRANSACTION_TYPE_TRANSFER = "transfer";
    public static final String TRANSACTION_TYPE_BONUS = "bonus";
    public static final String TRANSACTION_TYPE_PURCHASE = "purchase";
    public static final String TRANSACTION_TYPE_REDEEM = "redeem";

    private String transactionType;

    private User fromUser;
    private User toUser;

    private Outlet outlet;
    private OutletGroup outletGroup;

    private Date createdAt;

    private String note;
    private PaymentMethod transactionPaymentMethod;
    private double total;
    private String voucherCode;
    private double additionalDiscount;
    private double discount;
    private double bonus;
    private double cashbackAmount;

    private double finalAmount;
    private double paymentAmount;
    private double paymentFees;

    /**
     * Status flags start false on a new instance; the Parcel constructor overwrites each one from
     * the byte written for it.
     */
    private boolean canceled = false;
    private boolean rejected = false;
    private boolean isShared = false;
    private boolean isExpired = false;
    private boolean pending = false;
    private boolean isCancelable = false;
    private boolean isPostable = false;

    private List<TransactionViewDetail> details;

    /**
     * True only when a user is logged in and that user's id equals the receiver's id. It needs
     * toUser to be set whenever a current user exists, because getToUser().getId() is called
     * without a check. For a transfer where both sides are the current user, isIncome and
     * isSpending both return true.
     */
    public boolean isIncome() {
        User currentUser = User.getCurrentUser();
        return currentUser != null && currentUser.getId().equals(getToUser().getId());
    }

    /**
     * Mirrors isIncome on the sender side: it is false when nobody is logged in and needs fromUser
     * whenever someone is.
     */
    public boolean isSpending() {
        User currentUser = User.getCurrentUser();
        return currentUser != null && currentUser.getId().equals(getFromUser().getId());
    }

    public String getTransactionType() {
        return transactionType;
    }

    public void setTransactionType(String transactionType) {
        this.transactionType = transactionType;
    }

    public User getFromUser() {
        return fromUser;
    }

    public void setFromUser(User fromUser) {
        this.fromUser = fromUser;
    }

    public User getToUser() {
        return toUser;
    }

    public void setToUser(User toUser) {
        this.toUser = toUser;
    }

    public Outlet getOutlet() {
        return outlet;
    }

    public void setOutlet(Outlet outlet) {
        this.outlet = outlet;
    }

    public OutletGroup getOutletGroup() {
        return outletGroup;
    }

    public void setOutletGroup(OutletGroup outletGroup) {
        this.outletGroup = outletGroup;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public PaymentMethod getTransactionPaymentMethod() {
        return transactionPaymentMethod;
    }

    public void setTransactionPaymentMethod(PaymentMethod transactionPaymentMethod) {
        this.transactionPaymentMethod = transactionPaymentMethod;
    }

    public double getTotal() {
        return total;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    public String getVoucherCode() {
        return voucherCode;
    }

    public void setVoucherCode(String voucherCode) {
        this.voucherCode = voucherCode;
    }

    public double getAdditionalDiscount() {
        return additionalDiscount;
    }

    public void setAdditionalDiscount(double additionalDiscount) {
        this.additionalDiscount = additionalDiscount;
    }

    public double getDiscount() {
        return discount;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
    }

    public double getBonus() {
        return bonus;
    }

    public void setBonus(double bonus) {
        this.bonus = bonus;
    }

    public double getCashbackAmount() {
        return cashbackAmount;
    }

    public void setCashbackAmount(double cashbackAmount) {
        this.cashbackAmount = cashbackAmount;
    }

    public double getFinalAmount() {
        return finalAmount;
    }

    public void setFinalAmount(double finalAmount) {
        this.finalAmount = finalAmount;
    }

    public double getPaymentAmount() {
        return paymentAmount;
    }

    public void setPaymentAmount(double paymentAmount) {
        this.paymentAmount = paymentAmount;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public void setCanceled(boolean canceled) {
        this.canceled = canceled;
    }

    public boolean isRejected() {
        return rejected;
    }

    public void setRejected(boolean rejected) {
        this.rejected = rejected;
    }

    public boolean isShared() {
        return isShared;
    }

    public void setShared(boolean shared) {
        isShared = shared;
    }

    public double getPaymentFees() {
        return paymentFees;
    }

    public void setPaymentFees(double paymentFees) {
        this.paymentFees = paymentFees;
    }

    public boolean isExpired() {
        return isExpired;
    }

    public void setExpired(boolean expired) {
        isExpired = expired;
    }

    public List<TransactionViewDetail> getDetails() {
        return details;
    }

    public void setDetails(List<TransactionViewDetail> details) {
        this.details = details;
    }

    public boolean isPending() {
        return pending;
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }

    public boolean isCancelable() {
        return isCancelable;
    }

    public void setCancelable(boolean cancelable) {
        isCancelable = cancelable;
    }

    public boolean isPostable() {
        return isPostable;
    }

    public void setPostable(boolean postable) {
        isPostable = postable;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The id from PaprikaObject goes first, and the constructor restores it with setId before
        // any other field.
        dest.writeString(this.getId());
        dest.writeString(this.transactionType);
        dest.writeParcelable(this.fromUser, flags);
        dest.writeParcelable(this.toUser, flags);
        dest.writeParcelable(this.outlet, flags);
        dest.writeParcelable(this.outletGroup, flags);
        // A missing createdAt is written as -1 and read back as null; a Date at exactly -1 ms from
        // the epoch would also come back as null.
        dest.writeLong(this.createdAt != null ? this.createdAt.getTime() : -1);
        dest.writeString(this.note);
        dest.writeParcelable(this.transactionPaymentMethod, flags);
        dest.writeDouble(this.total);
        dest.writeString(this.voucherCode);
        dest.writeDouble(this.additionalDiscount);
        dest.writeDouble(this.discount);
        dest.writeDouble(this.bonus);
        dest.writeDouble(this.cashbackAmount);
        dest.writeDouble(this.finalAmount);
        dest.writeDouble(this.paymentAmount);
        dest.writeDouble(this.paymentFees);
        // Each boolean takes one byte, 1 for true and 0 for false; the reader treats any non-zero
        // byte as true.
        dest.writeByte(this.canceled ? (byte) 1 : (byte) 0);
        dest.writeByte(this.rejected ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isShared ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isExpired ? (byte) 1 : (byte) 0);
        dest.writeByte(this.pending ? (byte) 1 : (byte) 0);
        // writeTypedList writes the element count and then each element through
        // TransactionViewDetail's own writing; a null list is read back as null by
        // createTypedArrayList.
        dest.writeTypedList(this.details);
        // isCancelable and isPostable come after the detail list rather than with the other flags.
        // The reader keeps this exact order, and a new field must be placed at matching positions
        // on both sides, or every later read is shifted.
        dest.writeByte(this.isCancelable ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isPostable ? (byte) 1 : (byte) 0);
    }

    public Transaction() {
    }

    protected Transaction(Parcel in) {
        this.setId(in.readString());
        this.transactionType = in.readString();
        // Each nested object is read with its own class's loader so the Parcel can create it; a
        // null written by writeParcelable comes back as null.
        this.fromUser = in.readParcelable(User.class.getClassLoader());
        this.toUser = in.readParcelable(User.class.getClassLoader());
        this.outlet = in.readParcelable(Outlet.class.getClassLoader());
        this.outletGroup = in.readParcelable(OutletGroup.class.getClassLoader());
        long tmpCreatedAt = in.readLong();
        // For example, a stored 1500000000000 restores that instant as a Date, while -1 yields
        // null.
        this.createdAt = tmpCreatedAt == -1 ? null : new Date(tmpCreatedAt);
        this.note = in.readString();
        this.transactionPaymentMethod = in.readParcelable(PaymentMethod.class.getClassLoader());
        this.total = in.readDouble();
        this.voucherCode = in.readString();
        this.additionalDiscount = in.readDouble();
        this.discount = in.readDouble();
        this.bonus = in.readDouble();
        this.cashbackAmount = in.readDouble();
        this.finalAmount = in.readDouble();
        this.paymentAmount = in.readDouble();
        this.paymentFees = in.readDouble();
        this.canceled = in.readByte() != 0;
        this.rejected = in.readByte() != 0;
        this.isShared = in.readByte() != 0;
        this.isExpired = in.readByte() != 0;
        this.pending = in.readByte() != 0;
        // TransactionViewDetail.CREATOR rebuilds each element in the order the elements were
        // written.
        this.details = in.createTypedArrayList(TransactionViewDetail.CREATOR);
        this.isCancelable = in.readByte() != 0;
        this.isPostable = in.readByte() != 0;
    }

    /**
     * The Android framework uses this to rebuild instances from a Parcel; newArray returns an
     * array of the requested size filled with nulls.
     */
    public static final Parcelable.Creator<Transaction> CREATOR = new Parcelable.Creator<Transaction>() {
        @Override
        public Transaction createFromParcel(Parcel source) {
            return new Transaction(source);
        }

        @Override
        public Transaction[] newArray(int size) {
            return new Transaction[size];
        }
    };
}
