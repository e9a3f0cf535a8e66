package harness;

import android.text.Layout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Links inside a text (its clickable spans, as a consent text's "Privacy Policy"): found by their
 * words and touched where the text's layout draws them, so the text's movement method finds the
 * span under the finger, as on a phone.
 */
final class Links {
    private Links() {
    }

    /** A clickable span's words in a text view. */
    static final class Link {
        final TextView text;
        final int start, end;

        Link(TextView text, int start, int end) {
            this.text = text;
            this.start = start;
            this.end = end;
        }

        String words() {
            return text.getText().subSequence(start, end).toString().trim();
        }

        /** The middle of the words' first line, in the window's coordinates. */
        float[] point() {
            int[] at = new int[2];
            text.getLocationInWindow(at);
            Layout l = text.getLayout();
            if (l == null) return new float[] {at[0] + text.getWidth() / 2f, at[1] + text.getHeight() / 2f};
            int line = l.getLineForOffset(start);
            int e = Math.min(end, l.getLineEnd(line));
            float x0 = l.getPrimaryHorizontal(start);
            float x1 = l.getLineForOffset(e) == line ? l.getPrimaryHorizontal(e) : l.getLineRight(line);
            return new float[] {at[0] + text.getTotalPaddingLeft() - text.getScrollX() + (x0 + x1) / 2f,
                    at[1] + text.getTotalPaddingTop() - text.getScrollY() + (l.getLineTop(line) + l.getLineBottom(line)) / 2f};
        }
    }

    private static ClickableSpan[] spans(View v) {
        if (!(v instanceof TextView) || !(((TextView) v).getText() instanceof Spanned)) return new ClickableSpan[0];
        Spanned s = (Spanned) ((TextView) v).getText();
        ClickableSpan[] spans = s.getSpans(0, s.length(), ClickableSpan.class);
        Arrays.sort(spans, Comparator.comparingInt(s::getSpanStart));
        return spans;
    }

    /** The text's links whose words are WHAT. */
    static void collect(View v, String what, List<Object> found) {
        for (ClickableSpan span : spans(v)) {
            Spanned s = (Spanned) ((TextView) v).getText();
            Link link = new Link((TextView) v, s.getSpanStart(span), s.getSpanEnd(span));
            if (what.equals(link.words())) found.add(link);
        }
    }

    /** The text's links, for its line in show: ` links="Privacy Policy","Terms of Use"`. */
    static void describe(StringBuilder b, View v) {
        String sep = " links=";
        for (ClickableSpan span : spans(v)) {
            Spanned s = (Spanned) ((TextView) v).getText();
            b.append(sep).append('"').append(s.subSequence(s.getSpanStart(span), s.getSpanEnd(span)).toString().trim()).append('"');
            sep = ",";
        }
    }

    /** The view a found thing lies in: a link's text view, else the view itself. */
    static Object view(Object found) {
        return found instanceof Link ? ((Link) found).text : found;
    }
}
