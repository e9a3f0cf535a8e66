/*
 * Holds three pieces of skin-tone state. The first is a persisted map from an emoji to the
 * replacement the user picked. The second is a set of emojis read from a bundled filter list. The
 * third is a JSON variants config that callers install with setConfig and drop with clearConfig.
 * The map and set are filled once, by a worker task that the constructor starts, so lookups made
 * right after getInstance can run before they are filled. putReplacement updates the map and
 * writes the whole map back to preferences as JSON.
 */
package emoji;

import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.simeji.App;
import com.baidu.simeji.inputview.InputViewSwitcher;

import app.emoji.filter.EmojiScene;
import app.util2.FileUtils;
import app.util2.IoUtils;
import app.util2.WorkerThreadPool;
import prefs.MultiPreferenceCache;
import util.InputContextChecker;
import util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmojiSkinConfig {
    private static final String TAG = "d";
    private static EmojiSkinConfig instance;
    private JSONObject config;
    private Map<String, String> replacements = new HashMap<>();
    private Set<String> skinFilterEmojis = new HashSet<>();

    /**
     * Replacements load first, then the filter list, both in one pool task.
     */
    private EmojiSkinConfig() {
        WorkerThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                runLoadReplacements();
                runLoadSkinFilterList();
            }
        });
    }

    private void runLoadSkinFilterList() {
        loadSkinFilterList();
    }

    private void runLoadReplacements() {
        loadReplacements();
    }

    /**
     * Joins the app's private files directory with name; for example, "emojiSkin" becomes
     * <filesDir>/emojiSkin. The two download classes use this as their target path.
     */
    public static String getFilePath(String name) {
        Context context = App.requireInstance();
        return context.getFilesDir().toString() + "/" + name;
    }

    /**
     * The object is created under the class lock, and creating it starts the background load.
     */
    public static EmojiSkinConfig getInstance() {
        if (instance == null) {
            synchronized (EmojiSkinConfig.class) {
                if (instance == null) {
                    instance = new EmojiSkinConfig();
                }
            }
        }
        return instance;
    }

    private void loadSkinFilterList() {
        InputStream inputStream = null;
        try {
            // Expects a flat JSON array and adds each element as a string. Read or parse errors
            // are only logged, leaving the set with whatever was added before the failure.
            inputStream = App.requireInstance().getAssets().open("emoji/MessengerSkinFilterEmoji.json");
            String content = FileUtils.readReader(new InputStreamReader(inputStream));
            JSONArray jsonArray = new JSONArray(content);
            for (int i = 0; i < jsonArray.length(); i++) {
                skinFilterEmojis.add(jsonArray.optString(i));
            }
        } catch (JSONException e) {
            Logger.debugTag(TAG, e.toString());
        } catch (IOException e) {
            Logger.debugTag(TAG, e.toString());
        } finally {
            IoUtils.close(inputStream);
        }
    }

    private void loadReplacements() {
        Context context = App.requireInstance();
        SharedPreferences sp = context.getSharedPreferences("emoji_picker", Context.MODE_PRIVATE);
        String content = sp.getString("data", "");
        try {
            // If the stored text fails to parse, the map is left as it was and only a debug log is
            // written.
            JSONObject object = new JSONObject(content);
            Iterator<String> iterator = object.keys();
            // Locks the map while adding, so getReplacement and putReplacement never see it
            // half-filled.
            synchronized (replacements) {
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    replacements.put(key, object.optString(key));
                }
            }
        } catch (JSONException e) {
            Logger.debugTag(TAG, e.toString());
        }
    }

    /**
     * Writes every entry into one JSON object and stores it under the same file name and key that
     * loadReplacements reads. If building the object fails, an empty string is stored.
     */
    private void saveReplacements() {
        String content = "";
        try {
            JSONObject object = new JSONObject();
            Iterator<String> iterator = replacements.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                object.put(key, replacements.get(key));
            }
            content = object.toString();
        } catch (JSONException e) {
            Logger.debugTag(TAG, e.toString());
        }
        Context context = App.requireInstance();
        MultiPreferenceCache.setString(context, "emoji_picker", "data", content);
    }

    public void clearConfig() {
        config = null;
    }

    /**
     * Returns the saved replacement, or the input itself when none was saved.
     */
    public String getReplacement(String string) {
        synchronized (replacements) {
            return replacements.containsKey(string) ? replacements.get(string) : string;
        }
    }

    /**
     * Copies the config's array for this emoji into a list of strings. The result is empty when no
     * config is set, the key is missing, or its value is not an array.
     */
    public List<String> getVariants(String string) {
        if (config == null) {
            return Collections.emptyList();
        }
        List<String> result = new ArrayList<String>();
        if (config.has(string)) {
            JSONArray jsonArray;
            try {
                jsonArray = config.getJSONArray(string);
                for (int i = 0; i < jsonArray.length(); i++) {
                    result.add(jsonArray.getString(i));
                }
            } catch (JSONException e) {
                Logger.debugTag(TAG, e.toString());
            }
        }
        return result;
    }

    public boolean hasKey(String key) {
        if (config == null) {
            return false;
        }
        return config.has(key);
    }

    /**
     * True only when all of these hold: a provider exists and its emoji style is available; either
     * EmojiToneChecker reports a tone or the current input is a chat field; and emoji search is
     * not active.
     */
    public boolean isSkinAvailable() {
        EmojiScene provider = EmojiConvenient.getInstance().getProvider();

        return provider != null && provider.getEmojiStyle().isAvailable()
                && (EmojiToneChecker.getInstance().hasEmojiTone(App.requireInstance()) || InputContextChecker.isChatInput())
                && !InputViewSwitcher.getInstance().isEmojiSearchActive();
    }

    /**
     * Holds the map lock across the save, so the stored JSON reflects this put.
     */
    public void putReplacement(String k, String v) {
        synchronized (replacements) {
            replacements.put(k, v);
            saveReplacements();
        }
    }

    public void setConfig(JSONObject object) {
        config = object;
    }

}
