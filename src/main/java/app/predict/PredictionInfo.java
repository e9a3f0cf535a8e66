/*
 * Holds one predicted sticker or GIF item. It is filled partly from JSON by parseJson and partly
 * through its public fields, and it decides whether the item is usable and how two items compare.
 * equals and hashCode both derive from buildHashKey, which picks an identity from the sticker
 * source, a tenor local file, or the preview content, so send content never affects equality.
 * isValid, isLocalSticker and isTenor read category and the attached StickerInfo.
 */
package app.predict;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

import sticker.ApkStickerSource;
import sticker.StickerInfo;
import sticker.StickerSource;
import sticker.ZipStickerSource;

public class PredictionInfo implements Serializable {
    public int category;
    public String contentId;
    public String packageId;
    public String previewContent;
    public String sendContent;
    public String stickerType;
    public int stickerIndex;
    public boolean loaded = false;
    public StickerInfo bean;
    public List<String> keywords;
    public String thumbnailUrl;
    public String iconUrl;
    public String localPath;//主要是存放tenor类型的贴纸路径

    /**
     * With useSource set and a non-null source, the item's identity comes from the source path,
     * not from previewContent.
     */
    public boolean useSource;
    public StickerSource source;

    private String buildHashKey() {
        String key;
        if (useSource && source != null) {
            key = source.getStickerPath(stickerIndex);
            String sourceId = source.getSourceId();
            if (source instanceof ApkStickerSource) {
                key += sourceId;
            } else if (source instanceof ZipStickerSource) {
                key += sourceId + "sticker_zip";
            }
        } else {
            if (isTenor()) {
                key = "file://" + localPath;
            } else {
                key = previewContent;
            }
        }
        return String.valueOf(key.hashCode());
    }

    /**
     * Preview and send content must both be non-empty. Category 1 also needs a bean with a package
     * name, a stickerIndex of at least 0, a packageId, and a downloadType of 0 or 1; a null bean
     * is invalid. Other categories stop at the two content checks.
     */
    public boolean isValid() {
        boolean invalid = TextUtils.isEmpty(previewContent) || TextUtils.isEmpty(sendContent);
        if (!invalid && category == 1) {
            if (bean != null) {
                invalid = TextUtils.isEmpty(bean.packageName);
                invalid = invalid || stickerIndex < 0;
                invalid = invalid || TextUtils.isEmpty(packageId);
                invalid = invalid || (bean.downloadType != 0 && bean.downloadType != 1);
            } else {
                invalid = true;
            }
        }
        return !invalid;
    }

    /**
     * Only category 1 items whose bean has downloadType 0 count; downloadType 1 also passes
     * isValid but is not local.
     */
    public boolean isLocalSticker() {
        return category == 1 && bean != null && bean.downloadType == 0;
    }

    public boolean isTenor() {
        if (bean == null) {
            return false;
        }
        return TextUtils.equals(bean.source, "tenor");
    }

    /**
     * Absent keys become 0 or the empty string through optInt and optString, so a missing
     * preview_content makes isValid fail. Null input leaves every field unchanged, and bean,
     * source and URLs are never set here.
     */
    public void parseJson(JSONObject json) {
        if (null == json) {
            return;
        }
        category = json.optInt("category");
        previewContent = json.optString("preview_content");
        sendContent = json.optString("send_content");
        stickerType = json.optString("type");
        stickerIndex = json.optInt("index");
        packageId = json.optString("package_id");
    }

    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof PredictionInfo) {
            PredictionInfo info = (PredictionInfo) o;
            String key1 = buildHashKey();
            String key2 = info.buildHashKey();
            if (key1 == null && key2 == null) {
                return false;
            } else {
                return TextUtils.equals(key1, key2);
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes the key string again, which stays consistent with equals because both come from
        // buildHashKey.
        return buildHashKey().hashCode();
    }

    @Override
    public String toString() {
        return "PredictionInfo type : " + category + ", "
                + "PreviewContent : " + previewContent + ", "
                + "SendContent : " + sendContent + ", "
                + "StickerType : " + stickerType + ", "
                + "mStickerIndex : " + stickerIndex + ", "
                + "mStickPage : " + packageId + "\n , "
                + "mBean : " + (bean == null ? null : bean.toJson()) + "\n";
    }

}
