/*
 * Shows a YouTube slide in a WebView. loadPage builds the player URL, and player commands are sent
 * by injecting JavaScript that waits for a global player object on the page. autoPlay, pageLoaded,
 * pauseTime and elapsedMillis are shared by the web view client callbacks, visibility changes and
 * release, and together give an estimated play position for resuming. When a gesture is required,
 * a synthetic tap is dispatched three seconds after a page finishes loading. Ducking background
 * music mutes or unmutes the player.
 */
package app.slide.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import app.resource.R;
import com.melrizo.player.util.LaunchHelper;
import com.melrizo.player.util.Logger;
import com.melrizo.player.view.base.BaseWebViewClient;
import com.melrizo.player.view.slide.data.YoutubeWebSlideData;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

public class YoutubeWebSlideFragment extends WebViewSlideFragment<YoutubeWebSlideData, WebView> implements MusicDuckListener {
    private boolean autoPlay;
    private boolean pageLoaded;
    private long pauseTime;
    private long elapsedMillis;
    private Disposable tapSubscription;

    private class YoutubeWebViewClient extends BaseWebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (webView != null) onPageLoading();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (webView != null) {
                pageLoaded = true;
                // When the URL did not request autoplay, play is commanded once the page is ready,
                // polling for the player up to 11 times at 500 ms intervals.
                if (isAdded() && isDisplayable() && !autoPlay) {
                    playVideo(10);
                }
                scheduleAutoTap();
            }
        }

        // Taps the centre of the page after a short delay when user gestures are required.
        private void scheduleAutoTap() {
            // A non-empty userGesture decides on its own, and only "1" enables the tap; an empty
            // value falls back to the auto-tap setting.
            String userGesture = slideData.userGesture;
            if (TextUtils.isEmpty(userGesture)) {
                if (!playerSettings.isAutoTapEnabled()) return;
            } else if (!userGesture.equalsIgnoreCase("1")) return;
            // Only one pending tap is kept, so a new page load replaces the earlier timer.
            if (tapSubscription != null) tapSubscription.dispose();
            // The tap runs on the main thread, because touch events are dispatched to the view
            // from the UI thread.
            tapSubscription = Observable.timer(3, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(tick -> onFocusDelayElapsed(tick));
        }

        private void onFocusDelayElapsed(Long tick) {
            View view = webView;
            if (view != null) {
                view.requestFocus();
                simulateTap(webView);
            }
        }

        /**
         * Dispatches a down event and an up event at the view centre, with the up event 100 ms
         * after the down event; on a 1920 by 1080 view that point is (960, 540).
         */
        private void simulateTap(View view) {
            long downTime = SystemClock.uptimeMillis();
            long eventTime = SystemClock.uptimeMillis() + 100;
            float x = view.getWidth() / 2.0f;
            float y = view.getHeight() / 2.0f;
            MotionEvent downEvent = MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, x, y, 0);
            MotionEvent upEvent = MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_UP, x, y, 0);
            view.dispatchTouchEvent(downEvent);
            view.dispatchTouchEvent(upEvent);
        }

        @Override
        public void onCrashed() {
            if (webView != null) {
                Logger.error("YoutubeWebSlideFragment::onCrashed");
                setWebViewCrashed(true);
                recreateWebView();
            }
        }
    }

    public static YoutubeWebSlideFragment newInstance(YoutubeWebSlideData data, int position, int absPos) {
        YoutubeWebSlideFragment f = new YoutubeWebSlideFragment();
        Bundle args = BaseSlideFragment.createArguments(data, position, absPos);
        f.setArguments(args);
        return f;
    }

    /**
     * Builds one of two URL forms: the embed URL when one is set and embedding is enabled,
     * otherwise the configured player page with the video id appended; restore picks the resume
     * start time over the configured start.
     */
    private String buildUrl(boolean restore) {
        final String playerUrl;
        long start = restore ? slideData.getResumeStartSeconds() : slideData.getStartSeconds();
        String url = slideData.url;
        if (!TextUtils.isEmpty(slideData.embedUrl) && playerSettings.isYoutubeEmbedEnabled()) {
            // A restore load never autoplays, nor does a slide that is not displayable;
            // onPageFinished and onPlayStarted then send playVideo themselves.
            autoPlay = !restore && isDisplayable();
            playerUrl = slideData.embedUrl + (shouldMute() ? "&mute=1" : "") + (!autoPlay ? "&autoplay=0" : "");
        } else {
            // The player page path always counts as autoplay, so no separate play command is sent
            // for it.
            autoPlay = true;
            // Takes the text after the first "=" as the id, so "x?v=abc" gives "abc"; without any
            // "=" the whole url is used.
            String[] textArray = url.split("=");
            StringBuilder builder = new StringBuilder(playerSettings.getYoutubePlayerUrl() + "?");
            if (textArray.length > 1) {
                builder.append(textArray[1]);
            } else if (textArray.length > 0) {
                builder.append(textArray[0]);
            } else {
                builder.append(url);
            }
            playerUrl = builder.toString();
        }
        String finalUrl = isResumeEnabled() ? playerUrl + "&resumeOnNextPlay=true" : playerUrl;
        // A positive start is appended in seconds and also seeds elapsedMillis, so a start of 90
        // gives "&start=90" and 90000 ms.
        if (start > 0) {
            finalUrl += "&start=" + start;
            elapsedMillis = start * 1000;
        }
        return finalUrl;
    }

    private void pauseVideo() {
        callPlayerAction("pauseVideo", 5);
    }

    private void playVideo(int count) {
        callPlayerAction("playVideo", count);
    }

    /**
     * The action name is placed inside a quoted JavaScript string, so only the fixed names used in
     * this class are passed. The helper is installed on window once and reused. If the player
     * already has the method, it is called at once; otherwise the script polls every 500 ms and
     * stops after count+1 checks, for example 6 checks over about three seconds for count 5.
     */
    private void callPlayerAction(String action, int count) {
        if (webView != null) {
            String script = "javascript: (function() {\n" +
                    "        if(typeof window.___callAction !== \"function\"){\n" +
                    "            function _callAction(action, ...args){\n" +
                    "                if(typeof player === \"object\" && typeof player[action] === \"function\"){\n" +
                    "                    player[action](...args);\n" +
                    "                }\n" +
                    "            }\n" +
                    "            window.___callAction = function callAction(action, value){\n" +
                    "                if(action === \"pauseVideo\" && value>0){\n" +
                    "                    _callAction(action, value);\n" +
                    "                }else if(action === \"setVolume\" && value>0){\n" +
                    "                    _callAction(action, value);\n" +
                    "                }else{\n" +
                    "                    _callAction(action);\n" +
                    "                }\n" +
                    "            }\n" +
                    "        }\n" +
                    "        var _action = '" + action + "';\n" +
                    "        if(typeof player === \"object\" && typeof player[_action] === \"function\"){\n" +
                    "            window.___callAction(_action);\n" +
                    "        }else{\n" +
                    "            var count=0;\n" +
                    "            var checkHasPlayer = setInterval(function(){\n" +
                    "                if(count >= " + count + "){\n" +
                    "                    clearInterval(checkHasPlayer);\n" +
                    "                    checkHasPlayer = null;\n" +
                    "                }\n" +
                    "                count++;\n" +
                    "                if(typeof player === \"object\" && typeof player[_action] === \"function\"){\n" +
                    "                    if(checkHasPlayer) clearInterval(checkHasPlayer);\n" +
                    "                    window.___callAction(_action);\n" +
                    "                }\n" +
                    "            }, 500);\n" +
                    "        }\n" +
                    "     })();";
            webView.evaluateJavascript(script, null);
        }
    }

    @Override
    protected void reload() {
        if (webView != null) webView.reload();
    }

    @Override
    protected void onPlayStarted() {
        slideData.markPlayStarted();
        // pauseTime starts an interval here, and getCurrentPosition adds the time since then to
        // elapsedMillis.
        pauseTime = System.currentTimeMillis();
        if (isDisplayable() && !autoPlay) {
            // Before the page has loaded the count is 0, which means a single check after 500 ms.
            playVideo(pageLoaded ? 10 : 0);
        }
    }

    @Override
    protected void configureWebView(WebView webView) {
        super.configureWebView(webView);
        webView.setWebViewClient(new YoutubeWebViewClient());
        LaunchHelper.configureWebView(webView, false);
        WebSettings settings = webView.getSettings();
        // Same rule as scheduleAutoTap: a non-empty value decides, with "1" requiring a gesture,
        // and an empty value falls back to the setting.
        if (!TextUtils.isEmpty(slideData.userGesture)) {
            settings.setMediaPlaybackRequiresUserGesture(slideData.userGesture.equalsIgnoreCase("1"));
        } else {
            settings.setMediaPlaybackRequiresUserGesture(playerSettings.isUserGestureRequired());
        }
        // JavaScript is needed for the injected player commands.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
    }

    @Override
    public boolean isDuckable() {
        return true;
    }

    @Override
    public void onDuckChanged(boolean ducked) {
        // Unducking still leaves the player muted when the slide should be muted.
        String action = (ducked || shouldMute()) ? "mute" : "unMute";
        Log.i("BGMusicDuck", "YouTube slide " + (ducked ? "DUCK" : "UNDUCK") + " -> " + action);
        callPlayerAction(action, 5);
    }

    @Override
    protected void restoreResumePosition() {
        // Unlike the base version, any saved value is applied, with no one-second margin check
        // against the duration.
        if (!isResumeEnabled()) return;
        Long saved = resumeStore.getPosition(slideData.content._id);
        if (saved != null) {
            slideData.resumePosition = saved;
        }
    }

    @Override
    protected WebView createWebView(View view) {
        // A fresh WebView is built on the activity context; the passed view is not used.
        return new WebView(getActivity());
    }

    @Override
    public boolean onVisibilityChanged(boolean visibility, boolean immediate) {
        if (immediate && visibility) {
            loadPage(true);
        } else if (visibility) {
            pauseVideo();
        } else {
            playVideo(5);
        }
        // Becoming visible folds the interval since pauseTime into elapsedMillis, and becoming
        // hidden starts a new interval.
        if (visibility && pauseTime > 0) {
            elapsedMillis += System.currentTimeMillis() - pauseTime;
            pauseTime = 0;
        } else if (!visibility) {
            pauseTime = System.currentTimeMillis();
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_media_web_player;
    }

    @Override
    protected void loadPage(boolean restore) {
        if (webView != null) {
            // Reset so that onPageFinished marks the new page as loaded.
            pageLoaded = false;
            String content = buildUrl(restore);
            webView.loadUrl(content);
        }
    }

    @Override
    protected void releaseResources() {
        // Cancels a pending synthetic tap so that it does not fire after release.
        if (tapSubscription != null) {
            tapSubscription.dispose();
            tapSubscription = null;
        }
        try {
            // Folds any open interval into elapsedMillis so the estimate outlasts release, then
            // clears autoPlay and pageLoaded for the next load.
            if (pauseTime > 0) {
                elapsedMillis += System.currentTimeMillis() - pauseTime;
                pauseTime = 0;
            }
            autoPlay = false;
            pageLoaded = false;
        }catch (Exception e){}
    }

    @Override
    protected Long getCurrentPosition() {
        // The estimate is elapsedMillis plus any open interval since pauseTime, wrapped by a
        // positive duration; with a 60000 ms duration, 130000 becomes 10000, and a zero duration
        // leaves the value unwrapped.
        long pos = elapsedMillis;
        if (pauseTime > 0) {
            pos += (System.currentTimeMillis() - pauseTime);
        }

        long totalDuration = slideData.getDuration();
        if (totalDuration > 0 && pos >= totalDuration) {
            pos = pos % totalDuration;
        }

        return pos;
    }
}
