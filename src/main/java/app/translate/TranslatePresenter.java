package app.translate;

import androidx.annotation.NonNull;

/**
 * 翻译功能实体类，可进行不同翻译结果展示
 * 1. 首先展示正在翻译中
 * 2。 获取翻译结果，展示翻译结果
 * 3. 输出翻译结果
 *
 * @see TranslateView
 */
public interface TranslatePresenter {

    /**
     * 翻译展示内容
     *
     * @param data 待翻译内容
     */
    void translate(@NonNull String data);

    /**
     * 更改翻译选项
     *
     * @param src
     * @param dst
     */
    void setLanguages(@NonNull String src, @NonNull String dst);

    /**
     * Opens the panel for choosing the source and target languages.
     */
    void openTranslatePanel();

    /**
     * 上屏
     *
     * @param text
     */
    void commitText(CharSequence text);

    /**
     * 结束翻译
     */
    void finishTranslate(boolean repairUi);

    /**
     * In TranslateManager this reports a request in flight, not an open translation session.
     */
    boolean isTranslating();

    void showSourceLanguage(String src);
}
