/*
 * Parcelable product choice with a code, name, description, logo URL, integer prices, cashback and
 * a sold-out flag, all read-only through getters. writeToParcel and the Parcel constructor move
 * the inherited id and eight fields in one fixed order.
 */
package id.paprika.paprika.api.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ProductOption extends PaprikaObject implements Parcelable {
    private String code;
    private String name;
    private String description;
    private String logoUrl;
    /**
     * price and originalPrice are ints, so amounts carry no fraction, and writeInt and readInt
     * keep them exact.
     */
    private int price;
    private int originalPrice;
    private int cashback;
    private boolean soldOut;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public int getPrice() {
        return price;
    }

    public int getOriginalPrice() {
        return originalPrice;
    }

    public int getCashback() {
        return cashback;
    }

    public boolean isSoldOut() {
        return soldOut;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getId());
        dest.writeString(this.code);
        dest.writeString(this.name);
        dest.writeString(this.description);
        dest.writeString(this.logoUrl);
        dest.writeInt(this.price);
        dest.writeInt(this.originalPrice);
        dest.writeInt(this.cashback);
        // soldOut travels as one byte, 1 or 0, and is read back as true for any non-zero byte.
        dest.writeByte(this.soldOut ? (byte) 1 : (byte) 0);
    }

    public ProductOption() {
    }

    /**
     * Reads the nine values in the same order as writeToParcel; a field added to only one side
     * shifts every later read.
     */
    protected ProductOption(Parcel in) {
        setId(in.readString());
        this.code = in.readString();
        this.name = in.readString();
        this.description = in.readString();
        this.logoUrl = in.readString();
        this.price = in.readInt();
        this.originalPrice = in.readInt();
        this.cashback = in.readInt();
        this.soldOut = in.readByte() != 0;
    }

    /**
     * Android calls this to rebuild ProductOption objects and arrays of them from a Parcel.
     */
    public static final Parcelable.Creator<ProductOption> CREATOR = new Parcelable.Creator<ProductOption>() {
        @Override
        public ProductOption createFromParcel(Parcel source) {
            return new ProductOption(source);
        }

        @Override
        public ProductOption[] newArray(int size) {
            return new ProductOption[size];
        }
    };
}
