package harness;

import android.content.Context;
import android.os.Environment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowContextImpl;

import java.io.File;

/**
 * The app's folders on external storage, as a phone's: {@code <storage>/Android/data/<package>/files}
 * (with the type's folder in it) and {@code .../cache}, under the storage the FileProvider's
 * external root names (Robolectric gives {@code .../Android/data/<package>} and a cache beside the
 * storage's root, so a folder built from their parent lies outside the provider's roots).
 */
@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class PhoneFolders extends ShadowContextImpl {
    @RealObject
    private Context real;

    private File appFolder(String name) {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) return null;
        File dir = new File(Environment.getExternalStorageDirectory(), "Android/data/" + real.getPackageName() + "/" + name);
        dir.mkdirs();
        return dir;
    }

    @Implementation
    @Override
    protected File getExternalFilesDir(String type) {
        File files = appFolder("files");
        if (files == null || type == null) return files;
        File dir = new File(files, type);
        dir.mkdirs();
        return dir;
    }

    @Implementation
    @Override
    protected File[] getExternalFilesDirs(String type) {
        return new File[] {getExternalFilesDir(type)};
    }

    @Implementation
    protected File getExternalCacheDir() {
        return appFolder("cache");
    }

    @Implementation
    protected File[] getExternalCacheDirs() {
        return new File[] {getExternalCacheDir()};
    }
}
