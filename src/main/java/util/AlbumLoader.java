/*
 * Builds a gallery's album list on a background thread: startLoading runs loadAlbums, which reads
 * images from the media store newest first, groups them by parent folder and moves the pictures,
 * Camera and DCIM-subfolder albums to the front. If the query fails or returns no rows, or reading
 * a row throws, deliverResults walks the public storage folders instead, through scanStorage and
 * scanDirectory. It then sorts those files by date and groups them with buildAlbums. Both paths
 * hand one AlbumResult (albums, images, special album ids) to the shared listener, and an empty
 * file scan yields onEmpty instead. An interrupt seen at the start or between cursor rows ends
 * loading with no callback.
 */
package util;

import android.database.Cursor;
import android.os.Environment;
import android.os.Process;
import android.provider.MediaStore;

import app.album.Album;
import model.AlbumResult;
import model.ImageItem;
import app3.CommonApplication;
import com.baidu.simeji.common.statistic.StatisticManager2;
import com.baidu.simeji.common.util.ExternalStrageUtil;
import app.util2.ErrorReporter;
import prefs.UserPreference;
import storage.AppPathUtil;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AlbumLoader {

    /**
     * Full path of the public DCIM directory; loadAlbums keeps only its last path segment to
     * recognise albums whose parent folder has that name.
     */
    private static final String dcimPath =
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath();
    /**
     * Root path from AppPathUtil with its final character cut off; loadAlbums takes the text after
     * its last '/' as the folder name that marks the pictures album.
     */
    private static final String picturesRoot =
            AppPathUtil.getRootPath().substring(0, AppPathUtil.getRootPath().length() - 1);

    /**
     * Receives the outcome of a load. onResult is called on the loader thread and onEmpty is
     * posted to the main thread. onError may be followed by onResult carrying whatever was read
     * before the failure.
     */
    public interface AlbumListener {
        void onResult(AlbumResult result);

        void onEmpty();

        void onError(Exception e);
    }

    /**
     * Shared by every load started from this instance; each callback site checks it for null
     * first.
     */
    private AlbumListener listener;

    public AlbumLoader(AlbumListener listener) {
        this.listener = listener;
    }

    /**
     * Linear search by exact path string; returns the first album whose path equals the given one,
     * or null. Each call scans the whole list, so grouping n images costs up to n times the album
     * count.
     */
    private Album findAlbumByPath(List<Album> albumList, String path) {
        for (int i = 0; i < albumList.size(); i++) {
            Album af = albumList.get(i);
            if (af.path.equals(path)) {
                return af;
            }
        }
        return null;
    }

    /**
     * Groups file-scan results by parent directory, with ids following first appearance. With a
     * newest-first list, the first image seen in a folder supplies the path and date passed to the
     * new Album, and the image id is -1 because these files have no media store id. Each image
     * gets its album's id written into albumId.
     */
    private List<Album> buildAlbums(List<ImageItem> imageList) {
        List<Album> albumList = new ArrayList<>();
        int count = 0;
        for (int i = 0; i < imageList.size(); i++) {
            ImageItem imageItem = imageList.get(i);
            // The folder path is the grouping key, while the folder's own name becomes the album
            // name.
            String folder = new File(imageItem.path).getParentFile().getPath();
            String name = new File(imageItem.path).getParentFile().getName();
            Album albumFolder = findAlbumByPath(albumList, folder);
            if (albumFolder == null) {
                albumFolder = new Album(count, name, folder, imageItem.path, -1, imageItem.dateModified);
                albumList.add(albumFolder);
                count++;
            } else {
                // Later images in a known folder only raise its count.
                albumFolder.count++;
            }
            imageItem.albumId = albumFolder.id;
        }
        return albumList;
    }

    /**
     * Walks the storage folders with a filter that lets recursion enter ordinary directories and
     * keeps only files named .png, .jpg or .jpeg.
     */
    private List<ImageItem> scanImages() {
        List<ImageItem> resultList = new ArrayList<>();

        scanStorage(resultList, new FileFilter() {
            @Override
            public boolean accept(File file) {
                boolean accepted = false;

                // Lower-casing makes both the extension test and the directory keywords
                // case-insensitive, e.g. IMG.JPG is kept and TempFiles is skipped.
                String fileName = file.getName().toLowerCase();

                // Hidden names are rejected whether file or folder, so hidden directories are
                // never descended.
                if (fileName.startsWith(".")) {
                    return accepted;
                }

                if (file.isDirectory()) {
                    if (fileName.contains("backup") || fileName.contains("tmp") || fileName.contains("temp")) {
                        return accepted;
                    }
                    // Accepting a directory is what lets scanDirectory recurse into it.
                    return true;
                }

                if (fileName.endsWith(".png") || fileName.endsWith(".jpg")
                        || fileName.endsWith(".jpeg")) {
                    accepted = true;
                }

                return accepted;
            }
        });

        // Records a statistics event when the scan found no image.
        if (resultList.size() == 0) {
            StatisticManager2.onEvent(101188);
        }

        return resultList;
    }

    /**
     * Tries sources in order until one yields images: the public DCIM and Pictures directories,
     * then the fixed list of common mount paths, then Pictures again, then a Camera folder at the
     * storage root. Results accumulate in resultList; nothing is scanned when external storage is
     * not mounted.
     */
    private void scanStorage(List<ImageItem> resultList, FileFilter filter) {
        if (!ExternalStrageUtil.isStorageMounted()) {
            return;
        }

        File sdDir = Environment.getExternalStorageDirectory();

        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        if (dcim != null) {
            scanDirectory(dcim.getAbsolutePath(), resultList, filter);
        }
        File picture = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (picture != null) {
            scanDirectory(picture.getAbsolutePath(), resultList, filter);
        }

        // Fallback paths are tried one by one, and the loop stops at the first that contributes
        // any file.
        if (resultList.size() == 0) {
            String[] list = new String[]{
                    "/storage/sdcard/DCIM", "/storage/sdcard0/DCIM", "/storage/sdcard1/DCIM",
                    "/sdcard/DCIM", "/sdcard1/DCIM", "/mnt/external_sd/DCIM", "/mnt/extSdCard/DCIM",
                    "/storage/sdcard/Pictures", "/storage/sdcard0/Pictures", "/storage/sdcard1/Pictures",
                    "/sdcard/Pictures", "/sdcard1/Pictures", "/mnt/external_sd/Pictures", "/mnt/extSdCard/Pictures"
            };

            for (String v : list) {
                File dir = new File(v);
                String dp = dir.getAbsolutePath();
                scanDirectory(dp, resultList, filter);

                if (resultList.size() > 0) {
                    break;
                }
            }
        }

        // Only reached when every earlier source came back empty.
        if (resultList.size() == 0) {
            File pictureDir =
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            if (pictureDir != null) {
                scanDirectory(pictureDir.getAbsoluteFile().getAbsolutePath(), resultList, filter);
            }
        }

        if (resultList.size() == 0) {
            File cameraDir = new File(sdDir, "Camera");
            scanDirectory(cameraDir.getAbsolutePath(), resultList, filter);
        }

        // Records a statistics event once any image was found.
        if (resultList.size() > 0) {
            StatisticManager2.onEvent(101187);
        }
    }

    /**
     * Reads images from the media store, newest first, and builds albums in display order. limit
     * caps the number of accepted images, with -1 meaning no cap. The preference flag is passed to
     * MimeMatcher to widen what counts as an image.
     */
    private void loadAlbums(int limit) {
        boolean supportMineType = UserPreference.getBoolean(CommonApplication.requireApplication(),
                "key_image_support_mine_type", false);
        // Lowers the priority of the thread running the load so scanning competes less with the
        // UI; it must run on the loader thread itself.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        // Thread.interrupted also clears the flag; an interrupt here ends the load with no
        // callback.
        if (Thread.interrupted()) {
            return;
        }

        List<ImageItem> imageList = new ArrayList<>();
        List<Album> orderedAlbumList = new ArrayList<>();
        List<Integer> specialAlbumIdList = new ArrayList<>();
        Cursor cursor = null;

        String[] projection = new String[]{
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.TITLE,
                MediaStore.Images.Media.DATE_MODIFIED,
                MediaStore.Images.Media.MIME_TYPE,
                MediaStore.Images.Media.DISPLAY_NAME
        };

        String picturesFolder;
        String dcimFolder;
        int count = 0;
        // 0 or 1: whether a pictures / camera album has been put at the front
        int pictureAlbumAdded = 0;
        int cameraAlbumAdded = 0;
        // Number of albums placed at the front; their ids become specialAlbumIds after the loop.
        int specialAlbumCount = 0;

        try {
            try {
                // A failing query is only logged; the null cursor then sends the load to the
                // file-scan fallback below.
                cursor = MediaStore.Images.Media.query(CommonApplication.requireApplication().getContentResolver(),
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                        null, null, MediaStore.Images.Media.DATE_MODIFIED + " desc");
            } catch (Exception e) {
                Logger.debugTag("AlbumManager", e.toString());
            }

            // No media store data means deliverResults scans storage instead, and the finally
            // block still closes a non-null empty cursor.
            if (cursor == null || cursor.getCount() == 0) {
                deliverResults();
                return;
            }

            // Only the last path segment matters, e.g. a dcimPath ending in /DCIM gives dcimFolder
            // "DCIM".
            picturesFolder = picturesRoot.substring(picturesRoot.lastIndexOf("/") + 1);
            dcimFolder = dcimPath.substring(dcimPath.lastIndexOf("/") + 1);

            if (cursor.getCount() > 0) {
                cursor.moveToFirst();

                // Exits through break at the last row or when the limit is reached, and through
                // return on interrupt or on any exception in a row.
                while (true) {
                    try {
                        if (Thread.interrupted()) {
                            return;
                        }
                        String imageFile =
                                cursor.getString(cursor.getColumnIndexOrThrow(
                                        MediaStore.Images.Media.DATA));
                        File file = new File(imageFile);
                        // Rows whose path is empty or whose file no longer exists are skipped but
                        // still advance the cursor at the bottom of the loop.
                        if (!imageFile.equals("") && file.exists()) {
                            int imageId =
                                    cursor.getInt(cursor.getColumnIndexOrThrow(
                                            MediaStore.Images.Media._ID));
                            long dateModified =
                                    cursor.getLong(cursor.getColumnIndexOrThrow(
                                            MediaStore.Images.Media.DATE_MODIFIED));

                            String mineType = cursor.getString(
                                    cursor.getColumnIndexOrThrow(MediaStore.Images.Media.MIME_TYPE));
                            String displayName =
                                    cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME));
                            // A row counts as an image if either its MIME type or its display name
                            // passes MimeMatcher.
                            if (MimeMatcher.isImageMimeType(mineType, supportMineType)
                                    || MimeMatcher.isImageFileName(displayName, supportMineType)) {
                                int index = imageFile.lastIndexOf("/");
                                // A path without '/' has no folder, so the row is skipped; the
                                // cursor must be advanced here because continue bypasses the move
                                // at the bottom.
                                if (index < 0) {
                                    if (!cursor.moveToNext()) {
                                        break;
                                    } else {
                                        continue;
                                    }
                                }

                                int folderId = 0;

                                String folder = imageFile.substring(0, index);

                                Album af = findAlbumByPath(orderedAlbumList, folder);

                                if (af == null) {
                                    // The id is the list size before insertion, so ids stay unique
                                    // even though special albums are inserted at the front, which
                                    // means an album's id need not equal its position.
                                    folderId = orderedAlbumList.size();
                                    // For folder /storage/x/DCIM/Screenshots, tag is "Screenshots"
                                    // (used as the album name) and albumName is "DCIM", the
                                    // parent's name used for the DCIM test.
                                    int folderIndex = folder.lastIndexOf("/");
                                    String tag = folder.substring(folderIndex + 1);

                                    String folders = folder.substring(0, folderIndex);
                                    String albumName = folders.substring(folders.lastIndexOf("/") + 1);

                                    Album albumFolder;

                                    // The pictures album goes first; the 0/1 flags then serve
                                    // directly as insertion indexes for later special albums.
                                    if (tag.equalsIgnoreCase(picturesFolder)) {
                                        albumFolder =
                                                new Album(folderId, tag, folder, imageFile, imageId, dateModified);
                                        orderedAlbumList.add(0, albumFolder);
                                        specialAlbumCount++;
                                        pictureAlbumAdded = 1;
                                    } else if ("Camera".equalsIgnoreCase(tag)) {
                                        albumFolder =
                                                new Album(folderId, tag, folder, imageFile, imageId, dateModified);
                                        // Camera sits right after the pictures album if one
                                        // exists, else at the front. A folder named Camera matches
                                        // here before the DCIM-parent test below.
                                        orderedAlbumList.add(pictureAlbumAdded, albumFolder);
                                        specialAlbumCount++;
                                        cameraAlbumAdded = 1;
                                    } else if (dcimFolder.equalsIgnoreCase(albumName)) {
                                        albumFolder = new Album(folderId, tag, folder, imageFile, imageId,
                                                dateModified);

                                        // DCIM subfolders go after the pictures and Camera albums:
                                        // index 2 when both exist, 0 when neither does, 1 when one
                                        // does.
                                        if (cameraAlbumAdded != 0 && pictureAlbumAdded != 0) {
                                            orderedAlbumList.add(2, albumFolder);
                                        } else if (cameraAlbumAdded == 0 && pictureAlbumAdded == 0) {
                                            orderedAlbumList.add(0, albumFolder);
                                        } else {
                                            orderedAlbumList.add(1, albumFolder);
                                        }

                                        specialAlbumCount++;
                                    } else {
                                        albumFolder =
                                                new Album(folderId, tag, folder, imageFile, imageId, dateModified);
                                        orderedAlbumList.add(albumFolder);
                                    }
                                } else {
                                    // Known folder: reuse its id and raise its count.
                                    folderId = af.id;
                                    af.count++;
                                }

                                ImageItem item = new ImageItem(folderId, imageFile, imageId, dateModified, mineType);
                                imageList.add(item);

                                // limit counts accepted images only; skipped rows don't use it up.
                                if (limit != -1) {
                                    count++;
                                    if (count >= limit) {
                                        break;
                                    }
                                }
                            }
                        }

                        if (!cursor.moveToNext()) {
                            break;
                        }
                    } catch (Exception e) {
                        // Any failure while reading a row drops the partial media store result and
                        // falls back to a file scan; the cursor is closed by the outer finally.
                        e.printStackTrace();
                        deliverResults();
                        return;
                    }
                }

                // Special albums were all inserted at the front, so the first specialAlbumCount
                // entries are taken as the special ones.
                for (int i = 0; i < specialAlbumCount; i++) {
                    specialAlbumIdList.add(orderedAlbumList.get(i).id);
                }

            }
        } catch (Exception e) {
            // After reporting, execution continues past the finally, so onResult still delivers
            // whatever was gathered before the failure.
            ErrorReporter.report(e);
            if (listener != null) {
                listener.onError(e);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // Reached after a normal pass or after the outer catch; the interrupt, empty-cursor and
        // row-failure paths have already returned.
        AlbumResult albumResult = new AlbumResult();
        albumResult.albums = orderedAlbumList;
        albumResult.images = imageList;
        albumResult.specialAlbumIds = specialAlbumIdList;

        if (listener != null) {
            listener.onResult(albumResult);
        }
    }

    /**
     * Depth-first walk: accepted files become ImageItems with albumId and imageId -1 and an empty
     * MIME type, and accepted directories are recursed into. listFiles gives null for unreadable
     * paths or non-directories, which ends that branch.
     */
    private void scanDirectory(String path, List<ImageItem> resultList, FileFilter filter) {
        if (resultList == null || path == null || filter == null) {
            return;
        }

        File dir = new File(path);
        File[] files = dir.listFiles(filter);
        if (files == null) {
            return;
        }

        for (File f : files) {
            if (!f.isDirectory()) {
                resultList.add(new ImageItem(-1, f.getAbsolutePath(), -1, f.lastModified(), ""));
            } else {
                scanDirectory(f.getAbsolutePath(), resultList, filter);
            }
        }
    }

    /**
     * Sorts newest first. The long difference is reduced to its sign rather than cast to int,
     * which could flip or zero large differences; e.g. lhs 100 and rhs 200 give 100, so 1, and lhs
     * sorts after rhs.
     */
    private void sortByDateModified(List<ImageItem> list) {
        if (list == null) {
            return;
        }

        Collections.sort(list, new Comparator<ImageItem>() {
            @Override
            public int compare(ImageItem lhs, ImageItem rhs) {
                long result = rhs.dateModified - lhs.dateModified;

                if (result > 0) {
                    return 1;
                }
                if (result < 0) {
                    return -1;
                }
                return 0;
            }
        });
    }

    /**
     * File-scan fallback used when the media store gives nothing usable. The loop copies every
     * album id, so each album found this way is listed as special. An empty scan posts onEmpty to
     * the main thread; otherwise onResult runs on the current thread.
     */
    private void deliverResults() {
        List<ImageItem> list = scanImages();
        sortByDateModified(list);
        List<Album> orderedAlbumList = buildAlbums(list);
        List<Integer> specialAlbumIdList = new ArrayList<>();

        for (int i = 0; i < orderedAlbumList.size(); i++) {
            specialAlbumIdList.add(orderedAlbumList.get(i).id);
        }

        AlbumResult albumResult = new AlbumResult();
        albumResult.albums = orderedAlbumList;
        albumResult.images = list;
        albumResult.specialAlbumIds = specialAlbumIdList;

        if (listener != null) {
            if (list == null || list.isEmpty()) {
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onEmpty();
                        }
                    }
                });
            } else {
                listener.onResult(albumResult);
            }
        }
    }

    /**
     * Starts a new thread per call and returns it so the caller can interrupt the load; all such
     * threads report to the same listener.
     */
    public Thread startLoading(final int limit) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                loadAlbums(limit);
                // Clears any pending interrupt flag before the thread ends.
                Thread.interrupted();
            }
        });
        thread.start();
        return thread;
    }
}
