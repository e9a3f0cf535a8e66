/*
 * Installs a keypress tap effect into a skin's theme folder. installEffectTheme picks the target
 * folder and quits if an effect is already there. It then starts applyTapEffectAsync, which on a
 * background thread copies the effect images as gleffect_N and adds either a built-in effect or a
 * default asset template. It merges the tap layers into the skin's own theme_config.json, and
 * then, on the UI thread, re-applies the theme and refreshes the keyboard. Separately, a
 * skin_effect_ file in the glob folder names a remote effect. That effect is looked up after a
 * skin-data fetch and downloaded, and ThemeDownloadCallback unzips it and copies its res folder
 * into the same target.
 */
package com.baidu.simeji.theme;

import android.content.Context;
import android.text.TextUtils;

import com.gclub.global.lib.task.bolts.Continuation;
import com.gclub.global.lib.task.bolts.Task;

import com.baidu.simeji.common.statistic.StatisticManager2;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.simeji.inputview.keyboard.AnimatorParams;
import com.baidu.simeji.skins.customskin.CustomSkinNetManager;
import com.baidu.simeji.skins.customskin.vo.CustomSkinResourceVo;
import com.baidu.simeji.skins.data.CustomSkinLoader;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import app.cache.PrefStringUtils;
import app.network.NetworkUtils;
import app.util2.FileUtils;

/**
 * The package-private static methods only delegate to the private ones below, so both names reach
 * the same code.
 */
public class GLTapEffectManager {

    // 本地按压动画
    static void copyDefaultTapEffectConfig(Context context,
                                           String path, String effectResDir) {
        GLTapEffectManager.copyDefaultTapEffect(context, path, effectResDir);
    }

    // 应用皮肤中图片类
    static void copyEffectImage(
            String imageName, String newName,
            String effectResDir, String targetEffectResDir) {
        GLTapEffectManager.copyEffectImageFile(imageName, newName, effectResDir, targetEffectResDir);
    }

    /**
     * Only "redlip", "heart" and "pop" copy anything; any other name leaves themePath untouched.
     */
    static void extractBuiltinEffect(
            Context context, String name, String themePath) {
        GLTapEffectManager.extractBuiltinEffectByName(context, name, themePath);
    }

    static void unzipAndLoadEffect(
            Context context, String srcPath, String targetPath,
            EffectResultCallback callback) {
        GLTapEffectManager.unzipAndInstallEffect(context, srcPath, targetPath, callback);
    }

    static void downloadSkinEffect(Context context,
                                   String savePath, CustomSkinResourceVo resourceVo) {
        startSkinEffectDownload(context, savePath, resourceVo);
    }

    /**
     * predefinedThemePath is the skin folder, defaultConfigPath holds tap_effect.json, and
     * effectGlobPath holds the effect images and the optional skin_effect_ marker file.
     */
    public static void installEffectTheme(final Context context,
                                          final String predefinedThemePath,
                                          final String defaultConfigPath,
                                          final String effectGlobPath) {

        // The tap effect goes where the skin's effect engine reads: the GL folder the editor wrote,
        // beside the skin's own layers, else the skin's folder.
        final String glPath = predefinedThemePath + File.separator + GLThemeManager.GL_RES_DIR;
        // This one flag chooses both which file marks an existing effect and which folder receives
        // the new one.
        final boolean inGlPath = FileUtils.isDirExists(glPath);
        // 如果目标目录已有 theme_config.json（GL 目录：已有按压动画），则不处理按压动画
        if (FileUtils.isFileExists(inGlPath ? glPath + File.separator + "tap_effect.p"
                : predefinedThemePath + File.separator + "theme_config.json")) {
            // Returning here skips both the local copy and any download.
            return;
        }

        String path = defaultConfigPath + File.separator + "tap_effect.json";
        // Without a tap_effect.json there is nothing to apply and no download lookup happens.
        if (!FileUtils.isFileExists(path)) {
            return;
        }

        // Runs in the background and is not awaited, so the download lookup below can start while
        // copying is still under way; both write into the same target.
        applyTapEffectAsync(context, path, effectGlobPath, inGlPath ? glPath : predefinedThemePath);

        File _file = new File(effectGlobPath);
        if (_file.exists() && _file.isDirectory()) {
            String packageName = "";
            // Only the first matching name in the order list() returns is used.
            for (String file : _file.list()) {
                if (file.startsWith("skin_effect_")) {
                    packageName = file.substring("skin_effect_".length());
                    break;
                }
            }
            if (!TextUtils.isEmpty(packageName)) {
                // Example: "skin_effect_abc.png" gives "abc", and the remote title searched for
                // becomes "abc_new".
                if (packageName.endsWith(".png")) {
                    int index = packageName.indexOf(".png");
                    if (index > 0) {
                        packageName = packageName.substring(0, index);
                    }
                }
                final String hackPackageName = packageName + "_new";
                // On completion the stored resource list is read back as JSON; an empty string
                // makes Gson return null, which is treated as an empty list.
                CustomSkinNetManager.fetchSkinData(false, new CustomSkinNetManager.FetchCallback() {
                    @Override
                    public void onComplete() {
                        Type type = new TypeToken<ArrayList<CustomSkinResourceVo>>() {
                        }.getType();
                        String json = PrefStringUtils.getString("key_custom_skin_effect_net_info", "");
                        List<CustomSkinResourceVo> resourceConfigBeans
                                = new Gson().fromJson(json, type);
                        if (resourceConfigBeans == null) {
                            resourceConfigBeans = new ArrayList<>();
                        }
                        // Every entry whose title matches starts its own download, so duplicate
                        // titles start several downloads.
                        for (CustomSkinResourceVo bean : resourceConfigBeans) {
                            if (bean.getTitle().equals(hackPackageName)) {
                                GLTapEffectManager.downloadSkinEffect(context, inGlPath ? glPath : predefinedThemePath, bean);
                            }
                        }
                    }
                });
            }
        }
    }

    private static void warnIfEmpty(String name, String value) {
        if (TextUtils.isEmpty(value)) {
        }
    }

    private static void startSkinEffectDownload(Context context,
                                                String savePath,
                                                CustomSkinResourceVo resourceVo) {

        // Only resources with data type 0 are downloaded, and only while the network is up;
        // otherwise the call does nothing.
        if (resourceVo.getDataType() == 0 && NetworkUtils.isNetworkAvailable()) {
            String id = resourceVo.getId();
            warnIfEmpty("id", id);
            String title = resourceVo.getTitle();
            warnIfEmpty("title", title);
            String md5 = resourceVo.getMd5_zip();
            warnIfEmpty("md5", md5);
            String url = resourceVo.getZip();
            warnIfEmpty("url", url);
            NetworkUtils.DownloadTask task = new NetworkUtils.DownloadTask(resourceVo,
                    new ThemeDownloadCallback(context));
            // locale carries the target folder and path the zip location; ThemeDownloadCallback
            // reads both back from the task.
            task.checkMd5 = true;
            task.md5 = md5;
            task.locale = savePath;
            task.url = url;
            task.path = CustomSkinLoader.getEffectPath(id, title) + ".zip";
            boolean enqueue = NetworkUtils.enqueueDownload(task);
            // A refused enqueue is answered by cancelling that task and enqueuing it once more.
            if (!enqueue) {
                NetworkUtils.cancelDownload(task);
                NetworkUtils.enqueueDownload(task);
            }
            // Sent each time a download is requested, tagged id_title.
            StatisticManager2.sendEvent(200286, id + "_" + title);
        }
    }

    /**
     * The shared theme_config folder is copied first, and then the chosen variant folder, into the
     * same effectResDir.
     */
    private static void copyDefaultTapEffect(Context context,
                                             String path, String effectResDir) {
        FileUtils.copyAssetDir(context, "effects_theme" + File.separator + "default_tap_effect"
                + File.separator + "theme_config", effectResDir);
        FileUtils.copyAssetDir(context, "effects_theme" + File.separator + "default_tap_effect"
                + File.separator + path, effectResDir);
    }

    /**
     * Returns true only when the copy succeeded; an empty srcPath returns false without sending an
     * event. Example: "/d/e" becomes "/d/e/res", and "assets/x" is copied from the app assets as
     * "x/res".
     */
    private static boolean loadEffectResources(Context context,
                                               String srcPath, String effectResDir) {
        boolean _isSuccess = false;
        String effectName = "";
        if (!TextUtils.isEmpty(srcPath)) {
            if (!srcPath.endsWith("/res")) {
                srcPath += "/res";
            }
            if (srcPath.startsWith("assets/")) {
                _isSuccess = FileUtils.copyAssetDir(context,
                        srcPath.replace("assets/", ""), effectResDir);
            } else {
                _isSuccess = FileUtils.copyDir(srcPath, effectResDir);
            }
            if (!_isSuccess) {
                // On failure the event carries the last path segment.
                int index = srcPath.lastIndexOf("/");
                if (index != -1) {
                    effectName = srcPath.substring(index + 1);
                }
                StatisticManager2.sendEvent(200552, "effect name is " + effectName);
            }
        }
        return _isSuccess;
    }

    /**
     * Example: for imageName "a", "a.png" is used if it exists, else "a"; newName "gleffect_0" is
     * written as "gleffect_0.png". A missing source copies nothing.
     */
    private static void copyEffectImageFile(String imageName, String newName,
                                            String effectResDir,
                                            String targetEffectResDir) {
        String srcPath = effectResDir + File.separator + imageName;
        if (FileUtils.isFileExists(srcPath + ".png")) {
            srcPath += ".png";
        }
        String destPath = targetEffectResDir + File.separator + newName;
        if (!TextUtils.isEmpty(destPath) && !destPath.endsWith(".png")) {
            destPath += ".png";
        }
        if (FileUtils.isFileExists(srcPath)) {
            FileUtils.copyFile(srcPath, destPath);
        }
    }

    private static void extractBuiltinEffectByName(Context context,
                                                   String name,
                                                   String themePath) {
        switch (name) {
            case "redlip":
                FileUtils.copyAssetDir(context,
                        "effects_theme/0_redlip_new/res", themePath);
                break;
            case "heart":
                FileUtils.copyAssetDir(context,
                        "effects_theme/0_heart_new/res", themePath);
                break;
            case "pop":
                FileUtils.copyAssetDir(context,
                        "effects_theme/0_pop_new/res", themePath);
                break;
            default:
                break;
        }
    }

    /**
     * The extract folder is the zip path with ".zip" removed, e.g. "/d/e.zip" becomes "/d/e"; that
     * folder's res subfolder is then copied into targetPath.
     */
    private static void unzipAndInstallEffect(Context context,
                                              String srcPath, String targetPath,
                                              EffectResultCallback callback) {
        boolean _isSuccess = false;
        String message = "";
        if (TextUtils.isEmpty(srcPath)) {
            if (callback != null) {
                callback.onResult(false, "srcPath is null");
            }
            return;
        }
        String extractPath = srcPath.replace(".zip", "");
        try {
            FileUtils.unzip(srcPath, extractPath);
            _isSuccess = true;
        } catch (Throwable e) {
            // A failed unzip is tried once more; only the second failure's message is kept.
            try {
                FileUtils.unzip(srcPath, extractPath);
                _isSuccess = true;
            } catch (Throwable ignored) {
                ignored.printStackTrace();
                message = ignored.getMessage();
            }
        }
        if (_isSuccess) {
            // Resources are copied only after a successful unzip, so a failed unzip reports false
            // with its message.
            _isSuccess = loadEffectResources(context, extractPath, targetPath);
        }
        callback.onResult(_isSuccess, message);
    }

    /**
     * Callers run this off the UI thread; the continuation then does the theme refresh on the UI
     * thread.
     */
    private static void applyTapEffectAsync(final Context context,
                                            final String configPath,
                                            final String effectResDir,
                                            final String targetEffectResDir) {
        Task.callInBackground(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                String setupEffectName = "";
                String json = AnimatorParams.readFileText(configPath);
                // Read before anything is copied, so it still holds the skin's own config for the
                // merge at the end.
                String skinConfig = AnimatorParams.readFileText(targetEffectResDir + File.separator + "theme_config.json");
                // The config text is compared with the heart, redlip and pop asset configs in that
                // order; the first exact match chooses the built-in effect used instead of the
                // numbered template.
                boolean isDefaultEffect = TextUtils.equals(json, AnimatorParams.readAssetText(context, "effect/0_heart/res/raw/tap_effect.json"));
                if (isDefaultEffect) {
                    setupEffectName = "heart";
                }
                if (TextUtils.isEmpty(setupEffectName)) {
                    isDefaultEffect = TextUtils.equals(json, AnimatorParams.readAssetText(context, "effect/0_redlip/res/raw/tap_effect.json"));
                    if (isDefaultEffect) {
                        setupEffectName = "redlip";
                    }
                }
                if (TextUtils.isEmpty(setupEffectName)) {
                    isDefaultEffect = TextUtils.equals(json, AnimatorParams.readAssetText(context, "effect/0_pop/res/raw/tap_effect.json"));
                    if (isDefaultEffect) {
                        setupEffectName = "pop";
                    }
                }

                List<AnimatorParams> animatorParamsList
                        = AnimatorParams.loadAnimatorsFromFile(configPath);
                // With a null or empty list nothing is copied, but the merge and the theme refresh
                // still run.
                if (animatorParamsList != null && animatorParamsList.size() != 0) {
                    if (animatorParamsList.size() == 1) {
                        final AnimatorParams animatorParams = animatorParamsList.get(0);
                        // One animator with several images: each image becomes gleffect_0 to
                        // gleffect_n-1 and template effect_n is used, capped at 6. Example: 3
                        // images give effect_3, and 9 give effect_6.
                        if (animatorParams.images != null && animatorParams.images.size() > 1) {
                            int i;
                            for (i = 0; i < animatorParams.images.size(); i++) {
                                GLTapEffectManager.copyEffectImage(animatorParams.images.get(i),
                                        "gleffect_" + i, effectResDir, targetEffectResDir);
                            }
                            // effect_ 编号最大为 6
                            if (i > 6) {
                                i = 6;
                            }
                            if (TextUtils.isEmpty(setupEffectName)) {
                                GLTapEffectManager.copyDefaultTapEffect(context,
                                        "effect_" + i, targetEffectResDir);
                            } else {
                                GLTapEffectManager.extractBuiltinEffect(context, setupEffectName,
                                        targetEffectResDir);
                            }
                        } else {
                            // One animator with a single image uses gleffect_0 and template
                            // effect_1; with no image at all nothing is copied.
                            if (!TextUtils.isEmpty(animatorParams.image)) {
                                GLTapEffectManager.copyEffectImage(animatorParams.image,
                                        "gleffect_" + 0, effectResDir, targetEffectResDir);
                                if (TextUtils.isEmpty(setupEffectName)) {
                                    GLTapEffectManager.copyDefaultTapEffect(context,
                                            "effect_" + 1, targetEffectResDir);
                                } else {
                                    GLTapEffectManager.extractBuiltinEffect(context, setupEffectName,
                                            targetEffectResDir);
                                }
                            }
                        }
                    } else {
                        // Several animators: each image keeps its animator's index, so one without
                        // an image leaves a gap; i ends at the list size, and 2 animators give
                        // effect_animated_2.
                        int i = 0;
                        for (; i < animatorParamsList.size(); i++) {
                            AnimatorParams animatorParams = animatorParamsList.get(i);
                            if (!TextUtils.isEmpty(animatorParams.image)) {
                                GLTapEffectManager.copyEffectImage(animatorParams.image,
                                        "gleffect_" + i, effectResDir, targetEffectResDir);
                            }
                        }
                        if (TextUtils.isEmpty(setupEffectName)) {
                            GLTapEffectManager.copyDefaultTapEffect(context,
                                    "effect_animated_" + i, targetEffectResDir);
                        } else {
                            GLTapEffectManager.extractBuiltinEffect(context, setupEffectName,
                                    targetEffectResDir);
                        }
                    }
                }
                // The skin's own layers stay; the tap effect's layers join its effect view.
                String tapConfig = AnimatorParams.readFileText(targetEffectResDir + File.separator + "theme_config.json");
                // The merge runs only when the skin had its own config and the copy changed it.
                // Tap layers are appended to the skin's effectView layers, which are created when
                // missing, and the result overwrites theme_config.json.
                if (!TextUtils.isEmpty(skinConfig) && !skinConfig.equals(tapConfig)) {
                    JSONObject skin = new JSONObject(skinConfig);
                    JSONArray tapLayers = new JSONObject(tapConfig).getJSONObject("effectView").getJSONArray("layers");
                    if (skin.optJSONObject("effectView") == null) {
                        skin.put("effectView", new JSONObject().put("layers", new JSONArray()));
                    }
                    for (int i = 0; i < tapLayers.length(); i++) {
                        skin.getJSONObject("effectView").getJSONArray("layers").put(tapLayers.get(i));
                    }
                    FileUtils.writeFile(targetEffectResDir + File.separator + "theme_config.json", skin.toString());
                }
                return null;
            }
        }).continueWith(new Continuation<Object, Object>() {
            @Override
            public Object then(Task<Object> task) {
                // The theme name is reset before applying from the target folder, and the keyboard
                // layout is refreshed afterwards.
                GLThemeManager.getInstance().resetThemeName();
                GLThemeManager.getInstance().applyThemeInBackground(context, targetEffectResDir, true);
                InputViewSwitcher.getInstance().refreshKeyboardLayout();
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Acts only on tasks whose payload is a CustomSkinResourceVo, as set by
     * startSkinEffectDownload; task.path is the downloaded zip and task.locale the target folder.
     */
    private static class ThemeDownloadCallback extends NetworkUtils.EmptyDownloadListener {
        private Context context;

        public ThemeDownloadCallback(Context context) {
            this.context = context;
        }

        @Override
        public void onSuccess(NetworkUtils.DownloadTask task) {
            super.onSuccess(task);
            Object payload = task.payload;
            if (payload instanceof CustomSkinResourceVo) {
                CustomSkinResourceVo resourceVo = (CustomSkinResourceVo) payload;
                StatisticManager2.sendEvent(200288,
                        resourceVo.getId() + "_" + resourceVo.getTitle());
                unzipAndLoadEffect(context, task.path, task.locale, new EffectResultCallback() {
                    @Override
                    public void onResult(boolean isSuccess, String message) {
                        // Only failures are reported, tagged with the unzip error message.
                        if (!isSuccess) {
                            StatisticManager2.sendEvent(200590, "error : " + message);
                        }
                    }
                });
            }
        }
    }

    /**
     * Receives the unzip-and-copy outcome and, on failure, the error message or an empty string.
     */
    private interface EffectResultCallback {
        void onResult(boolean isSuccess, String message);
    }
}
