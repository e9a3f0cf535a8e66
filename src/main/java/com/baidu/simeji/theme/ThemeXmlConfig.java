/*
 * Reads a theme's XML configuration into a two-level map from module type to item name to
 * ThemeConfigItem, and writes such a map back to a file. parse moves to the configuration tag,
 * reads its header and then each module's items. A parent attribute in the header makes readHeader
 * first load that parent from the app's xml resources and copy its items in, marked as parent
 * items, so the child's own items, read afterwards, replace them by name. The static start and end
 * helpers and writeItem emit the same tag layout the readers expect, and saveConfig uses them in
 * that order.
 */
package com.baidu.simeji.theme;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.text.TextUtils;
import android.util.Xml;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import app.ime.AppState;
import app.util2.ErrorReporter;
import app.util2.ValueParser;
import app.util2.ResourceUtils;

import com.baidu.simeji.common.statistic.StatisticManager2;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class ThemeXmlConfig {
    /**
     * Header values that readHeader fills, with 0 and false as the defaults it passes to
     * ValueParser.
     */
    private int version = 0;
    private boolean animatable;
    private String animator;
    private String theme;

    /**
     * Uses HashMaps at both levels, so saveConfig writes modules and items in no fixed order.
     */
    private Map<String, Map<String, ThemeConfigItem>> configMap = new HashMap<String, Map<String, ThemeConfigItem>>();

    /**
     * Closes the configuration tag and the document, then flushes; a null serializer is ignored.
     * Every module must be closed with endModule before this.
     */
    public static void endConfiguration(XmlSerializer serializer) throws IOException {
        if (serializer == null) return;
        serializer.endTag(null, "configuration");
        serializer.endDocument();
        serializer.flush();
    }

    public static void endModule(XmlSerializer serializer) throws IOException {
        if (serializer == null) return;
        serializer.endTag(null, "module");
    }

    /**
     * The context is set before reading because a parent attribute in the header makes
     * loadParentTheme use it during the read.
     */
    public static ThemeXmlConfig parse(XmlPullParser parser, Context context) throws IOException, XmlPullParserException {
        ThemeXmlConfig config = new ThemeXmlConfig();
        config.context = context;
        config.readConfiguration(parser);
        return config;
    }

    /**
     * Entered on a module start tag; collects every item start tag up to the next module end tag
     * or the end of the document. Only tag names are checked, so item tags nested at any depth are
     * read too.
     */
    private void readModuleItems(XmlPullParser parser, Map<String, ThemeConfigItem> module) throws IOException, XmlPullParserException {
        int type = parser.getEventType();
        while (type != XmlPullParser.END_DOCUMENT) {
            type = parser.next();
            if (type == XmlPullParser.START_TAG) {
                if ("item".equals(parser.getName())) {
                    readItem(parser, module);
                }
            } else if (type == XmlPullParser.END_TAG && "module".equals(parser.getName())) {
                break;
            }
        }
    }

    /**
     * For each configuration start tag it reads the header and then the modules; readModules stops
     * at the configuration end tag, and this loop then runs on to the end of the document.
     */
    private void readConfiguration(XmlPullParser parser) throws IOException, XmlPullParserException {
        for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
            if (type == XmlPullParser.START_TAG) {
                if ("configuration".equals(parser.getName())) {
                    readHeader(parser);
                    readModules(parser);
                }
            }
        }
    }

    /**
     * Attributes that are missing come back as null. no-cache and parent are true only for the
     * exact string "true". A name repeated in one module keeps the later item.
     */
    private void readItem(XmlPullParser parser, Map<String, ThemeConfigItem> map) {
        String name = parser.getAttributeValue(null, "name");
        String type = parser.getAttributeValue(null, "type");
        String value = parser.getAttributeValue(null, "value");
        String parent = parser.getAttributeValue(null, "parent");
        String noCache = parser.getAttributeValue(null, "no-cache");

        String ref = parser.getAttributeValue(null, "ref");
        ThemeConfigItem item = new ThemeConfigItem(type, value);
        item.noCache = "true".equals(noCache);
        item.ref = ref;
        item.isParent = "true".equals(parent);
        map.put(name, item);
    }

    /**
     * A module type seen again, or already filled from the parent, reuses its existing map, so new
     * items are added to it rather than replacing it.
     */
    private Map<String, ThemeConfigItem> getOrCreateModule(XmlPullParser parser) {
        String moduleType = parser.getAttributeValue(null, "type");
        Map<String, ThemeConfigItem> map = configMap.get(moduleType);

        if (map == null) map = new HashMap<String, ThemeConfigItem>();

        configMap.put(moduleType, map);
        return map;
    }

    /**
     * Parent "dark" would be looked up as the xml resource skin_dark_config; the parse follows
     * that parent's own parent in turn. Parse errors are printed and leave the map as far as it
     * was read. If no resource exists, it switches to the default built-in theme, sends a
     * statistics event and reports the error.
     */
    private void loadParentTheme(String parent) {
        String parentTheme = "skin_" + parent + "_config";
        ThemeXmlConfig parentConfig;
        Resources res = context.getResources();
        int id = ResourceUtils.getIdentifier(AppState.getContext(), "xml", parentTheme);
        if (id > 0) {
            XmlResourceParser parser = null;
            try {
                parser = res.getXml(id);
                parentConfig = parse(parser, context);
                mergeParentConfig(parentConfig.getConfigMap());
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Closes the resource parser on every path, including failures.
                if (parser != null) parser.close();
            }
        } else {
            ThemeManager.getInstance().switchTheme(new BuiltInTheme(context, BuiltInTheme.getDefaultThemeName()));
            StatisticManager2.sendEvent(200397, "parseParent fail");
            ErrorReporter.report("parseParent: Didn't find the theme configuration. Please check in :" + context.getPackageName() + "-->" + theme);
        }
    }

    /**
     * Puts each parent item into the child's map for the same module and sets isParent on it. This
     * runs before the child's modules are read, so the child's own items overwrite same-named
     * parent items later. The parent's item objects are stored as they are, not copied.
     */
    private void mergeParentConfig(Map<String, Map<String, ThemeConfigItem>> parentConfigMap) {
        if (parentConfigMap == null) return;

        Set<Entry<String, Map<String, ThemeConfigItem>>> entrySet = parentConfigMap.entrySet();
        Iterator<Entry<String, Map<String, ThemeConfigItem>>> iter = entrySet.iterator();
        Map<String, ThemeConfigItem> childMap;
        while (iter.hasNext()) {
            Entry<String, Map<String, ThemeConfigItem>> entry = iter.next();
            childMap = configMap.get(entry.getKey());

            Map<String, ThemeConfigItem> map = entry.getValue();
            if (childMap == null) childMap = new HashMap<String, ThemeConfigItem>();

            Set<Entry<String, ThemeConfigItem>> itemSet = map.entrySet();
            for (Entry<String, ThemeConfigItem> itemEntry : itemSet) {
                ThemeConfigItem value = itemEntry.getValue();
                value.isParent = true;
                childMap.put(itemEntry.getKey(), value);
            }
            configMap.put(entry.getKey(), childMap);
        }
    }

    /**
     * Opens the document and the configuration tag. parent, animator and theme are written only
     * when non-empty, while version and animatable are always written.
     */
    public static void startConfiguration(XmlSerializer serializer, String parent, String animator, String theme, String version, String animatable) throws IOException {
        serializer.startDocument("UTF-8", null);
        serializer.startTag(null, "configuration");
        if (!TextUtils.isEmpty(parent))
            serializer.attribute(null, "parent", parent);

        if (!TextUtils.isEmpty(animator))
            serializer.attribute(null, "animator", animator);

        if (!TextUtils.isEmpty(theme))
            serializer.attribute(null, "theme", theme);

        serializer.attribute(null, "version", version);
        serializer.attribute(null, "animatable", animatable);
    }

    /**
     * Opens a module tag with its type; ignored when the serializer is null. Each call must be
     * paired with endModule.
     */
    public static void startModule(XmlSerializer serializer, String moduleName) throws IOException {
        if (serializer == null) return;
        serializer.startTag(null, "module");
        serializer.attribute(null, "type", moduleName);
    }

    /**
     * Parent theme name from the header, kept so saveConfig can write it back.
     */
    private String parent;

    /**
     * Set only in parse, before reading starts; loadParentTheme needs it for resources and for
     * parsing the parent.
     */
    private Context context;

    public String getAnimator() {
        return animator;
    }

    public Map<String, Map<String, ThemeConfigItem>> getConfigMap() {
        return configMap;
    }

    /**
     * Returns null when either the module or the item is absent.
     */
    public ThemeConfigItem getItem(String moduleName, String key) {
        Map<String, ThemeConfigItem> map = configMap.get(moduleName);
        if (map != null) {
            return map.get(key);
        }
        return null;
    }

    public String getTheme() {
        return theme;
    }

    public boolean isAnimatable() {
        return animatable;
    }

    /**
     * The parent is loaded here, before readModules runs, which is what lets the child's items
     * override the parent's.
     */
    protected void readHeader(XmlPullParser parser) {
        version = ValueParser.parseInt(parser.getAttributeValue(null, "version"), 0);
        animatable = ValueParser.parseBoolean(parser.getAttributeValue(null, "animatable"), false);
        animator = parser.getAttributeValue(null, "animator");
        theme = parser.getAttributeValue(null, "theme");
        parent = parser.getAttributeValue(null, "parent");

        if (!TextUtils.isEmpty(parent)) {
            loadParentTheme(parent);
        }
    }

    /**
     * Starting from the configuration tag, hands each module start tag to readModuleItems and
     * stops at the configuration end tag.
     */
    protected void readModules(XmlPullParser parser) throws IOException, XmlPullParserException {
        int type = parser.getEventType();
        while (type != XmlPullParser.END_DOCUMENT) {
            type = parser.next();
            if (type == XmlPullParser.START_TAG) {
                if ("module".equals(parser.getName())) {
                    readModuleItems(parser, getOrCreateModule(parser));
                }
            } else if (type == XmlPullParser.END_TAG && "configuration".equals(parser.getName())) {
                break;
            }
        }
    }

    /**
     * Empties every module but keeps the header fields, so a later saveConfig still writes the
     * header.
     */
    public void clearConfig() {
        if (configMap != null) {
            configMap.clear();
        }
    }

    /**
     * Overwrites the file at path with the header and every module. Failing to open or write the
     * file logs the error, sends a statistics event and returns false. A failure on close is only
     * logged and does not change the result.
     */
    public boolean saveConfig(String path) {
        boolean ok = true;

        FileOutputStream ostream = null;
        try {
            ostream = new FileOutputStream(new File(path));

            XmlSerializer serializer = Xml.newSerializer();

            serializer.setOutput(ostream, "UTF-8");

            // version and animatable are written as their string forms, for example "0" and
            // "false", which readHeader parses back.
            startConfiguration(serializer, parent, animator, theme, "" + version, animatable + "");
            Set<String> keySet = configMap.keySet();
            for (String moduleKey : keySet) {
                Map<String, ThemeXmlConfig.ThemeConfigItem> itemMap = configMap.get(moduleKey);
                Set<String> itemKeySet = itemMap.keySet();
                startModule(serializer, moduleKey);
                for (String key : itemKeySet) {
                    ThemeConfigItem item = itemMap.get(key);
                    item.writeItem(serializer, key);
                }
                endModule(serializer);
            }
            endConfiguration(serializer);
        } catch (FileNotFoundException e) {
            ok = false;
            ErrorReporter.logException(e);
        } catch (IOException e) {
            ok = false;
            ErrorReporter.logException(e);
        } finally {
            if (ostream != null) {
                try {
                    ostream.close();
                } catch (IOException e) {
                    ErrorReporter.logException(e);
                }
            }
        }
        if (!ok) {
            StatisticManager2.onEvent(100742);
        }
        return ok;
    }

    /**
     * Adds or replaces an item only in a module that already exists; for an unknown module the
     * item is dropped.
     */
    public void putItem(String moduleName, String key, ThemeConfigItem item) {
        Map<String, ThemeConfigItem> itemMap = configMap.get(moduleName);
        if (itemMap != null) {
            itemMap.put(key, item);
        }
    }

    /**
     * One item as read from its tag: type and value are kept as raw strings, with ref, noCache and
     * isParent alongside.
     */
    public static class ThemeConfigItem {
        public String type;
        public String value;
        public boolean noCache;
        public boolean isParent;
        public String ref;

        public ThemeConfigItem() {
        }

        public ThemeConfigItem(String type, String value) {
            this.type = type;
            this.value = value;
        }

        /**
         * An item with a non-empty ref writes only the ref, without type or value. no-cache and
         * parent are written only when true, which readItem reads back the same way because a
         * missing attribute counts as false.
         */
        public void writeItem(XmlSerializer serializer, String key) throws IOException {
            if (serializer == null) return;
            serializer.startTag(null, "item");
            serializer.attribute(null, "name", key);

            if (!TextUtils.isEmpty(ref)) {
                serializer.attribute(null, "ref", ref);
            } else {
                serializer.attribute(null, "type", type);
                serializer.attribute(null, "value", value);
            }
            if (noCache) {
                serializer.attribute(null, "no-cache", noCache + "");
            }
            if (isParent) {
                serializer.attribute(null, "parent", isParent + "");
            }
            serializer.endTag(null, "item");
        }
    }
}
