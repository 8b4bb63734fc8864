/*
 * Describes one top-up method with an optional note and an ordered list of step texts, passed
 * between Android components as a Parcelable. Through a_2 it exposes the steps as its child items
 * and reports itself as not expanded at first.
 */
package id.paprika.paprika.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.a.a.a.a_2;

import java.util.List;

public class TopUpInstruction extends PaprikaObject implements Parcelable, a_2 {
    private String method;
    private String extraNote;
    private List<String> steps;

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getExtraNote() {
        return extraNote;
    }

    public void setExtraNote(String extraNote) {
        this.extraNote = extraNote;
    }

    public List<String> getSteps() {
        return steps;
    }

    public void setSteps(List<String> steps) {
        this.steps = steps;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes method, extraNote and steps in that order, and the Parcel constructor reads them back
     * in the same order, so a field added to one must be added at the same position in the other.
     * A null steps list is read back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.method);
        dest.writeString(this.extraNote);
        dest.writeStringList(this.steps);
    }

    public TopUpInstruction() {
    }

    protected TopUpInstruction(Parcel in) {
        this.method = in.readString();
        this.extraNote = in.readString();
        this.steps = in.createStringArrayList();
    }

    public static final Parcelable.Creator<TopUpInstruction> CREATOR = new Parcelable.Creator<TopUpInstruction>() {
        @Override
        public TopUpInstruction createFromParcel(Parcel source) {
            return new TopUpInstruction(source);
        }

        @Override
        public TopUpInstruction[] newArray(int size) {
            return new TopUpInstruction[size];
        }
    };

    /**
     * The child items are the same list object held in steps, not a copy, so changes to that list
     * show up here.
     */
    @Override
    public List<String> getChildItemList() {
        return getSteps();
    }

    @Override
    public boolean isInitiallyExpanded() {
        return false;
    }
}
