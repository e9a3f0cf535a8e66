/*
 * Builds a JSON record of device, install and configuration details, encodes it with CryptoUtils
 * and uploads it with NetworkUtils.uploadGzip under the configured app key. uploadUuAsync returns
 * early when there is no network or the stored extra is empty, and otherwise hands the work to the
 * config's executor. uploadUu calls StatisticManager.waitForInit before building. After a
 * successful upload from the push process the stored extra is set to "".
 */
package com.baidu.simeji.common.statistic;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import app.network.NetworkUtils;
import app.minovik.MinovikParams;
import prefs.UserPreference;
import app.util2.CryptoUtils;
import app.util2.ProcessUtils;
import util.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

public class UuReporter {
    public static void uploadUuAsync(final Context context) {
        if (!NetworkUtils.isNetworkConnected(context)) {
            return;
        }
        // The extra is read on the calling thread and passed along, so the upload uses the value
        // present at call time.
        final String uuExtra = StatisticManager.getUuExtra(context);
        if (TextUtils.isEmpty(uuExtra)) {
            return;
        }
        StatisticConfig config = StatisticManager.statisticCallback;
        config.executor.execute(new Runnable() {
            @Override
            public void run() {
                uploadUu(context, uuExtra);
            }
        });
    }


    public static boolean uploadUu(Context context, String uuExtra) {
        StatisticManager.waitForInit();
        return buildAndUploadUu(context, uuExtra);
    }

    private static boolean buildAndUploadUu(Context context, String uuExtra) {
        StatisticConfig config = StatisticManager.statisticCallback;
        JSONObject jsonObject = new JSONObject();
        try {
            // Fixed locale and time zone make the timestamp independent of the device's settings.
            SimpleDateFormat dtf = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.US);
            dtf.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
            // putOpt skips null values, so any field whose source returns null is simply left out
            // of the record.
            jsonObject.putOpt("Tm", dtf.format(new Date()));
            jsonObject.putOpt("Referrer", StatisticManager.getReferrer(context));
            jsonObject.putOpt("GUID", config.uuid);
            jsonObject.putOpt("Gaid", MinovikParams.getGaid(context));
            jsonObject.putOpt("SugVersion", MinovikParams.getVersion());
            jsonObject.putOpt("SugChannel", MinovikParams.getChannel());
            jsonObject.putOpt("ProName", config.production);
            jsonObject.putOpt("Packet", config.packet);
            jsonObject.putOpt("Ver", config.version);
            jsonObject.putOpt("Cha", config.channel);
            jsonObject.putOpt("OsVersion", Build.VERSION.RELEASE);
            jsonObject.putOpt("SDKVersion", String.valueOf(Build.VERSION.SDK_INT));
            jsonObject.putOpt("Brand", Build.BRAND);
            jsonObject.putOpt("Model", Build.MODEL);
            jsonObject.putOpt("Locale", Locale.getDefault().toString());
            jsonObject.putOpt("AppsflyerReferrer", StatisticManager.getAppsflyerReferrer(context));
            jsonObject.putOpt("AppsflyerCampaign", StatisticManager.getAppsflyerCampaign(context));
            jsonObject.putOpt("ptoken", config.extraInfo);

            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            // Height comes first: a portrait 1080x1920 screen gives "1920*1080".
            jsonObject.putOpt("Screen", metrics.heightPixels + "*" + metrics.widthPixels);
            if (!TextUtils.isEmpty(uuExtra)) {
                jsonObject.putOpt("Extra", uuExtra);
            }
            String abTestName = UserPreference.getString(context, "key_abtest_name", null);
            String abTestGroup = UserPreference.getString(context, "key_abtest_group", null);
            // The A/B fields are added only as a pair, when both name and group are non-empty.
            if (!TextUtils.isEmpty(abTestGroup) && !TextUtils.isEmpty(abTestName)) {
                jsonObject.putOpt("abGroup", abTestGroup);
                jsonObject.putOpt("abName", abTestName);
            }
        } catch (Exception e) {
            if (Logger.enabled) Logger.errorTag("Statistic", e.getMessage());
        }

        if (config.debugMode) {
            Log.d("Statistic", "UU string : " + jsonObject.toString());
        }
        byte[] app = CryptoUtils.encodeToBytes(jsonObject.toString());
        // False when encoding yields null, before any network call.
        if (app == null) return false;
        if (NetworkUtils.uploadGzip(config.appKey, app)) {
            if (config.debugMode) Log.d("Statistic", "upload uu success.");
            // The extra is cleared only in the push process; in any other process it stays set,
            // though success is still returned.
            if (ProcessUtils.isCurrentProcess(context, "push")) {
                StatisticManager.setUuExtra(context, "");
            }
            return true;
        }
        if (config.debugMode) Log.d("Statistic", "upload uu failed.");
        return false;
    }

}
