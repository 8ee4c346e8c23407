/*
 * Exercises BackgroundMusicView in two modes: a local audio file played through a media3 Player,
 * and a page loaded in a WebView child. The track test reaches the private player field by
 * reflection and counts its ended states while the main looper runs. It then checks that pause,
 * resume and stop act on that player. The page test checks that pausing removes the WebView and
 * resuming builds a new one on the same URL.
 */
package com.melrizo.player.view.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.webkit.WebView;

import androidx.media3.common.Player;

import com.melrizo.player.App;
import com.melrizo.player.util.ClockProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BackgroundMusicViewTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aLocalTrackPlaysKeepsLoopingPausesAndStops() throws Exception {
        // Copied into the app's files dir so play gets a plain local path.
        File track = new File(app.getFilesDir(), "morning-1.wav");
        Files.copy(new File("stubs/standin/files/optisound-prd/music/morning-1.wav").toPath(), track.toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        // The wall clock stands 400 ms into the 1000 ms track, so each end seeks there (a result
        // of 0 would not be passed on).
        ((App) app).clockProvider = new ClockProvider() {
            @Override
            public long currentTimeMillis() {
                return 1000400;
            }
        };
        BackgroundMusicView view = new BackgroundMusicView(app, null);
        view.play(true, track.getPath());
        // The listener goes on after play, so only ends from then on are counted.
        Player player = (Player) field(view, "player");
        int[] ends = new int[1];
        player.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int state) {
                ends[0] += state == Player.STATE_ENDED ? 1 : 0;
            }
        });
        // 3000 ms covers about three passes of the 1000 ms track, so a looping track must end at
        // least twice.
        run(3000);
        assertTrue(ends[0] >= 2);
        // After those ends, playback is not left in the ended state and still wants to play, which
        // shows it started again.
        assertTrue(player.getPlaybackState() != Player.STATE_ENDED && player.getPlayWhenReady());

        view.setPaused(true);
        assertFalse(player.getPlayWhenReady());
        view.setPaused(false);
        assertTrue(player.getPlayWhenReady());
        view.stop();
        assertFalse(view.isPlaying());
        // stop releases the player and clears the field to null.
        assertEquals(null, field(view, "player"));
    }

    @Test
    public void aPageIsDroppedWhilePausedAndLoadedAgainOnResume() throws Exception {
        BackgroundMusicView view = new BackgroundMusicView(app, null);
        view.loadUrl("http://127.0.0.1:9/radio");
        WebView page = (WebView) view.getChildAt(0);
        // Only the URL requested of the WebView is checked, as Robolectric's shadow records it, so
        // nothing needs to answer at that address.
        assertEquals("http://127.0.0.1:9/radio", shadowOf(page).getLastLoadedUrl());

        // Pausing removes the WebView rather than pausing it; resuming creates a fresh one and
        // loads the same URL again.
        view.setPaused(true);
        assertEquals(0, view.getChildCount());
        view.setPaused(false);
        WebView again = (WebView) view.getChildAt(0);
        assertNotSame(page, again);
        assertEquals("http://127.0.0.1:9/radio", shadowOf(again).getLastLoadedUrl());
        assertTrue(view.isPlaying());
    }

    /**
     * Steps the main looper 50 ms at a time, with 10 ms of real sleep between steps so the
     * player's own threads can keep up; 3000 ms is 60 steps.
     */
    private static void run(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }

    /**
     * Looks only at fields declared on the owner's own class, not on a superclass.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
