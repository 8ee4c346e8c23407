package com.melrizo.player.view.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import app.slide.fragment.DocumentSlideFragment;
import app.slide.fragment.ErrorSlideFragment;
import app.slide.fragment.ExoPlayerSlideFragment;
import app.slide.fragment.ImageSlideFragment;
import app.slide.fragment.LocalFolderSlideFragment;
import app.slide.fragment.WebSlideFragment;
import app.slide.fragment.YoutubeStreamSlideFragment;

import com.melrizo.player.App;
import com.melrizo.player.data.RequestProxy;
import com.melrizo.player.data.remote.RestDataDomain;
import com.melrizo.player.launch.StandInServer;
import com.melrizo.player.view.main.MainActivity;
import com.melrizo.player.vo.Assets;
import com.melrizo.player.vo.DisplayData;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import standin.PlayerServer;

@RunWith(RobolectricTestRunner.class)
public class BasePlayerFragmentTest {
	private static final String SHOWCASE = "3f0c2a5e-1b7d-4c11-9a3e-000000000011";

	private PlayerServer server;

	@Before
	public void startServer() throws Exception {
		App app = App.getInstance();
		server = StandInServer.start(app, StandInServer.DATA_FILE);
		StandInServer.pointPlayerContent(app, server);
		// Slide data is made where the player's io work runs: here, at once on the main thread.
		RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
	}

	@After
	public void stopServer() {
		RxJavaPlugins.reset();
		server.stop();
	}

	private static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	@Test
	public void showcasePlaylistPlaysEachSlideForItsDurationInOrderAndLoops() throws Exception {
		DisplayData display = (DisplayData) new RequestProxy(new RestDataDomain(App.getInstance().settings))
				.fetchDevice(SHOWCASE).blockingGet().getPlayerData();
		File folder = new File(App.getInstance().getFilesDir(), "signage");
		folder.mkdirs();
		for (String name : new String[] {"b.png", "a.png"}) {
			try (FileOutputStream out = new FileOutputStream(new File(folder, name))) {
				Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
		for (Assets as : display.playlist.assets) {
			if ("as-folder".equals(as._id)) as.directory = folder.getPath();
		}

		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// After the screen has taken the server's device config (its slide duration).
		idle(0);
		App.getInstance().settings.setSlideDuration(2);
		BasePlayerFragment player = BasePlayerFragment.newInstance(display, false, true);
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, player, "PlayerUnderTest").commitNow();

		// Slide, ms on screen; the unknown asset between the missing folder and Vimeo is skipped.
		Object[][] expected = {
				{ImageSlideFragment.class, 3000}, {ExoPlayerSlideFragment.class, 3000}, {DocumentSlideFragment.class, 3000},
				{WebSlideFragment.class, 3000}, {LocalFolderSlideFragment.class, 4000}, {ErrorSlideFragment.class, 2000},
				{ExoPlayerSlideFragment.class, 3000}, {YoutubeStreamSlideFragment.class, 3000}, {ImageSlideFragment.class, 3000}};
		idle(0);
		for (Object[] step : expected) {
			Fragment slide = player.getChildFragmentManager().findFragmentByTag("SlideTag");
			assertNotNull(slide);
			assertEquals(step[0], slide.getClass());
			if (step[0] == ImageSlideFragment.class) assertTrue("an image is up at once", player.isReady());
			idle((Integer) step[1] - 100);
			assertSame("shown for its duration", slide, player.getChildFragmentManager().findFragmentByTag("SlideTag"));
			idle(100);
		}
	}
}
