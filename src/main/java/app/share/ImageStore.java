package app.share;

/**
 * Maps a remote image url to the local path it was saved to.
 */
public interface ImageStore {
    void save(String url, String localPath);
    String lookup(String url);
}
