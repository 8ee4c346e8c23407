package app.bgmusic.overlay;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import androidx.media3.common.PlaybackException;
import androidx.media3.exoplayer.ExoPlayer;

import d0.C;
import d0.c;
import d0.v;

/**
 * Plays a single overlay item and runs onFinished at most once: on end, on error or on an empty
 * url.
 */
public class FlashOverlayPlayer implements C.d {
    private final Context context;
    private final Runnable onFinished;
    private ExoPlayer player;
    private boolean finished = false;

    public FlashOverlayPlayer(Context context, Runnable onFinished) {
        this.context = context;
        this.onFinished = onFinished;
    }

    public void play2(String uri) {
  // No player is created on this path, so release has nothing to do afterwards.
  if (uri == null || uri.isEmpty()) {
      Log.w("FlashQueueOverlay", "play() called with empty url — finishing immediately");
      finish();
      return;
  }
        final c audioAttributes = new c.e()
                .c(1)
                .b(1)
                .a();
        player = new ExoPlayer.b(context).h();
        ((C) player).p(audioAttributes, false);
        ((C) player).e0(0);
        ((C) player).S(this);
        Log.i("FlashQueueOverlay", "Playing overlay url=" + uri);
  v item = v.b(Uri.parse(uri));
  ((C) player).E(item);
  ((C) player).M(true);
  ((C) player).b();
    }

    public void release() {
        if (player != null) {
            ((C) player).v(this);
            ((C) player).a();
            player = null;
        }
    }

    private void finish() {
        // Ended and error can both arrive; this guard keeps onFinished from running twice.
        if (finished) return;
        finished = true;
        if (onFinished != null) onFinished.run();
    }

    @Override
    public void e0(int state) {
        // 4: ended
        if (state == 4) {
            Log.i("FlashQueueOverlay", "Overlay ENDED");
            finish();
        }
    }

    @Override
    public void l1(PlaybackException error) {
        Log.w("FlashQueueOverlay", "Overlay error: " + error.getMessage() + " — finishing");
        // Errors are not retried; the overlay simply counts as finished.
        finish();
    }
}
