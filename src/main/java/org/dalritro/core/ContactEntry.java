package org.dalritro.core;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * One phone number of a contact; type is a Phone.TYPE_* value. Two entries are equal when
 * name and number are, so an entry built without a type matches the listed one.
 */
public class ContactEntry implements Parcelable {
	public String name;
	public String number;
	public int type;

	public ContactEntry(String name, String number) {
		this.name = name;
		this.number = number;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ContactEntry))
			return false;
		ContactEntry other = (ContactEntry) o;
		return Objects.equals(name, other.name) && Objects.equals(number, other.number);
	}

	@Override
	public int hashCode() {
		return Objects.hash(name, number);
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(number);
		dest.writeInt(type);
	}

	public static final Parcelable.Creator<ContactEntry> CREATOR = new Parcelable.Creator<ContactEntry>() {
		public ContactEntry createFromParcel(Parcel in) {
			ContactEntry ce = new ContactEntry(in.readString(), in.readString());
			ce.type = in.readInt();
			return ce;
		}

		public ContactEntry[] newArray(int size) {
			return new ContactEntry[size];
		}
	};
}
