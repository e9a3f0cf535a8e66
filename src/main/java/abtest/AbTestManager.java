/*
 * Reads one A/B test name and group from user preferences and answers feature questions by
 * comparing that pair with fixed strings. The first getInstance call builds the single instance
 * through the holder class. Its constructor loads the pair and, for the number-row test, writes
 * the number-row and symbol-hint settings. Every query falls back to its default when the name or
 * group does not match.
 */
package abtest;

import android.text.TextUtils;

import util.Logger;

import app3.CommonApplication;

import app.util2.PhoneBrandUtils;

import prefs.UserPreference;

import app.debug2.DebugSettings;

public class AbTestManager {
    private static final String TAG = "AbTestMananger";

    /**
     * Shared by all queries and null until loadGroup runs in the constructor; a missing preference
     * reads as "default", so neither field stays null after that.
     */
    private static String abName;
    private static String abGroup;

    /**
     * The holder class is initialized on the first call, so the constructor and its preference
     * reads run once, and the language's class-initialization locking covers concurrent first
     * calls.
     */
    public static AbTestManager getInstance() {
        return InstanceHolder.getHolderInstance();
    }

    private void applyNumberRowSetting(){
        Logger.debugTag(TAG,"genNumberRowGroup");
        // Only the "numberRow" test changes settings; any group other than "close" or "open"
        // leaves both flags as they are.
        if (!"numberRow".equals(abName)) {
            return;
        }
        if ("close".equals(abGroup)) {
            NumberSymbolAbPolicy.setNumberRowEnabled(CommonApplication.requireApplication(), false);
            NumberSymbolAbPolicy.setSymbolHintEnabled(CommonApplication.requireApplication(), false);
        }else if ("open".equals(abGroup)) {
            NumberSymbolAbPolicy.setNumberRowEnabled(CommonApplication.requireApplication(), true);
            NumberSymbolAbPolicy.setSymbolHintEnabled(CommonApplication.requireApplication(), true);
        }
    }

    private void loadGroup() {
        // Returns early once a group is held, so a repeat call neither rereads preferences nor
        // reapplies the number-row settings.
        if (!TextUtils.isEmpty(abGroup)) {
            return;
        }
        abGroup = UserPreference.getString(CommonApplication.requireApplication(), "key_abtest_group", "default");
        abName = UserPreference.getString(CommonApplication.requireApplication(), "key_abtest_name", "default");
        // An absent key also reads as "default", so this writes the key back and it exists
        // afterwards.
        if ("default".equals(abGroup)) {
            UserPreference.putString(CommonApplication.requireApplication(), "key_abtest_group", abGroup);
        }
        if ("default".equals(abName)) {
            UserPreference.putString(CommonApplication.requireApplication(), "key_abtest_name", abName);
        }
        Logger.debugTag(TAG, "initGroup:" + abName + "\t" + abGroup);
        // Runs last because it reads both fields set just above.
        applyNumberRowSetting();
    }

    /**
     * 获取显示系统emoji的分组
     *
     * @return default / emojione / system
     */
    public String getSystemEmojiStyle() {
        // The log string is built only when logging is on.
        if(Logger.enabled) {
            Logger.debugTag(TAG, "systemEmojiStyle sName " + abName + ";sGroup " + abGroup);
        }
        // TextUtils.equals accepts null on either side; name "systemEmojiStyle" with group "A"
        // falls through to "default".
        if (TextUtils.equals("systemEmojiStyle", abName)) {
            if (TextUtils.equals("system", abGroup)) {
                return "system";
            } else if (TextUtils.equals("emojione", abGroup)) {
                return "emojione";
            }
        }
        return "default";
    }


    /**
     * Builds a new array on each call. Group "B" of "keyboardHeight" takes priority over the brand
     * switch check; the other two arrays differ only in their first value.
     */
    public float[] getPortKeyboardHeightRatios() {
        Logger.debugTag(TAG, "getPortKeyboardHeight");
        if ("keyboardHeight".equals(abName) && "B".equals(abGroup)) {
            return new float[]{0.661323f, 0.774969f, 0.552792f, 0.113925f};
        } else {
            if (PhoneBrandUtils.isNewKeyboardSwitchEnabled(CommonApplication.requireApplication())) {
                return new float[]{0.69074f, 0.8333f, 0.5944f, 0.1225f};
            } else {
                return new float[]{0.7111f, 0.8333f, 0.5944f, 0.1225f};
            }
        }
    }


    public boolean isClipboardSwitchEnabled() {
        Logger.debugTag(TAG, "clipboardSwitch sName " + abName + ";sGroup " + abGroup);
        // Only the pair "clipboardSwitch"/"A" gives true; the "default" fallbacks give false.
        return "clipboardSwitch".equals(abName) && "A".equals(abGroup);
    }

    /**
     * 动态高度的ab测试，检查是否属于动态选择高度的人群
     */
    public boolean isDynamicHeight() {
        Logger.debugTag(TAG, "dynamicHeight");
        return "dynamicHeight".equals(abName) && "yes".equals(abGroup);
    }


    /**
     * Defaults to true: only name "emojiStyle" with group "system" returns false, and group "one"
     * or any other group returns true.
     */
    public boolean isNewEmojiStyle() {
        if ("emojiStyle".equals(abName)) {
            if ("one".equals(abGroup)) {
                return true;
            } else if ("system".equals(abGroup)) {
                return false;
            }
        }
        return true;
    }




    /**
     * 第一行输入emoji
     * @return boolean
     */
    public boolean isFirstLineEmoji(){
        Logger.debugTag(TAG,"isFirstLineEmoji");
        return "numberOrEmoji".equals(abName) && "emoji".equals(abGroup);
    }


    public boolean isSamsungStyle(){
        Logger.debugTag(TAG,"isSamSungStyle sName "+abName+";sGroup "+abGroup);
        return "samsungStyle".equals(abName) && "A".equals(abGroup);
    }


    public boolean isSearchOut() {
        Logger.debugTag(TAG, "searchout");
        // With logging on, a non-null debug override decides the result ahead of the test group;
        // null means no override.
        if ( Logger.enabled && DebugSettings.isSearchOut() != null) {
            return DebugSettings.isSearchOut() ;
        }
        return "toolbarSearchOut".equals(abName) && "search_out".equals(abGroup);
    }

    /**
     * 简洁词典开关，目前总是返回 true
     */
    public boolean isSuperMiniDic() {
        if (TextUtils.equals("superMiniDic", abName)) {
            TextUtils.equals("on", abGroup);
        }
        return true;
    }

    /**
     * Private, so the only instance comes from InstanceHolder, and loading the group is part of
     * construction.
     */
    private AbTestManager() {
        loadGroup();
    }
    private static class InstanceHolder {
        private static final AbTestManager INSTANCE = new AbTestManager();

        static AbTestManager getHolderInstance() {
            return INSTANCE;
        }
    }

}
