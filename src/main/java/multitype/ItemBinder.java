package multitype;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * 创建 ViewHolder 和将数据绑定到具体的 ItemView。
 *
 * @param <T> T 数据类型匹配此 ItemBinder
 * @param <VH> VH 用于此 ItemBinder
 */
public abstract class ItemBinder<T, VH extends RecyclerView.ViewHolder> {

  /**
   * Set in MultiTypeAdapter.onCreateViewHolder, so it stays null until this binder creates its
   * first holder.
   */
  MultiTypeAdapter adapter;

  /**
   * 从布局膨胀创建 ViewHolder。
   *
   * @param inflater LayoutInflater 用于创建视图
   * @param parent a ViewHolder 的 parent
   * @return ViewHolder 一个 ViewHolder
   */
  @NonNull
  protected abstract VH createViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent);

  /**
   * 将数据设置到 ItemView。
   *
   * @param holder ViewHolder 用于绑定
   * @param item 数据对象
   */
  protected abstract void bindItem(@NonNull VH holder, @NonNull T item);

  /**
   * 将数据设置到 ItemView，支持有效载荷，默认直接调用 bindItem()。
   *
   * @param holder ViewHolder 用于绑定
   * @param item 数据对象
   * @param payloads 有效负载（如果没有，则为空）
   */
  protected void bind(@NonNull VH holder, @NonNull T item, @NonNull List<Object> payloads) {
    // Payloads are ignored by default. Override this to bind only part of the view when
    // RecyclerView passes a non-empty list.
    bindItem(holder, item);
  }
}
