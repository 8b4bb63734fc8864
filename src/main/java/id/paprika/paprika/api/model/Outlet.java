/*
 * Parcelable outlet record that is mostly read-only, since only pointsPercentage has a setter.
 * getDistance turns the stored latitude and longitude into an android.location.Location and leaves
 * the measuring to LocationHelper, while loadImage and loadLogo pass the private image and logo
 * URLs to Glide and LogoImageView. writeToParcel and the Parcel constructor carry the inherited id
 * plus all eighteen fields in one fixed order, with the nested Photo and Schedule lists rebuilt
 * through their own CREATORs.
 */
package id.paprika.paprika.api.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.ImageView;

import com.bumptech.glide.RequestManager;

import id.paprika.paprika.helper.LocationHelper;
import id.paprika.paprika.view.LogoImageView;

import java.util.List;

/**
 * An outlet (merchant place) with its address, position, phone numbers, opening hours, photos,
 * terms and its discount, cashback and offer counts.
 */
public class Outlet extends PaprikaObject implements Parcelable {
    private String name;
    private String address;
    private String description;
    private String imageUrl;
    private String logoUrl;
    private String slug;
    /**
     * Read by getDistance as degrees for Location.setLatitude and setLongitude.
     */
    private double latitude;
    private double longitude;
    private String phoneNumber;
    private String phoneNumberExtra;
    private double discountPercentage;
    private double pointsPercentage;
    private int availableBannerCount;
    private boolean optionalCashback;
    private boolean showPayButton;
    private List<Photo> photos;
    private List<Schedule> schedules;
    private List<String> terms;

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getDescription() {
        return description;
    }

    public String getSlug() {
        return slug;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getPhoneNumberExtra() {
        return phoneNumberExtra;
    }

    public double getDiscountPercentage() {
        return discountPercentage;
    }

    public double getPointsPercentage() {
        return pointsPercentage;
    }

    /**
     * Only mutator on the outlet; a changed value is kept when the outlet is parcelled, because
     * writeToParcel writes the current field.
     */
    public void setPointsPercentage(double pointsPercentage) {
        this.pointsPercentage = pointsPercentage;
    }

    public int getAvailableBannerCount() {
        return availableBannerCount;
    }

    public boolean isOptionalCashback() {
        return optionalCashback;
    }

    public boolean isShowPayButton() {
        return showPayButton;
    }

    public List<Photo> getPhotos() {
        return photos;
    }

    public List<Schedule> getSchedules() {
        return schedules;
    }

    public List<String> getTerms() {
        return terms;
    }

    /**
     * Distance in metres from the device's last known location, as LocationHelper measures it.
     */
    public double getDistance(Context context) {
        // Only the coordinates are set on this Location; no time, accuracy or altitude goes with
        // it.
        android.location.Location location = new android.location.Location("");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return LocationHelper.distanceFromLastLocation(location, context);
    }

    public void loadImage(Context context, RequestManager requestManager, ImageView imageView) {
        // Glide loads imageUrl asynchronously into the given view.
        requestManager.load(imageUrl).into(imageView);
    }

    /**
     * The logo, or the name's initial when the outlet has no logo.
     */
    public void loadLogo(RequestManager requestManager, LogoImageView imageView) {
        imageView.load(requestManager, logoUrl, name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Starts with the inherited id, so setId in the Parcel constructor restores it first;
        // every later write has a matching read in the same position.
        dest.writeString(getId());
        dest.writeString(this.name);
        dest.writeString(this.address);
        dest.writeString(this.description);
        dest.writeString(this.imageUrl);
        dest.writeString(this.logoUrl);
        dest.writeString(this.slug);
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);
        dest.writeString(this.phoneNumber);
        dest.writeString(this.phoneNumberExtra);
        dest.writeDouble(this.discountPercentage);
        dest.writeDouble(this.pointsPercentage);
        dest.writeInt(this.availableBannerCount);
        // Booleans travel as one byte, 1 for true and 0 for false; the reader treats any non-zero
        // byte as true.
        dest.writeByte(this.optionalCashback ? (byte) 1 : (byte) 0);
        dest.writeByte(this.showPayButton ? (byte) 1 : (byte) 0);
        // Each Photo and Schedule writes itself; a null list reads back as null, an empty one as
        // an empty list.
        dest.writeTypedList(this.photos);
        dest.writeTypedList(this.schedules);
        // terms goes last as a plain string list and comes back through createStringArrayList.
        dest.writeStringList(this.terms);
    }

    public Outlet() {
    }

    /**
     * Reads the nineteen values in writeToParcel's order; adding a field means adding it to both
     * methods at the same position, or every later value is read into the wrong field.
     */
    protected Outlet(Parcel in) {
        setId(in.readString());
        this.name = in.readString();
        this.address = in.readString();
        this.description = in.readString();
        this.imageUrl = in.readString();
        this.logoUrl = in.readString();
        this.slug = in.readString();
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
        this.phoneNumber = in.readString();
        this.phoneNumberExtra = in.readString();
        this.discountPercentage = in.readDouble();
        this.pointsPercentage = in.readDouble();
        this.availableBannerCount = in.readInt();
        this.optionalCashback = in.readByte() != 0;
        this.showPayButton = in.readByte() != 0;
        this.photos = in.createTypedArrayList(Photo.CREATOR);
        this.schedules = in.createTypedArrayList(Schedule.CREATOR);
        this.terms = in.createStringArrayList();
    }

    /**
     * Android calls this to rebuild Outlet objects from a Parcel and to size arrays of them.
     */
    public static final Parcelable.Creator<Outlet> CREATOR = new Parcelable.Creator<Outlet>() {
        @Override
        public Outlet createFromParcel(Parcel source) {
            return new Outlet(source);
        }

        @Override
        public Outlet[] newArray(int size) {
            return new Outlet[size];
        }
    };
}
