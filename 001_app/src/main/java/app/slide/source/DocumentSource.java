package app.slide.source;

import com.melrizo.player.util.PdfPageRenderer;
import com.melrizo.player.view.slide.data.DocumentSlideData;
import com.melrizo.player.vo.Assets;
import com.melrizo.player.vo.DisplayData;

import media.DownloadListener;
import media.MediaResource;

import storage.FileStorage;

/**
 * PDF document slide: the page count is read here, the pages are rendered by the slide.
 */
public class DocumentSource extends FileSource {

    protected DocumentSource(DisplayData displayData, Assets assets, FileStorage storage, DownloadListener listener) {
        super(displayData, assets, storage, listener);
    }

    @Override
    protected DocumentSlideData createDocumentSlide(MediaResource res) {
        return new DocumentSlideData(displayData, assets, res, PdfPageRenderer.countPages(res.file), imageScale());
    }
}
