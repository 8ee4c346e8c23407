/*
 * Plays a bundled asset video in a loop while the fragment is resumed. Each onResume inflates a
 * new VideoView into the binding's container, choosing between two layouts based on the app
 * config, then creates its player and loads the asset. Each onPause releases that player and
 * removes the view. Playback is driven by the listener callbacks: onReady starts from 0, onEnded
 * replays and starts again, and the first rendered frame is passed to FragmentCallbacks.
 */
package com.melrizo.player.view.main;

import support.FragmentCallbacks;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.media3.common.PlaybackException;

import com.melrizo.player.App;
import com.melrizo.player.util.VideoRenderMode;

import app.resource.AppIdResources;

import app.databinding.views.FragmentVideoBinding;

/**
 * Plays the bundled inactive-account video in a loop.
 */
public class VideoViewFragment extends Fragment implements VideoView.PlaybackListener {

    private FragmentVideoBinding binding;

    private VideoView videoView;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        binding = DataBindingUtil.inflate(inflater, AppIdResources.fragment_video, container, false);
        binding.setLifecycleOwner(getViewLifecycleOwner());

        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        setupVideoView();
        playInactiveAccountVideo();
    }

    @Override
    public void onPause() {
        super.onPause();
        releaseVideoView();
    }

    private void setupVideoView() {
        final boolean safeRender = VideoRenderMode.usesSurfaceFor(
                App.getInstance().config,
                false
        );
        final int resId = safeRender ? AppIdResources.video_view_surface : AppIdResources.video_view;
        final LayoutInflater inflater = LayoutInflater.from(getContext());

        // Inflated without attaching, so the scale type and listener are set before the view is
        // added to the container.
        videoView = (VideoView) inflater.inflate(resId, binding.videoContainer, false);
        videoView.setScaleType(VideoScaleType.FIT);
        videoView.setListener(this);
        binding.videoContainer.addView(videoView);
    }

    private void releaseVideoView() {
        if (videoView != null) {
            try {
                videoView.release();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The view is removed and the field nulled even when release fails, so callbacks
                // that arrive after the pause find no view and the next resume inflates a fresh
                // one.
                binding.videoContainer.removeView(videoView);
                videoView = null;
            }
        }
    }

    private void playInactiveAccountVideo() {
        videoView.initPlayer();
        // Loading leaves the player paused; playback starts only when onReady calls play(0).
        videoView.setVideoPath("asset:///inactive_account.mp4");
    }

    @Override
    public void onFirstFrameRendered() {
        FragmentCallbacks.onVideoStarted(this);
    }

    @Override
    public void onReady() {
        // Player callbacks can arrive after the fragment has been detached, and they are ignored
        // then.
        if (!isAdded()) {
            return;
        }
        if (videoView != null) {
            videoView.play(0L);
        }
    }

    @Override
    public void onEnded() {
        if (!isAdded()) {
            return;
        }
        if (videoView != null) {
            // Repeat is off for a single item, so the video ends; replay rewinds it and play()
            // restarts it, because onReady is not reported again after a seek; if replay fails,
            // the loop stops.
            if (videoView.replay()) {
                videoView.play();
            }
        }
    }

    @Override
    public void onPlaybackError(PlaybackException error) {
    }
}
