/*
 * Builds one folder slide from every image and video found under the asset's local directory.
 * createData checks that the path is a directory and runs an image scanner and a video scanner.
 * Both scanners are inner classes that read the outer source's displayData and assets. It merges
 * the slides they return, sorts them by name and wraps them in LocalFolderData. A missing path or
 * a plain file yields ErrorSlideData with a localized message instead.
 */
package app.slide.source;

import android.text.TextUtils;

import app.resource.ResString;

import com.melrizo.player.App;
import com.melrizo.player.util.VideoRenderMode;
import com.melrizo.player.view.slide.data.ErrorSlideData;
import com.melrizo.player.view.slide.data.LocalFolderData;
import com.melrizo.player.view.slide.data.LocalImageSlideData;
import com.melrizo.player.view.slide.data.LocalVideoSlideData;
import com.melrizo.player.view.slide.data.SlideData;
import com.melrizo.player.vo.Assets;
import com.melrizo.player.vo.DisplayData;
import com.melrizo.player.vo.Options;
import com.melrizo.player.vo.Playlists;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Creates list of all images and videos from a local folder.
 */
public class LocalFolderSource extends SlideSource {

    protected LocalFolderSource(DisplayData displayData, Assets assets) {
        super(displayData, assets);
    }

    /**
     * Sort assets by name
     * @param slide1 first slide
     * @param slide2 second slide
     * @return ascending order
     */
    private static int compareByName(SlideData slide1, SlideData slide2) {
        // If either name is null the pair compares as equal. Non-null names use String.compareTo,
        // which is case-sensitive, so "B.jpg" sorts before "a.jpg".
        String name1 = slide1.getName();
        String name2 = slide2.getName();
        if (name1 != null && name2 != null) {
            return name1.compareTo(name2);
        }
        return 0;
    }

    /**
     * @return built {@link LocalFolderData} or {@link ErrorSlideData} if failed
     */
    @Override
    public SlideData createData() {
        String dir = assets.directory;
        File f = new File(dir);
        // Both checks matter: an existing regular file fails isDirectory and leads to the error
        // slide rather than a scan.
        if (f.exists() && f.isDirectory()) {
            App app = App.getInstance();
            // Images are collected first and videos appended after, but the name sort below
            // decides the final order.
            List<SlideData> slides = new ArrayList<>(new LocalImageScanner(dir).scan(app));
            slides.addAll(new LocalVideoScanner(dir).scan(app));

            // An empty folder still produces a LocalFolderData holding no slides, not an error
            // slide; the guard only skips sorting.
            if (!slides.isEmpty()) {
                Collections.sort(slides, (o1, o2) -> compareByName(o1, o2));
            }
            return new LocalFolderData(displayData, assets, slides);
        } else {
            // The directory path is passed as the format argument of the localized error text.
            return new ErrorSlideData(displayData, assets, App.getInstance().getString(ResString.local_folder_error, dir));
        }
    }

    private class LocalImageScanner extends FileScanner.ImageScanner {
        protected LocalImageScanner(String basePath) {
            super(basePath);
        }

        /**
         * Later checks override earlier ones: the display scale, then a non-empty asset
         * scaleImage, then the playlist's value whenever playlist options exist, even if that
         * value is empty. Example: display "A", asset "B" and playlist options present give the
         * playlist's value. The scale is recomputed for every image slide.
         */
        private String imageScale() {
            String scale = displayData.scale;
            Options opt = assets.options;
            if (opt != null && !TextUtils.isEmpty(opt.scaleImage)) {
                scale = assets.options.scaleImage;
            }
            Playlists pl = displayData.playlist;
            if (pl != null && pl.options != null) {
                scale = pl.options.getScaleImage();
            }
            return scale;
        }

        @Override
        protected SlideData createImageSlide(File f) {
            return new LocalImageSlideData(displayData, assets, f, imageScale());
        }
    }

    private class LocalVideoScanner extends FileScanner.VideoScanner {
        protected LocalVideoScanner(String basePath) {
            super(basePath);
        }

        /**
         * Same override order as the image scale, but using scaleVideo and getScaleVideo.
         */
        private String videoScale() {
            String scale = displayData.scale;
            Options opt = assets.options;
            if (opt != null && !TextUtils.isEmpty(opt.scaleVideo)) {
                scale = assets.options.scaleVideo;
            }
            Playlists pl = displayData.playlist;
            if (pl != null && pl.options != null) {
                scale = pl.options.getScaleVideo();
            }
            return scale;
        }

        @Override
        protected SlideData createVideoSlide(File f, long duration) {
            // null is passed in the assets position here, whereas VideoSource passes its assets
            // for the same call.
            boolean surface = VideoRenderMode.usesSurfaceForFile(
                    App.getInstance().config, null, f);

            return new LocalVideoSlideData(displayData, assets, f, videoScale(), duration, surface);
        }
    }
}
