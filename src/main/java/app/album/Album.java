package app.album;

/**
 * This class represents a collection of media items with a common source/path.
 */
public class Album {
    public final int id;
    public final int mediaType;
    public final String name;
    public final String path;
    public final String bucket;

    /**
     * Starts at 1 for the item that created the album.
     */
    public int count = 1;
    public long timestamp;

    public Album(int albumId, String albumName, String bucket, String path, int mediaType, long timestamp) {
        this.id = albumId;
        this.name = albumName;
        this.bucket = bucket;
        this.path = path;
        this.mediaType = mediaType;
        this.timestamp = timestamp;
    }

}
