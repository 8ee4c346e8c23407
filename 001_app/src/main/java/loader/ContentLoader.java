package loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.melrizo.player.util.PdfPageRenderer;

import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.concurrent.Executors;

/**
 * Loads slide bitmaps (images and document pages) on one background thread, so that no two
 * renders run at once, and delivers them on the main thread.
 */
public class ContentLoader {
    private final Scheduler scheduler = Schedulers.from(Executors.newSingleThreadExecutor());

    /** The image, scaled down by powers of two until it is no larger than about width x height. */
    public Single<Bitmap> loadImage(File file, int width, int height) {
        return Single.fromCallable(() -> decode(file, width, height))
                .subscribeOn(scheduler)
                .observeOn(AndroidSchedulers.mainThread());
    }

    /** One page of a PDF; the document is opened for the render and closed after it. */
    public Single<Bitmap> loadPage(Context context, String path, int index) {
        return Single.fromCallable(() -> renderPage(context, path, index))
                .subscribeOn(scheduler)
                .observeOn(AndroidSchedulers.mainThread());
    }

    private Bitmap renderPage(Context context, String path, int index) {
        PdfPageRenderer renderer = new PdfPageRenderer(context, this, path);
        try {
            Bitmap page = renderer.renderPage(index);
            if (page == null) {
                throw new IllegalStateException("Page " + index + " of " + path + " did not render");
            }
            return page;
        } finally {
            renderer.close();
        }
    }

    private static Bitmap decode(File file, int width, int height) throws Exception {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        int sample = 1;
        while (width > 0 && height > 0
                && options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        if (bitmap == null) {
            throw new IllegalArgumentException("Not an image: " + file.getName());
        }
        return bitmap;
    }
}
