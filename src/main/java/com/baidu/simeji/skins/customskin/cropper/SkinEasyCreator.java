/*
 * Drives a keyboard preview for a custom skin. The constructor sizes a PreviewKeyboardManager from
 * the saved keyboard width and height. showImage decodes and scales a background image, then
 * attaches the preview with a borderless button. It then asks for a random font at once and a
 * random effect 500 ms later, both through worker-pool loaders. The static accessors let those
 * package classes read and swap the lists and dirty flags, always under the shared lock.
 */
package com.baidu.simeji.skins.customskin.cropper;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.ViewGroup;

import util.ThreadUtils;

import com.android.inputmethod.keyboard.internal.DrawingPreviewPlacerView;
import com.baidu.simeji.App;
import com.baidu.simeji.inputview.KeyboardSizeManager;
import com.baidu.simeji.skins.customskin.vo.CustomSkinResourceVo;
import com.baidu.simeji.skins.data.CustomSkinLoader;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.util2.FileUtils;
import app.util2.BitmapUtils;
import app.util2.WorkerThreadPool;

import app.keyboard.preview.PreviewKeyboardManager;

import app.cache.PrefStringUtils;

import prefs.UserPreference;

public class SkinEasyCreator {

    /**
     * Receives one list element: null for index 0, a path String, or, for fonts, a Map.Entry of
     * name and Typeface.
     */
    interface ResultCallback {
        void onResult(Object data);
    }

    private String bgImage;
    private int previewWidth;
    private int previewHeight;

    /**
     * Null until the first load; index 0 holds null.
     */
    private List<String> effectList;
    /**
     * Typed as Object because it holds Strings and Map.Entry items together.
     */
    private List<Object> fontList;
    /**
     * Each flag forces the next load to rebuild its list. Only the public setters change them.
     */
    private boolean effectDirty;
    private boolean fontDirty;
    /**
     * Guards both lists and their replacement; loaders and pickers synchronize on it.
     */
    private final Object lock = new Object();

    private PreviewKeyboardManager preview;
    /**
     * Volatile, so a release made on any thread is seen by the effect callback on the main thread.
     */
    private volatile boolean released;

    public SkinEasyCreator() {
        boolean isNumberRow = UserPreference.getBoolean(App.requireInstance(), "key_number_row_enabled", false);
        boolean isDynamicKeyboard = UserPreference.getBoolean(App.requireInstance(), "key_keyboard_dynamic", false);
        this.previewWidth = KeyboardSizeManager.getLastKeyboardWidth(App.requireInstance());
        // Either the number-row or the dynamic-keyboard option makes the height call pass true.
        this.previewHeight = KeyboardSizeManager.getMainKeyboardHeight(App.requireInstance(), isNumberRow || isDynamicKeyboard);
        preview = new PreviewKeyboardManager(previewWidth, previewHeight, true);
    }

    static boolean isEffectDirty(SkinEasyCreator creator) {
        return creator.effectDirty;
    }

    static boolean isFontDirty(SkinEasyCreator creator) {
        return creator.fontDirty;
    }

    static Object getLock(SkinEasyCreator creator) {
        return creator.lock;
    }

    static List<String> getEffectList(SkinEasyCreator creator) {
        return creator.effectList;
    }

    static List<Object> getFontList(SkinEasyCreator creator) {
        return creator.fontList;
    }

    static void setEffectList(SkinEasyCreator creator, List<String> list) {
        creator.effectList = list;
    }

    static void setFontList(SkinEasyCreator creator, List<Object> list) {
        creator.fontList = list;
    }

    static List<String> getNetList(SkinEasyCreator creator, String key) {
        return creator.parseNetInfo(key);
    }

    /**
     * Posted 500 ms after showImage. It loads on a worker, then gets a random pick on the main
     * thread; a null pick leaves effectPath null, and that null is passed on.
     */
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            loadEffectList(result -> {
                String effectPath = null;
                if (result != null && result instanceof String) {
                    effectPath = (String) result;
                }
                // Skips a preview that was released while the load was in flight.
                if (released) {
                    return;
                }
                preview.setThemeResources(App.requireInstance(), effectPath, true);
            });
        }
    };

    /**
     * Returns at once; the callback arrives later on the main thread.
     */
    private void loadEffectList(ResultCallback callback) {
        WorkerThreadPool.getInstance().execute(new EffectListLoader(this, callback));
    }

    private void loadFontList(ResultCallback callback) {
        WorkerThreadPool.getInstance().execute(new FontListLoader(this, callback));
    }

    // Maps the downloaded resources stored under the given key to local paths that exist
    private List<String> parseNetInfo(String key) {
        // Returns null when no JSON is stored or it parses to an empty list. Malformed JSON makes
        // Gson throw, and nothing here catches it.
        Type listType = new TypeToken<ArrayList<CustomSkinResourceVo>>() {
        }.getType();
        Gson gson = new Gson();
        String json = PrefStringUtils.getString(key, "");
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        List<CustomSkinResourceVo> pathList = gson.fromJson(json, listType);
        if (pathList == null || pathList.isEmpty()) {
            return null;
        }
        List<String> net = new ArrayList<>();
        int size = pathList.size();
        for (int i = 0; i < size; i++) {
            CustomSkinResourceVo fontPath = pathList.get(i);
            String path = null;
            // Only the four known keys give a path. Any other key leaves path null, so the result
            // is an empty list rather than null.
            switch (key) {
                case "key_custom_skin_music_net_info":
                    path = CustomSkinLoader.getMusicPath(fontPath.getId(), fontPath.getTitle());
                    break;
                case "key_custom_skin_effect_net_info":
                    path = CustomSkinLoader.getEffectPath(fontPath.getId(), fontPath.getTitle());
                    break;
                case "key_custom_skin_button_net_info":
                    path = CustomSkinLoader.getButtonPath(fontPath.getId(), fontPath.getTitle());
                    break;
                case "key_custom_skin_font_net_info":
                    path = CustomSkinLoader.getCropFontPath(fontPath.getId(), fontPath.getTitle());
                    break;
            }
            // Of two stored entries, one with a missing directory, the result holds one path.
            if (!TextUtils.isEmpty(path) && FileUtils.isDirExists(path)) {
                net.add(path);
            }
        }
        return net;
    }

    public PreviewKeyboardManager getPreview() {
        return preview;
    }

    /**
     * Setting the flag first stops a pending effect callback from touching the released preview.
     */
    public void release() {
        released = true;
        if (preview != null) {
            preview.release();
        }
    }

    public void setEffectDirty(boolean dirty) {
        this.effectDirty = dirty;
    }

    public void setFontDirty(boolean dirty) {
        this.fontDirty = dirty;
    }

    public void showImage(String path, ViewGroup root, boolean show, DrawingPreviewPlacerView placerView) {
        this.bgImage = path;
        // Views are cleared before decoding, so a failed decode leaves root empty.
        root.removeAllViews();
        // Decoding is bounded by the preview size to limit memory, then scaled to exactly the
        // preview width.
        Bitmap bitmap = BitmapUtils.decodeScaledFile(bgImage, previewWidth, previewHeight);
        if (bitmap == null) {
            return;
        }
        Bitmap scale = BitmapUtils.scaleToWidth(bitmap, previewWidth);
        // scaleToWidth may return its input, and recycling it then would destroy the bitmap still
        // needed.
        if (scale != bitmap) {
            bitmap.recycle();
        }
        if (null == scale) {
            return;
        }
        // The preview keyboard, built in root, takes the scaled bitmap as its background and owns it.
        preview.attachPreview(scale, App.requireInstance(), root, placerView, "original");
        preview.setButtonPath(CustomSkinLoader.getAssetButtonPath("0", "borderless"), 0);

        // A String goes to setFont and a Map.Entry to setTypeface. A null pick (index 0) leaves
        // the font as attached.
        loadFontList(result -> {
            if (result != null && result instanceof String) {
                preview.setFont((String) result, true);
            } else if (result != null && result instanceof Map.Entry) {
                Map.Entry<String, Typeface> entry = (Map.Entry<String, Typeface>) result;
                preview.setTypeface(entry.getKey(), entry.getValue(), true);
            }
        });
        // Each call posts refreshTask again, so repeated calls queue repeated effect picks.
        ThreadUtils.runOnMainThreadDelayed(refreshTask, 500L);
    }
}
