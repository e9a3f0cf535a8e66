package messenger;

import android.net.Uri;

/**
 * Stand-in for the messaging app's share SDK: the content to share (a file Uri, its MIME type and
 * where in the app the share started).
 */
public class ShareContentBuilder {
    final Uri uri;
    final String mimeType;
    String from;
    String source;

    private ShareContentBuilder(Uri uri, String mimeType) {
        this.uri = uri;
        this.mimeType = mimeType;
    }

    public static ShareContentBuilder create(Uri uri, String mimeType) {
        return new ShareContentBuilder(uri, mimeType);
    }

    public ShareContentBuilder setFrom(String from) {
        this.from = from;
        return this;
    }

    public ShareContentBuilder setSource(String source) {
        this.source = source;
        return this;
    }

    public ShareContentBuilder build() {
        return this;
    }
}
