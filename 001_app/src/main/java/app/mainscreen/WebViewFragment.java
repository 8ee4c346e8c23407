/*
 * Builds the fragment through newInstance, so its URL and refresh settings live in the arguments
 * Bundle and survive recreation. Each resume loads the page and, with a positive period, schedules
 * the next load on the main-thread handler; pause removes the pending load and destroying the view
 * releases the web view.
 */
package app.mainscreen;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.melrizo.player.view.main.AericastWebView;

/**
 * Shows one web page full screen, with the page-to-player bridge of AericastWebView. With refresh
 * enabled the page is loaded again every refreshInterval seconds while the fragment is resumed.
 */
public class WebViewFragment extends Fragment {
    private static final String URL_KEY = "URL_KEY";
    private static final String REFRESH_KEY = "REFRESH_KEY";
    private static final String INTERVAL_KEY = "INTERVAL_KEY";

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Kept in a field so the same Runnable can be removed in onPause and before each reschedule.
     */
    private final Runnable refresh = this::loadPage;
    private AericastWebView webView;

    public static WebViewFragment newInstance(String url, boolean enableRefresh, String refreshInterval) {
        WebViewFragment f = new WebViewFragment();
        Bundle args = new Bundle();
        args.putString(URL_KEY, url);
        args.putBoolean(REFRESH_KEY, enableRefresh);
        args.putString(INTERVAL_KEY, refreshInterval);
        f.setArguments(args);
        return f;
    }

    /** The refresh period in ms; 0 when refresh is off or the interval is not a positive number. */
    private long refreshMillis() {
        if (!requireArguments().getBoolean(REFRESH_KEY)) {
            return 0;
        }
        try {
            // E.g. "30" gives 30000 ms and "-5" gives 0; a missing, null, empty or non-numeric
            // interval falls into the catch and gives 0.
            return Math.max(0, Long.parseLong(requireArguments().getString(INTERVAL_KEY, "").trim()) * 1000);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = new AericastWebView(requireContext(), null);
        return webView;
    }

    @Override
    public void onResume() {
        super.onResume();
        loadPage();
    }

    @Override
    public void onPause() {
        super.onPause();
        handler.removeCallbacks(refresh);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        webView.release();
        webView = null;
    }

    private void loadPage() {
        // Returns quietly when no view exists, e.g. after onDestroyView.
        if (webView == null) {
            return;
        }
        webView.loadUrl(requireArguments().getString(URL_KEY));
        long period = refreshMillis();
        if (period > 0) {
            // Removing first keeps at most one refresh pending when onResume and the timer both
            // call loadPage.
            handler.removeCallbacks(refresh);
            handler.postDelayed(refresh, period);
        }
    }
}
