/*
 * Implements ImeStateSource by forwarding each call to a static helper: feature availability,
 * dynamic mode from the store settings, keyboard sizes, fuzzy-key settings, statistics upload, and
 * key creation through ImeKeyCreator. The class has no fields, so no state is shared between
 * calls.
 */
package zenritix;

import android.content.Context;

import util.InputContextChecker;

import com.android.inputmethod.keyboard.Key;
import com.baidu.simeji.App;
import com.baidu.simeji.common.statistic.StatisticHelper;
import com.baidu.simeji.dictionary.engine.FuzzyKey;
import com.baidu.simeji.inputview.KeyboardSizeManager;

import app.keyboard.action.FuzzyKeySettings;
import imeapi.ImeStateSource;

public class ImeStateProvider implements ImeStateSource {

  @Override
  public boolean isInputAvailable() {
    return InputContextChecker.isFeatureAvailable();
  }

  @Override
  public boolean isDynamicMode() {
    // Reads the same store flag that ImeKeyCreator passes to setDynamicMode, so the two agree.
    return App.requireInstance().getVersionInfo().store.getEnabled();
  }

  @Override
  public int getSizedInputHeight(Context context) {
    return KeyboardSizeManager.getSizedInputHeight(context);
  }

  @Override
  public void setFuzzyKeys(boolean dynamicModeEnabled, FuzzyKey[] keys) {
    // The enabled flag is written before the keys.
    FuzzyKeySettings.setEnabled(dynamicModeEnabled);
    FuzzyKeySettings.setKeys(keys);
  }

  @Override
  public void uploadUU(int uuValue) {
    StatisticHelper.uploadUU(uuValue);
  }

  @Override
  public int getTotalKeyboardHeight(Context context) {
    return KeyboardSizeManager.getTotalKeyboardHeight(context);
  }

  @Override
  public int getKeyboardWidth(Context context) {
    return KeyboardSizeManager.getLastKeyboardWidth(context);
  }

  @Override
  public int getScaledKeyboardHeight(Context context) {
    // Returns the scaled main keyboard height, unlike getTotalKeyboardHeight and
    // getSizedInputHeight, which ask KeyboardSizeManager for other heights.
    return KeyboardSizeManager.getScaledMainKeyboardHeight(context);
  }

  @Override
  public Key[] createKeys() {
    // Uses the application instance as the Context for building the keys.
    return ImeKeyCreator.createKeyboardKeys(App.requireInstance());
  }
}
