/*
 * Holds a voucher's listing data and parcels it for passing between Android components. That data
 * covers name, code, points, prices, start, end and sold-out dates, countdown days, flash-sale
 * end, quantity left, items and banner. Dates travel as epoch milliseconds with -1 standing for
 * null, booleans as single bytes and items as a generic list. The protected Parcel constructor
 * reads each value in the exact order writeToParcel writes it, and CREATOR calls that constructor.
 * isSoldOut is derived from soldOutAt rather than stored.
 */
package id.paprika.paprika.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Voucher extends PaprikaObject implements Parcelable {
    /**
     * String constants for showType and type values. Fields get their strings from setters or a
     * Parcel rather than as these references, so compare them with equals.
     */
    public static String SHOW_TYPE_PRICE = "price";
    public static String SHOW_TYPE_POINT = "point";
    public static String SHOW_TYPE_INFO = "info";
    public static String SHOW_TYPE_ORIGINAL = "original_price";

    public static String TYPE_OFFER = "offer";

    private String name;
    private String description;
    private String code;
    private int points;
    private Date startDate;
    private Date endDate;
    private Date soldOutAt;
    private int daysUntilCountdown;
    private boolean isPriceRange;
    private int originalPrice;
    private int promoPrice;
    private String showType;
    private String type;
    private List<VoucherItem> items;
    private Banner banner;
    private Date flashEndDate;
    private int quantityLeft;
    private boolean showQuantityLeft;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public Date getSoldOutAt() {
        return soldOutAt;
    }

    public void setSoldOutAt(Date soldOutAt) {
        this.soldOutAt = soldOutAt;
    }

    /**
     * Sold out means a soldOutAt timestamp is present. The date itself is not compared with the
     * current time.
     */
    public boolean isSoldOut() {
        return soldOutAt != null;
    }

    public int getDaysUntilCountdown() {
        return daysUntilCountdown;
    }

    public void setDaysUntilCountdown(int daysUntilCountdown) {
        this.daysUntilCountdown = daysUntilCountdown;
    }

    public boolean isPriceRange() {
        return isPriceRange;
    }

    public void setPriceRange(boolean isPriceRange) {
        this.isPriceRange = isPriceRange;
    }

    public int getOriginalPrice() {
        return originalPrice;
    }

    public void setOriginalPrice(int originalPrice) {
        this.originalPrice = originalPrice;
    }

    public int getPromoPrice() {
        return promoPrice;
    }

    public void setPromoPrice(int promoPrice) {
        this.promoPrice = promoPrice;
    }

    public String getShowType() {
        return showType;
    }

    public void setShowType(String showType) {
        this.showType = showType;
    }

    public List<VoucherItem> getItems() {
        return items;
    }

    public void setItems(List<VoucherItem> items) {
        this.items = items;
    }

    public Banner getBanner() {
        return banner;
    }

    public void setBanner(Banner banner) {
        this.banner = banner;
    }

    public Date getFlashEndDate() {
        return flashEndDate;
    }

    public void setFlashEndDate(Date flashEndDate) {
        this.flashEndDate = flashEndDate;
    }

    public int getQuantityLeft() {
        return quantityLeft;
    }

    public void setQuantityLeft(int quantityLeft) {
        this.quantityLeft = quantityLeft;
    }

    public boolean isShowQuantityLeft() {
        return showQuantityLeft;
    }

    public void setShowQuantityLeft(boolean showQuantityLeft) {
        this.showQuantityLeft = showQuantityLeft;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.description);
        dest.writeString(this.code);
        dest.writeInt(this.points);
        // A null date is written as -1 and read back as null. A Date whose getTime() is exactly -1
        // would also come back as null.
        dest.writeLong(this.startDate != null ? this.startDate.getTime() : -1);
        dest.writeLong(this.endDate != null ? this.endDate.getTime() : -1);
        dest.writeLong(this.soldOutAt != null ? this.soldOutAt.getTime() : -1);
        dest.writeInt(this.daysUntilCountdown);
        // Booleans are one byte, 1 or 0, and any non-zero byte reads back as true.
        dest.writeByte(this.isPriceRange ? (byte) 1 : (byte) 0);
        dest.writeInt(this.originalPrice);
        dest.writeInt(this.promoPrice);
        dest.writeString(this.showType);
        dest.writeString(this.type);
        // writeList stores each item together with its type, so readList can rebuild it using the
        // VoucherItem class loader.
        dest.writeList(this.items);
        dest.writeParcelable(this.banner, flags);
        // showQuantityLeft is written before quantityLeft and flashEndDate comes last, which
        // differs from the field declaration order. The constructor mirrors this sequence exactly.
        dest.writeByte(this.showQuantityLeft ? (byte) 1 : (byte) 0);
        dest.writeInt(this.quantityLeft);
        dest.writeLong(this.flashEndDate != null ? this.flashEndDate.getTime() : -1);
    }

    /**
     * Creates an empty voucher to be filled through the setters.
     */
    public Voucher() {
    }

    protected Voucher(Parcel in) {
        this.name = in.readString();
        this.description = in.readString();
        this.code = in.readString();
        this.points = in.readInt();
        long tmpStartDate = in.readLong();
        // Reverses the -1 encoding: startDate is null when -1 was read, otherwise a Date at that
        // millisecond. The same pattern follows for endDate and soldOutAt.
        this.startDate = tmpStartDate == -1 ? null : new Date(tmpStartDate);
        long tmpEndDate = in.readLong();
        this.endDate = tmpEndDate == -1 ? null : new Date(tmpEndDate);
        long tmpSoldOutAt = in.readLong();
        this.soldOutAt = tmpSoldOutAt == -1 ? null : new Date(tmpSoldOutAt);
        this.daysUntilCountdown = in.readInt();
        this.isPriceRange = in.readByte() != 0;
        this.originalPrice = in.readInt();
        this.promoPrice = in.readInt();
        this.showType = in.readString();
        this.type = in.readString();
        // A fresh list is created because readList appends into an existing list, so items is
        // non-null after unparcelling.
        this.items = new ArrayList<>();
        in.readList(this.items, VoucherItem.class.getClassLoader());
        // readParcelable uses the class name stored by writeParcelable, and a banner written as
        // null comes back as null.
        this.banner = in.readParcelable(Banner.class.getClassLoader());
        this.showQuantityLeft = in.readByte() != 0;
        this.quantityLeft = in.readInt();
        long tmpFlashEndDate = in.readLong();
        this.flashEndDate = tmpFlashEndDate == -1 ? null : new Date(tmpFlashEndDate);
    }

    public static final Parcelable.Creator<Voucher> CREATOR = new Parcelable.Creator<Voucher>() {
        @Override
        public Voucher createFromParcel(Parcel source) {
            return new Voucher(source);
        }

        @Override
        public Voucher[] newArray(int size) {
            return new Voucher[size];
        }
    };
}
