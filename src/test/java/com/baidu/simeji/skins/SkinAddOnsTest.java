package com.baidu.simeji.skins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;

import com.baidu.simeji.skins.data.ApkSkinProvider;
import com.baidu.simeji.skins.data.BuiltinSkinLoader;
import com.baidu.simeji.skins.data.SkinDataSource;
import com.baidu.simeji.theme.ThemeManager;

import com.bumptech.glide.Glide;
import com.gclub.global.lib.task.bolts.Task;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import app.data.SharedDataSource;
import app.flow.Consumer;

import app.emoji.filter.EmojiSceneManager;
import broadcast.PackageChangeReceiver;
import net.elteren.PackageResourceUrlBuilder;
import prefs.UserPreference;
import harness.Views;
import skin.Skin;

/** Skins job 4: a skin package's broadcast applies its theme; an installed skin package is listed (with the built-in skins, where the screens list them). */
@RunWith(RobolectricTestRunner.class)
public class SkinAddOnsTest {

    @Test
    public void extSkinBroadcastAppliesThePackagesTheme() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Bundle b = new Bundle();
        b.putString("type", "theme");
        b.putString("theme_extpackage", "com.adamrocker.android.input.simeji.global.theme.blue");
        b.putString("theme_id", "blue");
        b.putString("theme_name", "blue");
        new ExtSkinBroadcastReceiver().onReceive(app, new Intent().putExtra("bundle", b));
        Views.waitFor(() -> ThemeManager.getInstance().getThemeType() == 3);
        assertEquals(3, ThemeManager.getInstance().getThemeType());
        assertEquals("com.adamrocker.android.input.simeji.global.theme.blue:blue", ThemeManager.getInstance().getThemeId2());
    }

    /** A language broadcast naming a package that is no dictionary package installs nothing and opens no screen. */
    @Test
    public void langBroadcastOfAnotherPackageIsIgnored() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Bundle b = new Bundle();
        b.putString("type", "lang");
        b.putString("lang_extpackage", "com.example.notes");
        b.putString("from", "store");
        b.putString("locale", "fr");
        new ExtSkinBroadcastReceiver().onReceive(app, new Intent().putExtra("bundle", b));
        // Its work would run on the background pool: waited for until the pool has done all it
        // took, the same two checks in a row (a task just handed to a thread isn't counted yet).
        ThreadPoolExecutor background = (ThreadPoolExecutor) Task.BACKGROUND_EXECUTOR;
        long[] done = {-1};
        Views.waitFor(() -> {
            long now = background.getCompletedTaskCount();
            boolean calm = now == background.getTaskCount() && now == done[0];
            done[0] = now;
            return calm;
        });
        assertNull(Shadows.shadowOf(app).getNextStartedActivity());
    }

    /** Sends the twemoji add-on's broadcast; its style becomes the emoji panel's. */
    private static void broadcastTwemojiAndSeeItsStyle(Application app) {
        Bundle b = new Bundle();
        b.putString("type", "emoji");
        b.putString("emoji_extpackage", EmojiSceneManager.PACKAGE_TWEMOJI);
        new ExtSkinBroadcastReceiver().onReceive(app, new Intent().putExtra("bundle", b));
        Views.waitFor(() -> UserPreference.getInt(app, "key_setting_emoji_style", 0) == EmojiSceneManager.STYLE_TWEMOJI);
        assertEquals(EmojiSceneManager.STYLE_TWEMOJI,
                EmojiSceneManager.resolveScene(null, app, "com.example.chat").getEmojiStyle().getType());
    }

    /** An emoji add-on's broadcast makes its style the emoji panel's, kept as the add-on is installed. */
    @Test
    public void emojiAddOnsBroadcastSetsItsStyle() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        broadcastTwemojiAndSeeItsStyle(app);
    }

    /** An emoji add-on whose manifest holds no meta-data still gives its style, on the base map. */
    @Test
    public void emojiAddOnWithoutMetaDataSetsItsStyle() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = EmojiSceneManager.PACKAGE_TWEMOJI;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = EmojiSceneManager.PACKAGE_TWEMOJI;
        Shadows.shadowOf(app.getPackageManager()).installPackage(info);
        broadcastTwemojiAndSeeItsStyle(app);
    }

    @Test
    public void addedSkinPackageIsListed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        listenForPackagesOnceScanned(app);
        String pkg = "com.adamrocker.android.input.simeji.global.theme.blue";
        // The list My themes and the keyboard's theme panel show: the built-in skins, then the add-ons.
        List<Skin> shown = new ArrayList<>();
        SkinDataSource gallery = (SkinDataSource) SharedDataSource.getInstance().get("key_gallery_data");
        gallery.addSourceObserver(BuiltinSkinLoader.TAG, (Consumer<List<Skin>>) skins -> { shown.clear(); shown.addAll(skins); });
        installBlueSkinPackage(app, pkg);

        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
        Views.waitFor(() -> {
            boolean listed = false;
            for (Skin skin : ApkSkinProvider.getInstance().getSkinList()) {
                listed |= skin.id.equals(pkg) && skin.isEnabled();
            }
            return listed;
        });
        Views.waitFor(() -> shown.size() == BuiltinSkinLoader.skinNames.length + 1 && shown.get(shown.size() - 1).id.equals(pkg));
    }

    /** The applied skin package removed: the keyboard and the stored theme fall back to the built-in default. */
    @Test
    public void removedAppliedSkinPackageFallsBackToTheBuiltInDefault() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String pkg = "com.adamrocker.android.input.simeji.global.theme.blue";
        listenForPackagesOnceScanned(app);
        installBlueSkinPackage(app, pkg);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
        Views.waitFor(() -> ApkSkinProvider.getInstance().containsSkin(pkg));
        Bundle b = new Bundle();
        b.putString("type", "theme");
        b.putString("theme_extpackage", pkg);
        b.putString("theme_id", "blue");
        b.putString("theme_name", "blue");
        new ExtSkinBroadcastReceiver().onReceive(app, new Intent().putExtra("bundle", b));
        Views.waitFor(() -> ThemeManager.getInstance().getThemeType() == 3);

        Shadows.shadowOf(app.getPackageManager()).removePackage(pkg);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_FULLY_REMOVED, Uri.parse("package:" + pkg)));
        Views.waitFor(() -> ThemeManager.getInstance().getThemeType() == 1);
        assertEquals(com.baidu.simeji.theme.BuiltInTheme.getDefaultThemeName(), UserPreference.getString(app, "key_current_theme_id", null));
    }

    /** An add-on's images (its tiles' box and icon) load through Glide's module, whose client serves a package's resources. */
    @Test
    public void packageImageLoadsThroughGlide() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Uri image = new PackageResourceUrlBuilder().setPackageName(app.getPackageName()).setResPath("drawable/bg_dark").build();
        java.util.concurrent.atomic.AtomicReference<java.io.File> file = new java.util.concurrent.atomic.AtomicReference<>();
        new Thread(() -> {
            try {
                file.set(Glide.with(app).load(image).downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE).get());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
        Views.waitFor(() -> file.get() != null);
        assertTrue(file.get().length() > 0);
    }

    /**
     * As the App's start does; the receiver is process-wide, so one left from an earlier test's
     * Application is dropped first. The provider's first scan of the installed skins (on a worker,
     * as at the App's start) is over before a package comes: a scan still running would list it
     * afresh, not enabled, or drop it.
     */
    private static void listenForPackagesOnceScanned(Application app) throws Exception {
        java.lang.reflect.Field receiver = PackageChangeReceiver.class.getDeclaredField("instance");
        receiver.setAccessible(true);
        receiver.set(null, null);
        PackageChangeReceiver.register(app, ApkSkinProvider.getInstance().getListener());
        ThreadPoolExecutor scans = (ThreadPoolExecutor) Task.HIGH_EXECUTOR;
        Views.waitFor(() -> scans.getCompletedTaskCount() == scans.getTaskCount());
    }

    private static void installBlueSkinPackage(Application app, String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putString("theme_name", "blue");
        Shadows.shadowOf(app.getPackageManager()).installPackage(info);
    }
}
