/*
 * Turns a skin file into a Drawable, reading it from a disk folder or from the assets. The file
 * name picks the decoder: ".xml" files are parsed as an animation-list or a selector, ".9.png"
 * goes through the nine-patch helper, and anything else through BitmapFactory. A selector item's
 * "@drawable/x" reference is resolved back through this class, so nested items are loaded
 * recursively from the same folder and source. Each decoded bitmap is passed to the listener
 * before it is wrapped.
 */
package resources;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;

import com.baidu.simeji.theme.ThemeFileFinder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import ninepatch.NinePatchHelper;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Loads a skin's drawables from a folder on disk or in assets: plain images, nine-patch images
 * (name.9.png) and XML drawables (selector, animation-list) whose items name "@drawable/x" files
 * of the same folder. Each decoded bitmap is handed to the listener, which owns and recycles it.
 */
public class DrawableLoader {

    /** Loads dir/name from disk; null when missing or undecodable. */
    public static Drawable load(String dir, String name, OnBitmapListener listener) {
        // Any read or parse failure becomes null here, so callers cannot tell a missing file from
        // a broken one.
        try {
            return inflate(dir, name, listener);
        } catch (Exception e) {
            return null;
        }
    }

    /** As load, but reports read and parse failures to the caller. */
    public static Drawable inflate(String dir, String name, OnBitmapListener listener) throws Exception {
        // An empty folder or name, or a path that is not a regular file, gives null without
        // opening anything.
        if (TextUtils.isEmpty(dir) || TextUtils.isEmpty(name)) {
            return null;
        }
        File file = new File(dir, name);
        if (!file.isFile()) {
            return null;
        }
        InputStream is = new FileInputStream(file);
        // The stream is closed in finally, whether decode returns or throws.
        try {
            return decode(is, dir, name, null, listener);
        } finally {
            is.close();
        }
    }

    /** Loads dir/name from the assets. */
    public static Drawable loadDrawable(AssetManager assets, String dir, String name, OnBitmapListener listener) {
        // Unlike the disk path, an empty dir is allowed here, and the asset path is built as dir,
        // separator, name.
        if (assets == null || TextUtils.isEmpty(name)) {
            return null;
        }
        InputStream is = null;
        try {
            is = assets.open(dir + File.separator + name);
            return decode(is, dir, name, assets, listener);
        } catch (Exception e) {
            return null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /** Resolves a reference such as "@drawable/frame_1" (or a plain name) in the folder path. */
    public static Drawable loadDrawable(String path, String value, OnBitmapListener listener) {
        // Everything up to the first slash is dropped, so "@drawable/frame_1" becomes "frame_1"; a
        // value without "@" is used as it is. When the finder finds no file, the bare name itself
        // is tried.
        String name = value.startsWith("@") ? value.substring(value.indexOf('/') + 1) : value;
        String file = new ThemeFileFinder(path).findFile(name);
        return load(path, file != null ? file : name, listener);
    }

    /**
     * With no AssetManager the reference is resolved on disk. Otherwise the first listed asset
     * equal to the name or starting with name plus "." is loaded, so "frame_1" matches
     * "frame_1.png" or "frame_1.9.png" but not "frame_10.png".
     */
    static Drawable resolveRef(String dir, String value, AssetManager assets, OnBitmapListener listener) {
        if (assets == null) {
            return loadDrawable(dir, value, listener);
        }
        String name = value.startsWith("@") ? value.substring(value.indexOf('/') + 1) : value;
        try {
            for (String candidate : assets.list(dir)) {
                if (candidate.equals(name) || candidate.startsWith(name + ".")) {
                    return loadDrawable(assets, dir, candidate, listener);
                }
            }
        } catch (IOException ignored) {
        }
        return null;
    }

    private static Drawable decode(InputStream is, String dir, String name, AssetManager assets,
                                   OnBitmapListener listener) throws Exception {
        if (name.endsWith(".xml")) {
            // Items are read by their prefixed names ("android:drawable"), so namespaces stay unprocessed.
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(is, "UTF-8");
            // Events before the root element, such as the document start, are skipped; a document
            // with no element gives null.
            int event = parser.next();
            while (event != XmlPullParser.START_TAG && event != XmlPullParser.END_DOCUMENT) {
                event = parser.next();
            }
            if (event != XmlPullParser.START_TAG) {
                return null;
            }
            // Only the root element's name decides the type; any root other than animation-list or
            // selector gives null.
            if ("animation-list".equals(parser.getName())) {
                return AnimationListDrawable.fromXml(dir, assets, parser, listener);
            }
            if ("selector".equals(parser.getName())) {
                return parseSelector(parser, dir, assets, listener);
            }
            return null;
        }
        Bitmap bitmap;
        if (name.endsWith(".9.png")) {
            bitmap = NinePatchHelper.decodeNinePatch(is);
        } else {
            bitmap = BitmapFactory.decodeStream(is);
        }
        if (bitmap == null) {
            return null;
        }
        // The listener sees the bitmap before it is wrapped, including bitmaps that later become
        // nine-patches.
        if (listener != null) {
            listener.onBitmap(bitmap);
        }
        // The chunk is checked on the decoded bitmap itself, so a file not named ".9.png" still
        // becomes a NinePatchDrawable if its bitmap carries a valid chunk.
        byte[] chunk = bitmap.getNinePatchChunk();
        if (chunk != null && NinePatch.isNinePatchChunk(chunk)) {
            Rect padding = new Rect();
            NinePatchHelper.getPadding(chunk, padding);
            return new NinePatchDrawable(null, bitmap, chunk, padding, null);
        }
        return new BitmapDrawable(null, bitmap);
    }

    private static Drawable parseSelector(XmlPullParser parser, String dir, AssetManager assets,
                                          OnBitmapListener listener) throws Exception {
        StateListDrawable selector = new StateListDrawable();
        // The selector's own depth bounds the loop: it stops at the END_TAG at that depth, the
        // selector's closing tag, while deeper end tags let it go on.
        int depth = parser.getDepth();
        int event;
        while ((event = parser.next()) != XmlPullParser.END_DOCUMENT
                && (event != XmlPullParser.END_TAG || parser.getDepth() > depth)) {
            if (event != XmlPullParser.START_TAG || !"item".equals(parser.getName())) {
                continue;
            }
            Drawable drawable = null;
            List<Integer> states = new ArrayList<>();
            // An item's attributes are scanned in document order; the drawable is resolved on the
            // spot, and every known state attribute adds one entry.
            for (int i = 0; i < parser.getAttributeCount(); i++) {
                String attr = parser.getAttributeName(i);
                String value = parser.getAttributeValue(i);
                if ("android:drawable".equals(attr)) {
                    drawable = resolveRef(dir, value, assets, listener);
                    continue;
                }
                for (int s = 0; s < ColorStateListLoader.STATE_ATTR_NAMES.length; s++) {
                    if (ColorStateListLoader.STATE_ATTR_NAMES[s].equals(attr)) {
                        int id = ColorStateListLoader.STATE_ATTR_IDS[s];
                        // A true state adds its id and a false one adds the negated id;
                        // StateListDrawable reads a negative id as "this state must not be set".
                        // For example, state_pressed="false" matches only when not pressed.
                        states.add(Boolean.parseBoolean(value) ? id : -id);
                    }
                }
            }
            // An item whose drawable is missing or fails to load is dropped. Items are added in
            // document order, and StateListDrawable uses the first one that matches.
            if (drawable != null) {
                int[] set = new int[states.size()];
                for (int i = 0; i < set.length; i++) {
                    set[i] = states.get(i);
                }
                selector.addState(set, drawable);
            }
        }
        return selector;
    }
}
