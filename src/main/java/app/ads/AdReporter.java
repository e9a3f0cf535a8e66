/*
 * Sends a single GET report describing the app and device to a fixed logging URL. report first
 * checks connectivity through NetworkUtils and then the static reported flag, and only then builds
 * the URL with buildReportUrl and runs an HttpRequest. The response and header callbacks do
 * nothing; only the time difference is passed on to ReportHelper.
 */
package app.ads;

import android.content.Context;
import android.os.Build;

import http.HttpRequest;
import http.ReportHelper;

import device.AdIdProvider;
import device.AppInfo;

import identity.DeviceIdProvider;

import app.network2.NetworkUtils;

import java.util.Locale;

public class AdReporter {
    /**
     * Static, so one instance setting it to true stops reports from every instance for the rest of
     * the process.
     */
    public static boolean reported = false;

    public void report(Context context) {
        boolean networkAvailable = NetworkUtils.isNetworkOnline(context);
        // Going offline returns before the flag is set, so a later call can still report once the
        // network is up.
        if (!networkAvailable) return;
        if (reported) return;
        // The flag is set before the request is sent, so the report is attempted at most once per
        // process even if the request fails.
        reported = true;

        String url = buildReportUrl(context);
        HttpRequest req = new HttpRequest(1, url, "GET");
        req.setListener(new HttpRequest.HttpListener() {
            @Override
            public void onResponse(String body, int code) {
            }

            @Override
            public void onHeader(String key, String value) {
            }

            @Override
            public void onTimeDiff(long timeDiff) {
                ReportHelper.onTimeDiff(this, timeDiff);
            }
        });
        req.execute();
    }

    public final String buildReportUrl(Context context) {
        String source = "sample";
        String appVer = AppInfo.getVersionName(context);
        String sysVer = Build.VERSION.RELEASE;
        String uuid = DeviceIdProvider.getDeviceId(context);
        String adid = AdIdProvider.getAdId();
        String sysReg = Locale.getDefault().getCountry();
        String bundle = context.getPackageName();
        String sdkVer = "1.2.0";
        String ua = System.getProperty("http.agent");
        String model = Build.MODEL;
        String brand = Build.BRAND;

        // A null value, such as a missing http.agent property, appears as the text null, because
        // Java string concatenation renders null that way.
        String report = "https://trc.sample.example/ju/log/c?source=" + source + "&app_ver=" + appVer +
                "&" +
                "sys_ver=" + sysVer + "&device=android&uuid=" + uuid + "&adid=" + adid + "&sys_reg" +
                "=" + sysReg + "&bundle=" + bundle + "&sdk_ver=" + sdkVer + "&ua=" + ua + "&brand" +
                "=" + brand + "&model=" + model;
        return report;
    }
}
