/*
 * Finds the media files directly inside one folder by their lowercase extension and turns each
 * into a slide. The two nested scanners fix which extensions count as images or videos and hand
 * each file to a subclass. The video scanner also reads the file's length first. Files for which
 * the subclass returns null are skipped.
 */
package app.slide.source;

import android.content.Context;
import android.media.MediaMetadataRetriever;

import com.melrizo.player.view.slide.data.SlideData;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

/**
 * Lists the media files of one folder (not its subfolders) by file extension and builds a slide
 * for each through the subclass.
 */
public abstract class FileScanner {
    private final String basePath;

    protected FileScanner(String basePath) {
        this.basePath = basePath;
    }

    protected abstract boolean accepts(String extension);

    protected abstract SlideData createSlide(File file);

    public Collection<SlideData> scan(Context context) {
        List<SlideData> slides = new ArrayList<>();
        // listFiles returns null when the path is missing, is not a directory, or cannot be read,
        // and then the result is an empty list.
        File[] files = new File(basePath).listFiles();
        if (files == null) {
            return slides;
        }
        // Results follow the order of listFiles, which is not sorted.
        for (File f : files) {
            String name = f.getName();
            int dot = name.lastIndexOf('.');
            // Only regular, non-hidden files with a dot after the first character are kept. The
            // extension is the text after the last dot, so "Photo.JPG" gives "jpg" and
            // "clip.backup.mp4" gives "mp4".
            if (f.isFile() && !name.startsWith(".") && dot > 0
                    && accepts(name.substring(dot + 1).toLowerCase(Locale.US))) {
                SlideData slide = createSlide(f);
                if (slide != null) {
                    slides.add(slide);
                }
            }
        }
        return slides;
    }

    public abstract static class ImageScanner extends FileScanner {
        protected ImageScanner(String basePath) {
            super(basePath);
        }

        @Override
        protected boolean accepts(String extension) {
            switch (extension) {
                case "jpg": case "jpeg": case "png": case "gif": case "bmp": case "webp":
                    return true;
                default:
                    return false;
            }
        }

        @Override
        protected SlideData createSlide(File file) {
            return createImageSlide(file);
        }

        protected abstract SlideData createImageSlide(File f);
    }

    public abstract static class VideoScanner extends FileScanner {
        protected VideoScanner(String basePath) {
            super(basePath);
        }

        @Override
        protected boolean accepts(String extension) {
            switch (extension) {
                case "mp4": case "m4v": case "mkv": case "webm": case "mov": case "3gp": case "ts":
                    return true;
                default:
                    return false;
            }
        }

        @Override
        protected SlideData createSlide(File file) {
            return createVideoSlide(file, readDuration(file));
        }

        /** The file's length in ms, 0 when its metadata can't be read. */
        private static long readDuration(File file) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(file.getAbsolutePath());
                String d = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                // A missing duration key and an unparsable value both end up as 0. A parse failure
                // reaches the catch below.
                return d == null ? 0 : Long.parseLong(d);
            } catch (Exception e) {
                return 0;
            } finally {
                // Release failures are swallowed, so they neither hide the result nor throw.
                try { retriever.release(); } catch (Exception ignored) {}
            }
        }

        protected abstract SlideData createVideoSlide(File f, long duration);
    }
}
