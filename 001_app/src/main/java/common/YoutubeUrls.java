package common;

import android.net.Uri;
import android.text.TextUtils;

import java.util.List;

/**
 * Reads video and playlist ids from YouTube links: watch?v=ID, youtu.be/ID, /embed/ID, /shorts/ID,
 * /live/ID, and list=ID.
 */
public final class YoutubeUrls {

    private YoutubeUrls() {
    }

    public static String getVideoId(String url) {
        if (TextUtils.isEmpty(url)) return null;
        Uri uri = Uri.parse(url.trim());
        String v = uri.getQueryParameter("v");
        if (!TextUtils.isEmpty(v)) return v;
        List<String> segments = uri.getPathSegments();
        String host = uri.getHost();
        if (host != null && host.endsWith("youtu.be") && !segments.isEmpty()) {
            return segments.get(0);
        }
        for (int i = 0; i + 1 < segments.size(); i++) {
            String s = segments.get(i);
            if ("embed".equals(s) || "shorts".equals(s) || "live".equals(s) || "v".equals(s)) {
                String id = segments.get(i + 1);
                return "videoseries".equals(id) ? null : id;
            }
        }
        return null;
    }

    /** The asset's playlist id when it is a playlist asset, else the link's list parameter. */
    public static String getPlaylistId(String youtubeType, String youtubeId, String webLink) {
        if ("playlist".equalsIgnoreCase(youtubeType) && !TextUtils.isEmpty(youtubeId)) {
            return youtubeId;
        }
        if (TextUtils.isEmpty(webLink)) return null;
        String list = Uri.parse(webLink.trim()).getQueryParameter("list");
        return TextUtils.isEmpty(list) ? null : list;
    }

    /** The video id of an embed link (.../embed/ID), null when the link is empty or not one. */
    public static String parseEmbedLink(String embedLink) {
        if (TextUtils.isEmpty(embedLink)) return null;
        List<String> segments = Uri.parse(embedLink.trim()).getPathSegments();
        int i = segments.indexOf("embed");
        return i >= 0 && i + 1 < segments.size() ? segments.get(i + 1) : null;
    }
}
