/*
 * Holds a view's saved state together with a map from string keys to Bundles, and carries both
 * through a Parcel. writeToParcel writes the superclass state, then the entry count, then an array
 * of keys, then an array of Bundles. The private Parcel constructor reads the same four parts back
 * in the same order. Both createFromParcel variants of CREATOR lead to that constructor, and the
 * plain variant passes a null ClassLoader.
 */
package savedstate;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.collection.SimpleArrayMap;
import androidx.customview.view.AbsSavedState;

public class ExtendableSavedState extends AbsSavedState {

  /**
   * A ClassLoaderCreator is used so that a loader supplied by the caller reaches the superclass
   * read.
   */
  public static final Creator<ExtendableSavedState> CREATOR = new ClassLoaderCreator<ExtendableSavedState> () {

    @Override
    @Nullable
    public ExtendableSavedState createFromParcel(@NonNull Parcel source) {
      return new ExtendableSavedState(source, null);
    }

    @Override
    @NonNull
    public ExtendableSavedState createFromParcel(@NonNull Parcel source, ClassLoader loader) {
      return new ExtendableSavedState(source, loader);
    }

    @Override
    @NonNull
    public ExtendableSavedState[] newArray(int size) {
      return new ExtendableSavedState[size];
    }
    
  };

  @NonNull
  public final SimpleArrayMap<String, Bundle> states;

  @Override
  @NonNull
  public String toString() {
    return "ExtendableSavedState{"
      + Integer.toHexString(System.identityHashCode(this))
      + " states="
      + states
      + "}";
  }

  @Override
  public void writeToParcel(@NonNull Parcel out, int flags) {
    super.writeToParcel(out, flags);
    // The count comes first because the reader sizes both of its arrays from it; an empty map
    // writes 0 followed by two empty arrays.
    int N = states.size();
    out.writeInt(N);
    String[] keys = new String[N];
    Bundle[] values = new Bundle[N];
    for (int i = 0; i < N; i++) {
      // Index i of keys pairs with index i of values, and the constructor relies on that pairing
      // when it rebuilds the map.
      keys[i] = states.keyAt(i);
      values[i] = states.valueAt(i);
    }
    out.writeStringArray(keys);
    out.writeTypedArray(values, 0);
  }

  public ExtendableSavedState(Parcelable source) {
    super(source);
    states = new SimpleArrayMap<> ();
  }

  /**
   * Called from {@code CREATOR}.
   */
  private ExtendableSavedState(@NonNull Parcel source, ClassLoader loader) {
    // The superclass state must be read before the count, which mirrors the write order.
    super(source, loader);

    int N = source.readInt();
    String[] keys = new String[N];
    source.readStringArray(keys);
    Bundle[] values = new Bundle[N];
    source.readTypedArray(values, Bundle.CREATOR);

    // The map is pre-sized to N; if keys repeat, put keeps the later Bundle, so N=2 with keys
    // {"a","a"} leaves one entry.
    states = new SimpleArrayMap<> (N);
    for (int i = 0; i < N; i++) {
      states.put(keys[i], values[i]);
    }
  }

}
