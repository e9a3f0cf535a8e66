/*
 * Maps GIF entries to their files in the send cache and decides how a picked GIF reaches the app
 * being edited. An HTTP URL is hashed with FileMd5 into a fixed .gif or .mp4 name under
 * GifCacheManager's send directory, so a URL always resolves to the same local file. The package
 * name of the current editor, read from the IME held by InputViewSwitcher, decides two things:
 * whether the MP4 form is used, and whether the GIF is shared or only its tag or URL is typed as
 * text. Every method that reads the editor returns early if there is no IME.
 */
package com.baidu.simeji.inputview.convenient.gif;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.baidu.simeji.App;
import com.baidu.simeji.SimejiIME;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.simeji.inputview.convenient.gif.data.GifLocalEntry;

import app.keyboard.action.CandidateActionListener;
import app.share.ShareListener;
import app.util2.FileMd5;
import com.android.inputmethod.latin.EditorState;
import com.android.inputmethod.latin.utils.ImeVersionUtils;
import gif.GifCacheManager;

import java.io.File;

public class GifSendUtils {
    /**
     * Only the scheme prefix is checked and it is case-sensitive; a string without this prefix is
     * treated as a path that is already local.
     */
    private static boolean isHttpUrl(@NonNull String url) {
        return url.startsWith("https:") || url.startsWith("http:");
    }

    /**
     * The cache file name is FileMd5's hash of the URL, so the same URL always maps to the same
     * .gif path.
     */
    public static String getGifFilePath(String url) {
        if (url == null) return null;
        String name = FileMd5.hashString(url);
        String path = GifCacheManager.getGifSendDir() + File.separator + name + ".gif";
        return path;
    }

    /**
     * Gives the cache path for remote URLs and returns local paths unchanged. The MP4 URL is
     * chosen in MP4 mode, the send URL otherwise; a null entry gives null.
     */
    public static String getLocalOrRemoteUrl(GifLocalEntry entry) {
        if (entry == null) return null;
        if (isKikMp4Mode(entry)) {
            return isHttpUrl(entry.mp4Url) ? getMp4FilePath(entry.mp4Url) : entry.mp4Url;
        } else {
            return isHttpUrl(entry.sendUrl) ? getGifFilePath(entry.sendUrl) : entry.sendUrl;
        }
    }

    /**
     * Picks the same field as getLocalOrRemoteUrl but never maps it to a cache path. The entry
     * must not be null here, because the field is read directly.
     */
    public static String getSendTargetUrl(GifLocalEntry entry) {
        return isKikMp4Mode(entry) ? entry.mp4Url : entry.sendUrl;
    }

    private static String getMp4FilePath(String url) {
        String name = FileMd5.hashString(url);
        String path = GifCacheManager.getGifSendDir() + File.separator + name + ".mp4";
        return path;
    }

    /**
     * The installed app's version code must be at least the fixed threshold for sharing to be
     * treated as supported.
     */
    private static boolean isLineVersionSupported(String packageName) {
        return ImeVersionUtils.getVersionCode(App.requireInstance(), packageName) >= 16071301;
    }

    public static boolean isEntryCached(GifLocalEntry entry) {
        if (entry == null) return false;
        String url = getLocalOrRemoteUrl(entry);
        if (TextUtils.isEmpty(url)) return false;
        // For a remote URL this checks the hashed cache file; for a non-HTTP URL the URL itself is
        // checked as a file path.
        return (new File(url)).exists();
    }

    public static boolean isKikMp4Mode(GifLocalEntry entry) {
        if (entry == null || TextUtils.isEmpty(entry.mp4Url)) return false;
        SimejiIME ime = InputViewSwitcher.getInstance().getIme();
        if (ime == null) return false;
        // MP4 mode needs all three conditions: the entry has an MP4 URL, an IME is present, and
        // the current editor's package is exactly the one compared here.
        String pkgName = ime.getCurrentInputEditorInfo().packageName;
        return "kik.android".equals(pkgName);
    }

    public static void sendGif(String url, String tag, CandidateActionListener itemConfig, ShareListener shareListener, String receiverPackageName) {
        SimejiIME ime = InputViewSwitcher.getInstance().getIme();
        if (ime == null) return;
        String pkgName = ime.getCurrentInputEditorInfo().packageName;
        // Unsupported editors get the tag committed as text with the cursor after it. Supported
        // ones go through the listener's shareSticker, and nothing happens if the listener is
        // null.
        if (!isPackageSupported(pkgName)) {
            InputViewSwitcher.getInstance().getIme().getCurrentInputConnection().commitText(tag, 1);
        } else {
            if (itemConfig != null) {
                itemConfig.shareSticker(url, tag, null, shareListener, receiverPackageName);
            }
        }
    }

    /**
     * Returns true when the send URL was typed as text instead of shared, after a space to the word
     * before the cursor as a failed send types it (GifPageSender).
     */
    public static boolean commitUrlIfUnsupported(GifLocalEntry entry) {
        SimejiIME ime = InputViewSwitcher.getInstance().getIme();
        if (ime == null) return false;
        String pkgName = ime.getCurrentInputEditorInfo().packageName;
        if (!isPackageSupported(pkgName)) {
            EditorState editorState = ime.getInputLogic();
            // Reads entry.sendUrl directly, so the entry must not be null once an IME is present.
            String text = editorState != null && editorState.hasTextBeforeCursor() ? " " + entry.sendUrl : entry.sendUrl;
            InputViewSwitcher.getInstance().getIme().getCurrentInputConnection().commitText(text, 1);
            return true;
        }
        return false;
    }

    /**
     * An empty package name and one listed package are always unsupported. A second listed package
     * is supported only from the version threshold up, and every other package counts as
     * supported.
     */
    private static boolean isPackageSupported(String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            return false;
        } else if ("com.instagram.android".equals(pkgName)) {
            return false;
        } else return !"jp.naver.line.android".equals(pkgName) || isLineVersionSupported(pkgName);
    }
}
