/*
 * Renders single pages of one PDF to bitmaps using Android's PdfRenderer. The constructor opens
 * the file at once. renderPage reopens it after close or after a failed open, draws one page onto
 * a white bitmap, and then closes that page. openDescriptor decides where the path points, and
 * close releases the renderer, which the caller must call when done. countPages wraps the whole
 * open, count and close cycle for a file.
 */
package com.melrizo.player.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.melrizo.player.App;

import loader.ContentLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URI;

public class PdfPageRenderer {
    private final Context context;
    private final ContentLoader loader;
    private final String path;
    private PdfRenderer renderer;

    /**
     * True only after close; renderPage checks it, together with a null renderer, to decide
     * whether to reopen.
     */
    boolean closed = false;

    public PdfPageRenderer(Context context, ContentLoader loader, String path) {
        this.path = path;
        this.context = context;
        this.loader = loader;
        // A failed open only prints the stack trace, so the object is still built, with a null
        // renderer and a page count of 0.
        open();
    }

    /**
     * Returns 0 for a null, missing or unreadable file and for any exception. The finally block
     * closes the renderer in every case, including after the return inside try.
     */
    public static int countPages(File pdfFile) {
        PdfPageRenderer rd = null;
        try {
            if (pdfFile != null && pdfFile.exists()) {
                App app = App.getInstance();
                rd = new PdfPageRenderer(app, app.contentLoader, pdfFile.getAbsolutePath());
                return rd.getPageCount();
            }
        } catch (Exception e) {
            // Ignore
        } finally {
            if (rd != null) {
                try {
                    rd.close();
                } catch (Exception e) {
                    // Ignore
                }
            }
        }
        return 0;
    }

    private boolean isRelativePath(String path) {
        // Only a leading slash makes a path absolute, so "docs/a.pdf" counts as relative.
        return !path.startsWith("/");
    }

    protected Bitmap createBlankBitmap(int width, int height) {
        // The white fill gives pages without a background a white one instead of transparent
        // pixels.
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        RectF bitmapRect = new RectF(0, 0, bmp.getWidth(), bmp.getHeight());
        Canvas canvas = new Canvas(bmp);
        canvas.drawRect(bitmapRect, paint);
        return bmp;
    }

    public Bitmap renderPage(int index) {
        Bitmap bitmap = null;
        PdfRenderer.Page page = null;
        try {
            if (closed || renderer == null) {
                open();
            }
            if (renderer != null) {
                page = openPage(renderer, index);
                // The bitmap takes the page size as PdfRenderer reports it, in points, with no
                // scaling applied.
                bitmap = createBlankBitmap(page.getWidth(), page.getHeight());
                // With a null clip and a null transform the whole page fills the bitmap.
                page.render(bitmap,
                        null,
                        null,
                        PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            }
        } catch (Exception e) {
            // Any failure, such as an out-of-range index, yields null instead of an exception.
            e.printStackTrace();
            bitmap = null;
        } finally {
            // PdfRenderer allows only one open page at a time, so the page must be closed before
            // the next render.
            if (page != null) {
                try {
                    page.close();
                } catch (Exception e) {
                    // Ignore
                }
            }
        }
        return bitmap;
    }

    public int getPageCount() {
        if (renderer != null) {
            return renderer.getPageCount();
        } else {
            return 0;
        }
    }

    protected PdfRenderer.Page openPage(PdfRenderer renderer, int index) {
        return renderer.openPage(index);
    }

    protected ParcelFileDescriptor openDescriptor(String path) throws FileNotFoundException {
        File sdFile = new File(path);
        if (sdFile.exists()) {
            return ParcelFileDescriptor.open(sdFile, ParcelFileDescriptor.MODE_READ_ONLY);
        } else {
            ParcelFileDescriptor descriptor;
            if (isRelativePath(path)) {
                File file = new File(context.getCacheDir(), path);
                descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            } else {
                URI renderedUrl = URI.create(String.format("file://%s", path));
                Uri uri = Uri.parse(renderedUrl.toString());
                descriptor = context.getContentResolver().openFileDescriptor(uri, "r");
            }
            return descriptor;
        }
    }

    protected void open() {
        ParcelFileDescriptor descriptor = null;
        try {
            descriptor = openDescriptor(this.path);
            renderer = new PdfRenderer(descriptor);
            closed = false;
        } catch (Exception e) {
            e.printStackTrace();
            // The renderer owns the descriptor only once it is made.
            if (descriptor != null) {
                try {
                    descriptor.close();
                } catch (Exception closeError) {
                    // Ignore
                }
            }
        }
    }

    public void close() {
        // A second call finds closed set and does nothing.
        if (renderer != null && !closed) {
            renderer.close();
            renderer = null;
            closed = true;
        }
    }
}
