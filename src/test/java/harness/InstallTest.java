package harness;

import static harness.Views.waitFor;

import android.os.Looper;

import com.baidu.simeji.skins.data.ApkSkinProvider;
import com.gclub.global.lib.task.bolts.Task;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.util.concurrent.ThreadPoolExecutor;

import skin.Skin;

/** The start's install: each package installed at its own time, so two skin add-ons stay listed when My themes rescans. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InstallTest {

    @Test
    public void twoSkinAddOnsBothStayListedAfterARescan() throws Exception {
        Session s = Session.quiet();
        s.live = true;
        s.startServer();
        s.startIme();
        String p = "com.adamrocker.android.input.simeji.global.theme.";
        s.command("install " + p + "neon apk=src/test/resources/addons/neon theme_name=neon");
        s.command("install " + p + "neon2 apk=src/test/resources/addons/neon theme_name=neon2");
        // My themes' rescans (each over: its worker done, its main-thread step run) until the
        // package list they read is fresh (it is kept 500 ms): both add-ons stay listed.
        waitFor(() -> rescan(p) == 2);
    }

    private static int rescan(String prefix) {
        ThreadPoolExecutor scans = (ThreadPoolExecutor) Task.HIGH_EXECUTOR;
        long before = scans.getTaskCount();
        ApkSkinProvider.getInstance().loadSkinsAsync();
        waitFor(() -> scans.getTaskCount() > before && scans.getCompletedTaskCount() == scans.getTaskCount());
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        int n = 0;
        for (Skin skin : ApkSkinProvider.getInstance().getSkinList()) {
            if (skin.id.startsWith(prefix)) n++;
        }
        return n;
    }
}
