/*
 * Describes one downloadable sticker package (download URLs, hashes, package name, title, preview
 * image, download type, source). parse and toJson use the same JSON keys, so the object can be
 * stored as text and rebuilt.
 */
package sticker;

import org.json.JSONException;
import org.json.JSONObject;

public class StickerInfo {

    // apk包下载地址
    public String apkUrl;

    // apk包包名
    public String packageName;

    // apk包标题
    public String title;

    // google play的参数
    public String gpParam;

    // 预览图
    public String previewImg;

    // 下载类型
    public int downloadType;

    /**
     * Download URL from "container_zip", the counterpart to apkUrl.
     */
    public String containerZipUrl;

    /**
     * Value of "md5_container_zip", stored next to containerZipUrl just as apkMd5 is stored next
     * to apkUrl.
     */
    public String containerZipMd5;

    public String apkMd5;

    public String source;

    /**
     * optString and optInt never throw here; missing keys become "" or 0.
     */
    public static StickerInfo parse(JSONObject object) {
        StickerInfo info = new StickerInfo();
        info.apkUrl = object.optString("apk");
        info.containerZipUrl = object.optString("container_zip");
        info.packageName = object.optString("package");
        info.title = object.optString("title");
        info.gpParam = object.optString("gp_param");
        info.previewImg = object.optString("preview_img");
        info.downloadType = object.optInt("download_type");
        info.containerZipMd5 = object.optString("md5_container_zip");
        info.apkMd5 = object.optString("md5_apk");
        info.source = object.optString("source");
        return info;
    }

    /**
     * JSONObject.put with a null value removes the key, so null fields are left out; a
     * JSONException is only logged, and the keys added so far are still returned.
     */
    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("apk", apkUrl);
            json.put("container_zip", containerZipUrl);
            json.put("package", packageName);
            json.put("title", title);
            json.put("gp_param", gpParam);
            json.put("preview_img", previewImg);
            json.put("download_type", downloadType);
            json.put("md5_container_zip", containerZipMd5);
            json.put("md5_apk", apkMd5);
            json.put("source", source);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
