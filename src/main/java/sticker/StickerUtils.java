/*
 * Decides which file of a sticker is shared and how. resolveSendFile and buildSendFileName both
 * derive a "<prefix>_send.gif" or "<prefix>_send.png" name from the sticker type and the package
 * of the editor receiving the sticker. Within one target's case, isWhatsappOldVersion checks that
 * package's installed version code. getSendType then classifies the chosen name as static (0) or
 * not (1), and callers use that to pick between two sharing calls.
 */
package sticker;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;
import android.util.Pair;

import com.baidu.simeji.App;

import app.util2.FileUtils;

public class StickerUtils {
    /**
     * A name containing any of these anywhere, not only at the end, counts as static in
     * getSendType.
     */
    private static String[] imageExtensions = {".png", ".jpg", ".jpeg"};

    /**
     * True only when the package is found with a version code below 452097; if the lookup throws,
     * for example NameNotFoundException when the package is absent, the result is false.
     */
    public static boolean isWhatsappOldVersion(Context context) {
        boolean isOldVersion = false;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo("com.whatsapp", 0);
            if (packageInfo == null || packageInfo.versionCode < 452097) {
                isOldVersion = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isOldVersion;
    }

    /**
     * 选择分享的图片
     *
     * @param prefixFileName 图片名称前缀，"_send"已省略
     * @param stickerType    图片后缀（gif、png、jpg、jpeg 等）
     * @param packageName    分享应用的包名
     * @param minVersion     sticker包支持的最低版本号，大于70时按分享应用选择动图或静图
     * @return <String, Boolean> 第一个值为返回的图片名字，第二个值在 minVersion 不大于70时为 true
     */
    public static Pair<String, Boolean> resolveSendFile(Context context, String prefixFileName, String stickerType, String packageName, int minVersion) {
        boolean needEncryption = false;
        String sendFileName = "";
        // Animated types always share the GIF variant, and encryption stays false.
        if (stickerType.equals("gif") || stickerType.equals("webp")) {
            sendFileName = prefixFileName + "_send.gif";
        } else if (minVersion > 70) {
            switch (packageName) {
                case "com.whatsapp":
                case "com.facebook.orca":
                case "com.snapchat.android":
                    sendFileName = prefixFileName + "_send.gif";
                    // Falls back to the PNG variant when isAssetExists reports no GIF asset in the
                    // given context.
                    if (!FileUtils.isAssetExists(context, sendFileName)) {
                        sendFileName = prefixFileName + "_send.png";
                    }
                    // For this one package, the PNG variant replaces any GIF choice unless
                    // isWhatsappOldVersion is true.
                    if (TextUtils.equals(packageName, "com.whatsapp")) {
                        if (!isWhatsappOldVersion(App.requireInstance())) {
                            sendFileName = prefixFileName + "_send.png";
                        }
                    }
                    break;
                default:
                    sendFileName = prefixFileName + "_send.png";
                    break;
            }
        } else {
            // Example: type "png", minVersion 70, prefix "stickers/sticker3" gives
            // ("stickers/sticker3_send.png", true) for any package.
            needEncryption = true;
            sendFileName = prefixFileName + "_send.png";
        }
        return new Pair<>(sendFileName, needEncryption);
    }

    /**
     * 选择分享图片的类型，PNG or GIF
     * @return 0为静态图片（png、jpg、jpeg），否则为1
     */
    public static int getSendType(String sendFileName) {
        // Example: "sticker3_send.png" returns 0 and "sticker3_send.gif" returns 1.
        boolean imageExtension = false;
        for (String exName : imageExtensions) {
            if (sendFileName.lastIndexOf(exName) != -1) {
                imageExtension = true;
                break;
            }
        }
        if (imageExtension) {
            return 0;
        }
        return 1;
    }

    /**
     * Makes the same choice as resolveSendFile's minVersion > 70 branch, but has no
     * asset-existence fallback and returns no encryption flag.
     */
    public static String buildSendFileName(String stickerDir, String stickerType, String packageName) {
        String sendFileName = "";
        if (stickerType.equals("gif") || stickerType.equals("webp")) {
            sendFileName = stickerDir + "_send.gif";
        } else {
            switch(packageName) {
                case "com.whatsapp":
                case "com.facebook.orca":
                case "com.snapchat.android":
                    sendFileName = stickerDir + "_send.gif";
                    if(TextUtils.equals(packageName, "com.whatsapp")) {
                        if(!isWhatsappOldVersion(App.requireInstance())) {
                            sendFileName = stickerDir + "_send.png";
                        }
                    }
                    break;
                default:
                    sendFileName = stickerDir + "_send.png";
                    break;
            }
        }
        return sendFileName;
    }
}
