package multitype;

import java.util.ArrayList;

/**
 * 轻量级 ArrayList&lt;Object&gt;，用于在一个
 * MultiTypeAdapter。
 *
 * @see MultiTypeAdapter
 */
public class ItemList extends ArrayList<Object> {

}
