/*
 * RecyclerView adapter that turns each item's class into a view type and a binder. getItemViewType
 * resolves the item's class and returns its TypePool index. onCreateViewHolder maps that index
 * back to a binder, links the binder to this adapter and lets it create the holder. The payload
 * onBindViewHolder resolves the class and the mapped item again and hands both to the binder.
 * Registration and lookups pass through to the TypePool, a ListTypePool unless another is given.
 */
package multitype;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * 支持多种数据类型的适配器：按数据的类查找注册的 ItemBinder，
 * 没有精确匹配时使用第一个可赋值的已注册父类。
 *
 * @see ItemList
 */
public class MultiTypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemTypeMapper,
    TypePool {

  /**
   * Created from the first parent's context and then reused for every holder.
   */
  @Nullable protected LayoutInflater inflater;
  /**
   * setItems only swaps this reference; RecyclerView refreshes only after the caller sends a
   * notify call.
   */
  @Nullable private List<?> items;
  @NonNull private TypePool typePool;
  /**
   * When set, it replaces both getItemType and mapItem, so class lookup and item mapping come from
   * the same mapper.
   */
  @Nullable private ItemTypeMapper typeMapper;

  public MultiTypeAdapter() {
    this(null);
  }

  public MultiTypeAdapter(@Nullable List<?> items) {
    this(items, new ListTypePool(), null);
  }

  public MultiTypeAdapter(
      @Nullable List<?> items,
      @NonNull TypePool delegate,
      @Nullable ItemTypeMapper mapper) {
    this.items = items;
    typePool = delegate;
    typeMapper = mapper;
  }

  @NonNull final Class<?> resolveItemClass(@NonNull Object item) {
    return typeMapper != null ? typeMapper.getItemType(item) : getItemType(item);
  }

  @NonNull final Object resolveItem(@NonNull Object item) {
    return typeMapper != null ? typeMapper.mapItem(item) : mapItem(item);
  }

  @Nullable public List<?> getItems() {
    return items;
  }

  public void setItems(@Nullable List<?> items) {
    this.items = items;
  }

  /**
   * 为子类映射数据对象的钩子，默认原样返回。
   *
   * @param data 将映射数据对象
   * @return 映射数据对象
   */
  @NonNull @Override public Object mapItem(@NonNull Object data) {
    return data;
  }

  /** {@inheritDoc} */
  @Override public final int getItemCount() {
    return items == null ? 0 : items.size();
  }

  /** {@inheritDoc} */
  @NonNull @Override
  public <T extends ItemBinder> T getBinder(@NonNull Class<?> clazz) {
    // Unlike indexOfType, this passes straight through and does not throw BinderNotFoundException.
    return typePool.getBinder(clazz);
  }

  /** {@inheritDoc} */
  @NonNull @Override public ItemBinder getBinderAt(int index) {
    return typePool.getBinderAt(index);
  }

  /** {@inheritDoc} */
  @Override public int indexOfType(@NonNull Class<?> clazz) {
    int index = typePool.indexOfType(clazz);
    // Turns the pool's -1 into BinderNotFoundException naming the class, so a missing registration
    // fails during view-type lookup.
    if (index < 0) {
      throw new BinderNotFoundException(clazz);
    }
    return index;
  }

  /** {@inheritDoc} */
  @NonNull @Override public Class<?> getItemType(@NonNull Object item) {
    return item.getClass();
  }

  /** {@inheritDoc} */
  @Override public void register(@NonNull Class<?> clazz, @NonNull ItemBinder binder) {
    typePool.register(clazz, binder);
  }

  @Override public final int getItemViewType(int position) {
    // items is non-null here because RecyclerView asks only for positions below getItemCount,
    // which is 0 for null.
    return indexOfType(resolveItemClass(items.get(position)));
  }

  /**
   * 你不应该调用此方法。
   * 请改为调用 RecyclerView.Adapter#onBindViewHolder(holder, position, payloads) 。
   *
   * @param holder ViewHolder 用于绑定
   * @param position 位置以绑定
   */
  @Deprecated
  @Override public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    // Throwing keeps all binding on the payload overload below.
    throw new IllegalAccessError("You should not call this method. "
        + "Call RecyclerView.Adapter#onBindViewHolder(holder, position, payloads) instead.");
  }

  /** {@inheritDoc} */
  @SuppressWarnings({"rawtypes", "unchecked"})
  @Override public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
    Object item = items.get(position);
    Class<?> clazz = resolveItemClass(item);
    // The binder is chosen from the original item's class but receives the mapped item, so a
    // mapper can pick the binder by one type and pass it another object.
    Object resolvedItem = resolveItem(item);
    ItemBinder binder = getBinder(clazz);
    //noinspection unchecked
    binder.bind(holder, resolvedItem, payloads);
  }

  /** {@inheritDoc} */
  @NonNull @Override
  public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    if (inflater == null) {
      inflater = LayoutInflater.from(parent.getContext());
    }
    ItemBinder binder = getBinderAt(viewType);
    // Set on every holder creation, so a binder shared by two adapters points at whichever adapter
    // last created a holder.
    binder.adapter = this;
    return binder.createViewHolder(inflater, parent);
  }
}
