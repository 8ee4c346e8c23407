package com.melrizo.player.view.base;

import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A web view client that turns a failed page load into onLoadFailed and a gone renderer into
 * onCrashed (the web view is then dead and must be replaced).
 */
public class BaseWebViewClient extends WebViewClient {

    public void onLoadFailed() {
    }

    public void onCrashed() {
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        if (request.isForMainFrame()) {
            onLoadFailed();
        }
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        if (request.isForMainFrame()) {
            onLoadFailed();
        }
    }

    @Override
    public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        onCrashed();
        return true;
    }
}
