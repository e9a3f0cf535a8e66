/*
 * Holds twelve gallery placeholder colour resource ids in a fixed order.
 */
package colors;

import com.baidu.facemoji.keyboard.R;

public class PlaceholderColors {

    /**
     * Entries are resource ids, not ARGB values, so they must be resolved through the app's
     * resources before use; valid indices are 0 to 11.
     */
    public static final int[] placeholderColorIds = {
            R.color.item_gallery_placeholderimage_color_1,
            R.color.item_gallery_placeholderimage_color_2,
            R.color.item_gallery_placeholderimage_color_3,
            R.color.item_gallery_placeholderimage_color_4,
            R.color.item_gallery_placeholderimage_color_5,
            R.color.item_gallery_placeholderimage_color_6,
            R.color.item_gallery_placeholderimage_color_7,
            R.color.item_gallery_placeholderimage_color_8,
            R.color.item_gallery_placeholderimage_color_9,
            R.color.item_gallery_placeholderimage_color_10,
            R.color.item_gallery_placeholderimage_color_11,
            R.color.item_gallery_placeholderimage_color_12
    };
}
