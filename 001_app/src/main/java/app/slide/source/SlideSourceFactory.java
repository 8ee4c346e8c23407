/*
 * Maps each asset to the slide source that will build its slide data. createSlide tests the asset
 * in a fixed order: split screen, file, local-drive folder, then web. If nothing matched but a web
 * link exists, it falls back to a plain WebSource, so it returns null only when an asset has
 * neither a handled type nor a link. For YouTube, createYoutubeSlide gathers cache, settings,
 * stream and playlist state and lets YoutubeRail pick native playback or the webview.
 */
package app.slide.source;

import common.PrefsUtil;
import common.YoutubeUrls;

import android.text.TextUtils;

import com.melrizo.player.App;
import com.melrizo.player.util.Logger;
import com.melrizo.player.util.youtube.StreamResolver;
import com.melrizo.player.util.youtube.YoutubeCache;
import com.melrizo.player.util.youtube.YoutubeManager;
import com.melrizo.player.util.youtube.YoutubeRail;
import com.melrizo.player.util.youtube.YoutubeSettings;
import com.melrizo.player.vo.AppType;
import com.melrizo.player.vo.Assets;
import com.melrizo.player.vo.DisplayData;

import media.DownloadListener;

import storage.FileStorage;

import java.util.List;

/**
 * {@link Assets} to {@link SlideSource} factory
 */
public class SlideSourceFactory {
    /**
     * Shared by every source this factory creates.
     */
    private final DisplayData displayData;

    public SlideSourceFactory(DisplayData displayData) {
        this.displayData = displayData;
    }

    /**
     * Creates slide source by assets
     * @param as input assets
     * @param storage file storage
     * @param listener download listener
     * @return slide source
     */
    public SlideSource createSlide(Assets as, FileStorage storage, DownloadListener listener) {
        SlideSource slide = null;
        // Split screen is tested first, so it wins over any type. An asset flagged split-screen
        // without zones falls through to the other branches.
        if (as.isSplitScreen() && as.screenZones != null) {
            slide = new SplitScreenSource(displayData, as, storage, listener);
        } else if ("file".equalsIgnoreCase(as.type)) {
            slide = createFileSlide(as, storage, listener);
        } else if (AppType.LOCAL_DRIVE.getName().equals(as.mAppType) && !TextUtils.isEmpty(as.directory)) {
            slide = new LocalFolderSource(displayData, as);
        } else if ("web".equals(as.type)) {
            slide = createWebSlide(as);
        }
        // This also catches file assets whose fileType createFileSlide does not handle.
        if (slide == null && !TextUtils.isEmpty(as.webLink)) {
            // fall back to open link in webview
            slide = new WebSource(displayData, as);
        }
        return slide;
    }

    private SlideSource createFileSlide(Assets as, FileStorage storage, DownloadListener listener) {
        // fileType is matched case-sensitively; any other value returns null, which createSlide
        // turns into a WebSource when a web link is set.
        if ("image".equals(as.fileType)) {
            return new ImageSource(displayData, as, storage, listener);
        } else if ("video".equals(as.fileType)) {
            return new VideoSource(displayData, as, storage, listener);
        } else if ("document".equals(as.fileType)) {
            return new DocumentSource(displayData, as, storage, listener);
        } else {
            return null;
        }
    }

    private SlideSource createWebSlide(Assets as) {
        // Order decides ties: a Vimeo web type wins even for streaming or RTSP app types, and
        // "youtube" is reached only when neither app type matched.
        if ("vimeo".equalsIgnoreCase(as.webType)) {
            return new VimeoSource(displayData, as);
        } else if (AppType.VIDEO_STREAMING.getName().equals(as.mAppType)) {
            return new VideoStreamSource(displayData, as);
        } else if (AppType.RTSP_STREAM.getName().equals(as.mAppType)) {
            return new RtspStreamSource(displayData, as);
        } else if ("youtube".equals(as.webType)) {
            SlideSource slide = createYoutubeSlide(as);
            // null means either a webview route or a thrown error, and both end in the webview
            // source.
            return slide != null ? slide : new YoutubeWebSource(displayData, as);
        } else {
            return new WebSource(displayData, as);
        }
    }

    /**
     * Creates native playback source for YouTube assets, or null to use webview.
     * Chooses between native playlist, stream and cached single video.
     */
    private SlideSource createYoutubeSlide(Assets as) {
        // Any Throwable from the lookups below returns null, so failures fall back to
        // YoutubeWebSource instead of propagating.
        try {
            final YoutubeCache cache = YoutubeCache.getInstance(App.getInstance());
            final String videoId = YoutubeUrls.getVideoId(as.webLink);

            boolean embedEnabled = YoutubeSettings.from(
                PrefsUtil.getPreferences(App.getInstance())).isEmbedEnabled();

            // Looked up only when both the cache and a video id exist; otherwise it stays null.
            YoutubeCache.CachedVideo video = (cache != null
                    && videoId != null)
                    ? cache.getVideo(videoId) : null;

            YoutubeManager manager = YoutubeManager.getInstance();
            // Resolved against the current time; with no manager instance the stream is null.
            StreamResolver.Stream stream = manager != null
                    ? manager.getStreamResolver().resolve(videoId, System.currentTimeMillis()) : null;

            String playlistId = YoutubeUrls.getPlaylistId(
                    as.youtubeType, as.youtubeId, as.webLink);

            // Non-null only when both a playlist id and the cache exist.
            List<YoutubeCache.PlaylistMember> members = (playlistId != null
                    && cache != null)
                    ? cache.getPlaylist(playlistId) : null;

            // The rail sees only availability flags, the ids and the parsed embed link, and the
            // route it returns picks exactly one branch below.
            YoutubeRail.Route route = YoutubeRail.selectRoute(cache != null, embedEnabled,
                    YoutubeUrls.parseEmbedLink(as.embedLink),
                    videoId, video != null, stream != null, playlistId, members != null);

            if (route == YoutubeRail.Route.NATIVE_PLAYLIST) {
                // Each member's cache key is its file name with ".mp4" removed, for example
                // "abc.mp4" touches "abc".
                for (YoutubeCache.PlaylistMember m : members) {
                    cache.touch(m.file.getName().replace(".mp4", ""), System.currentTimeMillis());
                }
                Logger.error("Youtube native playlist " + playlistId + " (" + members.size() + " members)");
                return new YoutubePlaylistSource(displayData, as, members);
            }

            if (route == YoutubeRail.Route.NATIVE_STREAM) {
                Logger.error("Youtube stream play " + videoId
                        + (stream.live ? " (live)" : ""));
                // A caption language is looked up only when the asset asks for captions and the
                // cache exists. A caption file is fetched only when a language was found.
                String captionLanguage = as.isCaption && cache != null
                        ? cache.getCaptionLanguage(videoId) : null;
                return new YoutubeStreamSource(displayData, as,
                        videoId, stream.streamUrl, stream.dashUrl, stream.live,
                        captionLanguage == null ? null : cache.getCaptionFile(videoId, captionLanguage),
                        captionLanguage);
            }

            if (route == YoutubeRail.Route.NATIVE) {
                cache.touch(videoId, System.currentTimeMillis());
                Logger.error("Youtube native play " + videoId + " (" + video.size + "B)");
                // Captions here follow the cached video's own language; YoutubeNativeSource
                // applies the asset's isCaption check itself.
                return new YoutubeNativeSource(displayData, as,
                        video.file, video.captionLang == null ? null : cache.getCaptionFile(videoId, video.captionLang),
                        video.captionLang);
            }

            // Caller falls back to YoutubeWebSource.
            if (route != YoutubeRail.Route.WEBVIEW_RAIL_UNAVAILABLE) {
                // String.valueOf writes "null" when no video id was parsed.
                String suffix = playlistId != null ? "list=" + playlistId : String.valueOf(videoId);
                Logger.error("Youtube webview (" + route + ") " + suffix);
            }
            return null;
        } catch (Throwable th) {
            return null;
        }
    }
}
