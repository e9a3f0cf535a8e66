/*
 * Display side of translation: the presenter pushes text, loading, results, error codes, languages
 * and dismissal here.
 */
package app.translate;

public interface TranslateView {

    void showSourceText(String text);

    void showLoading();

    void showResult(String text);

    void showErrorCode(int code);

    void showLanguages(String src, String to, String localeCode);

    void dismiss();

    void setPresenter(TranslatePresenter presenter);
}
