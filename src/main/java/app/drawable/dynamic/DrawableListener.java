package app.drawable.dynamic;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import util.Logger;

/**
 * Main-thread end of a DynamicDrawable's frame loading: FrameHandler posts 2200 with a decoded
 * frame (arg1 its index) and 2300 when a frame failed to load.
 */
public class DrawableListener extends Handler {

    private final AnimatedDrawable drawable;

    public DrawableListener(AnimatedDrawable drawable) {
        super(Looper.getMainLooper());
        this.drawable = drawable;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 2200:
                drawable.showFrame(msg.arg1, (CachedFrame) msg.obj);
                break;
            case 2300:
                Logger.error("Dynamic frame failed to load");
                break;
            default:
                break;
        }
    }
}
