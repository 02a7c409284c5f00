package com.Renrivo.android.slitte.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseIntArray;

/** A {@link SparseIntArray} that can be kept in a Bundle; read back it is itself the SparseIntArray. */
public class SparseIntArrayParcelable extends SparseIntArray implements Parcelable {

    public static final Creator<SparseIntArrayParcelable> CREATOR = new Creator<SparseIntArrayParcelable>() {
        @Override
        public SparseIntArrayParcelable createFromParcel(Parcel source) {
            SparseIntArrayParcelable array = new SparseIntArrayParcelable();
            int size = source.readInt();
            for (int i = 0; i < size; i++) {
                int key = source.readInt();
                array.put(key, source.readInt());
            }
            return array;
        }

        @Override
        public SparseIntArrayParcelable[] newArray(int size) {
            return new SparseIntArrayParcelable[size];
        }
    };

    public SparseIntArrayParcelable() {
    }

    /** Copies the entries of {@code array}. */
    public SparseIntArrayParcelable(SparseIntArray array) {
        if (array != null) {
            for (int i = 0; i < array.size(); i++) {
                put(array.keyAt(i), array.valueAt(i));
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(size());
        for (int i = 0; i < size(); i++) {
            dest.writeInt(keyAt(i));
            dest.writeInt(valueAt(i));
        }
    }
}
