/*
 * Adapts a ParcelFactory to Parcelable.ClassLoaderCreator by forwarding every call to the wrapped
 * factory.
 */
package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;

class ParcelCreatorAdapter<T> implements Parcelable.ClassLoaderCreator<T> {
    private final ParcelFactory<T> factory;

    public ParcelCreatorAdapter(ParcelFactory<T> factory) {
        this.factory = factory;
    }

    /**
     * The form without a loader passes a null ClassLoader, so factories must accept null there.
     */
    public T createFromParcel(Parcel in) {
        return this.factory.createFromParcel(in, null);
    }

    public T createFromParcel(Parcel in, ClassLoader classLoader) {
        return this.factory.createFromParcel(in, classLoader);
    }

    public T[] newArray(int size) {
        return this.factory.newArray(size);
    }
}
