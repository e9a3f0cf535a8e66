package app.network;

import android.content.Context;

import java.util.concurrent.TimeUnit;

import net.elteren.PackageResourceInterceptor;
import net.elteren.TrafficStatsInterceptor;
import net.elteren.ZipResourceInterceptor;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

public class HttpClientFactory {

    /**
     * Builds a client with no cache and the three local interceptors, with 15 seconds passed to
     * connectTimeout, readTimeout and writeTimeout.
     */
    public static OkHttpClient createClient(Context context) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .cache(null)
                .addInterceptor(new PackageResourceInterceptor(context))
                .addInterceptor(new ZipResourceInterceptor(context))
                .addInterceptor(new TrafficStatsInterceptor());
        builder.connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS);
        return builder.build();
    }

    /**
     * Caller interceptors go through addInterceptor before the three local ones, so they come first
     * in builder order. networkInterceptor goes through addNetworkInterceptor only when it is non-null.
     */
    public static OkHttpClient createClientWithInterceptors(Context context, Cache cache, Interceptor networkInterceptor, Interceptor... interceptors) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        if (networkInterceptor != null) {
            builder.addNetworkInterceptor(networkInterceptor);
        }
        // A caller may pass null as the varargs array; this check skips it.
        if (interceptors != null) {
            for (Interceptor i : interceptors) {
                builder.addInterceptor(i);
            }
        }
        builder.cache(cache)
                .addInterceptor(new PackageResourceInterceptor(context))
                .addInterceptor(new ZipResourceInterceptor(context))
                .addInterceptor(new TrafficStatsInterceptor());
        builder.connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS);
        return builder.build();
    }

    /**
     * Same as createClientWithInterceptors but without a network interceptor. timeout goes to
     * connectTimeout, readTimeout and writeTimeout unchanged, in seconds.
     */
    public static OkHttpClient createClientWithTimeout(Context context, Cache cache, int timeout, Interceptor... interceptors) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        if (interceptors != null) {
            for (Interceptor i : interceptors) {
                builder.addInterceptor(i);
            }
        }
        builder.cache(cache)
                .addInterceptor(new PackageResourceInterceptor(context))
                .addInterceptor(new ZipResourceInterceptor(context))
                .addInterceptor(new TrafficStatsInterceptor());
        builder.connectTimeout(timeout, TimeUnit.SECONDS)
                .readTimeout(timeout, TimeUnit.SECONDS)
                .writeTimeout(timeout, TimeUnit.SECONDS);
        return builder.build();
    }
}
