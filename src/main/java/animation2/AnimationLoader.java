package animation2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.util2.AssetFileCache;
import app.util2.BitmapUtils;
import app.util2.IoUtils;

public class AnimationLoader {
    /**
     * One parsed frame: its full path, its zero-based layer and index, and a positive duration in
     * milliseconds.
     */
    private static class FrameInfo {
        public String path;
        public int layer;
        public int index;
        public int duration;

        public FrameInfo(String path, int layer, int index, int duration) {
            this.path = path;
            this.layer = layer;
            this.index = index;
            this.duration = duration;
        }
    }

    private static class FrameComparator implements Comparator<FrameInfo> {
        @Override
        public int compare(FrameInfo lhs, FrameInfo rhs) {
            // Layer and index are both non-negative after parsing, so the subtraction cannot
            // overflow. The ordering keeps each layer's frames together and in index order, which
            // buildLayeredDrawable relies on.
            if (lhs.layer != rhs.layer) {
                return lhs.layer - rhs.layer;
            }
            return lhs.index - rhs.index;
        }
    }

    /**
     * Loads one image, returning null for a null path, an asset that fails to open or decode, or a
     * file that cannot be decoded; any opened asset stream is closed in finally.
     */
    private static Drawable loadBitmapDrawable(Context context, String filepath) {
        InputStream is = null;
        try {
            if (filepath != null) {
                if (filepath.startsWith("assets://")) {
                    String assetPath = filepath.substring(9);
                    is = context.getAssets().open(assetPath);
                    if (is != null) {
                        Bitmap bitmap = BitmapUtils.decodeStream(is);
                        if (bitmap != null) {
                            return new BitmapDrawable(bitmap);
                        }
                    }
                } else {
                    if (filepath.startsWith("file://")) {
                        filepath = filepath.substring(7);
                    }
                    return Drawable.createFromPath(filepath);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(is);
        }
        return null;
    }

    /**
     * Expects frames sorted by layer and nlayers equal to the number of distinct layers. Each new
     * layer value turns the previous group into a frame animation and moves to the next slot, so
     * slots are packed in layer order: layers 0 and 4 fill slots 0 and 1. The last group is built
     * after the loop.
     */
    private static Drawable buildLayeredDrawable(Context context, List<FrameInfo> frameInfoList, int nlayers) {
        if (nlayers > 0) {
            int currentLayer = -1;
            int slot = -1;
            List<FrameInfo> infoList = null;
            Drawable[] drawables = new Drawable[nlayers];
            for (int i = 0; i < frameInfoList.size(); i++) {
                FrameInfo info = frameInfoList.get(i);
                if (info.layer != currentLayer) {
                    if (infoList != null) {
                        drawables[slot] = buildFrameAnimation(context, infoList);
                    }
                    currentLayer = info.layer;
                    slot += 1;
                    infoList = new ArrayList<>();
                }
                if (infoList != null) {
                    infoList.add(info);
                }
            }
            drawables[slot] = buildFrameAnimation(context, infoList);
            return new AnimationLayerDrawable(drawables);
        }
        return null;
    }

    private static Drawable buildFrameAnimation(Context context, List<FrameInfo> frameInfoList) {
        AnimationDrawable d = new AnimationDrawable();
        for (int i = 0; i < frameInfoList.size(); i++) {
            FrameInfo info = frameInfoList.get(i);
            // A frame whose image fails to load is left out rather than failing the whole layer.
            Drawable frameDrawable = loadBitmapDrawable(context, info.path);
            if (frameDrawable != null) {
                d.addFrame(frameDrawable, info.duration);
            }
        }
        // A single-frame list skips this call and keeps the AnimationDrawable's own default.
        if (frameInfoList.size() > 1) {
            d.setOneShot(false);
        }
        return d;
    }

    /**
     * Lists the names in a directory that pass the filter, or returns null when the path is null
     * or is not an existing directory.
     */
    private static String[] listFrameFiles(Context context, String path, FilenameFilter pattern) {
        if (path != null) {
            if (path.startsWith("assets://")) {
                String assetPath = path.substring(9);
                if (AssetFileCache.isDirectory(context, assetPath)) {
                    return AssetFileCache.listFiltered(context, assetPath, pattern);
                }
            } else {
                String filePath = path;
                if (filePath.startsWith("file://")) {
                    filePath = path.substring(7);
                }
                File dir = new File(filePath);
                if (dir.exists() && dir.isDirectory()) {
                    return dir.list(pattern);
                }
            }
        }
        return null;
    }

    public static Drawable loadAnimation(Context context, String path) {
        String[] filenames = listFrameFiles(context, path, new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return filename != null && filename.startsWith("anim_") && filename.endsWith(".png");
            }
        });
        if (filenames != null) {
            // A lone match is loaded as a still image without parsing its name.
            if (filenames.length == 1) {
                return loadBitmapDrawable(context, path + "/" + filenames[0]);
            } else if (filenames.length > 1) {
                List<FrameInfo> infos = new ArrayList<>(filenames.length);
                Set<Integer> layers = new HashSet<>();
                for (int i = 0; i < filenames.length; i++) {
                    int pos = filenames[i].indexOf(".png");
                    if (pos >= 0) {
                        // file name: anim_<layer>_<index>_<duration>.png, layer and index start at 1
                        String[] strings = filenames[i].substring(0, pos).split("_");
                        // Example: anim_2_3_120.png splits into anim, 2, 3 and 120, giving layer
                        // 1, index 2 and 120 ms. Names with a different part count, a zero layer
                        // or index, or a non-positive duration are skipped; a non-numeric part
                        // makes parseInt throw.
                        if (strings.length == 4) {
                            int index = Integer.parseInt(strings[2]) - 1;
                            int duration = Integer.parseInt(strings[3]);
                            int layer = Integer.parseInt(strings[1]) - 1;
                            if (index >= 0 && duration > 0 && layer >= 0) {
                                // The count of distinct layers sets the slot array size in
                                // buildLayeredDrawable.
                                layers.add(layer);
                                infos.add(new FrameInfo(path + "/" + filenames[i], layer, index, duration));
                            }
                        }
                    }
                }
                if (infos.size() > 0) {
                    Collections.sort(infos, new FrameComparator());
                    return buildLayeredDrawable(context, infos, layers.size());
                }
            }
        }
        return null;
    }
}
