/*
 * A process-wide singleton that hands out the keyboard font FAQ tip at most once per instance and
 * records the emoji and font tips as shown in main-process preferences. obtainFontTip checks an
 * in-memory flag, then the stored preference, and only then creates a tip view, which
 * removeTipViews later clears from an anchor layout.
 */
package com.baidu.simeji.inputview.candidate.subcandidate;

import android.content.Context;

import com.baidu.facemoji.glframework.viewsystem.widget.GLLinearLayout;
import com.baidu.simeji.App;

import java.util.HashMap;
import java.util.Map;

import app.fentavik.FentaVikView;
import prefs.MainProcessPrefs;

public class SubCandidateTipManager {

    /**
     * Per-key flags stored through putTipState.
     */
    private Map<String, Boolean> tipFlags = new HashMap<>();

    private boolean fontTipShown;
    private FentaVikView fontTipView;

    /**
     * Anonymous subclass whose getFaqType returns the given type; obtainFontTip passes 4.
     */
    private FentaVikView createFontTip(Context context, int type) {
        return new FentaVikView(context) {
            @Override
            public int getFaqType() {
                return type;
            }
        };
    }

    public static SubCandidateTipManager getInstance() {
        return SingletonHolder.get();
    }

    private SubCandidateTipManager() {}

    /**
     * The holder class is initialized on the first getInstance call, so the instance is created
     * lazily and once, under the JVM's class-initialization locking.
     */
    private static class SingletonHolder {
        private static SubCandidateTipManager instance = new SubCandidateTipManager();
        static SubCandidateTipManager get() {
            return instance;
        }
    }

    public void markEmojiTipShown() {
        MainProcessPrefs.putBoolean(App.requireInstance(), "key_keyboard_emoji_faq_tips", true);
    }

    public void markFontTipShown() {
        MainProcessPrefs.putBoolean(App.requireInstance(), "key_keyboard_font_faq_tips", true);
    }

    /**
     * Returns null when the tip was already handed out by this instance or the preference says it
     * was shown. Handing it out sets only the in-memory flag; the preference is written separately
     * by markFontTipShown.
     */
    FentaVikView obtainFontTip(Context context) {
        if (fontTipShown) {
            return null;
        }
        fontTipShown = MainProcessPrefs.getBoolean(context, "key_keyboard_font_faq_tips", false);
        if (fontTipShown) {
            return null;
        }
        fontTipView = createFontTip(context, 4);
        fontTipShown = true;
        return fontTipView;
    }

    public boolean isFontTipShown() {
        return fontTipShown;
    }

    /**
     * Clears every child of the anchor, not only the tip, and only while a font tip is held.
     */
    public void removeTipViews(GLLinearLayout anchor) {
        if (anchor != null && fontTipView != null) {
            anchor.removeAllViews();
            fontTipView = null;
        }
    }

    public void putTipState(String key, Boolean b) {
        this.tipFlags.put(key, b);
    }
}
