/*
 * Emoji source for the system style that uses only the base mapping and claims an emoji only when
 * the system font lacks its glyph. The constructor schedules loadColorMap on TaskRunner, which
 * parses the bundled color map asset and passes it to EmojiSkinConfig. isAvailable becomes true
 * for type 1 only after that task has set colorMap.
 */
package app.emoji.loader;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import util.Logger;

import com.baidu.simeji.App;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.concurrent.Callable;

import app.util2.FileUtils;
import app.util2.IoUtils;

import task.TaskRunner;

import org.json.JSONException;
import org.json.JSONObject;

import emoji.EmojiSkinConfig;

public class SystemStyleEmojiLoader extends BaseEmojiLoader {

    private JSONObject colorMap;

    public SystemStyleEmojiLoader(int type) {
        super(type, "com.example.keyboard");
        loadColorMap(App.requireInstance());
    }

    @Override
    public Drawable getDrawable(String emoji) {
        return getMappedDrawable(emoji);
    }

    @Override
    public boolean hasDrawable(String emoji) {
        return hasMappedEmoji(emoji);
    }

    @Override
    public boolean isAvailable() {
        return getType() == 1 && colorMap != null;
    }

    public void loadColorMap(final Context context) {
        TaskRunner.execute(new Callable<Void>() {
            @Override
            public Void call() throws JSONException {
                InputStream input = null;
                try {
                    input = context.getAssets().open("emoji/emoji_color_map.json");
                    String configContent = FileUtils.readReader(new InputStreamReader(input));
                    // An empty asset leaves colorMap null and the skin config unchanged.
                    if (!TextUtils.isEmpty(configContent)) {
                        colorMap = new JSONObject(configContent);
                        EmojiSkinConfig.getInstance().setConfig(colorMap);
                    }
                } catch (IOException e) {
                    Logger.debugTag("SystemStyle", e.toString());
                } finally {
                    IoUtils.closeQuietly(input);
                }
                return null;
            }
        });
    }
}
