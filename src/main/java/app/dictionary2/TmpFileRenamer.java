/*
 * As its log hook, renames srcPath. When the current locale is English or equals dictName, the new
 * name is dstPath plus ".tmpfile"; otherwise it is dstPath itself.
 */
package app.dictionary2;

import android.text.TextUtils;

import app.network.EventLogger;
import app.util2.FileUtils;
import com.baidu.simeji.dictionary.manager.DictionaryUtils;

public class TmpFileRenamer extends EventLogger {
  @Override
  public void log(String srcPath, String dstPath, String dictName) {
    String cur = DictionaryUtils.getCurrentLocaleTag();
    if (DictionaryUtils.isEnglishLocale(cur) || TextUtils.equals(cur, dictName)) {
      FileUtils.rename(srcPath, dstPath + ".tmpfile");
    } else {
      FileUtils.rename(srcPath, dstPath);
    }
  }

}
