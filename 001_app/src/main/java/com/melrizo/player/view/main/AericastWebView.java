/*
 * Hosts one WebView that is created on the first loadUrl call and lets the loaded page ask the
 * host for a simulated tap. After each page finishes loading, PageClient injects a
 * window.sendMessageToHost function that forwards to the Android JavaScript interface. That
 * interface's receiveMessage hands the string to AppExecutors.runOnMain before handleMessage
 * parses it. A JSON message with event sendDataToPlayer and data.command ASK_TOUCH makes the view
 * dispatch a down/up touch pair at the WebView's centre. The webView field is the shared state:
 * release and load failures null it, and the page callback and the message handler check it before
 * acting.
 */
package com.melrizo.player.view.main;

import views.WebViewReleaser;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.melrizo.player.util.AppExecutors;
import com.melrizo.player.util.LaunchHelper;
import com.melrizo.player.view.base.BaseWebViewClient;

import org.json.JSONObject;

import org.json.JSONException;

public class AericastWebView extends FrameLayout {
    private WebView webView;

    public AericastWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Clears the field before handing the view to WebViewReleaser, so later page callbacks and
     * bridge messages see null and do nothing. A second call is a no-op.
     */
    private void releaseWebView(boolean delay) {
        if (webView != null) {
            WebView temp = webView;
            webView = null;
            WebViewReleaser.release(temp, delay);
        }
    }

    private WebView createWebView() {
        WebView webView = new WebView(getContext());
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        webView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        webView.setWebViewClient(new PageClient());

        webView.addJavascriptInterface(new JsBridge(), "Android");

        LaunchHelper.configureWebView(webView, true);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            webView.setRendererPriorityPolicy(WebView.RENDERER_PRIORITY_BOUND, true);
        }

        return webView;
    }

    /**
     * Presses and releases at the view's centre, for example at 960, 540 for a 1920x1080 view. The
     * release is stamped 100 ms after the press.
     */
    private void sendTapEvent(View view) {
        view.requestFocus();

        final long startTime = SystemClock.uptimeMillis();
        final long endTime = SystemClock.uptimeMillis() +  100;
        final float x = view.getWidth() / 2.0f;
        final float y = view.getHeight() / 2.0f;
        // Dispatch touch event to webView
        MotionEvent motionDownEvent = MotionEvent.obtain(
                startTime, startTime, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent motionUpEvent = MotionEvent.obtain(
                startTime, endTime, MotionEvent.ACTION_UP, x, y, 0);
        view.dispatchTouchEvent(motionDownEvent);
        view.dispatchTouchEvent(motionUpEvent);
    }

    public void release() {
        releaseWebView(false);
    }

    /**
     * Repeated calls reuse the same WebView. After release or a failed load, the next call builds
     * and attaches a fresh one.
     */
    public void loadUrl(String url) {
        if (webView == null) {
            webView = createWebView();
            addView(webView);
        }
        webView.loadUrl(url);
    }

    private class PageClient extends BaseWebViewClient {

        private void injectMessageBridge() {
            String js = "javascript:(function() {" +
                    "window.sendMessageToHost = function (msg) {\n" +
                    "Android.receiveMessage(msg);\n" +
                    "};" +
                    "})()";
            // This runs after every finished load because a newly loaded page starts without the
            // function defined.
            webView.evaluateJavascript(js, null);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (webView != null) {
                injectMessageBridge();
            }
        }

        @Override
        public void onLoadFailed() {
            releaseWebView(true);
        }
    }

    private class JsBridge {

        /**
         * Malformed JSON is caught and printed. Messages with another event, with no data object,
         * or with another command are ignored.
         */
        private void handleMessage(String msg) {
            if (webView == null) {
                return;
            }

            try {
                JSONObject json = new JSONObject(msg);
                String event = json.optString("event");
                JSONObject data = json.optJSONObject("data");

                if (data != null && "sendDataToPlayer".equals(event)) {
                    String command = data.optString("command");
                    if ("ASK_TOUCH".equals(command)) {
                        sendTapEvent(webView);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        private void dispatchMessage(final String msg) {
            handleMessage(msg);
        }

        @JavascriptInterface
        @SuppressWarnings("unused")
        public void receiveMessage(final String msg) {
            // JavaScript interface methods are called off the UI thread, so the message goes
            // through AppExecutors.runOnMain before it touches views.
            AppExecutors.runOnMain(() -> dispatchMessage(msg));
        }
    }

}
