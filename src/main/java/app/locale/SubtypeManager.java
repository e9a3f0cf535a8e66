/*
 * Keeps the keyboard's language subtypes in static state: which locale tags are enabled (an
 * ordered list whose last element is the current subtype), which are downloaded, which layout each
 * tag uses, and which mixed-input families group several enabled tags that share a mode. The
 * static initializer fills lookup maps from three resource arrays of key/value pairs. loadSubtypes
 * then reads the stored lists from the "profile_enable_subtype" preferences once, seeding defaults
 * from the system locale and rewriting old ISO codes on newer SDK levels. Mutators reorder or edit
 * the list returned by getActiveList, which prefers a temporary queue, then a temporary list, then
 * the enabled list. They persist through saveEnabledSubtypes, saveLayouts, saveDownloaded and
 * saveMixedInputFamilies; the first three write only when ProcessUtils.isCurrentProcess(context,
 * null) is true.
 */
package app.locale;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.timing.TimeTracker;
import app.util2.ErrorReporter;
import app.util2.FeatureFlags;
import app.util2.ProcessUtils;
import app3.CommonApplication;
import appcontext.AppContextHolder;
import appstate.AppStateUtils;
import com.baidu.facemoji.input.R;
import com.baidu.simeji.common.statistic.KeyboardTracker;
import com.baidu.simeji.common.statistic.StatisticManager2;
import com.baidu.simeji.dictionary.manager.DictionaryUtils;
import locale.LocaleUtils;
import prefs.MainProcessPrefs;
import prefs.MultiPreferenceCache;
import prefs.UserPreference;
import util.Logger;
import util.ToastHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.annotation.Nullable;

/**
 * All state is static. The maps are ConcurrentHashMap and the lists CopyOnWriteArrayList, so
 * iterating them while another thread edits raises no ConcurrentModificationException, but
 * check-then-act sequences such as contains followed by add are separate steps.
 */
public class SubtypeManager {
    /**
     * Compared with the system locale's language in loadSubtypes, so that "en_US" is only
     * prepended to the default list for non-English users.
     */
    private static final String englishLanguage = Locale.ENGLISH.getLanguage();
    /**
     * Locale tag to display name, read from resources. A value may hold two names split by '/',
     * which getLayoutKey and getLayoutName choose between.
     */
    private static final Map<String, String> localeToDisplayName;
    /**
     * Locale tag to a comma-separated list of layout names; the first name is the default that
     * getLayoutBase records for a tag with no stored choice.
     */
    private static final Map<String, String> localeToLayoutSet;
    /**
     * Locale tag to the chosen layout, persisted by saveLayouts as "tag:layout" pairs under
     * "key_subtype_enable_layout".
     */
    private static final Map<String, String> activeLayouts;
    /**
     * Returned by getCurrentSubtype and getFirstSubtype when no listed tag resolves to a subtype,
     * so those two never return null.
     */
    private static final Subtype defaultSubtype;
    /**
     * Every supported subtype keyed by locale tag; most public mutators first check containsValue
     * here and reject anything else.
     */
    private static final Map<String, Subtype> subtypeMap;
    /**
     * Lets loadSubtypes do its work once; reset clears it to force a reload.
     */
    private static volatile boolean initialized;
    /**
     * Old layout name to its replacement, applied only to layouts read back from preferences in
     * loadSubtypes.
     */
    private static final Map<String, String> layoutSetUpdates;
    /**
     * Mode (the group id) to a family string of locale tags joined by '|', for example "en_US|hi";
     * the first tag is the group's primary.
     */
    private static final Map<String, String> mixedInputFamilies;
    /**
     * Keyed by the family string, not by the mode, so a lookup from a mode goes through
     * mixedInputFamilies first and both maps must change together.
     */
    private static final Map<String, String> mixedInputValues;
    /**
     * Ordered enabled locale tags; the last element is the current subtype and index 0 is the one
     * rotateToBack makes current next.
     */
    private static final List<String> enabledSubtypes;
    private static final List<String> downloadedSubtypes;
    /**
     * Temporary queue that, when non-empty, replaces every other list in getActiveList; filled by
     * resetTempQueue or addTempLayout and emptied by selectSubtype or reset.
     */
    private static final List<String> tempSubtypeQueue;
    /**
     * Copy of the enabled list with one extra tag, set by pushTempSubtype and cleared by
     * clearTempSubtype; used only while the queue is empty.
     */
    private static final List<String> tempSubtypeList;
    /**
     * Cached "key_current_subtype", read lazily only when CommonApplication.supported is true and
     * refreshed by loadCurrentSubtype.
     */
    private static String currentSubtypeCache;
    /**
     * Cached "key_language_mixed_input"; null means it has not been read yet, and
     * loadMixedInputFlag refreshes it.
     */
    private static Boolean mixedInputCache;
    private static List<String> supportedLocales;
    /**
     * Loaded from resources on the first isEtDictionaryNeeded call.
     */
    private static String[] dictEtList;

    static {
        initialized = false;
        defaultSubtype = new Subtype("en", "KeyboardLayoutSet=qwerty,AsciiCapable,EnabledWhenDefaultIsNotAsciiCapable,EmojiCapable", "latin");
        supportedLocales = Arrays.asList("en_US", "en_GB", "en_IN");
        subtypeMap = SupportedSubtypes.SUBTYPES;
        localeToDisplayName = new ConcurrentHashMap<>(256);
        localeToLayoutSet = new ConcurrentHashMap<>(256);
        activeLayouts = new ConcurrentHashMap<>();
        layoutSetUpdates = new ConcurrentHashMap<>();
        mixedInputFamilies = new ConcurrentHashMap<>();
        mixedInputValues = new ConcurrentHashMap<>();
        enabledSubtypes = new CopyOnWriteArrayList<>();
        downloadedSubtypes = new CopyOnWriteArrayList<>();
        tempSubtypeQueue = new CopyOnWriteArrayList<>();
        tempSubtypeList = new CopyOnWriteArrayList<>();
        // The holder is initialized before its context is used for the resource reads below.
        AppContextHolder.init();
        Resources resources = AppContextHolder.getContext().getResources();
        String[] pairs;
        int i;
        String key;
        String value;
        pairs = resources.getStringArray(R.array.locale_to_display_name_map);
        // Each array is flat as key, value, key, value; the bound i + 1 < length drops a trailing
        // key with no value, so a length of 5 yields the pairs at 0,1 and 2,3 and ignores element
        // 4.
        for (i = 0; i + 1 < pairs.length; i += 2) {
            key = pairs[i];
            value = pairs[i + 1];
            // Android 15 reports the new ISO codes for Indonesian and Hebrew
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                if ("in".equals(key)) {
                    key = "id";
                } else if ("iw".equals(key)) {
                    key = "he";
                }
            }
            // On these SDK levels the names are stored under "id" and "he", the tags loadSubtypes
            // rewrites stored lists to on the same levels.
            localeToDisplayName.put(key, value);
        }

        pairs = resources.getStringArray(R.array.locale_to_keyboard_layout_set_map);
        for (i = 0; i + 1 < pairs.length; i += 2) {
            key = pairs[i];
            value = pairs[i + 1];
            localeToLayoutSet.put(key, value);
        }

        // Consulted in loadSubtypes to replace stored layout names with their newer ones.
        pairs = resources.getStringArray(R.array.layout_set_update_map);
        for (i = 0; i + 1 < pairs.length; i += 2) {
            key = pairs[i];
            value = pairs[i + 1];
            layoutSetUpdates.put(key, value);
        }
    }

    /**
     * Removes the tag from enabledSubtypes only, not from the temporary lists, and returns false
     * when the subtype is unsupported or was not enabled. Regrouping runs before the save, so a
     * family left with a single member is dropped from the stored families.
     */
    public static boolean removeSubtype(Subtype subtype) {
        if (subtype != null && subtypeMap.containsValue(subtype)) {
            if (enabledSubtypes.remove(subtype.getLocaleTag())) {
                if (isMixedInputFeatureOn()) {
                    // rebuilds the mixed input groups for the remaining subtypes
                    getGroups();
                }
                saveEnabledSubtypes();
                return true;
            }

            return false;
        } else {
            if (Logger.enabled) {
                Logger.errorTag("SubtypeManager", "This locale of subtype is not in subtype supported list.");
                return false;
            }

            return false;
        }
    }

    /**
     * Inserts at index 0, the far end from the current subtype, so the current subtype stays the
     * same. An already enabled subtype counts as success and nothing is saved.
     */
    public static boolean addSubtypeFirst(Subtype subtype) {
        if (subtype != null && subtypeMap.containsValue(subtype)) {
            if (enabledSubtypes.contains(subtype.getLocaleTag())) {
                return true;
            } else {
                List<String> list = enabledSubtypes;
                list.add(0, subtype.getLocaleTag());
                saveEnabledSubtypes();
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * Resolves a subtype's layout name: a stored choice first, otherwise the first layout in its
     * set, which is then stored. Null input and the "en" tag with no stored choice both give
     * "qwerty".
     */
    public static String getLayoutBase(Subtype subtype) {
        if (subtype == null) {
            if (Logger.enabled) {
                Logger.errorTag("SubtypeManager", "Subtype can not be null.");
            }

            return "qwerty";
        } else if (activeLayouts.containsKey(subtype.getLocaleTag())) {
            String activeLayout = activeLayouts.get(subtype.getLocaleTag());
            if (TextUtils.isEmpty(activeLayout)) {
                return activeLayout;
            } else if (activeLayout.charAt(0) < 97) {
                // layouts not starting with a lowercase letter are used as stored
                return activeLayout;
            } else {
                // Lowercase-initial choices are matched against the set ignoring case so the set's
                // own spelling replaces them.
                String layoutSet = localeToLayoutSet.get(subtype.getLocaleTag());
                String[] layouts;
                if (TextUtils.isEmpty(layoutSet)) {
                    layoutSet = resolveLayoutFallback(subtype);
                    if (TextUtils.isEmpty(layoutSet)) {
                        return "qwerty";
                    }
                }

                layouts = layoutSet.split(",");
                int count = layouts.length;

                // With the set "AZERTY,QWERTZ" and the stored choice "qwertz", the loop finds
                // "QWERTZ", writes it back into activeLayouts (in memory only, until the next
                // saveLayouts) and returns it.
                for (int index = 0; index < count; ++index) {
                    String layout = layouts[index];
                    if (layout.equalsIgnoreCase(activeLayout)) {
                        activeLayouts.put(subtype.getLocaleTag(), layout);
                        return layout;
                    }
                }

                // A choice that matches nothing in the set is returned unchanged.
                return activeLayout;
            }
        } else if (!"en".equals(subtype.getLocaleTag())) {
            String layoutSet = localeToLayoutSet.get(subtype.getLocaleTag());
            if (TextUtils.isEmpty(layoutSet)) {
                // Runs when the exact tag has no set; a null result there falls back to "qwerty".
                layoutSet = resolveLayoutFallback(subtype);
                if (TextUtils.isEmpty(layoutSet)) {
                    return "qwerty";
                }
            }

            String[] layouts = layoutSet.split(",");
            activeLayouts.put(subtype.getLocaleTag(), layouts[0]);
            saveLayouts();
            return layouts[0];
        } else {
            return "qwerty";
        }
    }

    /**
     * Ignores tags unknown to subtypeMap and tags already listed, so the downloaded list holds
     * each tag once when added through here.
     */
    public static void addDownloaded(String localeTag) {
        Subtype subtype = getSubtype(localeTag);
        if (subtype != null && subtypeMap.containsValue(subtype)) {
            if (downloadedSubtypes.contains(localeTag)) {
                return;
            }

            downloadedSubtypes.add(localeTag);
            saveDownloaded();
        }
    }

    /**
     * Unsupported or null subtypes give "English"; supported ones with no resource entry give "No
     * Name".
     */
    public static String getDisplayName(Subtype subtype) {
        if (subtype != null && subtypeMap.containsValue(subtype)) {
            String displayName = localeToDisplayName.get(subtype.getLocaleTag());
            return TextUtils.isEmpty(displayName) ? "No Name" : displayName;
        } else {
            return "English";
        }
    }

    /**
     * Accepts only a layout spelled exactly, case included, as in the subtype's set and returns
     * false otherwise.
     */
    public static boolean setActiveLayout(Subtype subtype, String layout) {
        if (subtype != null && subtypeMap.containsValue(subtype)) {
            String[] layouts = localeToLayoutSet.get(subtype.getLocaleTag()).split(",");
            String[] candidates = layouts;
            int count = layouts.length;

            for (int index = 0; index < count; ++index) {
                String candidate = candidates[index];
                if (candidate.equals(layout)) {
                    activeLayouts.put(subtype.getLocaleTag(), layout);
                    // The current tag is taken from the last element of enabledSubtypes, not from
                    // a temporary list, and the status string has the form "tag|layout".
                    String lastLocaleTag = enabledSubtypes.get(enabledSubtypes.size() - 1);
                    if (subtype.getLocaleTag().equals(lastLocaleTag)) {
                        UserPreference.putString(AppContextHolder.getContext(), "key_keyboard_status", lastLocaleTag + "|" + layout);
                    }

                    saveLayouts();
                    return true;
                }
            }

            return false;
        } else {
            Logger.errorTag("SubtypeManager", "This subtype is null so can not active any layout when call activeSubtypeLayout : " + subtype);
            return false;
        }
    }

    /**
     * Writes nothing when the map is empty, so an empty map leaves the stored value as it was.
     */
    private static void saveLayouts() {
        if (ProcessUtils.isCurrentProcess(AppContextHolder.getContext(), null)) {
            if (activeLayouts.size() != 0) {
                StringBuilder builder = new StringBuilder();
                Iterator iterator = activeLayouts.entrySet().iterator();

                while (iterator.hasNext()) {
                    Map.Entry entry = (Map.Entry) iterator.next();
                    // Pairs are joined in map iteration order, for example {fr=azerty, de=qwertz}
                    // gives "fr:azerty,de:qwertz".
                    String item = ((String) entry.getKey() + ":" + (String) entry.getValue());
                    builder.append(item);
                    if (iterator.hasNext()) {
                        builder.append(",");
                    }
                }

                writePref(AppContextHolder.getContext(), "profile_enable_subtype", "key_subtype_enable_layout", builder.toString());
            }
        }
    }

    // Reports the locales of a new mixed input group together with the current area.
    private static void saveMixedInputFamily(SubtypeGroup group) {
        // For primary keys {"en_US", "hi"} and a stored area "in" the event value is
        // "en_US&hi,in"; the trailing '&' is removed, and with no keys only ",area" remains.
        StringBuilder mixedInputValue = new StringBuilder();
        String[] keys = group.getPrimaryKeys();
        String[] items = keys;
        int count = keys.length;
        for (int index = 0; index < count; ++index) {
            String s = items[index];
            mixedInputValue.append(s);
            mixedInputValue.append("&");
        }

        if (mixedInputValue.length() > 0)
            mixedInputValue.deleteCharAt(mixedInputValue.length() - 1);
        mixedInputValue.append(",").append(UserPreference.getString(AppContextHolder.getContext(), "key_current_area", "none"));
        StatisticManager2.sendEvent(200360, mixedInputValue.toString());
    }

    public static String[] getLayoutSets(Subtype subtype) {
        if (subtype != null && subtypeMap.containsValue(subtype)) {
            String layoutSet = localeToLayoutSet.get(subtype.getLocaleTag());
            return layoutSet.split(",");
        } else {
            return null;
        }
    }

    // Looks the layout set up case-insensitively; reports the cached subtype when none is found.
    private static String resolveLayoutFallback(Subtype subtype) {
        String localeTag = subtype.getLocaleTag();
        if (!TextUtils.isEmpty(localeTag)) {
            Iterator iterator = subtypeMap.entrySet().iterator();

            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                // Matching ignores case, so "EN_us" finds the entry keyed "en_US", and that key's
                // layout set is returned.
                if (localeTag.equalsIgnoreCase((String) entry.getKey())) {
                    return localeToLayoutSet.get(entry.getKey());
                }
            }
        }

        // Reached when no key matches: the version code, version name and tag are reported and
        // null is returned, which getLayoutBase turns into "qwerty".
        String versionCode = "versionCode:" + com.android.inputmethod.latin.utils.ImeVersionUtils.getVersionCode(CommonApplication.requireApplication()) + "\n";
        String versionName = "versionName:" + com.android.inputmethod.latin.utils.ImeVersionUtils.getVersionName(CommonApplication.requireApplication()) + "\n";
        String cacheSubtype = "Cache Subtype:" + subtype.getLocaleTag() + "\n";
        ErrorReporter.report(versionCode + versionName + cacheSubtype);
        return null;
    }

    /**
     * Joins the downloaded tags with commas in list order; an empty list writes nothing.
     */
    private static void saveDownloaded() {
        if (ProcessUtils.isCurrentProcess(AppContextHolder.getContext(), null)) {
            if (downloadedSubtypes.size() == 0) {
                return;
            }

            StringBuilder builder = new StringBuilder();
            int size = downloadedSubtypes.size();
            for (int index = 0; index < size; ++index) {
                builder.append(downloadedSubtypes.get(index));
                if (index != size - 1) {
                    builder.append(",");
                }
            }

            writePref(AppContextHolder.getContext(), "profile_enable_subtype", "key_downloaded_subtype", builder.toString());
        }
    }

    /**
     * Exact, case-sensitive lookup; an unknown tag gives null.
     */
    public static Subtype getSubtype(String localeTag) {
        return subtypeMap.get(localeTag);
    }

    /**
     * The inner loop skips tags that have no subtype, so the result keeps list order but may be
     * shorter than the stored list.
     */
    public static List<Subtype> getDownloadedSubtypes() {
        List<Subtype> result = new ArrayList<>();
        Iterator iterator = downloadedSubtypes.iterator();

        while (true) {
            Subtype subtype;
            do {
                if (!iterator.hasNext()) {
                    return result;
                }

                String localeTag = (String) iterator.next();
                subtype = getSubtype(localeTag);
            } while (subtype == null);

            result.add(subtype);
        }
    }

    /**
     * Returns a new list in the map's iteration order, so changes to it do not reach subtypeMap.
     */
    public static List<Subtype> getAllSubtypes() {
        ArrayList<Subtype> list = new ArrayList<>();
        Iterator iterator = subtypeMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            list.add((Subtype) entry.getValue());
        }
        return list;
    }

    /**
     * Returns the live list, not a copy, so callers that edit the result edit whichever list is in
     * effect.
     */
    private static List<String> getActiveList() {
        List<String> list = enabledSubtypes;
        if (tempSubtypeQueue != null && tempSubtypeQueue.size() > 0) {
            list = tempSubtypeQueue;
        } else if (tempSubtypeList != null && tempSubtypeList.size() > 0) {
            list = tempSubtypeList;
        }

        return list;
    }

    /**
     * Moves the current (last) tag to the front, which makes the previous tag current; for [a, b,
     * c] the list becomes [c, a, b] with b current. It repeats while the new current subtype is a
     * non-primary mixed-input member, so only primaries or non-mixed subtypes end up current, then
     * saves once.
     */
    public static boolean rotateToFront() {
        List<String> queue = getActiveList();
        String last = queue.get(queue.size() - 1);
        if (last == null) {
            return false;
        } else {
            queue.remove(queue.size() - 1);
            queue.add(0, last);
            Subtype subtype = getSubtype(queue.get(queue.size() - 1));
            if (subtype != null && !isMixedInputPrimary(subtype)) {
                return rotateToFront();
            } else {
                saveEnabledSubtypes();
                return true;
            }
        }
    }

    /**
     * Moves the first tag to the end, making it current; for [a, b, c] the list becomes [b, c, a].
     * A non-primary mixed-input member is moved too, and the rotation continues until a primary or
     * non-mixed subtype is last, with one save at the end.
     */
    public static boolean rotateToBack() {
        List<String> queue = getActiveList();
        String first = queue.get(0);
        if (first == null) {
            return false;
        } else {
            Subtype subtype = getSubtype(first);
            if (subtype != null && !isMixedInputPrimary(subtype)) {
                queue.remove(first);
                queue.add(first);
                return rotateToBack();
            } else {
                queue.remove(first);
                queue.add(first);
                saveEnabledSubtypes();
                return true;
            }
        }
    }

    /**
     * Finds the tag by identity (==) rather than by getLocaleTag, so an equal but different
     * instance passes containsValue and still returns false. The tag is appended to the active
     * list even when it was not in it, which makes it current.
     */
    public static boolean moveToEnd(Subtype subtype) {
        if (subtype != null && subtypeMap.containsValue(subtype)) {
            String localeTag = null;
            Iterator iterator = subtypeMap.entrySet().iterator();

            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                if (subtype == entry.getValue()) {
                    localeTag = (String) entry.getKey();
                    break;
                }
            }

            if (localeTag != null) {
                List<String> list = getActiveList();
                list.remove(localeTag);
                list.add(localeTag);
                saveEnabledSubtypes();
                return true;
            } else {
                return false;
            }
        } else {
            Logger.errorTag("SubtypeManager", "The subtype is not in the supported subtype list : " + subtype);
            return false;
        }
    }

    /**
     * Same walk as getDownloadedSubtypes over enabledSubtypes; the temporary lists are ignored.
     */
    public static List<Subtype> getEnabledSubtypes() {
        List<Subtype> result = new ArrayList<>();
        Iterator iterator = enabledSubtypes.iterator();

        while (true) {
            Subtype subtype;
            do {
                if (!iterator.hasNext()) {
                    return result;
                }

                String localeTag = (String) iterator.next();
                subtype = getSubtype(localeTag);
            } while (subtype == null);

            result.add(subtype);
        }
    }

    /**
     * Persists an empty family string, which clears the stored families.
     */
    public static void clearMixedInput() {
        mixedInputFamilies.clear();
        mixedInputValues.clear();
        saveMixedInputFamilies();
    }

    /**
     * Splits the key from getLayoutKey a second time. For the display name "A/B/C" on a supporting
     * device the key is "B/C" and the name is "B"; otherwise the key is "A", which has no slash
     * and is returned whole.
     */
    public static String getLayoutName(Subtype subtype) {
        String key = getLayoutKey(subtype);
        int slashIndex = key.indexOf('/');
        if (slashIndex == -1) {
            return key;
        } else {
            String name;
            if (subtype.isSupportedByDevice()) {
                name = key.substring(0, slashIndex);
                return name;
            } else {
                name = key.substring(slashIndex + 1, key.length());
                return name;
            }
        }
    }

    /**
     * Persists the active list, which may be a temporary one, together with the state derived from
     * it: the multi flag, the current tag (last element), the refreshed cache, and a keyboard
     * status "tag|layout". getLayoutBase may itself store a default layout. An empty list writes
     * nothing.
     */
    private static void saveEnabledSubtypes() {
        if (ProcessUtils.isCurrentProcess(AppContextHolder.getContext(), null)) {
            List<String> list = getActiveList();
            if (list.size() == 0) {
                return;
            }

            String currentSubtype = list.get(list.size() - 1);
            UserPreference.putBoolean(AppContextHolder.getContext(), "key_subtype_is_multi", isMultipleSubtypesEnabled());
            UserPreference.putString(AppContextHolder.getContext(), "key_current_subtype", currentSubtype);
            // Runs after the put above so the cache reads the tag just written.
            loadCurrentSubtype();
            String status = currentSubtype
                    + "|" + getLayoutBase(getSubtype(currentSubtype));
            UserPreference.putString(AppContextHolder.getContext(), "key_keyboard_status", status);
            StringBuilder builder = new StringBuilder();
            int size = list.size();

            for (int index = 0; index < size; ++index) {
                String item = list.get(index);
                builder.append(item);
                if (index != size - 1) {
                    builder.append(",");
                }
            }

            // The list is written last, through writePrefCommit, which uses putStringCommit on the
            // MultiPreferenceCache path.
            writePrefCommit(AppContextHolder.getContext(), "profile_enable_subtype", "key_enable_subtype", builder.toString());
        }
    }

    /**
     * Same backend choice as writePref; the local branch uses apply(), which writes
     * asynchronously.
     */
    private static void writePrefCommit(@NonNull Context context, String name, String key, String value) {
        if (AppStateUtils.canUseLocalPreferences()) {
            context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().putString(key, value).apply();
        } else {
            MultiPreferenceCache.putStringCommit(context, name, key, value);
        }
    }

    /**
     * Unknown tags give false without checking the downloaded list.
     */
    public static boolean isDownloaded(String localeTag) {
        Subtype subtype = getSubtype(localeTag);
        return subtype != null && subtypeMap.containsValue(subtype) ? downloadedSubtypes.contains(localeTag) : false;
    }

    /**
     * Snapshots the enabled list and appends the key, so the key becomes current while
     * enabledSubtypes is untouched. It takes effect only while the temp queue is empty, and the
     * save stores this temporary list under "key_enable_subtype".
     */
    public static void pushTempSubtype(String key) {
        List<String> list = tempSubtypeList;
        list.clear();
        list.addAll(enabledSubtypes);
        list.add(key);
        saveEnabledSubtypes();
    }

    /**
     * Does nothing unless a temporary list exists. After clearing it, moveToEnd acts on the queue
     * or enabledSubtypes; an unknown tag makes moveToEnd log and return false.
     */
    public static void clearTempSubtype(String localeTag) {
        List<String> list = tempSubtypeList;
        if (list.size() > 0) {
            list.clear();
            moveToEnd(getSubtype(localeTag));
        }
    }

    /**
     * Splits the current family on '|'; null when the current subtype has no family.
     */
    public static String[] getCurrentSubtypeLayouts() {
        String family = getCurrentMixedFamily();
        return family != null ? family.split("\\|") : null;
    }

    /**
     * Rebuilds every group through getGroups on each call, with its preference writes, and returns
     * the first group whose primary subtypes contain an equal subtype. It returns null when none
     * matches or the feature is off.
     */
    public static SubtypeGroup findGroup(Subtype subtype) {
        List<SubtypeGroup> groups = getGroups();
        Iterator groupIterator = groups.iterator();

        SubtypeGroup group;
        do {
            if (!groupIterator.hasNext()) {
                return null;
            }

            group = (SubtypeGroup) groupIterator.next();
            Iterator subtypeIterator = group.primarySubtypes.values().iterator();

            while (subtypeIterator.hasNext()) {
                Subtype member = (Subtype) subtypeIterator.next();
                if (member.equals(subtype)) {
                    return group;
                }
            }
        } while (true);
    }

    /**
     * Tries the full locale string, then the language alone; Locale("pt", "BR") tries "pt_BR" and
     * then "pt". The result is still null when neither is supported.
     */
    public static Subtype getSubtypeForLocale(Locale locale) {
        String localeTag = locale.toString();
        Subtype subtype = getSubtype(localeTag);
        if (subtype != null) {
            localeTag = locale.toString();
        } else {
            localeTag = locale.getLanguage();
        }

        return getSubtype(localeTag);
    }

    /**
     * For the display name "A/B" a supporting device gets "B" and any other gets "A". The fallback
     * names "English" and "No Name" have no slash and come back whole.
     */
    public static String getLayoutKey(Subtype subtype) {
        String displayName = getDisplayName(subtype);
        int slashIndex = displayName.indexOf('/');
        if (slashIndex == -1) {
            return displayName;
        } else {
            String key;
            if (subtype.isSupportedByDevice()) {
                key = displayName.substring(slashIndex + 1, displayName.length());
                return key;
            } else {
                key = displayName.substring(0, slashIndex);
                return key;
            }
        }
    }

    /**
     * Checks enabledSubtypes only, so tags present only in a temporary list are not reported.
     */
    public static boolean isSubtypeEnabled(Subtype subtype) {
        if (subtype == null) {
            return false;
        } else {
            return enabledSubtypes.contains(subtype.getLocaleTag()) ? true : false;
        }
    }

    public static String getCurrentLayout() {
        return getLayoutBase(getCurrentSubtype());
    }

    /**
     * Second-to-last entry of the active list; with one entry it returns the current subtype, and
     * with an unknown tag it returns null.
     */
    public static Subtype getPreviousSubtype() {
        List<String> list = getActiveList();
        return list.size() > 1 ? getSubtype(list.get(list.size() - 2)) : getCurrentSubtype();
    }

    public static Subtype getDefaultSubtype() {
        return defaultSubtype;
    }

    /**
     * Uses the oldest entry of the active list, falling back to the default subtype for an empty
     * list or unknown tag.
     */
    public static Subtype getFirstSubtype() {
        List<String> list = getActiveList();
        Subtype subtype;
        if (list.size() > 0) {
            subtype = getSubtype(list.get(0));
        } else {
            subtype = null;
        }
        return subtype == null ? defaultSubtype : subtype;
    }

    /**
     * A mixed-input subtype uses its group's stored value, falling back to its own layout.
     * Lowercasing with Locale.ENGLISH keeps results independent of the device locale's case rules.
     */
    public static String getLayoutLowercase(Subtype subtype) {
        if (isMixedInputEnabled(subtype)) {
            SubtypeGroup group = findGroup(subtype);
            String value = getMixedInputValue(group);
            return TextUtils.isEmpty(value) ? getLayoutBase(subtype).toLowerCase(Locale.ENGLISH) : value.toLowerCase(Locale.ENGLISH);
        } else {
            return getLayoutBase(subtype).toLowerCase(Locale.ENGLISH);
        }
    }

    /**
     * In the current process with a mixed current subtype, sorted family members are compared with
     * the sorted active list. Family "en_US|hi" with list [hi, en_US] is equal and gives false,
     * while [fr, en_US, hi] gives true. Other processes read the stored flag, defaulting to
     * list.size() > 1.
     */
    public static boolean isMultipleSubtypesEnabled() {
        List<String> list = getActiveList();
        if (ProcessUtils.isCurrentProcess(AppContextHolder.getContext(), null) && isMixedInputEnabled(getCurrentSubtype()) && list != null) {
            String[] layouts = getMixedInputLayouts(getCurrentSubtype().getMode());
            String[] enabledArray = new String[list.size()];
            list.toArray(enabledArray);
            Arrays.sort(layouts);
            Arrays.sort(enabledArray);
            return !Arrays.equals(layouts, enabledArray);
        } else if (ProcessUtils.isCurrentProcess(AppContextHolder.getContext(), null)) {
            return list.size() > 1;
        } else {
            return UserPreference.getBoolean(AppContextHolder.getContext(), "key_subtype_is_multi", list.size() > 1);
        }
    }

    /**
     * The primary is the first tag of the family: for "en_US|hi", en_US gives true and hi gives
     * false. Subtypes outside mixed input also give true after logging, which is what lets the
     * rotations stop on them.
     */
    public static boolean isMixedInputPrimary(Subtype subtype) {
        if (!isMixedInputEnabled(subtype)) {
            Logger.errorTag("SubtypeManager", "Subtype " + subtype.getLocaleTag() + " is not in mixed input mode.");
            return true;
        } else {
            String family = mixedInputFamilies.get(subtype.getMode());
            if (TextUtils.isEmpty(family)) {
                return true;
            } else {
                String[] members = family.split("\\|");
                return members.length > 0 && !subtype.getLocaleTag().equals(members[0]) ? false : true;
            }
        }
    }

    /**
     * Stores one "mode:family:value" entry per mode, comma-joined, for example "m:en_US|hi:V".
     * loadSubtypes splits on the first and last ':', so the mode and value must not contain ':'.
     * An empty map writes "", clearing the stored value, and this save has no process check.
     */
    private static void saveMixedInputFamilies() {
        StringBuffer buffer = new StringBuffer();
        if (mixedInputFamilies.size() == 0) {
            String empty = buffer.toString();
            writePref(AppContextHolder.getContext(), "profile_enable_subtype", "key_mixed_input_family", empty);
        } else {
            Iterator<Map.Entry<String, String>> iterator = mixedInputFamilies.entrySet().iterator();

            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                String mode = entry.getKey();
                String family = entry.getValue();
                buffer.append(mode + ":" + family + ":" + mixedInputValues.get(family));
                if (iterator.hasNext()) {
                    buffer.append(",");
                }
            }

            String joined = buffer.toString();
            writePref(AppContextHolder.getContext(), "profile_enable_subtype", "key_mixed_input_family", joined);
        }
    }

    /**
     * True only when the feature is on, the subtype's mode has a family, and the subtype's tag is
     * in that family and also in enabledSubtypes. A null argument is replaced by the current
     * subtype.
     */
    public static boolean isMixedInputEnabled(@Nullable Subtype subtype) {
        if (!isMixedInputFeatureOn()) {
            return false;
        } else {
            Subtype target = subtype;
            if (subtype == null) {
                target = getCurrentSubtype();
            }

            String family = mixedInputFamilies.get(target.getMode());
            if (TextUtils.isEmpty(family)) {
                return false;
            } else {
                String[] members = family.split("\\|");
                String[] items = members;
                int count = members.length;

                for (int index = 0; index < count; ++index) {
                    String member = items[index];
                    if (target.getLocaleTag().equals(member) && enabledSubtypes.contains(member)) {
                        return true;
                    }
                }

                return false;
            }
        }
    }

    /**
     * When CommonApplication.supported is true the flag is read once and cached until
     * loadMixedInputFlag; otherwise it is re-read on every call.
     */
    public static boolean isMixedInputFeatureOn() {
        if (CommonApplication.supported) {
            if (mixedInputCache == null) {
                mixedInputCache = UserPreference.getBoolean(AppContextHolder.getContext(), "key_language_mixed_input", false);
            }

            return mixedInputCache;
        } else {
            return UserPreference.getBoolean(AppContextHolder.getContext(), "key_language_mixed_input", false);
        }
    }

    public static String getCurrentMixedFamily() {
        return getMixedInputFamily(getCurrentSubtype());
    }

    /**
     * The locale tags mixed with the current subtype, e.g. {"en_US", "hi"} for family "en_US|hi",
     * or null when mixed input is off for it.
     */
    public static String[] getCurrentMixedInputs() {
        String family = getCurrentMixedFamily();
        return TextUtils.isEmpty(family) ? null : family.split("\\|");
    }

    /**
     * Null unless isMixedInputEnabled holds; the family is looked up by the subtype's mode.
     */
    public static String getMixedInputFamily(Subtype subtype) {
        if (!isMixedInputEnabled(subtype)) {
            return null;
        } else {
            String mode = subtype.getMode();
            return mixedInputFamilies.size() != 0 && !TextUtils.isEmpty(mode) ? mixedInputFamilies.get(mode) : null;
        }
    }

    /**
     * Null when there are no families, the mode is empty, or the mode has no family.
     */
    public static String[] getMixedInputLayouts(String mode) {
        if (mixedInputFamilies.size() != 0 && !TextUtils.isEmpty(mode)) {
            String family = mixedInputFamilies.get(mode);
            if (TextUtils.isEmpty(family)) {
                return null;
            } else {
                return family.split("\\|");
            }
        } else {
            return null;
        }
    }

    /**
     * Two-step lookup: the group id gives the family string, and the family string gives the
     * stored value.
     */
    public static String getMixedInputValue(SubtypeGroup group) {
        if (mixedInputFamilies.size() != 0 && group != null && !TextUtils.isEmpty(group.getGroupId())) {
            String family = mixedInputFamilies.get(group.getGroupId());
            return mixedInputValues.get(family);
        } else {
            return null;
        }
    }

    /**
     * Builds a label from the languages of the family's tags. "en_US|hi|pt-BR" gives "EN·HI·PT",
     * and "en_US|en_GB" gives "EN" because the LinkedHashSet drops repeats while keeping
     * first-seen order. Subtypes without a family use getLayoutName.
     */
    public static String getMixedInputDisplayName(@Nullable Subtype subtype) {
        Subtype target = subtype;
        if (subtype == null) {
            target = getCurrentSubtype();
        }

        if (!isMixedInputEnabled(target)) {
            return getLayoutName(target);
        } else {
            String family = mixedInputFamilies.get(target.getMode());
            if (TextUtils.isEmpty(family)) {
                return getLayoutName(target);
            } else {
                String[] members = family.split("\\|");
                Set<String> languages = new LinkedHashSet<>();
                String[] items = members;
                int count = members.length;

                // keeps only the language part of each locale tag
                for (int index = 0; index < count; ++index) {
                    String member = items[index];
                    // The text before '_' is taken first and then cut again at '-', so
                    // "zh-Hant_TW" gives "zh".
                    int underscoreIndex = member.indexOf('_');
                    if (underscoreIndex == -1) {
                        int dashIndex = member.indexOf('-');
                        if (dashIndex == -1) {
                            languages.add(member);
                        } else {
                            languages.add(member.substring(0, dashIndex));
                        }
                    } else {
                        String prefix = member.substring(0, underscoreIndex);
                        int dashIndex = prefix.indexOf('-');
                        if (dashIndex == -1) {
                            languages.add(prefix);
                        } else {
                            languages.add(prefix.substring(0, dashIndex));
                        }
                    }
                }

                StringBuilder builder = new StringBuilder();
                Iterator iterator = languages.iterator();

                while (iterator.hasNext()) {
                    String language = (String) iterator.next();
                    builder.append(language);
                    builder.append('·');
                }

                // Removes the separator appended after the last language.
                builder.deleteCharAt(builder.length() - 1);
                return builder.toString().toUpperCase(Locale.ENGLISH);
            }
        }
    }

    /**
     * Uses the last entry of the active list when CommonApplication.supported is true, otherwise
     * the stored current-subtype name. Both paths fall back to the default subtype, so the result
     * is never null.
     */
    public static Subtype getCurrentSubtype() {
        Subtype subtype;
        if (CommonApplication.supported) {
            List<String> tempList = getActiveList();
            subtype = tempList.size() > 0
                    ? SubtypeManager.getSubtype(tempList.get(tempList.size() - 1))
                    : null;
        } else {
            subtype = getSubtype(SubtypeManager.getCurrentSubtypeName());
        }

        if (subtype == null) {
            subtype = defaultSubtype;
        }

        return subtype;
    }

    /**
     * The empty-string default gives a null subtype in getCurrentSubtype, which then falls back to
     * the default.
     */
    public static String getCurrentSubtypeName() {
        if (CommonApplication.supported) {
            if (currentSubtypeCache == null) {
                currentSubtypeCache = UserPreference.getString(AppContextHolder.getContext(), "key_current_subtype", "");
            }
            return currentSubtypeCache;
        }
        return UserPreference.getString(AppContextHolder.getContext(), "key_current_subtype", "");
    }

    public static String getSystemLanguage() {
        String lang = Locale.getDefault().getLanguage();
        // Maps "id" back to "in" on these SDK levels, the reverse of the display-name keys; "he"
        // is left as reported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            if ("id".equals(lang)) {
                lang = "in";
            }
        }

        return lang;
    }

    /**
     * moveToEnd appends the system locale's subtype to the active list, making it current, and the
     * tag is also recorded as downloaded. Nothing happens when the locale has no subtype.
     */
    public static void initFromLocale() {
        Subtype subtype = getSubtypeForLocale(LocaleUtils.normalize(Locale.getDefault()));
        if (subtype != null) {
            moveToEnd(subtype);
            addDownloaded(subtype.getLocaleTag());
        }
    }

    /**
     * Groups enabled subtypes by mode, walking from the current (last) one backwards so each group
     * receives its most recent subtype first. Modes equal to "unknown" are skipped. Returns an
     * empty list when the feature is off.
     */
    public static List<SubtypeGroup> getGroups() {
        if (isMixedInputFeatureOn()) {
            List<Subtype> subtypes = getEnabledSubtypes();
            Map<String, SubtypeGroup> groupsByMode = new LinkedHashMap<>();
            for (int i = subtypes.size() - 1; i >= 0; i--) {
                Subtype subtype = subtypes.get(i);
                String mode = subtype.getMode();
                if (!mode.equals("unknown")) {
                    SubtypeGroup group = groupsByMode.get(mode);
                    if (group == null) {
                        group = new SubtypeGroup(mode);
                        groupsByMode.put(mode, group);
                    }
                    group.addSubtype(subtype);
                }
            }

            List<SubtypeGroup> groups = new ArrayList<>(groupsByMode.values());
            // Walking backwards lets remove(i) run without shifting the entries still to be
            // visited.
            for (int i = groups.size() - 1; i >= 0; --i) {
                SubtypeGroup group = groups.get(i);
                // A one-subtype group loses any stored family. A new multi-subtype group is
                // reported before storing, while a known one first adopts the stored order and
                // value through updateSubtypes; both are then stored again.
                if (!group.hasMultipleSubtypes()) {
                    removeMixedInput(group.getGroupId());
                    groups.remove(i);
                } else {
                    String[] layouts = getMixedInputLayouts(group.getGroupId());
                    if (layouts == null) {
                        saveMixedInputFamily(group);
                    } else {
                        String value = getMixedInputValue(group);
                        group.updateSubtypes(layouts, value);
                    }
                    storeMixedInputFamily(group);
                }
            }

            // The tip is shown at most once, because the flag is set to false right after showing
            // it.
            if (FeatureFlags.isEnabled() && groups.size() > 0 && MainProcessPrefs.getBoolean(AppContextHolder.getContext(), "key_first_time_open_mixed_input", true)) {
                ToastHelper.getInstance().showResource(R.string.settings_mixed_input_tips);
                MainProcessPrefs.putBoolean(AppContextHolder.getContext(), "key_first_time_open_mixed_input", false);
            }

            return groups;
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Requires a real mode and at least two primary keys. For {"en_US", "hi"} it maps the mode to
     * "en_US|hi" and "en_US|hi" to the group's display name, then persists all families.
     */
    public static void storeMixedInputFamily(SubtypeGroup group) {
        if (group != null && !TextUtils.isEmpty(group.getGroupId()) && !"unknown".equals(group.getGroupId()) && group.getPrimaryKeys().length >= 2) {
            String[] keys = group.getPrimaryKeys();
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < keys.length; i++) {
                builder.append(keys[i]);
                if (i != keys.length - 1) {
                    builder.append("|");
                }
            }
            mixedInputFamilies.put(group.getGroupId(), builder.toString());
            mixedInputValues.put(builder.toString(), group.getDisplayName());
            saveMixedInputFamilies();
        }
    }

    /**
     * Copies the enabled list into the queue, so later rotations act on the copy and
     * enabledSubtypes stays unchanged until selectSubtype.
     */
    public static void resetTempQueue() {
        List<String> list = tempSubtypeQueue;
        list.clear();
        list.addAll(enabledSubtypes);
    }

    /**
     * The backend depends on AppStateUtils.canUseLocalPreferences: local SharedPreferences, or
     * MultiPreferenceCache when that is false.
     */
    private static String readPref(@NonNull Context context, String name, String key, String defaultValue) {
        if (AppStateUtils.canUseLocalPreferences()) {
            return context.getSharedPreferences(name, Context.MODE_PRIVATE).getString(key, defaultValue);
        } else {
            return MultiPreferenceCache.getString(context, name, key, defaultValue);
        }
    }

    private static void writePref(@NonNull Context context, String name, String key, String value) {
        if (AppStateUtils.canUseLocalPreferences()) {
            context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().putString(key, value).apply();
        } else {
            MultiPreferenceCache.putString(context, name, key, value);
        }
    }

    /**
     * Emptying the queue first makes moveToEnd and the save act on the temporary list or
     * enabledSubtypes again.
     */
    public static void selectSubtype(Subtype subtype) {
        tempSubtypeQueue.clear();
        moveToEnd(subtype);
        saveEnabledSubtypes();
    }

    /**
     * Saves even when the mode had no family, rewriting the stored value from the current maps.
     */
    public static void removeMixedInput(String mode) {
        String family = mixedInputFamilies.remove(mode);
        if (family != null) {
            mixedInputValues.remove(family);
        }
        saveMixedInputFamilies();
    }

    /**
     * Appends to the queue, making the new entry current there; repeated calls can list the same
     * value more than once.
     */
    public static void addTempLayout(String localeTag, String layout) {
        List<String> list = tempSubtypeQueue;
        list.add(layout);
        saveEnabledSubtypes();
    }

    // Rewrites stored locale tags from "in"/"iw" to "id"/"he".
    private static void migratePref(String key) {
        // A null or empty stored value, or an unrecognised key, leaves migrated empty, and the
        // check below then skips the write.
        String stored = readPref(AppContextHolder.getContext(), "profile_enable_subtype", key, null);
        String migrated = "";

        switch (key) {
            case "key_downloaded_subtype":
                migrated = migrateSubtypeList(stored);
                break;
            case "key_enable_subtype":
                migrated = migrateSubtypeList(stored);
                break;
            case "key_subtype_enable_layout":
                migrated = migrateLayoutValue(stored);
                break;
            case "key_mixed_input_family":
                migrated = migrateMixedInputValue(stored);
                break;
        }

        if (!TextUtils.isEmpty(migrated)) {
            writePref(AppContextHolder.getContext(), "profile_enable_subtype", key, migrated);
        }
    }

    /**
     * Only whole entries are rewritten: "en_US,in,iw" becomes "en_US,id,he", while "in_ID" is left
     * as it is.
     */
    private static String migrateSubtypeList(String value) {
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(value)) {
            String[] items = value.split(",");

            for (int i = 0; i < items.length; ++i) {
                if (TextUtils.equals("in", items[i])) {
                    builder.append("id");
                } else if (TextUtils.equals("iw", items[i])) {
                    builder.append("he");
                } else {
                    builder.append(items[i]);
                }

                if (i != items.length - 1) {
                    builder.append(",");
                }
            }
        }

        return builder.toString();
    }

    /**
     * Each entry must have the form tag:layout. "in:qwerty,fr:azerty" becomes
     * "id:qwerty,fr:azerty".
     */
    private static String migrateLayoutValue(String value) {
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(value)) {
            String[] items = value.split(",");

            for (int i = 0; i < items.length; ++i) {
                String[] parts = items[i].split(":");
                String localeTag = parts[0];
                String layout = parts[1];
                if (TextUtils.equals("in", localeTag)) {
                    builder.append("id:" + layout);
                } else if (TextUtils.equals("iw", localeTag)) {
                    builder.append("he:" + layout);
                } else {
                    builder.append(localeTag + ":" + layout);
                }

                if (i != items.length - 1) {
                    builder.append(",");
                }
            }
        }

        return builder.toString();
    }

    /**
     * Parses like loadSubtypes, using the first and last ':', and drops entries without two
     * colons. "m:en_US|in:V" becomes "m:en_US|id:V".
     */
    private static String migrateMixedInputValue(String value) {
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(value)) {
            String[] items = value.split(",");

            for (int i = 0; i < items.length; ++i) {
                int firstColon = items[i].indexOf(':');
                int lastColon = items[i].lastIndexOf(':');
                if (firstColon >= 0 && firstColon + 1 <= lastColon) {
                    String mode = items[i].substring(0, firstColon);
                    String[] members = items[i].substring(firstColon + 1, lastColon).split("\\|");
                    String mixedValue = items[i].substring(lastColon + 1);
                    StringBuilder familyBuilder = new StringBuilder();

                    for (int j = 0; j < members.length; ++j) {
                        if (TextUtils.equals("in", members[j])) {
                            familyBuilder.append("id");
                        } else if (TextUtils.equals("iw", members[j])) {
                            familyBuilder.append("he");
                        } else {
                            familyBuilder.append(members[j]);
                        }

                        if (j != members.length - 1) {
                            familyBuilder.append("|");
                        }
                    }

                    builder.append(mode + ":" + familyBuilder + ":" + mixedValue);
                    if (i != items.length - 1) {
                        builder.append(",");
                    }
                }
            }
        }

        return builder.toString();
    }

    /**
     * Fills the static lists and maps from preferences once. The flag is set before any work, so
     * calls made during loading return at once.
     */
    public static void loadSubtypes() {
        if (initialized) {
            return;
        }

        initialized = true;
        KeyboardTracker.startTiming("event_parse_language_cache");
        TimeTracker.start("event_parse_language_cache", null);
        String enabledValue = readPref(AppContextHolder.getContext(), "profile_enable_subtype", "key_enable_subtype", null);

        String[] enabledArray;
        // With nothing stored, the system locale picks the default. The full locale string is
        // tried first, then the language, each preceded by "en_US" unless the language is English;
        // anything else gives "en_US" alone. A system hi_IN with only "hi" supported gives
        // "en_US,hi", and "hi" is stored as current.
        if (TextUtils.isEmpty(enabledValue)) {
            Locale locale = Locale.getDefault();
            StringBuilder builder = new StringBuilder();
            String localeString = LocaleUtils.getLocaleString(locale);
            Map<String, Subtype> subtypes = subtypeMap;
            if (subtypes.get(localeString) != null) {
                if (!englishLanguage.equals(locale.getLanguage())) {
                    builder.append("en_US");
                }

                if (builder.length() > 0) {
                    builder.append(",");
                }

                builder.append(localeString);
                AppContextHolder.init();
                UserPreference.putString(AppContextHolder.getContext(), "key_current_subtype", localeString);
            } else if (subtypes.get(locale.getLanguage()) != null) {
                if (!englishLanguage.equals(locale.getLanguage())) {
                    builder.append("en_US");
                }

                if (builder.length() > 0) {
                    builder.append(",");
                }

                builder.append(locale.getLanguage());
                UserPreference.putString(AppContextHolder.getContext(), "key_current_subtype", locale.getLanguage());
            } else {
                builder.append("en_US");
            }

            enabledValue = builder.toString();
            // The seeded default is persisted only when CommonApplication.supported is true.
            if (CommonApplication.supported) {
                writePref(AppContextHolder.getContext(), "profile_enable_subtype", "key_enable_subtype", enabledValue);
            }
        }

        // Stored values are rewritten to the new codes before parsing, and the enabled list is
        // re-read so the rewritten tags are used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM && CommonApplication.supported) {
            String[] keys = {"key_enable_subtype", "key_downloaded_subtype", "key_subtype_enable_layout", "key_mixed_input_family"};
            for (int i = 0; i < 4; i++) {
                migratePref(keys[i]);
            }
            enabledValue = readPref(AppContextHolder.getContext(), "profile_enable_subtype", "key_enable_subtype", null);
        }

        // Existing entries are not cleared here, so a repeat load after reset adds each tag once;
        // the downloaded list below is filled without this check.
        enabledArray = enabledValue.split(",");
        for (String localeTag : enabledArray) {
            if (!enabledSubtypes.contains(localeTag)) {
                enabledSubtypes.add(localeTag);
            }
        }

        String downloadedValue = readPref(AppContextHolder.getContext(), "profile_enable_subtype", "key_downloaded_subtype", null);
        // When no downloaded record exists, every enabled tag counts as downloaded and that list
        // is written.
        if (TextUtils.isEmpty(downloadedValue)) {
            Collections.addAll(downloadedSubtypes, enabledArray);
            saveDownloaded();
        } else {
            String[] downloadedArray = downloadedValue.split(",");
            Collections.addAll(downloadedSubtypes, downloadedArray);
        }

        String layoutValue = readPref(AppContextHolder.getContext(), "profile_enable_subtype", "key_subtype_enable_layout", null);
        if (!TextUtils.isEmpty(layoutValue)) {
            String[] entries = layoutValue.split(",");
            int count = entries.length;
            for (int index = 0; index < count; ++index) {
                // Each entry must have the form tag:layout; renamed layouts are replaced in memory
                // but not written back here.
                String[] parts = entries[index].split(":");
                String layout;
                if (layoutSetUpdates.containsKey(parts[1])) {
                    layout = layoutSetUpdates.get(parts[1]);
                } else {
                    layout = parts[1];
                }

                activeLayouts.put(parts[0], layout);
            }
        }

        String familyValue = readPref(AppContextHolder.getContext(), "profile_enable_subtype", "key_mixed_input_family", null);
        if (!TextUtils.isEmpty(familyValue)) {
            String[] entries = familyValue.split(",");
            int count = entries.length;

            for (int index = 0; index < count; ++index) {
                String entry = entries[index];
                // Entries split on the first and last ':', so "m:en_US|hi:V" gives mode "m",
                // family "en_US|hi" and value "V"; entries without two colons are skipped.
                int firstColon = entry.indexOf(':');
                int lastColon = entry.lastIndexOf(':');
                if (firstColon >= 0 && firstColon + 1 <= lastColon) {
                    String mode = entry.substring(0, firstColon);
                    String family = entry.substring(firstColon + 1, lastColon);
                    String mixedValue = entry.substring(lastColon + 1);
                    mixedInputFamilies.put(mode, family);
                    mixedInputValues.put(family, mixedValue);
                }
            }
        }

        TimeTracker.stop("event_parse_language_cache", null);
        KeyboardTracker.endTiming("event_parse_language_cache");
    }

    /**
     * Clears only the layouts, enabled list, downloaded list and queue before reloading from prefs.
     */
    public static void reset() {
        // The mixed-input maps and tempSubtypeList are kept, so the reload's put calls overwrite
        // stored modes while other entries remain.
        initialized = false;
        activeLayouts.clear();
        enabledSubtypes.clear();
        downloadedSubtypes.clear();
        tempSubtypeQueue.clear();
        loadSubtypes();
    }

    /**
     * Refreshes the cache that isMixedInputFeatureOn uses.
     */
    public static void loadMixedInputFlag() {
        mixedInputCache = UserPreference.getBoolean(AppContextHolder.getContext(), "key_language_mixed_input", false);
    }

    public static void loadCurrentSubtype() {
        currentSubtypeCache = UserPreference.getString(AppContextHolder.getContext(), "key_current_subtype", "");
    }

    /**
     * True when the current subtype's dictionary directory name appears in the resource list and
     * the current subtype has no mixed family.
     */
    public static boolean isEtDictionaryNeeded() {

        if (dictEtList == null) {
            dictEtList = AppContextHolder.getContext().getResources().getStringArray(R.array.dict_support_et_list);
        }

        String localeTag = getCurrentSubtype().getLocaleTag();
        if (TextUtils.isEmpty(localeTag))
            return false;
        String langCountry = DictionaryUtils.getDictDirName(localeTag);
        if (!TextUtils.isEmpty(langCountry)) {
            for (int i = 0; i < dictEtList.length; i++) {
                if (TextUtils.equals(dictEtList[i], langCountry) && TextUtils.isEmpty(getCurrentMixedFamily()))
                    return true;
            }
        }
        return false;
    }

    /**
     * Uses the stored current-subtype name, or the current subtype's tag when that name is empty.
     * The result is true only for en_US, en_GB or en_IN when that tag has no mixed family.
     */
    public static boolean isDefaultLocaleSupported() {
        String localeTag = getCurrentSubtypeName();
        if (TextUtils.isEmpty(localeTag)) {
            Subtype subtype = getCurrentSubtype();
            localeTag = subtype.getLocaleTag();
        }
        return supportedLocales.contains(localeTag) && TextUtils.isEmpty(getMixedInputFamily(getSubtype(localeTag)));
    }
}
