package harness;

import android.content.res.AssetFileDescriptor;
import android.media.SoundPool;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowParcelFileDescriptor;
import org.robolectric.shadows.ShadowSoundPool;

import java.io.File;

/**
 * A phone's SoundPool loads a sound from an asset's file descriptor (the custom-skin editor's
 * built-in sounds' samples), as it loads one from a file (Robolectric's gives 0, a failed load):
 * here from the file the descriptor reads, loaded (Feedback) as that file is there.
 */
@Implements(SoundPool.class)
public class PhoneSoundPool extends ShadowSoundPool {
    @Implementation
    protected int load(AssetFileDescriptor afd, int priority) {
        if (afd == null) return 0;
        ShadowParcelFileDescriptor fd = Shadow.extract(afd.getParcelFileDescriptor());
        File file = (File) Reflect.declaredField(fd, ShadowParcelFileDescriptor.class, "origFile");
        return load(file.getPath(), priority);
    }
}
