/*
 * Parcelable group of outlets holding the inherited id, a name and a logo URL; writeToParcel and
 * the Parcel constructor move those three values in the same order, and loadLogo is the only use
 * of the logo URL.
 */
package id.paprika.paprika.api.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.ImageView;

import com.bumptech.glide.RequestManager;

public class OutletGroup extends PaprikaObject implements Parcelable {
    private String name;
    private String logoUrl;

    public String getName() {
        return name;
    }

    public void loadLogo(Context context, RequestManager requestManager, ImageView imageView) {
        // Glide loads logoUrl asynchronously into the view.
        requestManager.load(logoUrl).into(imageView);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getId());
        dest.writeString(this.name);
        dest.writeString(this.logoUrl);
    }

    public OutletGroup() {
    }

    /**
     * Restores the id first through setId, matching the first write, then name and logoUrl.
     */
    protected OutletGroup(Parcel in) {
        setId(in.readString());
        this.name = in.readString();
        this.logoUrl = in.readString();
    }

    public static final Parcelable.Creator<OutletGroup> CREATOR = new Parcelable.Creator<OutletGroup>() {
        @Override
        public OutletGroup createFromParcel(Parcel source) {
            return new OutletGroup(source);
        }

        @Override
        public OutletGroup[] newArray(int size) {
            return new OutletGroup[size];
        }
    };
}
