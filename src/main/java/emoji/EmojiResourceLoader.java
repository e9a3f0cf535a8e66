/*
 * Warms a glyph-support cache in the background. It reads a bundled JSON array of emoji groups
 * from assets and asks GlyphSupportCache about every string, discarding each answer. Groups are
 * visited last to first, and strings within a group first to last. A read or parse error is
 * reported and ends the pass, and the stream is closed either way.
 */
package emoji;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import app.util2.ErrorReporter;
import app.util2.FileUtils;
import app.util2.WorkerThreadPool;
import text.glyph.GlyphSupportCache;

import org.json.JSONArray;
import org.json.JSONException;

public class EmojiResourceLoader {
    public static EmojiResourceLoader instance = new EmojiResourceLoader();

    public static EmojiResourceLoader getInstance() {
        return instance;
    }

    /**
     * Returns at once, because all of the work runs as one task on the shared worker pool.
     */
    public void preloadEmojiResources(Context context) {
        WorkerThreadPool.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                InputStream inputStream = null;
                try {
                    inputStream = context.getAssets().open("emoji/emoji_resources.json");
                    String content = FileUtils.readReader(new InputStreamReader(inputStream));
                    JSONArray jsonArray = new JSONArray(content);
                    // getJSONArray throws when an element is not an array. That error lands in the
                    // JSONException handler and stops every group not yet visited.
                    for (int i = jsonArray.length() - 1; i >= 0 ; i--) {
                        JSONArray subArray = jsonArray.getJSONArray(i);
                        for (int j = 0; j < subArray.length(); j++) {
                            String val = subArray.optString(j);
                            GlyphSupportCache.hasGlyphs(val);
                        }
                    }
                } catch (IOException e) {
                    ErrorReporter.report("fail to read json:" + e.toString());
                } catch (JSONException e) {
                    ErrorReporter.report("fail to parse json:" + e.toString());
                } finally {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                }
            }
        });
    }
}
