/*
 * A phone number with its verification token, which can be passed between components as a
 * Parcelable. Both strings are written with phoneNumber first, and the Parcel constructor reads
 * them back in that order, so the two must change together. The public no-argument constructor
 * leaves both fields null.
 */
package id.paprika.paprika.api.model;

import android.os.Parcel;
import android.os.Parcelable;

public class UserPhoneNumber implements Parcelable {
    private String phoneNumber;
    private String verificationToken;

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getVerificationToken() {
        return verificationToken;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.phoneNumber);
        dest.writeString(this.verificationToken);
    }

    public UserPhoneNumber() {
    }

    /**
     * Either string comes back null when null was written.
     */
    protected UserPhoneNumber(Parcel in) {
        this.phoneNumber = in.readString();
        this.verificationToken = in.readString();
    }

    public static final Parcelable.Creator<UserPhoneNumber> CREATOR = new Parcelable.Creator<UserPhoneNumber>() {
        @Override
        public UserPhoneNumber createFromParcel(Parcel source) {
            return new UserPhoneNumber(source);
        }

        @Override
        public UserPhoneNumber[] newArray(int size) {
            return new UserPhoneNumber[size];
        }
    };
}
