/*
 * Plays a YouTube stream slide through the ExoPlayer base class. Once the URL has been prepared
 * online, startPlayback attaches the player to the video view and sets a media source built by
 * createMediaSource. That source is either an HLS item, or a video item optionally merged with a
 * separate audio URL, each with an optional local WebVTT subtitle track. The first playback error
 * is reported to the YoutubeTracker as blocked or failed, and a slide that ends is marked played.
 */
package app.slide.fragment;

import app.player.PlayerFactory;

import android.net.Uri;
import android.os.Bundle;

import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MimeTypes;
import androidx.media3.common.PlaybackException;
import androidx.media3.datasource.DefaultDataSource;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.source.MergingMediaSource;
import androidx.media3.exoplayer.source.ProgressiveMediaSource;

import com.google.common.collect.ImmutableList;
import com.melrizo.player.util.Logger;
import com.melrizo.player.util.youtube.YoutubeManager;
import com.melrizo.player.util.youtube.YoutubeTracker;
import com.melrizo.player.view.slide.data.YoutubeStreamSlideData;

public class YoutubeStreamSlideFragment extends ExoPlayerSlideFragment<YoutubeStreamSlideData> {
    private static final String USER_AGENT =
        "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36";
    private boolean errorReported;


    private MediaSource createMediaSource(String url) {
        // Every request made through this factory uses the fixed user-agent string and may follow
        // redirects between http and https.
        DefaultHttpDataSource.Factory factory = new DefaultHttpDataSource.Factory()
            .setUserAgent(USER_AGENT)
            .setAllowCrossProtocolRedirects(true);
        // HLS path: the m3u8 MIME type makes DefaultMediaSourceFactory build an HLS source; the
        // separate audio URL is not used on this path.
        if (slideData != null && slideData.isHls) {
            MediaItem.Builder builder = new MediaItem.Builder().setUri(Uri.parse(url));
            // The subtitle is attached only when the local file exists as a regular file, and it
            // is marked default so it is selected without user action.
            if (slideData.subtitleFile != null && slideData.subtitleFile.isFile()) {
                builder.setSubtitleConfigurations(ImmutableList.of(new MediaItem.SubtitleConfiguration.Builder(Uri.fromFile(slideData.subtitleFile))
                    .setMimeType(MimeTypes.TEXT_VTT)
                    .setLanguage(slideData.subtitleLanguage)
                    .setSelectionFlags(C.SELECTION_FLAG_DEFAULT)
                    .build()));
            }
            builder.setMimeType(MimeTypes.APPLICATION_M3U8);
            return new DefaultMediaSourceFactory(requireContext())
                .setDataSourceFactory(new DefaultDataSource.Factory(requireContext(), factory))
                .createMediaSource(builder.build());
        }
        MediaItem.Builder videoBuilder = new MediaItem.Builder().setUri(Uri.parse(url));
        if (slideData != null && slideData.subtitleFile != null && slideData.subtitleFile.isFile()) {
            videoBuilder.setSubtitleConfigurations(ImmutableList.of(new MediaItem.SubtitleConfiguration.Builder(Uri.fromFile(slideData.subtitleFile))
                .setMimeType(MimeTypes.TEXT_VTT)
                .setLanguage(slideData.subtitleLanguage)
                .setSelectionFlags(C.SELECTION_FLAG_DEFAULT)
                .build()));
        }
        MediaSource videoSource = new DefaultMediaSourceFactory(requireContext())
            .setDataSourceFactory(new DefaultDataSource.Factory(requireContext(), factory))
            .createMediaSource(videoBuilder.build());
        // With no separate audio URL, the video source alone is returned.
        if (slideData == null || slideData.audioUrl == null || slideData.audioUrl.isEmpty()) {
            return videoSource;
        }
        // The audio is read progressively with the plain HTTP factory and merged with the video,
        // so both are played together as one source.
        ProgressiveMediaSource audioSource =
            new ProgressiveMediaSource.Factory(factory).createMediaSource(MediaItem.fromUri(slideData.audioUrl));
        return new MergingMediaSource(videoSource, audioSource);
    }

    public static YoutubeStreamSlideFragment newInstance(YoutubeStreamSlideData data, int position, int absPos) {
        YoutubeStreamSlideFragment f = new YoutubeStreamSlideFragment();
        Bundle args = BaseSlideFragment.createArguments(data, position, absPos);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onPlayerError(PlaybackException error) {
        // errorReported lets only the first error of this fragment instance reach the tracker;
        // later errors still go to the base handler.
        if (slideData != null && !errorReported) {
            errorReported = true;
            YoutubeManager ytManager = YoutubeManager.getInstance();
            if (ytManager != null) {
                YoutubeTracker tracker = ytManager.getTracker();
                // Errors classed as blocked are stored with the current time; all others only mark
                // the video as failed.
                if (PlayerFactory.isBlockedError(error.errorCode)) {
                    tracker.markBlocked(slideData.videoId, System.currentTimeMillis());
                } else {
                    tracker.markFailed(slideData.videoId);
                }
            }
        }
        super.onPlayerError(error);
    }

    @Override
    public void onSlideEnd() {
        if(slideData != null) {
            YoutubeManager ytManager = YoutubeManager.getInstance();
            if (ytManager != null) {
                YoutubeTracker tracker = ytManager.getTracker();
                tracker.markPlayed(slideData.videoId);
            }
        }
        super.onSlideEnd();
    }

    @Override
    protected void onPrepared(String url, boolean offline) {
        // An offline preparation is ignored, so this slide plays only from the network.
        if(!offline) preparePlayer(url);
    }

    @Override
    protected void startPlayback(String url) {
        // Returns quietly when the view is gone or no player is available.
        if(videoView == null) return;
        ExoPlayer exoPlayer = getExoPlayer();
        if (exoPlayer == null) return;
        videoView.attachPlayer(exoPlayer);
        // Volume is 0 or 1, depending on shouldMute at the moment playback starts.
        videoView.setVolume(shouldMute() ? 0 : 1);
        try {
            if (slideData != null && slideData.subtitleFile != null && slideData.subtitleFile.isFile()) {
                // Subtitles are switched on in the view before the source that carries them is
                // set.
                videoView.enableSubtitles();
            }
            videoView.setMediaSource(createMediaSource(url));
        } catch (Throwable exc) {
            // Any failure while building or setting the source is logged and not rethrown.
            Logger.error("Youtube stream source failed " + exc);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        slideData = (YoutubeStreamSlideData) requireArguments().getSerializable(DATA_KEY);
    }
}
