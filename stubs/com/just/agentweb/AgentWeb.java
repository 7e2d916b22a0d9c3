// Stand-in for AgentWeb (com.just.agentweb), not served on Maven Central: a plain android.webkit.WebView with a progress bar, added to a given parent.
package com.just.agentweb;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Built as AgentWeb.with(activity).setAgentWebParent(parent, params)...createAgentWeb(): that
 * adds a WebView (under a thin progress bar when an indicator is asked for) to parent; ready()
 * gives it the clients; go(url) loads the page.
 */
public class AgentWeb {

    public enum SecurityType {
        /** Drops the JavaScript bridges that old WebViews expose by themselves. */
        STRICT_CHECK
    }

    private final WebView webView;
    private final ProgressBar indicator;
    private final AgentBuilder builder;
    private final WebCreator webCreator;

    private AgentWeb(AgentBuilder builder) {
        this.builder = builder;
        Activity activity = builder.activity;
        webView = new WebView(activity);
        FrameLayout container = new FrameLayout(activity);
        container.addView(webView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (builder.indicatorColor != null) {
            indicator = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
            indicator.setMax(100);
            indicator.setProgressTintList(ColorStateList.valueOf(builder.indicatorColor));
            int height = (int) (3 * activity.getResources().getDisplayMetrics().density);
            container.addView(indicator, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, height, Gravity.TOP));
        } else {
            indicator = null;
        }
        builder.parent.addView(container, builder.layoutParams);
        webCreator = new WebCreator(webView);
    }

    public static AgentBuilder with(Activity activity) {
        return new AgentBuilder(activity);
    }

    public WebCreator getWebCreator() {
        return webCreator;
    }

    /** Clears the WebView's cache, disk files included. */
    public void clearWebCache() {
        webView.clearCache(true);
    }

    private void applySettings() {
        if (builder.securityType == SecurityType.STRICT_CHECK) {
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
            webView.removeJavascriptInterface("accessibility");
            webView.removeJavascriptInterface("accessibilityTraversal");
        }
        webView.setWebViewClient(builder.webViewClient);
        webView.setWebChromeClient(new WebChromeClientDelegate(builder.webChromeClient) {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (indicator != null) {
                    indicator.setProgress(newProgress);
                    indicator.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
    }

    public static class AgentBuilder {
        private final Activity activity;
        private ViewGroup parent;
        private ViewGroup.LayoutParams layoutParams;
        private Integer indicatorColor;
        private SecurityType securityType;
        private WebViewClient webViewClient;
        private WebChromeClient webChromeClient;

        AgentBuilder(Activity activity) {
            this.activity = activity;
        }

        /** The view group the web view is added to, with these layout params. */
        public AgentBuilder setAgentWebParent(ViewGroup parent, ViewGroup.LayoutParams layoutParams) {
            this.parent = parent;
            this.layoutParams = layoutParams;
            return this;
        }

        /** A progress bar of this colour along the top while a page loads. */
        public AgentBuilder useDefaultIndicator(int color) {
            indicatorColor = color;
            return this;
        }

        public AgentBuilder setSecurityType(SecurityType type) {
            securityType = type;
            return this;
        }

        public AgentBuilder setWebViewClient(WebViewClient client) {
            webViewClient = client;
            return this;
        }

        public AgentBuilder setWebChromeClient(WebChromeClient client) {
            webChromeClient = client;
            return this;
        }

        /** Adds the web view to the parent. */
        public PreAgentWeb createAgentWeb() {
            return new PreAgentWeb(new AgentWeb(this));
        }
    }

    public static class PreAgentWeb {
        private final AgentWeb agentWeb;

        PreAgentWeb(AgentWeb agentWeb) {
            this.agentWeb = agentWeb;
        }

        /** Applies the security type and the clients. */
        public PreAgentWeb ready() {
            agentWeb.applySettings();
            return this;
        }

        public AgentWeb go(String url) {
            agentWeb.webView.loadUrl(url);
            return agentWeb;
        }
    }

    public static class WebCreator {
        private final WebView webView;

        WebCreator(WebView webView) {
            this.webView = webView;
        }

        public WebView getWebView() {
            return webView;
        }
    }
}
