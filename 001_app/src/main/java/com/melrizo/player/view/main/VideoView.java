/*
 * Wraps a media3 PlayerView around an ExoPlayer that it either creates itself (initPlayer) or
 * borrows from the caller (attachPlayer), and registers itself as that player's listener so
 * playback events reach one PlaybackListener. Media is loaded through prepareUri,
 * prepareUriWithSubtitles, setMediaSource or setLocalPlaylist, and each of these prepares the
 * player paused. The caller is expected to start playback with play() once onReady arrives. The
 * player, mediaSource, readyReported and externalPlayer fields are shared by loading, replay and
 * release, and release clears them, so initPlayer or attachPlayer must be called again before the
 * next load. Scaling and subtitle styling are applied on the view itself, and the INSIDE scale
 * type is completed later in onVideoSizeChanged.
 */
package com.melrizo.player.view.main;

import app.player.PlayerFactory;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MimeTypes;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.common.VideoSize;
import androidx.media3.common.util.Util;
import androidx.media3.exoplayer.DecoderReuseEvaluation;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.ExoTimeoutException;
import androidx.media3.exoplayer.analytics.AnalyticsListener;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.ui.AspectRatioFrameLayout;
import androidx.media3.ui.CaptionStyleCompat;
import androidx.media3.ui.PlayerView;
import androidx.media3.ui.R;
import androidx.media3.ui.SubtitleView;

import com.google.common.collect.ImmutableList;
import com.melrizo.player.App;
import com.melrizo.player.util.youtube.YoutubePlaylist;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Extension of PlayerView.
 * Handles playlists, subtitles and video scaling.
 */
public class VideoView extends PlayerView implements Player.Listener, AnalyticsListener {
    /**
     * The methods below are called from this view's player listener callbacks; while the listener
     * is null none of them is called, and release sets it back to null.
     */
    public interface PlaybackListener {
        /** Playback error occurred */
        void onPlaybackError(PlaybackException error);

        /** First frame has been rendered */
        void onFirstFrameRendered();

        /** Player became ready for the first time after media was loaded */
        void onReady();

        /** Playback reached the end of the media */
        void onEnded();
    }

    /**
     * Set by enableSubtitles and never cleared here; while it is true, every layout change
     * recomputes the subtitle padding.
     */
    private boolean subtitlesEnabled = false;
    /**
     * setAspectRatio does nothing under FILL, and onVideoSizeChanged acts only under INSIDE.
     */
    private VideoScaleType scaleType = VideoScaleType.FIT;
    /**
     * Null until initPlayer or attachPlayer is called, and null again after release; every method
     * that uses it checks for null first and then returns a default or does nothing.
     */
    private ExoPlayer player;
    /**
     * The last single source passed to prepareMediaSource, kept so that replay can load it again
     * after the player has gone idle; setLocalPlaylist clears it, so an idle playlist cannot be
     * replayed.
     */
    private MediaSource mediaSource;
    private PlaybackListener listener;
    /**
     * Set once onReady is reported for the loaded media. prepareMediaSource and setLocalPlaylist
     * reset it so each new load reports ready once.
     */
    private boolean readyReported = false;
    /**
     * True when the caller owns the player; release then only stops and empties it instead of
     * releasing it.
     */
    private boolean externalPlayer = true;

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A player is created only when none is attached, so repeated calls keep the same instance;
     * the ownership flag is cleared even when a player already exists, which makes release call
     * release() on that player.
     */
    public void initPlayer() {
        this.externalPlayer = false;
        if (this.player == null) {
            this.player = PlayerFactory.createPlayer(this.getContext());
            this.player.addListener(this);
            this.player.addAnalyticsListener(this);
            this.setPlayer(this.player);
        }
    }

    /**
     * Attaches an external player to this view.
     * The provided player should be managed by the caller.
     */
    public void attachPlayer(final ExoPlayer player) {
        this.externalPlayer = true;
        this.player = player;
        player.addListener(this);
        player.addAnalyticsListener(this);
        this.setPlayer(player);
    }

    /** Returns whether the attached player is playing */
    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    /** Starts immediate playback. Requires media to be prepared */
    public void play() {
        // -1 means no seek, because play(long) seeks only for positions of zero or more.
        play(-1);
    }

    /** Starts playback from given position. Requires media to be prepared */
    public void play(long positionMillis) {
        if (player == null) {
            return;
        }

        // Zero is a real seek to the start; only negative values keep the current position.
        if (positionMillis >= 0) {
            player.seekTo(positionMillis);
        }

        // This only requests playback, so a player that is still buffering starts once it is
        // ready; play hides the controls and pause shows them again.
        player.setPlayWhenReady(true);
        this.hideController();
    }

    /** Pauses media playback */
    public void pause() {
        if (player == null) {
            return;
        }

        player.setPlayWhenReady(false);
        this.showController();
    }

    /** Sets the aspect ratio of the content frame unless the video fills the view */
    public void setAspectRatio(float aspectRatio) {
        // Under FILL the frame stretches to the view whatever the ratio, so the ratio is left
        // untouched.
        if (scaleType == VideoScaleType.FILL) {
            return;
        }

        // Looks up media3's own content frame id; if the layout has no such frame, or the frame is
        // another view type, the call does nothing.
        View contentFrame = findViewById(R.id.exo_content_frame);
        if (contentFrame instanceof AspectRatioFrameLayout) {
            ((AspectRatioFrameLayout) contentFrame).setAspectRatio(aspectRatio);
        }
    }

    /** Replays media. Prepares playlist ready to play. */
    public boolean replay() {
        if (player == null) {
            return false;
        }

        try {
            // A prepared player that still holds items is rewound to position 0 of its first item,
            // which restarts a whole playlist from the beginning; the caller still starts playback
            // with play().
            if (player.getPlaybackState() != Player.STATE_IDLE && player.getMediaItemCount() > 0) {
                player.seekTo(0, 0);
            } else if (mediaSource == null) {
                return false;
            } else {
                setMediaSource(mediaSource);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Adjust output volume level
     *
     * @param volume linear output gain to apply in the range [0, 1]
     */
    public void setVolume(float volume) {
        if (player == null) {
            return;
        }

        // The value is clamped before it is applied, e.g. 1.5 becomes 1.0 and -0.2 becomes 0.0.
        volume = Math.max(0.0f, Math.min(1.0f, volume));
        player.setVolume(volume);
    }

    /**
     * Releases the player, or stops an external one, and detaches it from this view.
     * Call {@link #initPlayer()} to restore.
     */
    public void release() {
        try {
            if (player != null) {
                player.removeListener(this);
                player.removeAnalyticsListener(this);

                // A caller-owned player is only stopped and emptied so the caller can reuse it; a
                // player this view created is released for good.
                if (externalPlayer) {
                    player.stop();
                    player.clearMediaItems();
                } else {
                    player.release();
                }

                setPlayer(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The fields are reset in finally, so even a failed release leaves them cleared and
            // later calls see a null player and do nothing.
            externalPlayer = false;
            listener = null;
            mediaSource = null;
            player = null;
        }
    }

    public void setScaleType(VideoScaleType scaleType) {
        // Passing the current value returns early, so the surface scale and resize mode change
        // only on a real change.
        if (scaleType != this.scaleType) {
            this.scaleType = scaleType;
        } else {
            return;
        }
        // A surface shrunk for INSIDE is drawn at full size again; INSIDE shrinks it anew at the
        // next video size.
        View surface = getVideoSurfaceView();
        if (surface != null) {
            surface.setScaleX(1f);
            surface.setScaleY(1f);
        }

        switch (scaleType) {
            case FILL:
            // INSIDE starts out as FILL here; onVideoSizeChanged later either shrinks the
            // stretched surface to the video's pixel size or switches to FIT.
            case INSIDE:
                // Stretches video surface to match view
                setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
                break;
            case ZOOM:
                // Zooms video and crops it to match view
                setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
                break;
            case FIT:
            default:
                setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
                break;
        }
    }

    public void setListener(PlaybackListener listener) {
        this.listener = listener;
    }

    /**
     * Loads video into player.
     * Should call {@link #play()} on this view once media changes from STATE_BUFFERING
     * to STATE_READY.
     */
    public void setVideoPath(final String path) {
        // Starts from the default position, because prepareMediaSource treats 0 as no start
        // offset.
        prepareUri(path, 0L);
    }

    public void setMediaSource(MediaSource mediaSource) {
        prepareMediaSource(mediaSource, 0L);
    }

    public long getCurrentPosition() {
        if (player != null) {
            return player.getCurrentPosition();
        }
        return 0;
    }

    public long getDuration() {
        if (player != null) {
            return player.getDuration();
        }
        return 0;
    }

    public void prepareUri(final String uriStr, long startTimeMs) {
        prepareUriWithSubtitles(uriStr, startTimeMs, null, null);
    }

    /**
     * Loads video and subtitles into player.
     * Should call {@link #play()} on this view once media changes from STATE_BUFFERING
     * to STATE_READY.
     */
    public void prepareUriWithSubtitles(
            final String uriStr, long startTimeMs, File subtitleFile, String subtitleLanguage) {
        Uri uri = Uri.parse(uriStr);
        // A URI ending in .m3u8, for example, is inferred as HLS and gets the HLS MIME type; a
        // plain file infers as OTHER, the MIME type is then null, and the source factory detects
        // the format itself.
        final String mimeType = Util.getAdaptiveMimeTypeForContentType(Util.inferContentType(uri));
        final MediaItem.Builder itemBuilder = new MediaItem.Builder()
                .setUri(uri)
                .setMimeType(mimeType);

        // Only an existing regular file is attached, as a WebVTT sidecar track marked default for
        // track selection; a missing file loads the video without subtitles and leaves the
        // subtitle styling unchanged.
        if (subtitleFile != null && subtitleFile.isFile()) {
            itemBuilder.setSubtitleConfigurations(ImmutableList.of(new MediaItem.SubtitleConfiguration
                            .Builder(Uri.fromFile(subtitleFile))
                            .setMimeType(MimeTypes.TEXT_VTT)
                            .setLanguage(subtitleLanguage)
                            .setSelectionFlags(C.SELECTION_FLAG_DEFAULT)
                            .build()));
            enableSubtitles();
        }

        final MediaItem mediaItem = itemBuilder.build();

        DefaultMediaSourceFactory mediaSourceFactory =
                new DefaultMediaSourceFactory(getContext());
        final MediaSource mediaSource = mediaSourceFactory.createMediaSource(mediaItem);

        prepareMediaSource(mediaSource, startTimeMs);
    }

    /**
     * Every single-item load ends here; with no player nothing happens, and the source is not
     * stored either.
     */
    public void prepareMediaSource(MediaSource mediaSource, long startTimeMs) {
        if (player == null) {
            return;
        }

        // Revert to single-item playlist. Prepare and play.
        player.setRepeatMode(Player.REPEAT_MODE_OFF);
        // Cleared before prepare so the first STATE_READY of this load reaches onReady; with
        // repeat off, the single item ends in STATE_ENDED instead of looping.
        readyReported = false;
        this.mediaSource = mediaSource;
        // Only a positive start time uses the positioned overload; 0 or a negative value starts at
        // the item's default position.
        if (startTimeMs > 0) {
            player.setMediaSource(mediaSource, startTimeMs);
        } else {
            player.setMediaSource(mediaSource);
        }
        // Loads paused; the listener's onReady is the signal to call play().
        player.setPlayWhenReady(false);
        player.prepare();
    }

    /**
     * Loads playlist into player.
     *
     * Should call {@link #play()} on this view once media changes from STATE_BUFFERING
     * to STATE_READY.
     */
    public void setLocalPlaylist(List<YoutubePlaylist.Item> playlist) {
        // An empty list is ignored, and whatever media was loaded before stays loaded.
        if (playlist.isEmpty() || player == null) {
            return;
        }

        final DefaultMediaSourceFactory mediaSourceFactory =
                new DefaultMediaSourceFactory(getContext());

        final List<MediaSource> mediaSources = new ArrayList<>(playlist.size());
        boolean hasSubtitles = false;

        for (YoutubePlaylist.Item entry : playlist) {
            // Every entry is treated as a local file with no MIME type set, so the format is
            // detected from the file itself.
            Uri uri = Uri.fromFile(entry.videoFile);
            final MediaItem.Builder itemBuilder = new MediaItem.Builder().setUri(uri);

            if (entry.subtitleFile != null && entry.subtitleFile.isFile()) {
                itemBuilder.setSubtitleConfigurations(ImmutableList.of(new MediaItem.SubtitleConfiguration
                        .Builder(Uri.fromFile(entry.subtitleFile))
                        .setMimeType(MimeTypes.TEXT_VTT)
                        .setLanguage(entry.subtitleLanguage)
                        .setSelectionFlags(C.SELECTION_FLAG_DEFAULT)
                        .build()));
                // One item with a usable subtitle file is enough to apply the subtitle style to
                // the whole view.
                hasSubtitles = true;
            }

            final MediaItem mediaItem = itemBuilder.build();
            final MediaSource mediaSource = mediaSourceFactory.createMediaSource(mediaItem);
            mediaSources.add(mediaSource);
        }

        if (hasSubtitles) {
            enableSubtitles();
        }

        // Playlists can play infinitely on repeat
        player.setRepeatMode(Player.REPEAT_MODE_ALL);
        // With repeat on for all items the list wraps around instead of ending; mediaSource is
        // cleared because replay can only reload single sources, although seeking still works
        // while the player stays prepared.
        readyReported = false;
        mediaSource = null;
        player.setMediaSources(mediaSources);
        player.setPlayWhenReady(false); // Play videos only once ready
        player.prepare();
    }

    public void enableSubtitles() {
        final SubtitleView subtitleView = this.getSubtitleView();
        if (subtitleView == null) {
            return;
        }

        // Styles embedded in the track are ignored, so the fixed style below applies to every cue.
        subtitleView.setApplyEmbeddedStyles(false);
        CaptionStyleCompat style = new CaptionStyleCompat(
                Color.WHITE,
                0xb3000000,
                Color.TRANSPARENT,
                CaptionStyleCompat.EDGE_TYPE_NONE,
                Color.WHITE,
                null
        );
        subtitleView.setStyle(style);
        // The text size is a fraction of the view height rather than a fixed pixel size.
        subtitleView.setFractionalTextSize(0.042f);
        subtitlesEnabled = true;
        // Padding is applied now and again on every layout change through onLayout.
        applySubtitlePadding();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (changed && subtitlesEnabled) {
            // Posted so the padding is computed after layout has given the subtitle view its final
            // size.
            post(this::applySubtitlePadding);
        }
    }

    private void applySubtitlePadding() {
        SubtitleView subtitleView = getSubtitleView();
        if (subtitleView == null || !subtitlesEnabled) {
            return;
        }

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Before the first layout the view has zero size, so the display size is used instead.
        int width = subtitleView.getWidth() > 0 ? subtitleView.getWidth() : metrics.widthPixels;
        int height = subtitleView.getHeight() > 0 ? subtitleView.getHeight() : metrics.heightPixels;
        // A 1920x1080 view, for example, gets side padding of round(76.8) = 77 px and bottom
        // padding of round(19.44) = 19 px.
        int side = Math.round(width * 0.04f);
        int bottom = Math.round(height * 0.018f);

        // setPadding is skipped when the values already match, so repeated layout passes do not
        // set the same padding again.
        if (subtitleView.getPaddingLeft() == side
                && subtitleView.getPaddingRight() == side
                && subtitleView.getPaddingBottom() == bottom) {
            return;
        }

        subtitleView.setPadding(side, 0, side, bottom);
    }

    @Override
    public void onRenderedFirstFrame(EventTime eventTime, Object output, long renderTimeMs) {
        if (listener != null) {
            listener.onFirstFrameRendered();
        }
    }

    @Override
    public void onVideoSizeChanged(VideoSize videoSize) {
        // Only INSIDE reacts here; for the other types the resize mode chosen by setScaleType
        // stays in place.
        if (this.scaleType == VideoScaleType.INSIDE) {
            View videoSurfaceView = this.getVideoSurfaceView();
            if (videoSurfaceView != null) {
                int videoWidth = videoSize.width;
                int videoHeight = videoSize.height;
                int surfaceWidth = videoSurfaceView.getWidth();
                int surfaceHeight = videoSurfaceView.getHeight();
                // A video smaller than the surface in both directions is shown at its pixel size:
                // 640x360 on a 1280x720 surface, for example, is scaled by 0.5 on each axis, and
                // the early return leaves the resize mode as it was.
                if ((videoWidth < surfaceWidth) && (videoHeight < surfaceHeight)) {
                    videoSurfaceView.setScaleX((float) videoWidth / (float) surfaceWidth);
                    videoSurfaceView.setScaleY((float) videoHeight / (float) surfaceHeight);
                    return;
                }
                // An earlier, smaller video's shrink is undone.
                videoSurfaceView.setScaleX(1f);
                videoSurfaceView.setScaleY(1f);
            }
            // Larger videos, or a missing surface, fall back to fitting the video with its aspect
            // ratio kept.
            setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
        }
    }

    @Override
    public void onPlaybackStateChanged(int playbackState) {
        if (listener != null) {
            switch (playbackState) {
                case Player.STATE_READY:
                    // Reported once per load; a STATE_READY after a seek or a rebuffer, including
                    // a replay by seeking, does not call onReady again.
                    if (!readyReported) {
                        readyReported = true;
                        listener.onReady();
                    }
                    break;
                // Unlike ready, the end is reported every time, e.g. again after each replay.
                case Player.STATE_ENDED:
                    listener.onEnded();
                    break;
            }
        }
    }

    @Override
    public void onVideoInputFormatChanged(EventTime eventTime,
                                          Format format,
                                          DecoderReuseEvaluation decoderReuseEvaluation) {
        // Formats without a sample MIME type are not reported.
        if (format.sampleMimeType != null) {
            App.getInstance().diagnostics.reportVideoFormat(format.sampleMimeType,
                    format.width, format.height, format.frameRate);
        }
    }

    @Override
    public void onDroppedVideoFrames(EventTime eventTime, int droppedFrames, long elapsedMs) {
        App.getInstance().diagnostics.addDroppedFrames(droppedFrames);
    }

    @Override
    public void onPlayerError(PlaybackException error) {
        error.printStackTrace();
        // A timeout during release is logged to diagnostics but never reaches the listener, even
        // when a listener is set.
        if (error.getCause() instanceof ExoTimeoutException
                && ((ExoTimeoutException) error.getCause()).timeoutOperation == ExoTimeoutException.TIMEOUT_OPERATION_RELEASE) {
            App.getInstance().diagnostics.reportError(error, "ExoPlayer release timed out");
            return;
        }
        // All other errors go to diagnostics only when a listener exists.
        if (listener == null) {
            return;
        }
        App.getInstance().diagnostics.reportError(error, "Video playback error");
        this.listener.onPlaybackError(error);
    }
}
