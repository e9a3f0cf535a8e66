/*
 * Opens a theme from a gallery folder, points the resource folders at its res subfolders, loads a
 * font, and adds two optional keyboard backgrounds on top of the inherited drawable lookup.
 * findDrawable tries a dynamic background first (portrait only, needs res/kbd_dyna_bg), then an
 * orientation-specific animation from res/kbd_animation_bg, else the superclass result. load and
 * release run the superclass step first, then drive the FeatureLifecycle controller built in the
 * constructor. loadLayout reads the theme name from the plain "config" file, then parses
 * res/xml/skin_<name>_config.xml.
 */
package com.baidu.simeji.theme;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import app.theme.GalleryFileResolver;

import app.util2.FileUtils;

import animation2.AnimationLoader;

import app.drawable.dynamic.DynamicDrawable;

import app.feature.DynamicFeatureController;
import app.feature.DynamicFeatureHost;
import app.feature.FeatureLifecycle;

import property.PropertyParser;

import skin.PathThemeSource;
import skin.Skin;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class SkinConfigTheme extends AbstractZipTheme implements ThemeResourceLoader, DynamicFeatureHost {
    private String themeFolder;
    private Drawable dynaBackground;
    /**
     * Null means not yet checked; the first isActive call stores the answer for the object's
     * lifetime.
     */
    private Boolean dynaBgSupported;
    private Drawable portAnimBackground;
    private Drawable landAnimBackground;
    /**
     * Null until the first hasAnimationBackground call, then cached like dynaBgSupported.
     */
    private Boolean animBgSupported;
    private FeatureLifecycle lifecycle;

    public SkinConfigTheme(Context context, String path) {
        // The superclass gets the resolved gallery file, while themeFolder keeps the path as
        // passed, which getStyle hands to PathThemeSource.
        super(context, GalleryFileResolver.resolveGalleryFile(path));
        themeDir = themeRoot + "/res/raw";
        assetDir = themeRoot + "/res/xml";
        colorSourceDir = themeRoot + "/res/color";
        colorsDir = themeRoot + "/res/values";
        themeFolder = path;
        // font.ttf is preferred; font.otf is used without an existence check, and a failed
        // createFromFile is caught, leaving typeface unchanged.
        String fontPath = themeDir + "/font.ttf";
        if (!FileUtils.isFileExists(fontPath)) {
            fontPath = themeDir + "/font.otf";
        }
        try {
            typeface = Typeface.createFromFile(fontPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The controller is bound to this host and exposed through getController; load and release
        // drive it.
        lifecycle = new DynamicFeatureController(this);
    }

    @Override
    public Skin getStyle() {
        return new PathThemeSource(themeFolder);
    }

    @Override
    protected BaseTheme.ResourceHolder<Drawable> findDrawable(String category, String name) {
        // Only keyboard/background is intercepted; every other pair, or a null drawable here,
        // falls back to the superclass.
        if ("keyboard".equals(category) && "background".equals(name)) {
            if (isActive()) {
                Drawable drawable = getDrawable2();
                if (drawable != null) {
                    return new BaseTheme.ResourceHolder<>(drawable);
                }
            } else if (hasAnimationBackground()){
                Drawable drawable = getAnimationBackground();
                if (drawable != null) {
                    return new BaseTheme.ResourceHolder<>(drawable);
                }
            }
        }
        return super.findDrawable(category, name);
    }

    @Override
    public void load() {
        super.load();
        lifecycle.prepare();
    }

    @Override
    public void release() {
        super.release();
        lifecycle.release();
    }

    @Override
    protected void loadLayout() {
        try {
            InputStream is = new FileInputStream(new File(themeRoot + "/config"));
            String config = FileUtils.readReader(new InputStreamReader(is));
            is.close();
            skinName = PropertyParser.getValue(config, "themeName");
            // A non-numeric minSupportVersion is caught, so flags keeps its old value while
            // skinName is already set.
            flags = Integer.parseInt(PropertyParser.getValue(config, "minSupportVersion"));
        } catch (NumberFormatException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        // The XML file name embeds skinName, so it depends on the config file read above.
        File cfgFile = new File(assetDir, "/skin_" + skinName + "_config.xml");
        if (!cfgFile.exists() || !cfgFile.isFile()) {
            return;
        }
        BufferedInputStream inputStream = null;
        try {
            inputStream = new BufferedInputStream(new FileInputStream(cfgFile));
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(inputStream, "UTF-8");
            parseConfig(parser);
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public Drawable getDrawable2() {
        if (!isActive()) {
            return null;
        }
        // Built on first request and reused afterwards.
        if (dynaBackground == null) {
            String path = themeRoot + "/res/kbd_dyna_bg";
            dynaBackground = new DynamicDrawable(context, path);
        }
        return dynaBackground;
    }

    @Override
    public boolean isActive() {
        if (dynaBgSupported == null) {
            // Orientation is checked only on the first call; after that the cached answer holds
            // even if orientation changes.
            dynaBgSupported = isPortrait()
                    && FileUtils.isDirExists(themeRoot + "/res/kbd_dyna_bg");
        }
        return dynaBgSupported;
    }

    public boolean hasAnimationBackground() {
        if (animBgSupported == null) {
            animBgSupported = FileUtils.isDirExists(themeRoot + "/res/kbd_animation_bg");
        }
        return animBgSupported;
    }

    public Drawable getAnimationBackground() {
        if (!hasAnimationBackground()) {
            return null;
        }
        // Each orientation has its own subfolder (port or land) and its own lazily loaded
        // drawable, so switching orientation does not reload the other one.
        if (isPortrait()) {
            if (portAnimBackground == null) {
                String path = themeRoot + "/res/kbd_animation_bg/port";
                portAnimBackground = AnimationLoader.loadAnimation(context, path);
            }
            return portAnimBackground;
        } else {
            if (landAnimBackground == null) {
                String path = themeRoot + "/res/kbd_animation_bg/land";
                landAnimBackground = AnimationLoader.loadAnimation(context, path);
            }
            return landAnimBackground;
        }
    }

    /** Folder of the theme's drawables; the input view's animation reads its frames here. */
    public String getResourcePath() {
        return getDrawableDir();
    }

    /** Folder of the theme's raw json (animations, tap preview). */
    public String getAnimationPath() {
        return getThemeDir();
    }

    @Override
    public FeatureLifecycle getController() {
        return lifecycle;
    }
}
