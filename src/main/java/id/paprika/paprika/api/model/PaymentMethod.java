/*
 * Parcelable payment option with display data, card details, balance, notes, top-up instructions
 * and an enabled flag, all read-only through getters. writeToParcel and the Parcel constructor
 * carry the inherited id and nine fields in one fixed order, rebuilding instructions through
 * TopUpInstruction.CREATOR.
 */
package id.paprika.paprika.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A way to pay: Paprika balance ("paprika"), a saved card ("creditcard") or a bank transfer
 * ("banktransfer").
 */
public class PaymentMethod extends PaprikaObject implements Parcelable {
    /**
     * Public constant id value; being static final, it is not parcelled.
     */
    public static final String ID_PAPRIKA_PAY = "paprika_pay";

    private String name;
    private String type;
    private String logoUrl;
    private String creditcardNumber;
    private String creditcardBinType;
    private double balance;
    private List<String> notes;
    private List<TopUpInstruction> instructions;
    private boolean enabled;

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getCreditcardNumber() {
        return creditcardNumber;
    }

    public String getCreditcardBinType() {
        return creditcardBinType;
    }

    public double getBalance() {
        return balance;
    }

    public List<String> getNotes() {
        return notes;
    }

    public List<TopUpInstruction> getInstructions() {
        return instructions;
    }

    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getId());
        dest.writeString(this.name);
        dest.writeString(this.type);
        dest.writeString(this.logoUrl);
        dest.writeString(this.creditcardNumber);
        dest.writeString(this.creditcardBinType);
        // Balance goes as a double with no rounding, so a value like 150000.5 comes back
        // unchanged.
        dest.writeDouble(this.balance);
        // notes is a plain string list; instructions are TopUpInstruction objects that each write
        // themselves, and a null list comes back as null.
        dest.writeStringList(this.notes);
        dest.writeTypedList(this.instructions);
        // enabled is one byte, 1 or 0, and reads back as true for any non-zero byte.
        dest.writeByte(this.enabled ? (byte) 1 : (byte) 0);
    }

    public PaymentMethod() {
    }

    /**
     * Reads the ten values in the order writeToParcel wrote them; changing one side without the
     * other misreads every later field.
     */
    protected PaymentMethod(Parcel in) {
        setId(in.readString());
        this.name = in.readString();
        this.type = in.readString();
        this.logoUrl = in.readString();
        this.creditcardNumber = in.readString();
        this.creditcardBinType = in.readString();
        this.balance = in.readDouble();
        this.notes = in.createStringArrayList();
        this.instructions = in.createTypedArrayList(TopUpInstruction.CREATOR);
        this.enabled = in.readByte() != 0;
    }

    /**
     * Android uses this to rebuild PaymentMethod objects from a Parcel.
     */
    public static final Parcelable.Creator<PaymentMethod> CREATOR = new Parcelable.Creator<PaymentMethod>() {
        @Override
        public PaymentMethod createFromParcel(Parcel source) {
            return new PaymentMethod(source);
        }

        @Override
        public PaymentMethod[] newArray(int size) {
            return new PaymentMethod[size];
        }
    };
}
