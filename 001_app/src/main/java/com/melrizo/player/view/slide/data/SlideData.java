package com.melrizo.player.view.slide.data;

import android.net.Uri;

import com.melrizo.player.App;
import com.melrizo.player.vo.Assets;
import com.melrizo.player.vo.DisplayData;
import com.melrizo.player.vo.KioskPlayer;

import media.MediaResource;

import java.io.Serializable;

/**
 * What one slide shows, built by a slide source from a playlist asset and handed to the slide
 * fragment in its arguments. Durations are milliseconds.
 */
public abstract class SlideData implements Serializable {

    /** The asset a slide comes from; its id keys the resume position and the view records. */
    public static class Content implements Serializable {
        public final String _id;

        public Content(String id) {
            this._id = id;
        }
    }

    public final Content content;
    public String name;
    public String scale;
    public MediaResource resource;
    /** Media length, or the time the slide shows; 0 when the media decides (a video's own end). */
    public long duration;
    public Long resumePosition;
    public boolean resumeEnabled;
    public boolean statsDisabled;
    public boolean enabled = true;
    public boolean skipAllowed = true;
    public boolean muted;
    public transient KioskPlayer kioskPlayer;

    protected SlideData(DisplayData displayData, Assets assets) {
        this.content = new Content(assets != null ? assets._id : null);
        this.scale = displayData != null ? displayData.scale : null;
        long millis = assetMillis(assets);
        this.duration = millis > 0 ? millis : defaultMillis();
    }

    /** The asset's own duration in ms, 0 when it sets none. */
    protected static long assetMillis(Assets assets) {
        return assets != null && assets.duration > 0 ? Math.round(assets.duration * 1000) : 0;
    }

    /** The player's slide duration setting, for slides whose asset sets none. */
    protected static long defaultMillis() {
        return App.getInstance().settings.getSlideDuration() * 1000L;
    }

    public String getName() {
        return name;
    }

    public long getDuration() {
        return duration;
    }

    /** How long the player shows the slide; 0 means until the slide reports its end. */
    public long getDisplayDuration() {
        return duration;
    }

    public void onShown() {
    }

    public boolean isSkipAllowed() {
        return skipAllowed;
    }

    /** No slide is locked against keys: the player sets no lock. */
    public boolean isLocked() {
        return false;
    }

    public boolean isMuted() {
        return muted;
    }

    /** Slides with sound share the audio output with the rest of the screen. */
    public boolean usesSharedAudio() {
        return false;
    }

    public boolean usesSurface() {
        return false;
    }

    /** What a player plays for this slide: its file, or the URL of a stream. */
    public String getMediaUrl() {
        return resource != null ? Uri.fromFile(resource.file).toString() : null;
    }
}
