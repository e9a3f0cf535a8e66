/*
 * Wraps a ParcelFactory in a ParcelCreatorAdapter, returned as a Parcelable.Creator.
 */
package app.parcel;

import android.os.Parcelable;

class ParcelCreatorFactory {
    static <T> Parcelable.Creator<T> create(ParcelFactory<T> factory) {
        return new ParcelCreatorAdapter<>(factory);
    }
}
