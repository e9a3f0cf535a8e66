package recovery;

import android.text.TextUtils;

import java.io.File;

import app.ime.AppState;
import app.theme.ThemeFileResolver;
import app.util2.FileUtils;

/**
 * Backup and recovery of custom (zip) skins. A saved or applied custom skin's folder is copied
 * into the app's private files, so a skin whose folder on external storage was deleted can be
 * restored from there.
 */
public class ThemeCheck {

    private static final String BACKUP_DIR = "skin_backup";

    private static File backupDir(String skinId) {
        return new File(new File(AppState.getContext().getFilesDir(), BACKUP_DIR), skinId);
    }

    public static boolean isBackedUp(String skinId) {
        return !TextUtils.isEmpty(skinId) && backupDir(skinId).isDirectory();
    }

    /** Copies the skin's folder into the backup; returns false when the folder is missing. */
    public static boolean backUp(String skinId) {
        if (TextUtils.isEmpty(skinId)) {
            return false;
        }
        String source = ThemeFileResolver.resolvePath(skinId);
        if (!FileUtils.isDirExists(source)) {
            return false;
        }
        return FileUtils.copyDir(source, backupDir(skinId).getAbsolutePath());
    }

    /** A skin is recoverable when its backup exists. */
    public static boolean check(String skinId) {
        return isBackedUp(skinId);
    }

    /** A freshly saved custom skin is backed up at once, replacing an older copy. */
    public static void onSkinSaved(String skinId) {
        if (TextUtils.isEmpty(skinId)) {
            return;
        }
        FileUtils.deletePath(backupDir(skinId).getAbsolutePath());
        backUp(skinId);
    }

    /**
     * Copies the backup back to where ThemeFileResolver looks for the skin and returns its config
     * file (res/xml/skin_NAME_config[.xml]), or null when there is no backup or the copy failed.
     */
    public static File recoverSkinFile(String skinName) {
        if (!isBackedUp(skinName)) {
            return null;
        }
        String target = ThemeFileResolver.resolvePath(skinName);
        if (!FileUtils.isDirExists(target) && !FileUtils.copyDir(backupDir(skinName).getAbsolutePath(), target)) {
            return null;
        }
        File config = new File(target + "/res/xml/skin_" + skinName + "_config");
        if (!config.isFile()) {
            config = new File(config.getPath() + ".xml");
        }
        return config.isFile() ? config : null;
    }
}
