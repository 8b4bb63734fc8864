/*
 * Represents one offer with a quantity that can be passed between Android components as a
 * Parcelable. FieldMapBuilder turns a list of such items into form fields indexed by position, for
 * an order request.
 */
package id.paprika.paprika.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OfferItem extends PaprikaObject implements Parcelable {
    private int quantity;

    private OfferItem(String offerId, int quantity) {
        setId(offerId);
        setQuantity(quantity);
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public static class FieldMapBuilder {
        private List<OfferItem> offerItems;

        public FieldMapBuilder() {
            offerItems = new ArrayList<>();
        }

        public FieldMapBuilder addItem(String offerId, int quantity) {
            offerItems.add(new OfferItem(offerId, quantity));
            return this;
        }

        /**
         * Keys use a running index. For example, addItem("a", 2) followed by addItem("b", 1) gives
         * items[0][id]=a, items[0][quantity]=2, items[1][id]=b and items[1][quantity]=1. An empty
         * builder gives an empty map.
         */
        public HashMap<String, String> build() {
            HashMap<String, String> fieldMap = new HashMap<>();
            int i = 0;
            for (OfferItem item : offerItems) {
                fieldMap.put("items[" + i + "][id]", item.getId());
                fieldMap.put("items[" + i + "][quantity]", String.valueOf(item.getQuantity()));

                i++;
            }

            return fieldMap;
        }

    }

    /**
     * Reads the id and then the quantity, the same order writeToParcel writes them in. Changing
     * one order without the other would mix up the fields.
     */
    private OfferItem(Parcel in) {
        setId(in.readString());
        setQuantity(in.readInt());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getId());
        dest.writeInt(getQuantity());
    }

    public static final Creator<OfferItem> CREATOR = new Creator<OfferItem>() {
        @Override
        public OfferItem createFromParcel(Parcel in) {
            return new OfferItem(in);
        }

        @Override
        public OfferItem[] newArray(int size) {
            return new OfferItem[size];
        }
    };
}
