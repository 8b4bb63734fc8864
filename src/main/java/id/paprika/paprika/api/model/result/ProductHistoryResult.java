/*
 * Carries a list of product history entries in the Result envelope and adds no fields of its own.
 * Its Parcelable methods forward to the base class, so only the Result fields are written and
 * read. CREATOR rebuilds it through the protected Parcel constructor.
 */
package id.paprika.paprika.api.model.result;

import android.os.Parcel;
import android.os.Parcelable;

import id.paprika.paprika.api.model.ProductHistory;

import java.util.List;

public class ProductHistoryResult extends Result<List<ProductHistory>> {

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    public ProductHistoryResult() {
    }

    protected ProductHistoryResult(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<ProductHistoryResult> CREATOR = new Parcelable.Creator<ProductHistoryResult>() {
        @Override
        public ProductHistoryResult createFromParcel(Parcel source) {
            return new ProductHistoryResult(source);
        }

        @Override
        public ProductHistoryResult[] newArray(int size) {
            return new ProductHistoryResult[size];
        }
    };
}
