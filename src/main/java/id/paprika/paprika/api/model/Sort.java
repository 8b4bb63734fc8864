/*
 * A sort option that can be passed between screens as a Parcelable. writeToParcel writes value,
 * label and iconUrl as strings and needLocation as one byte. The Parcel constructor reads them
 * back in the same order. CREATOR is the entry point Android uses to rebuild it.
 */
package id.paprika.paprika.api.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A sort option of a listing. needLocation marks sorts (such as distance) that need the device
 * location.
 */
public class Sort implements Parcelable {
    private String value;
    private String label;
    private String iconUrl;
    private boolean needLocation;

    public String getValue() {
        return value;
    }

    public String getLabel() {
        return label;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public boolean isNeedLocation() {
        return needLocation;
    }

    /**
     * Builds an option without a label or icon; both stay null and are parcelled as null strings.
     */
    public Sort(String value, boolean needLocation) {
        this.value = value;
        this.needLocation = needLocation;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.value);
        dest.writeString(this.label);
        dest.writeString(this.iconUrl);
        dest.writeByte(this.needLocation ? (byte) 1 : (byte) 0);
    }

    protected Sort(Parcel in) {
        this.value = in.readString();
        this.label = in.readString();
        this.iconUrl = in.readString();
        // Any nonzero byte counts as true, which matches the 1 or 0 written by writeToParcel.
        this.needLocation = in.readByte() != 0;
    }

    public static final Parcelable.Creator<Sort> CREATOR = new Parcelable.Creator<Sort>() {
        @Override
        public Sort createFromParcel(Parcel source) {
            return new Sort(source);
        }

        @Override
        public Sort[] newArray(int size) {
            return new Sort[size];
        }
    };
}
