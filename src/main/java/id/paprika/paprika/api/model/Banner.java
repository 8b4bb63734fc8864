/*
 * Holds one offer and makes it Parcelable, so it can travel in intents between screens.
 * writeToParcel and the Parcel constructor must handle the fields in the same order: id, the
 * strings, ratio, the two dates, the countdown, photos, terms, outlets, voucher, then the
 * locations. Nulls survive the trip: the dates and the location list use -1 markers, and the list
 * helpers and writeParcelable record null themselves.
 */
package id.paprika.paprika.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * An offer as listed and shown: image and its ratio (width / height), the outlet brand under "by",
 * period, photos, terms, outlets and locations, and the voucher when it can be bought or claimed.
 */
public class Banner extends PaprikaObject implements Parcelable {
    private String name;
    private String description;
    private String imageUrl;
    private String logoUrl;
    private String by;
    private String slug;
    private float ratio;
    private Date startDate;
    private Date endDate;
    private int daysUntilCountdown;
    private List<Photo> images;
    private List<String> terms;
    private List<Outlet> outlets;
    private List<Location> locations;
    private Voucher voucher;

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getBy() {
        return by;
    }

    public String getSlug() {
        return slug;
    }

    public float getRatio() {
        return ratio;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public int getDaysUntilCountdown() {
        return daysUntilCountdown;
    }

    public List<Photo> getImages() {
        return images;
    }

    public List<String> getTerms() {
        return terms;
    }

    public List<Outlet> getOutlets() {
        return outlets;
    }

    public List<Location> getLocations() {
        return locations;
    }

    public Voucher getVoucher() {
        return voucher;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The id belongs to PaprikaObject and is written first, so setId reads it first in the
        // constructor.
        dest.writeString(getId());
        dest.writeString(this.name);
        dest.writeString(this.description);
        dest.writeString(this.imageUrl);
        dest.writeString(this.logoUrl);
        dest.writeString(this.by);
        dest.writeString(this.slug);
        dest.writeFloat(this.ratio);
        // A date becomes its milliseconds, or -1 when null. A date exactly 1 ms before the epoch
        // would also read back as null.
        dest.writeLong(this.startDate != null ? this.startDate.getTime() : -1);
        dest.writeLong(this.endDate != null ? this.endDate.getTime() : -1);
        dest.writeInt(this.daysUntilCountdown);
        // A null list is written as -1 and read back as null by createTypedArrayList.
        dest.writeTypedList(this.images);
        dest.writeStringList(this.terms);
        dest.writeTypedList(this.outlets);
        // writeParcelable records the class name, and the reader loads it with Voucher's class
        // loader.
        dest.writeParcelable(this.voucher, flags);
        // Location is not Parcelable, so each one travels as its latitude and longitude after the
        // count; -1 stands for a null list.
        dest.writeInt(this.locations != null ? this.locations.size() : -1);
        if (this.locations != null) {
            for (Location location : this.locations) {
                dest.writeDouble(location.getLatitude());
                dest.writeDouble(location.getLongitude());
            }
        }
    }

    public Banner() {
    }

    protected Banner(Parcel in) {
        // Reads must follow writeToParcel step by step; one read out of place shifts every later
        // field.
        setId(in.readString());
        this.name = in.readString();
        this.description = in.readString();
        this.imageUrl = in.readString();
        this.logoUrl = in.readString();
        this.by = in.readString();
        this.slug = in.readString();
        this.ratio = in.readFloat();
        long tmpStartDate = in.readLong();
        this.startDate = tmpStartDate == -1 ? null : new Date(tmpStartDate);
        long tmpEndDate = in.readLong();
        this.endDate = tmpEndDate == -1 ? null : new Date(tmpEndDate);
        this.daysUntilCountdown = in.readInt();
        this.images = in.createTypedArrayList(Photo.CREATOR);
        this.terms = in.createStringArrayList();
        this.outlets = in.createTypedArrayList(Outlet.CREATOR);
        this.voucher = in.readParcelable(Voucher.class.getClassLoader());
        int locationCount = in.readInt();
        // A count of -1 gives null and 0 gives an empty list. With 2, the loop reads four doubles:
        // latitude then longitude for each location.
        this.locations = locationCount < 0 ? null : new ArrayList<Location>();
        for (int i = 0; i < locationCount; i++) {
            // Only latitude and longitude come back; nothing else of a Location is carried.
            Location location = new Location();
            location.setLatitude(in.readDouble());
            location.setLongitude(in.readDouble());
            this.locations.add(location);
        }
    }

    /**
     * Android looks up this static field by name to rebuild Banners from a parcel.
     */
    public static final Parcelable.Creator<Banner> CREATOR = new Parcelable.Creator<Banner>() {
        @Override
        public Banner createFromParcel(Parcel source) {
            return new Banner(source);
        }

        @Override
        public Banner[] newArray(int size) {
            return new Banner[size];
        }
    };
}
