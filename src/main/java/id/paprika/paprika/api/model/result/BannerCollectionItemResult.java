/*
 * Wraps a list of banner collection items in the shared Result envelope and adds a header and a
 * collection. It is Parcelable. The base fields are written first and the header after them, and
 * the Parcel constructor reads them back in that same order.
 */
package id.paprika.paprika.api.model.result;

import android.os.Parcel;
import android.os.Parcelable;

import id.paprika.paprika.api.model.BannerCollectionItem;
import id.paprika.paprika.api.model.Collection;
import id.paprika.paprika.api.model.Header;

import java.util.List;

public class BannerCollectionItemResult extends Result<List<BannerCollectionItem>> implements Parcelable {
    private Header header;

    public Header getHeader() {
        return header;
    }

    public void setHeader(Header header) {
        this.header = header;
    }

    private Collection collection;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * super.writeToParcel must run before the header write, because the constructor calls
     * super(in) first and only then reads the header.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.header, flags);
    }

    public BannerCollectionItemResult() {
    }

    protected BannerCollectionItemResult(Parcel in) {
        super(in);
        // Header's class loader is passed so the Parcelable header class can be resolved when the
        // parcel is read.
        this.header = in.readParcelable(Header.class.getClassLoader());
    }

    /**
     * Android calls createFromParcel to rebuild the result through the protected constructor, and
     * newArray for typed arrays.
     */
    public static final Parcelable.Creator<BannerCollectionItemResult> CREATOR = new Parcelable.Creator<BannerCollectionItemResult>() {
        @Override
        public BannerCollectionItemResult createFromParcel(Parcel source) {
            return new BannerCollectionItemResult(source);
        }

        @Override
        public BannerCollectionItemResult[] newArray(int size) {
            return new BannerCollectionItemResult[size];
        }
    };

    public Collection getCollection() {
        return collection;
    }

    public void setCollection(Collection collection) {
        this.collection = collection;
    }
}
