package floating;

import android.content.Context;

import com.baidu.simeji.skins.BlockGuideManager;

/**
 * The floating guide strip the enable-keyboard guide shows over other apps. Dismissing it stops
 * the guide's wait, which removes the strip.
 */
public class FloatingWindow {

    private static FloatingWindow instance;

    private FloatingWindow() {
    }

    public static synchronized FloatingWindow getInstance(Context context) {
        if (instance == null) {
            instance = new FloatingWindow();
        }
        return instance;
    }

    public void dismiss() {
        BlockGuideManager.getInstance().resume();
    }
}
