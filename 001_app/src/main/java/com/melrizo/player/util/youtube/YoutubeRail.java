package com.melrizo.player.util.youtube;

/**
 * Chooses how a YouTube asset plays: natively from the cache or a resolved stream (the "rail"),
 * or in a web view. Cached content wins, as it plays offline; then the asset's embed link when
 * embeds are enabled; then a resolved stream.
 */
public class YoutubeRail {

    public enum Route {
        NATIVE_PLAYLIST,
        NATIVE_STREAM,
        NATIVE,
        /** The asset's embed link in a web view. */
        WEBVIEW_EMBED,
        /** A playlist not (or not yet) in the cache. */
        WEBVIEW_PLAYLIST,
        /** A video neither cached nor resolvable. */
        WEBVIEW_NOT_CACHED,
        /** No cache on this device and no stream: the native rail can't play anything. */
        WEBVIEW_RAIL_UNAVAILABLE
    }

    private YoutubeRail() {
    }

    /**
     * @param embedVideoId the video id of the asset's embed link, null when it has none
     */
    public static Route selectRoute(boolean hasCache, boolean embedEnabled, String embedVideoId,
                                    String videoId, boolean hasVideo, boolean hasStream,
                                    String playlistId, boolean hasMembers) {
        if (playlistId != null) {
            return hasMembers ? Route.NATIVE_PLAYLIST : Route.WEBVIEW_PLAYLIST;
        }
        if (hasVideo) {
            return Route.NATIVE;
        }
        if (embedEnabled && embedVideoId != null) {
            return Route.WEBVIEW_EMBED;
        }
        if (hasStream) {
            return Route.NATIVE_STREAM;
        }
        if (!hasCache || videoId == null) {
            return Route.WEBVIEW_RAIL_UNAVAILABLE;
        }
        return Route.WEBVIEW_NOT_CACHED;
    }
}
