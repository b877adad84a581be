/*
 * Stand-in for AgentWeb (com.just.agentweb, the WebView wrapper library by Justson), which is not
 * served. It keeps only the members EasyWebFragment calls and hands them on to Android's own
 * android.webkit.WebView: the builder puts a WebView into the given parent, the clients are set on
 * it, and the url loader, life cycle and back navigation call the WebView directly.
 */
package com.just.agentweb;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

public class AgentWeb {
    /**
     * Only STRICT_CHECK is used. The stand-in injects no JavaScript interfaces, so there is
     * nothing for the check to refuse.
     */
    public enum SecurityType {
        STRICT_CHECK
    }

    private final WebView webView;
    private final ViewGroup parent;
    private final int errorLayoutRes;
    private final int errorClickId;
    final boolean interceptUnknownUrl;
    private View errorView;
    private final IUrlLoader urlLoader;
    private final WebCreator webCreator;
    private final WebLifeCycle webLifeCycle;

    @SuppressLint("SetJavaScriptEnabled")
    private AgentWeb(CommonBuilder builder) {
        this.parent = builder.parent;
        this.errorLayoutRes = builder.errorLayoutRes;
        this.errorClickId = builder.errorClickId;
        this.interceptUnknownUrl = builder.interceptUnknownUrl;
        webView = new WebView(builder.fragment.requireActivity());
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setSupportMultipleWindows(true);
        if (builder.webViewClient != null) {
            builder.webViewClient.agentWeb = this;
            webView.setWebViewClient(builder.webViewClient);
        }
        if (builder.webChromeClient != null) {
            webView.setWebChromeClient(builder.webChromeClient);
        }
        if (builder.layoutParams != null) {
            parent.addView(webView, builder.index, builder.layoutParams);
        } else {
            parent.addView(webView, builder.index);
        }
        urlLoader = new IUrlLoader(webView);
        webCreator = new WebCreator(webView);
        webLifeCycle = new WebLifeCycle(webView);
    }

    public static AgentBuilder with(Fragment fragment) {
        return new AgentBuilder(fragment);
    }

    public IUrlLoader getUrlLoader() {
        return urlLoader;
    }

    public WebCreator getWebCreator() {
        return webCreator;
    }

    public WebLifeCycle getWebLifeCycle() {
        return webLifeCycle;
    }

    /**
     * Goes one page back in the WebView's history; false when there is none.
     */
    public boolean back() {
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    /**
     * Covers the WebView with the main-frame error layout. A tap on it, or on its errorClickId
     * view when one was given, removes it and reloads the page.
     */
    void showMainFrameError() {
        if (errorLayoutRes == 0 || errorLayoutRes == -1 || errorView != null) {
            return;
        }
        errorView = LayoutInflater.from(parent.getContext()).inflate(errorLayoutRes, parent, false);
        View clickView = errorClickId != -1 && errorView.findViewById(errorClickId) != null ? errorView.findViewById(errorClickId) : errorView;
        clickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parent.removeView(errorView);
                errorView = null;
                webView.reload();
            }
        });
        parent.addView(errorView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public static class AgentBuilder {
        private final Fragment fragment;

        AgentBuilder(Fragment fragment) {
            this.fragment = fragment;
        }

        public IndicatorBuilder setAgentWebParent(ViewGroup parent, int index, ViewGroup.LayoutParams layoutParams) {
            CommonBuilder builder = new CommonBuilder(fragment);
            builder.parent = parent;
            builder.index = index;
            builder.layoutParams = layoutParams;
            return new IndicatorBuilder(builder);
        }
    }

    public static class IndicatorBuilder {
        private final CommonBuilder builder;

        IndicatorBuilder(CommonBuilder builder) {
            this.builder = builder;
        }

        /**
         * The stand-in draws no progress indicator at all.
         */
        public CommonBuilder closeIndicator() {
            return builder;
        }
    }

    public static class CommonBuilder {
        private final Fragment fragment;
        private ViewGroup parent;
        private int index = -1;
        private ViewGroup.LayoutParams layoutParams;
        private WebViewClient webViewClient;
        private WebChromeClient webChromeClient;
        private int errorLayoutRes = -1;
        private int errorClickId = -1;
        private boolean interceptUnknownUrl;

        CommonBuilder(Fragment fragment) {
            this.fragment = fragment;
        }

        public CommonBuilder setWebViewClient(WebViewClient webViewClient) {
            this.webViewClient = webViewClient;
            return this;
        }

        public CommonBuilder setWebChromeClient(WebChromeClient webChromeClient) {
            this.webChromeClient = webChromeClient;
            return this;
        }

        public CommonBuilder setSecurityType(SecurityType securityType) {
            return this;
        }

        public CommonBuilder setMainFrameErrorView(int layoutRes, int clickViewId) {
            this.errorLayoutRes = layoutRes;
            this.errorClickId = clickViewId;
            return this;
        }

        /**
         * Only DISALLOW is used: links are never handed to other apps, which the stand-in never
         * does anyway.
         */
        public CommonBuilder setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays openOtherPageWays) {
            return this;
        }

        /**
         * Urls with a scheme the WebView can't load (not http, https, about, javascript, file or
         * data) are swallowed instead of loaded.
         */
        public CommonBuilder interceptUnkownUrl() {
            this.interceptUnknownUrl = true;
            return this;
        }

        public PreAgentWeb createAgentWeb() {
            return new PreAgentWeb(new AgentWeb(this));
        }
    }

    public static class PreAgentWeb {
        private final AgentWeb agentWeb;

        PreAgentWeb(AgentWeb agentWeb) {
            this.agentWeb = agentWeb;
        }

        public PreAgentWeb ready() {
            return this;
        }

        /**
         * An empty url loads nothing; the page is loaded later through getUrlLoader.
         */
        public AgentWeb go(String url) {
            if (!TextUtils.isEmpty(url)) {
                agentWeb.webView.loadUrl(url);
            }
            return agentWeb;
        }
    }
}
