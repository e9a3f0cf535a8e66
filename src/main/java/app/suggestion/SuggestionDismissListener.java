/*
 * One-method callback through which a suggestion list reports that it was dismissed.
 */
package app.suggestion;

public interface SuggestionDismissListener {
    void onDismiss();
}
