/*
 * Turns a CustomSkinConfig into a skin folder on disk and returns a CustomSkin for it. create()
 * gives a builder and setParams() must come before build(). build() runs buildSkin, which checks
 * the two bitmaps, picks a fresh UUID skin id and creates res/drawable under the gallery path for
 * that id. It then, in this order, copies resources, measures the candidate strip, writes the
 * preview images, and writes the colour files and theme config. The copy and theme-writing steps
 * stop at their first failure and store a negative errorCode, and build() then returns null. The
 * static containerColor and imageType are filled by computeCandidateColor and read when the colour
 * XML and config are written, so every builder and every outside caller of that public method
 * shares them.
 */
package app.display;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.util.Xml;

import util.JsonLoader;
import util.Logger;
import util.StringArrayUtil;

import com.baidu.simeji.App;
import com.baidu.simeji.common.statistic.StatisticManager2;
import com.baidu.simeji.inputview.KeyboardSizeManager;
import com.baidu.simeji.skins.data.SkinDataSource;
import com.baidu.simeji.theme.GLThemeManager;
import com.baidu.simeji.theme.ThemeXmlConfig;
import com.zalbetia.cimage.ImageChecker;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

import app.util2.ColorUtils;
import app.util2.ErrorReporter;
import app.util2.FileUtils;
import app.util2.BitmapUtils;

import blur.FastBlur;
import androidx.palette.graphics.Palette;
import skin.CustomSkin;
import skin.Skin;

import org.json.JSONArray;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

/**
 * action 自制皮肤的后台处理的相关类
 */
public class CustomSkinBuilder {

    /**
     * Application context taken from App when the builder is constructed; used for asset access,
     * KeyboardSizeManager queries, blurring and config parsing.
     */
    private Context context;
    /**
     * Input set by setParams; buildSkin fails with errorCode -10 while it is still null, and most
     * later steps read bitmaps, paths and colours from it.
     */
    private CustomSkinConfig params;

    /**
     * Random UUID string from generateNames; it names the gallery folder, the preview files and
     * the saved config res/xml/skin_<id>_config, and becomes the id of the returned CustomSkin.
     */
    private String skinId;

    // 候选栏容器的背景颜色值
    private static String containerColor = "";

    /**
     * File name skin_<id>_share, under which saveBannerImages writes a second copy of the preview
     * bitmap.
     */
    private String shareName;

    /**
     * File name skin_<id>_icon, used by saveBannerPreview for the 230x230 crop.
     */
    private String iconName;

    /**
     * File name skin_<id>_box, used by saveIconPreview for the 483-wide scaled preview.
     */
    private String boxName;

    /**
     * Static, so shared by all builders and by outside callers of computeCandidateColor, which
     * resets it to 0 and then sets it to the ImageChecker bucket of the candidate strip;
     * saveDefaultColorFile reads it to pick the suggestion text colour. The same method also
     * refreshes the static containerColor, which both theme writers put into
     * candidate/container_background.
     */
    private static int imageType;

    // 是不是简单模式
    private boolean isEasyCreate;

    /**
     * Negative code of the failure, stored just before a step returns false; each failing place
     * uses its own value, and a successful build leaves it unchanged.
     */
    private int errorCode;

    /**
     * Private, so instances come only from create(); nothing else is set until setParams and
     * build.
     */
    private CustomSkinBuilder() {
        context = App.requireInstance().getApplicationContext();
    }


    /**
     * Fits the keyboard's aspect ratio into the background, centred, and cuts out the candidate
     * strip, the convenient area and the whole keyboard background. When the keyboard is
     * relatively wider, the full bitmap width is used; otherwise the full height. Example:
     * keyboard 1080x800 with bottom padding 150 on a 1000x1000 background. Since 1.35 > 1.0,
     * itemWidth is 1000, itemHeight 800000/1080 = 740, bottomPadding 138, x 0 and y 130. The
     * candidate strip is rows 130-267 and the convenient area rows 268-869.
     */
    private void saveKeyboardPreview(Bitmap bgBmp, String destPath) {
        String sizeSuffix = KeyboardSizeManager.getSizeSuffix(context, false);
        int leftOldPadding = KeyboardSizeManager.getBottomPadding(context);
        int bgWidth = bgBmp.getWidth();
        int bgHeight = bgBmp.getHeight();
        int kbWidth = KeyboardSizeManager.getLastKeyboardWidth(context);
        int kbHeight = KeyboardSizeManager.getNumberRowAwareHeight(context);

        int bottomPadding;
        int itemWidth;
        int itemHeight;
        // Ratios are compared as floats. The integer products below multiply before dividing, so
        // each result truncates only once, and kbWidth * bgWidth / kbWidth is simply bgWidth.
        if (kbWidth * 1.0f / kbHeight > bgWidth * 1.0f / bgHeight) {
            itemWidth = kbWidth * bgWidth / kbWidth;
            itemHeight = kbHeight * bgWidth / kbWidth;
            bottomPadding = leftOldPadding * bgWidth / kbWidth;
        } else {
            // In this branch the crop spans the full background height, since kbHeight * bgHeight
            // / kbHeight equals bgHeight.
            itemWidth = kbWidth * bgHeight / kbHeight;
            itemHeight = kbHeight * bgHeight / kbHeight;
            bottomPadding = leftOldPadding * bgHeight / kbHeight;
        }
        // Centres the crop: in either branch one of x and y is 0, and the other splits the spare
        // pixels evenly, dropping an odd remainder.
        int x = (bgWidth - itemWidth) / 2;
        int y = (bgHeight - itemHeight) / 2;
        // The candidate strip is the top bottomPadding rows of the crop and the convenient area is
        // the rest. Both are cut before the tint below, so they keep the original pixels.
        saveCandidateBackground(bgBmp, destPath, sizeSuffix, x, y, itemWidth, bottomPadding);
        saveConvenientBackground(bgBmp, destPath, sizeSuffix, x, y + bottomPadding, itemWidth, itemHeight - bottomPadding);
        // The Canvas draws into the bitmap passed in, which therefore must be mutable. The
        // low-alpha black layer darkens it in place, so the keyboard background saved next sees
        // the tint, and so does the saveBackgroundPreview call that saveAllPreviews makes with the
        // same bitmap.
        Canvas canvas = new Canvas(bgBmp);
        canvas.drawColor(Color.parseColor("#1f000000"));
        saveKeyboardBackground(bgBmp, destPath, sizeSuffix, x, y, itemWidth, itemHeight);
    }

    /**
     * action 生成预览大图并且保存制皮肤界面的预览图片
     */
    private void saveBannerImages(Bitmap bitmap, String destPath) {

        // Writes the same bitmap twice at quality 80: once as apk_banner_preview and once under
        // shareName, which generateNames must already have set.
        String fileName = destPath + '/' + "apk_banner_preview";
        final int quality = 80;
        BitmapUtils.saveBitmapToExternalWithQuality(bitmap, fileName, quality);
        fileName = destPath + '/' + shareName;
        BitmapUtils.saveBitmapToExternalWithQuality(bitmap, fileName, quality);
    }

    /**
     * action 把制皮肤调色版系统框的颜色值进行填充默认的数值
     */
    private void saveDefaultColorFile(File file) throws IOException {
        // imageType is the static bucket left by computeCandidateColor, which buildSkin runs
        // first. Bucket 0 (not measured, or out of range) gets one grey default, and every other
        // bucket gets the other.
        if (imageType == 0) {
            writeCandidateColorXml(file, "#EAEAEA");
        } else {
            writeCandidateColorXml(file, "#F0F0F0");
        }
    }


    /**
     * 复制按键预览背景颜色值
     */
    private void copyPreviewKeyColor(ThemeXmlConfig config) {
        // Fills a gap in the config: when more_pressed_key_color exists but has a null value, the
        // preview_key_color item is stored under that key. A missing more_pressed_key_color or
        // preview_key_color item leaves the config unchanged.
        if (config == null) {
            return;
        }
        ThemeXmlConfig.ThemeConfigItem normal_more_key_color = config.getItem("keyboard", "more_pressed_key_color");
        if (normal_more_key_color == null) {
            return;
        }
        if (normal_more_key_color.value == null) {
            ThemeXmlConfig.ThemeConfigItem normal_preview_key_color = config.getItem("keyboard", "preview_key_color");
            if (normal_preview_key_color != null) {
                config.putItem("keyboard", "more_pressed_key_color", normal_preview_key_color);
            }
        }
    }

    /**
     * Paths beginning assets/ are copied from the APK assets with that text removed (replace drops
     * every occurrence); any other path is copied as a storage directory. Returns the copy
     * helper's result.
     */
    private boolean copyAssetOrFile(String srcDir, String dstDir) {
        boolean isSuccess;
        if (srcDir.startsWith("assets/")) {
            isSuccess = FileUtils.copyAssetDir(context, srcDir.replace("assets/", ""), dstDir);
        } else {
            isSuccess = FileUtils.copyDir(srcDir, dstDir);
        }
        return isSuccess;
    }

    /**
     * action 把制皮肤各种按键背景效果和预览按键背景效果复制到制皮肤文件夹中
     */
    private boolean copyThemeResources(final String path) {

        // Steps run in a fixed order: button, tap effect, sliding, background effect, GL config,
        // music, font. The first failure returns false with its own errorCode, and files already
        // copied stay in the folder. name is the text after the last '/' of the failing path, or
        // stays empty when the path has no '/'.
        boolean isSuccess;
        String name = "";
        // 把触发按钮的图片复制到制皮肤的文件夹的中
        String btnPath = this.params.getButtonPath();
        // An empty button path skips this copy. Button files land directly in the skin folder,
        // while effect, sliding and background-effect files go to its GL resource folder.
        if (!TextUtils.isEmpty(btnPath)) {
            isSuccess = copyAssetOrFile(btnPath, path);
            if (!isSuccess) {
                int index = btnPath.lastIndexOf("/");
                if (index != -1) {
                    name = btnPath.substring(index + 1);
                }
                errorCode = -12;
                StatisticManager2.sendEvent(200551, "isEasyCreate = " + isEasyCreate + ", button name is " + name);
                Logger.debugTag("CustomNewSkinFactory", "copy button failed, isEasyCreate = " + isEasyCreate + ", button name is " + name);
                return false;
            }
        }

        // 把effect的图片复制到制皮肤的文件夹的中
        String effectPath = params.getTapEffectPath();
        if (!TextUtils.isEmpty(effectPath)) {
            String engine_dst_dir = path + File.separator + GLThemeManager.GL_RES_DIR;
            isSuccess = copyAssetOrFile(effectPath, engine_dst_dir);
            if (!isSuccess) {
                int index = effectPath.lastIndexOf("/");
                if (index != -1) {
                    name = effectPath.substring(index + 1);
                }
                errorCode = -13;
                StatisticManager2.sendEvent(200552, "isEasyCreate = " + isEasyCreate + ", effect name is " + name);
                Logger.debugTag("CustomNewSkinFactory", "copy effect failed, isEasyCreate = " + isEasyCreate + ", effect name is " + name);
                return false;
            }
        }

        // 把sliding的图片复制到制皮肤的文件夹的中
        String slidingPath = params.getSlidingPath();
        if (!TextUtils.isEmpty(slidingPath)) {
            String sliding_dst_dir = path + File.separator + GLThemeManager.GL_RES_DIR;
            isSuccess = copyAssetOrFile(slidingPath, sliding_dst_dir);
            if (!isSuccess) {
                int index = slidingPath.lastIndexOf("/");
                if (index != -1) {
                    name = slidingPath.substring(index + 1);
                }
                errorCode = -13;
                Logger.debugTag("CustomNewSkinFactory", "copy sliding failed, isEasyCreate = " + isEasyCreate + ", effect name is " + name);
                return false;
            }
        }

        // 把glBGEffect 的图片复制到制皮肤的文件夹的中
        String glBGEffect = params.getGlBgEffectPath();
        // The built-in original background effect counts as none: exactly
        // assets/bg_effects/original becomes empty and is skipped. Because contains() is
        // case-sensitive, other casings and names such as assets/bg_effects/original_blue are kept
        // and copied.
        if (glBGEffect.startsWith("assets/") && glBGEffect.contains("original")) {
            if (glBGEffect.replace("assets/bg_effects/", "").equalsIgnoreCase("original")) {
                glBGEffect = "";
            }
        }
        // 使用背景动效时，同时把背景图保存到GL资源目录
        if (!TextUtils.isEmpty(glBGEffect)) {
            String glBGEffect_dst_dir = path + File.separator + GLThemeManager.GL_RES_DIR;
            isSuccess = copyAssetOrFile(glBGEffect, glBGEffect_dst_dir);
            if (!isSuccess) {
                int index = glBGEffect.lastIndexOf("/");
                if (index != -1) {
                    name = glBGEffect.substring(index + 1);
                }
                errorCode = -18;
                Logger.debugTag("CustomNewSkinFactory", "copy glBGEffect failed, isEasyCreate = "
                        + isEasyCreate + ", glBGEffect name is " + name);
                return false;
            } else {
                // After the effect files are copied, the background bitmap is also saved into the
                // GL folder as gl_bg_effect_background, and that name is set on the GLThemeManager
                // singleton.
                BitmapUtils.saveBitmapInDir(params.getBackgroundBitmap(), glBGEffect_dst_dir, "gl_bg_effect_background");
                GLThemeManager.getInstance().setEngineName("gl_bg_effect_background");
            }
        }

        // 有按键或滑动效果时合并GL配置，否则写入新的GL配置
        if (!TextUtils.isEmpty(effectPath) || !TextUtils.isEmpty(slidingPath)) {
            // With a tap or sliding effect, the GL config is saved through saveThemeConfig. name
            // is still taken from glBGEffect here, so the log shows the background-effect name or
            // an empty string.
            if (!GLThemeManager.getInstance().saveThemeConfig(path)) {
                int index = glBGEffect.lastIndexOf("/");
                if (index != -1) {
                    name = glBGEffect.substring(index + 1);
                }
                errorCode = -19;
                if (Logger.enabled) {
                    Logger.debugTag("CustomNewSkinFactory", "copy gl merge config failed, isEasyCreate = "
                            + isEasyCreate + ", glBGEffect name is " + name);
                }
                return false;
            }
        } else {
            // Without tap or sliding effects, a fresh GL config is written to the skin folder
            // instead; -19 and -20 tell the two branches' failures apart.
            if (!GLThemeManager.getInstance().writeConfigToPath(context, path)) {
                int index = glBGEffect.lastIndexOf("/");
                if (index != -1) {
                    name = glBGEffect.substring(index + 1);
                }
                errorCode = -20;
                if (Logger.enabled) {
                    Logger.debugTag("CustomNewSkinFactory", "copy gl new config failed, isEasyCreate = "
                            + isEasyCreate + ", glBGEffect name is " + name);
                }
                return false;
            }
        }

        // 把音乐效果copy到制作皮肤资源文件夹中
        String music = params.getMusicPath();
        if (!TextUtils.isEmpty(music)) {
            // Music from assets goes through copyAssetRawFiles and music from storage through
            // copyRawDirectory. Both merge into res/raw instead of simply overwriting sound
            // configs that are already there.
            if (music.startsWith("assets/")) {
                isSuccess = copyAssetRawFiles(music, path);
            } else {
                isSuccess = copyRawDirectory(music, path);
            }
            if (!isSuccess) {
                int index = music.lastIndexOf("/");
                if (index != -1) {
                    name = music.substring(index + 1);
                }
                errorCode = -14;
                StatisticManager2.sendEvent(200553, "isEasyCreate = " + isEasyCreate + ", music name is " + name);
                Logger.debugTag("CustomNewSkinFactory", "copy music failed, isEasyCreate = " + isEasyCreate + ", music name is " + name);
                return false;
            }
        }

        // 把字体复制到制作皮肤资源文件夹中，失败时重试一次
        String font = params.getFontPath();
        if (!TextUtils.isEmpty(font)) {
            // Fonts go to res/raw. concatPaths adds no separator, so the leading '/' in /res/raw
            // is what joins it to path.
            String font_dst = concatPaths(path, "/res/raw");
            isSuccess = copyAssetOrFile(font, font_dst);
            if (!isSuccess) {
                isSuccess = copyAssetOrFile(font, font_dst);
            }
            if (!isSuccess) {
                int index = font.lastIndexOf("/");
                if (index != -1) {
                    name = font.substring(index + 1);
                }
                errorCode = -15;
                StatisticManager2.sendEvent(200554, "isEasyCreate = " + isEasyCreate + ", font name is " + name);
                Logger.debugTag("CustomNewSkinFactory", "copy font failed, isEasyCreate = " + isEasyCreate + ", font name is " + name);
                return false;
            }
        }


        return true;
    }

    /**
     * Factory method for the builder
     *
     * @return a new builder
     */
    public static CustomSkinBuilder create() {
        // Each call returns a new builder holding the application context; chain setParams and
        // then build on it.
        return new CustomSkinBuilder();
    }

    /**
     * Palette runs on a 50-pixel-wide copy of the background, which pickDominantSwatch recycles.
     * No swatch leads to the fixed default theme; otherwise the theme derives its colours from the
     * swatch.
     */
    private boolean saveThemeFromBitmap(Bitmap captureBitmap, File destDir) {

        // Scale to width 50px before extracting colors
        Bitmap scaledBitmap = BitmapUtils.scaleToWidth(captureBitmap, 50);
        Palette.Swatch swatch = pickDominantSwatch(scaledBitmap);
        if (swatch == null) {
            return saveDefaultTheme(destDir);
        } else {
            return saveDarkTheme(destDir, swatch);
        }
    }

    private boolean saveDarkTheme(File destDir, Palette.Swatch swatch) {

        // Three tints of the swatch colour, blended with white by ColorUtils.blendColor at weights
        // 0.2, 0.6 and 0.8. The 0.8 tint is the default of the ranking-like selector, 0.6 the
        // more-suggestion text and 0.2 the emoji tab back colour.
        int mainColor = swatch.getRgb();
        int mainColor80percent = ColorUtils.blendColor(mainColor, Color.WHITE, 0.2f);
        int mainColor40percent = ColorUtils.blendColor(mainColor, Color.WHITE, 0.6f);
        int mainColor20percent = ColorUtils.blendColor(mainColor, Color.WHITE, 0.8f);

        File colorFolder = new File(destDir, "res/color");
        try {
            // Three selector files go to res/color: the more-key background (swatch colour when
            // pressed or selected, black otherwise), the ranking-like colour and, via
            // saveDefaultColorFile, the candidate suggestion text colour. The config below refers
            // to them by resource name. Any IOException stops the build with -16.
            writeSelectorXml(colorFolder, "skin_custom_keyboard_more_key_background.xml", ColorUtils.toHex(mainColor), ColorUtils.toHex(mainColor), "#000000");
            writeSelectorXml(colorFolder, "skin_custom_convenient_ranking_like_color.xml", "#f0737f", "#f0737f", ColorUtils.toHex(mainColor20percent));
            saveDefaultColorFile(colorFolder);
        } catch (IOException e) {
            e.printStackTrace();
            ErrorReporter.report(e);
            errorCode = -16;
            StatisticManager2.sendEvent(200555, "isEasyCreate = " + isEasyCreate + ", save dark theme color file failed : " + e.getMessage());
            Logger.debugTag("CustomNewSkinFactory", "save dark theme color file failed, isEasyCreate = " + isEasyCreate + ", " + e.getMessage());

            return false;
        }

        // The template config.xml from the skin folder is read and then overridden key by key. If
        // it cannot be read, parseConfig returns an empty ThemeXmlConfig, and only the keys set
        // here are saved.
        String destXmlPath = concatPaths(destDir.getPath(), "/res/xml/config.xml");
        ThemeXmlConfig themeXmlConfig = parseConfig(context, destXmlPath);

        // config options in "keyboard" field
        themeXmlConfig.putItem("keyboard", "background", new ThemeXmlConfig.ThemeConfigItem("drawable", "skin_keyboard_background"));
        themeXmlConfig.putItem("keyboard", "key_background_brightness", new ThemeXmlConfig.ThemeConfigItem("int", String.valueOf(params.getKeyBackgroundBrightness())));
        themeXmlConfig.putItem("keyboard", "background_type", new ThemeXmlConfig.ThemeConfigItem("int", String.valueOf(1)));
        themeXmlConfig.putItem("keyboard", "key_background_opacity", new ThemeXmlConfig.ThemeConfigItem("int", String.valueOf(params.getKeyBackgroundOpacity())));

        putKeyStrokeConfig(themeXmlConfig);

        // A key colour of 0 (which is also fully transparent black) means unset: keys fall back to
        // white with a half-transparent black shadow. Otherwise the shift key shares the key
        // colour and the shadow colour comes from params.
        if (params.getKeyColor() != 0) {
            themeXmlConfig.putItem("keyboard", "key_color", new ThemeXmlConfig.ThemeConfigItem("color", ColorUtils.toHex(params.getKeyColor())));
            themeXmlConfig.putItem("keyboard", "pressed_shift_key_color", new ThemeXmlConfig.ThemeConfigItem("color", ColorUtils.toHex(params.getKeyColor())));
            themeXmlConfig.putItem("keyboard", "key_shadow_color", new ThemeXmlConfig.ThemeConfigItem("color", ColorUtils.toHex(params.getKeyShadowColor())));
        } else {
            themeXmlConfig.putItem("keyboard", "key_color", new ThemeXmlConfig.ThemeConfigItem("color", ColorUtils.toHex(Color.WHITE)));
            themeXmlConfig.putItem("keyboard", "pressed_shift_key_color", new ThemeXmlConfig.ThemeConfigItem("color", ColorUtils.toHex(Color.WHITE)));
            themeXmlConfig.putItem("keyboard", "key_shadow_color", new ThemeXmlConfig.ThemeConfigItem("color", "#80000000"));
        }
        themeXmlConfig.putItem("keyboard", "gesture_trail_color", new ThemeXmlConfig.ThemeConfigItem("color", ColorUtils.toHex(params.getGestureTrailColor())));
        themeXmlConfig.putItem("keyboard", "gesture_trail_radius", new ThemeXmlConfig.ThemeConfigItem("int", String.valueOf(params.getGestureTrailRadius())));
        themeXmlConfig.putItem("keyboard", "gesture_trail_effect", new ThemeXmlConfig.ThemeConfigItem("int", String.valueOf(params.getGestureTrailEffect())));
        themeXmlConfig.putItem("keyboard", "key_shadow_radius", new ThemeXmlConfig.ThemeConfigItem("int", String.valueOf(params.getKeyShadowRadius())));

        if (params.getFunctionKeyColor() != 0) {
            themeXmlConfig.putItem("keyboard", "function_key_color", new ThemeXmlConfig.ThemeConfigItem("color", ColorUtils.toHex(params.getFunctionKeyColor())));
        } else {
            themeXmlConfig.putItem("keyboard", "function_key_color", new ThemeXmlConfig.ThemeConfigItem("color", ColorUtils.toHex(Color.WHITE)));
        }

        // Runs after the keyboard items above, so a pressed more-key colour without a value is
        // filled from the template's preview key colour.
        copyPreviewKeyColor(themeXmlConfig);

        String dividerHorizontalColor = params.getDividerHorizontalColor();
        if (!TextUtils.isEmpty(dividerHorizontalColor)) {
            ThemeXmlConfig.ThemeConfigItem line1 = new ThemeXmlConfig.ThemeConfigItem("color", dividerHorizontalColor);
            ThemeXmlConfig.ThemeConfigItem line2 = new ThemeXmlConfig.ThemeConfigItem("color", dividerHorizontalColor);
            // The divider items are flagged isParent, like the candidate icon colour below, and
            // both horizontal dividers get the same colour.
            line1.isParent = true;
            line2.isParent = true;
            themeXmlConfig.putItem("keyboard", "divider_horizontal_1", line1);
            themeXmlConfig.putItem("keyboard", "divider_horizontal_2", line2);
        }

        String dividerVerticalColor = params.getDividerVerticalColor();
        if (!TextUtils.isEmpty(dividerVerticalColor)) {
            ThemeXmlConfig.ThemeConfigItem keyLine1 = new ThemeXmlConfig.ThemeConfigItem("color", dividerVerticalColor);
            keyLine1.isParent = true;
            themeXmlConfig.putItem("keyboard", "divider_vertical", keyLine1);
        }
        String effect = params.getTapEffectPath();
        if (!TextUtils.isEmpty(effect)) {
            // Only written when a tap effect path is set, the same condition under which
            // copyThemeResources filled the GL folder; the value is always tap_effect:0:0.
            themeXmlConfig.putItem("keyboard", "tap_effect", new ThemeXmlConfig.ThemeConfigItem("string", "tap_effect" + ":" + 0 + ":" + 0));
        }
        themeXmlConfig.putItem("keyboard", "key_preview", new ThemeXmlConfig.ThemeConfigItem("string", String.valueOf(params.getKeyPreview())));

        themeXmlConfig.putItem("keyboard", "enable_candidate_background", new ThemeXmlConfig.ThemeConfigItem("string", String.valueOf(params.isCandidateBackgroundEnabled())));
        if (params.isMoreKeyBackgroundEnabled()) {
            themeXmlConfig.putItem("keyboard", "more_key_background", new ThemeXmlConfig.ThemeConfigItem("color", "skin_custom_keyboard_more_key_background"));
        }
        // getLastLineBackground is compared with null, so null means unset here. For the int
        // colours above, 0 means unset instead.
        if (params.getLastLineBackground() != null) {
            themeXmlConfig.putItem("keyboard", "last_line_background", new ThemeXmlConfig.ThemeConfigItem("color", ColorUtils.toHex(params.getLastLineBackground())));
        }
        themeXmlConfig.putItem("keyboard", "hint_key_color", new ThemeXmlConfig.ThemeConfigItem("color", ColorUtils.toHex(params.getHintKeyColor() != 0 ? params.getHintKeyColor() : Color.WHITE)));
        themeXmlConfig.putItem("keyboard", "enable_bg_effect", new ThemeXmlConfig.ThemeConfigItem("int", params.isBgEffectEnabled() ? "1" : "0"));
        themeXmlConfig.putItem("keyboard", "bg_effect_path", new ThemeXmlConfig.ThemeConfigItem("string", TextUtils.isEmpty(params.getBgEffectPath()) ? "" : params.getBgEffectPath()));
        // The button type is 4 when the button path contains borderless, else 3. getButtonPath
        // must be non-null here, even though copyThemeResources skips an empty one.
        themeXmlConfig.putItem("keyboard", "keyboard_button_type", new ThemeXmlConfig.ThemeConfigItem("int", String.valueOf(params.getButtonPath().contains("borderless") ? 4 : 3)));
        themeXmlConfig.putItem("keyboard", "space_bar_use_key_color", new ThemeXmlConfig.ThemeConfigItem("int", params.isSpaceBarUseKeyColor() ? "1" : "0"));
        if (!TextUtils.isEmpty(params.getSystemFontType())) {
            themeXmlConfig.putItem("keyboard", "system_font_type", new ThemeXmlConfig.ThemeConfigItem("string", params.getSystemFontType()));
        }

        // config options in "candidate" field
        themeXmlConfig.putItem("candidate", "background", new ThemeXmlConfig.ThemeConfigItem("drawable", "skin_candidate_background"));
        themeXmlConfig.putItem("candidate", "suggestion_text_color", new ThemeXmlConfig.ThemeConfigItem("color", "skin_custom_candidate_suggestion_text_color"));
        themeXmlConfig.putItem("candidate", "search_text_color", new ThemeXmlConfig.ThemeConfigItem("color", "#ffffff"));
        themeXmlConfig.putItem("candidate", "highlight_color", new ThemeXmlConfig.ThemeConfigItem("color", "#fef234"));
        themeXmlConfig.putItem("candidate", "divider_color", new ThemeXmlConfig.ThemeConfigItem("color", ColorUtils.toHex(params.getCandidateDividerColor())));

        themeXmlConfig.putItem("candidate", "more_suggestion_text_color", new ThemeXmlConfig.ThemeConfigItem("color", ColorUtils.toHex(mainColor40percent)));
        if (params.getCandidateIconColor() != null) {
            ThemeXmlConfig.ThemeConfigItem cicon = new ThemeXmlConfig.ThemeConfigItem("color", params.getCandidateIconColor());
            cicon.isParent = true;
            themeXmlConfig.putItem("candidate", "icon_color", cicon);
        }
        // Falls back to the same default as computeCandidateColor when containerColor is empty.
        themeXmlConfig.putItem("candidate", "container_background", new ThemeXmlConfig.ThemeConfigItem("color",
                TextUtils.isEmpty(containerColor) ? "#5C000000" : containerColor));

        // config options in "convenient" field
        themeXmlConfig.putItem("convenient", "background", new ThemeXmlConfig.ThemeConfigItem("drawable", "skin_convenient_background"));
        themeXmlConfig.putItem("convenient", "delete_color", new ThemeXmlConfig.ThemeConfigItem("color", ColorUtils.toHex(Color.WHITE)));
        themeXmlConfig.putItem("convenient", "convenient_btn_press_text_color", new ThemeXmlConfig.ThemeConfigItem("color", "#000000"));
        // An item with only ref set points memes_guide_btn_color at
        // convenient@emoji_ranking_more_color, which is set to white below, instead of carrying
        // its own value.
        ThemeXmlConfig.ThemeConfigItem item = new ThemeXmlConfig.ThemeConfigItem();
        item.ref = "convenient@emoji_ranking_more_color";
        themeXmlConfig.putItem("convenient", "memes_guide_btn_color", item);

        themeXmlConfig.putItem("convenient", "emoji_tab_back_color", new ThemeXmlConfig.ThemeConfigItem("color", ColorUtils.toHex(mainColor80percent)));
        themeXmlConfig.putItem("convenient", "ranking_like_color", new ThemeXmlConfig.ThemeConfigItem("color", "skin_custom_convenient_ranking_like_color"));
        themeXmlConfig.putItem("convenient", "emoji_ranking_more_color", new ThemeXmlConfig.ThemeConfigItem("color", ColorUtils.toHex(Color.WHITE)));

        // Saved as res/xml/skin_<id>_config, next to the template config.xml rather than over it;
        // a failed save gives -17.
        if (!themeXmlConfig.saveConfig(concatPaths(destDir.getPath(), "/res/xml/skin_", skinId, "_config"))) {
            errorCode = -17;
            StatisticManager2.sendEvent(200557, "isEasyCreate = " + isEasyCreate + ", save dark theme config file failed");
            Logger.debugTag("CustomNewSkinFactory", "save dark theme config file failed, isEasyCreate = " + isEasyCreate);
            return false;
        }

        return true;
    }

    /**
     * Fallback when Palette finds no swatch. Writes the candidate text colour and a ranking-like
     * selector with a white default, then follows the same config flow as saveDarkTheme with fixed
     * colours. It leaves out the dividers, key preview, last-line background, bg_effect_path,
     * emoji tab back colour, and the candidate highlight, divider, more-suggestion and icon
     * colours. It also uses a fixed more-key colour and adds convenient ranking_text_color.
     */
    private boolean saveDefaultTheme(File destDir) {
        // The leading slash still resolves under destDir, because File(parent, child) joins the
        // two.
        File colorFolder = new File(destDir, "/res/color");
        try {
            saveDefaultColorFile(colorFolder);
            writeSelectorXml(colorFolder, "skin_custom_convenient_ranking_like_color.xml", "#f0737f", "#f0737f", ColorUtils.toHex(Color.WHITE));
        } catch (IOException e) {
            e.printStackTrace();
            ErrorReporter.report(e);
            errorCode = -16;
            StatisticManager2.sendEvent(200555, "isEasyCreate = " + isEasyCreate + "save default theme color file failed : " + e.getMessage());
            Logger.debugTag("CustomNewSkinFactory", "save default theme color file failed, isEasyCreate = " + isEasyCreate + ", " + e.getMessage());
            return false;
        }

        String destXmlPath = concatPaths(destDir.getPath(), "/res/xml/config.xml");
        ThemeXmlConfig themeXmlConfig = parseConfig(context, destXmlPath);

        // config options in "keyboard" field

        themeXmlConfig.putItem("keyboard", "background", new ThemeXmlConfig.ThemeConfigItem("drawable", "skin_keyboard_background"));
        themeXmlConfig.putItem("keyboard", "key_background_brightness", new ThemeXmlConfig.ThemeConfigItem("int", String.valueOf(params.getKeyBackgroundBrightness())));
        themeXmlConfig.putItem("keyboard", "background_type", new ThemeXmlConfig.ThemeConfigItem("int", String.valueOf(1)));
        themeXmlConfig.putItem("keyboard", "key_background_opacity", new ThemeXmlConfig.ThemeConfigItem("int", String.valueOf(params.getKeyBackgroundOpacity())));

        if (params.getKeyColor() != 0) {
            themeXmlConfig.putItem("keyboard", "key_color", new ThemeXmlConfig.ThemeConfigItem("color", ColorUtils.toHex(params.getKeyColor())));
            themeXmlConfig.putItem("keyboard", "pressed_shift_key_color", new ThemeXmlConfig.ThemeConfigItem("color", ColorUtils.toHex(params.getKeyColor())));
            themeXmlConfig.putItem("keyboard", "key_shadow_color", new ThemeXmlConfig.ThemeConfigItem("color", ColorUtils.toHex(params.getKeyShadowColor())));
        } else {
            themeXmlConfig.putItem("keyboard", "key_color", new ThemeXmlConfig.ThemeConfigItem("color", ColorUtils.toHex(Color.WHITE)));
            themeXmlConfig.putItem("keyboard", "pressed_shift_key_color", new ThemeXmlConfig.ThemeConfigItem("color", ColorUtils.toHex(Color.WHITE)));
            themeXmlConfig.putItem("keyboard", "key_shadow_color", new ThemeXmlConfig.ThemeConfigItem("color", "#80000000"));

        }
        // Here the stroke settings come after the key colours, unlike in saveDarkTheme. The two
        // sets of keys do not overlap, so the order does not change the result.
        putKeyStrokeConfig(themeXmlConfig);
        themeXmlConfig.putItem("keyboard", "gesture_trail_color", new ThemeXmlConfig.ThemeConfigItem("color", ColorUtils.toHex(params.getGestureTrailColor())));
        themeXmlConfig.putItem("keyboard", "gesture_trail_radius", new ThemeXmlConfig.ThemeConfigItem("int", String.valueOf(params.getGestureTrailRadius())));
        themeXmlConfig.putItem("keyboard", "gesture_trail_effect", new ThemeXmlConfig.ThemeConfigItem("int", String.valueOf(params.getGestureTrailEffect())));
        themeXmlConfig.putItem("keyboard", "key_shadow_radius", new ThemeXmlConfig.ThemeConfigItem("int", String.valueOf(params.getKeyShadowRadius())));

        if (params.getFunctionKeyColor() != 0) {
            themeXmlConfig.putItem("keyboard", "function_key_color", new ThemeXmlConfig.ThemeConfigItem("color", ColorUtils.toHex(params.getFunctionKeyColor())));
        } else {
            themeXmlConfig.putItem("keyboard", "function_key_color", new ThemeXmlConfig.ThemeConfigItem("color", ColorUtils.toHex(Color.WHITE)));
        }
        themeXmlConfig.putItem("keyboard", "enable_candidate_background", new ThemeXmlConfig.ThemeConfigItem("string", String.valueOf(params.isCandidateBackgroundEnabled())));
        copyPreviewKeyColor(themeXmlConfig);
        String effect = params.getTapEffectPath();
        if (!TextUtils.isEmpty(effect)) {
            themeXmlConfig.putItem("keyboard", "tap_effect", new ThemeXmlConfig.ThemeConfigItem("string", "tap_effect" + ":" + 0 + ":" + 0));
        }
        if (params.isMoreKeyBackgroundEnabled()) {
            // A fixed colour literal instead of a selector resource name, since this path writes
            // no more-key selector file.
            themeXmlConfig.putItem("keyboard", "more_key_background", new ThemeXmlConfig.ThemeConfigItem("color", "#f8be20"));
        }

        themeXmlConfig.putItem("keyboard", "hint_key_color", new ThemeXmlConfig.ThemeConfigItem("color", ColorUtils.toHex(params.getHintKeyColor() != 0 ? params.getHintKeyColor() : Color.WHITE)));
        themeXmlConfig.putItem("keyboard", "enable_bg_effect", new ThemeXmlConfig.ThemeConfigItem("int", params.isBgEffectEnabled() ? "1" : "0"));
        themeXmlConfig.putItem("keyboard", "keyboard_button_type", new ThemeXmlConfig.ThemeConfigItem("int", String.valueOf(params.getButtonPath().contains("borderless") ? 4 : 3)));
        themeXmlConfig.putItem("keyboard", "space_bar_use_key_color", new ThemeXmlConfig.ThemeConfigItem("int", params.isSpaceBarUseKeyColor() ? "1" : "0"));
        if (!TextUtils.isEmpty(params.getSystemFontType())) {
            themeXmlConfig.putItem("keyboard", "system_font_type", new ThemeXmlConfig.ThemeConfigItem("string", params.getSystemFontType()));
        }

        // config options in "candidate" field
        themeXmlConfig.putItem("candidate", "background", new ThemeXmlConfig.ThemeConfigItem("drawable", "skin_candidate_background"));
        themeXmlConfig.putItem("candidate", "suggestion_text_color", new ThemeXmlConfig.ThemeConfigItem("color", "skin_custom_candidate_suggestion_text_color"));
        themeXmlConfig.putItem("candidate", "search_text_color", new ThemeXmlConfig.ThemeConfigItem("color", "#ffffff"));

        themeXmlConfig.putItem("candidate", "container_background", new ThemeXmlConfig.ThemeConfigItem("color",
                TextUtils.isEmpty(containerColor) ? "#5C000000" : containerColor));

        // config options in "convenient" field
        themeXmlConfig.putItem("convenient", "background", new ThemeXmlConfig.ThemeConfigItem("drawable", "skin_convenient_background"));
        themeXmlConfig.putItem("convenient", "convenient_btn_press_text_color", new ThemeXmlConfig.ThemeConfigItem("color", "#000000"));
        ThemeXmlConfig.ThemeConfigItem item = new ThemeXmlConfig.ThemeConfigItem();
        item.ref = "convenient@emoji_ranking_more_color";
        themeXmlConfig.putItem("convenient", "memes_guide_btn_color", item);
        themeXmlConfig.putItem("convenient", "ranking_like_color", new ThemeXmlConfig.ThemeConfigItem("color", "skin_custom_convenient_ranking_like_color"));
        themeXmlConfig.putItem("convenient", "delete_color", new ThemeXmlConfig.ThemeConfigItem("color", ColorUtils.toHex(Color.WHITE)));
        themeXmlConfig.putItem("convenient", "ranking_text_color", new ThemeXmlConfig.ThemeConfigItem("color", ColorUtils.toHex(Color.WHITE)));
        themeXmlConfig.putItem("convenient", "emoji_ranking_more_color", new ThemeXmlConfig.ThemeConfigItem("color", ColorUtils.toHex(Color.WHITE)));

        if (!themeXmlConfig.saveConfig(concatPaths(destDir.getPath(), "/res/xml/skin_", skinId, "_config"))) {
            errorCode = -17;
            StatisticManager2.sendEvent(200557, "isEasyCreate = " + isEasyCreate + "save default theme config file failed");
            Logger.debugTag("CustomNewSkinFactory", "save default theme config file failed, isEasyCreate = " + isEasyCreate);
            return false;
        }

        return true;
    }

    // 在四个候选色块中选出像素数最多的一个，没有时返回null
    private Palette.Swatch pickDominantSwatch(Bitmap scaledBitmap) {

        Palette palette = Palette.from(scaledBitmap).generate();
        // Recycled right after generate(), which is the last use of its pixels; the caller must
        // not use the scaled bitmap after this call.
        scaledBitmap.recycle();
        Palette.Swatch bestSwatch = null;
        int bestPopulation = -1;
        Palette.Swatch[] swatches = {
                palette.getVibrantSwatch(),
                palette.getLightVibrantSwatch(),
                palette.getDarkVibrantSwatch(),
                palette.getMutedSwatch()
        };
        for (Palette.Swatch swatch : swatches) {
            // Strict comparison keeps the earlier swatch on ties, in the array's order. Starting
            // from -1 lets a swatch whose getPopulation() is 0 still win. null is returned only when all four
            // are null.
            if (swatch != null && swatch.getPopulation() > bestPopulation) {
                bestSwatch = swatch;
                bestPopulation = swatch.getPopulation();
            }
        }
        return bestSwatch;
    }

    /**
     * action 设置按键边框所有的效果
     */
    private void putKeyStrokeConfig(ThemeXmlConfig themeXmlConfig) {
        // Copies the stroke radius, outline colour and fill colour for normal and function keys
        // straight from params. Both theme writers call this, so a stroke setting added here
        // reaches both.
        themeXmlConfig.putItem("keyboard", "key_button_type", new ThemeXmlConfig.ThemeConfigItem("int", String.valueOf(params.getKeyButtonType())));
        themeXmlConfig.putItem("keyboard", "normal_key_stroke_radius", new ThemeXmlConfig.ThemeConfigItem("int", String.valueOf(params.getNormalKeyStrokeRadius())));
        themeXmlConfig.putItem("keyboard", "normal_key_stroke_color", new ThemeXmlConfig.ThemeConfigItem("color", ColorUtils.toHex(params.getNormalKeyStrokeColor())));
        themeXmlConfig.putItem("keyboard", "normal_key_stroke_fill_color", new ThemeXmlConfig.ThemeConfigItem("color", ColorUtils.toHex(params.getNormalKeyStrokeFillColor())));

        themeXmlConfig.putItem("keyboard", "function_key_stroke_radius", new ThemeXmlConfig.ThemeConfigItem("int", String.valueOf(params.getFunctionKeyStrokeRadius())));
        themeXmlConfig.putItem("keyboard", "function_key_stroke_color", new ThemeXmlConfig.ThemeConfigItem("color", ColorUtils.toHex(params.getFunctionKeyStrokeColor())));
        themeXmlConfig.putItem("keyboard", "function_key_stroke_fill_color", new ThemeXmlConfig.ThemeConfigItem("color", ColorUtils.toHex(params.getFunctionKeyStrokeFillColor())));
    }


    private void generateNames() {
        // A fresh UUID on each build, so a builder reused for another build() writes to a new
        // gallery folder. It must run before saveAllPreviews and the config save, which use the
        // derived names.
        skinId = UUID.randomUUID().toString();
        boxName = concatPaths("skin_", skinId, "_box");
        iconName = concatPaths("skin_", skinId, "_icon");
        shareName = concatPaths("skin_", skinId, "_share");
    }

    /**
     * action 把外部拷贝整个文件夹的音频资源
     */
    private boolean copyRawDirectory(String src, String dest) {
        // Merges a skin's sound files from storage into dest/res/raw. Returns false when the
        // source is missing or unreadable, or when anything in the merge throws (after reporting
        // it).
        File file = new File(src);
        if (!(file.exists() && file.canRead())) {
            return false;
        }

        File destFile = new File(dest, "res/raw");
        final String temp = destFile.getPath();
        // Listing of what is already in res/raw. It is null when the folder does not exist, which
        // sends the whole source directory through copyDir.
        final String[] cfgFiles = destFile.list();

        try {
            String splitSrc = concatPaths(src, "/res/raw/");
            String[] srcFiles = new File(splitSrc).list();
            // For names found in both folders, the two JSON arrays are combined index by index
            // with JsonLoader.copyJsonField on the sound field and written over the destination
            // file. The loop runs over the source length, so a shorter destination array throws
            // and the method returns false. Names found only in the source are copied unchanged.
            if (cfgFiles != null && cfgFiles.length > 0) {
                String[] jsonFiles = StringArrayUtil.intersect(srcFiles, cfgFiles);
                if (jsonFiles != null && jsonFiles.length > 0) {
                    for (String jsonFile : jsonFiles) {
                        JSONArray srcArray = JsonLoader.readJsonFromFile(concatPaths(splitSrc, "/", jsonFile));
                        JSONArray destArray = JsonLoader.readJsonFromFile(concatPaths(temp, "/", jsonFile));
                        JSONArray targetArray = new JSONArray();
                        // An empty or unreadable destination array leaves targetArray empty, and
                        // the length check below then keeps that file as it was.
                        if (destArray != null && srcArray != null && destArray.length() > 0) {
                            int length = srcArray.length();
                            if (length > 0) {
                                for (int i = 0; i < length; i++) {
                                    targetArray.put(JsonLoader.copyJsonField(srcArray.getJSONArray(i), destArray.getJSONArray(i), "sound"));
                                }
                            }
                        }
                        if (targetArray.length() > 0) {
                            FileUtils.writeFile(concatPaths(temp, "/", jsonFile), targetArray.toString());
                        }
                    }
                }

                srcFiles = StringArrayUtil.subtract(srcFiles, cfgFiles);
                if (srcFiles != null && srcFiles.length > 0) {
                    for (String fileName : srcFiles) {
                        FileUtils.copyFile(concatPaths(splitSrc, "/", fileName), concatPaths(temp, "/", fileName));
                    }
                }
            } else {
                // When the destination has no raw files yet, the whole source skin folder is
                // copied into dest, not only res/raw.
                FileUtils.copyDir(src, dest);
            }
        } catch (Exception e) {
            e.printStackTrace();

            ErrorReporter.report(e);
            return false;
        }
        return true;
    }

    /**
     * action 复制整个Asset文件下的所有资源文件
     */
    private boolean copyAssetRawFiles(String src, String dest) {
        // Asset counterpart of copyRawDirectory. The assets/ text is removed, and the asset
        // res/raw listing is merged with dest/res/raw the same way. Any exception, including one
        // from a missing or malformed asset file, is reported and gives false.
        File destFile = new File(dest, "res/raw");
        final String temp = destFile.getPath();
        final String[] cfgFiles = destFile.list();

        try {
            src = src.replace("assets/", "");
            String splitSrc = concatPaths(src, "/res/raw");
            String[] srcFiles = context.getAssets().list(splitSrc);
            if (cfgFiles != null && cfgFiles.length > 0) {
                String[] sameFiles = StringArrayUtil.intersect(srcFiles, cfgFiles);
                for (String sameFile : sameFiles) {
                    String assetSrc = concatPaths(splitSrc, "/", sameFile);
                    JSONArray assetArray = JsonLoader.readJsonFromAssets(context, assetSrc);
                    JSONArray targetArray = JsonLoader.readJsonFromFile(concatPaths(temp, "/", sameFile));
                    if (targetArray != null) {
                        JSONArray resultArray = new JSONArray();
                        for (int i = 0; i < assetArray.length(); i++) {
                            resultArray.put(JsonLoader.copyJsonField(assetArray.getJSONArray(i), targetArray.getJSONArray(i), "sound"));
                        }
                        if (resultArray.length() > 0) {
                            FileUtils.writeFile(concatPaths(temp, "/", sameFile), resultArray.toString());
                        }
                    }
                }

                String[] diffFiles = StringArrayUtil.subtract(srcFiles, cfgFiles);
                for (String diffFile : diffFiles) {
                    String source = concatPaths(splitSrc, "/", diffFile);
                    FileUtils.copyAssetFile(context, source, concatPaths(temp, "/", diffFile));
                }
            } else {
                // With no raw files at the destination, the whole asset skin folder is copied into
                // dest.
                FileUtils.copyAssetDir(context, src, dest);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(e);
            return false;
        }
        return true;
    }

    /**
     * action 字符串拼接路径
     */
    private static String concatPaths(final String... args) {
        // Plain concatenation with no separators added, so callers supply every '/'. No arguments
        // or a null array give an empty string, and a null element is appended as the text null.
        // Example: concatPaths("skin_", id, "_box") gives skin_<id>_box.
        if (args == null) {
            return "";
        }
        if (args.length < 1) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (String path : args) {
            builder.append(path);
        }
        return builder.toString();
    }

    /**
     * action 制作皮肤
     */
    private boolean buildSkin() {
        // Fails with -10 when params is missing and with -11 when a bitmap is missing or recycled.
        // After that, names are generated before any file is written, and computeCandidateColor
        // runs before the theme writers read imageType and containerColor.
        if (params == null) {
            errorCode = -10;
            Logger.debugTag("CustomNewSkinFactory", "params is null");
            return false;
        }

        Bitmap iconBmp = params.getPreviewBitmap();
        Bitmap bgBmp = params.getBackgroundBitmap();

        // Both bitmaps are required: the preview bitmap for the banner, box and icon images, and
        // the background for the keyboard images and colour analysis.
        if (iconBmp == null || iconBmp.isRecycled() || bgBmp == null || bgBmp.isRecycled()) {
            errorCode = -11;
            Logger.debugTag("CustomNewSkinFactory", "background bitmap is null or is recycled");
            return false;
        }

        generateNames();

        String skinDirPath = SkinDataSource.getGalleryPath(skinId);
        File skinDir = new File(skinDirPath);
        // mkdirs results are not checked. drawable sits under res inside the gallery folder for
        // skinId.
        skinDir.mkdirs();

        File resFolder = new File(skinDir, "res");
        resFolder.mkdirs();
        File drawableFolder = new File(resFolder, "drawable");
        drawableFolder.mkdirs();

        //拷贝按钮,音效,配置文件到制作皮肤的文件下
        boolean isSuccess = copyThemeResources(skinDir.getPath());

        // On a failed copy, the partly filled folder is left in place and false is returned with
        // the copy step's errorCode.
        if (isSuccess) {
            // 计算候选栏的容器背景色
            computeCandidateColor(bgBmp);

            // 拷贝bitmap的文件
            saveAllPreviews(drawableFolder.getAbsolutePath());

            // 保存按键颜色相关的值和文件操作
            return saveThemeFromBitmap(bgBmp, skinDir);
        } else {
            return false;
        }
    }

    /**
     * action 解析皮肤下xml文件中的皮肤颜色值
     */
    private ThemeXmlConfig parseConfig(Context context, String path) {
        // Reads the file with an XmlPullParser in UTF-8 and hands it to ThemeXmlConfig.parse.
        // Parse and I/O errors are only printed, and an empty ThemeXmlConfig is returned, so
        // callers never receive null from this method. The finally block closes the stream on both
        // paths; the context parameter shadows the field.
        BufferedInputStream is = null;
        try {
            is = new BufferedInputStream(new FileInputStream(new File(path)));

            // Create XmlPullParser
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(is, "UTF-8");

            return ThemeXmlConfig.parse(parser, context);

        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return new ThemeXmlConfig();
    }


    /**
     * Resets imageType to 0 and containerColor to #5C000000. It then measures the top strip of the
     * background (full width, as tall as the keyboard's bottom padding) with ImageChecker and maps
     * the bucket to a colour through ShadowColors. It returns that colour as an int, or the
     * default colour when the native call is unavailable or a measure falls outside 0..1. When the
     * bitmap is null or recycled it returns 0, which is the reset imageType.
     */
    public static int computeCandidateColor(Bitmap backgroundBmp) {

        boolean status = false;
        float lightness = 0;
        float saturation = 0;
        imageType = 0;
        containerColor = "#5C000000";
        if (backgroundBmp != null && !backgroundBmp.isRecycled()) {
            Bitmap candiateBmp = Bitmap.createBitmap(backgroundBmp, 0, 0, backgroundBmp.getWidth(), KeyboardSizeManager.getBottomPadding(App.requireInstance()));
            if (candiateBmp != null && !candiateBmp.isRecycled()) {
                try {
                    // UnsatisfiedLinkError means the native measuring code is not loaded; status
                    // stays false and the defaults stand.
                    lightness = ImageChecker.luminanceOf(candiateBmp);
                    saturation = ImageChecker.complexityOf(candiateBmp);
                    status = true;
                } catch (UnsatisfiedLinkError error) {
                    Logger.errorTag("CustomNewSkinFactory", "load image-clicker error");
                }
            } else {
                // A null or recycled crop still counts as measured, with lightness and saturation
                // 0, so bucketIndex(0, 0) decides the type.
                status = true;
            }
            if (status) {

                // Out-of-range measures return early, with imageType still 0 and the default
                // colour.
                if (lightness < 0 || lightness > 1 || saturation < 0 || saturation > 1) {
                    return Color.parseColor(containerColor);
                }

                imageType = ImageChecker.bucketIndex(lightness, saturation);

                if (Logger.enabled) {
                    Logger.debugTag("CustomNewSkinFactory", "候选栏图片的亮度为:" + lightness + ", 花度为:" + saturation + ",类型值为" + imageType);
                }
                // ShadowColors turns the bucket into the colour string kept in the static
                // containerColor, which the theme writers read later.
                containerColor = ShadowColors.getInstance().getColor(imageType);
                if (candiateBmp != null && !candiateBmp.isRecycled()) {
                    candiateBmp.recycle();
                }
                return Color.parseColor(containerColor);
            } else {
                return Color.parseColor(containerColor);
            }
        }
        return imageType;
    }


    /**
     * With the candidate background enabled, the strip is blurred with radius 220 and covered with
     * a translucent black layer and then a translucent white one; otherwise it is a plain crop.
     * The result is saved as skin_candidate_background plus the size suffix and recycled.
     */
    private void saveCandidateBackground(Bitmap keyboard, String destPath, String sizeSuffix, int x, int y, int width, int height) {
        Bitmap candidateBmp;
        if (params.isCandidateBackgroundEnabled()) {
            Bitmap subBmp = BitmapUtils.createBitmap(keyboard, x, y, width, height);
            candidateBmp = FastBlur.blur(context, subBmp, 220);
            Canvas canvas = new Canvas(candidateBmp);
            canvas.drawColor(Color.parseColor("#32000000"));
            canvas.drawColor(Color.parseColor("#20ffffff"));
            // FastBlur may return its input bitmap. Recycling the source only when it is a
            // distinct object keeps the bitmap that is about to be saved intact.
            if (subBmp != candidateBmp) {
                subBmp.recycle();
            }
        } else {
            candidateBmp = BitmapUtils.createBitmap(keyboard, x, y, width, height);
        }
        BitmapUtils.saveBitmapInDir(candidateBmp, destPath, ("skin_candidate_background") + sizeSuffix);
        candidateBmp.recycle();
    }

    /**
     * Writes an Android colour selector: the pressed item first, then the selected one, then a
     * stateless default last. A ColorStateList uses the first item whose states match, so the
     * stateless item must stay last or it would hide the others.
     */
    private static void writeSelectorXml(File path, String fileName, String activeColor, String pressedColor, String defaultColor) throws IOException {
        File file = new File(path, fileName);
        FileUtils.createFile(file.getAbsolutePath());
        FileOutputStream fos = new FileOutputStream(file);
        XmlSerializer serializer = Xml.newSerializer();
        serializer.setOutput(fos, "UTF-8");
        serializer.startDocument("UTF-8", null);
        serializer.startTag(null, "selector");
        serializer.attribute(null, "xmlns:android", "http://schemas.android.com/apk/res/android");

        serializer.startTag(null, "item");
        serializer.attribute(null, "android:color", pressedColor);
        serializer.attribute(null, "android:state_pressed", "true");
        serializer.endTag(null, "item");

        serializer.startTag(null, "item");
        serializer.attribute(null, "android:color", activeColor);
        serializer.attribute(null, "android:state_selected", "true");
        serializer.endTag(null, "item");

        serializer.startTag(null, "item");
        serializer.attribute(null, "android:color", defaultColor);
        serializer.endTag(null, "item");

        serializer.endTag(null, "selector");
        serializer.endDocument();
        serializer.flush();
        // Closed only after flush, so the serializer's buffered output reaches the file. An
        // IOException propagates to the theme writers, which turn it into -16.
        fos.close();
    }

    /**
     * Unlike the candidate strip, the convenient area is always blurred with radius 220 and given
     * the same two translucent layers, then saved as skin_convenient_background plus the size
     * suffix. Both the crop and the blurred bitmap are recycled after saving.
     */
    private void saveConvenientBackground(Bitmap bitmap, String destPath, String sizeSuffix, int x, int y, int width, int height) {
        Bitmap result = BitmapUtils.createBitmap(bitmap, x, y, width, height);

        Bitmap shadow = FastBlur.blur(context, result, 220);
        Canvas c = new Canvas(shadow);
        c.drawColor(Color.parseColor("#32000000"));
        c.drawColor(Color.parseColor("#20ffffff"));

        BitmapUtils.saveBitmapInDir(shadow, destPath, ("skin_convenient_background") + sizeSuffix);

        result.recycle();
        shadow.recycle();
    }

    /**
     * The suggestion text file is white when pressed or selected and defaultColor otherwise; the
     * config's candidate suggestion_text_color names this file.
     */
    private void writeCandidateColorXml(File path, String defaultColor) throws IOException {
        writeSelectorXml(path, "skin_custom_candidate_suggestion_text_color.xml", "#FFFFFF", "#FFFFFF", defaultColor);
    }

    /**
     * Stretches the preview to 493x367 regardless of its aspect ratio, then saves a 230x230 square
     * cut from the centre and raised by heightOffset, as iconName at quality 80. Example: on a
     * 493x367 image the square starts at x (493-230)/2 = 131 and y (367-230)/2 - 13 = 55.
     */
    private void saveBannerPreview(Bitmap bgImg, String destPath) {
        int originW = bgImg.getWidth();
        int originH = bgImg.getHeight();
        final float previewW = 493.0f;
        final float previewH = 367.0f;
        Matrix m = new Matrix();
        float scaleW = previewW / originW;
        float scaleH = previewH / originH;
        m.postScale(scaleW, scaleH);
        bgImg = Bitmap.createBitmap(bgImg, 0, 0, originW, originH, m, false);
        // Sizes are read again from the scaled bitmap because createBitmap rounds the scaled
        // dimensions.
        originW = bgImg.getWidth();
        originH = bgImg.getHeight();

        // 裁剪区域的纵向偏移
        int heightOffset = 13;
        Bitmap boxBmp = BitmapUtils.createBitmap(bgImg, (originW - 230) / 2, (originH - 230) / 2 - heightOffset, 230.0f, 230.0f);

        BitmapUtils.saveBitmapToExternalWithQuality(boxBmp, destPath + '/' + iconName, 80);
        bgImg.recycle();
        boxBmp.recycle();
    }

    /**
     * The preview bitmap goes first: the banner and share copies, the 483-wide box image and the
     * 230 square icon. The background follows: saveKeyboardPreview makes the centred keyboard
     * crops and darkens the bitmap in place, so saveBackgroundPreview starts from the darkened
     * pixels.
     */
    private void saveAllPreviews(String destPath) {

        Bitmap bannerBmp = params.getPreviewBitmap();
        saveBannerImages(bannerBmp, destPath);
        saveIconPreview(bannerBmp, destPath);

        saveBannerPreview(bannerBmp, destPath);
        bannerBmp = params.getBackgroundBitmap();
        saveKeyboardPreview(bannerBmp, destPath);
        saveBackgroundPreview(bannerBmp, destPath);
    }

    /**
     * Saved at quality 80 through the external-quality saver, whereas the candidate and convenient
     * images go through saveBitmapInDir. Only the crop is recycled; the source stays with the
     * caller.
     */
    private void saveKeyboardBackground(Bitmap keyboard, String destPath, String sizeSuffix, int x, int y, int w, int h) {
        Bitmap keyboardBmp = BitmapUtils.createBitmap(keyboard, x, y, w, h);

        BitmapUtils.saveBitmapToExternalWithQuality(keyboardBmp, destPath + '/' + ("skin_keyboard_background") + sizeSuffix, 80);
        keyboardBmp.recycle();
    }

    /**
     * Writes a second set of candidate, convenient and keyboard images for the size suffix
     * obtained with true. A mutable copy of the background is scaled to the override width and
     * display height. A top strip as tall as the forced bottom padding, scaled by the same fit
     * rule as saveKeyboardPreview, becomes the candidate image. Everything below it serves as both
     * the convenient and keyboard images. A scale that yields no usable bitmap returns without
     * writing.
     */
    private void saveBackgroundPreview(Bitmap bgBmp, String destPath) {
        String sizeSuffix = KeyboardSizeManager.getSizeSuffix(context, true);
        int previewWidth = KeyboardSizeManager.getLastKeyboardWidth(context);
        int previewHeight = KeyboardSizeManager.getNumberRowAwareHeight(context);
        int width = KeyboardSizeManager.getWidthOverride(context);
        int height = KeyboardSizeManager.getDisplayKeyboardHeight(context);
        int bottomPadding = KeyboardSizeManager.getForcedBottomPadding(context);
        // Scaling a copy leaves the caller's bitmap as it is.
        bgBmp = BitmapUtils.scaleToSize(bgBmp.copy(bgBmp.getConfig(), true), width, height);

        if (bgBmp == null || bgBmp.getWidth() <= 0 || bgBmp.getHeight() <= 0) {
            return;
        }

        int bgWidth = bgBmp.getWidth();
        int bgHeight = bgBmp.getHeight();
        int itemHeight;
        // Example: scaled to 1080x900 with a 1080x800 preview and forced padding 150. Since 1.35 >
        // 1.2, itemHeight = 150*1080/1080 = 150, and the remaining 750 rows form the convenient
        // and keyboard images.
        if (previewWidth * 1.0f / previewHeight > bgWidth * 1.0f / bgHeight) {
            itemHeight = bottomPadding * bgWidth / previewWidth;
        } else {
            itemHeight = bottomPadding * bgHeight / previewHeight;
        }

        saveCandidateBackground(bgBmp, destPath, sizeSuffix, 0, 0, bgWidth, itemHeight);
        int restHeight = bgHeight - itemHeight;
        saveConvenientBackground(bgBmp, destPath, sizeSuffix, 0, itemHeight, bgWidth, restHeight);
        saveKeyboardBackground(bgBmp, destPath, sizeSuffix, 0, itemHeight, bgWidth, restHeight);
    }

    /**
     * Scales the preview uniformly to width 483 and saves it whole as boxName at quality 80. For
     * example, 1080x720 gives a factor of about 0.447 and an image of about 483x322. Both the
     * scaled bitmap and its full-area copy are recycled after saving.
     */
    private void saveIconPreview(Bitmap bgBmp, String destPath) {
        // process box
        int originX = bgBmp.getWidth();
        int originY = bgBmp.getHeight();
        final float boxWidth = 483.0f;
        final float scaleFactor = boxWidth / originX;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleFactor, scaleFactor);
        bgBmp = Bitmap.createBitmap(bgBmp, 0, 0, originX, originY, matrix, false);
        Bitmap boxBmp = BitmapUtils.createBitmap(bgBmp, 0.0f, 0.0f, bgBmp.getWidth(), bgBmp.getHeight());

        BitmapUtils.saveBitmapToExternalWithQuality(boxBmp, destPath + '/' + boxName, 80);
        bgBmp.recycle();
        boxBmp.recycle();
    }

    /**
     * The 3x3 type (1..9) of an image by its luminance and busyness, as used for the candidate
     * strip colour; 0 when the image can't be measured.
     */
    public static int getImageType(Bitmap bitmap) {
        // Measures the whole bitmap rather than a top strip and skips the 0..1 range check. It
        // leaves the static imageType and containerColor untouched.
        if (bitmap == null || bitmap.isRecycled()) {
            return 0;
        }
        try {
            return ImageChecker.bucketIndex(ImageChecker.luminanceOf(bitmap), ImageChecker.complexityOf(bitmap));
        } catch (UnsatisfiedLinkError error) {
            return 0;
        }
    }

    /**
     * action 传递自制皮肤的参数
     */
    public CustomSkinBuilder setParams(CustomSkinConfig params) {
        // Stores the reference as given. buildSkin reads it only when build() runs, so changes
        // made to the config before that still take effect.
        this.params = params;
        return this;
    }

    /**
     * action 将自制皮肤的参数存储在本地的相应文件夹中
     *
     * @return 制作成功时的皮肤，失败时为null
     */
    public Skin build(boolean isEasyCreated) {
        // isEasyCreate only feeds the log and statistics texts. A true buildSkin result wraps the
        // freshly generated skinId in a CustomSkin; false gives null, with errorCode set wherever
        // a step records its reason.
        this.isEasyCreate = isEasyCreated;
        return buildSkin() ? new CustomSkin(skinId) : null;
    }
}
