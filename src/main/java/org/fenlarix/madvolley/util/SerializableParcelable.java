/*
 * Wraps a Serializable value so it can travel in a Parcel. writeToParcel writes it with Java
 * serialization, and CREATOR rebuilds a wrapper through the no-argument constructor followed by
 * readFromParcel.
 */
package org.fenlarix.madvolley.util;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class SerializableParcelable implements Parcelable {
	/**
	 * May be null; writeSerializable writes null, and reading it back yields null.
	 */
	private Serializable data;
	
	public SerializableParcelable() {
		this(null);
	}
	
	public SerializableParcelable(Serializable data) {
		super();
		this.data = data;
	}

	@Override
	public int describeContents() {
		// The wrapper holds no file descriptors, so it reports no special contents.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeSerializable(data);
	}
	
	public void readFromParcel(Parcel in) {
		data = in.readSerializable();
	}

	public Serializable getData() {
		return data;
	}

	public void setData(Serializable data) {
		this.data = data;
	}

	public static final Parcelable.Creator<SerializableParcelable> CREATOR
	= new Parcelable.Creator<SerializableParcelable>() {
		public SerializableParcelable createFromParcel(Parcel in) {
			SerializableParcelable result = new SerializableParcelable();
			result.readFromParcel(in);
			return result;
		}
		
		public SerializableParcelable[] newArray(int size) {
			return new SerializableParcelable[size];
		}
	};
}
