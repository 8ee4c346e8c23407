/*
 * Plays a showcase playlist from a local PlayerServer through MainActivity and checks that the
 * player fragment shows each slide type in order, keeps each one up for its duration and starts
 * over after the last. Server-side timers run on a TestScheduler passed to
 * StandInServer.startForTest. Slide timing follows the main looper's clock, which idle advances. A
 * lifecycle listener on the player's child fragments records every resumed slide, and that record
 * is compared with the expected table at the end.
 */
package com.melrizo.player.view.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.slide.fragment.DocumentSlideFragment;
import app.slide.fragment.ErrorSlideFragment;
import app.slide.fragment.ExoPlayerSlideFragment;
import app.slide.fragment.ImageSlideFragment;
import app.slide.fragment.LocalFolderSlideFragment;
import app.slide.fragment.WebSlideFragment;
import app.slide.fragment.YoutubeStreamSlideFragment;

import com.melrizo.player.App;
import com.melrizo.player.launch.StandInServer;
import com.melrizo.player.view.main.MainActivity;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.PlayerServer;

@RunWith(RobolectricTestRunner.class)
public class BasePlayerFragmentTest {
	/**
	 * UUID of the device whose playlist is played; what it holds comes from the server's data
	 * file.
	 */
	private static final String SHOWCASE = "3f0c2a5e-1b7d-4c11-9a3e-000000000011";

	/**
	 * Runs the server's scheduled actions on demand; triggerActions runs those already due without
	 * moving its clock.
	 */
	private final TestScheduler time = new TestScheduler();
	private PlayerServer server;

	@After
	public void stopServer() {
		// Clears RxJava plugin hooks so they do not carry into later tests.
		RxJavaPlugins.reset();
		server.stop();
	}

	/**
	 * Moves the main looper's clock on by millis and runs whatever falls due; idle(0) runs only
	 * what is already due.
	 */
	private static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	@Test
	public void showcasePlaylistPlaysEachSlideForItsDurationInOrderAndLoops() throws Exception {
		App app = App.getInstance();
		File folder = new File(app.getFilesDir(), "signage");
		folder.mkdirs();
		for (String name : new String[] {"b.png", "a.png"}) {
			try (FileOutputStream out = new FileOutputStream(new File(folder, name))) {
				Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
		// The stand-in's data with the showcase's local folder here (its files stay where they are).
		File data = new File("target/showcase-data.json");
		// Writes a copy of the data file under target, with the local folder path and the files
		// directory rewritten. The server then points at the folder just filled and still finds
		// its asset files from this working directory.
		Files.write(data.toPath(), new String(Files.readAllBytes(Paths.get(StandInServer.DATA_FILE)), StandardCharsets.UTF_8)
				.replace("/sdcard/Signage", folder.getPath())
				.replace("\"filesDir\": \"files\"", "\"filesDir\": \"../stubs/standin/files\"").getBytes(StandardCharsets.UTF_8));
		server = StandInServer.startForTest(app, data.getPath(), time);

		MainActivity activity = StandInServer.startMain(app, SHOWCASE);
		// After the screen has taken the server's device config (its slide duration).
		app.settings.setSlideDuration(2);
		// Runs the server actions queued during startup, then the main-thread work they posted.
		time.triggerActions();
		idle(0);
		Fragment player = activity.getSupportFragmentManager().findFragmentByTag("MainPlayerTag");
		assertTrue(player instanceof BasePlayerFragment);

		List<Object> shown = new ArrayList<>();
		// Registered after the first slide is already up, so shown starts with the second entry;
		// that is why the final check begins at expected[1].
		player.getChildFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
			@Override
			public void onFragmentResumed(FragmentManager manager, Fragment slide) {
				shown.add(slide.getClass());
			}
		}, false);

		// Slide, ms on screen; the unknown asset between the missing folder and Vimeo is skipped. The
		// RTSP camera and the live YouTube stream can't be reached: their player's error ends them at once.
		Object[][] expected = {
				{ImageSlideFragment.class, 3000}, {ExoPlayerSlideFragment.class, 3000}, {DocumentSlideFragment.class, 3000},
				{WebSlideFragment.class, 3000}, {LocalFolderSlideFragment.class, 4000}, {ErrorSlideFragment.class, 2000},
				{ExoPlayerSlideFragment.class, 3000}, {YoutubeStreamSlideFragment.class, 3000},
				{ExoPlayerSlideFragment.class, 0}, {YoutubeStreamSlideFragment.class, 0}, {ImageSlideFragment.class, 3000}};
		for (Object[] step : expected) {
			// Entries of 0 ms are streams that fail at once. They are not waited for here, but
			// they still count in the final order check.
			if ((Integer) step[1] == 0) {
				continue;
			}
			Fragment slide = player.getChildFragmentManager().findFragmentByTag("SlideTag");
			// A stream's error comes from its player's own thread: no time passes on screen meanwhile.
			for (int i = 0; i < 300 && slide.getClass() != step[0]; i++) {
				Thread.sleep(10);
				idle(0);
				slide = player.getChildFragmentManager().findFragmentByTag("SlideTag");
			}
			assertNotNull(slide);
			assertEquals(step[0], slide.getClass());
			// An image slide must report the player ready as soon as it is shown.
			if (step[0] == ImageSlideFragment.class) assertTrue("an image is up at once", ((BasePlayerFragment) player).isReady());
			// Stops 100 ms short of the duration to confirm the same instance is still up, then
			// the last 100 ms lets the next slide take over. For 3000 ms: idle 2900, check, idle
			// 100.
			idle((Integer) step[1] - 100);
			assertSame("shown for its duration", slide, player.getChildFragmentManager().findFragmentByTag("SlideTag"));
			idle(100);
		}
		List<Object> order = new ArrayList<>();
		for (int i = 1; i < expected.length; i++) order.add(expected[i][0]);
		// Only the first entries are compared: the playlist loops, so more slides may have resumed
		// after the last step.
		assertEquals(order, shown.subList(0, order.size()));
	}
}
