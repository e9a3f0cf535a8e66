package dorbetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;
import android.provider.Settings;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import androidx.recyclerview.widget.RecyclerView;

import com.baidu.simeji.self.SelfActivity;
import com.baidu.simeji.theme.BuiltInTheme;
import com.baidu.simeji.theme.ThemeConfig;
import com.baidu.simeji.theme.ThemeManager;
import com.facemoji.lite.indian.R;

import harness.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Collections;

import skin.Skin;

/**
 * Skins job 2: "my skins" lists the local skins; the one picked is applied, and the keyboard,
 * shown again, redraws with its colours (the built-in configs name the theme).
 */
@RunWith(RobolectricTestRunner.class)
public class LocalSkinApplyTest {

    @Test
    public void pickedLocalSkinRedrawsTheKeyboard() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf((InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE))
                .setEnabledInputMethodInfoList(Collections.singletonList(new InputMethodInfo(
                        app.getPackageName(), "com.baidu.simeji.SimejiIME", "keyboard", null)));
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
                app.getPackageName() + "/com.baidu.simeji.SimejiIME");
        Session s = new Session(new PrintStream(new ByteArrayOutputStream()));
        s.startIme();
        ThemeConfig white = waitForTheme(null);
        assertEquals("white", white.getThemeName());

        SelfActivity activity = Robolectric.buildActivity(SelfActivity.class).setup().get();
        RecyclerView grid = activity.findViewById(R.id.skin_local_list);
        View black = null;
        for (int i = 0; i < 100 && black == null; i++) {
            idle();
            grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            grid.layout(0, 0, 1080, 1920);
            black = find(grid, "black");
        }
        assertNotNull("the built-in black skin shows in the grid", black);
        black.performClick();

        s.hide();
        s.showOn(s.newField(InputType.TYPE_CLASS_TEXT));
        ThemeConfig after = waitForTheme(white);
        assertTrue(((BuiltInTheme) after).isBlack());
        assertEquals(0xFF1E1E1E, after.getColor("keyboard", "background"));
        // The keyboard's container took the new theme (its key drawables are redrawn from it).
        Object container = input.InputManager.getInstance().getKeyboardContainer();
        java.lang.reflect.Field theme = container.getClass().getDeclaredField("theme");
        theme.setAccessible(true);
        assertSame(after, theme.get(container));
    }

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

    private static ThemeConfig waitForTheme(ThemeConfig old) throws InterruptedException {
        for (int i = 0; i < 250; i++) {
            idle();
            ThemeConfig t = ThemeManager.getInstance().getTheme();
            if (t != null && t != old) return t;
            Thread.sleep(20);
        }
        return ThemeManager.getInstance().getTheme();
    }

    private static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }
}
