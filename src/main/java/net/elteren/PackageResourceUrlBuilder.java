package net.elteren;

import android.net.Uri;
import android.text.TextUtils;

/**
 * 创建包资源 URL 。参见：
 * {@link PackageResourceInterceptor }
 */
public class PackageResourceUrlBuilder {

    private String packageName;

    private String assetPath;

    private String resPath;

    private void resetPaths() {
        assetPath = null;
        resPath = null;
    }

    /**
     * Throws a RuntimeException wrapping an IllegalArgumentException when the package name is
     * empty or when both paths are empty.
     */
    public Uri build() {
        StringBuilder sb = new StringBuilder();
        sb.append("https://localhost:9527/");
        if (TextUtils.isEmpty(packageName))
            throw new RuntimeException(new IllegalArgumentException("Package name cannot be empty."));
        else {
            sb.append(packageName);
        }

        sb.append("/");
        // The asset path is tried first, although the setters leave at most one of the two paths
        // set.
        if (!TextUtils.isEmpty(assetPath)) {
            sb.append("asset");
            sb.append("/");
            // The path is appended without encoding, so its slashes become separate URL segments,
            // which the interceptor's joinPath puts back together.
            sb.append(assetPath);
        } else if (!TextUtils.isEmpty(resPath)) {
            sb.append("res");
            sb.append("/");
            sb.append(resPath);
        } else {
            throw new RuntimeException(new IllegalArgumentException("Resource path cannot be empty."));
        }
        return Uri.parse(sb.toString());
    }

    /**
     * @param packageName package name
     * @return {@link PackageResourceUrlBuilder}
     */
    public PackageResourceUrlBuilder setPackageName(String packageName) {
        this.packageName = packageName;
        return this;
    }

    /**
     * @param assetPath path of the asset
     * @return {@link PackageResourceUrlBuilder}
     */
    public PackageResourceUrlBuilder setAssetPath(String assetPath) {
        this.resetPaths();
        this.assetPath = assetPath;
        return this;
    }

    /**
     * @param resPath path of the resources
     * @return {@link PackageResourceUrlBuilder}
     */
    public PackageResourceUrlBuilder setResPath(String resPath) {
        this.resetPaths();
        this.resPath = resPath;
        return this;
    }
}
