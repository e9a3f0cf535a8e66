/*
 * Reads an emoji package description from a JSON reply and keeps the fields of its entry. Only the
 * zip URL, its MD5 and the package name can be read back.
 */
package com.baidu.simeji.popupwindow.update;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmojiUpdateInfo {
    private String appVersion;
    private String emojiType;
    private String emojiZip;
    private String emojiZipMd5;
    private String gpParam;
    private String id;
    private String previewImg;
    private String title;
    private String packageName;

    /**
     * Returns the first "list" entry whose title is exactly "ios" (case-sensitive). It returns
     * null for null input, malformed JSON, a missing or empty list, a non-object element, or no
     * match. Missing keys become "" through optString. For example,
     * {"list":[{"title":"android"},{"title":"ios","id":"7"}]} gives id "7", with every other field
     * "" except title.
     */
    public static EmojiUpdateInfo parse(String info) {
        if (info == null) {
            return null;
        }
        JSONObject json = null;
        try {
            json = new JSONObject(info);
            JSONArray list = json.optJSONArray("list");
            if (list != null && list.length() != 0) {
                for (int i = 0; i < list.length(); i++) {
                    // Throws JSONException when element i is not an object, and the catch below
                    // turns that into a null result.
                    JSONObject item = list.getJSONObject(i);
                    if (item.optString("title").equals("ios")) {
                        EmojiUpdateInfo emojiInfo = new EmojiUpdateInfo();
                        emojiInfo.setId(item.optString("id"));
                        emojiInfo.setAppVersion(item.optString("app_version"));
                        emojiInfo.setEmojiType(item.optString("emoji_type"));
                        emojiInfo.setEmojiZip(item.optString("emoji_zip"));
                        emojiInfo.setEmojiZipMd5(item.optString("emoji_zip_md5"));
                        emojiInfo.setGpParam(item.optString("gp_param"));
                        emojiInfo.setPreviewImg(item.optString("preview_img"));
                        emojiInfo.setTitle(item.optString("title"));
                        emojiInfo.setPackageName(item.optString("package"));
                        return emojiInfo;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getEmojiZip() {
        return emojiZip;
    }

    public String getEmojiZipMd5() {
        return emojiZipMd5;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setEmojiType(String emojiType) {
        this.emojiType = emojiType;
    }

    public void setEmojiZip(String emojiZip) {
        this.emojiZip = emojiZip;
    }

    public void setEmojiZipMd5(String emojiZipMd5) {
        this.emojiZipMd5 = emojiZipMd5;
    }

    public void setGpParam(String gpParam) {
        this.gpParam = gpParam;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setPreviewImg(String previewImg) {
        this.previewImg = previewImg;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
