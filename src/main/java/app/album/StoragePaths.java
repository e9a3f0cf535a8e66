/*
 * Builds the app's files directory path under external storage once, at class load, ending in a
 * slash. The App instance must exist by then.
 */
package app.album;

import com.baidu.simeji.App;
import com.baidu.simeji.common.util.ExternalStrageUtil;

public class StoragePaths {

    private static final String cameraDir = ExternalStrageUtil.getExternalStorageDirectory() + "/DCIM/Camera/";
    private static final String appFilesDir = ExternalStrageUtil.getExternalStorageDirectory() + "/Android/data/" + App.requireInstance().getPackageName() + "/files/";

    public static String getAppFilesDir() {
        return appFilesDir;
    }

}
