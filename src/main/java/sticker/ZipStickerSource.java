/*
 * Serves stickers from a zip archive located from the given path. The constructor opens the
 * archive, reads the sticker type from its "config" entry through StickerConfigReader, and fills
 * the inherited keyMap from an optional keymap.json entry, keeping non-negative integer values.
 * Sticker files are named "sticker<id>" at the archive root. sendSticker picks a variant with
 * StickerUtils.buildSendFileName and shares that entry from the archive kept in zipFile.
 */
package sticker;

import android.view.inputmethod.EditorInfo;
import android.widget.Toast;

import util.ToastHelper;

import com.baidu.simeji.App;
import com.baidu.simeji.SimejiIME;
import com.baidu.simeji.common.statistic.StatisticManager2;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.simeji.skins.data.SkinManager;
import com.facemoji.lite.indian.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import app.share.ShareListener;
import app.keyboard.action.CandidateActionListener;
import app.util2.FileUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ZipStickerSource extends BaseStickerSource {

    /**
     * Null if opening the archive failed; sendSticker then returns without doing anything.
     */
    private ZipFile zipFile;
    private ShareListener callback;

    public ZipStickerSource(String filePath) {
        super(filePath);
        try {
            // SkinManager.resolveStickerZip turns the source id into the archive location; an
            // IOException here leaves zipFile or stickerType unset.
            zipFile = new ZipFile(SkinManager.resolveStickerZip(App.requireInstance(), filePath));
            ZipEntry entry = zipFile.getEntry("config");
            // Without a config entry stickerType stays null and the sticker cannot be sent.
            if (entry != null) {
                InputStream in = zipFile.getInputStream(entry);
                String config = FileUtils.readReader(new InputStreamReader(in));
                in.close();
                // A config without a sticker_type line yields "" rather than null, so sendSticker
                // still runs and buildSendFileName chooses by target package.
                stickerType = StickerConfigReader.readConfigValue(config, "sticker_type");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        callback = new ShareListener() {

            @Override
            public void onSuccess() {

            }

            @Override
            public void onFailure(String error) {
                StatisticManager2.sendEvent(200425, error);
                ToastHelper.getInstance().showResourceWithDuration(R.string.stamp_no_support, Toast.LENGTH_SHORT);
            }
        };

        InputStream in = null;
        try {
            // If zipFile is null this throws NullPointerException; the general catch below absorbs
            // it, and keyMap stays empty.
            ZipEntry keymapEntry = zipFile.getEntry("keymap.json");
            if (keymapEntry != null) {
                in = zipFile.getInputStream(keymapEntry);
                String text = FileUtils.readReader(new InputStreamReader(in));
                JSONObject keymapJson = new JSONObject(text);
                Iterator<String> keyIt = keymapJson.keys();
                while (keyIt.hasNext()) {
                    String key = keyIt.next();
                    int value = keymapJson.optInt(key, -1);
                    if (value >= 0) {
                        this.keyMap.put(key, value);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Example: id 5 gives "sticker5", and getStickerPath turns that into "sticker5.webp" for type
     * webp.
     */
    private String buildStickerName(int stickerId) {
        return "sticker" + stickerId;
    }

    @Override
    public String getStickerPath(int stickerId) {
        return buildStickerName(stickerId) + "." + stickerType;
    }

    @Override
    public void sendSticker(int stickerId) {
        // Both are set only in the constructor; either being null means the archive or its config
        // entry could not be read.
        if (zipFile == null || stickerType == null) {
            return;
        }
        InputViewSwitcher inputViewSwitcher = InputViewSwitcher.getInstance();
        if (inputViewSwitcher == null) {
            return;
        }
        SimejiIME simejiIME = inputViewSwitcher.getIme();
        if (simejiIME == null) {
            return;
        }
        CandidateActionListener candidateActionListener = simejiIME.getInputSettings();
        // Stays empty if reading the editor info throws; an empty name falls to the default PNG
        // branch of buildSendFileName for static types.
        String packageName = "";
        try {
            EditorInfo editorInfo = InputViewSwitcher.getInstance().getIme().getCurrentInputEditorInfo();
            packageName = editorInfo.packageName;
        } catch (Exception e) {
        }
        String stickerDir = buildStickerName(stickerId);
        // Example: type "png" and an unlisted editor package give "sticker5_send.png", which
        // getSendType rates 0.
        String sendFileName = StickerUtils.buildSendFileName(stickerDir, stickerType, packageName);
        int sendType = StickerUtils.getSendType(sendFileName);
        // false fills the slot where ApkStickerSource passes its encryption flag; names rated 1 go
        // through shareZipEntryLegacy.
        if (sendType == 0) {
            candidateActionListener.shareZipEntry(zipFile, sendFileName, false, callback, "sticker");
        } else {
            candidateActionListener.shareZipEntryLegacy(zipFile, sendFileName, false, callback, "sticker");
        }
    }

}
