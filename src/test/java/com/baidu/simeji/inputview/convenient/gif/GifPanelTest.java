package com.baidu.simeji.inputview.convenient.gif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.inputmethodservice.InputMethodService;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import app.category.TabPagerAdapter;
import com.baidu.facemoji.glframework.viewsystem.view.GLView;
import com.baidu.facemoji.glframework.viewsystem.view.GLViewGroup;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.simeji.inputview.convenient.GLConvenientLayout;
import harness.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Method;

/**
 * Panels job 3, from the start: in a chat app's field the GIF key (-24) opens the GIF panel, whose
 * new page lists the replacement server's GIFs; a tapped GIF is downloaded into the send cache,
 * shared to the field's app and kept in the panel's history.
 */
@RunWith(RobolectricTestRunner.class)
public class GifPanelTest {
    private static final String CHAT = "com.example.chat";

    @Test
    public void tappedGifIsCachedSharedToTheFieldsAppAndKept() throws Exception {
        Session s = new Session(new PrintStream(new ByteArrayOutputStream()));
        s.startServer();
        s.startIme();
        installChatApp();
        startInputFrom(s, CHAT);

        s.sendCode(-24);
        GLConvenientLayout panel = InputViewSwitcher.getInstance().getConvenientLayout();
        TabPagerAdapter pages = (TabPagerAdapter) panel.getPagerAdapter();
        GLView newPage = findTag(panel, pages.getPage(1));
        waitFor(() -> findTag(newPage, 0) != null);
        findTag(newPage, 0).performClick();

        // The field takes no images, so the GIF goes to its app as a share.
        ShadowApplication app = Shadows.shadowOf(RuntimeEnvironment.getApplication());
        waitFor(() -> app.peekNextStartedActivity() != null);
        Intent shared = app.getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals(CHAT, shared.getPackage());
        assertEquals("image/gif", shared.getType());
        assertNotNull(shared.getParcelableExtra(Intent.EXTRA_STREAM));

        GifHistoryPage history = (GifHistoryPage) pages.getPage(0);
        waitFor(() -> !history.getEntries().isEmpty());
        String url = history.getEntries().get(0).sendUrl;
        assertTrue(url.endsWith(".gif"));
        assertTrue(new File(GifSendUtils.getGifFilePath(url)).length() > 0);
    }

    /** A chat app that takes shared GIFs. */
    private static void installChatApp() {
        ShadowPackageManager pm = Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName share = new ComponentName(CHAT, CHAT + ".Share");
        pm.addActivityIfNotPresent(share);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            filter.addDataType("image/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new IllegalStateException(e);
        }
        pm.addIntentFilterForActivity(share, filter);
    }

    private static void startInputFrom(Session s, String packageName) throws Exception {
        EditorInfo info = new EditorInfo();
        InputConnection ic = s.field.onCreateInputConnection(info);
        info.packageName = packageName;
        Method start = InputMethodService.class.getDeclaredMethod("doStartInput",
                InputConnection.class, EditorInfo.class, boolean.class);
        start.setAccessible(true);
        start.invoke(s.ime.get(), ic, info, true);
        s.ime.get().onStartInputView(info, true);
    }

    private static GLView findTag(GLView v, Object tag) {
        if (tag.equals(v.getTag())) {
            return v;
        }
        if (v instanceof GLViewGroup) {
            for (int i = 0; i < ((GLViewGroup) v).getChildCount(); i++) {
                GLView found = findTag(((GLViewGroup) v).getChildAt(i), tag);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void waitFor(java.util.function.BooleanSupplier condition) {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
