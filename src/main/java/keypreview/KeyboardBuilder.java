/*
 * Reads a keyboard XML resource into the KeyAttributes it was given and then turns them into a
 * KeyboardState. parseLayout first reads the Keyboard element's paddings, gaps and default sizes.
 * It then runs the registered row actions and shrinks the default row height to leave room for any
 * rows they added. Finally it reads the keyboard's own rows, following include elements through
 * addRows. Each row is placed at params.currentY, which then grows by the row's height. build has
 * to come after parseLayout: it takes the final height from currentY and gives keys their sounds
 * from the skin.
 */
package keypreview;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.util.Xml;

import com.android.inputmethod.keyboard.Key;
import com.baidu.facemoji.keyboard.R;
import com.baidu.simeji.theme.AbstractZipTheme;
import com.baidu.simeji.theme.SkinTheme;
import com.baidu.simeji.theme.ThemeConfig;
import com.baidu.simeji.theme.ThemeManager;
import com.baidu.simeji.theme.ThemeResourceLoader;

import org.json.JSONArray;
import org.json.JSONObject;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

import app.keyboard.action.KeyboardState;
import app.keyboard.action.ViewState;
import app.sound.SoundPoolManager;
import app.rowkeys.ActionDispatcher;
import app.rowkeys.IdRowAction;
import app.rowkeys.RowChangeListener;

/**
 * Reads a keyboard XML into a KeyboardState. The XML is a Keyboard element holding Row elements
 * of Key and Spacer elements; an include element reads the rows of another XML in place.
 * Row actions (the number row) registered with addAction insert their rows at the top.
 */
public class KeyboardBuilder<KP extends KeyAttributes> implements RowChangeListener {
    private static final String TAG_KEYBOARD = "Keyboard";
    private static final String TAG_ROWS = "Rows";
    private static final String TAG_ROW = "Row";
    private static final String TAG_KEY = "Key";
    private static final String TAG_SPACER = "Spacer";
    private static final String TAG_INCLUDE = "include";
    /** Rows when the keyboard XML gives no row height. */
    private static final int DEFAULT_ROW_COUNT = 4;

    private final Context context;
    private final Resources resources;
    protected final KP params;
    private final ActionDispatcher dispatcher;
    /**
     * The default row height for rows that give none. It starts as the Keyboard element's value
     * and may shrink after the actions run.
     */
    private int rowHeight;
    /**
     * The index given to the next row. It counts action rows, included rows and the keyboard's own
     * rows together, and parseLayout does not reset it.
     */
    private int rowCount;

    public KeyboardBuilder(Context context, KP params) {
        this.context = context;
        this.resources = context.getResources();
        this.params = params;
        // The dispatcher gets this builder as its RowChangeListener, so the rows its actions add
        // go through insertRow and addRows here.
        this.dispatcher = new ActionDispatcher(this);
    }

    public void setWhiteTheme(boolean whiteTheme) {
        params.whiteTheme = whiteTheme;
    }

    public void setHasSuggestions(boolean hasSuggestions) {
        params.hasSuggestions = hasSuggestions;
    }

    /** Registers a row action; it runs once when the layout is parsed. */
    public void addAction(IdRowAction action) {
        dispatcher.registerById(action);
    }

    public void disableTouchPositionCorrectionDataForTest() {
        params.touchPositionCorrection = false;
    }

    public void setProximityCorrection(boolean enabled) {
        params.proximityCorrection = enabled;
    }

    /** Reads the keyboard XML xmlId for the keyboard id. */
    public KeyboardBuilder<KP> parseLayout(int xmlId, ViewState id) {
        params.id = id;
        params.locale = id.locale;
        // Width falls back in order: the id's width, then the width kept from an earlier keyboard,
        // then the display width. For example, an id width of 0 with keyboardWidth 0 on a 1080 px
        // display gives 1080.
        final int width = id.width > 0 ? id.width
                : params.keyboardWidth > 0 ? params.keyboardWidth : resources.getDisplayMetrics().widthPixels;
        params.occupiedWidth = width;
        final XmlResourceParser parser = resources.getXml(xmlId);
        try {
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                if (parser.getEventType() == XmlPullParser.START_TAG) {
                    if (!TAG_KEYBOARD.equals(parser.getName())) {
                        throw new XmlPullParserException("Unknown root tag " + parser.getName(), parser, null);
                    }
                    // The attributes must be read first: they set currentY to topPadding and set
                    // baseHeight, and both the action rows and the shrink below depend on them.
                    readKeyboardAttributes(parser, width, id.height);
                    dispatcher.setEnabled(true);
                    // Rows added while the dispatcher runs are read before readRows, so they sit
                    // above the keyboard's own rows.
                    dispatcher.runById(0);
                    // The rows an action added (the number row) take their part of the height;
                    // the keyboard's own rows share the rest, so all fit the height given.
                    final int added = params.currentY - params.topPadding;
                    if (added > 0) {
                        // The rows already added keep their height, and the rest share what is
                        // left. Worked example: baseHeight 800, rowHeight 200 and 150 px of action
                        // rows give round(200 * 650 / 800) = round(162.5) = 163, and baseHeight
                        // becomes 650.
                        rowHeight = Math.round(rowHeight * (params.baseHeight - added) / (float) params.baseHeight);
                        params.defaultRowHeight = rowHeight;
                        params.baseHeight -= added;
                    }
                    // Only the first root element is read; the break ends the loop once its rows
                    // are done.
                    readRows(parser, TAG_KEYBOARD);
                    break;
                }
            }
        } catch (XmlPullParserException | IOException e) {
            throw new RuntimeException("Can't parse keyboard " + id, e);
        } finally {
            parser.close();
            // The finally block disables the dispatcher even when parsing throws, so actions only
            // run inside parseLayout.
            dispatcher.setEnabled(false);
        }
        return this;
    }

    private void readKeyboardAttributes(XmlPullParser parser, int width, int height) {
        final TypedArray a = resources.obtainAttributes(Xml.asAttributeSet(parser), R.styleable.KbdKeyboard);
        try {
            params.topPadding = (int) a.getDimension(R.styleable.KbdKeyboard_kbdTopPadding, 0);
            // Unlike the other paddings, the bottom padding falls back to the value already in
            // params, so a value set before parsing survives when the XML gives none.
            params.bottomPadding = (int) a.getDimension(R.styleable.KbdKeyboard_kbdBottomPadding, params.bottomPadding);
            params.leftPadding = (int) a.getDimension(R.styleable.KbdKeyboard_kbdLeftPadding, 0);
            params.rightPadding = (int) a.getDimension(R.styleable.KbdKeyboard_kbdRightPadding, 0);
            params.baseWidth = width - params.leftPadding - params.rightPadding;
            final int fullHeight = height > 0 ? height
                    : Math.round(resources.getDisplayMetrics().heightPixels * 0.35f);
            params.baseHeight = fullHeight - params.topPadding - params.bottomPadding;
            // Both the base and the parent base are baseWidth, so "5%" and "5%p" mean the same
            // width here. The default gap is 0.
            params.horizontalGap = Math.round(a.getFraction(R.styleable.KbdKeyboard_kbdHorizontalGap,
                    params.baseWidth, params.baseWidth, 0));
            params.verticalGap = Math.round(a.getFraction(R.styleable.KbdKeyboard_kbdVerticalGap,
                    params.baseHeight, params.baseHeight, 0));
            // The default key width is a tenth of the base width: 1080 gives 108.
            params.defaultKeyWidth = Math.round(a.getFraction(R.styleable.KbdKeyboard_kbdKeyWidth,
                    params.baseWidth, params.baseWidth, params.baseWidth / 10f));
            // The default row height is a quarter of the base height: 700 gives 175.
            rowHeight = Math.round(a.getFraction(R.styleable.KbdKeyboard_kbdRowHeight,
                    params.baseHeight, params.baseHeight, params.baseHeight / (float) DEFAULT_ROW_COUNT));
            params.defaultRowHeight = rowHeight;
            params.currentY = params.topPadding;
        } finally {
            a.recycle();
        }
    }

    /** Reads Row and include elements up to the end tag of endTag. */
    private void readRows(XmlPullParser parser, String endTag) throws XmlPullParserException, IOException {
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            final int event = parser.getEventType();
            if (event == XmlPullParser.START_TAG) {
                final String tag = parser.getName();
                if (TAG_ROW.equals(tag)) {
                    readRow(parser);
                } else if (TAG_INCLUDE.equals(tag)) {
                    // An include names its XML through kbdInclude. A missing attribute gives 0,
                    // which addRows ignores.
                    final TypedArray a = resources.obtainAttributes(Xml.asAttributeSet(parser), R.styleable.KbdKeyboard);
                    final int included = a.getResourceId(R.styleable.KbdKeyboard_kbdInclude, 0);
                    a.recycle();
                    // The parser is moved to the include's end tag before the other XML is read,
                    // so reading resumes after the include.
                    skipToEnd(parser, TAG_INCLUDE);
                    addRows(included);
                } else {
                    throw new XmlPullParserException("Unknown tag " + tag + " in " + endTag, parser, null);
                }
            } else if (event == XmlPullParser.END_TAG && endTag.equals(parser.getName())) {
                return;
            }
        }
    }

    private void readRow(XmlPullParser parser) throws XmlPullParserException, IOException {
        final TypedArray rowAttrs = resources.obtainAttributes(Xml.asAttributeSet(parser), R.styleable.KbdKeyboard);
        // The row's own height and key width are fractions of the base size; when the row gives
        // none they fall back to the builder's current values.
        final int height = Math.round(rowAttrs.getFraction(R.styleable.KbdKeyboard_kbdRowHeight,
                params.baseHeight, params.baseHeight, rowHeight));
        final int keyWidth = Math.round(rowAttrs.getFraction(R.styleable.KbdKeyboard_kbdKeyWidth,
                params.baseWidth, params.baseWidth, params.defaultKeyWidth));
        rowAttrs.recycle();
        // The row is made before its keys, so it takes the current y and the next index, and its x
        // starts at the left padding.
        final KeyPosition row = new KeyPosition(params, height, keyWidth, rowCount++);
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            final int event = parser.getEventType();
            if (event == XmlPullParser.START_TAG) {
                final String tag = parser.getName();
                // Attributes are obtained for every child tag, including unknown ones, and the
                // finally block recycles them even when an exception is thrown.
                final TypedArray keyAttrs = resources.obtainAttributes(Xml.asAttributeSet(parser), R.styleable.KbdKey);
                try {
                    if (TAG_KEY.equals(tag)) {
                        params.onAddKey(new Key(null, keyAttrs, null, params, row));
                    } else if (TAG_SPACER.equals(tag)) {
                        // A spacer adds no key: it only moves the row's x on by its width, which
                        // defaults to the row's key width.
                        row.advanceX(keyAttrs.getFraction(R.styleable.KbdKey_kbdWidth, params.baseWidth,
                                params.baseWidth, keyWidth));
                    } else {
                        throw new XmlPullParserException("Unknown tag " + tag + " in Row", parser, null);
                    }
                } finally {
                    keyAttrs.recycle();
                }
                // The parser skips to the child's end tag, so anything nested inside a Key or
                // Spacer is never read as a key.
                skipToEnd(parser, tag);
            } else if (event == XmlPullParser.END_TAG && TAG_ROW.equals(parser.getName())) {
                break;
            }
        }
        // The row is recorded and currentY grows only once the row has been read, so the next row
        // starts below it.
        params.rows.add(row);
        params.currentY += height;
    }

    private static void skipToEnd(XmlPullParser parser, String tag) throws XmlPullParserException, IOException {
        // Starting at a start tag, the loop advances to the end tag with the same name. If the
        // document ends first, it returns quietly.
        while (!(parser.getEventType() == XmlPullParser.END_TAG && tag.equals(parser.getName()))) {
            if (parser.next() == XmlPullParser.END_DOCUMENT) {
                return;
            }
        }
    }

    /** Reads the rows of a Rows XML at the current position. */
    @Override
    public void addRows(int xmlRes) {
        if (xmlRes == 0) {
            return;
        }
        final XmlResourceParser parser = resources.getXml(xmlRes);
        try {
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                if (parser.getEventType() == XmlPullParser.START_TAG) {
                    // A Rows XML may have a single Row as its root. In that case the row is read
                    // and then reading goes on up to a Rows end tag or the end of the document.
                    // Otherwise the root's children are read as rows up to the root's end tag.
                    if (TAG_ROW.equals(parser.getName())) {
                        readRow(parser);
                        readRows(parser, TAG_ROWS);
                    } else {
                        readRows(parser, parser.getName());
                    }
                    break;
                }
            }
        } catch (XmlPullParserException | IOException e) {
            throw new RuntimeException("Can't parse rows " + xmlRes, e);
        } finally {
            parser.close();
        }
    }

    @Override
    public void insertRow(int id, int xmlRes) {
        // The id is not used: the rows go in at the point where parsing currently is.
        addRows(xmlRes);
    }

    /** Rows are only added while a keyboard is built; a removal leaves the built rows as they are. */
    @Override
    public void removeByName(String name) {
    }

    @Override
    public void removeById(int id) {
    }

    public KeyboardState build() {
        // The height is the rows' bottom plus the bottom padding. For example, a top padding of 10
        // and four rows of 163 put currentY at 662, and a bottom padding of 10 gives 672.
        params.occupiedHeight = params.currentY + params.bottomPadding;
        setSkinSounds();
        return new KeyboardState(params);
    }

    /**
     * The applied skin's key sounds: its json named after the key counts of the rows above the
     * bottom row (keyboard_10_9_9 for qwerty) holds rows of key objects; each key without a sound
     * of its own takes the "sound" of the object at its place. ListenerRegistry loads the sounds;
     * a skin package's (raw resources of the package) load here, as its keys take them.
     */
    private void setSkinSounds() {
        final ThemeConfig theme = ThemeManager.getInstance().getTheme();
        // Only zip and skin themes are handled, and there must be at least two rows because the
        // json name leaves out the bottom row.
        if (!(theme instanceof AbstractZipTheme || theme instanceof SkinTheme) || params.rows.size() < 2) {
            return;
        }
        final int[] counts = new int[params.rows.size()];
        for (Key key : params.keys) {
            // Keys are counted per row through their row index, which readRow gave them through
            // the KeyPosition.
            counts[key.getRow()]++;
        }
        final StringBuilder name = new StringBuilder("keyboard");
        // The name leaves out the last count: counts of 10, 9, 9 and 5 give keyboard_10_9_9.
        for (int i = 0; i < counts.length - 1; i++) {
            name.append('_').append(counts[i]);
        }
        final JSONArray rows = ((ThemeResourceLoader) theme).loadJsonArray(name.toString());
        if (rows == null) {
            return;
        }
        // Columns are counted per row in the order of the key list, so the n-th key of a row takes
        // the n-th object of that row's json array.
        final int[] column = new int[counts.length];
        for (Key key : params.keys) {
            final JSONArray row = rows.optJSONArray(key.getRow());
            final JSONObject entry = row == null ? null : row.optJSONObject(column[key.getRow()]++);
            // A key that already has a sound keeps it, and an empty sound string is ignored.
            if (entry != null && key.getSoundPath() == null && !entry.optString("sound").isEmpty()) {
                key.setSoundPath(entry.optString("sound"));
                // Only a skin package's sounds are loaded here, from the skin's own context.
                if (theme instanceof SkinTheme) {
                    SoundPoolManager.getInstance().loadRawSound(((SkinTheme) theme).getSkinContext(), entry.optString("sound"));
                }
            }
        }
    }
}
