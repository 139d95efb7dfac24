/*
 * A HashMap from String keys to any values, which can be passed in an Intent or Bundle as a
 * Parcelable. writeToParcel turns each entry into a two-element {key, value} array and writes all
 * of them as one array. CREATOR reads that array back and puts each pair into a new map. Every
 * value must be a type that Parcel.writeArray can write.
 */
package com.pellabex.phonerepair.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AWParcelable extends HashMap<String, Object> implements Parcelable {
	private static final long serialVersionUID = 1L;

	@Override
	public int describeContents() {
		return 0;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void writeToParcel(Parcel dest, int flags) {

		// Sized from size() before iterating. The map must not change during writing, or the index
		// would no longer match the array length.
		Object[] objs = new Object[size()];
		int index = 0;
		Iterator<Map.Entry<String, Object>> iterator = this.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, Object> entry = iterator.next();
			Object[] obj = new Object[2];
			obj[0] = entry.getKey();
			obj[1] = entry.getValue();
			objs[index] = obj;
			index++;
		}

		dest.writeArray(objs);

	}

	public static final Parcelable.Creator<AWParcelable> CREATOR = new Creator<AWParcelable>() {

		@SuppressWarnings({ "rawtypes", "unchecked" })
		public AWParcelable createFromParcel(Parcel source) {
			AWParcelable map = new AWParcelable();
			// A null array gives an empty map. Entry order after reading follows the HashMap, not
			// the order written.
			Object[] objs = source.readArray(getClass().getClassLoader());
			if (objs != null) {
				for (Object ob : objs) {
					Object[] obj = (Object[]) ob;
					String key = (String) obj[0];
					Object value = obj[1];
					map.put(key, value);
				}
			}

			return map;
		}

		public AWParcelable[] newArray(int size) {
			return new AWParcelable[size];
		}
	};
}
