/*
 * Builds the common query string for requests. It starts with the encrypted and encoded user id,
 * then adds app version, package, device, channel, SDK level, country and a fresh-install flag.
 */
package util;

import android.os.Build;

import com.baidu.simeji.App;

import java.util.Locale;

import app.util2.CryptoUtils;

public class UrlParams {
    public static String buildQueryParams(String uid) {
        // The id is encrypted and then encoded to bytes, and those bytes become the uuid value
        // through the platform default charset.
        String aUid = CryptoUtils.encrypt(uid);
        byte[] bUidBytes = CryptoUtils.encode(aUid);

        //拼接公共字段
        StringBuilder sb = new StringBuilder();

        // uid
        sb.append("uuid=").append(new String(bUidBytes));

        // appversion
        sb.append("&a_appver=").append("487");
        // package
        sb.append("&a_pkg=").append(App.requireInstance().getPackageName());
        // device
        sb.append("&a_device=").append("android");
        // channel
        sb.append("&channel=").append(App.requireInstance().getChannel());
        // The same channel value is sent under both channel and a_channel.
        sb.append("&a_channel=").append(App.requireInstance().getChannel());
        // sdk version
        sb.append("&a_sysver=").append(Build.VERSION.SDK_INT);
        // country
        sb.append("&a_country=").append(Locale.getDefault().getCountry());

        // new user flag
        sb.append("&a_newuser=").append(App.requireInstance().getVersionInfo().isFreshInstance() ? 1 : 0);

        return sb.toString();
    }

}
