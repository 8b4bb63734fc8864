package id.paprika.paprika.api.model.result;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Wrapper of most API responses: the payload under "data". The parcel form carries the payload
 * through writeValue, so it must be a Parcelable, a list of them, or a plain value.
 */
public class Result<T> implements Parcelable {
    private T data;

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.data);
    }

    public Result() {
    }

    @SuppressWarnings("unchecked")
    protected Result(Parcel in) {
        this.data = (T) in.readValue(getClass().getClassLoader());
    }

    public static final Parcelable.Creator<Result> CREATOR = new Parcelable.Creator<Result>() {
        @Override
        public Result createFromParcel(Parcel source) {
            return new Result(source);
        }

        @Override
        public Result[] newArray(int size) {
            return new Result[size];
        }
    };
}
