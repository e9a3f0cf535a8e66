package app.share;

/**
 * Holds the share's parameters by key (type, image, text, link, package_name).
 */
public interface ImageStore {
    void save(String key, String value);
    String lookup(String key);
}
