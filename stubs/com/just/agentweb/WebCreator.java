/*
 * Stand-in for AgentWeb's WebCreator (com.just.agentweb, not served): gives out the
 * android.webkit.WebView that AgentWeb put into the page.
 */
package com.just.agentweb;

import android.webkit.WebView;

public class WebCreator {
    private final WebView webView;

    WebCreator(WebView webView) {
        this.webView = webView;
    }

    public WebView getWebView() {
        return webView;
    }
}
