/*
 * Configures Glide in three parts. It places a disk cache in the "gif" subdirectory returned by
 * ExternalStrageUtil. It sizes an LRU memory cache from the app's memory class and API level. It
 * routes GlideUrl loads through OkHttp, using a client built by HttpClientFactory. Glide calls
 * applyOptions while building, then registerComponents to register the loader.
 */
package com.baidu.simeji.common.glide;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import com.baidu.simeji.common.util.ExternalStrageUtil;

import app.network.HttpClientFactory;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.GlideModule;

import java.io.InputStream;

public class SimejiGlideModule  implements GlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // Apply options to the builder here.
        String directory = ExternalStrageUtil.getSubDirectory(context, "gif").getAbsolutePath();
        // The disk cache is named "glide" and capped at 100 * 1024 * 1024 = 104857600 bytes.
        builder.setDiskCache(new DiskLruCacheFactory(directory, "glide", 100 * 1024 * 1024));
        builder.setMemoryCache(new LruResourceCache(calculateMemoryCacheSize(context)));
    }

    /**
     * Starts from a quarter of the memory class in megabytes, using the large memory class when
     * the app declares a large heap. Example: memoryClass 256 gives 256 * 1024 * 1024 / 4 =
     * 67108864. On API 23 the result becomes the larger of Glide's own calculated size and
     * 22369621, which is a third. On API 19 or 20 it becomes the larger of that size and 33554432,
     * which is a half. Other levels keep 67108864.
     */
    private static int calculateMemoryCacheSize(Context context) {
        ActivityManager am = ((ActivityManager) context.getSystemService(
                Context.ACTIVITY_SERVICE));
        boolean largeHeap = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_LARGE_HEAP) != 0;
        int memoryClass = largeHeap ? am.getLargeMemoryClass() : am.getMemoryClass();
        int targetMemoryCacheSize = memoryClass * 1024 * 1024 / 4;
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt >= Build.VERSION_CODES.M && sdkInt < Build.VERSION_CODES.N) {
            targetMemoryCacheSize = Math.max(new MemorySizeCalculator(context).getMemoryCacheSize(), targetMemoryCacheSize / 3);
        } else if (sdkInt >= Build.VERSION_CODES.KITKAT && sdkInt <= Build.VERSION_CODES.KITKAT_WATCH) {
            MemorySizeCalculator calculator = new MemorySizeCalculator(context);
            targetMemoryCacheSize = Math.max(calculator.getMemoryCacheSize(), targetMemoryCacheSize / 2);
        }

        return targetMemoryCacheSize;
    }

    @Override
    public void registerComponents(Context context, Glide registry) {
        // Replaces Glide's default loader for GlideUrl with an OkHttp one, so image requests use
        // the client from HttpClientFactory.
        registry.register(GlideUrl.class, InputStream.class,
                new OkHttpUrlLoader.Factory(HttpClientFactory.createClient(context)));
    }
}
