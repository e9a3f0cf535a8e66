package harness;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.File;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * The app's folders on external storage, as a phone's: {@code <storage>/Android/data/<package>/files}
 * (with the type's folder in it) and {@code .../cache}, under the storage the FileProvider's
 * external root names (Robolectric gives {@code .../Android/data/<package>} and a cache beside the
 * storage's root, so a folder built from their parent lies outside the provider's roots).
 * And, as a phone's, a context's start of an activity of the app that its manifest doesn't declare
 * throws {@link ActivityNotFoundException} (Robolectric starts any named class).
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

    @Implementation
    protected void startActivity(Intent intent, Bundle options) {
        ComponentName c = intent.getComponent();
        if (c != null && c.getPackageName().equals(real.getPackageName()) && real.getPackageManager().resolveActivity(intent, 0) == null) {
            throw new ActivityNotFoundException("Unable to find explicit activity class " + c.toShortString()
                    + "; have you declared this activity in your AndroidManifest.xml?");
        }
        reflector(RealContext.class, real).startActivity(intent, options);
    }

    @ForType(className = ShadowContextImpl.CLASS_NAME)
    interface RealContext {
        @Direct
        void startActivity(Intent intent, Bundle options);
    }
}
