/*
 * Carries one error's code and message and makes it Parcelable, so it can be put in an intent or
 * bundle.
 */
package id.paprika.paprika.api.exception;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One entry of an error response's "errors" list.
 */
public class Error implements Parcelable {
    private String errorCode;
    private String message;

    public String getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written code first, then message. The Parcel constructor reads them in this same order,
        // and a swap would exchange the two values.
        dest.writeString(this.errorCode);
        dest.writeString(this.message);
    }

    protected Error(Parcel in) {
        this.errorCode = in.readString();
        this.message = in.readString();
    }

    public static final Parcelable.Creator<Error> CREATOR = new Parcelable.Creator<Error>() {
        @Override
        public Error createFromParcel(Parcel source) {
            return new Error(source);
        }

        @Override
        public Error[] newArray(int size) {
            return new Error[size];
        }
    };
}
