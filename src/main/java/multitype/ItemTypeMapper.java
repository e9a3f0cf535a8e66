package multitype;

import androidx.annotation.NonNull;

/**
 * Lets the binder class and the bound object be chosen apart from the item's own class.
 */
public interface ItemTypeMapper {
  /**
   * 返回此类型的数据类型的类
   * @param item 此类型的数据
   * @return 数据类型的类
   */
  @NonNull
  Class<?> getItemType(@NonNull Object item);

  /**
   * 将数据转换成处理该类型的附属对象
   * @param item 此类型的数据
   * @return 处理该类型的附属对象
   */
  @NonNull
  Object mapItem(@NonNull Object item);
}
