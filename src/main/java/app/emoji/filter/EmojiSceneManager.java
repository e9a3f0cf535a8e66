/*
 * Chooses the emoji scene for the current editor and attaches an emoji source to it. resolveScene
 * picks or keeps a scene by editor package, reads the saved style preference, narrows it through
 * sanitizeStyle, and gets the source from getScene. getScene caches the inner and system loaders
 * in a static SparseArray. It builds package-backed loaders fresh on each call, trying the
 * installed list first and then downloaded zips, and falls back to the inner loader. Package
 * availability comes from two preference strings, and isDownloaded can rewrite one of them.
 */
package app.emoji.filter;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.annotation.NonNull;

import app.emoji.loader.DownloadedEmojiLoader;
import app.emoji.loader.EmojiSource;
import app.emoji.loader.InnerStyleEmojiLoader;
import app.emoji.loader.SystemStyleEmojiLoader;
import app.emoji.loader.ThemeEmojiLoader;
import app.util2.ErrorReporter;

import com.baidu.simeji.App;

import java.io.File;
import java.util.Arrays;

import abtest.AbTestManager;
import prefs.UserPreference;

public class EmojiSceneManager {
    public static final int STYLE_DEFAULT = 1;
    public static final int STYLE_TWEMOJI = 2;
    public static final int STYLE_IOS = 3;
    public static final int STYLE_OPPO = 4;
    /**
     * The fallback style whenever a package-backed style cannot be served.
     */
    private static final int STYLE_INNER = 0;

    public static final String PACKAGE_ANDROID = "com.adamrocker.android.input.simeji.global.emoji.android";
    public static final String PACKAGE_ANDROID_FACEMOJI = "com.adamrocker.android.input.simeji.global.emoji.facemoji.android";
    public static final String PACKAGE_IOS = "com.adamrocker.android.input.simeji.global.emoji.facemoji.ios";
    public static final String PACKAGE_TWEMOJI = "com.adamrocker.android.input.simeji.global.emoji.twemoji";
    public static final String PACKAGE_TWEMOJI_FACEMOJI = "com.adamrocker.android.input.simeji.global.emoji.facemoji.twemoji";

    /**
     * Holds only STYLE_INNER and STYLE_DEFAULT sources and is created on the first getScene call;
     * package-backed sources are not stored here.
     */
    private static SparseArray<EmojiSource> sceneCache;


    /**
     * Sanitize that emoji style is supported or not
     *
     * @param style from user key value, not sanitized
     * @return {@link EmojiSceneManager#STYLE_INNER} if the emoji package of the style is not available, else the style
     */
    public static int sanitizeStyle(int style) {
        // A package-backed style falls back to STYLE_INNER when none of its packages is available.
        // Example: STYLE_IOS whose package is neither listed nor downloaded returns 0. Unknown
        // values pass through unchanged, and getScene throws for them. Each availability check can
        // also rewrite the download preference.
        switch (style) {
            case STYLE_INNER:
            case STYLE_DEFAULT:
                return style;
            case STYLE_TWEMOJI:
                if (!isAvailable(PACKAGE_TWEMOJI_FACEMOJI) && !isAvailable(PACKAGE_TWEMOJI)) {
                    return STYLE_INNER;
                }
                return style;
            case STYLE_IOS:
                if (!isAvailable(PACKAGE_IOS)) {
                    return STYLE_INNER;
                }
                return style;
            case STYLE_OPPO:
                if (!isAvailable(PACKAGE_ANDROID) && !isAvailable(PACKAGE_ANDROID_FACEMOJI)) {
                    return STYLE_INNER;
                }
                return style;
        }

        return style;
    }

    public static EmojiScene resolveScene(EmojiScene scene, Context ctx, String editorPkg) {
        // The editor package decides the scene kind, and a null or empty package counts as neither
        // kind.
        boolean isWhatsapp = !TextUtils.isEmpty(editorPkg)
                && (editorPkg.equals("com.whatsapp")
                || editorPkg.equals("com.verizon.messaging.vzmsgs"));
        boolean isMessenger = !TextUtils.isEmpty(editorPkg)
                && (editorPkg.equals("com.facebook.orca"));
        // A scene already of the wanted class is kept, so its stored source can be reused below.
        if (isMessenger && (scene == null || !(scene instanceof MessengerEmojiScene))) {
            scene = new MessengerEmojiScene(ctx);
        }

        if (isWhatsapp && (scene == null || !(scene instanceof WhatsappEmojiProvider))) {
            scene = new WhatsappEmojiProvider(ctx);
        }

        // && binds tighter than ||, so this reads: the scene is null, or the editor is neither
        // kind and the scene is not already a WhatsappEmojiScene. As a result, a
        // MessengerEmojiScene is replaced when the editor becomes a plain one.
        if (scene == null || (!isMessenger && !isWhatsapp) && !(scene instanceof WhatsappEmojiScene)) {
            // default.
            scene = new WhatsappEmojiScene(ctx);
        }

        // The default is 0, which is STYLE_INNER, when the A/B flag is on; otherwise it is
        // STYLE_DEFAULT.
        int style = UserPreference.getInt(ctx, "key_setting_emoji_style",
                AbTestManager.getInstance().isNewEmojiStyle() ? 0
                        : STYLE_DEFAULT);

        style = EmojiSceneManager.sanitizeStyle(style);

        EmojiSource savedStyle = scene.getEmojiStyle();
        // A kept source whose type differs from the sanitized style is dropped, so one is fetched
        // for the current style.
        if (savedStyle != null && savedStyle.getType() != style) {
            // reload scene if style change
            savedStyle = null;
        }

        // These two scene kinds always get the inner source, whatever the preference says.
        if (EmojiSceneManager.isMessengerScene(scene)
                || EmojiSceneManager.isMessagingScene(scene)) {
            savedStyle = EmojiSceneManager.getScene(STYLE_INNER);
        }

        if (null == savedStyle) {
            scene.setEmojiStyle(EmojiSceneManager.getScene(style));
        } else {
            scene.setEmojiStyle(savedStyle);
        }
        return scene;
    }

    @NonNull
    public static EmojiSource getScene(int style) {
        if (sceneCache == null) {
            sceneCache = new SparseArray<>();
        }

        EmojiSource scene = null;
        String pkg = null;
        switch (style) {
            case STYLE_INNER:
                // A cached inner loader is reused and asked to loadAsync again on every later
                // request.
                scene = sceneCache.get(STYLE_INNER);
                if (scene == null) {
                    scene = new InnerStyleEmojiLoader(style);
                    sceneCache.put(STYLE_INNER, scene);
                } else if (scene instanceof InnerStyleEmojiLoader) {
                    ((InnerStyleEmojiLoader) scene).loadAsync();
                }
                break;
            case STYLE_DEFAULT:
                // A cached system loader is reused and reloads its color map on each later
                // request.
                scene = sceneCache.get(STYLE_DEFAULT);
                if (scene == null) {
                    scene = new SystemStyleEmojiLoader(style);
                    sceneCache.put(STYLE_DEFAULT, scene);
                } else if (scene instanceof SystemStyleEmojiLoader) {
                    ((SystemStyleEmojiLoader) scene).loadColorMap(App.requireInstance());
                }
                break;
            case STYLE_IOS:
                // Only the package is chosen here, and the loader is built after the switch. For
                // the two-package styles, the first package is tried before the second.
                pkg = PACKAGE_IOS;
                if (!isAvailable(PACKAGE_IOS)) {
                    pkg = null;
                }
                break;
            case STYLE_TWEMOJI:
                pkg = PACKAGE_TWEMOJI;
                if (!isAvailable(PACKAGE_TWEMOJI)) {
                    pkg = PACKAGE_TWEMOJI_FACEMOJI;
                    if (!isAvailable(PACKAGE_TWEMOJI_FACEMOJI)) {
                        pkg = null;
                    }
                }
                break;
            case STYLE_OPPO:
                pkg = PACKAGE_ANDROID;
                if (!isAvailable(PACKAGE_ANDROID)) {
                    pkg = PACKAGE_ANDROID_FACEMOJI;
                    if (!isAvailable(PACKAGE_ANDROID_FACEMOJI)) {
                        pkg = null;
                    }
                }
                break;
            default:
                // Reached for any unknown style, including values that sanitizeStyle passed
                // through.
                throw new IllegalArgumentException();
        }

        // The installed-package list wins over a downloaded zip. The loader built here is new on
        // each call and is not cached. If neither check passes, scene stays null and the fallback
        // below applies.
        if (pkg != null) {
            // emoji package
            if (isInApkList(pkg)) {
                // first try get emoji from apk
                scene = new ThemeEmojiLoader(style, pkg);
            } else if (isDownloaded(pkg)) {
                // if no apk emoji , get if from Downloaded
                try {
                    // A failing constructor is reported, leaves scene null and falls through to
                    // the inner fallback.
                    scene = new DownloadedEmojiLoader(style, pkg);
                } catch (Exception e) {
                    ErrorReporter.reportException(e);
                }
            }
        }
        // Mirrors the STYLE_INNER case, so every call returns a non-null source.
        if (scene == null) {
            // fall back to the inner style
            scene = sceneCache.get(STYLE_INNER);
            if (scene == null) {
                scene = new InnerStyleEmojiLoader(STYLE_INNER);
                sceneCache.put(STYLE_INNER, scene);
            } else if (scene instanceof InnerStyleEmojiLoader) {
                ((InnerStyleEmojiLoader) scene).loadAsync();
            }
        }
        return scene;
    }

    /**
     * PACKAGE_IOS is not mapped and yields STYLE_INNER, as does any other name.
     */
    public static int styleForPackage(String packageName) {
        switch (packageName) {
            case PACKAGE_ANDROID:
            case PACKAGE_ANDROID_FACEMOJI:
                return STYLE_OPPO;
            case PACKAGE_TWEMOJI:
            case PACKAGE_TWEMOJI_FACEMOJI:
                return STYLE_TWEMOJI;
        }
        return STYLE_INNER;
    }

    /**
     * Check if package name in key_emoji_apk_list
     */
    private static boolean isInApkList(String pkg) {
        // Membership is tested on the comma-separated entries, not as a substring of the text.
        String emojiList = UserPreference.getString(App.requireInstance(), "key_emoji_apk_list", "");
        // Example: with the stored value "a,b", a pkg of "b" matches, but a pkg of "a,b" does not.
        return Arrays.asList(emojiList.split(",")).contains(pkg);
    }

    /**
     * Check if package name in key_emoji_download_apk, also need check zip exist or not
     */
    private static boolean isDownloaded(String pkg) {
        boolean isDownloaded = false;
        String downloadList = UserPreference.getString(App.requireInstance(), "key_emoji_download_apk", "");
        // Here the stored text is tested with contains on the whole string rather than split into
        // entries.
        if (downloadList.contains(pkg)) {
            String zipPath = DownloadedEmojiLoader.getZipPath(pkg);
            File file = new File(zipPath);
            // A listed name counts only while its zip file exists on disk.
            isDownloaded = file.exists();
            if (!isDownloaded) {
                // drop the package from the list when its zip is missing.
                downloadList = downloadList.replace(pkg, "");
                UserPreference.putString(App.requireInstance(), "key_emoji_download_apk", downloadList);
            }
        }
        return isDownloaded;
    }

    public static boolean isAvailable(String pkg) {
        // Downloads are checked first, so calling this can rewrite the download preference as a
        // side effect.
        return isDownloaded(pkg) || isInApkList(pkg);
    }

    private static boolean isMessengerScene(EmojiScene scene) {
        return scene != null && scene instanceof MessengerEmojiScene;
    }

    private static boolean isMessagingScene(EmojiScene scene) {
        return scene != null && scene instanceof WhatsappEmojiProvider;
    }

}
