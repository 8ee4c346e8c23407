package com.melrizo.player.view.base;

import android.content.Context;
import android.webkit.WebView;

/**
 * A web view that ignores loads once it is destroyed, as a late callback may still ask for one.
 */
public class BaseWebView extends WebView {
    private boolean destroyed;

    public BaseWebView(Context context) {
        super(context);
    }

    @Override
    public void loadUrl(String url) {
        if (!destroyed) {
            super.loadUrl(url);
        }
    }

    @Override
    public void destroy() {
        destroyed = true;
        super.destroy();
    }
}
