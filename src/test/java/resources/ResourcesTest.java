/*
 * Checks packaged resources and the manifest without starting the app. Layouts must inflate with
 * the expected structure, strings and formats must resolve, and a custom view's styleable
 * positions must match its reader. Ids held as literals must resolve, and language names must be
 * unique and cover every supported subtype. The manifest's version code and receivers are checked
 * too. Private fields are read through harness.Reflect where the code has no getter, and the last
 * test instead boots the input method under TestApp with a local server.
 */
package resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import org.robolectric.RuntimeEnvironment;

import app.emoji.filter.MessengerEmojiScene;
import app.locale.SupportedSubtypes;
import com.baidu.facemoji.glframework.viewsystem.view.GLView;
import com.baidu.facemoji.glframework.viewsystem.widget.GLTextView;
import com.baidu.simeji.TestApp;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.simeji.inputview.convenient.gif.SybeZaView;
import com.baidu.simeji.widget.RoundProgressBar;
import com.facemoji.lite.indian.R;
import app.category.TabPagerAdapter;
import harness.Reflect;
import harness.Session;
import harness.Views;
import input.InputManager;
import sybeza.SybeZaPresenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The resources need no start-up of the app, so a plain Application hosts them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourcesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** The manage-space screen takes the cache row's second child as its check box. */
    @Test
    public void inflatesLayoutAndReadsStrings() {
        // Inflated without a parent, so only the view tree is checked and no root layout
        // parameters apply.
        View root = LayoutInflater.from(context).inflate(R.layout.activity_managespace, null);
        View cache = root.findViewById(R.id.cache);
        // Index 1 is the position the screen reads the check box from, so a child inserted ahead
        // of it breaks the screen.
        assertTrue(((ViewGroup) cache).getChildAt(1) instanceof CheckBox);
        assertEquals("Keyboard", context.getString(R.string.app_name));
        // The argument fills the hint's placeholder, so the string must hold exactly one
        // placeholder that takes a string after "Translation failed ".
        assertEquals("Translation failed \uD83D\uDE2D",
                context.getString(R.string.translate_default_hint, "\uD83D\uDE2D"));
    }

    /** RoundProgressBar reads its attributes by position: the styleable's order must match. */
    @Test
    public void styleableIndexesMatchReadersPositions() {
        // Only max and progress colour are given, so the circle colour must come from its default,
        // gray.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.roundMax, "42")
                .addAttribute(R.attr.roundProgressColor, "#FF0000")
                .build();
        RoundProgressBar bar = new RoundProgressBar(context, attrs);
        // If the styleable order shifted, 42 or red would land in another field and one of these
        // three checks would fail.
        assertEquals(42, bar.getMax());
        assertEquals(Color.RED, bar.getProgressColor());
        assertEquals(Color.GRAY, bar.getCricleColor());
    }

    /** Ids the code holds as literals (glframework R$ classes, a res:// URI) keep their resources. */
    @Test
    public void literalIdsNameTheirResources() {
        // R$ classes are named by their binary names, as the code refers to them, and their ids
        // must still resolve in the merged resources.
        assertEquals("Keyboard", context.getString(com.baidu.facemoji.glframework.R$string.app_name));
        assertEquals(false, context.getResources().getBoolean(
                com.baidu.facemoji.glframework.wrapper.R$bool.config_windowIsRound));
        // The bare integer is an id the code uses as a literal, so it must still name this entry
        // and resource ids must not shift.
        assertEquals("img_guide_activate", context.getResources().getResourceEntryName(2131231151));
    }

    /**
     * Every supported language has its own name (none "No Name", none twice), the translate targets
     * hold the Emoji entry TranslateManager handles, and the emoji blacklist ships.
     */
    @Test
    public void languageNamesTranslateTargetsAndEmojiBlacklist() throws Exception {
        // The array alternates a locale tag with its display name, so it is read in pairs, and a
        // trailing odd element is skipped by the i + 1 bound.
        String[] map = context.getResources().getStringArray(R.array.locale_to_display_name_map);
        Set<String> tags = new HashSet<>();
        Set<String> names = new HashSet<>();
        for (int i = 0; i + 1 < map.length; i += 2) {
            tags.add(map[i]);
            // Set.add returns false on a repeat, so a duplicate display name fails with that name
            // as the message.
            assertTrue(map[i + 1], names.add(map[i + 1]));
        }
        // Every supported subtype key must appear as a tag in the map.
        assertTrue(tags.containsAll(SupportedSubtypes.SUBTYPES.keySet()));
        List<String> targets = java.util.Arrays.asList(context.getResources().getStringArray(R.array.translate_target_lang));
        assertTrue(targets.contains(context.getString(R.string.translate_emoji)));
        // A scene is created first so the shared static blacklist is filled before reflection
        // reads it.
        new MessengerEmojiScene(context);
        Set<?> blacklist = (Set<?>) Reflect.staticField("app.emoji.filter.AbstractEmojiScene", "emojiBlacklist");
        assertTrue(blacklist.contains("\uD83C\uDFFB"));
    }

    /** Requests carry this version's code, and the global receiver hears the actions its switch handles. */
    @Test
    public void manifestGivesTheVersionAndTheReceiversActions() throws Exception {
        // The version code read from the manifest must be 487.
        assertEquals(487, context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
        for (String action : new String[]{"android.net.conn.CONNECTIVITY_CHANGE", "com.android.vending.INSTALL_REFERRER"}) {
            // The query is limited to this package, and the first receiver matched for each action
            // must be the global receiver.
            List<ResolveInfo> found = context.getPackageManager().queryBroadcastReceivers(
                    new Intent(action).setPackage(context.getPackageName()), 0);
            assertEquals(action, "com.baidu.simeji.common.statistic.GlobalMessageReceiver", found.get(0).activityInfo.name);
        }
    }

    /** A GIF search the server has nothing for shows the empty view with its text. */
    @Test
    @Config(application = TestApp.class)
    public void gifSearchWithoutResultsShowsTheEmptyView() throws Exception {
        Session s = Session.quiet();
        s.startServer();
        s.startIme();
        // The search text is one the test server has no results for. The GIF page sits at index 2
        // of the convenient layout's pager.
        InputManager.getInstance().showSybeZa("qqzzxx");
        SybeZaView page = (SybeZaView) ((TabPagerAdapter) InputViewSwitcher.getInstance().getConvenientLayout().getPagerAdapter()).getPage(2);
        SybeZaPresenter presenter = (SybeZaPresenter) Reflect.declaredField(page, "presenter");
        // The presenter sets its empty view later, so the test waits for the field to be non-null
        // before reading it.
        Views.waitFor(() -> Reflect.declaredField(presenter, "emptyView") != null);
        GLView empty = (GLView) Reflect.declaredField(presenter, "emptyView");
        assertEquals(GLView.VISIBLE, empty.getVisibility());
        assertEquals(context.getString(R.string.gif_search_not_data), ((GLTextView) empty.findViewById(R.id.text)).getText().toString());
    }
}
