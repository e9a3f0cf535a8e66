/*
 * Builds T instances from a Parcel and allocates typed T arrays.
 */
package app.parcel;

import android.os.Parcel;

public interface ParcelFactory<T> {
    T createFromParcel(Parcel parcel, ClassLoader classLoader);

    T[] newArray(int size);
}
