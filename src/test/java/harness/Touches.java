package harness;

import android.graphics.Rect;
import android.graphics.Region;
import android.inputmethodservice.InputMethodService;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Touches in the start reach the top window only, as Android's input dispatcher sends them: the
 * first shown window, top first, that is touch-modal (focusable and not FLAG_NOT_TOUCH_MODAL) or
 * whose frame holds the finger takes it, and windows over it watching outside touches hear
 * ACTION_OUTSIDE. The keyboard's windows lie over the open activity's; the keyboard's window lies on
 * the screen's bottom, and the activity is laid out above it (as the keyboard resizes it).
 */
final class Touches {
    private Touches() {
    }

    static WindowManager.LayoutParams params(View w) {
        return w.getLayoutParams() instanceof WindowManager.LayoutParams ? (WindowManager.LayoutParams) w.getLayoutParams() : null;
    }

    static View imeWindow(Session s) {
        return s.ime == null ? null : s.ime.get().getWindow().getWindow().getDecorView();
    }

    /** The keyboard shows: its window, with its input view shown. */
    static boolean keyboardVisible(Session s) {
        View d = imeWindow(s);
        return d != null && s.shown(d);
    }

    /** The shown windows, top first: the keyboard's over the open activity's over the field's app. */
    static List<View> stack(Session s) {
        List<View> stack = new ArrayList<>();
        for (View w : s.windows(true)) if (s.shown(w)) stack.add(w);
        for (View w : s.windows(false)) if (s.shown(w) && !stack.contains(w)) stack.add(w);
        if (s.host != null) {
            View d = s.host.get().getWindow().getDecorView();
            if (s.shown(d) && !stack.contains(d)) stack.add(d);
        }
        return stack;
    }

    /**
     * The window's frame on the screen, as the window manager lays it out. The keyboard's window
     * lies on the screen's bottom, as tall as its content measures. A window attached to another
     * (a popup, an attached dialog: a sub-window) that isn't laid out in the screen lies by its
     * gravity and offsets in its parent's frame (sized to it where it matches it: PhoneWindows),
     * any other by its gravity on the screen; then, unless it asks for no limits (a popup with
     * clipping off), it is moved into the screen.
     */
    static Rect frame(Session s, View w) {
        DisplayMetrics dm = s.app.getResources().getDisplayMetrics();
        Rect display = new Rect(0, 0, dm.widthPixels, dm.heightPixels);
        WindowManager.LayoutParams lp = params(w);
        int width = w.getWidth(), height = w.getHeight();
        if (w == imeWindow(s) || lp == null) {
            return w == imeWindow(s) ? new Rect(0, display.bottom - height, width, display.bottom) : display;
        }
        View parent = parent(w, lp);
        boolean sub = parent != null && lp.type >= WindowManager.LayoutParams.FIRST_SUB_WINDOW && lp.type <= WindowManager.LayoutParams.LAST_SUB_WINDOW
                && (lp.flags & WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN) == 0;
        if (!sub && lp.width == ViewGroup.LayoutParams.MATCH_PARENT && lp.height == ViewGroup.LayoutParams.MATCH_PARENT) {
            return new Rect(0, 0, width, height);
        }
        Rect out = new Rect();
        Gravity.apply(lp.gravity, width, height, sub ? frame(s, parent) : display, lp.x, lp.y, out, View.LAYOUT_DIRECTION_LTR);
        if ((lp.flags & WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS) == 0) Gravity.applyDisplay(lp.gravity, display, out);
        return out;
    }

    /**
     * Where the keyboard's window takes touches, on the screen, as the window manager takes them
     * from the service's insets (onComputeInsets, asked after each layout): its touchable region
     * (TOUCHABLE_INSETS_REGION), the part below the content or visible top (CONTENT, VISIBLE), or
     * the whole window (FRAME). A touch elsewhere in the window goes on to the windows under it.
     */
    static Region touchable(Session s) {
        View d = imeWindow(s);
        Rect f = frame(s, d);
        InputMethodService.Insets insets = new InputMethodService.Insets();
        s.ime.get().onComputeInsets(insets);
        Region r = new Region(f);
        if (insets.touchableInsets == InputMethodService.Insets.TOUCHABLE_INSETS_REGION) {
            r.set(insets.touchableRegion);
            r.translate(f.left, f.top);
        } else if (insets.touchableInsets == InputMethodService.Insets.TOUCHABLE_INSETS_CONTENT
                || insets.touchableInsets == InputMethodService.Insets.TOUCHABLE_INSETS_VISIBLE) {
            int top = insets.touchableInsets == InputMethodService.Insets.TOUCHABLE_INSETS_CONTENT ? insets.contentTopInsets : insets.visibleTopInsets;
            r.set(f.left, f.top + top, f.right, f.bottom);
        }
        r.op(f, Region.Op.INTERSECT);
        return r;
    }

    /** A media sub-window (a popup of TYPE_APPLICATION_MEDIA) lies under its parent, as the window manager stacks it. */
    static boolean under(View w) {
        WindowManager.LayoutParams lp = params(w);
        return lp != null && (lp.type == WindowManager.LayoutParams.TYPE_APPLICATION_MEDIA
                || lp.type == WindowManager.LayoutParams.TYPE_APPLICATION_MEDIA_OVERLAY) && parent(w, lp) != null;
    }

    /** The window this one is attached to (its token is that window's), where it is one. */
    static View parent(View w, WindowManager.LayoutParams lp) {
        if (lp.token == null) return null;
        for (View o : android.view.WindowManagerGlobal.getInstance().getWindowViews()) {
            if (o != w && o.getWindowToken() == lp.token) return o;
        }
        return null;
    }

    /**
     * A finger aimed at the point p of the window (its coordinates): the window that takes it, p
     * then in that window's coordinates. A window over the aimed one that takes it is printed; a
     * point off the screen reaches nothing (null).
     */
    static View route(Session s, View window, float[] p) {
        return route(s, window, p, true);
    }

    static View route(Session s, View window, float[] p, boolean print) {
        List<View> stack = stack(s);
        if (!stack.contains(window)) return window;
        Rect f = frame(s, window);
        float sx = f.left + p[0], sy = f.top + p[1];
        DisplayMetrics dm = s.app.getResources().getDisplayMetrics();
        if (sx < 0 || sy < 0 || sx >= dm.widthPixels || sy >= dm.heightPixels) {
            if (print) s.out.println("touch: off the screen at " + (int) sx + "," + (int) sy + ", it reaches nothing");
            return null;
        }
        List<View> keyboard = s.windows(true);
        if (!keyboard.contains(window) && dialogTakes(s, print)) return null;
        View to = window;
        List<View> over = new ArrayList<>();
        for (View w : stack) {
            if (w == window) break;
            WindowManager.LayoutParams lp = params(w);
            int flags = lp == null ? 0 : lp.flags;
            if ((flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0) continue;
            boolean modal = (flags & (WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)) == 0;
            boolean holds = keyboard.contains(w) == keyboard.contains(window)
                    && (w == imeWindow(s) ? touchable(s) : new Region(frame(s, w))).contains((int) sx, (int) sy);
            if (modal || holds) {
                to = w;
                break;
            }
            over.add(w);
        }
        // Windows over the one touched that watch outside touches hear of it (a popup closing).
        for (View w : print ? over : new ArrayList<View>()) {
            WindowManager.LayoutParams lp = params(w);
            if (lp != null && (lp.flags & WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH) != 0) {
                long t = SystemClock.uptimeMillis();
                MotionEvent outside = MotionEvent.obtain(t, t, MotionEvent.ACTION_OUTSIDE, 0, 0, 0);
                w.dispatchTouchEvent(outside);
                outside.recycle();
                Session.idle();
            }
        }
        // Aimed at the keyboard's window off its touchable part (above the keys): the window under it takes it.
        if (to == window && window == imeWindow(s) && !touchable(s).contains((int) sx, (int) sy)) {
            to = null;
            for (View w : stack.subList(stack.indexOf(window) + 1, stack.size())) {
                if (!keyboard.contains(w) && frame(s, w).contains((int) sx, (int) sy)) {
                    to = w;
                    break;
                }
            }
            if (to == null || dialogTakes(s, print)) return null;
            if (print) s.out.println("touch: above the keyboard's touchable top, " + Device.title(to) + " under it takes the touch");
            Rect t = frame(s, to);
            p[0] = sx - t.left;
            p[1] = sy - t.top;
            return to;
        }
        if (to != window && print) {
            Rect t = frame(s, to);
            p[0] = sx - t.left;
            p[1] = sy - t.top;
            s.out.println("touch: " + Device.title(to) + " lies over it and takes the touch");
        }
        return to;
    }

    /** The system's permission dialog, while it waits for an answer, lies over the app's windows and takes a touch aimed at them. */
    static boolean dialogTakes(Session s, boolean print) {
        if (s.device == null || !s.device.permissionDialog()) return false;
        if (print) s.out.println("touch: the system's permission dialog lies over it and takes the touch");
        return true;
    }

    /** The window keys go to: the top shown focusable one (a popup not focusable gets none). */
    static View focused(Session s) {
        for (View w : stack(s)) {
            WindowManager.LayoutParams lp = params(w);
            if (lp != null && (lp.flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0) return w;
        }
        return null;
    }

    /** The window a view (GL or Android) is shown in. */
    static View windowOf(Object v) {
        return v instanceof com.baidu.facemoji.glframework.viewsystem.view.GLView
                ? ((com.baidu.facemoji.glframework.viewsystem.view.GLView) v).getHostView().getRootView() : ((View) v).getRootView();
    }

    /** The texts and tags a window shows (a popup's choices): its leaf views' text or tag. */
    static String choices(View v) {
        List<String> all = new ArrayList<>();
        Views.find(v, x -> {
            if (x.getVisibility() != View.VISIBLE || (x instanceof ViewGroup && ((ViewGroup) x).getChildCount() > 0)) {
                return false;
            }
            CharSequence text = x instanceof android.widget.TextView ? ((android.widget.TextView) x).getText() : null;
            String tag = Session.tagText(x.getTag() != null ? x.getTag() : x.getParent() instanceof View ? ((View) x.getParent()).getTag() : null);
            String shown = text != null && text.length() > 0 ? text.toString() : tag;
            if (shown != null && !all.contains(shown)) all.add(shown);
            return false;
        });
        return String.join(" ", all);
    }
}
