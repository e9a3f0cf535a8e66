/*
 * Returns display text from the shared InputViewManager's listener, passing the play flag through.
 */
package text;

import app3.InputViewManager;

public class TextHelper  {
  public static String getText(TextHelper _this,boolean _play) {
      return InputViewManager.getInstance().getListener().getDisplayText(_play);
  }
}
