package app.theme;

import com.baidu.facemoji.keyboard.R;

/**
 * 皮肤资源常量。
 */
public class SkinResources {

    /** 皮肤预览图标资源 ID */
    public static final int[] previewIcons = {R.drawable.skin_white_preview, R.drawable.skin_black_preview};
    /** 皮肤盒子图标资源 ID */
    public static final int[] boxIcons = {R.drawable.skin_white_box, R.drawable.skin_black_box};

    /** 皮肤图标资源 ID */
    public static final int[] iconIcons = {R.drawable.skin_white_icon, R.drawable.skin_black_icon};

    /** 皮肤名称数组 */
    public static final String[] labels = {"White", "Black"};

    /** 皮肤 key 数组 */
    public static final String[] keys = {"white", "black"};
}
