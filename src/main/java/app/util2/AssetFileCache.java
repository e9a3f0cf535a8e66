/*
 * Answers file-system-style questions about the app's bundled assets (does a path exist, is it a
 * directory, what does it list) and reads asset text, caching every answer per package and path.
 * getEntry builds a FileEntry for a path by probing AssetManager.openFd and AssetManager.list.
 * When a directory holds a files.index JSON file, IndexParser reads it and stores entries for
 * every file and directory it names in the shared entryCache. isFile, isDirectory and the list
 * methods resolve a path or its parent through getEntry, while assetExists opens the asset
 * directly. All three maps are static, and no method here removes entries.
 */
package app.util2;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class AssetFileCache {
    /**
     * Answers for isFile, keyed by buildCacheKey; false answers are stored too, so a missing path
     * is looked up only once.
     */
    private static Map<String, Boolean> existsCache = new HashMap<>();
    private static Map<String, Boolean> assetExistsCache = new HashMap<>();
    /**
     * FileEntry per key, written both by getEntry and by IndexParser, which receives this same map
     * through setEntries.
     */
    private static Map<String, FileEntry> entryCache = new HashMap<>();

    /**
     * Used by IndexParser, so the keys it stores match the ones getEntry reads.
     */
    static String getCacheKey(Context context, String path) {
        return buildCacheKey(context, path);
    }


    /**
     * Create FileEntry for static index bundle files
     */
    private static FileEntry loadIndexEntry(Context context, String path) {
        // The index is parsed into entryCache, and the result is whatever entry it stored under
        // this path's own key, such as one from a top-level directory named "."; otherwise null.
        String cacheKey = buildCacheKey(context, path);
        if (assetExists(context, path + "/" + "files.index")) {
            new IndexParser().setEntries(entryCache).parseIndex(context, path, "files.index");
            return entryCache.get(cacheKey);
        }
        return null;
    }

    private static boolean loadIndexFromList(Context context, String path, String[] fileList) {
        if (fileList != null) {
            for (String file : fileList) {
                if ("files.index".equals(file)) {
                    new IndexParser().setEntries(entryCache).parseIndex(context, path, "files.index");
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A null path means the asset root "", since File.getParent gives null for a bare name such as
     * "a.png".
     */
    private static FileEntry getEntry(Context context, String path) {
        if (path == null) {
            path = "";
        }
        String cacheKey = buildCacheKey(context, path);
        FileEntry entry = entryCache.get(cacheKey);
        if (entry == null) {
            try {
                entry = new FileEntry();
                AssetManager am = context.getAssets();
                // The probe picks the branch: true is treated as a file, false as a directory, and
                // null (openFd succeeded) falls through to listing the path.
                final Boolean fileDescript = probeFileDescriptor(am, path);
                if (fileDescript != null) {
                    if (fileDescript) {
                        entry.isFile = true;
                        entry.children = null;
                    } else {
                        // The index's own entry is returned without the put below, because the
                        // parser has already stored it.
                        FileEntry indexEntry = loadIndexEntry(context, path);
                        if (indexEntry != null) {
                            return indexEntry;
                        }
                        entry.isFile = false;
                        entry.children = am.list(path);
                    }
                } else {
                    String[] fileList = null;
                    try {
                        fileList = am.list(path);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // A non-empty listing means a directory; an empty or failed listing is
                    // recorded as a file, so a missing path or an empty directory also becomes a
                    // file entry.
                    if (fileList != null && fileList.length != 0) {
                        entry.isFile = false;
                        entry.children = fileList;
                        // Returning here skips the put below, so the cache keeps only what the
                        // index stored for this path, and a later call may build this entry again.
                        if (loadIndexFromList(context, path, fileList)) {
                            return entry;
                        }

                    } else {
                        entry.isFile = true;
                        entry.children = null;
                    }
                }
            } catch (IOException e) {
                // An I/O error from am.list in the directory branch returns null and caches
                // nothing, so the next call probes again.
                entry = null;
                e.printStackTrace();
            }

            if (entry != null) {
                entryCache.put(cacheKey, entry);
            }
        }
        return entry;
    }

    /**
     * Detect if is a directory, similar to java.io.File behaviour
     */
    public static boolean isDirectory(Context context, String path) {
        // Existence is checked first through the parent's listing; only then is the path's own
        // entry asked whether it is a directory.
        if (isFile(context, path)) {
            FileEntry entry = getEntry(context, path);
            return entry != null && !entry.isFile;
        }
        return false;
    }

    /**
     * VFS implementation of exists() method, similar to java.io.File.exists()
     *
     * @param context context
     * @param path    file path
     * @return boolean
     */
    public static boolean isFile(Context context, String path) {
        // Existence is decided by the parent's listing: for "skin/a.png", getEntry("skin") must
        // list "a.png". A top-level name has a null parent, which getEntry maps to the root. The
        // loop keeps scanning after a match, which does not change the result.
        String cacheKey = buildCacheKey(context, path);
        // assetExists keeps its own cache, so neither method fixes the cached answer for the
        // other.
        Boolean exists = existsCache.get(cacheKey);
        if (exists == null) {
            exists = false;
            File file = new File(path);
            String parent = file.getParent();
            String name = file.getName();
            FileEntry entry = getEntry(context, parent);
            if (entry != null && entry.children != null) {
                for (String string : entry.children) {
                    if (TextUtils.equals(name, string)) {
                        exists = true;
                    }
                }
            }
            existsCache.put(cacheKey, exists);
        }
        return exists;
    }

    /**
     * Detect if given asset actually exists
     */
    public static boolean assetExists(Context context, String path) {
        // Opens the asset as a stream; any IOException from open is cached as false for this key.
        String cacheKey = buildCacheKey(context, path);
        Boolean exists = assetExistsCache.get(cacheKey);
        if (exists == null) {
            InputStream stream = null;
            try {
                stream = context.getAssets().open(path);
                exists = stream != null;
            } catch (IOException e) {
                e.printStackTrace();
                exists = false;
            } finally {
                IoUtils.closeQuietly(stream);
            }
            assetExistsCache.put(cacheKey, exists);
        }
        return exists;
    }

    /**
     * Returns null when openFd succeeds, after closing the descriptor; otherwise it returns a
     * Boolean taken from the exception text, which getEntry reads as file (true) or directory
     * (false).
     */
    private static Boolean probeFileDescriptor(AssetManager am, String path) {
        AssetFileDescriptor ascriptor = null;
        try {
            ascriptor = am.openFd(path);
        } catch (Exception e) {
            // the result depends on whether the error message ends with the path
            e.printStackTrace();
            return !e.toString().endsWith(path);
        } finally {
            if (ascriptor != null) {
                try {
                    ascriptor.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }


    /**
     * Checks the first two bytes of the stream for the GZIP magic number.
     */
    private static boolean isGzipStream(InputStream in) {
        if (!in.markSupported()) {
            in = new BufferedInputStream(in);
        }
        // mark(2) and reset let the two header bytes be read and then handed back to the stream.
        in.mark(2);
        try {
            int byte1 = in.read() & 0xFF;
            int byte2 = in.read() & 0xFF;
            in.reset();
            // GZIP Magic: 1F 8B
            int revMagic = (byte2 << 8) | (byte1);
            return (revMagic == GZIPInputStream.GZIP_MAGIC);
        } catch (IOException e) {
            e.printStackTrace(System.err);
            return false;
        }
    }

    @Nullable
    public static String[] list(Context context, String path) {
        String[] list = null;
        // Returns null for a path absent from its parent's listing, and for a file, whose children
        // are null.
        if (isFile(context, path)) {
            FileEntry entry = getEntry(context, path);
            if (entry != null) {
                list = entry.children;
            }
        }
        return list;
    }

    @Nullable
    public static String[] listFiltered(Context context, String path, FilenameFilter filter) {
        if (filter == null) {
            return list(context, path);
        }

        if (isFile(context, path)) {
            FileEntry entry = getEntry(context, path);
            if (entry != null && entry.children != null) {
                List<String> filtered = new ArrayList<>();
                for (String child : entry.children) {
                    // The filter receives null as its directory argument, together with the child
                    // name.
                    if (filter.accept(null, child)) {
                        filtered.add(child);
                    }

                }
                String[] list = new String[filtered.size()];
                return filtered.toArray(list);
            }
        }
        // Null both for a missing path and for a file; an existing directory with no accepted
        // names gives an empty array.
        return null;
    }

    private static String buildCacheKey(Context context, String path) {
        // Keys join the package name and path, e.g. "com.x:skin/a.png"; the same path under
        // another package gets its own key.
        return context.getPackageName() + ":" + path;
    }


    /**
     * children is null for a file and holds the entry names directly inside a directory.
     */
    private static class FileEntry {
        public boolean isFile;
        public String[] children;
    }


    /**
     * Turns a files.index JSON array into FileEntry objects stored in the map passed to
     * setEntries, which AssetFileCache points at entryCache before parsing.
     */
    private static class IndexParser {
        private Map<String, FileEntry> entries = new HashMap<>();

        /**
         * Each element has a type, a name and, for directories, contents. For path "skin" and
         * [{"type":"directory","name":".","contents":[{"type":"file","name":"a.png"}]}], "." keeps
         * dirpath "skin", the file is stored under "skin/a.png", and "skin" gets children
         * ["a.png"]. Elements of any other type are skipped.
         */
        private void parseEntries(Context context, String path, JSONArray content, List<String> output) {
            int length = content.length();
            for (int i = 0; i < length; i++) {
                JSONObject json = content.optJSONObject(i);
                String type = json.optString("type");
                String name = json.optString("name");
                JSONArray contents = json.optJSONArray("contents");

                switch (type) {
                    case "directory": {
                        String dirpath = path;
                        if (!".".equals(name)) {
                            dirpath += "/" + name;
                        }
                        output.add(name);
                        List<String> dirOutput = new ArrayList<>();
                        // The recursion fills dirOutput first, so a directory's own entry is
                        // stored after all of its descendants.
                        parseEntries(context, dirpath, contents, dirOutput);
                        FileEntry entry = new FileEntry();
                        entry.isFile = false;
                        entry.children = new String[dirOutput.size()];
                        entry.children = dirOutput.toArray(entry.children);
                        String cacheKey = getCacheKey(context, dirpath);
                        entries.put(cacheKey, entry);
                        break;
                    }
                    case "file": {
                        String filepath = path + "/" + name;
                        output.add(name);
                        FileEntry entry = new FileEntry();
                        entry.isFile = true;
                        entry.children = null;
                        String cacheKey = getCacheKey(context, filepath);
                        entries.put(cacheKey, entry);
                        break;
                    }
                }
            }
        }

        /**
         * Any read or JSON error is printed and swallowed; entries stored before the failure stay
         * in the map, and the top-level names collected in output are discarded.
         */
        public void parseIndex(Context context, String path, String indexFile) {
            String indexPath = path + "/" + indexFile;
            try {
                String content = readAssetText(context, indexPath);
                List<String> output = new ArrayList<>();
                JSONArray array = new JSONArray(content);
                parseEntries(context, path, array, output);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public IndexParser setEntries(Map<String, FileEntry> entries) {
            this.entries = entries;
            return this;
        }
    }

    /**
     * 读取并返回 assets 文件夹下面的文件
     *
     * @param context  上下文
     * @param fileName 文件名
     * @return 文件内容
     */
    public static String readAssetText(Context context, String fileName) {
        // Returns "" for an empty name, a null context or any failure, so a caller cannot tell a
        // missing asset from an empty one.
        if (TextUtils.isEmpty(fileName) || context == null) {
            return "";
        }

        String result = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        InputStream inputStream = null;
        GZIPInputStream gzipInputStream = null;
        try {
            byte[] buffer = new byte[1024];
            inputStream = context.getAssets().open(fileName);

            //检测是否是gzip文件
            if (isGzipStream(inputStream)) {
                gzipInputStream = new GZIPInputStream(inputStream);
                int len;
                while ((len = gzipInputStream.read(buffer)) != -1) {
                    baos.write(buffer, 0, len);
                }
            } else {
                int len;
                while ((len = inputStream.read(buffer)) != -1) {
                    baos.write(buffer, 0, len);
                }
            }
            byte[] data = baos.toByteArray();
            if (data != null) {
                // Gzip and plain content are both decoded as UTF-8.
                result = new String(data, "UTF-8");
                return result;
            }
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            IoUtils.closeQuietly(inputStream);
            IoUtils.closeQuietly(baos);
            IoUtils.closeQuietly(gzipInputStream);
        }
        return "";
    }
}
