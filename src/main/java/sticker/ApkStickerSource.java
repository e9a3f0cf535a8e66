/*
 * Serves stickers stored as assets inside another installed package. The constructor opens a
 * context for that package and reads the sticker folder, file type and minimum supported version
 * from its manifest metadata. It then fills the inherited keyMap from the package's keymap.json
 * asset. getStickerPath and sendSticker both build names from that folder plus "sticker" and the
 * id. sendSticker asks StickerUtils which variant to share for the current editor's package and
 * hands it to the input settings' asset-sharing call, together with the failure callback.
 */
package sticker;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Pair;
import android.view.inputmethod.EditorInfo;
import android.widget.Toast;

import util.ToastHelper;

import com.baidu.simeji.App;
import com.baidu.simeji.SimejiIME;
import com.baidu.simeji.common.statistic.StatisticManager2;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.facemoji.lite.indian.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Iterator;

import app.share.ShareListener;
import app.keyboard.action.CandidateActionListener;
import app.util2.FileUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ApkStickerSource extends BaseStickerSource {

    /**
     * Asset folder from the "sticker_dir" metadata; it stays null if the package or its metadata
     * cannot be read.
     */
    private String stickerDir;

    /**
     * From "min_support_version", or 0 when the key is absent. resolveSendFile picks the file by
     * target app only when this is above 70; lower values force the PNG variant with encryption.
     */
    private int minSupportVersion;

    /**
     * Context of the sticker package, used to open its assets; it is null if createPackageContext
     * failed, and then the keymap is never loaded.
     */
    private Context context;

    private ShareListener callback;

    public ApkStickerSource(String packageName) {
        super(packageName);
        try {
            // Any failure here, such as the package not being installed, is caught below and
            // leaves stickerDir, stickerType and minSupportVersion unset.
            context = App.requireInstance().createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);
            if (context != null) {
                ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                if (info != null && info.metaData != null) {
                    stickerDir = info.metaData.getString("sticker_dir");
                    stickerType = info.metaData.getString("sticker_type");
                    minSupportVersion = info.metaData.getInt("min_support_version");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // On failure, reports the error string as statistic event 200425 and shows
        // stamp_no_support as a short toast; success needs no action.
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


        if (context == null) {
            return;
        }
        InputStream in = null;
        try {
            in = context.getAssets().open("keymap.json");
            String text = FileUtils.readReader(new InputStreamReader(in));
            JSONObject keymapJson = new JSONObject(text);
            Iterator<String> keyIt = keymapJson.keys();
            while (keyIt.hasNext()) {
                String key = keyIt.next();
                // optInt returns -1 for missing or non-numeric values, so the check drops those
                // along with negative ids.
                int value = keymapJson.optInt(key, -1);
                if (value >= 0) {
                    keyMap.put(key, value);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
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
     * Example: stickerDir "stickers" and id 3 give "stickers/sticker3"; getStickerPath appends "."
     * and the type, e.g. "stickers/sticker3.png".
     */
    private String buildStickerDir(int stickerId) {
        return stickerDir + "/sticker" + stickerId;
    }

    @Override
    public String getStickerPath(int stickerId) {
        return buildStickerDir(stickerId) + "." + stickerType;
    }

    @Override
    public void sendSticker(int stickerId) {
        InputViewSwitcher inputViewSwitcher = InputViewSwitcher.getInstance();
        if (inputViewSwitcher == null) {
            return;
        }
        SimejiIME simejiIME = inputViewSwitcher.getIme();
        if (simejiIME == null) {
            return;
        }
        CandidateActionListener candidateActionListener = simejiIME.getInputSettings();
        // Stays empty if reading the editor info throws; an empty name matches none of the app
        // cases in StickerUtils, so the default PNG branch applies.
        String packageName = "";
        try {
            EditorInfo editorInfo = InputViewSwitcher.getInstance().getIme().getCurrentInputEditorInfo();
            packageName = editorInfo.packageName;
        } catch (Exception e) {
        }
        String stickerDir = buildStickerDir(stickerId);
        // first is the asset name to share, second is the encryption flag passed on to the sharing
        // call.
        Pair<String, Boolean> pair = StickerUtils.resolveSendFile(context, stickerDir, stickerType, packageName, minSupportVersion);
        String sendFileName = pair.first;
        boolean needEncryption = pair.second;
        int sendType = StickerUtils.getSendType(sendFileName);
        // 0 means the chosen name has a png/jpg/jpeg extension; shareAssetLegacy handles 1, the
        // GIF case.
        if (sendType == 0) {
            candidateActionListener.shareAsset(context, sendFileName, needEncryption, callback, "sticker");
        } else if (sendType == 1) {
            candidateActionListener.shareAssetLegacy(context, sendFileName, needEncryption, callback, "sticker");
        }
    }
}
