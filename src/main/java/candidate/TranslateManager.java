/*
 * Process-wide singleton implementing EmojiTranslateSub: it reports whether the feature is active,
 * normalizes typed text, and answers fixed lookups on characters and package names. It also holds
 * mutable state for other code to read: the enabled flag that setActive writes, a hint, the last
 * normalized text, a current candidate and a list of candidate items. reset clears only the list
 * and the current candidate.
 */
package candidate;

import android.text.TextUtils;

import util.Logger;

import com.baidu.simeji.App;
import com.facemoji.lite.indian.R;

import app.subs.EmojiTranslateSub;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Pattern;

public class TranslateManager implements EmojiTranslateSub {
    private static final String TAG = "b";
    private static TranslateManager instance;
    /**
     * Matches exactly one whitespace character, so a run of spaces splits into empty strings that
     * rejoin as the same run.
     */
    private static final Pattern SPACE_PATTERN = Pattern.compile("\\s{1}");
    /**
     * Volatile so that a set or clear on one thread is seen by readers on another.
     */
    private volatile CandidateItem current;
    private ArrayList<CandidateItem> listeners = new ArrayList<>();
    // disable by defualt
    public boolean enabled;
    public String hint;
    public String translatedText;

    private TranslateManager() {
    }

    public static TranslateManager getInstance() {
        if (instance == null) {
            synchronized (TranslateManager.class) {
                if (instance == null) {
                    instance = new TranslateManager();
                }
            }
        }
        return instance;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Keeps at most the last 20 words, rejoins them with single spaces, adds back the original
     * trailing spaces and stores the result in translatedText. Example: for "a b  " there are 2
     * trailing spaces; split drops trailing empty strings and gives [a, b], joined as "a b", then
     * padded back to "a b  ".
     */
    @Override
    public String translate(CharSequence ori, boolean emoji) {
        Logger.debugTag(TAG, "subTranslateWord, ori : " + ori);
        if (TextUtils.isEmpty(ori)) {
            // Null or empty input returns an empty string and leaves translatedText unchanged.
            return "";
        }
        StringBuilder builder = new StringBuilder(ori);
        int count = countTrailingSpaces(builder.toString());
        String[] words = SPACE_PATTERN.split(builder.toString());
        if (words.length > 20) {
            // With 25 words, indices 5 through 24 are kept.
            words = Arrays.copyOfRange(words, words.length - 20, words.length);
        }
        builder.setLength(0);
        for (int i = 0; i < words.length; ++i) {
            builder.append(words[i]);
            if (i + 1 < words.length) {
                builder.append(" ");
            }
        }
        for (int i = 0; i < count; ++i) {
            builder.append(" ");
        }
        Logger.debugTag(TAG, "dst text : " + builder.toString());
        translatedText = builder.toString();
        return builder.toString();
    }

    @Override
    public boolean isEmojiCode(int code) {
        // Only '!', '.' and '?' count; every other code returns false.
        switch (code) {
            case '!':
            case '.':
            case '?':
                return true;
        }
        return false;
    }

    @Override
    public boolean isTranslatable(String editorInfoPackageName) {
        // Exact, case-sensitive match against a fixed list of package names; the name must not be
        // null, because a switch on a null String throws NullPointerException.
        switch (editorInfoPackageName) {
            case "com.facemoji.lite.indian":
            case "jp.naver.line.android":
            case "com.whatsapp":
            case "com.gbwhatsapp":
            case "com.facebook.orca":
            case "com.facebook.katana":
            case "com.viber.voip":
            case "org.telegram.messenger":
            case "com.android.vending":
            case "com.samsung.android.messaging":
            case "com.verizon.messaging.vzmsgs":
            case "com.skype.raider":
            case "kik.android":
                return true;
        }
        return false;
    }

    @Override
    public boolean isSameEmoji(String className, String str) {
        // True only when the class name equals the one listed package string and the text equals
        // the hint string resource.
        return TextUtils.equals("com.instagram.android", className) && TextUtils.equals(App.requireInstance().getString(R.string.instagram_hint_text), str);
    }

    @Override
    public void setActive(boolean active) {
        enabled = active;
    }

    @Override
    public void reset() {
        // enabled, hint and translatedText are left untouched.
        clearListeners();
        clearCurrent();
    }

    public void addListener(CandidateItem tvDst) {
        if (null != listeners) {
            listeners.add(tvDst);
        }
    }

    public void clearCurrent() {
        if (null != current) {
            current = null;
        }
    }

    public void clearListeners() {
        if (null != listeners && listeners.size() > 0) {
            listeners.clear();
        }
    }

    public void clearHint() {
        if (!TextUtils.isEmpty(hint)) {
            hint = null;
        }
    }

    public CandidateItem getCurrent() {
        return current;
    }

    public ArrayList<CandidateItem> getListeners() {
        return listeners;
    }

    /**
     * Counts only ' ' characters from the end and stops at the first other character, so "ab  "
     * gives 2 and "   " gives 3.
     */
    public int countTrailingSpaces(CharSequence text) {
        if (null == text) {
            return 0;
        }
        int count = 0;
        for (int i = 0, len = text.length(); i < len; ++i) {
            // from last char
            char c = text.charAt(len - i - 1);
            if (' ' != c) {
                break;
            } else {
                ++count;
            }
        }
        return count;
    }

    public boolean hasCurrent() {
        // A current item whose text is null or empty counts as absent.
        return null != current && !TextUtils.isEmpty(current.getText());
    }

    public void setCurrent(CandidateItem current) {
        this.current = current;
    }
}
