// Stand-in for AgentWeb's WebChromeClientDelegate (com.just.agentweb), not served on Maven Central: a WebChromeClient that hands calls on to another.
package com.just.agentweb;

import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/** Hands page progress and JavaScript alerts on to the wrapped client. */
public class WebChromeClientDelegate extends WebChromeClient {
    private final WebChromeClient delegate;

    public WebChromeClientDelegate(WebChromeClient delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        delegate.onProgressChanged(view, newProgress);
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        return delegate.onJsAlert(view, url, message, result);
    }
}
