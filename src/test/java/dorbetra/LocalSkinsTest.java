/*
 * Opens SelfActivity's local skin grid with the keyboard running. Setup registers this package's
 * keyboard as enabled and default, zeroes the app's static tap throttle and starts a session whose
 * output is discarded. The tests find a skin tile by its Skin tag and click it. One test waits for
 * the theme to change and checks that the keyboard container holds the new theme object. Another
 * opens the preview, clicks its last share button and inspects the send intent. The third pauses
 * and stops the activity and waits for the preview fragment to go. `skinTile` lays out the grid
 * until the tile is bound and then idles past the throttle before returning it.
 */
package dorbetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.baidu.simeji.self.SelfActivity;
import com.baidu.simeji.theme.BuiltInTheme;
import com.baidu.simeji.theme.ThemeConfig;
import com.baidu.simeji.theme.ThemeManager;
import com.facemoji.lite.indian.R;

import app.ime.prompt.SkinPreviewFragment;
import app.share.ShareImageHelper;
import harness.Session;
import harness.Views;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Collections;

import prefs.UserPreference;
import skin.Skin;

/**
 * Skins jobs 2 and 5, from "my skins" (SelfActivity's local skin grid) with the keyboard running:
 * the skin picked is applied and the keyboard, shown again, redraws with it; its preview's share
 * button makes the share image and hands it on.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalSkinsTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private Session session;
    private SelfActivity activity;
    /**
     * Kept so a test can move the activity's lifecycle itself.
     */
    private org.robolectric.android.controller.ActivityController<SelfActivity> controller;

    @Before
    public void keyboardRunsAndMySkinsShow() throws Exception {
        // An enabled-list entry and the default-method setting together put the keyboard in place
        // before SelfActivity is built.
        Shadows.shadowOf((InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE))
                .setEnabledInputMethodInfoList(Collections.singletonList(new InputMethodInfo(
                        app.getPackageName(), "com.baidu.simeji.SimejiIME", "keyboard", null)));
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
                app.getPackageName() + "/com.baidu.simeji.SimejiIME");
        // The app's one tap throttle is static: a tap of an earlier test (on the same clock) is forgotten.
        java.lang.reflect.Field lastTap = util.ClickThrottle.class.getDeclaredField("lastCallTime");
        lastTap.setAccessible(true);
        // The field is static, so `set` takes a null receiver; 0L puts the last tap far enough
        // back that the next tap is not throttled.
        lastTap.set(null, 0L);
        // A PrintStream over an in-memory buffer swallows the session's output.
        session = new Session(new PrintStream(new ByteArrayOutputStream()));
        session.startIme();
        controller = Robolectric.buildActivity(SelfActivity.class).setup();
        activity = controller.get();
    }

    @Test
    public void pickedLocalSkinRedrawsTheKeyboard() throws Exception {
        // With null as the old theme, this waits for any theme at all.
        ThemeConfig white = waitForTheme(null);
        assertEquals("white", white.getThemeName());

        skinTile("black").performClick();
        session.hide();
        // Hiding and showing on a new text field shows the keyboard again with a fresh input.
        session.showOn(session.newField(InputType.TYPE_CLASS_TEXT));

        // Returns only once the current theme is a different object from `white`.
        ThemeConfig after = waitForTheme(white);
        assertTrue(((BuiltInTheme) after).isBlack());
        assertEquals(0xFF1E1E1E, after.getColor("keyboard", "background"));
        // The keyboard's container took the new theme (its key drawables are redrawn from it).
        Object container = input.InputManager.getInstance().getKeyboardContainer();
        // `getDeclaredField` looks only at the container's exact runtime class, not its
        // superclasses.
        java.lang.reflect.Field theme = container.getClass().getDeclaredField("theme");
        theme.setAccessible(true);
        // `assertSame` checks it is the very object ThemeManager returned, not an equal copy.
        assertSame(after, theme.get(container));
    }

    @Test
    public void previewShareButtonSendsTheSkinImage() throws Exception {
        // A sharing app is installed.
        ComponentName sharer = new ComponentName("com.example.sharer", "com.example.sharer.Send");
        Shadows.shadowOf(app.getPackageManager()).addActivityIfNotPresent(sharer);
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addDataType("image/*");
        send.addCategory(Intent.CATEGORY_DEFAULT);
        Shadows.shadowOf(app.getPackageManager()).addIntentFilterForActivity(sharer, send);

        // The server's message turned the banner share (with text) on.
        UserPreference.putInt(app, "key_skin_share_type", 2);
        java.lang.reflect.Field shareType = ShareImageHelper.class.getDeclaredField("shareType");
        shareType.setAccessible(true);
        // The static `shareType` is reset after the preference is written, the same way setup
        // resets the tap throttle.
        shareType.set(null, null);

        skinTile("white").performClick();
        Views.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(SkinPreviewFragment.TAG) != null);
        Fragment preview = activity.getSupportFragmentManager().findFragmentByTag(SkinPreviewFragment.TAG);
        assertNotNull("the skin's preview opens", preview);
        // The share buttons the preview adds: no listed messenger is installed, so one "share".
        ViewGroup icons = preview.getView().findViewById(R.id.icon_container);
        // The last child of the icon container is the plain share button.
        icons.getChildAt(icons.getChildCount() - 1).performClick();

        Views.waitFor(() -> Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The send intent is carried inside the started intent's `EXTRA_INTENT`.
        Intent shared = started.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        Uri image = shared.getParcelableExtra(Intent.EXTRA_STREAM);
        assertNotNull(image);
        // With the skin's share text, as written.
        assertEquals("\ud83d\udc49 Get this keyboard theme \ud83d\ude00\ud83d\udc95", shared.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** My skins left (back, home) while a picked skin's preview is up: the preview closes with it. */
    @Test
    public void leavingWithThePreviewUpClosesIt() {
        skinTile("white").performClick();
        Views.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(SkinPreviewFragment.TAG) != null);
        // `pause` then `stop` is the lifecycle of leaving by back or home.
        controller.pause().stop();
        Views.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(SkinPreviewFragment.TAG) == null);
    }

    private View skinTile(String skinId) {
        RecyclerView grid = activity.findViewById(R.id.skin_local_list);
        // A RecyclerView binds tiles only during layout, so each poll measures and lays out the
        // grid itself until a tile for the id is bound.
        Views.waitFor(() -> {
            grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            grid.layout(0, 0, 1080, 1920);
            return find(grid, skinId) != null;
        });
        // Taps are throttled to one a second across the app.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        return find(grid, skinId);
    }

    /**
     * Depth-first search that checks a view before its children and returns the first whose Skin
     * tag has the id, or null.
     */
    private static View find(View v, String skinId) {
        if (v.getTag() instanceof Skin && skinId.equals(((Skin) v.getTag()).id)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), skinId);
                if (f != null) return f;
            }
        }
        return null;
    }

    private static ThemeConfig waitForTheme(ThemeConfig old) {
        // Compares by reference, so the same theme object reapplied does not end the wait.
        Views.waitFor(() -> ThemeManager.getInstance().getTheme() != null && ThemeManager.getInstance().getTheme() != old);
        return ThemeManager.getInstance().getTheme();
    }
}
