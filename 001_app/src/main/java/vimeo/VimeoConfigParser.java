package vimeo;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads the progressive renditions of a Vimeo player config
 * ({@code request.files.progressive[]}: quality label and URL).
 */
public class VimeoConfigParser {
    private final String json;

    public VimeoConfigParser(String json) {
        this.json = json;
    }

    /** Quality label ("1080p", "720p", ...) to URL, in the config's order; empty when none. */
    public Map<String, String> getQualityUrls() {
        Map<String, String> urls = new LinkedHashMap<>();
        JsonObject root = JsonParser.parseString(json).getAsJsonObject();
        JsonObject request = root.getAsJsonObject("request");
        JsonObject files = request != null ? request.getAsJsonObject("files") : null;
        JsonArray progressive = files != null ? files.getAsJsonArray("progressive") : null;
        if (progressive != null) {
            for (JsonElement e : progressive) {
                JsonObject rendition = e.getAsJsonObject();
                if (rendition.has("quality") && rendition.has("url")) {
                    urls.put(rendition.get("quality").getAsString(), rendition.get("url").getAsString());
                }
            }
        }
        return urls;
    }
}
