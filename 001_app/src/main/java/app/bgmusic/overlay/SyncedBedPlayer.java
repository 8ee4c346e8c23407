package app.bgmusic.overlay;

import android.content.Context;

import com.melrizo.player.App;
import com.melrizo.player.util.TimeFormatter;

/**
 * A bed that every device of the station plays at the same place: the playlist loops from the
 * station's syncStartDate (the epoch when unset) on the app's clock, so the track and offset
 * follow from the time. The start position is not used.
 */
public class SyncedBedPlayer extends LocalBedPlayer {

    public SyncedBedPlayer(Context context, Playlist playlist) {
        super(context, playlist);
    }

    @Override
    public void start() {
        sync();
    }

    @Override
    public void next() {
        sync();
    }

    private void sync() {
        long origin = Math.max(TimeFormatter.toMillis(playlist.device.syncStartDate), 0L);
        long offset = Math.floorMod(App.getInstance().getCurrentTimeMillis() - origin, playlist.totalDuration);
        int index = 0;
        while (index < tracks.size() - 1 && offset >= tracks.get(index).duration) {
            offset -= tracks.get(index).duration;
            index++;
        }
        // Less than a second left: the track has just ended here, go on with the next one.
        if (tracks.get(index).duration - offset < 1000L) {
            index = (index + 1) % tracks.size();
            offset = 0L;
        }
        play(index, offset);
    }
}
