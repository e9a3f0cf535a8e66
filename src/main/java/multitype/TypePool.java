package multitype;

import androidx.annotation.NonNull;

/**
 * Maps item classes to binders. Any index returned by indexOfType must be accepted by getBinderAt.
 */
public interface TypePool {
  /**
   * 注册新的 clazz type
   * @param clazz 类型类
   * @param binder 此类型的 ItemBinder
   */
  void register(@NonNull Class<?> clazz, @NonNull ItemBinder binder);

  /**
   * 检索该类型的注册 ItemBinder。
   * @param clazz 类型类
   * @return 注册的 ItemBinder
   */
  @NonNull
  <T extends ItemBinder> T getBinder(@NonNull Class<?> clazz);

  /**
   * 按索引检索注册的 ItemBinder。
   * @param index 你需要的 ItemBinder 的索引
   * @return 注册的 ItemBinder
   */
  @NonNull ItemBinder getBinderAt(int index);

  /**
   * 检索 clazz 类型的索引。
   * @param clazz 类型类
   * @return 索引。如果没有类型指定匹配,得到 -1。
   */
  int indexOfType(@NonNull Class<?> clazz);
}
