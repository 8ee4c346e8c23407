/*
 * Builds split-screen slide data. MediaResourceLoader loads the asset's resource through the given
 * storage and download listener, with true as its third argument. The surface flag comes from the
 * app config with a fixed true argument, not from the asset.
 */
package app.slide.source;

import com.melrizo.player.App;
import com.melrizo.player.util.VideoRenderMode;
import com.melrizo.player.view.slide.data.SplitScreenSlideData;
import com.melrizo.player.vo.Assets;
import com.melrizo.player.vo.DisplayData;

import media.DownloadListener;
import media.MediaResource;
import media.MediaResourceLoader;

import storage.FileStorage;

public class SplitScreenSource extends SlideSource {

    /**
     * Storage and listener are kept only to hand to the loader when createData runs.
     */
    private final FileStorage storage;
    private final DownloadListener listener;

    protected SplitScreenSource(DisplayData displayData, Assets assets,
                                FileStorage storage, DownloadListener listener) {
        super(displayData, assets);
        this.storage = storage;
        this.listener = listener;
    }

    @Override
    public SplitScreenSlideData createData() {
        MediaResource res = new MediaResourceLoader(
                assets, storage, true, listener).load();
        boolean surface = VideoRenderMode.usesSurfaceFor(
                App.getInstance().config, true);
        return new SplitScreenSlideData(
                displayData, assets, res, surface);
    }
}
