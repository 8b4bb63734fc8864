/*
 * Records an offer that has been claimed: the claim time, the Banner, its VoucherItem list and an
 * int total. An in-memory isExpanded flag rides along with these fields. The fields are written to
 * a Parcel and read back by the protected constructor in one fixed order.
 */
package id.paprika.paprika.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;
import java.util.List;

public class PurchasedOffer extends PaprikaObject implements Parcelable {

    private Date claimedAt;
    private Banner offer;
    private List<VoucherItem> items;
    /**
     * Not written to the Parcel, so a copy rebuilt by CREATOR always starts with this flag false.
     */
    private boolean isExpanded = false;
    private int total;

    public PurchasedOffer() {
    }

    public Date getClaimedAt() {
        return claimedAt;
    }

    public void setClaimedAt(Date claimedAt) {
        this.claimedAt = claimedAt;
    }

    public Banner getOffer() {
        return offer;
    }

    public void setOffer(Banner offer) {
        this.offer = offer;
    }

    public List<VoucherItem> getItems() {
        return items;
    }

    public void setItems(List<VoucherItem> items) {
        this.items = items;
    }

    public boolean isExpanded() {
        return isExpanded;
    }

    public void setExpanded(boolean expanded) {
        isExpanded = expanded;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Date has no null form in a long, so a null date is written as -1 and the reader maps -1
        // back to null. As a result, a real Date at -1 ms also comes back as null.
        dest.writeLong(this.claimedAt != null ? this.claimedAt.getTime() : -1);
        dest.writeParcelable(this.offer, flags);
        // writeTypedList handles a null list by writing a negative count, and createTypedArrayList
        // then returns null. So a null items list survives the round trip as null.
        dest.writeTypedList(this.items);
        dest.writeInt(this.total);
    }

    /**
     * The reads must match writeToParcel exactly: date, offer, items, total. Any reordering shifts
     * every later field.
     */
    protected PurchasedOffer(Parcel in) {
        long tmpClaimedAt = in.readLong();
        this.claimedAt = tmpClaimedAt == -1 ? null : new Date(tmpClaimedAt);
        this.offer = in.readParcelable(Banner.class.getClassLoader());
        this.items = in.createTypedArrayList(VoucherItem.CREATOR);
        this.total = in.readInt();
    }

    public static final Creator<PurchasedOffer> CREATOR = new Creator<PurchasedOffer>() {
        @Override
        public PurchasedOffer createFromParcel(Parcel source) {
            return new PurchasedOffer(source);
        }

        @Override
        public PurchasedOffer[] newArray(int size) {
            return new PurchasedOffer[size];
        }
    };

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
