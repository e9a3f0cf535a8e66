package ui.pool;

import static org.junit.Assert.assertNotEquals;

import com.baidu.simeji.theme.ThemeConfig;
import com.baidu.simeji.theme.ThemeManager;
import harness.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The voice panel's wave takes the skin's candidate highlight colour and the skin stays sound: a
 * failed lookup would mark the skin failed and reset it to the default, whose voice panel reads it
 * again, so the reset never ended (the start's workers stayed busy with the voice panel up).
 */
@RunWith(RobolectricTestRunner.class)
public class WaveDrawableTest {
    @Test
    public void waveReadsTheHighlightColourAndTheSkinKeepsItsColours() {
        Session s = Session.quiet();
        s.startIme();
        ThemeConfig theme = ThemeManager.getInstance().getTheme();
        WaveDrawable.createStyle1(theme);
        assertNotEquals(0, theme.getColor("candidate", "highlight_color"));
    }
}
