/*
 * Plays a slide's media through an ExoPlayer attached to the fragment's VideoView. On resume the
 * URL passes through onPrepared, which subclasses can override. The player is created lazily and
 * is fully released on pause. The slide is marked selected only once the view reports it is ready.
 * The end of the media and playback errors both lead to the parent SlideContainer's onSlideEnd,
 * except that a timed slide replays at the end instead.
 */
package app.slide.fragment;

import android.view.View;

import androidx.media3.common.PlaybackException;
import androidx.media3.exoplayer.ExoPlayer;

import app.resource.AppIdResources;
import app.slideshow.SlideContainer;

import com.melrizo.player.util.Logger;
import com.melrizo.player.view.main.VideoScaleType;
import com.melrizo.player.view.main.VideoView;
import com.melrizo.player.view.slide.data.SlideData;
import com.melrizo.player.view.slide.data.VideoSlideData;

import java.util.List;

import app.player.PlayerFactory;

/**
 * Plays a slide's video (file, stream, cached YouTube playlist) through ExoPlayer in a VideoView.
 * A slide with its own duration loops its video within it; one without ends when the video ends.
 * A playback error ends the slide.
 */
public class ExoPlayerSlideFragment<DATA extends SlideData> extends BaseSlideFragment<DATA> implements VideoView.PlaybackListener {
    protected VideoView videoView;
    private ExoPlayer exoPlayer;

    public static ExoPlayerSlideFragment<SlideData> newInstance(SlideData data, int position, int absPos) {
        ExoPlayerSlideFragment<SlideData> f = new ExoPlayerSlideFragment<>();
        f.setArguments(BaseSlideFragment.createArguments(data, position, absPos));
        return f;
    }

    @Override
    protected int getLayoutId() {
        // The layout root must be a VideoView, because initViews casts it directly.
        return slideData.usesSurface() ? AppIdResources.video_view_surface : AppIdResources.video_view;
    }

    @Override
    protected void initViews(View v) {
        videoView = (VideoView) v;
        videoView.setScaleType(VideoScaleType.fromName(slideData.scale));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Offline is passed as true whenever there is no connection, so subclasses can choose a
        // cached source.
        onPrepared(slideData.getMediaUrl(), !isConnected());
    }

    @Override
    public void onPause() {
        super.onPause();
        setSelected(false);
        releasePlayer();
    }

    /** The media is at hand (offline: without a connection); by default the player starts. */
    protected void onPrepared(String url, boolean offline) {
        preparePlayer(url);
    }

    protected void preparePlayer(String url) {
        // A missing URL or view goes through onSlideEnd at once, so the container is not left
        // waiting for playback that will never start.
        if (url == null || videoView == null) {
            onSlideEnd();
            return;
        }
        // The player is reused if it already exists. After a pause releasePlayer sets it to null,
        // so the next resume builds a fresh one.
        if (exoPlayer == null) {
            exoPlayer = PlayerFactory.createPlayer(requireContext());
        }
        videoView.setListener(this);
        startPlayback(url);
    }

    protected ExoPlayer getExoPlayer() {
        return exoPlayer;
    }

    /** Attaches the player and loads the url (or the slide's cached playlist) from the resume position. */
    @SuppressWarnings("unchecked")
    protected void startPlayback(String url) {
        videoView.attachPlayer(exoPlayer);
        // A muted slide plays at volume 0 and any other at full volume 1.
        videoView.setVolume(shouldMute() ? 0 : 1);
        VideoSlideData video = slideData instanceof VideoSlideData ? (VideoSlideData) slideData : null;
        // A non-empty cached playlist takes precedence over the URL, and the resume position is
        // not applied to it.
        if (video != null && video.playlistItems != null && !video.playlistItems.isEmpty()) {
            videoView.setLocalPlaylist((List) video.playlistItems);
        } else {
            // A null resume position means the media starts from 0.
            long start = slideData.resumePosition != null ? slideData.resumePosition : 0;
            videoView.prepareUriWithSubtitles(url, start,
                    video != null ? video.captionFile : null, video != null ? video.captionLang : null);
        }
    }

    private void releasePlayer() {
        if (videoView != null) {
            videoView.release();
        }
        if (exoPlayer != null) {
            exoPlayer.release();
            // The field is set to null so that getCurrentPosition returns null and preparePlayer
            // creates a new player.
            exoPlayer = null;
        }
    }

    @Override
    protected Long getCurrentPosition() {
        return exoPlayer != null ? exoPlayer.getCurrentPosition() : null;
    }

    @Override
    public boolean onVisibilityChanged(boolean visibility, boolean immediate) {
        if (videoView == null) {
            return false;
        }
        if (visibility) {
            videoView.pause();
        } else {
            videoView.play();
        }
        return true;
    }

    @Override
    public void onReady() {
        // The ready callback can arrive after the fragment is detached or its view is gone, and
        // this check keeps it from playing then.
        if (isAdded() && videoView != null) {
            videoView.play();
            setSelected(true);
        }
    }

    @Override
    public void onFirstFrameRendered() {
    }

    @Override
    public void onEnded() {
        onSlideEnd();
    }

    @Override
    public void onPlaybackError(PlaybackException error) {
        onPlayerError(error);
    }

    public void onPlayerError(PlaybackException error) {
        Logger.error("ExoPlayerSlideFragment::onPlayerError " + error.getErrorCodeName());
        // An error ends the slide outright, without trying the replay that onSlideEnd would do for
        // a timed slide.
        endSlide();
    }

    /** The video played to its end: a timed slide plays it again, an untimed one ends. */
    public void onSlideEnd() {
        // Replay happens only when the slide has its own positive duration and replay() returns
        // true. In every other case the slide ends.
        if (slideData.getDisplayDuration() > 0 && videoView != null && videoView.replay()) {
            videoView.play();
        } else {
            endSlide();
        }
    }

    private void endSlide() {
        // If the parent is not a SlideContainer, the end is not reported anywhere.
        if (getParentFragment() instanceof SlideContainer) {
            ((SlideContainer) getParentFragment()).onSlideEnd(position);
        }
    }
}
