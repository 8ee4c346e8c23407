/*
 * Turns a video id into playable URLs in three steps: resolve screens the id through the tracker
 * and the time-limited cache, fetch posts a request to the player endpoint, and parse picks
 * formats from the JSON reply. The tracker is read-only here; callers mark outcomes on it
 * elsewhere. Only non-null results are cached, so a failed fetch is retried on the next call.
 */
package com.melrizo.player.util.youtube;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melrizo.player.App;
import com.melrizo.player.util.Logger;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.util.HashMap;
import java.util.Map;

/**
 * Resolves a YouTube video to URLs that ExoPlayer plays, through YouTube's player endpoint
 * ({@code <base>youtubei/v1/player}, base from the YouTube URL setting). A live video gives its HLS manifest; any other the best
 * video-only rendition up to 1080p with the best audio (dashUrl), else the best muxed one.
 * Results are kept for CACHE_MILLIS; videos the tracker avoids resolve to null. Blocks.
 */
public class StreamResolver {
    static final long CACHE_MILLIS = 30 * 60 * 1000L;
    private static final int MAX_HEIGHT = 1080;

    /**
     * Named like the local JSON object in fetch, which is why fetch calls this.client.
     */
    private final OkHttpClient client = new OkHttpClient();
    private final YoutubeTracker tracker;
    /**
     * Guarded by locking on the map itself; entries are replaced when stale but never removed.
     */
    private final Map<String, Stream> cache = new HashMap<>();

    /** Playable URLs of one video; dashUrl is the separate audio of a video-only streamUrl. */
    public static class Stream {
        public final boolean live;
        public final String streamUrl;
        public final String dashUrl;
        final long resolvedAt;

        Stream(boolean live, String streamUrl, String dashUrl, long resolvedAt) {
            this.live = live;
            this.streamUrl = streamUrl;
            this.dashUrl = dashUrl;
            this.resolvedAt = resolvedAt;
        }
    }

    public StreamResolver(YoutubeTracker tracker) {
        this.tracker = tracker;
    }

    public Stream resolve(String videoId, long nowMs) {
        // Avoided videos return null before the cache is read, so a cached stream is not handed
        // out while the video is blocked.
        if (videoId == null || tracker.isAvoided(videoId, nowMs)) {
            return null;
        }
        synchronized (cache) {
            Stream cached = cache.get(videoId);
            // Fresh means younger than CACHE_MILLIS: resolved at 0, a call at 1,799,999 ms gets
            // the cached entry and one at 1,800,000 fetches again.
            if (cached != null && nowMs - cached.resolvedAt < CACHE_MILLIS) {
                return cached;
            }
        }
        // The request runs outside the lock, so a slow fetch does not hold up lookups of other
        // videos.
        Stream stream = fetch(videoId, nowMs);
        if (stream != null) {
            synchronized (cache) {
                cache.put(videoId, stream);
            }
        }
        return stream;
    }

    private Stream fetch(String videoId, long nowMs) {
        JsonObject body = new JsonObject();
        body.addProperty("videoId", videoId);
        JsonObject client = new JsonObject();
        client.addProperty("clientName", "ANDROID");
        client.addProperty("clientVersion", "19.09.37");
        JsonObject context = new JsonObject();
        context.add("client", client);
        body.add("context", context);
        // The setting is joined to the path with no separator, so it must end with "/".
        Request request = new Request.Builder()
                .url(App.getInstance().settings.getYoutubeUrl() + "youtubei/v1/player")
                .post(RequestBody.create(body.toString(), MediaType.get("application/json")))
                .build();
        try (Response response = this.client.newCall(request).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                return null;
            }
            return parse(JsonParser.parseString(response.body().string()).getAsJsonObject(), nowMs);
        } catch (Exception e) {
            Logger.error("StreamResolver::resolve " + videoId + " failed " + e);
            return null;
        }
    }

    static Stream parse(JsonObject player, long nowMs) {
        JsonObject status = player.getAsJsonObject("playabilityStatus");
        if (status == null || !"OK".equals(string(status, "status"))) {
            return null;
        }
        JsonObject details = player.getAsJsonObject("videoDetails");
        boolean live = details != null && details.has("isLive") && details.get("isLive").getAsBoolean();
        JsonObject data = player.getAsJsonObject("streamingData");
        if (data == null) {
            return null;
        }
        String hls = string(data, "hlsManifestUrl");
        if (live) {
            // A live video without an HLS manifest gives null; it does not fall back to the
            // formats below.
            return hls != null ? new Stream(true, hls, null, nowMs) : null;
        }
        JsonObject video = null;
        JsonObject audio = null;
        JsonArray adaptive = data.getAsJsonArray("adaptiveFormats");
        if (adaptive != null) {
            for (JsonElement e : adaptive) {
                JsonObject f = e.getAsJsonObject();
                String mime = string(f, "mimeType");
                // Formats with no direct url or no mimeType are skipped.
                if (string(f, "url") == null || mime == null) continue;
                // Tallest mp4 video up to MAX_HEIGHT wins, the first on a tie: heights 720, 1080,
                // 1440 give 1080. A missing height counts as 0.
                if (mime.startsWith("video/mp4") && number(f, "height") <= MAX_HEIGHT
                        && (video == null || number(f, "height") > number(video, "height"))) {
                    video = f;
                } else if (mime.startsWith("audio/mp4")
                        && (audio == null || number(f, "bitrate") > number(audio, "bitrate"))) {
                    audio = f;
                }
            }
        }
        // Both halves are needed; a video track with no audio track falls through to the muxed
        // formats.
        if (video != null && audio != null) {
            return new Stream(false, string(video, "url"), string(audio, "url"), nowMs);
        }
        JsonObject muxed = null;
        JsonArray formats = data.getAsJsonArray("formats");
        if (formats != null) {
            for (JsonElement e : formats) {
                JsonObject f = e.getAsJsonObject();
                // Muxed formats have no height cap; the tallest with a url wins.
                if (string(f, "url") != null && (muxed == null || number(f, "height") > number(muxed, "height"))) {
                    muxed = f;
                }
            }
        }
        return muxed != null ? new Stream(false, string(muxed, "url"), null, nowMs) : null;
    }

    private static String string(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonPrimitive() ? e.getAsString() : null;
    }

    private static long number(JsonObject o, String key) {
        JsonElement e = o.get(key);
        // Missing or non-primitive values read as 0, so they lose every comparison in parse.
        return e != null && e.isJsonPrimitive() ? e.getAsLong() : 0;
    }
}
