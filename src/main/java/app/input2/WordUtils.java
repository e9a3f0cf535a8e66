/*
 * Word checks used to pick a shift state and to decide whether typed text may be committed.
 * isValidWord and isEligibleForCommit both delegate dot handling to isValidWithDots, which applies
 * its rules only when dot words are enabled in settings and the locale language is not one of the
 * listed "-abc" codes; in every other case it accepts the word.
 */
package app.input2;

import android.text.TextUtils;

import com.android.inputmethod.latin.utils.StringUtils;

import app.subs.SubRegistry;
import settings.InputSettings;

public class WordUtils {

    /**
     * Returns editorStyle itself for styles 1 and 2 when autoCapitalize is 0, and 0 otherwise; for
     * example (2, 0) gives 2 and (2, 1) gives 0.
     */
    public static int getShiftState(int editorStyle, int autoCapitalize) {
        int flags = 0;
        if (autoCapitalize == 0) {
            switch (editorStyle) {
                case 2: {
                    flags = 2;
                    break;
                }
                case 1: {
                    flags = 1;
                    break;
                }
            }
        }
        return flags;
    }

    /**
     * Null or empty counts as valid. Otherwise a word that fails isValidWithDots or ends in '.' is
     * invalid, so "a.b" passes but "ab." fails even with dot words turned off.
     */
    public static boolean isValidWord(InputSettings settings, String word) {
        boolean valid = true;
        if (!TextUtils.isEmpty(word)) {
            if(isValidWithDots(settings, word, false)){
                int firstIndex = word.indexOf('.');
                int lastIndex = word.lastIndexOf('.');
                if(firstIndex == -1){
                    valid = true;
                } else {
                    if(word.length() > 0){
                        if(lastIndex == word.length() -1){
                            valid = false;
                        }
                        else{
                            valid = true;
                        }
                    }
                    else{
                        valid = true;
                    }
                }
            }
            else{
                valid = false;
            }
        }
        return valid;
    }

    public static boolean isValidWithDots(final InputSettings settings, final String word, final boolean isOriginalNumber){
        if (!TextUtils.isEmpty(word) && settings.config.dotWordsEnabled
                && !"hi-abc".equals(settings.locale.getLanguage())
                && !"mr-abc".equals(settings.locale.getLanguage())
                && !"bn-abc".equals(settings.locale.getLanguage())
                && !"ta-abc".equals(settings.locale.getLanguage())
                && !"te-abc".equals(settings.locale.getLanguage())
                && !"ur-abc".equals(settings.locale.getLanguage())
                && !"gu-abc".equals(settings.locale.getLanguage())
                && !"kn-abc".equals(settings.locale.getLanguage())
                && !"ml-abc".equals(settings.locale.getLanguage())) {
            boolean haveLetter = false;
            int firstIndex = word.indexOf('.');
            int lastIndex = word.lastIndexOf('.');
            if(firstIndex == -1){
                return true;
            } else {
                // When the word is flagged as a number, exactly one dot rejects it.
                if(isOriginalNumber && firstIndex == lastIndex){
                    return false;
                }
                // A letter or digit between the first and last dot rejects the word: "a.b.c" fails
                // at 'b', while "a..b" and "a.b" pass. A single dot in last place, as in "ab.",
                // also fails, unless the word is just ".".
                for(int i = firstIndex;i<lastIndex;i++){
                    if(Character.isLetter(word.charAt(i))
                            || Character.isDigit(word.charAt(i))){
                        haveLetter = true;
                        break;
                    }
                }
                if(word.length() <= 1){
                    return true;
                }
                if(firstIndex == word.length() -1 || haveLetter){
                    return false;
                }
            }
            return true;
        } else {
            return true;
        }
    }

    /**
     * Starts from isEndingChar; the dot, URL and uppercase checks can only force false, and
     * inWhole is passed to isValidWithDots as its number flag. If the text is still eligible and
     * upcasing leaves it unchanged, as with "OK", the result is the inverse of abbreviation.
     */
    public static boolean isEligibleForCommit(boolean isEndingChar, InputSettings settings, String text, boolean abbreviation, boolean inWhole, boolean immediateAccept){

        boolean eligible = isEndingChar;
        // immediateAccept skips the dot check and the isIdenticalAfterDowncase / feature 13 check, but not looksLikeUrl.
        if(!immediateAccept && !isValidWithDots(settings, text, inWhole)) {
            eligible = false;
        } else if(StringUtils.looksLikeUrl(text)){
            eligible = false;
        } else if(!immediateAccept
                && !StringUtils.isIdenticalAfterDowncase(text)
                && !SubRegistry.getInstance().getKeyboardSwitcherSub().isKeyEnabled(13)){
            eligible = false;
        } else if(eligible && StringUtils.isIdenticalAfterUpcase(text)){
            eligible = !abbreviation;
        }
        return eligible;
    }
}
