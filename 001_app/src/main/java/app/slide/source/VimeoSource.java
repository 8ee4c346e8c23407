/*
 * Resolves a Vimeo link to a direct video URL for native playback. When no URL comes back, it
 * builds an embedded player page instead.
 */
package app.slide.source;

import android.text.TextUtils;

import com.melrizo.player.App;
import com.melrizo.player.util.VideoRenderMode;
import com.melrizo.player.view.slide.data.NativeWebSlideData;
import com.melrizo.player.view.slide.data.SlideData;
import com.melrizo.player.view.slide.data.VimeoSlideData;
import com.melrizo.player.vo.Assets;
import com.melrizo.player.vo.DisplayData;

import vimeo.VimeoUrlFetcher;

public class VimeoSource extends SlideSource {
    protected VimeoSource(DisplayData displayData, Assets assets) {
        super(displayData, assets);
    }

    @Override
    public SlideData createData() {
        // The surface flag is computed up front but used only by the native branch.
        boolean surface = VideoRenderMode.usesSurface(
                App.getInstance().config, assets);

        VimeoUrlFetcher fetcher = new VimeoUrlFetcher(assets.webLink);
        // Called directly, so it finishes before either slide type is chosen.
        String videoUrl = fetcher.resolveBestUrl();

        if (!TextUtils.isEmpty(videoUrl)) {
            return new VimeoSlideData(displayData, assets, surface, videoUrl);
        } else {
            // Links containing "/event/" use the event embed path, and all others use the player's
            // video path. Both use the fetcher's videoId and the same query, which hides title,
            // byline and portrait and sets loop and autoplay.
            String embedLink = assets.webLink.contains("/event/")
                    ? App.getInstance().settings.getVimeoUrl() + "event/" + fetcher.videoId + "/embed?title=0&byline=0&portrait=0&loop=1&autoplay=1"
                    : App.getInstance().settings.getVimeoPlayerUrl() + "video/" + fetcher.videoId + "?title=0&byline=0&portrait=0&loop=1&autoplay=1";
            return new NativeWebSlideData(displayData, assets, embedLink);
        }
    }
}
