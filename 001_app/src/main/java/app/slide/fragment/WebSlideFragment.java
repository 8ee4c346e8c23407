/*
 * Loads the slide's page into the fragment's web view as soon as the view is created. It marks the
 * slide selected only while resumed and releases the web view together with the fragment view.
 */
package app.slide.fragment;

import android.view.View;

import com.melrizo.player.R;
import com.melrizo.player.view.main.AericastWebView;
import com.melrizo.player.view.slide.data.NativeWebSlideData;

/**
 * Shows a web page slide in an AericastWebView, so the page can ask the player for a tap.
 */
public class WebSlideFragment extends BaseSlideFragment<NativeWebSlideData> {
    private AericastWebView webView;

    public static WebSlideFragment newInstance(NativeWebSlideData data, int position, int absPos) {
        WebSlideFragment f = new WebSlideFragment();
        f.setArguments(BaseSlideFragment.createArguments(data, position, absPos));
        return f;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.slide_web;
    }

    @Override
    protected void initViews(View v) {
        // The layout root must be an AericastWebView, because it is cast directly.
        webView = (AericastWebView) v;
        webView.loadUrl(slideData.url);
    }

    @Override
    public void onResume() {
        super.onResume();
        setSelected(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        setSelected(false);
    }

    @Override
    public void onDestroyView() {
        // The web view is released before the fragment view goes away.
        webView.release();
        super.onDestroyView();
    }
}
