package harness;

import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.facemoji.glframework.viewsystem.view.GLView;
import com.baidu.facemoji.glframework.viewsystem.view.GLViewGroup;

import org.robolectric.Shadows;

import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/** Finds views in a shown tree (GL or Android) and waits on the main looper, for the tests. */
public final class Views {
    private Views() {
    }

    /** The first GL view, the given one or under it, that matches; null where none does. */
    public static GLView findGL(GLView v, Predicate<GLView> match) {
        if (match.test(v)) {
            return v;
        }
        if (v instanceof GLViewGroup) {
            for (int i = 0; i < ((GLViewGroup) v).getChildCount(); i++) {
                GLView found = findGL(((GLViewGroup) v).getChildAt(i), match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first GL view tagged with this tag. */
    public static GLView findTag(GLView v, Object tag) {
        return findGL(v, x -> tag.equals(x.getTag()));
    }

    /** The first view, the given one or under it, that matches; null where none does. */
    public static View find(View v, Predicate<View> match) {
        if (match.test(v)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first view tagged with this tag. */
    public static View findTagged(View v, Object tag) {
        return find(v, x -> tag.equals(x.getTag()));
    }

    /** The first text view showing this text. */
    public static TextView findText(View v, String text) {
        return (TextView) find(v, x -> x instanceof TextView && text.contentEquals(((TextView) x).getText()));
    }

    /** Runs the main looper, letting other threads answer, until the condition holds once (up to 30 s); asserts it. */
    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 1000; i++) {
            if (condition.getAsBoolean()) {
                return;
            }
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
