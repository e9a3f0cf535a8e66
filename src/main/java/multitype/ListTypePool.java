/*
 * Maps item classes to ItemBinders through two parallel lists; a binder's position doubles as its
 * view-type index. Lookup tries an exact class match first, then the first registered supertype.
 * Registering a class again replaces its binder in place, which keeps existing indices stable.
 */
package multitype;

import android.util.Log;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class ListTypePool implements TypePool {
  /**
   * types and binders always have equal size, and entry i of one pairs with entry i of the other.
   */
  @NonNull private final List<Class<?>> types;
  @NonNull private final List<ItemBinder> binders;

  public ListTypePool() {
    types = new ArrayList<>();
    binders = new ArrayList<>();
  }

  /** {@inheritDoc} */
  @SuppressWarnings("unchecked")
  @NonNull @Override
  public <T extends ItemBinder> T getBinder(@NonNull Class<?> clazz) {
    // noinspection unchecked
    return (T) getBinderAt(indexOfType(clazz));
  }

  /** {@inheritDoc} */
  @NonNull @Override public ItemBinder getBinderAt(int index) {
    // getBinder passes -1 here for an unmatched class, which makes ArrayList.get throw
    // IndexOutOfBoundsException.
    return binders.get(index);
  }

  /** {@inheritDoc} */
  @Override public int indexOfType(@NonNull Class<?> clazz) {
    int index = types.indexOf(clazz);
    if (index >= 0) {
      return index;
    }
    // Scans in registration order, so with Object registered before CharSequence, a String
    // resolves to Object at index 0.
    for (int i = 0, n = types.size(); i < n; i++) {
      Class<?> type = types.get(i);
      if (type.isAssignableFrom(clazz)) {
        return i;
      }
    }
    // Reaching here means nothing matched, and index is still -1 from indexOf.
    return index;
  }

  /** {@inheritDoc} */
  @Override public void register(@NonNull Class<?> clazz, @NonNull ItemBinder binder) {
    if (!types.contains(clazz)) {
      types.add(clazz);
      binders.add(binder);
    } else {
      int index = types.indexOf(clazz);
      // Replacing at the old index keeps view types already handed to RecyclerView valid.
      binders.set(index, binder);
      Log.w("multiTypePool", "You have registered the "
          + clazz.getSimpleName()
          + " type. It will override the original binder.");
    }
  }
}
