/*
 * Wraps a list of outlet collection items in the shared Result envelope and adds a header and a
 * collection. Parcelling writes the base fields first and then the header, and the Parcel
 * constructor reads them back in that order.
 */
package id.paprika.paprika.api.model.result;

import android.os.Parcel;
import android.os.Parcelable;

import id.paprika.paprika.api.model.Collection;
import id.paprika.paprika.api.model.Header;
import id.paprika.paprika.api.model.OutletCollectionItem;

import java.util.List;

public class OutletCollectionItemResult extends Result<List<OutletCollectionItem>> implements Parcelable {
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

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base class writes first; the constructor depends on that order when it calls
        // super(in) before reading the header.
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.header, flags);
    }

    /**
     * This is the only constructor the class declares, so there is no no-argument constructor
     * here.
     */
    protected OutletCollectionItemResult(Parcel in) {
        super(in);
        // Header's class loader lets the Parcelable header class be resolved on read.
        this.header = in.readParcelable(Header.class.getClassLoader());
    }

    public static final Parcelable.Creator<OutletCollectionItemResult> CREATOR = new Parcelable.Creator<OutletCollectionItemResult>() {
        @Override
        public OutletCollectionItemResult createFromParcel(Parcel source) {
            return new OutletCollectionItemResult(source);
        }

        @Override
        public OutletCollectionItemResult[] newArray(int size) {
            return new OutletCollectionItemResult[size];
        }
    };

    public Collection getCollection() {
        return collection;
    }

    public void setCollection(Collection collection) {
        this.collection = collection;
    }
}
