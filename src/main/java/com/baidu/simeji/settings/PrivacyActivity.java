/*
 * Shows a web page in a WebView, loading a fixed HTTPS address whose query is built by UrlParams
 * from the user id. initWebView must run before loadUrl, because loadUrl returns early while
 * webView is null; loadUrl then sets file access and JavaScript according to the URL scheme.
 */
package com.baidu.simeji.settings;

import android.content.Context;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import util.Logger;
import util.UrlParams;

import com.baidu.simeji.App;
import com.baidu.simeji.components.BaseActivity;
import com.facemoji.lite.indian.R;
import prefs.UserPreference;

/**
 * 隐私权声明页面
 */
public class PrivacyActivity extends BaseActivity {
    private final String tag = "PrivacyActivityTAG";
    private WebView webView;

    private void initWebView() {
        webView = (WebView) findViewById(R.id.privacy_webview);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the load instead of proceeding.
                handler.cancel();
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        });
        webView.getSettings().setSavePassword(false);

        // remove webview system default js extend
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH) {
            webView.removeJavascriptInterface("searchBoxJavaBridge");
            webView.removeJavascriptInterface("accessibility");
            webView.removeJavascriptInterface("accessibilityTraversal");
        }
    }

    private void loadUrl(String url) {
        if (null == webView || TextUtils.isEmpty(url))
            return;

        if (url.startsWith("file://")) {
            webView.getSettings().setAllowFileAccess(true);
            webView.getSettings().setJavaScriptEnabled(false);
        } else {
            webView.getSettings().setAllowFileAccess(false);
            webView.getSettings().setJavaScriptEnabled(true);
        }
        webView.loadUrl(url);
    }

    public PrivacyActivity() {
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, PrivacyActivity.class));
    }

    /**
     * NEW_TASK allows starting from a non-activity context, and CLEAR_TOP brings an existing
     * instance forward, finishing activities above it in that task.
     */
    public static void startClearTop(Context context) {
        Intent intent = new Intent(context, PrivacyActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
        initWebView();
        String uuid = UserPreference.getOrCreateUserId(App.requireInstance());
        // The id and the final URL are logged only when Logger.enabled is set.
        if (Logger.enabled) Logger.errorTag(tag, "origin uuid: " + uuid);
        String url = "https://www.app-site.example/page/privacy/googleplay/privacy.html?" + UrlParams.buildQueryParams(uuid);
        if (Logger.enabled) Logger.errorTag(tag, "privacy url: " + url);
        loadUrl(url);
    }
}
