/*
 * Serves image files through a content provider as a gallery. add appends a file to a static list
 * and returns a media content uri whose id is the file's 1-based position in that list. query
 * builds a cursor of the requested columns, newest file first: either every file, or only the one
 * named by a numeric last path segment. openFile opens the file for such an id read-only. insert,
 * delete and update change nothing.
 */
package harness;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/** The phone's gallery for the start (stand-in for the system's media provider): the images "photo" adds. */
public class MediaImages extends ContentProvider {
    /**
     * A file's id is its index in this list plus one, so the order of add calls fixes each id.
     */
    private static final List<File> images = new ArrayList<>();

    /** Adds the image file; its content uri. */
    static synchronized Uri add(File file) {
        images.add(file);
        // After the first add the size is 1, so the returned uri ends in /1.
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, images.size());
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        String[] columns = projection != null ? projection : new String[] {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};
        MatrixCursor c = new MatrixCursor(columns);
        // A uri ending in /3 gives 3; a last segment that is not all digits gives -1, which lets
        // every row through.
        long only = uri.getLastPathSegment() != null && uri.getLastPathSegment().matches("\\d+") ? ContentUris.parseId(uri) : -1;
        // Walks from the last-added file back, so the newest image is the first row; with id 3,
        // only index 2 is kept.
        for (int i = images.size() - 1; i >= 0; i--) {
            if (only >= 0 && only != i + 1) continue;
            File f = images.get(i);
            Object[] row = new Object[columns.length];
            for (int k = 0; k < columns.length; k++) row[k] = value(columns[k], i + 1, f);
            c.addRow(row);
        }
        return c;
    }

    /**
     * Columns not named here get null, so the cursor still fills every requested column.
     */
    private static Object value(String column, long id, File f) {
        switch (column) {
            case MediaStore.Images.Media._ID: return id;
            case MediaStore.Images.Media.DATA: return f.getPath();
            case MediaStore.Images.Media.TITLE:
            case MediaStore.Images.Media.DISPLAY_NAME: return f.getName();
            // Seconds here (milliseconds divided by 1000), while DATE_ADDED and DATE_TAKEN stay in
            // milliseconds.
            case MediaStore.Images.Media.DATE_MODIFIED: return f.lastModified() / 1000;
            case MediaStore.Images.Media.DATE_ADDED:
            case MediaStore.Images.Media.DATE_TAKEN: return f.lastModified();
            // Only a .png suffix, in any case, gives image/png; every other name reports JPEG.
            case MediaStore.Images.Media.MIME_TYPE: return f.getName().toLowerCase().endsWith(".png") ? "image/png" : "image/jpeg";
            case MediaStore.Images.Media.SIZE: return f.length();
            case MediaStore.Images.Media.BUCKET_DISPLAY_NAME: return f.getParentFile().getName();
            case MediaStore.Images.Media.BUCKET_ID: return f.getParentFile().getPath().hashCode();
            default: return null;
        }
    }

    @Override
    public synchronized ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        int id = (int) ContentUris.parseId(uri);
        // Ids below 1 or above the count of added files match no file.
        if (id < 1 || id > images.size()) throw new FileNotFoundException(uri.toString());
        return ParcelFileDescriptor.open(images.get(id - 1), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        return "image/*";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
