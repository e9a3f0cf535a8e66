/*
 * Turns a color reference into a `ColorStateList`, either from a literal `#` color or from a
 * `selector` XML file read from assets or from disk. `loadFromAssets` and `loadFromFile` only
 * choose the source. Both share `parseStream`, which hands the parser to `parseRoot` to find the
 * first `selector`. `parseSelector` then fills two parallel lists through `parseItem` and builds
 * the result when the `selector` closes. Only the selected and pressed states are recognised. I/O
 * and parser errors are printed, and the loader returns null. A missing color-map key or an
 * unclosed `selector` throws `RuntimeException`, which neither load method catches.
 */
package resources;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import app.util2.FileUtils;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ColorStateListLoader {

    /**
     * Paired by index with `STATE_ATTR_IDS`: entry j of the names maps to entry j of the ids, so
     * both arrays must keep the same order and length.
     */
    public static final String[] STATE_ATTR_NAMES = new String[]{"android:state_selected",
            "android:state_pressed"};
    public static final int[] STATE_ATTR_IDS = new int[]{android.R.attr.state_selected,
            android.R.attr.state_pressed};

    public static ColorStateList loadFromAssets(Context context, String assetsPath, String resId,
            Map<String, String> colorMap) {
        // A literal such as "#FF0000" skips file lookup, and the single empty state set matches
        // every state, so the view shows red in all states.
        if (resId.startsWith("#")) {
            int color = Color.parseColor(resId);
            return new ColorStateList(new int[][]{{}}, new int[]{color});
        }

        // A null name from `FileUtils.findResourceName` ends the load with null; otherwise the
        // returned name is opened under the same `assetsPath`.
        String fileName = FileUtils.findResourceName(context, assetsPath + File.separator + resId);
        if (fileName == null) {
            return null;
        }

        ColorStateList stateList = null;
        BufferedInputStream inputStream = null;
        try {
            inputStream = new BufferedInputStream(
                    context.getAssets().open(assetsPath + File.separator + fileName));
            stateList = parseStream(inputStream, colorMap);
        }
        catch (XmlPullParserException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            // Closing in `finally` releases the stream even when parsing fails partway.
            if (inputStream != null) {
                try {
                    inputStream.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return stateList;
    }

    public static ColorStateList loadFromFile(String path, String resId,
            Map<String, String> colorMap) {
        if (resId.startsWith("#")) {
            int color = Color.parseColor(resId);
            return new ColorStateList(new int[][]{{}}, new int[]{color});
        }

        File file = new File(path, resId);
        // For example, "btn_text" that is not found becomes "btn_text.xml"; if neither exists,
        // `FileInputStream` throws `FileNotFoundException`, which is caught as an `IOException`
        // and yields null.
        if (!file.exists() && !resId.endsWith(".xml")) {
            file = new File(path, resId + ".xml");
        }

        ColorStateList stateList = null;
        BufferedInputStream inputStream = null;
        try {
            inputStream = new BufferedInputStream(new FileInputStream(file));
            stateList = parseStream(inputStream, colorMap);
        }
        catch (XmlPullParserException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return stateList;
    }

    private static ColorStateList parseStream(InputStream inputStream,
            Map<String, String> colorMap) throws XmlPullParserException, IOException {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        XmlPullParser parser = factory.newPullParser();
        parser.setInput(inputStream, "UTF-8");
        return parseRoot(parser, colorMap);
    }

    // should be start_tag selector
    private static ColorStateList parseSelector(XmlPullParser parser, Map<String, String> colorMap)
            throws IOException, XmlPullParserException {
        List<int[]> stateList = new LinkedList<>();
        List<Integer> colorList = new LinkedList<>();

        // Starts from the current event, the `selector` start tag. Items are collected at any
        // nesting depth until the first closing `selector` tag.
        for (int eventType = parser.getEventType();
                eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
            String tagName = parser.getName();

            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    break;

                case XmlPullParser.START_TAG:
                    // Item order is kept because a `ColorStateList` uses the first state set that
                    // matches the view's state.
                    if ("item".equals(tagName)) {
                        parseItem(parser, stateList, colorList, colorMap);
                    }
                    break;

                case XmlPullParser.END_TAG:
                    if ("selector".equals(tagName)) {
                        int count = stateList.size();
                        int[][] stateSets = new int[count][];
                        int[] colors = new int[count];

                        // Copies the two parallel lists into the arrays `ColorStateList` needs;
                        // index i of `stateSets` pairs with index i of `colors`.
                        for (int index = 0; index < count; index++) {
                            stateSets[index] = stateList.get(index);
                            colors[index] = colorList.get(index);
                        }

                        return new ColorStateList(stateSets, colors);
                    }
                    break;
            }
        }

        // Reached when the document ends before the `selector` is closed.
        throw new RuntimeException("Parse xml failed.");
    }

    private static ColorStateList parseRoot(XmlPullParser parser, Map<String, String> colorMap)
            throws IOException, XmlPullParserException {
        for (int eventType = parser.getEventType();
                eventType != XmlPullParser.END_DOCUMENT;
                eventType = parser.next()) {
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    break;

                case XmlPullParser.START_TAG:
                    String tagName = parser.getName();
                    switch (tagName) {
                        case "selector":
                            return parseSelector(parser, colorMap);
                    }
                    break;

                case XmlPullParser.END_TAG:
                    break;
            }
        }
        // No `selector` element in the document yields null to the caller.
        return null;
    }

    private static void parseItem(XmlPullParser parser, List<int[]> stateList,
            List<Integer> colorList, Map<String, String> colorMap) {
        int count = parser.getAttributeCount();
        // An item without `android:color` contributes a transparent color.
        int color = Color.TRANSPARENT;

        List<Integer> selectedStates = new ArrayList<>();

        for (int i = 0; i < count; i++) {
            String name = parser.getAttributeName(i);
            String value = parser.getAttributeValue(i);

            if ("android:color".equals(name)) {
                if (value.startsWith("#")) {
                    color = Color.parseColor(value);
                }
                else {
                    // A reference such as "@color/accent" is looked up as key "accent". Its map
                    // value must itself be a string `Color.parseColor` accepts. A null map or a
                    // missing key throws, with the raw reference in the message.
                    String key = value.replace("@color/", "");
                    if (colorMap != null && colorMap.containsKey(key)) {
                        color = Color.parseColor(colorMap.get(key));
                    }
                    else {
                        throw new RuntimeException("colormap中不存在:" + value);
                    }
                }
            }
            else {
                for (int j = 0; j < STATE_ATTR_NAMES.length; j++) {
                    String attrName = STATE_ATTR_NAMES[j];
                    // Only the exact value "true" adds a state; "false" is ignored rather than
                    // becoming a negated state. An item with no state attributes therefore gets an
                    // empty set that matches everything, and it shadows any items after it.
                    if (attrName.equals(name) && "true".equals(value)) {
                        selectedStates.add(STATE_ATTR_IDS[j]);
                        break;
                    }
                }
            }
        }

        count = selectedStates.size();
        int[] states = new int[count];
        for (int i = 0; i < count; i++) {
            states[i] = selectedStates.get(i);
        }
        // Both lists are appended together, so they always stay the same length for
        // `parseSelector`.
        stateList.add(states);
        colorList.add(color);
    }
}
