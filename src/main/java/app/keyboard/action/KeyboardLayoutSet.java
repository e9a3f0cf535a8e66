/*
 * Builds keyboard states for one editor and subtype from a layout set XML resource, and caches
 * them. Builder collects Params from the EditorInfo and its setters. setSubtype must come before
 * build, because build throws without a subtype and looks up the XML named by the layout set name
 * that setSubtype chooses. build parses the KeyboardLayoutSet, Element and Feature tags into the
 * element map and supported script, then wraps the same Params in a KeyboardLayoutSet. getKeyboard
 * maps a requested id through the input mode to an element. createKeyboard then returns a state
 * from a static LRU cache keyed by ViewState, or builds, labels and caches a new one.
 */
package app.keyboard.action;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.util.Xml;
import android.view.inputmethod.EditorInfo;

import app.ime.AppState;
import app.ime.ImeHelper;
import app.rowkeys.IdRowAction;
import app.util2.ErrorReporter;
import app.util2.LruCache;
import app.util2.PhoneBrandUtils;
import app.util2.ResourceUtils;
import app3.CommonApplication;
import com.android.inputmethod.keyboard.Key;
import com.android.inputmethod.latin.EditorFlags;
import com.android.inputmethod.latin.utils.ImeVersionUtils;
import com.android.inputmethod.latin.utils.InputTypeUtils;
import com.android.inputmethod.latin.utils.XmlUtils;
import com.baidu.facemoji.keyboard.R;
import com.baidu.simeji.common.statistic.KeyboardTracker;
import com.baidu.simeji.inputview.KeyboardSizeManager;
import compat.ImeOptionsCompat;
import keypreview.KeyAttributes;
import keypreview.KeyboardBuilder;
import app.locale.Subtype;
import app.locale.SubtypeManager;
import prefs.UserPreference;
import util.Logger;
import input.InputManager;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * This class represents a set of keyboard layouts. Each of them represents a different keyboard
 * specific to a keyboard state, such as "default", "symbols", and "symbols shifted."
 */
public final class KeyboardLayoutSet {

    /**
     * Thrown by getKeyboard when building a keyboard fails; keyboardId holds the view state that
     * was being built, and the cause is the original RuntimeException.
     */
    public static final class LayoutSetException extends RuntimeException {
        public final ViewState keyboardId;

        public LayoutSetException(Throwable cause, ViewState keyboardId) {
            super(cause);
            this.keyboardId = keyboardId;
        }
    }

    /**
     * Mutable settings filled by the Builder and kept by the finished set as the same instance, so
     * later writes (isSplit and editorInfo in getKeyboard and getKeyboardForInfo) change what
     * following builds see.
     */
    public static final class Params {
        // The layout set name.
        public String layoutSetName;
        public String[] layoutNames;

        public boolean symbolMode;
        public boolean isNoSettingsKey;
        public boolean isDynamic;
        public boolean isSplit;

        public EditorInfo editorInfo;
        public boolean isFullscreen;
        // Keyboard mode derived from EditorInfo
        public int mode;
        public boolean showSpaceBar;
        public boolean isNumberInput;

        public boolean enableProximity = true;
        public boolean disableTouchCorrection;

        public int keyboardWidth;
        public int keyboardHeight;
        public boolean voiceInput;

        // All elements.
        final SparseArray<Element> elementMap = new SparseArray<>();

        public Subtype subtype;

        public boolean hasSuggestions;

        /**
         * Script id used when no Feature tag sets one; readFeature falls back to the same 11 when
         * the attribute is absent.
         */
        public int supportedScript = 11;
    }

    public static final class Builder {
        /**
         * Shared empty EditorInfo used when the caller passes null, so inputType and imeOptions
         * read as 0 and getKeyboardMode yields 0.
         */
        private static final EditorInfo DEFAULT_EDITOR_INFO = new EditorInfo();
        private final Params params = new Params();
        private final Context context;
        private final Resources resources;
        private final String packageName;

        /**
         * Mode, the number-input flag and the noSettingsKey editor flag are read once here from
         * the editor; setNoSettingsKey can later overwrite the last of these.
         */
        public Builder(Context context, EditorInfo editorInfo) {
            this.context = context;
            packageName = context.getPackageName();
            resources = context.getResources();
            final EditorInfo ei = (editorInfo != null) ? editorInfo : DEFAULT_EDITOR_INFO;
            params.mode = getKeyboardMode(ei);
            params.editorInfo = ei;
            params.isNumberInput = InputTypeUtils.isNumberInputType(ei.inputType);
            params.isNoSettingsKey = EditorFlags.getFlag(packageName, "noSettingsKey", ei);
        }

        /**
         * For ASCII layouts, isDynamic is forced false while key_keyboard_dynamic is stored true;
         * for all other layouts the preference is stored false and the requested flag is kept. The
         * size manager is marked for refresh before the input height is reread, and that height
         * replaces any keyboardHeight given earlier to setScreenSize.
         */
        private void updateDynamicKeyboard(String layoutSetName, boolean isDynamic) {
            if (EmojiBarPrefs.isAsciiLayout(layoutSetName)) {
                params.isDynamic = false;
                UserPreference.putBoolean(context, "key_keyboard_dynamic", true);
            } else {
                UserPreference.putBoolean(context, "key_keyboard_dynamic", false);
                params.isDynamic = isDynamic;
            }
            KeyboardSizeManager.markNeedsRefresh();
            params.keyboardHeight = KeyboardSizeManager.getSizedInputHeight(context);
        }

        /**
         * Maps the input class and variation to a mode number. Text gives 0, except 1 for URI, 2
         * for other email or URI variations and 3 for short message. Phone gives 4, number 5, date
         * 6, time 7, other date-time 8, and anything else 0. Example: TYPE_CLASS_TEXT with
         * TYPE_TEXT_VARIATION_URI yields 1, because the URI check runs before the broader
         * email-or-URI check.
         */
        public static int getKeyboardMode(EditorInfo editorInfo) {
            final int variation = editorInfo.inputType & InputType.TYPE_MASK_VARIATION;
            switch (editorInfo.inputType & InputType.TYPE_MASK_CLASS) {
                case InputType.TYPE_CLASS_TEXT:
                    if (variation == InputType.TYPE_TEXT_VARIATION_URI) {
                        return 1;
                    }
                    if (InputTypeUtils.isEmailOrUriVariation(variation)) {
                        return 2;
                    }
                    if (variation == InputType.TYPE_TEXT_VARIATION_SHORT_MESSAGE) {
                        return 3;
                    }
                    return 0;
                case InputType.TYPE_CLASS_NUMBER:
                    return 5;
                case InputType.TYPE_CLASS_PHONE:
                    return 4;
                case InputType.TYPE_CLASS_DATETIME:
                    if (variation == InputType.TYPE_DATETIME_VARIATION_DATE) {
                        return 6;
                    }
                    if (variation == InputType.TYPE_DATETIME_VARIATION_TIME) {
                        return 7;
                    }
                    return 8;
                default:
                    return 0;
            }
        }

        /**
         * Parses from the root. KeyboardLayoutSet is the only start tag accepted at top level, and
         * its children are consumed by readLayoutSetElements; any other root tag throws. The
         * finally block closes the parser even when parsing throws.
         */
        private void readLayoutSetXml(Resources res, int resid)
                throws IOException, XmlPullParserException {
            final XmlResourceParser parser = res.getXml(resid);
            try {
                while (parser.getEventType() != XmlResourceParser.END_DOCUMENT) {
                    // next() advances before the tag check, so the loop stops once END_DOCUMENT
                    // has been reached.
                    if (parser.next() != XmlResourceParser.START_TAG) {
                        continue; // Skip TEXT, COMMENT, etc event.
                    }
                    final String tag = parser.getName();
                    if (TAG_KEYBOARD_LAYOUT_SET.equals(tag)) {
                        readLayoutSetElements(parser);
                    } else {
                        throw new XmlUtils.UnexpectedStartTagException(parser,
                                tag, TAG_KEYBOARD_LAYOUT_SET);
                    }
                }
            } finally {
                parser.close();
            }
        }

        /**
         * Consumes Element and Feature children and returns at the KeyboardLayoutSet end tag. Any
         * other start or end tag throws, while text and other events pass through the switch
         * untouched.
         */
        private void readLayoutSetElements(XmlPullParser parser)
                throws IOException, XmlPullParserException {
            while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
                switch (parser.next()) {
                    case XmlPullParser.START_TAG:
                        final String tag = parser.getName();
                        if (TAG_ELEMENT.equals(tag)) {
                            readElement(parser);
                        } else if (TAG_FEATURE.equals(tag)) {
                            readFeature(parser);
                        } else {
                            throw new XmlUtils.UnexpectedStartTagException(parser,
                                    tag, TAG_KEYBOARD_LAYOUT_SET);
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        final String endTag = parser.getName();
                        if (TAG_KEYBOARD_LAYOUT_SET.equals(endTag)) {
                            return;
                        }
                        throw new XmlUtils.UnexpectedEndTagException(parser,
                                endTag, TAG_KEYBOARD_LAYOUT_SET);
                }
            }
        }

        /**
         * Both the name and keyboard attributes are required, and unknown attributes are rejected
         * before anything is stored. elementName picks the slot in elementMap, and elementKeyboard
         * is the layout resource that createKeyboard later parses. Proximity correction defaults
         * to false when absent.
         */
        private void readElement(XmlPullParser parser)
                throws IOException, XmlPullParserException {
            final TypedArray a = resources.obtainAttributes(Xml.asAttributeSet(parser),
                    R.styleable.KeyboardLayoutSet_Element);
            try {
                XmlUtils.requireAttribute(
                        a, R.styleable.KeyboardLayoutSet_Element_elementName,
                        ATTR_ELEMENT_NAME, TAG_ELEMENT, parser);
                XmlUtils.requireAttribute(
                        a, R.styleable.KeyboardLayoutSet_Element_elementKeyboard,
                        ATTR_ELEMENT_KEYBOARD, TAG_ELEMENT, parser);
                XmlUtils.checkNoUnknownAttributes(TAG_ELEMENT, parser);

                final Element e = new Element();
                final int elementName = a.getInt(
                        R.styleable.KeyboardLayoutSet_Element_elementName, 0);
                e.keyboardId = a.getResourceId(
                        R.styleable.KeyboardLayoutSet_Element_elementKeyboard, 0);
                e.proximityCorrection = a.getBoolean(
                        R.styleable.KeyboardLayoutSet_Element_enableProximityCharsCorrection, false);
                params.elementMap.put(elementName, e);
            } finally {
                // Recycled in finally so the TypedArray is released even when a required attribute
                // is missing and the exception propagates.
                a.recycle();
            }
        }

        private void readFeature(XmlPullParser parser)
                throws IOException, XmlPullParserException {
            final TypedArray a = resources.obtainAttributes(Xml.asAttributeSet(parser),
                    R.styleable.KeyboardLayoutSet_Feature);
            try {
                final int supportedScript = a.getInt(
                        R.styleable.KeyboardLayoutSet_Feature_supportedScript,
                        11);
                XmlUtils.checkNoUnknownAttributes(TAG_FEATURE, parser);
                setSupportedScript(supportedScript);
            } finally {
                a.recycle();
            }
        }

        /**
         * Requires setSubtype to have run. The XML id is looked up by layoutSetName. If it is
         * missing, the name is lowercased character by character and looked up again, and the miss
         * is reported with version, subtype and layout names. Example: a missing
         * "keyboard_layout_set_ABC" is retried as "keyboard_layout_set_abc".
         */
        public KeyboardLayoutSet build() {
            final Subtype subtype = params.subtype;
            if (subtype == null) {
                throw new RuntimeException("KeyboardLayoutSet subtype is not specified");
            }

            String layoutSetName = params.layoutSetName;
            int resId = ResourceUtils.getIdentifier(context, "xml", layoutSetName);
            if (resId == 0) {
                Log.e(TAG, "KeyboardLayoutSetName " + layoutSetName + "not found!");
                StringBuilder sb = new StringBuilder();
                int len = layoutSetName.length();
                for (int i = 0; i < len; i++) {
                    sb.append(Character.toLowerCase(layoutSetName.charAt(i)));
                }
                layoutSetName = sb.toString();
                resId = ResourceUtils.getIdentifier(context, "xml", layoutSetName);
                Log.e(TAG, "New KeyboardLayoutSetName " + layoutSetName + (resId != 0 ? "found!" : "not found!"));
                String original = "versionCode:" + ImeVersionUtils.getVersionCode(CommonApplication.requireApplication()) + "\n";
                final String versionNameCode = "versionName:" + ImeVersionUtils.getVersionName(CommonApplication.requireApplication()) + "\n";
                final String currentSet = "Original KeyboardLayoutSetName:" + params.layoutSetName + "\n";
                final String newSet = "New KeyboardLayoutSetName:" + layoutSetName + "\n";
                final String currentSubtype = "Current Subtype:" + params.subtype.getLocaleTag() + "\n";
                final String layoutName = "Current Subtype getKeyboardLayoutName:" + SubtypeManager.getLayoutBase(params.subtype);
                final String layoutNameIndex = "Current Subtype getKeyboardLayoutIndexName:" + SubtypeManager.getLayoutLowercase(params.subtype);
                ErrorReporter.report(original + versionNameCode + currentSet + newSet + currentSubtype + layoutName + layoutNameIndex);
            }

            // Parse errors are rethrown with the layout set name appended. If resId is still 0,
            // getXml throws Resources.NotFoundException; that is reported and rethrown only when
            // Logger.enabled is set. Otherwise the set is returned with whatever elements were
            // read, possibly none.
            try {
                readLayoutSetXml(resources, resId);
            } catch (IOException e) {
                throw new RuntimeException(e.getMessage() + " in " + layoutSetName, e);
            } catch (XmlPullParserException e) {
                throw new RuntimeException(e.getMessage() + " in " + layoutSetName, e);
            } catch (Resources.NotFoundException nfe) {
                String original = "versionCode:" + ImeVersionUtils.getVersionCode(CommonApplication.requireApplication()) + "\n";
                final String versionNameCode = "versionName:" + ImeVersionUtils.getVersionName(CommonApplication.requireApplication()) + "\n";
                final String detail = nfe.getMessage() + " in " + layoutSetName;
                final String detailMsg = "detail:" + detail;
                ErrorReporter.report(original + versionNameCode + detailMsg);
                if (Logger.enabled) {
                    throw new RuntimeException(detail, nfe);
                }
            }

            // The set receives this builder's Params instance itself, so setter calls made on the
            // builder after build still reach it.
            return new KeyboardLayoutSet(context, params);
        }

        public Builder setSymbolMode(boolean isSymbolMode) {
            this.params.symbolMode = isSymbolMode;
            return this;
        }

        /**
         * Stored as enableProximity, which refreshKeyboardState checks before refreshing the IME
         * buffer.
         */
        public Builder setPreviewEnabled(boolean previewEnabled) {
            params.enableProximity = previewEnabled;
            return this;
        }

        public Builder setScreenSize(int screenWidth, int screenHeight) {
            params.keyboardWidth = screenWidth;
            params.keyboardHeight = screenHeight;
            return this;
        }

        public Builder setVoiceInput(boolean voiceInputKeyEnabled) {
            params.voiceInput = voiceInputKeyEnabled;
            return this;
        }

        public Builder setAllowedLayouts(String[] layoutNames) {
            params.layoutNames = layoutNames;
            return this;
        }

        /**
         * Writes isDynamic directly. Called after setSubtype, it overrides the value
         * updateDynamicKeyboard chose, including the false forced for ASCII layouts.
         */
        public Builder setDynamicMode(boolean isDynamic) {
            params.isDynamic = isDynamic;
            return this;
        }

        public void setSupportedScript(int script) {
            params.supportedScript = script;
        }

        public Builder setSubtype(final Subtype subtype) {
            return setSubtypeInternal(subtype, true);
        }

        /**
         * If the editor asks for ASCII input, through imeOptions or the forceAscii editor flag,
         * and the subtype is not ASCII-capable, the default subtype is used instead. The layout
         * set name becomes keyboard_layout_set_ plus the resolved subtype's lowercase layout. With
         * update true, the dynamic-row decision and keyboard height are recomputed from that name.
         */
        public Builder setSubtypeInternal(final Subtype subtype, boolean update) {
            Subtype resolved = subtype;
            final boolean asciiCapable = subtype.isAsciiCapable();
            final boolean ascii = EditorFlags.getFlag(packageName,
                    "forceAscii", params.editorInfo);
            if ((ImeOptionsCompat.isAsciiImeOption(params.editorInfo.imeOptions) || ascii)
                    && !asciiCapable) {
                resolved = SubtypeManager.getDefaultSubtype();
            }
            params.subtype = resolved;
            final String localeKeyboardLayoutSetName = "keyboard_layout_set_" + SubtypeManager.getLayoutLowercase(resolved);
            params.layoutSetName = localeKeyboardLayoutSetName;
            if (update) {
                updateDynamicKeyboard(params.layoutSetName, params.isDynamic);
            }
            return this;
        }

        public Builder setNoSettingsKey(boolean noSettingsKey) {
            params.isNoSettingsKey = noSettingsKey;
            return this;
        }

        /**
         * Stored as hasSuggestions, which createKeyboard passes on to the keyboard builder.
         */
        public Builder setFullscreen(boolean fullscreen) {
            this.params.hasSuggestions = fullscreen;
            return this;
        }

        public Builder setShowSpaceBar(boolean showSpaceBar) {
            params.showSpaceBar = showSpaceBar;
            return this;
        }

        public Builder setSplitLayout(boolean splitLayout) {
            params.isSplit = splitLayout;
            return this;
        }
    }

    /**
     * The element of keyboard set layout.
     */
    private static final class Element {
        /**
         * Layout XML resource id that createKeyboard parses for this element.
         */
        int keyboardId;
        boolean proximityCorrection;

        public Element() {
            super();
        }
    }

    // XML attributes for {@link Element}
    private static final String ATTR_ELEMENT_NAME = "elementName";
    private static final String ATTR_ELEMENT_KEYBOARD = "elementKeyboard";

    private static final String TAG = "KeyboardLayoutSet";
    // XML tags
    private static final String TAG_KEYBOARD_LAYOUT_SET = "KeyboardLayoutSet";
    private static final String TAG_FEATURE = "Feature";
    private static final String TAG_ELEMENT = "Element";

    private final Context context;
    public final Params params;

    KeyboardLayoutSet(Context context, Params params) {
        super();
        this.context = context;
        this.params = params;
    }

    /**
     * Marks keys whose code is shared with at least one labelled key. The first pass records codes
     * that have a non-empty label. The second pass sets label-shared true for every key with such
     * a code and false otherwise. Example: two keys with code 97, only one labelled, both get
     * true. Null or empty key lists are left alone.
     */
    private void applyLabelFlags(KeyboardState board) {
        if (board == null || board.getKeys() == null || board.getKeys().size() <= 0) {
            return;
        }
        final List<Key> keys = board.getKeys();
        final Map<Integer, Boolean> labels = new HashMap<>();
        for (int i = 0; i < keys.size(); i++) {
            final Key k = keys.get(i);
            if (labels.get(k.code) == null || !labels.get(k.code)) {
                if (!TextUtils.isEmpty(k.getLabel())) {
                    labels.put(k.code, true);
                }
            }
        }
        for (int i = 0; i < keys.size(); i++) {
            final Key k = keys.get(i);
            k.setLabelShared(labels.get(k.code) != null ? labels.get(k.code) : false);
        }
    }

    /**
     * Static, so built states are shared by every set and survive rebuilding the set; clearCache
     * empties it.
     */
    private static LruCache<ViewState, KeyboardState> sCache = new LruCache<>(16, 1.0f, 2);

    public static void clearCache() {
        if (sCache != null) {
            sCache.clear();
        }
    }

    public static void warmUp() {
    }

    /**
     * A cache hit returns the stored state without rebuilding, though it still refreshes the
     * buffer. On a miss, a number-row action is added for dynamic alphabet views of non-ASCII
     * layouts, and for symbol or number views of ASCII layouts. symbolMode chooses the
     * createNumRow family over the WithoutEmoji family. Portrait, then the new keyboard switch
     * check, picks the variant within the family. The build then ends the parse timing that
     * getKeyboard started.
     */
    private KeyboardState createKeyboard(Element element, ViewState keyboardId) {
        KeyboardState keyboard = sCache.get(keyboardId);
        if (keyboard != null) {
            refreshKeyboardState();
            return keyboard;
        }
        final KeyboardBuilder<KeyAttributes> builder = new KeyboardBuilder<>(context, new KeyAttributes());

        builder.setHasSuggestions(params.hasSuggestions);
        if ((keyboardId.isAlphabetView() && params.isDynamic && !EmojiBarPrefs.isAsciiLayout(keyboardId.layoutName))
                || ((keyboardId.isSymbolView() || keyboardId.isNumberView()) && EmojiBarPrefs.isAsciiLayout(keyboardId.layoutName))) {
            if (params.symbolMode) {
                if (KeyboardSizeManager.isPortrait(AppState.getContext())) {
                    builder.addAction(IdRowAction.createNumRowNew());
                } else if (PhoneBrandUtils.isNewKeyboardSwitchEnabled(AppState.getContext())) {
                    builder.addAction(IdRowAction.createNumRowSamsung());
                } else {
                    builder.addAction(IdRowAction.createNumRow());
                }
            } else {
                if (KeyboardSizeManager.isPortrait(AppState.getContext())) {
                    builder.addAction(IdRowAction.createNumRowWithoutEmojiNew());
                } else if (PhoneBrandUtils.isNewKeyboardSwitchEnabled(AppState.getContext())) {
                    builder.addAction(IdRowAction.createNumRowWithoutEmojiSamsung());
                } else {
                    builder.addAction(IdRowAction.createNumRowWithoutEmoji());
                }
            }
        }

        builder.parseLayout(element.keyboardId, keyboardId);
        if (params.disableTouchCorrection) {
            builder.disableTouchPositionCorrectionDataForTest();
        }
        builder.setProximityCorrection(element.proximityCorrection);
        keyboard = builder.build();
        applyLabelFlags(keyboard);
        // Cached after labelling, so later hits return keys whose label-shared flags are already
        // set.
        sCache.put(keyboardId, keyboard);
        if (Logger.enabled) Logger.debugTag(TAG, "sKeyboardCache size=" + sCache.size());
        refreshKeyboardState();
        KeyboardTracker.endTiming("event_parse_keyboard");
        return keyboard;
    }

    /**
     * Refreshes the IME buffer only when an ImeHelper with a buffer exists and enableProximity is
     * set; otherwise nothing happens.
     */
    private void refreshKeyboardState() {
        ImeHelper settings = InputManager.getInstance().getImeHelper();
        if (settings != null && settings.getBuffer() != null) {
            if (params.enableProximity) {
                settings.getBuffer().refresh();
            }
        }
    }

    /**
     * Phone mode (4) maps the symbols (3) to 8 and every other id to 7. Number and date-time modes (5 to 8)
     * always use 9. An id with no element falls back to element 0. Any RuntimeException raised
     * while building is wrapped in LayoutSetException. isSplit is written into the shared params.
     */
    public KeyboardState getKeyboard(int keyboardId, boolean isSplit) {
        KeyboardTracker.startTiming("event_parse_keyboard");
        // Written into the shared params before the ViewState is constructed from them below.
        params.isSplit = isSplit;
        // 这里根据mode的不同切换了下elementId
        switch (params.mode) {
            case 4:
                keyboardId = keyboardId == ViewState.ELEMENT_SYMBOLS
                        ? 8
                        : 7;
                break;
            case 5:
            case 6:
            case 7:
            case 8:
                keyboardId = 9;
                break;
        }
        // Example: in phone mode (4), a request for 3 becomes 8; if no Element named 8 was read,
        // element 0 is used.
        Element element = params.elementMap.get(keyboardId);
        if (element == null) {
            element = params.elementMap.get(0);
        }
        final ViewState viewState = new ViewState(keyboardId, params);
        try {
            return createKeyboard(element, viewState);
        } catch (RuntimeException e) {
            Log.e(TAG, "Can't create keyboard: " + viewState, e);
            throw new LayoutSetException(e, viewState);
        }
    }

    /**
     * Replaces the shared editorInfo before building; mode and isNumberInput still come from the
     * editor given to the Builder.
     */
    public KeyboardState getKeyboardForInfo(int keyboardId, boolean isSplit, EditorInfo editorInfo) {
        if (params != null && editorInfo != null) {
            params.editorInfo = editorInfo;
        }
        return getKeyboard(keyboardId, isSplit);
    }

    public int getSupportedScript() {
        return params.supportedScript;
    }
}
