package net.elteren;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 拦截并处理包资源 URL 的请求。
 */
public class PackageResourceInterceptor implements Interceptor {

    private final Context context;

    /**
     * Keys are package-name strings. An entry can vanish once its key is no longer strongly
     * reachable, after which the context is simply created again. The map is a WeakHashMap, which
     * is not thread-safe, so every access is made inside synchronized(this).
     */
    private final Map<String, Context> contextCache = new WeakHashMap<>();

    public PackageResourceInterceptor(Context context) {
        this.context = context;
    }

    /**
     * Joins the segments from index 2 onward with "/". For segments [com.example, res, drawable,
     * icon] the result is "drawable/icon".
     */
    private String joinPath(List<String> seg) {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 2, s = seg.size(); i < s; i++) {
            if (i != 2) stringBuilder.append("/");
            stringBuilder.append(seg.get(i));
        }
        return stringBuilder.toString();
    }

    /**
     * Always status 200 "OK", with no content type and unknown length.
     */
    public static Response buildResponse(Request request, InputStream is) {
        return new Response.Builder()
                .request(request)
                .protocol(Protocol.HTTP_2)
                .code(200)
                .message("OK")
                .body(new StreamResponseBody(is))
                .build();
    }

    @Override
    public Response intercept(Interceptor.Chain chain) {
        try {
            Request request = chain.request();
            HttpUrl url = request.url();
            if (url.isHttps()
                    && "localhost".equals(url.host())
                    && 9527 == url.port()) { // intercept the assets resource
                List<String> seg = url.pathSegments();
                // A matching URL needs at least a package, a type and one path segment. Shorter
                // paths fall through to chain.proceed.
                if (seg != null && seg.size() > 2) {
                    String packageName = seg.get(0);
                    Context packageContext;
                    synchronized (this) {
                        packageContext = contextCache.get(packageName);
                    }
                    // The second lookup under the lock stops two threads that miss at the same
                    // time from both creating the context.
                    if (packageContext == null)
                        synchronized (this) {
                            packageContext = contextCache.get(packageName);
                            if (packageContext == null) {
                                // create the context of the package
                                try {
                                    packageContext = context.createPackageContext(packageName, 0);
                                    contextCache.put(packageName, packageContext);
                                } catch (PackageManager.NameNotFoundException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    if (packageContext == null) {
                        throw new IOException("Cannot find the package: " + packageName);
                    }
                    switch (seg.get(1)) {
                        case "res":
                            // With a null default type, getIdentifier takes the "type/name" text
                            // from joinPath and returns 0 when nothing matches.
                            int resId = packageContext.getResources().getIdentifier(
                                    joinPath(seg),
                                    null, packageName);
                            if (resId == 0)
                                throw new IOException("Cannot find the resource (" + joinPath(seg) + ") from " + packageName);
                            return buildResponse(request,
                                    packageContext.getResources()
                                            .openRawResource(resId));
                        case "asset":
                            return buildResponse(request,
                                    packageContext.getAssets()
                                            .open(joinPath(seg)));
                        default:
                            throw new IOException("Unknown resource type: " + seg.get(1));
                    }
                }
            }
            // Requests to any other scheme, host or port go on to the next interceptor or the
            // network.
            return chain.proceed(request);
        } catch (Throwable $ex) {
            throw sneakyThrow($ex);
        }
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
}
