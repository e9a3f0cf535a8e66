package resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import org.robolectric.RuntimeEnvironment;

import com.baidu.simeji.widget.RoundProgressBar;
import com.facemoji.lite.indian.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The resources need no start-up of the app, so a plain Application hosts them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourcesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** The manage-space screen takes the cache row's second child as its check box. */
    @Test
    public void inflatesLayoutAndReadsStrings() {
        View root = LayoutInflater.from(context).inflate(R.layout.activity_managespace, null);
        View cache = root.findViewById(R.id.cache);
        assertTrue(((ViewGroup) cache).getChildAt(1) instanceof CheckBox);
        assertEquals("Keyboard", context.getString(R.string.app_name));
        assertEquals("Translation failed \uD83D\uDE2D",
                context.getString(R.string.translate_default_hint, "\uD83D\uDE2D"));
    }

    /** RoundProgressBar reads its attributes by position: the styleable's order must match. */
    @Test
    public void styleableIndexesMatchReadersPositions() {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.roundMax, "42")
                .addAttribute(R.attr.roundProgressColor, "#FF0000")
                .build();
        RoundProgressBar bar = new RoundProgressBar(context, attrs);
        assertEquals(42, bar.getMax());
        assertEquals(Color.RED, bar.getProgressColor());
        assertEquals(Color.GRAY, bar.getCricleColor());
    }

    /** Ids the code holds as literals (glframework R$ classes, a res:// URI) keep their resources. */
    @Test
    public void literalIdsNameTheirResources() {
        assertEquals("Keyboard", context.getString(com.baidu.facemoji.glframework.R$string.app_name));
        assertEquals(false, context.getResources().getBoolean(
                com.baidu.facemoji.glframework.wrapper.R$bool.config_windowIsRound));
        assertEquals("img_guide_activate", context.getResources().getResourceEntryName(2131231151));
    }
}
