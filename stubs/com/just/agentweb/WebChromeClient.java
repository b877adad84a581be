/*
 * Stand-in for AgentWeb's WebChromeClient (com.just.agentweb, not served): Android's own
 * android.webkit.WebChromeClient, set on the WebView as it is.
 */
package com.just.agentweb;

public class WebChromeClient extends android.webkit.WebChromeClient {
}
