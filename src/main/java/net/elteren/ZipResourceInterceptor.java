package net.elteren;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

public class ZipResourceInterceptor implements Interceptor {

    private final Context context;

    /**
     * Opened ZipFiles are cached by path. Each zip is opened once and kept open for reuse.
     */
    private final Map<String, ZipFile> zipCache = new ConcurrentHashMap<>();

    public ZipResourceInterceptor(Context context) {
        this.context = context;
    }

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
                    && 9528 == url.port()) { // intercept the zip resource
                // queryParameter decodes %2f back to "/", so the cache key and the ZipFile path
                // are the plain file path.
                String zip = url.queryParameter("zip");
                String file = url.queryParameter("file");
                ZipFile zipFile = zipCache.get(zip);
                // The first lookup is lock-free on the concurrent map. The second, under the lock,
                // stops two threads from opening the same zip.
                if (zipFile == null)
                    synchronized (this) {
                        zipFile = zipCache.get(zip);
                        if (zipFile == null) {
                            // open the zip file
                            try {
                                zipFile = new ZipFile(zip);
                                zipCache.put(zip, zipFile);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                if (zipFile != null) {
                    ZipEntry entry = zipFile.getEntry(file);
                    if (entry != null)
                        return buildResponse(request,
                                zipFile.getInputStream(entry));
                }
            }
            return chain.proceed(request);
        } catch (Throwable $ex) {
            throw sneakyThrow($ex);
        }
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
}
