/*
 * Pairs a Banner with its position in a collection so the pair can pass through an Android Parcel;
 * writeToParcel and the parcel constructor must keep the same order, banner first and then
 * position.
 */
package id.paprika.paprika.api.model;

import android.os.Parcel;
import android.os.Parcelable;

public class BannerCollectionItem extends PaprikaObject implements Parcelable {
    private Banner banner;
    private int position;

    public Banner getBanner() {
        return banner;
    }

    public void setBanner(Banner banner) {
        this.banner = banner;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.banner, flags);
        dest.writeInt(this.position);
    }

    /**
     * Leaves banner null and position 0.
     */
    public BannerCollectionItem() {
    }

    protected BannerCollectionItem(Parcel in) {
        // Banner's class loader lets readParcelable rebuild the nested Banner.
        this.banner = in.readParcelable(Banner.class.getClassLoader());
        this.position = in.readInt();
    }

    public static final Parcelable.Creator<BannerCollectionItem> CREATOR = new Parcelable.Creator<BannerCollectionItem>() {
        @Override
        public BannerCollectionItem createFromParcel(Parcel source) {
            return new BannerCollectionItem(source);
        }

        @Override
        public BannerCollectionItem[] newArray(int size) {
            return new BannerCollectionItem[size];
        }
    };
}
