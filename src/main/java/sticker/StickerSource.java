/*
 * Contract for a sticker provider: map an id to a file path, report its own id, and send a sticker
 * by id.
 */
package sticker;

public interface StickerSource {
    String getStickerPath(int stickerId);

    String getSourceId();

    void sendSticker(int stickerId);
}
