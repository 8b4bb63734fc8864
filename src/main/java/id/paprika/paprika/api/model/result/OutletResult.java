package id.paprika.paprika.api.model.result;

import android.os.Parcel;
import android.os.Parcelable;

import id.paprika.paprika.api.model.Outlet;
import id.paprika.paprika.api.model.Filter;
import id.paprika.paprika.api.model.Header;
import id.paprika.paprika.api.model.Sort;

import java.util.List;

/**
 * A page of outlets with the listing's header, the token that asks for the next page, and the
 * filters and sorts the listing offers. The parcel form is the base result, then the rest in
 * field order.
 */
public class OutletResult extends Result<List<Outlet>> implements Parcelable {
    private Header header;
    private String token;
    private List<Filter> filters;
    private List<Sort> sorts;

    public Header getHeader() {
        return header;
    }

    public String getToken() {
        return token;
    }

    public List<Filter> getFilters() {
        return filters;
    }

    public List<Sort> getSorts() {
        return sorts;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.header, flags);
        dest.writeString(this.token);
        dest.writeTypedList(this.filters);
        dest.writeTypedList(this.sorts);
    }

    protected OutletResult(Parcel in) {
        super(in);
        this.header = in.readParcelable(Header.class.getClassLoader());
        this.token = in.readString();
        this.filters = in.createTypedArrayList(Filter.CREATOR);
        this.sorts = in.createTypedArrayList(Sort.CREATOR);
    }

    public static final Parcelable.Creator<OutletResult> CREATOR = new Parcelable.Creator<OutletResult>() {
        @Override
        public OutletResult createFromParcel(Parcel source) {
            return new OutletResult(source);
        }

        @Override
        public OutletResult[] newArray(int size) {
            return new OutletResult[size];
        }
    };
}
