package views;

import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * Tears a web view down: stops it, takes it off its parent and destroys it. With delay the
 * destroy waits a moment, for calls made from inside the web view's own callbacks.
 */
public final class WebViewReleaser {
    private static final long DESTROY_DELAY_MS = 1000;

    private WebViewReleaser() {
    }

    public static void release(WebView webView, boolean delay) {
        if (webView == null) {
            return;
        }
        webView.stopLoading();
        webView.setWebViewClient(new android.webkit.WebViewClient());
        if (webView.getParent() instanceof ViewGroup) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        if (delay) {
            new Handler(Looper.getMainLooper()).postDelayed(webView::destroy, DESTROY_DELAY_MS);
        } else {
            webView.destroy();
        }
    }
}
