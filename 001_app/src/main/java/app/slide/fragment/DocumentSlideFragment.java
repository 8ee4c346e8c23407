/*
 * Shows a multi-page document as one slide by cycling through its pages on a main-thread timer.
 * Each page is loaded asynchronously through the app's content loader and shown in the image view.
 * Each load replaces the previous one. The timer is set only while the fragment is resumed and is
 * cleared on pause. The page index survives a pause, so the cycle carries on where it stopped.
 */
package app.slide.fragment;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.melrizo.player.App;
import com.melrizo.player.R;
import com.melrizo.player.util.Logger;
import com.melrizo.player.view.slide.data.DocumentSlideData;

import io.reactivex.disposables.Disposable;

/**
 * Shows a PDF document page by page; the pages share the slide duration equally.
 */
public class DocumentSlideFragment extends BaseSlideFragment<DocumentSlideData> {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable nextPage = this::showNextPage;
    private ImageView imageView;
    private Disposable loading;
    /**
     * Starts at -1 so that the first showNextPage call lands on page 0.
     */
    private int page = -1;

    public static DocumentSlideFragment newInstance(DocumentSlideData data, int position, int absPos) {
        DocumentSlideFragment f = new DocumentSlideFragment();
        f.setArguments(BaseSlideFragment.createArguments(data, position, absPos));
        return f;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.slide_image;
    }

    @Override
    protected void initViews(View v) {
        imageView = v.findViewById(R.id.slideImage);
        imageView.setScaleType(ImageSlideFragment.scaleType(slideData.scale));
    }

    @Override
    public void onResume() {
        super.onResume();
        setSelected(true);
        // Because page is kept across a pause, a resume moves one page past the page last shown
        // rather than back to 0.
        showNextPage();
    }

    @Override
    public void onPause() {
        super.onPause();
        setSelected(false);
        // Cancels the pending page turn so that no page change is scheduled while paused.
        handler.removeCallbacks(nextPage);
    }

    @Override
    public void onDestroyView() {
        if (loading != null) {
            loading.dispose();
        }
        super.onDestroyView();
    }

    private void showNextPage() {
        // A page count of 0 or less is treated as one page, so the modulo below never divides by
        // zero.
        int pages = Math.max(1, slideData.pageCount);
        page = (page + 1) % pages;
        // Disposing the earlier load stops a slower, older page from arriving after this one and
        // overwriting it.
        if (loading != null) {
            loading.dispose();
        }
        loading = App.getInstance().contentLoader
                .loadPage(requireContext(), slideData.resource.file.getAbsolutePath(), page)
                .subscribe(bitmap -> imageView.setImageBitmap(bitmap),
                        e -> Logger.error("DocumentSlideFragment::page " + page + " failed " + e));
        if (pages > 1) {
            // Each page gets an equal share of the duration, but at least one second. For example,
            // 30000 ms over 4 pages gives 7500 ms, and 5000 ms over 10 pages gives 500, which is
            // raised to 1000.
            handler.postDelayed(nextPage, Math.max(1000, slideData.getDisplayDuration() / pages));
        }
    }
}
