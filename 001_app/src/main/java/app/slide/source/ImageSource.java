/*
 * Builds a slide only for image resources, using the shared image scale. Video and document
 * resources get the null default from FileSource.
 */
package app.slide.source;

import com.melrizo.player.view.slide.data.ImageSlideData;
import com.melrizo.player.vo.Assets;
import com.melrizo.player.vo.DisplayData;

import media.DownloadListener;
import media.MediaResource;

import storage.FileStorage;

/**
 * Image file slide; scale comes from playlist options, else from the display.
 */
public class ImageSource extends FileSource {

    protected ImageSource(DisplayData displayData, Assets assets, FileStorage storage, DownloadListener listener) {
        super(displayData, assets, storage, listener);
    }

    @Override
    protected ImageSlideData createImageSlide(MediaResource res) {
        return new ImageSlideData(displayData, assets, res, imageScale());
    }
}
