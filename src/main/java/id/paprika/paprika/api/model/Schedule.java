/*
 * One day's opening and closing times, which can be passed between Android components as a
 * Parcelable. The parcel holds days as an int, then each time as epoch milliseconds, with -1
 * standing for a missing time. The Parcel constructor reads the values back in that same order, so
 * writeToParcel and that constructor must change together.
 */
package id.paprika.paprika.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * Opening hours of an outlet on one day; days runs from Monday (0) to Sunday (6). A day without
 * hours is closed.
 */
public class Schedule implements Parcelable {
    private int days;
    private Date openHour;
    private Date closeHour;

    public int getDays() {
        return days;
    }

    public Date getOpenHour() {
        return openHour;
    }

    public Date getCloseHour() {
        return closeHour;
    }

    /**
     * Leaves both hours null, so the day counts as closed and parcels as two -1 values.
     */
    public Schedule(int days) {
        this.days = days;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.days);
        dest.writeLong(this.openHour != null ? this.openHour.getTime() : -1);
        dest.writeLong(this.closeHour != null ? this.closeHour.getTime() : -1);
    }

    /**
     * Reads the fields in the order writeToParcel wrote them; any mismatch would shift every later
     * value.
     */
    protected Schedule(Parcel in) {
        this.days = in.readInt();
        long tmpOpenHour = in.readLong();
        this.openHour = tmpOpenHour == -1 ? null : new Date(tmpOpenHour);
        long tmpCloseHour = in.readLong();
        this.closeHour = tmpCloseHour == -1 ? null : new Date(tmpCloseHour);
    }

    public static final Parcelable.Creator<Schedule> CREATOR = new Parcelable.Creator<Schedule>() {
        @Override
        public Schedule createFromParcel(Parcel source) {
            return new Schedule(source);
        }

        @Override
        public Schedule[] newArray(int size) {
            return new Schedule[size];
        }
    };
}
