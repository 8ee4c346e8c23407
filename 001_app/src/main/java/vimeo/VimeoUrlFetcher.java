/*
 * Resolves a playable stream URL for a video: the constructor extracts a video id from a page URL.
 * resolveBestUrl then fetches that video's player config over HTTP and picks one quality from the
 * URLs the parser returns. The call is synchronous and returns null on any failure.
 */
package vimeo;

import com.melrizo.player.App;
import com.melrizo.player.util.LaunchHelper;

import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class VimeoUrlFetcher {
    public final String videoId;

    public VimeoUrlFetcher(final String url) {
        this.videoId = LaunchHelper.extractVideoId(url);
    }

    /**
     * Blocks the calling thread for the whole network round trip, and builds a new client on every
     * call.
     */
    public String resolveBestUrl() {

        OkHttpClient client = new OkHttpClient();
        // The request URL is the configured player base followed by video/<id>/config, so the base
        // must end with a slash for the path to join.
        Request request = new Request.Builder().
                url(String.format("%svideo/%s/config", App.getInstance().settings.getVimeoPlayerUrl(), this.videoId)).
                header("Content-Type", "application/json").
                header("Referer", String.format("https://vimeo.com/%s", this.videoId)).
                build();

        String result = null;
        //  Execute the request synchronously; prefer the highest known quality, else the first one available
        try (Response response = client.newCall(request).execute()) {
            if (response.isSuccessful() && response.body() != null) {
                Map<String, String> urlMap = new VimeoConfigParser(response.body().string()).getQualityUrls();
                if (urlMap != null && !urlMap.isEmpty()) {
                    if (urlMap.get("1080p") != null) result = urlMap.get("1080p");
                    else if (urlMap.get("720p") != null) result = urlMap.get("720p");
                    else if (urlMap.get("480p") != null) result = urlMap.get("480p");
                    else if (urlMap.get("360p") != null) result = urlMap.get("360p");
                    else if (urlMap.get("240p") != null) result = urlMap.get("240p");
                    else {
                        // This is the fallback when none of the listed qualities is present. It
                        // takes the first entry in the map's iteration order, which depends on the
                        // map the parser returns.
                        Map.Entry<String, String> entryValue = urlMap.entrySet().iterator().next();
                        result = entryValue.getValue();
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, including a parse error, is only printed, and the method
            // returns null.
            e.printStackTrace();
        }

        return result;
    }
}
