package com.pelnera.net.start;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

import java.util.Map;

/**
 * Plays the WebView engine, which Robolectric's WebView lacks: a page handed to a WebView (loadUrl,
 * loadData) starts and finishes loading on the main looper, so the WebView's client hears
 * onPageStarted, then onPageFinished, as on a device where the page loads in well under 500 ms.
 * Nothing is rendered. Registered in robolectric.properties.
 */
@Implements(WebView.class)
public class WebViewEngine extends ShadowWebView {

    @RealObject
    private WebView webView;

    @Implementation
    @Override
    protected void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        super.loadUrl(url, additionalHttpHeaders);
        load(url);
    }

    @Implementation
    @Override
    protected void loadData(String data, String mimeType, String encoding) {
        super.loadData(data, mimeType, encoding);
        load("data:" + mimeType + "," + data);
    }

    private void load(String url) {
        new Handler(Looper.getMainLooper()).post(() -> {
            WebViewClient client = getWebViewClient();
            if (client != null) {
                client.onPageStarted(webView, url, null);
                client.onPageFinished(webView, url);
            }
        });
    }
}
