package imeapi;

import android.content.Context;

import com.android.inputmethod.keyboard.Key;
import com.baidu.simeji.dictionary.engine.FuzzyKey;

/**
 * The keyboard's state and sizes as the app component reads them (ImeStateProvider answers).
 */
public interface ImeStateSource {
    boolean isInputAvailable();

    boolean isDynamicMode();

    int getSizedInputHeight(Context context);

    void setFuzzyKeys(boolean dynamicModeEnabled, FuzzyKey[] keys);

    void uploadUU(int uuValue);

    int getTotalKeyboardHeight(Context context);

    int getKeyboardWidth(Context context);

    int getScaledKeyboardHeight(Context context);

    Key[] createKeys();
}
