/*
 * Read-only Parcelable header with a title, a description and a badge; the three values are
 * written and read in the same order, so the header can be carried inside an Intent or Bundle.
 */
package id.paprika.paprika.api.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Title block that the server sends with a listing: a title, a description and a badge count.
 */
public class Header implements Parcelable {
    private String title;
    private String description;
    /**
     * Primitive int: it defaults to 0 and is parcelled with writeInt.
     */
    private int badge;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public int getBadge() {
        return badge;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.description);
        dest.writeInt(this.badge);
    }

    public Header() {
    }

    /**
     * Must read title, description and badge in the exact order writeToParcel wrote them, or the
     * strings and the int shift into the wrong fields.
     */
    protected Header(Parcel in) {
        this.title = in.readString();
        this.description = in.readString();
        this.badge = in.readInt();
    }

    public static final Parcelable.Creator<Header> CREATOR = new Parcelable.Creator<Header>() {
        @Override
        public Header createFromParcel(Parcel source) {
            return new Header(source);
        }

        @Override
        public Header[] newArray(int size) {
            return new Header[size];
        }
    };
}
