/*
 * Holds the state shared by sticker sources: the id given at construction, the file type, and a
 * keyMap that subclass constructors fill from keymap.json.
 */
package sticker;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseStickerSource implements StickerSource {
    protected String stickerType;
    protected String sourceId;

    protected Map<String, Integer> keyMap = new HashMap<>();

    public BaseStickerSource(String sourceId) {
        this.sourceId = sourceId;
    }

    @Override
    public String getSourceId() {
        return sourceId;
    }
}
