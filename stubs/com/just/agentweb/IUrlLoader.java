/*
 * Stand-in for AgentWeb's IUrlLoader (com.just.agentweb, not served): loads and reloads through
 * android.webkit.WebView. Only the members EasyWebFragment calls.
 */
package com.just.agentweb;

import android.webkit.WebView;

public class IUrlLoader {
    private final WebView webView;

    IUrlLoader(WebView webView) {
        this.webView = webView;
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    public void reload() {
        webView.reload();
    }
}
