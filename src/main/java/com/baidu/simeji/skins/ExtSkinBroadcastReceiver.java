/*
 * Handles broadcasts that ask the keyboard to install or apply content from an add-on package (a
 * theme, an emoji set, a language dictionary or a sticker pack), picking the handler from the
 * "type" string in the intent's "bundle" extra. onReceive checks the extras and the package
 * prefix, then hands the work to a Runnable on WorkerThreadPool, so the receiving thread does no
 * skin or preference work. Theme, emoji and sticker tasks end by broadcasting a "result" string,
 * which is empty when nothing went wrong. A sticker request from "mybox" instead registers this
 * receiver for the next KEY_START event, and onEvent then replays key codes into the IME.
 */
package com.baidu.simeji.skins;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import app.keyboard.action.CandidateActionListener;
import app.locale.Subtype;
import app.locale.SubtypeManager;
import app.emoji.filter.EmojiSceneManager;
import app.util2.WorkerThreadPool;
import com.baidu.simeji.App;
import com.baidu.simeji.EventDispatcher;
import com.baidu.simeji.ImeEventListener;
import com.baidu.simeji.SimejiIME;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.simeji.inputview.KeyboardGLShell;
import com.baidu.simeji.settings.InputMethodSubtypeSettingActivity;
import com.baidu.simeji.skins.data.ApkSkinProvider;
import com.baidu.simeji.skins.data.DictionaryPackageManager;
import com.baidu.simeji.theme.ThemeManager;
import com.facemoji.lite.indian.R;

import emoji.EmojiConvenient;
import prefs.UserPreference;
import skin.PackageSkin;
import skin.Skin;

import java.lang.ref.WeakReference;
import java.util.Arrays;

/**
 * Acts both as the broadcast receiver and as a one-shot ImeEventListener; the listener is only
 * registered by the "mybox" sticker branch of onReceive.
 */
public class ExtSkinBroadcastReceiver extends BroadcastReceiver implements ImeEventListener {
    @Override
    public void onEvent(ImeEventListener.ImeEvent event) {
        // Other event types are ignored, and the listener stays registered until a KEY_START
        // arrives.
        if (event == ImeEventListener.ImeEvent.KEY_START) {
            // Unregisters before doing anything else, so each "mybox" request replays the keys for
            // one KEY_START only, even if more key starts follow.
            EventDispatcher.getInstance().removeListener(this, ImeEventListener.ImeEvent.KEY_START);
            SimejiIME simeji = InputViewSwitcher.getInstance().getIme();
            if (simeji != null) {
                CandidateActionListener provider = simeji.getInputSettings();
                if (provider != null) {
                    // Sends a full press and release of InputViewSwitcher.CODE_BACK through the
                    // IME's CandidateActionListener, as if the key were tapped; nothing happens if
                    // there is no IME or no listener.
                    provider.onCodeInput(InputViewSwitcher.CODE_BACK, -1, -1, false);
                    provider.onReleaseKey(InputViewSwitcher.CODE_BACK, false);

                    // Then a press and release of code -28, in that order, after the back code.
                    provider.onCodeInput(-28, 0, 0, false);
                    provider.onReleaseKey(-28, false);
                }
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Every field is read from the nested "bundle" extra, not from the intent's top-level
        // extras; a broadcast without it is dropped.
        Bundle b = intent.getBundleExtra("bundle");
        if (b == null) {
            return;
        }
        String type = b.getString("type");
        // A missing type becomes "", which matches no case and so falls through to the theme
        // handling in default.
        if (type == null) {
            type = "";
        }
        switch (type) {
            case "theme": {
                String extkey = b.getString("theme_extpackage");
                String themeId = b.getString("theme_id");
                String themeName = b.getString("theme_name");
                if (TextUtils.isEmpty(extkey) || TextUtils.isEmpty(themeId) || TextUtils.isEmpty(themeName)) {
                    return;
                }
                // The package only has to contain the theme add-on prefix, anywhere in the string;
                // a request that fails the check is dropped with no result broadcast.
                if (!extkey.contains("com.adamrocker.android.input.simeji.global.theme.")) {
                    return;
                }
                // The Handler is created here, on the thread running onReceive, so ThemeTask can
                // post loadSkinsAsync back to that thread after applying the skin.
                WorkerThreadPool.getInstance().executeHighOrBackground(new ThemeTask(themeId, themeName, extkey, context, new Handler()), true);
                break;
            }
            case "emoji": {
                String extkey = b.getString("emoji_extpackage");
                if (TextUtils.isEmpty(extkey)) {
                    return;
                }
                if (!extkey.contains("com.adamrocker.android.input.simeji.global.emoji.")) {
                    return;
                }
                WorkerThreadPool.getInstance().executeHighOrBackground(new EmojiTask(extkey, context), true);
                break;
            }
            case "lang": {
                final String extkey = b.getString("lang_extpackage");
                String src = b.getString("from");
                final String lang = b.getString("locale");
                if (TextUtils.isEmpty(extkey) || TextUtils.isEmpty(src) || TextUtils.isEmpty(lang)) {
                    return;
                }
                // Unlike the other types, the language package must start with its prefix rather
                // than just contain it; extkey, from and locale must all be non-empty.
                if (!extkey.startsWith("com.example.input.android.simeji.global.dictionary.")) {
                    return;
                }
                // Runs through plain execute, not executeHighOrBackground; the steps are ordered:
                // install the dictionary, put its subtype first, hide the keyboard, then open the
                // subtype settings screen.
                WorkerThreadPool.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        DictionaryPackageManager.installDictionary(extkey);
                        // addSubtypeFirst receives whatever getSubtype returns for the locale
                        // string.
                        SubtypeManager.addSubtypeFirst(SubtypeManager.getSubtype(lang));
                        InputViewSwitcher.getInstance().hideIme();
                        Intent intent = new Intent(App.requireInstance(), InputMethodSubtypeSettingActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                });
                break;
            }
            case "sticker": {
                String extkey = b.getString("sticker_extpackage");
                String src = b.getString("from", "");
                if (TextUtils.isEmpty(extkey)) {
                    return;
                }
                if (!extkey.contains("com.adamrocker.android.input.simeji.global.sticker.")) {
                    return;
                }
                // Only a source of exactly "mybox" defers to the next KEY_START; any other or
                // empty source runs StickerTask right away.
                if (!TextUtils.isEmpty(src) && src.equals("mybox")) {
                    EventDispatcher.getInstance().addListener(this, ImeEvent.KEY_START);
                } else {
                    WorkerThreadPool.getInstance().executeHighOrBackground(new StickerTask(extkey, context), true);
                }
                break;
            }
            // Any type other than the four above is handled exactly like "theme", using the same
            // theme_* extras.
            default: {
                String extkey = b.getString("theme_extpackage");
                String themeId = b.getString("theme_id");
                String themeName = b.getString("theme_name");
                if (TextUtils.isEmpty(extkey) || TextUtils.isEmpty(themeId) || TextUtils.isEmpty(themeName)) {
                    return;
                }
                if (!extkey.contains("com.adamrocker.android.input.simeji.global.theme.")) {
                    return;
                }
                WorkerThreadPool.getInstance().executeHighOrBackground(new ThemeTask(themeId, themeName, extkey, context, new Handler()), true);
                break;
            }
        }
    }

    /**
     * Applies an add-on theme off the receiving thread and reports back to the add-on package by
     * broadcast; holds the context weakly, so if it has been collected the task does nothing, not
     * even the result broadcast.
     */
    private static class ThemeTask implements Runnable {
        private WeakReference<Context> contextRef;
        private String packageName;
        private String themeId;
        private String themeName;
        private Handler handler;

        public ThemeTask(String themeId, String themeName, String packageName, Context context, Handler handler) {
            this.themeId = themeId;
            this.themeName = themeName;
            this.packageName = packageName;
            contextRef = new WeakReference<>(context);
            this.handler = handler;
        }

        @Override
        public void run() {
            Context context = contextRef.get();

            if (context != null) {
                String id = ThemeManager.getInstance().getThemeId2();
                int type = ThemeManager.getInstance().getThemeType();

                String message = "";
                // The skin is built and applied only when the requested id differs from the
                // current theme id or the current theme type is not 2; otherwise the task goes
                // straight to the result broadcast with an empty message.
                if (!TextUtils.equals(themeId, id) || 2 != type) {
                    PackageSkin packageSkin  = new PackageSkin(packageName, themeName);

                    // A "piano" theme needs a supported layout; when the current subtype's layout
                    // base is not supported, message becomes the piano hint text followed by " ",
                    // the layout base and ".", and that message both blocks the apply and is sent
                    // back as the result.
                    if (TextUtils.equals(packageSkin.getName(App.requireInstance()), "piano")) {
                        Subtype curSubtype = SubtypeManager.getCurrentSubtype();
                        if (!InputMethodSubtypeSettingActivity.isLayoutSupported(SubtypeManager.getLayoutBase(curSubtype))) {
                            message = App.requireInstance().getString(R.string.mushroom_language_change_hint_piano) + " " + SubtypeManager.getLayoutBase(curSubtype) + ".";
                        } else {
                            // When the layout is supported, every "piano" skin in
                            // ApkSkinProvider's list is disabled before the new package skin is
                            // applied.
                            for (Skin skin : ApkSkinProvider.getInstance().getSkinList()) {
                                if (TextUtils.equals(skin.getName(App.requireInstance()), "piano")) {
                                    skin.setEnabled(false);
                                }
                            }
                        }
                    }

                    // An empty message means no blocking condition was found, so the skin is
                    // applied with mode 3 and the skin list reload is posted to the handler's
                    // thread.
                    if (TextUtils.isEmpty(message)) {
                        packageSkin.applySkin(context, 3);
                        if (handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    ApkSkinProvider.getInstance().loadSkinsAsync();
                                }
                            });
                        }
                    }
                }
                KeyboardGLShell.deprecatedNoop();

                // The result goes only to the requesting package through setPackage; an empty
                // "result" means success or nothing to do.
                Intent intent = new Intent("simeji_automatic_filter_action_form_extbrapcast");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setPackage(packageName);
                intent.putExtra("result", message);
                context.sendBroadcast(intent);
            }
        }
    }

    private static class EmojiTask implements Runnable {
        private WeakReference<Context> contextRef;
        private String packageName;

        public EmojiTask(String packageName, Context context) {
            this.packageName = packageName;
            contextRef = new WeakReference<>(context);
        }

        @Override
        public void run() {
            Context context = contextRef.get();

            if (context != null) {
                // The add-on is installed: listed among the emoji APKs, its style stays available.
                String apkList = UserPreference.getString(context, "key_emoji_apk_list", "");
                // The preference holds a comma-separated list with the newest package first: with
                // "" it becomes "pkg," and with "a,b" it becomes "pkg,a,b". Splitting "" yields
                // [""], so a first install is never taken as already listed, and a package already
                // present is not added twice.
                if (!Arrays.asList(apkList.split(",")).contains(packageName)) {
                    UserPreference.putString(context, "key_emoji_apk_list", packageName + "," + apkList);
                }
                // The emoji style is switched to the one for this package on every request,
                // whether or not it was already listed, and the emoji data is then reloaded.
                UserPreference.putInt(context, "key_setting_emoji_style", EmojiSceneManager.styleForPackage(packageName));
                EmojiConvenient.getInstance().resetAllAndReload(context, true);

                // Unlike ThemeTask, this result broadcast carries no target package.
                Intent intent = new Intent("simeji_automatic_filter_action_form_extbrapcast");
                intent.putExtra("result", "");
                context.sendBroadcast(intent);
            }
        }
    }

    private static class StickerTask implements Runnable {
        private WeakReference<Context> contextRef;
        private String packageName;

        public StickerTask(String packageName, Context context) {
            this.packageName = packageName;
            contextRef = new WeakReference<>(context);
        }

        @Override
        public void run() {
            // Sticker installs need no local work here; the task only confirms with an empty
            // result broadcast, provided the context is still alive.
            Context context = contextRef.get();

            if (context != null) {
                Intent intent = new Intent("simeji_automatic_filter_action_form_extbrapcast");
                intent.putExtra("result", "");
                context.sendBroadcast(intent);
            }
        }
    }
}
