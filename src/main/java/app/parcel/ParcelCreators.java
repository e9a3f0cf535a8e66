/*
 * Public entry point that turns a ParcelFactory into a Parcelable.Creator through
 * ParcelCreatorFactory.
 */
package app.parcel;

import android.os.Parcelable;

public final class ParcelCreators {
    public static <T> Parcelable.Creator<T> createCreator(ParcelFactory<T> parcelable) {
        return ParcelCreatorFactory.create(parcelable);
    }
}
