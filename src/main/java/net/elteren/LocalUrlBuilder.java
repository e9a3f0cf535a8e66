/*
 * Builds a localhost port 9528 URL for ZipResourceInterceptor, encoding the slashes in the zip
 * path as %2f so the path travels as one query value.
 */
package net.elteren;

/**
 * 创建自定义的伪 HTTP 字符串。供拦截器拦截后进行特殊处理。
 */
public class LocalUrlBuilder {

    public static String buildZipUrl(String zipPath, String sourcePath) {
        return "https://localhost:9528/?zip="
                + zipPath.replace("/", "%2f")
                + "&file="
                + sourcePath;
    }
}
