/*
 * Holds a customer number and a logo URL under an inherited id, and declares string codes for
 * product types along with an annotation named after them. Only customerNumber and logoUrl are
 * written to a Parcel, and the Parcel constructor reads them back in the same order through the
 * CREATOR.
 */
package id.paprika.paprika.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ProductHistory extends PaprikaObject implements Parcelable {

	/**
	 * These string values are the codes themselves. Renaming a constant keeps its value, but
	 * editing the string changes the code that any caller sends or compares.
	 */
	public static final String TYPE_BOLT = "bolt";
	public static final String TYPE_DATA_PLAN = "data_package";
	public static final String TYPE_PULSA = "pulsa";
	public static final String TYPE_BPJS_KESEHATAN = "bpjs_kesehatan";
	public static final String TYPE_BPJS_KETENAGAKERJAAN = "bpjs_ketenagakerjaan";
	public static final String TYPE_HP_POSTPAID = "hp_postpaid";
	public static final String TYPE_CREDIT_CARD = "credit_card_bill";
	public static final String TYPE_TV_POSTPAID = "tv_postpaid";
	public static final String TYPE_MULTIFINANCE = "multi_finance";
	public static final String TYPE_GOPAY = "wallet_gopay";
	public static final String TYPE_GAME = "game";
	public static final String TYPE_TOKOCASH = "wallet_tokocash";
	public static final String TYPE_PLN_POSTPAID = "pln_postpaid";
	public static final String TYPE_PLN_PREPAID = "pln_prepaid";
	public static final String TYPE_PDAM = "pdam";
	public static final String TYPE_PGN = "pgn";
	public static final String TYPE_TELKOM = "telkom";

	/**
	 * SOURCE retention means the compiler discards this annotation, so it cannot be read at
	 * runtime. It declares no members.
	 */
	@Retention(RetentionPolicy.SOURCE)
	public @interface TYPE_HISTORY {
	}

	private String customerNumber;
	private String logoUrl;

	public String getCustomerNumber() {
		return customerNumber;
	}

	public void setCustomerNumber(String customerNumber) {
		this.customerNumber = customerNumber;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Must stay in step with the Parcel constructor: customerNumber first, then logoUrl.
		// writeString accepts null, and readString returns it as null.
		dest.writeString(this.customerNumber);
		dest.writeString(this.logoUrl);
	}

	public ProductHistory() {
	}

	protected ProductHistory(Parcel in) {
		this.customerNumber = in.readString();
		this.logoUrl = in.readString();
	}

	/**
	 * Used by Parcel readers and typed lists to rebuild instances. newArray only allocates an
	 * empty array of the given size.
	 */
	public static final Creator<ProductHistory> CREATOR = new Creator<ProductHistory>() {
		@Override
		public ProductHistory createFromParcel(Parcel source) {
			return new ProductHistory(source);
		}

		@Override
		public ProductHistory[] newArray(int size) {
			return new ProductHistory[size];
		}
	};
}
