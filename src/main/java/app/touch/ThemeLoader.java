/*
 * Loads a theme folder, from assets or the file system, into a SparseArray of parsed parts that
 * callers later query by slot. XmlThemeParser provides the shared streaming loop: it checks the
 * root tag and passes each later start tag, in document order, to a subclass that builds its
 * result field. ThemeConfigParser turns launcher_theme_config.xml into a map keyed by model name,
 * and IconThemeParser turns app_theme_icons.xml into numbered groups of icons. Items come from an
 * ItemFactory that must be set before parsing. Parsers keep state across tags, so each load
 * creates a fresh instance.
 */
package app.touch;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.util.Xml;

import app.scene.SceneFacade;
import app.shape.ShapeParser;
import theme.ThemeXmlParser;
import theme.config.ThemeBasicConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ThemeLoader {

   /**
    * The item is named by config_name and takes its value from the textKey attribute, or from
    * config_value when that attribute is absent; e.g. config_name='x', config_value='y' and no
    * config_drawable gives ScopedName(themeSourcePath, 'x', 'y').
    */
   private static ScopedName parseConfigItem(String themeSourcePath,
        String textKey, String namespace, XmlPullParser parser) {
        String name = parser.getAttributeValue(namespace, "config_name");
        String text = parser.getAttributeValue(namespace, textKey);

        if (text == null) {
         String pathVal = parser.getAttributeValue(namespace, "config_value");
         ScopedName ci = new ScopedName(themeSourcePath, name, pathVal);
            return ci;
        } else {

         ScopedName ci = new ScopedName(themeSourcePath, name, text);

            return ci;
        }

    }


    /**
     * Gives null unless the configs map holds a ScopedName under type and then under name; density
     * is the density the image was drawn for and is handed to BitmapLoader.
     */
    public static Bitmap loadDrawable(Context context, boolean fromAssets, String type,
            String name, int density, SparseArray<Object> theme) {
        Object item = findThemeItem(type, name, theme);

        if (item instanceof ScopedName) {
            return loadBitmap(context, fromAssets, (ScopedName) item, density);
        } else {
            return null;
        }
    }

    public static Bitmap loadBitmap(Context context, boolean fromAssets, ScopedName item,
            int density) {
        return BitmapLoader.loadDensityBitmap(context, fromAssets, item.getPath(), density);
    }

    /**
     * Two-level lookup: the slot must hold a HashMap whose value for type is itself a HashMap, and
     * name is looked up in that; any other shape gives null. A section such as 'menu', stored as a
     * map of its icons, is reachable, but a plain model stored directly as a ScopedName is not.
     */
    public static Object lookupNested(String type, String name, SparseArray<Object> theme,
            int index) {
        Object group = theme.get(index);
        if (group instanceof HashMap) {
            Object items = ((HashMap) group).get(type);
            if (items instanceof HashMap) {
                return ((HashMap) items).get(name);
            }
        }
        return null;
    }

    /**
     * Skips prolog, comments and text up to the first start tag and returns its name; a document
     * with no element throws.
     */
    private static String readStartTagName(XmlPullParser parser) throws IOException,
            XmlPullParserException {
        while (true) {
            int type = parser.next();
            if (type == XmlPullParser.START_TAG || type == XmlPullParser.END_DOCUMENT) {
                if (type != XmlPullParser.START_TAG) {
                    throw new XmlPullParserException("No start tag found");
                } else {
                    return parser.getName();
                }
            }
        }
    }

    /**
     * Builds one item from the parser's current start tag; textKey names the attribute that holds
     * the value, and namespace qualifies each attribute lookup.
     */
    private interface ItemFactory<T> {
        T createItem(XmlPullParser parser, String textKey, String namespace);
    }

    public static Object findThemeItem(String type, String name, SparseArray<Object> theme) {
        // slot 2 holds the parsed theme configs
        return lookupNested(type, name, theme, 2);
    }

    @SuppressWarnings("unchecked")
    public static HashMap<String, Object> loadThemeConfigs(final String themeSourcePath,
            Context context, boolean fromAssets) {
        ThemeConfigParser parser = new ThemeConfigParser();
        // The factory captures themeSourcePath so every item is built with this theme folder.
        parser.setFactory(new ItemFactory<ScopedName>() {
            @Override
            public ScopedName createItem(XmlPullParser parser, String textKey, String namespace) {
                return parseConfigItem(themeSourcePath, textKey, namespace, parser);
            }
        });
        return parser.parse(themeSourcePath + "/launcher_theme_config.xml", context, fromAssets);
    }

    public static class ThemeConfigParser extends XmlThemeParser<HashMap<String, Object>> {
        private ItemFactory<ScopedName> factory;
        /**
         * Taken from the first attribute of the first model tag and reused for all later attribute
         * lookups.
         */
        private String namespace;
        /**
         * Name of the latest model tag; each following non-model tag is filed under it, so
         * document order decides grouping.
         */
        private String currentKey;

        @Override
        public boolean onRootTag(XmlPullParser parser, String tag) {
            if ("themeConfigs".equals(tag)) {
                result = new HashMap<String, Object>();
                return true;
            } else {
                return false;
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onChildTag(XmlPullParser parser, String tag) {
            // A model opens a section: ordinary models are stored directly under their name, while
            // the listed section names instead get a container that their following child tags
            // fill.
            if ("model".equals(tag)) {
                if (namespace == null) {
                    namespace = parser.getAttributeNamespace(0);
                }
                ScopedName entry = null;
                if (factory != null) {
                    entry = factory.createItem(parser, "config_drawable", namespace);
                }

                if (entry != null) {
                    currentKey = entry.name;
                    if (currentKey != null && !("weather".equals(currentKey))
                            && !("menu".equals(currentKey))
                            && !("pageindicator".equals(currentKey))
                            && !("alert_widget_weather".equals(currentKey))
                            && !("shortcutbar".equals(currentKey))
                            && !("search".equals(currentKey))
                            && !(currentKey.startsWith("widgetskin"))
                            && !("iconbg_list".equals(currentKey))
                            && !("sounds".equals(currentKey))
                            && !("3DSounds".equals(currentKey))
                            && !("3d_model".equals(currentKey))
                            && !("live_images".equals(currentKey))) {
                        result.put(currentKey, entry);
                    }
                    if (currentKey != null) {
                        // Sound sections get their AudioGroup at once, with the model's value as
                        // source path, so the group exists even if no audio tag follows.
                        if ("sounds".equals(currentKey) || "3DSounds".equals(currentKey)) {
                            AudioGroup group = (AudioGroup) result
                                    .get(currentKey);
                            if (group == null) {
                                group = new AudioGroup();
                                group.setGroupName(currentKey);
                                if (entry instanceof ScopedName) {
                                    group.setSourcePath(entry.suffix);
                                }
                                result.put(currentKey, group);
                            }
                        }
                    }

                }
            } else {
                // In these sections icon and skinattr tags go into a map keyed by item name, with
                // skinattr passing a null textKey. Other tags fall through and, for these keys,
                // end in the default map branch below.
                if ("weather".equals(currentKey) || "menu".equals(currentKey)
                        || "pageindicator".equals(currentKey) || "shortcutbar".equals(currentKey)
                        || "alert_widget_weather".equals(currentKey) || "search".equals(currentKey)
                        || (currentKey != null && (currentKey.startsWith("widgetskin")))
                        || "live_images".equals(currentKey)) {

                    if ("icon".equals(tag) || "skinattr".equals(tag)) {
                        ScopedName entry = null;
                        if (factory != null) {
                            entry = factory.createItem(parser, "icon".equals(tag) ? "config_drawable" : null, namespace);
                        }

                        HashMap<String, ScopedName> items = (HashMap<String, ScopedName>)
                                result.get(currentKey);
                        if (items == null) {
                            items = new HashMap<String, ScopedName>();
                            result.put(currentKey, items);
                        }

                        // A later item with the same name replaces the earlier one.
                        items.put(entry.name, entry);
                        return;
                    }
                }
                // Icon backgrounds are kept as a list, so duplicates and document order are
                // preserved.
                if ("iconbg_list".equals(currentKey) && "icon".equals(tag)) {
                    ScopedName entry = null;
                    if (factory != null) {
                        entry = factory.createItem(parser, "config_drawable", namespace);
                    }

                    List<ScopedName> iconbglist
                            = (List<ScopedName>) result
                                    .get(currentKey);
                    if (iconbglist == null) {
                        iconbglist = new ArrayList<ScopedName>();
                        result.put(currentKey, iconbglist);
                    }
                    iconbglist.add(entry);

                } else if (("sounds".equals(currentKey) || "3DSounds".equals(currentKey))
                        && ("audio".equals(tag))) {
                    ThemeItem entry = null;

                    if (factory != null) {
                        entry = factory.createItem(parser, "config_audio", namespace);
                    }

                    // Usually already made by the model tag; made here too, taking the first audio
                    // item's value as source path.
                    AudioGroup group = (AudioGroup) result.get(currentKey);
                    if (group == null) {
                        group = new AudioGroup();
                        group.setGroupName(currentKey);
                        if (entry instanceof ScopedName) {
                            group.setSourcePath(((ScopedName) entry).suffix);
                        }
                        result.put(currentKey, group);
                    }
                    // Each audio item becomes a DictEntry of its name, raw value and resolved
                    // path.
                    if (entry instanceof ScopedName) {
                        group.getEntries()
                                .add(new DictEntry(entry.name,
                                (((ScopedName) entry).suffix),
                                (((ScopedName) entry).getPath())));
                    } else if (entry instanceof DrawableItem) {
                        group.getEntries()
                                .add(new DictEntry(entry.name,
                                (((DrawableItem) entry).resourceName),
                                (((DrawableItem) entry).getDrawablePath())));
                    }
                } else if ("3d_model".equals(currentKey)) {
                    // Every child tag of a 3d_model section, whatever its name, lands in one map
                    // under '3d_model'.
                    ScopedName entry = null;
                    if (factory != null) {
                        entry = factory.createItem(parser, "config_drawable", namespace);
                    }

                    HashMap<String, ScopedName> items = (HashMap<String, ScopedName>)
                            result.get(currentKey);
                    if (items == null) {
                        items = new HashMap<String, ScopedName>();
                        result.put("3d_model", items);
                    }
                    items.put(entry.name, entry);

                } else {
                    ScopedName entry = null;

                    if (factory != null) {
                        entry = factory.createItem(parser, "config_drawable", namespace);
                    }

                    // Default case: children of any other section go into a map keyed by item
                    // name. If the section's model was stored as a ScopedName, the new map
                    // replaces it; a child before any model is filed under a null key.
                    Object stored = result.get(currentKey);
                    HashMap<String, ScopedName> items = stored instanceof HashMap
                            ? (HashMap<String, ScopedName>) stored : null;
                    if (!(items instanceof HashMap) || items == null) {
                        items = new HashMap<String, ScopedName>();
                        result.put(currentKey, items);
                    }
                    items.put(entry.name, entry);

                }
            }

        }

        public ThemeConfigParser() {
        }

        public HashMap<String, Object> parse(String path, Context context, boolean fromAssets) {
            return parseFile(path, context, fromAssets);
        }

        public void setFactory(ItemFactory<ScopedName> factory) {
            this.factory = factory;
        }
    }

    /**
     * Returns icons grouped by number, or null when the file cannot be read or its root is not
     * themeIcons, since the fresh parser's result is then never set. The factory ignores textKey
     * and reads the icon_name and icon attributes.
     */
    public static SparseArray<HashMap<String, ThemeItem>> loadThemeIcons(
            final String themeSourcePath, Context context, boolean fromAssets) {
        IconThemeParser parser = new IconThemeParser();
        parser.setFactory(new ItemFactory<ThemeItem>() {

            @Override
            public ThemeItem createItem(XmlPullParser parser, String textKey, String namespace) {
                return parseIcon(parser, textKey, namespace);
            }

            public ThemeItem parseIcon(XmlPullParser parser, String textKey, String namespace) {
                return parseIconItem(themeSourcePath, namespace, parser);
            }
        });
        @SuppressWarnings("unchecked")
        SparseArray<HashMap<String, ThemeItem>> theme
                = parser
                .parseFile(themeSourcePath + "/app_theme_icons.xml", context, fromAssets);
        return theme;
    }

    private static ScopedName parseIconItem(String themeSourcePath, String namespace,
            XmlPullParser parser) {
        return new ScopedName(themeSourcePath, parser.getAttributeValue(namespace, "icon_name"),
                parser.getAttributeValue(namespace, "icon"));
    }

    /**
     * Returns null when the source fails its existence check, else an array holding only the parts
     * that parsed to something. Icons and configs are stored only when non-empty; a given facade
     * receives the basic config and the shape result is stored. The theme path is added only when
     * another slot was filled, so an empty array means nothing was found.
     */
    public static SparseArray<Object> loadTheme(String themeSourcePath, SceneFacade facade,
            Context context, boolean fromAssets) {
        File themeDir = new File(themeSourcePath);
        if (fromAssets) {
            if (context == null || !BitmapLoader.assetExists(context, themeSourcePath)) {
                return null;
            }
        } else if (!themeDir.exists() || !themeDir.isDirectory()) {
            return null;
        }
        // slots: 1 icons, 2 configs, 3 theme path, 5 shapes
        SparseArray<Object> theme = new SparseArray<>();
        SparseArray<HashMap<String, ThemeItem>> icons
                = loadThemeIcons(themeSourcePath, context, fromAssets);
        if (icons != null && icons.size() > 0) {
            theme.put(1, icons);
        }
        HashMap<String, Object> configs = loadThemeConfigs(themeSourcePath, context, fromAssets);
        if (configs != null && configs.size() > 0) {
            theme.put(2, configs);
        }
        if (facade != null) {
            facade.setConfig(new ThemeXmlParser(facade.getRegistry(), new ThemeBasicConfig())
                    .loadTheme(themeSourcePath, context, fromAssets, null));
            theme.put(5, new ThemeXmlParser(facade.getRegistry(), new ShapeParser())
                    .loadTheme(themeSourcePath, context, fromAssets, null));
        }
        if (theme.size() <= 0) {
            return theme;
        }
        theme.put(3, themeSourcePath);
        return theme;
    }

    public static class IconThemeParser extends XmlThemeParser<SparseArray<HashMap<String, ThemeItem>>> {
        private ItemFactory<ThemeItem> factory;
        private String namespace;
        /**
         * Group number from the latest icons tag; -1 until one is seen, so icon tags before any
         * icons tag are ignored.
         */
        private int mGroup;

        public IconThemeParser() {
            mGroup = -1;
        }

        @Override
        public boolean onRootTag(XmlPullParser parser, String tag) {
            if ("themeIcons".equals(tag)) {
                result = new SparseArray<HashMap<String, ThemeItem>>();
                return true;
            } else {
                return false;
            }
        }

        @Override
        public void onChildTag(XmlPullParser parser, String tag) {
            if ("icons".equals(tag)) {
                if (namespace == null) {
                    namespace = parser.getAttributeNamespace(0);
                }
                // The group number is the first attribute's value; e.g. <icons g='3'> files the
                // following icons under result.get(3). A non-numeric value throws, which ends
                // parsing with the groups built so far.
                mGroup = Integer.parseInt(parser.getAttributeValue(0));
                return;
            }

            if (("icon".equals(tag) && (mGroup != -1))) {
                ThemeItem entry = null;
                if (factory != null) {
                    entry = factory.createItem(parser, "config_drawable", namespace);
                }
                if (entry != null) {
                    entry.group = mGroup;
                    HashMap<String, ThemeItem> items = result
                            .get(entry.group);
                    if (items == null) {
                        items = new HashMap<String, ThemeItem>();
                        result.put(entry.group, items);
                    }

                    // The same name twice in one group keeps only the later item.
                    items.put(entry.name, entry);
                }
            }

        }

        public void setFactory(ItemFactory<ThemeItem> factory) {
            this.factory = factory;
        }
    }

    /**
     * Template for theme XML readers: parseFile drives the loop, onRootTag decides whether the
     * document is accepted and must create result, and onChildTag fills it.
     */
    public static abstract class XmlThemeParser<R> {

        public R result;

        /**
         * Every start tag below the root, at any nesting depth, reaches onChildTag; all other
         * events are skipped. Any exception is printed and stops parsing, and whatever result
         * holds is returned, which on a fresh instance is null if the root was rejected or never
         * read.
         */
        public R parseFile(String path, Context context, boolean fromAssets) {
            InputStream input = null;
            try {
                XmlPullParser parser = Xml.newPullParser();
                if (fromAssets) {
                    input = context.getAssets().open(path);
                } else {
                    input = new FileInputStream(path);
                }
                parser.setInput(input, "UTF-8");
                String rootTag = readStartTagName(parser);
                int depth = parser.getDepth();
                if (onRootTag(parser, rootTag)) {
                    while (true) {
                        int eventType = parser.next();
                        if (eventType == XmlPullParser.END_DOCUMENT) {
                            break;
                        }
                        if (((eventType == XmlPullParser.END_TAG) && parser.getDepth() <= depth)
                                || eventType != XmlPullParser.START_TAG) {
                            continue;
                        }
                        onChildTag(parser, parser.getName());
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();

            } finally {
                if (input != null) {
                    try {
                        if (input != null) {
                            input.close();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    input = null;
                }
            }
            return result;
        }

        public abstract boolean onRootTag(XmlPullParser parser, String tag);

        public abstract void onChildTag(XmlPullParser parser, String tag);

    }
}
