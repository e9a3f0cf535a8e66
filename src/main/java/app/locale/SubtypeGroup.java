/*
 * Splits the keyboard subtypes of one group into at most two primary entries and any number of
 * secondary ones, keyed by locale tag in insertion order. updateSubtypes rearranges the two maps
 * so the caller's chosen keys become primary where possible, demoting the others and refilling
 * from secondary to keep two primaries. The display name, labels and layout names are derived from
 * the primary map through SubtypeManager. The name is cached, and it is cleared when the primary
 * order stops matching the chosen keys. Equality and hashing use only groupId.
 */
package app.locale;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 一组键盘子类型
 */
public class SubtypeGroup implements Serializable {

    private String groupId;

    public LinkedHashMap<String, Subtype> primarySubtypes;

    public LinkedHashMap<String, Subtype> secondarySubtypes;

    public String displayName;

    public SubtypeGroup(String groupId) {
        this.groupId = groupId;
        primarySubtypes = new LinkedHashMap<>();
        secondarySubtypes = new LinkedHashMap<>();

    }

    private boolean isPrimaryFull() {
        return primarySubtypes.size() >= 2;
    }

    /**
     * The first two distinct tags fill primary and later ones go to secondary. Once primary is
     * full, even a tag already in primary is put into secondary, so one tag can sit in both maps.
     */
    public void addSubtype(Subtype subtype) {
        if (isPrimaryFull()) {
            secondarySubtypes.put(subtype.getLocaleTag(), subtype);
        } else {
            primarySubtypes.put(subtype.getLocaleTag(), subtype);
        }
    }

    /**
     * Compares the arrays ignoring order. The XOR of hash codes is a quick reject: equal multisets
     * always fold to 0. For example, {"en","fr"} vs {"fr","en"} folds to 0 and then sorts equal.
     * Two empty arrays compare equal.
     */
    public boolean sameKeys(String[] newKeys, String[] oldKeys) {
        if (newKeys == oldKeys) {
            return true;
        }
        if (newKeys.length != oldKeys.length) {
            return false;
        }
        // Hash codes from both arrays feed one accumulator, so element position does not matter;
        // any null element throws.
        int foldedXor = 0;
        for (int i = 0; i < newKeys.length; ++i) {
            foldedXor ^= (newKeys[i].hashCode() ^ oldKeys[i].hashCode());
        }
        if (foldedXor != 0) {
            return false;
        }
        // Sorting reorders both caller arrays in place; updateSubtypes keeps an unsorted copy of
        // layoutKeys taken before this call.
        Arrays.sort(newKeys);
        Arrays.sort(oldKeys);
        return Arrays.equals(newKeys, oldKeys);
    }

    public String getGroupId() {
        return groupId;
    }

    public String getDisplayName() {
        if (TextUtils.isEmpty(displayName)) {
            // Needs at least one primary subtype: with none, reading index 0 of the empty key
            // array throws.
            displayName = SubtypeManager.getLayoutBase(primarySubtypes.get(getPrimaryKeys()[0]));
        }
        return displayName;
    }

    public String getLabelKeys() {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, Subtype> entry : primarySubtypes.entrySet()) {
            // Keys are joined with no separator, so {"en","fr"} gives "enfr".
            builder.append(entry.getKey());
        }
        return builder.toString();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        SubtypeGroup that = (SubtypeGroup) obj;
        return groupId != null ? groupId.equals(that.groupId) : that.groupId == null;
    }

    @Override
    public int hashCode() {
        return groupId != null ? groupId.hashCode() : 0;
    }

    /**
     * 找出所有布局名字
     *
     * @return 布局名字数组
     */
    public String[] getAllSubtypeNames() {
        // LinkedHashSet drops duplicate layout names across subtypes while keeping first-seen
        // order; secondary subtypes are not consulted.
        Set<String> set = new LinkedHashSet<>();
        for (Map.Entry<String, Subtype> entry : primarySubtypes.entrySet()) {
            String[] strs = SubtypeManager.getLayoutSets(entry.getValue());
            Collections.addAll(set, strs);
        }
        String[] names = new String[set.size()];
        set.toArray(names);
        return names;
    }

    public String[] getPrimaryKeys() {
        ArrayList<String> list = new ArrayList<>(primarySubtypes.keySet());
        String[] keys = new String[list.size()];
        list.toArray(keys);
        return keys;
    }

    public String getDisplayLabels() {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, Subtype> entry : primarySubtypes.entrySet()) {
            builder.append(SubtypeManager.getLayoutName(entry.getValue())).append(" | ");
        }
        // Removes the trailing " | ". For "A | B | " the last bar is at index 6, so deletion
        // starts at the space at index 5, leaving "A | B". With no primary subtypes the start
        // index is -2 and delete throws.
        builder.delete(builder.lastIndexOf("|") - 1, builder.length());
        return builder.toString();
    }

    public boolean hasMultipleSubtypes() {
        return primarySubtypes.size() >= 2;
    }

    public String[] updateSubtypes(String[] layoutKeys, String displayName) {
        String[] primaryKeysArray = new String[primarySubtypes.keySet().size()];
        new ArrayList<>(primarySubtypes.keySet()).toArray(primaryKeysArray);
        // The copy is taken before sameKeys, which may sort layoutKeys in place, so the rebuild
        // below follows the caller's order.
        String[] keysArray = Arrays.copyOf(layoutKeys, layoutKeys.length);
        // When the key sets match, primary is rebuilt from SubtypeManager in the caller's order
        // and the given display name is kept.
        if (sameKeys(layoutKeys, primaryKeysArray)) {
            primarySubtypes.clear();
            this.displayName = displayName;
            for (String key : keysArray) {
                primarySubtypes.put(key, SubtypeManager.getSubtype(key));
            }
            return getPrimaryKeys();
        }

        // Promotes each requested key that is only in secondary by appending it to primary, so
        // primary can now hold more than two entries. If sameKeys got as far as sorting,
        // layoutKeys is in sorted order from here on.
        for (int i = layoutKeys.length - 1; i >= 0; --i) {
            if (!primarySubtypes.containsKey(layoutKeys[i]) && secondarySubtypes.containsKey(layoutKeys[i])) {
                Subtype subtype = secondarySubtypes.remove(layoutKeys[i]);
                primarySubtypes.put(subtype.getLocaleTag(), subtype);
            }
        }

        // Worked case: primary {a,b}, secondary {c}, layoutKeys {c,a}. The hash fold is 99^98,
        // which is nonzero, so sameKeys returns before sorting, and c is promoted to give {a,b,c}.
        // Here c and a are taken in layoutKeys order, b is demoted, and primary ends as {c,a}.
        if (primarySubtypes.size() > 2) {
            LinkedHashMap<String, Subtype> subtypes = new LinkedHashMap<>();
            for (String key : layoutKeys) {
                if (primarySubtypes.containsKey(key)) {
                    subtypes.put(key, primarySubtypes.remove(key));
                }
            }
            // At this point primary holds only unrequested keys. Each is appended to secondary, or
            // keeps its old slot if the key is already there.
            for (String key : primarySubtypes.keySet()) {
                secondarySubtypes.put(key, primarySubtypes.get(key));
            }
            primarySubtypes.clear();
            primarySubtypes.putAll(subtypes);
            List<String> list = new ArrayList<>();
            // Refills primary up to two from the front of secondary. The moved keys are removed
            // afterwards, because removing them during this keySet iteration would throw
            // ConcurrentModificationException.
            for (String key : secondarySubtypes.keySet()) {
                if (primarySubtypes.size() < 2) {
                    primarySubtypes.put(key, secondarySubtypes.get(key));
                    list.add(key);
                }
            }
            for (String key : list) {
                secondarySubtypes.remove(key);
            }
        }

        String[] primaryKeyArray = new String[primarySubtypes.keySet().size()];
        new ArrayList<>(primarySubtypes.keySet()).toArray(primaryKeyArray);
        // The given name is kept only when primary matches layoutKeys in order; otherwise it is
        // cleared, and getDisplayName derives one again later.
        this.displayName = Arrays.equals(layoutKeys, primaryKeyArray) ? displayName : null;
        return getPrimaryKeys();
    }
}
