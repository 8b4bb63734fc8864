/*
 * Parcelable photo with the inherited id, a full image URL, a thumbnail URL and a description,
 * read-only through getters; Outlet parcels its photo list through this class's writeToParcel and
 * CREATOR.
 */
package id.paprika.paprika.api.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Photo extends PaprikaObject implements Parcelable {
    private String imageUrl;
    private String thumbnailUrl;
    private String description;

    public String getImageUrl() {
        return imageUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Id first, then the three strings; the Parcel constructor reads them back in the same
        // order.
        dest.writeString(getId());
        dest.writeString(this.imageUrl);
        dest.writeString(this.thumbnailUrl);
        dest.writeString(this.description);
    }

    public Photo() {
    }

    protected Photo(Parcel in) {
        setId(in.readString());
        this.imageUrl = in.readString();
        this.thumbnailUrl = in.readString();
        this.description = in.readString();
    }

    /**
     * Outlet's Parcel constructor passes this CREATOR to createTypedArrayList to rebuild its
     * photos.
     */
    public static final Parcelable.Creator<Photo> CREATOR = new Parcelable.Creator<Photo>() {
        @Override
        public Photo createFromParcel(Parcel source) {
            return new Photo(source);
        }

        @Override
        public Photo[] newArray(int size) {
            return new Photo[size];
        }
    };
}
