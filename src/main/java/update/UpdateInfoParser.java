/*
 * Turns an update-notice JSON object into a list of NewUpdateInfoBean, one per entry of its
 * "title" array. Each bean carries the object's version code and version name, plus the summary
 * and image directory at the same index as its title. updateFilePath points to a
 * "message_new_update" location: under an external subdirectory in the test server environment, or
 * under the app's files directory otherwise.
 */
package update;

import com.baidu.simeji.App;
import com.baidu.simeji.common.util.ExternalStrageUtil;
import com.baidu.simeji.popupwindow.newupdate.NewUpdateInfoBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.debug.ServerEnvironment;

public class UpdateInfoParser {
    /**
     * Evaluated once when the class loads, so App.requireInstance must be ready by then, and later
     * server-environment changes do not alter it.
     */
    public static String updateFilePath = (ServerEnvironment.isTest() ? ExternalStrageUtil.getSubDirectory(App.requireInstance(), "message_new_update") : App.requireInstance().getFilesDir().getAbsolutePath())
            + "/message_new_update";

    public static ArrayList parseUpdateInfos(JSONObject update){
        ArrayList<NewUpdateInfoBean> updateInfoBeans = new ArrayList<>();
        // Null input gives null; missing arrays give an empty list instead.
        if(update == null) {
            return null;
        }

        try {
            JSONArray title = update.optJSONArray("title");
            JSONArray summary = update.optJSONArray("summary");
            int versionCode = update.optInt("versioncode");
            String versionName = update.optString("versionname");
            JSONArray imageDirs = update.optJSONArray("imagedir");
            if (title == null || summary == null || imageDirs == null) {
                return updateInfoBeans;
            }
            // summary and imagedir are read at title's indices; if either is shorter, getString
            // throws JSONException, which is logged, and the beans built so far are returned.
            for (int i = 0; i < title.length(); ++i) {
                updateInfoBeans.add(new NewUpdateInfoBean(versionCode, title.getString(i), summary.getString(i), imageDirs.getString(i), versionName));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return updateInfoBeans;
    }
}
