/*
 * Checks the emoticon panel end to end. createAdapter builds a ten-page adapter from the panel's
 * assets. The first face on page 1 is read from that page's private kaomojis list and committed
 * through EmojiUtils, which reaches the listener. release then saves the recents to the
 * britenix_recently file as a JSON array.
 */
package britenix;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import app.keyboard.action.CandidateActionListener;
import app.category.TabPagerAdapter;
import emoji.EmojiUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/** Panels job 2: the emoticon panel from its assets file commits a face and keeps it in recents. */
@RunWith(RobolectricTestRunner.class)
public class BritenixPanelTest {

    @Test
    public void faceIsCommittedAndKeptInRecents() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        final List<String> committed = new ArrayList<>();
        // A dynamic proxy stands in for the listener: it records only commitCandidateText's first
        // argument and answers every call with null.
        CandidateActionListener listener = (CandidateActionListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{CandidateActionListener.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("commitCandidateText")) {
                        committed.add((String) args[0]);
                    }
                    return null;
                });
        TabPagerAdapter adapter = BritenixPanel.getInstance().createAdapter(app, listener);
        assertEquals(10, adapter.getCount());
        // kaomojis is a declared field of BritenixCategoryPage, so it is read by reflection after
        // setAccessible.
        Field faces = BritenixCategoryPage.class.getDeclaredField("kaomojis");
        faces.setAccessible(true);
        String face = ((List<?>) faces.get(adapter.getPage(1))).get(0).toString();
        assertEquals("(^_^)", face);

        // What a tapped face on a category page does.
        EmojiUtils.commitTextToGLView(listener, face, null);
        assertEquals("(^_^)", committed.get(0));
        // The recents file is read only after release, the step in this test that precedes it.
        BritenixPanel.getInstance().release();
        FileInputStream in = app.openFileInput("britenix_recently");
        byte[] saved = new byte[in.available()];
        in.read(saved);
        in.close();
        assertEquals("[\"(^_^)\"]", new String(saved, "UTF-8"));
    }
}
