package com.baidu.simeji.common.glide;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import com.baidu.simeji.common.util.ExternalStrageUtil;

import app.network.HttpClientFactory;

import cache.d_2;
import cache.g_2;
import cache.j_2;

import java.io.InputStream;

import rc.a_2;

import ub.h_2;

public class SimejiGlideModule  implements a_2 {
    @Override
    public void a(Context context, h_2 builder) {
        // Apply options to the builder here.
        String directory = ExternalStrageUtil.getSubDirectory(context, "gif").getAbsolutePath();
        builder.b(new d_2(directory, "glide", 100 * 1024 * 1024));
        builder.c(new g_2(calculateMemoryCacheSize(context)));
    }

    private static int calculateMemoryCacheSize(Context context) {
        ActivityManager am = ((ActivityManager) context.getSystemService(
                Context.ACTIVITY_SERVICE));
        boolean largeHeap = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_LARGE_HEAP) != 0;
        int memoryClass = largeHeap ? am.getLargeMemoryClass() : am.getMemoryClass();
        int targetMemoryCacheSize = memoryClass * 1024 * 1024 / 4;
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt >= Build.VERSION_CODES.M && sdkInt < Build.VERSION_CODES.N) {
            targetMemoryCacheSize = Math.max(new j_2(context).c(), targetMemoryCacheSize / 3);
        } else if (sdkInt >= Build.VERSION_CODES.KITKAT && sdkInt <= Build.VERSION_CODES.KITKAT_WATCH) {
            j_2 calculator = new j_2(context);
            targetMemoryCacheSize = Math.max(calculator.c(), targetMemoryCacheSize / 2);
        }

        return targetMemoryCacheSize;
    }

    @Override
    public void b(Context context, ub.g_2 registry) {
        registry.s(gc.d_2.class, InputStream.class,
                new com.bumptech.glide.integration.okhttp3.a_2.a_3(HttpClientFactory.createClient(context)));
    }
}
