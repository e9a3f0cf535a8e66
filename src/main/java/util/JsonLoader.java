/*
 * Parses JSON arrays from an asset or from a file path, and copies one field across two arrays
 * element by element. Both readers read the whole stream to a string. They return null when the
 * text is empty, cannot be read or is not a JSON array, and they close the stream in finally
 * whatever the outcome. The asset reader prints its errors, while the file reader sends them to
 * Logger.
 */
package util;

import android.content.Context;
import android.text.TextUtils;

import app.util2.DrawableCacheManager;
import app.util2.FileUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonLoader {

    public static JSONArray readJsonFromAssets(Context context, String assestFileName) {
        JSONArray jsonArray = null;
        BufferedInputStream inSream = null;
        try {
            inSream = new BufferedInputStream(context.getAssets().open(
                    assestFileName));
            String json = FileUtils.readReader(new InputStreamReader(inSream));
            // Empty content leaves the result null, so no JSONArray is built from empty text.
            if (!TextUtils.isEmpty(json)) {
                jsonArray = new JSONArray(json);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (inSream != null) {
                try {
                    inSream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return jsonArray;
    }

    public static JSONArray readJsonFromFile(String fileName) {
        // A missing path returns null at once, before any stream is opened.
        if (!DrawableCacheManager.isPathExists(fileName)) {
            return null;
        }
        JSONArray jsonArray = null;
        BufferedInputStream inSream = null;
        try {
            inSream = new BufferedInputStream(new FileInputStream(new File(fileName)));
            String json = FileUtils.readReader(new InputStreamReader(inSream));
            if (!TextUtils.isEmpty(json)) {
                jsonArray = new JSONArray(json);
            }
        } catch (JSONException e) {
            Logger.logStackTrace(e);
        } catch (IOException e) {
            Logger.logStackTrace(e);
        } finally {
            if (inSream != null) {
                try {
                    inSream.close();
                } catch (IOException e) {
                    Logger.logStackTrace(e);
                }
            }
        }
        return jsonArray;
    }

    /**
     * 把老的JSONArray对象中的某个字段值复制给新的JSONArray对象
     *
     * @param srcJsonArray 老的JSONArray对象
     * @param desJsonArray 新的JSONArray对象
     * @param filedName    字段名
     * @return 返回新的JSONArray对象，出错时返回null
     */
    public static JSONArray copyJsonField(JSONArray srcJsonArray, JSONArray desJsonArray, String filedName) {
        try {
            // If either array is null or empty, or the lengths differ, nothing is copied and
            // desJsonArray comes back unchanged.
            if (srcJsonArray != null && desJsonArray != null && srcJsonArray.length() > 0 && desJsonArray.length() > 0 && srcJsonArray.length() == desJsonArray.length()) {
                for (int i = 0; i < desJsonArray.length(); i++) {
                    JSONObject srcObj = srcJsonArray.getJSONObject(i);
                    JSONObject desObj = desJsonArray.getJSONObject(i);

                    // Elements are paired by index. getString turns non-string values into text,
                    // so a number 5 is stored as "5". For example, a source [{"n":"a"}] and a
                    // destination [{"id":1}] give [{"id":1,"n":"a"}].
                    String srcFiledName = srcObj.getString(filedName);
                    desObj.put(filedName, srcFiledName);
                }
            }

            return desJsonArray;
        } catch (Exception e) {
            // A missing field or a non-object element ends the loop here. Destination objects
            // updated before that point keep their new values even though null is returned.
            return null;
        }
    }

}
