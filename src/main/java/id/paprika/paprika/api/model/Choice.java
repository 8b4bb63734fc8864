/*
 * Parcelable label and value pair for a choice filter; writeToParcel and the Parcel constructor
 * move both strings in the same order, so a Choice survives being passed between Android
 * components.
 */
package id.paprika.paprika.api.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One selectable value of a choice filter. FilterActivity builds one from a checked box with
 * its value only.
 */
public class Choice implements Parcelable {
    private String label;
    private String value;

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }

    public Choice(String value) {
        // Leaves label null, so a parcelled copy also carries a null label.
        this.value = value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.label);
        dest.writeString(this.value);
    }

    public Choice() {
    }

    protected Choice(Parcel in) {
        this.label = in.readString();
        this.value = in.readString();
    }

    /**
     * Android needs this static CREATOR to rebuild Choice objects from a Parcel, and Filter uses
     * it for its choices list.
     */
    public static final Parcelable.Creator<Choice> CREATOR = new Parcelable.Creator<Choice>() {
        @Override
        public Choice createFromParcel(Parcel source) {
            return new Choice(source);
        }

        @Override
        public Choice[] newArray(int size) {
            return new Choice[size];
        }
    };
}
