package com.melrizo.player.view.slide.data;

import android.net.Uri;
import android.text.TextUtils;

import com.melrizo.player.vo.Assets;
import com.melrizo.player.vo.DisplayData;

/**
 * A YouTube video played in a web view: the asset's embed link when it has one, else its watch
 * link. Start offsets are seconds.
 */
public class YoutubeWebSlideData extends SlideData {
    public final String url;
    public final String embedUrl;
    /** "1": the page needs a user gesture (auto tap); other non-empty values: it does not. */
    public final String userGesture;
    private final long startSeconds;

    public YoutubeWebSlideData(DisplayData displayData, Assets assets) {
        super(displayData, assets);
        this.url = assets.webLink;
        this.embedUrl = assets.embedLink;
        this.userGesture = assets.userGesture;
        this.startSeconds = parseStart(assets.webLink);
        this.resumeEnabled = true;
    }

    /** The link's own start ("t" or "start", in seconds, "90" or "1m30s"), 0 when none. */
    private static long parseStart(String link) {
        if (TextUtils.isEmpty(link)) return 0;
        try {
            Uri uri = Uri.parse(link);
            String t = uri.getQueryParameter("t");
            if (t == null) t = uri.getQueryParameter("start");
            if (t == null) return 0;
            long seconds = 0;
            long number = 0;
            for (char c : t.toCharArray()) {
                if (Character.isDigit(c)) {
                    number = number * 10 + (c - '0');
                } else {
                    seconds += number * (c == 'h' ? 3600 : c == 'm' ? 60 : 1);
                    number = 0;
                }
            }
            return seconds + number;
        } catch (Exception e) {
            return 0;
        }
    }

    public long getStartSeconds() {
        return startSeconds;
    }

    /** Where a restored page starts: the saved resume position, else the link's start. */
    public long getResumeStartSeconds() {
        return resumePosition != null && resumePosition > 0 ? resumePosition / 1000 : startSeconds;
    }

    public void markPlayStarted() {
    }

    @Override
    public boolean usesSharedAudio() {
        return true;
    }
}
