/*
 * Map-backed ImageStore. The setters write the fixed keys "type", "image", "text" and "link" that
 * the share handlers read. lookup returns null for any key never saved. Saving the same key again
 * overwrites the earlier value.
 */
package app.share2;

import java.util.HashMap;
import java.util.Map;

import app.share.ImageStore;

public class ShareParams implements ImageStore {
    private Map<String, String> params = new HashMap<>();

    @Override
    public void save(String key, String value) {
        this.params.put(key, value);
    }

    @Override
    public String lookup(String key) {
        return this.params.get(key);
    }

    public void setType(String type) {
        this.params.put("type", type);
    }

    public void setImage(String image) {
        this.params.put("image", image);
    }

    public void setText(String text) {
        this.params.put("text", text);
    }

    public void setLink(String link) {
        this.params.put("link", link);
    }
}
