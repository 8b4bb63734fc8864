/*
 * Pairs an Outlet with an int position so that both can be written to a Parcel and rebuilt from
 * it.
 */
package id.paprika.paprika.api.model;

import android.os.Parcel;
import android.os.Parcelable;

public class OutletCollectionItem extends PaprikaObject implements Parcelable {

	private Outlet outlet;
	private int position;

	public Outlet getOutlet() {
		return outlet;
	}

	public void setOutlet(Outlet outlet) {
		this.outlet = outlet;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match the Parcel constructor's read order: outlet first, then
		// position.
		dest.writeParcelable(this.outlet, flags);
		dest.writeInt(this.position);
	}

	public OutletCollectionItem() {
	}

	protected OutletCollectionItem(Parcel in) {
		// Reading the nested Parcelable needs Outlet's class loader so that the Parcel can find
		// its CREATOR.
		this.outlet = in.readParcelable(Outlet.class.getClassLoader());
		this.position = in.readInt();
	}

	public static final Creator<OutletCollectionItem> CREATOR = new Creator<OutletCollectionItem>() {
		@Override
		public OutletCollectionItem createFromParcel(Parcel source) {
			return new OutletCollectionItem(source);
		}

		@Override
		public OutletCollectionItem[] newArray(int size) {
			return new OutletCollectionItem[size];
		}
	};
}
