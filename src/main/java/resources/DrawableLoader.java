package resources;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import app.AppContext;
import ninepatch.NinePatchHelper;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Loads a skin's drawables from its files, in a folder on disk (absolute path) or in the assets
 * (relative path): bitmaps, ".9" nine-patches with their marker border, and XML "selector" and
 * "animation-list" files whose items name other files of the same folder ("@drawable/name") or
 * colours ("#AARRGGBB"). Every decoded bitmap goes to the listener, which recycles it on release.
 */
public class DrawableLoader {

    /**
     * The state attributes a selector item may set; "false" gives the negative state.
     */
    private static final String[] STATE_ATTR_NAMES = new String[]{"android:state_pressed",
            "android:state_selected", "android:state_checked", "android:state_focused",
            "android:state_enabled", "android:state_activated"};
    private static final int[] STATE_ATTR_IDS = new int[]{android.R.attr.state_pressed,
            android.R.attr.state_selected, android.R.attr.state_checked,
            android.R.attr.state_focused, android.R.attr.state_enabled,
            android.R.attr.state_activated};

    /**
     * A file of a folder on disk; null when it is missing or unreadable.
     */
    public static Drawable load(String dir, String name, OnBitmapListener listener) {
        try {
            return inflate(dir, name, listener);
        } catch (IOException | XmlPullParserException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Like {@link #load} but read errors reach the caller; a null name gives null.
     */
    public static Drawable inflate(String dir, String name, OnBitmapListener listener)
            throws IOException, XmlPullParserException {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        File file = new File(dir, name);
        if (!file.exists()) {
            return null;
        }
        InputStream in = new BufferedInputStream(new FileInputStream(file));
        try {
            return decode(dir, name, in, listener);
        } finally {
            in.close();
        }
    }

    /**
     * A file of an assets folder; null when it is missing or unreadable.
     */
    public static Drawable loadDrawable(AssetManager assets, String dir, String name,
            OnBitmapListener listener) {
        if (assets == null || TextUtils.isEmpty(name)) {
            return null;
        }
        InputStream in = null;
        try {
            in = new BufferedInputStream(assets.open(dir + File.separator + name));
            return decode(dir, name, in, listener);
        } catch (IOException | XmlPullParserException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * An item of a selector or animation-list in folder path: "#colour" or "@drawable/name",
     * where name may lack its extension (".png", ".9", ".9.png", ".xml", ".webp", ".jpg").
     */
    public static Drawable loadDrawable(String path, String value, OnBitmapListener listener) {
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        if (value.startsWith("#")) {
            return new ColorDrawable(Color.parseColor(value));
        }
        String name = value.substring(value.lastIndexOf('/') + 1);
        boolean onDisk = path.startsWith(File.separator);
        AssetManager assets = onDisk || AppContext.getContext() == null ? null
                : AppContext.getContext().getAssets();
        String[] suffixes = {"", ".png", ".9", ".9.png", ".xml", ".webp", ".jpg"};
        for (String suffix : suffixes) {
            String file = name + suffix;
            if (onDisk) {
                if (new File(path, file).isFile()) {
                    return load(path, file, listener);
                }
            } else if (assets != null && assetExists(assets, path, file)) {
                return loadDrawable(assets, path, file, listener);
            }
        }
        return null;
    }

    private static boolean assetExists(AssetManager assets, String dir, String file) {
        try {
            assets.open(dir + File.separator + file).close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static Drawable decode(String dir, String name, InputStream in,
            OnBitmapListener listener) throws IOException, XmlPullParserException {
        if (name.endsWith(".xml")) {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(in, "UTF-8");
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT;
                    event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                if ("selector".equals(parser.getName())) {
                    return parseSelector(dir, parser, listener);
                }
                if ("animation-list".equals(parser.getName())) {
                    return AnimationListDrawable.fromXml(dir, parser, listener);
                }
                return null;
            }
            return null;
        }
        Resources res = AppContext.getContext() != null ? AppContext.getContext().getResources()
                : Resources.getSystem();
        if (name.endsWith(".9") || name.endsWith(".9.png")) {
            Bitmap bitmap;
            try {
                bitmap = NinePatchHelper.decodeNinePatch(in);
            } catch (IllegalAccessException | NoSuchFieldException e) {
                throw new IOException(e);
            }
            if (bitmap == null) {
                return null;
            }
            if (listener != null) {
                listener.onBitmap(bitmap);
            }
            byte[] chunk = bitmap.getNinePatchChunk();
            if (chunk != null) {
                Rect padding = new Rect();
                NinePatchHelper.getPadding(chunk, padding);
                return new NinePatchDrawable(res, bitmap, chunk, padding, null);
            }
            return new BitmapDrawable(res, bitmap);
        }
        Bitmap bitmap = BitmapFactory.decodeStream(in);
        if (bitmap == null) {
            return null;
        }
        if (listener != null) {
            listener.onBitmap(bitmap);
        }
        return new BitmapDrawable(res, bitmap);
    }

    private static Drawable parseSelector(String dir, XmlPullParser parser,
            OnBitmapListener listener) throws IOException, XmlPullParserException {
        StateListDrawable result = new StateListDrawable();
        int depth = parser.getDepth() + 1;
        int event;
        while ((event = parser.next()) != XmlPullParser.END_DOCUMENT &&
                (parser.getDepth() >= depth || event != XmlPullParser.END_TAG)) {
            if (event != XmlPullParser.START_TAG || parser.getDepth() > depth ||
                    !"item".equals(parser.getName())) {
                continue;
            }
            Drawable drawable = null;
            List<Integer> states = new ArrayList<>();
            for (int i = 0; i < parser.getAttributeCount(); i++) {
                String name = parser.getAttributeName(i);
                String value = parser.getAttributeValue(i);
                if ("android:drawable".equals(name) || "android:color".equals(name)) {
                    drawable = loadDrawable(dir, value, listener);
                    continue;
                }
                for (int j = 0; j < STATE_ATTR_NAMES.length; j++) {
                    if (STATE_ATTR_NAMES[j].equals(name)) {
                        states.add("true".equals(value) ? STATE_ATTR_IDS[j] : -STATE_ATTR_IDS[j]);
                        break;
                    }
                }
            }
            if (drawable != null) {
                int[] stateSet = new int[states.size()];
                for (int i = 0; i < stateSet.length; i++) {
                    stateSet[i] = states.get(i);
                }
                result.addState(stateSet, drawable);
            }
        }
        return result;
    }
}
