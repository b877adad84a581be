/*
 * Stand-in for AgentWeb's WebViewClient (com.just.agentweb, not served): an
 * android.webkit.WebViewClient that also shows AgentWeb's main-frame error view and swallows urls
 * of unknown schemes when AgentWeb was built with interceptUnkownUrl.
 */
package com.just.agentweb;

import android.webkit.URLUtil;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

public class WebViewClient extends android.webkit.WebViewClient {
    AgentWeb agentWeb;

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return isInterceptedUrl(url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return isInterceptedUrl(request.getUrl().toString());
    }

    private boolean isInterceptedUrl(String url) {
        return agentWeb != null && agentWeb.interceptUnknownUrl && url != null && !URLUtil.isNetworkUrl(url)
                && !url.startsWith("about:") && !url.startsWith("javascript:") && !url.startsWith("file:") && !url.startsWith("data:");
    }

    /**
     * Called for main-frame errors only (the WebResourceRequest variant hands those on to this
     * one).
     */
    @Override
    @SuppressWarnings("deprecation")
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        if (agentWeb != null) {
            agentWeb.showMainFrameError();
        }
    }
}
