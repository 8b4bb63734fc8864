/*
 * Holds one voucher option: its name, prices, per-order limit, price display mode, remaining
 * stock, sold-out time, and a quantity and count that start at zero. Besides plain accessors, it
 * derives two values. isSoldOut reports whether soldOutAt is set, and getMaxQuantity falls back to
 * 99 when no positive limit is stored. It can pass between Android components as a Parcelable,
 * where writeToParcel and the Parcel constructor must keep the same field order.
 */
package id.paprika.paprika.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class VoucherItem extends PaprikaObject implements Parcelable {

    public static String SHOW_TYPE_PRICE = "price";
    public static String SHOW_TYPE_ORIGINAL = "original_price";
    public static String SHOW_TYPE_INFO = "info";

    private String name;

    private int originalPrice;

    private int price;

    private int maxQuantity;

    private String showType;

    private String description;

    private boolean showQuantityLeft;

    private int quantityLeft;

    private Date soldOutAt;

    private int quantity;

    private int count = 0;

    public VoucherItem() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getOriginalPrice() {
        return originalPrice;
    }

    public void setOriginalPrice(int originalPrice) {
        this.originalPrice = originalPrice;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getShowType() {
        return showType;
    }

    public void setShowType(String showType) {
        this.showType = showType;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Date getSoldOutAt() {
        return soldOutAt;
    }

    public void setSoldOutAt(Date soldOutAt) {
        this.soldOutAt = soldOutAt;
    }

    /**
     * Sold-out state is the presence of a timestamp, not a flag: any non-null soldOutAt counts,
     * whatever date it holds.
     */
    public boolean isSoldOut() {
        return soldOutAt != null;
    }

    public boolean isShowQuantityLeft() {
        return showQuantityLeft;
    }

    public void setShowQuantityLeft(boolean showQuantityLeft) {
        this.showQuantityLeft = showQuantityLeft;
    }

    public int getQuantityLeft() {
        return quantityLeft;
    }

    public void setQuantityLeft(int quantityLeft) {
        this.quantityLeft = quantityLeft;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * A stored limit of zero or below yields 99, so 0 gives 99 and 5 gives 5; writeToParcel still
     * sends the raw field, not this derived value.
     */
    public int getMaxQuantity() {
        return maxQuantity > 0 ? maxQuantity : 99;
    }

    public void setMaxQuantity(int maxQuantity) {
        this.maxQuantity = maxQuantity;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Fields go out in a fixed order that the Parcel constructor reads back one by one, so adding,
     * removing or reordering a write here without the same change there shifts every later field.
     * The boolean travels as a single byte, 1 or 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeInt(this.originalPrice);
        dest.writeInt(this.price);
        dest.writeInt(this.maxQuantity);
        dest.writeString(this.showType);
        dest.writeString(this.description);
        dest.writeByte(this.showQuantityLeft ? (byte) 1 : (byte) 0);
        dest.writeInt(this.quantityLeft);
        // A null date is written as -1, the sentinel the constructor turns back into null.
        dest.writeLong(this.soldOutAt != null ? this.soldOutAt.getTime() : -1);
    }

    protected VoucherItem(Parcel in) {
        this.name = in.readString();
        this.originalPrice = in.readInt();
        this.price = in.readInt();
        this.maxQuantity = in.readInt();
        this.showType = in.readString();
        this.description = in.readString();
        this.showQuantityLeft = in.readByte() != 0;
        this.quantityLeft = in.readInt();
        // A stored -1 restores null; any other value becomes a Date of that many epoch
        // milliseconds.
        long tmpSoldOutAt = in.readLong();
        this.soldOutAt = tmpSoldOutAt == -1 ? null : new Date(tmpSoldOutAt);
    }

    /**
     * Android uses this to rebuild instances and arrays from a Parcel; createFromParcel goes
     * through the protected constructor above.
     */
    public static final Parcelable.Creator<VoucherItem> CREATOR = new Parcelable.Creator<VoucherItem>() {
        @Override
        public VoucherItem createFromParcel(Parcel source) {
            return new VoucherItem(source);
        }

        @Override
        public VoucherItem[] newArray(int size) {
            return new VoucherItem[size];
        }
    };

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }
}
