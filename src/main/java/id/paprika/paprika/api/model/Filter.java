/*
 * Parcelable filter definition with a key, type, label, a list of Choice values and optional
 * integer bounds. Setters exist for key, type, choices, min and max, so the same shape can be
 * filled in by hand, while label and step only have getters. writeToParcel and the Parcel
 * constructor must keep the same seven-step order.
 */
package id.paprika.paprika.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A filter the server offers for a listing ("choice_multiple" or "range"), and the same shape for
 * the user's chosen values inside a RequestFilter.
 */
public class Filter implements Parcelable {
    private String key;
    private String type;
    private String label;
    private List<Choice> choices;
    /**
     * Boxed Integers, so a range with no bound stays null instead of 0.
     */
    private Integer min;
    private Integer max;
    private Integer step;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLabel() {
        return label;
    }

    public List<Choice> getChoices() {
        return choices;
    }

    public void setChoices(List<Choice> choices) {
        this.choices = choices;
    }

    public Integer getMin() {
        return min;
    }

    public void setMin(Integer min) {
        this.min = min;
    }

    public Integer getMax() {
        return max;
    }

    public void setMax(Integer max) {
        this.max = max;
    }

    public Integer getStep() {
        return step;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.key);
        dest.writeString(this.type);
        dest.writeString(this.label);
        // Writes each Choice through its own writeToParcel; a null list reads back as null from
        // createTypedArrayList.
        dest.writeTypedList(this.choices);
        // writeValue keeps a null Integer as null, which writeInt could not; readValue below
        // returns it unchanged, so min null stays null and max 500 stays 500.
        dest.writeValue(this.min);
        dest.writeValue(this.max);
        dest.writeValue(this.step);
    }

    public Filter() {
    }

    protected Filter(Parcel in) {
        this.key = in.readString();
        this.type = in.readString();
        this.label = in.readString();
        // Needs Choice.CREATOR to rebuild each element.
        this.choices = in.createTypedArrayList(Choice.CREATOR);
        this.min = (Integer) in.readValue(Integer.class.getClassLoader());
        this.max = (Integer) in.readValue(Integer.class.getClassLoader());
        this.step = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    public static final Parcelable.Creator<Filter> CREATOR = new Parcelable.Creator<Filter>() {
        @Override
        public Filter createFromParcel(Parcel source) {
            return new Filter(source);
        }

        @Override
        public Filter[] newArray(int size) {
            return new Filter[size];
        }
    };
}
