/*
 * Produces a compact key list for the current keyboard. It reads the editor info, prediction flag
 * and settings-key flag from the current IME, or uses defaults when there is none. It configures a
 * KeyboardLayoutSet builder from theme, size, subtype and store settings, then builds the keyboard
 * and takes its keys. Keys whose code is a defined character are kept, and each one is returned as
 * a new Key that carries only its code and center point.
 */
package zenritix;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;

import util.Logger;

import com.android.inputmethod.keyboard.Key;
import com.baidu.simeji.App;
import com.baidu.simeji.SimejiIME;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.simeji.inputview.KeyboardSizeManager;
import com.baidu.simeji.theme.ThemeManager;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import app.editor.InputAttributes;
import app.keyboard.action.KeyboardLayoutSet;
import app.locale.SubtypeManager;

public class ImeKeyCreator {

  public static Key[] createKeyboardKeys(Context context) {
    SimejiIME ime = InputViewSwitcher.getInstance().getIme();
    boolean isDynamic = false;
    // Defaults when no IME is attached: an empty EditorInfo, prediction off, and the settings key
    // allowed.
    EditorInfo currentInputEditorInfo = new EditorInfo();
    boolean predictionOn = false;
    boolean noSettingsKey = false;
    if (ime != null) {
      currentInputEditorInfo = ime.getCurrentInputEditorInfo();
      predictionOn = ime.isPredictionOn();
      InputAttributes mInputAttributes = ime.controller.getInputState();
      if (mInputAttributes != null) {
        noSettingsKey = mInputAttributes.noSettingsKey;
      }
    }

    KeyboardLayoutSet.Builder builder = new KeyboardLayoutSet.Builder(context, currentInputEditorInfo);
    // True only when the theme name equals "white" and the layout is adaptive; this value is
    // passed to setFullscreen.
    boolean lefthanded = TextUtils.equals(ThemeManager.getInstance().getCurrentThemeName(), "white") && KeyboardSizeManager.isLayoutAdaptive();
    builder.setFullscreen(lefthanded);

    isDynamic = App.requireInstance().getVersionInfo().store.getEnabled();
    builder.setScreenSize(KeyboardSizeManager.getLastKeyboardWidth(context), KeyboardSizeManager.getSizedInputHeight(context));
    builder.setSubtype(SubtypeManager.getCurrentSubtype());
    builder.setShowSpaceBar(false);
    builder.setDynamicMode(isDynamic);
    builder.setSymbolMode(true);
    builder.setVoiceInput(SubtypeManager.isMultipleSubtypesEnabled());
    builder.setPreviewEnabled(false);
    builder.setNoSettingsKey(noSettingsKey);
    // The same editor info is given both to the builder and to getKeyboardForInfo.
    List<Key> keys = builder.build().getKeyboardForInfo(0, predictionOn, currentInputEditorInfo).getKeys();

    // Keep only keys with a defined code and track their combined bounds
    List<Key> validkeys = new LinkedList<Key> ();
    Rect sr = new Rect();
    for (int i = 0; i < keys.size(); i++) {
      Key key = keys.get(i);
      // Character.isDefined rejects unassigned or invalid code points, so a key with code -1 is
      // dropped.
      if (!Character.isDefined(key.getCode())) {
        continue;
      }
      // The first kept key sets the bounds; a key at x=10, y=20, w=30, h=40 gives left 10, top 20,
      // right 40, bottom 60. A zero-size first key leaves the rectangle empty, so the next key
      // sets the bounds again.
      if (sr.isEmpty()) {
        sr.left = key.getX();
        sr.top = key.getY();
        sr.right = key.getX() + key.getWidth();
        sr.bottom = key.getY() + key.getHeight();
      } else {
        // Later keys only widen the rectangle on each side.
        if (key.getX() + key.getWidth() > sr.right) {
          sr.right = key.getX() + key.getWidth();
        }

        if (key.getY() + key.getHeight() > sr.bottom) {
          sr.bottom = key.getY() + key.getHeight();
        }

        if (key.getX() < sr.left) {
          sr.left = key.getX();
        }

        if (key.getY() < sr.top) {
          sr.top = key.getY();
        }
      }
      validkeys.add(key);
    }

    Key[] key2s = new Key[validkeys.size()];
    validkeys.toArray(key2s);

    Key[] ks = new Key[key2s.length];
    int k = 0;
    for (int i = 0; i < key2s.length; i++) {
      Key key = key2s[i];
      // Every other attribute of the source key is dropped, leaving only the code and the center
      // point.
      ks[k++] = new Key(key.getCode(), key.getCenterX(), key.getCenterY());
    }

    // The key list is logged only when Logger.enabled is set.
    if (Logger.enabled) {
      Logger.debugTag("ImeKeyCreator", "createKeyboard : " + Arrays.toString(ks));
    }
    sr.setEmpty();
    return ks;
  }
}
