/*
 * Checks VideoView: the video in VideoViewFragment plays in a loop, and the INSIDE scale type
 * shrinks the surface only for a video smaller than the surface. The first test hosts the fragment
 * in a bare FragmentActivity and counts STATE_ENDED events from the player in its container. The
 * second builds a VideoView directly and feeds sizes to onVideoSizeChanged, then reads the surface
 * scale.
 */
package com.melrizo.player.view.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.media3.common.Player;
import androidx.media3.common.VideoSize;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class VideoViewFragmentTest {

	@Test
	public void inactiveAccountVideoPlaysInALoop() throws Exception {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		VideoViewFragment fragment = new VideoViewFragment();
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

		ViewGroup container = fragment.requireView().findViewById(com.melrizo.player.R.id.videoContainer);
		VideoView videoView = (VideoView) container.getChildAt(0);
		Player player = videoView.getPlayer();
		assertNotNull(player);
		// A one-element array, because the anonymous listener cannot change a local int.
		int[] ends = new int[1];
		player.addListener(new Player.Listener() {
			@Override
			public void onPlaybackStateChanged(int state) {
				if (state == Player.STATE_ENDED) ends[0]++;
			}
		});

		// The bundled clip lasts 1 s; the player works on its own thread, so real time passes too.
		long deadline = System.currentTimeMillis() + 30000;
		// Two ends are needed to show a loop; the 30 s deadline stops the wait if playback stalls,
		// so the assertion reports the count instead of hanging.
		while (ends[0] < 2 && System.currentTimeMillis() < deadline) {
			// Idling the looper runs main-thread callbacks such as the listener; the sleep gives
			// the player's own thread real time.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(5);
		}
		assertTrue("ended " + ends[0] + " times", ends[0] >= 2);
		assertTrue(player.getPlayWhenReady());
	}

	@Test
	public void insideShrinksOnlyAVideoSmallerThanTheSurface() {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		VideoView videoView = new VideoView(activity, null);
		View surface = videoView.getVideoSurfaceView();
		surface.layout(0, 0, 1920, 1080);
		videoView.setScaleType(VideoScaleType.INSIDE);

		videoView.onVideoSizeChanged(new VideoSize(640, 360));
		// 640×360 inside 1920×1080: 640 / 1920 = 360 / 1080 = 1/3, so the surface is scaled to a
		// third.
		assertEquals(1f / 3f, surface.getScaleX(), 0.001f);
		// A larger video, or another scale type, is drawn at full size again.
		videoView.onVideoSizeChanged(new VideoSize(3840, 2160));
		assertEquals(1f, surface.getScaleX(), 0f);
		assertEquals(1f, surface.getScaleY(), 0f);
		videoView.onVideoSizeChanged(new VideoSize(640, 360));
		// Changing the scale type applies at once, with no new video size needed.
		videoView.setScaleType(VideoScaleType.ZOOM);
		assertEquals(1f, surface.getScaleY(), 0f);
	}
}
