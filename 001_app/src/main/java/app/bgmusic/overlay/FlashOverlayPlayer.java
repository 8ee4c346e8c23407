/*
 * Plays one speech clip from a URI string through its own ExoPlayer with repeat off. It runs the
 * onFinished callback when the clip ends, when playback fails, or when the URI is null or empty.
 * The finished flag is never cleared, so the callback runs at most once per instance.
 */
package app.bgmusic.overlay;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import androidx.media3.common.PlaybackException;
import androidx.media3.exoplayer.ExoPlayer;

import androidx.media3.common.Player;
import androidx.media3.common.AudioAttributes;
import androidx.media3.common.C;
import androidx.media3.common.MediaItem;

public class FlashOverlayPlayer implements Player.Listener {
    private final Context context;
    private final Runnable onFinished;
    private ExoPlayer player;
    private boolean finished = false;

    public FlashOverlayPlayer(Context context, Runnable onFinished) {
        this.context = context;
        this.onFinished = onFinished;
    }

    public void play(String uri) {
  // A missing URI still reports completion, so the caller's flow continues without a player being
  // built.
  if (uri == null || uri.isEmpty()) {
      Log.w("FlashQueueOverlay", "play() called with empty url — finishing immediately");
      finish();
      return;
  }
        final AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setUsage(C.USAGE_MEDIA)
                .setContentType(C.AUDIO_CONTENT_TYPE_SPEECH)
                .build();
        player = new ExoPlayer.Builder(context).build();
        // Passing false leaves audio focus unmanaged, so this player neither requests focus nor
        // reacts to losing it.
        player.setAudioAttributes(audioAttributes, false);
        player.setRepeatMode(Player.REPEAT_MODE_OFF);
        player.addListener(this);
        Log.i("FlashQueueOverlay", "Playing overlay url=" + uri);
  MediaItem item = MediaItem.fromUri(Uri.parse(uri));
  player.setMediaItem(item);
  player.setPlayWhenReady(true);
  player.prepare();
    }

    public void release() {
        if (player != null) {
            // Removing the listener first keeps callbacks from the released player away from
            // finish().
            player.removeListener(this);
            player.release();
            player = null;
        }
    }

    private void finish() {
        if (finished) return;
        finished = true;
        if (onFinished != null) onFinished.run();
    }

    @Override
    public void onPlaybackStateChanged(int state) {
        if (state == Player.STATE_ENDED) {
            Log.i("FlashQueueOverlay", "Overlay ENDED");
            finish();
        }
    }

    @Override
    public void onPlayerError(PlaybackException error) {
        Log.w("FlashQueueOverlay", "Overlay error: " + error.getMessage() + " — finishing");
        finish();
    }
}
