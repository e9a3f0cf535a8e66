/*
 * Resolves a theme's named resources to streams, text and bitmaps in one of two modes. Until a
 * version above 1 is set, names are looked up as ScopedName paths in the entry map from setParams,
 * and bitmaps come from the host. After that, names are treated as paths under baseDir.
 */
package app.scene;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;

import app.touch.BitmapLoader;
import app.touch.ScopedName;
import widget.WidgetApp;

public class ResourceLoader {

    private boolean fileMode = false;
    private boolean useCache;
    private HashMap<String, Object> entries;
    private SceneFacade.Host host;
    private Context context;
    private String baseDir;

    public ResourceLoader(SceneFacade.Host host, Context context) {
        this.host = host;
        this.context = context;
    }

    public void release() {
        if (entries != null) {
            entries = null;
        }
        if (host != null) {
            host.release();
            host = null;
        }
    }

    public void setLevel(int version) {
        // File mode is only ever switched on; a later, lower version does not switch it off.
        if (version > 1) {
            fileMode = true;
        }
    }

    public void setEntries(HashMap<String, Object> entries) {
        this.entries = entries;
    }

    public SceneFacade.Host getHost() {
        return host;
    }

    public InputStream openStream(String name) {
        if (fileMode) {
            return BitmapLoader.openStream(new File(baseDir, name).getPath(), context, useCache);
        }
        // An empty name, a missing entry map or a name not in the map gives null.
        if (!TextUtils.isEmpty(name) && entries != null) {
            ScopedName sm = (ScopedName) entries.get(name);
            return sm != null ? BitmapLoader.openStream(sm.getPath(), context, useCache) : null;
        }
        return null;
    }

    public String readText(String name) {
        if (!fileMode) {
            ScopedName sm = entries != null ? (ScopedName) entries.get(name) : null;
            return sm != null ? BitmapLoader.readText(sm.getPath(), context, useCache) : null;
        }
        return BitmapLoader.readText(new File(baseDir, name).getPath(), context, useCache);
    }

    public Bitmap loadBitmap(String name) {
        if (!fileMode) {
            return host != null ? host.loadBitmap("3d_model", name) : null;
        }
        // The path is built by plain string concatenation, so baseDir needs a trailing separator
        // here, unlike the File-based paths above.
        return BitmapLoader.loadDensityBitmap(WidgetApp.getAppContext(), useCache, baseDir + name, 480);
    }

    public void setBaseDir(String baseDir, boolean useCache) {
        this.baseDir = baseDir;
        this.useCache = useCache;
    }
}
