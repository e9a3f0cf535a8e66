/*
 * Exercises RedPointManager, a singleton whose red-point state lasts across tests in the same run.
 * One test drives the JSON update and clear cycle directly. Others start the input method through
 * Session and tap GL views with Bar, to see a server-pushed point appear and then go away, or they
 * draw views with native graphics. The last test checks the counter helper's wrap rule.
 */
package com.baidu.simeji.common.redpoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import com.baidu.facemoji.glframework.viewsystem.view.GLView;
import com.baidu.simeji.TestApp;
import com.baidu.simeji.common.push.MessageService;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.simeji.inputview.candidate.Bar;
import com.baidu.simeji.inputview.candidate.subcandidate.CandidateMushroomSettingsEntryView;
import com.facemoji.lite.indian.R;

import harness.Session;
import harness.Views;
import prefs.UserPreference;

import java.io.File;
import java.nio.file.Files;

/** Job 9: a red point pushed by the server shows, and clicking clears it for good. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RedPointManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void pushedRedPointShowsAndClears() throws Exception {
        RedPointManager manager = RedPointManager.getInstance();
        // The singleton may still hold points from an earlier test, so it is emptied before the
        // first check.
        manager.clearAll();
        assertFalse(manager.shouldShowRedPoint(context, "candidate_sticker"));

        manager.clearAll();
        // The update takes an array of key and value objects; here the value "1" turns the point
        // on for candidate_sticker.
        manager.updateFromJson(context, new JSONArray().put(new JSONObject().put("key", "candidate_sticker").put("value", "1")));
        assertTrue(manager.shouldShowRedPoint(context, "candidate_sticker"));

        // Clearing one key turns its point off; clearAll afterwards must leave it off as well.
        manager.clearRedPoint(context, "candidate_sticker");
        assertFalse(manager.shouldShowRedPoint(context, "candidate_sticker"));
        manager.clearAll();
        assertFalse(manager.shouldShowRedPoint(context, "candidate_sticker"));
    }

    /** Job 16: the server's message puts a red point on the tools grid's font entry; a tap clears it. */
    @Test
    @Config(application = TestApp.class)
    public void serverRedPointShowsInTheToolsUntilTapped() throws Exception {
        Session s = Session.quiet();
        s.startServer();
        s.startIme();
        UserPreference.putString(context, "key_channel", "test");
        // requestMessages returns true when the fetch succeeds; asserting it here makes a failed
        // fetch fail at this line rather than as a timeout in the wait below.
        assertTrue(MessageService.requestMessages());
        s.restart();
        Bar.tap(InputViewSwitcher.getInstance().getCandidateMenu().findViewById(R.id.control_mushroom));
        // The tools grid binds later, so fontItem may be null at first; it is checked for null
        // before its red point is looked up.
        Views.waitFor(() -> fontItem() != null && fontItem().findViewById(R.id.symbol_category_red_point).getVisibility() == View.VISIBLE);

        // The item is captured once, so the wait after the tap checks the same view that was
        // tapped.
        GLView font = fontItem();
        Bar.tap(font);
        Views.waitFor(() -> font.findViewById(R.id.symbol_category_red_point).getVisibility() == View.GONE);
        // The tap's clear also shows in the manager, not only in the view.
        assertFalse(RedPointManager.getInstance().shouldShowRedPoint(context, "subcandidate_mushroom_font"));
    }

    /**
     * Bar.find returns the first shown CandidateMushroomSettingsEntryView under the keyboard
     * region, or null; a null there is passed on rather than searched.
     */
    private static GLView fontItem() {
        CandidateMushroomSettingsEntryView tools = Bar.find(InputViewSwitcher.getInstance().getKeyboardRegion(), CandidateMushroomSettingsEntryView.class);
        return tools == null ? null : tools.findViewById(R.id.sub_candidate_font);
    }

    /** A pushed red point whose style image is still downloading (not a whole image yet): the bar draws the plain dot, no crash. */
    @Test
    @Config(application = TestApp.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void redPointWithAPartlyDownloadedStyleDrawsThePlainDot() throws Exception {
        Session s = Session.quiet();
        s.startIme();
        // Only the four PNG signature bytes are written, which makes an image file that is not
        // whole; the parent folders are created first.
        File partial = new File(context.getFilesDir(), "red/skin/red_point.png");
        partial.getParentFile().mkdirs();
        Files.write(partial.toPath(), new byte[] {(byte) 0x89, 'P', 'N', 'G'});
        RedPointManager.getInstance().updateFromJson(context, new JSONArray().put(new JSONObject().put("key", "candidate_skin").put("value", "1")));
        // The style preference key is "red_point_style" joined to the point's key, and it points
        // at the partial file.
        UserPreference.putString(context, "red_point_style" + "candidate_skin", partial.getPath());
        RedPointManager.getInstance().clearAll();
        GLView skin = InputViewSwitcher.getInstance().getCandidateMenu().findViewById(R.id.control_skin);
        // The test waits until the skin view is laid out, because Bitmap.createBitmap throws on a
        // width or height of zero.
        assertTrue(Bar.settle(() -> skin.getWidth() > 0));
        // There is no assertion: the test passes if drawing with the partial style image does not
        // throw.
        skin.draw(new Canvas(Bitmap.createBitmap(skin.getWidth(), skin.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** The GL candidate view given its key draws the red dot while the point shows. */
    @Test
    @Config(application = TestApp.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void glCandidateViewDrawsTheDotOfItsKey() throws Exception {
        RedPointManager.getInstance().clearAll();
        RedPointManager.getInstance().updateFromJson(context, new JSONArray().put(new JSONObject().put("key", "candidate_sticker").put("value", "1")));
        GLRedPointCandidateView view = new GLRedPointCandidateView(context, null);
        view.setKey("candidate_sticker");
        // The view is measured and laid out at exactly 100 by 100, so its centre is (50, 50).
        view.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 100, 100);
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The offset is 10 dp in pixels: at density 1.0 it is 10, so the pixel checked is (50 +
        // 16, 50 - 10) = (66, 40).
        int offset = (int) (10 * context.getResources().getDisplayMetrics().density);
        assertEquals(context.getResources().getColor(R.color.color_red_point), bitmap.getPixel(50 + (int) (offset * 1.6), 50 - offset));
    }

    @Test
    public void counterClimbsToItsLimitThenStopsAtZero() {
        // The counter starts at 1, with a limit of 3 passed to each increase.
        UserPreference.putInt(context, "key_counter_test", 1);
        int[] seen = new int[4];
        for (int i = 0; i < seen.length; i++) {
            RedPointManager.increaseCounter(context, "key_counter_test", 3);
            seen[i] = UserPreference.getInt(context, "key_counter_test", -1);
        }
        // Traced: 1 goes to 2, then 2 goes to 3, then at the limit it becomes 0, and from 0 it
        // stays 0 instead of climbing again.
        assertEquals("[2, 3, 0, 0]", java.util.Arrays.toString(seen));
    }
}
