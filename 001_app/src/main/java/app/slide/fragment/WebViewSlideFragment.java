package app.slide.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.melrizo.player.util.Logger;
import com.melrizo.player.view.slide.data.SlideData;

import views.WebViewReleaser;

/**
 * A slide showing a page in a web view that the subclass creates. The view is made with the
 * fragment's view and loaded at once; playback starts when the slide resumes. recreateWebView
 * replaces a web view whose renderer is gone by a new one, loaded from where it was.
 */
public abstract class WebViewSlideFragment<DATA extends SlideData, W extends WebView> extends BaseSlideFragment<DATA> {
    protected W webView;
    private boolean webViewCrashed;

    protected abstract W createWebView(View view);

    protected abstract void loadPage(boolean restore);

    /** Loading started; subclasses may show progress. */
    protected void onPageLoading() {
    }

    protected void onPlayStarted() {
    }

    protected abstract void reload();

    /** Frees what the subclass holds for the current web view. */
    protected void releaseResources() {
    }

    protected void configureWebView(W webView) {
        webView.setBackgroundColor(0xFF000000);
    }

    @Override
    protected void initViews(View v) {
        addWebView();
        loadPage(false);
    }

    private void addWebView() {
        webView = createWebView(rootView);
        configureWebView(webView);
        rootView.addView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    protected void setWebViewCrashed(boolean crashed) {
        this.webViewCrashed = crashed;
    }

    /** Drops the current web view (delayed when its renderer crashed) and loads a new one. */
    protected void recreateWebView() {
        if (rootView == null) {
            return;
        }
        Logger.error("WebViewSlideFragment::recreateWebView crashed: " + webViewCrashed);
        releaseWebView();
        setWebViewCrashed(false);
        addWebView();
        loadPage(true);
        if (isResumed()) {
            onPlayStarted();
        }
    }

    private void releaseWebView() {
        releaseResources();
        if (webView != null) {
            W old = webView;
            webView = null;
            WebViewReleaser.release(old, webViewCrashed);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        onPlayStarted();
        setSelected(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        setSelected(false);
    }

    @Override
    public void onDestroyView() {
        releaseWebView();
        super.onDestroyView();
    }
}
