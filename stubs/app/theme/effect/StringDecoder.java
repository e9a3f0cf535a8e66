package app.theme.effect;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the maker's string decoder, which the theme loader uses for its hidden key and
 * cipher names. By the project's rules hidden strings stay hidden and no decoder is written: this
 * hands back the text's bytes as they are, so an encrypted theme file is not decrypted and the
 * loader keeps its content as read.
 */
public final class StringDecoder {
    private StringDecoder() {
    }

    public static byte[] decode(String text, int flags) {
        return text.getBytes(StandardCharsets.UTF_8);
    }
}
