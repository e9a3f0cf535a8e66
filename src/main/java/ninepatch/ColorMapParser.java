/*
 * Walks the parser's events from its current position to the end of the document, keeping each
 * color tag's name attribute with its trimmed text and passing over every other tag.
 */
package ninepatch;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads a theme's theme_colors.xml, a resources file of &lt;color name="x"&gt;#AARRGGBB&lt;/color&gt;
 * entries, into a name to colour-string map.
 */
public class ColorMapParser {

    public static Map<String, String> parse(XmlPullParser parser) throws XmlPullParserException, IOException {
        Map<String, String> colors = new HashMap<>();
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG && "color".equals(parser.getName())) {
                String name = parser.getAttributeValue(null, "name");
                // nextText moves the parser to the element's end tag, so the loop's next() resumes
                // after it; a color element holding child tags makes it throw.
                String value = parser.nextText();
                if (name != null && value != null) {
                    colors.put(name, value.trim());
                }
            }
        }
        return colors;
    }
}
