package model;

/**
 * One image found on the device: the album it belongs to (-1 for none), its file path, its media
 * id (-1 when found by a file scan), when it was last changed and its MIME type.
 */
public class ImageItem {
    public int albumId;
    public final String path;
    public final long id;
    public final long dateModified;
    public final String mimeType;

    public ImageItem(int albumId, String path, long id, long dateModified, String mimeType) {
        this.albumId = albumId;
        this.path = path;
        this.id = id;
        this.dateModified = dateModified;
        this.mimeType = mimeType;
    }
}
