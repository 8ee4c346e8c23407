package app.slide.source;

import com.melrizo.player.view.slide.data.SlideData;
import com.melrizo.player.vo.Assets;
import com.melrizo.player.vo.DisplayData;

import media.DownloadListener;
import media.MediaResource;
import media.MediaResourceLoader;

import storage.FileStorage;

/**
 * A file asset: its file is fetched into the storage (or taken from it), then the subclass builds
 * the slide for the file's kind. A kind the subclass does not build, or a failed fetch, gives null.
 */
public class FileSource extends SlideSource {
    protected final FileStorage storage;
    protected final DownloadListener listener;

    protected FileSource(DisplayData displayData, Assets assets, FileStorage storage, DownloadListener listener) {
        super(displayData, assets);
        this.storage = storage;
        this.listener = listener;
    }

    @Override
    public SlideData createData() {
        MediaResource res = new MediaResourceLoader(assets, storage, true, listener).load();
        if (res == null) {
            return null;
        }
        switch (res.kind) {
            case MediaResource.KIND_VIDEO:
                return createVideoSlide(res);
            case MediaResource.KIND_DOCUMENT:
                return createDocumentSlide(res);
            default:
                return createImageSlide(res);
        }
    }

    /** The scale of an image or document page: the playlist options' image scale, else the display's. */
    protected String imageScale() {
        if (displayData.playlist != null && displayData.playlist.options != null) {
            return displayData.playlist.options.getScaleImage();
        }
        return displayData.scale;
    }

    protected SlideData createVideoSlide(MediaResource res) {
        return null;
    }

    protected SlideData createImageSlide(MediaResource res) {
        return null;
    }

    protected SlideData createDocumentSlide(MediaResource res) {
        return null;
    }
}
