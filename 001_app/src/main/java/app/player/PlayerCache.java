package app.player;

import androidx.media3.common.Player;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The players PlayerFactory made for the player area. clear() releases those still alive, so
 * that no decoder stays held once the player area is torn down; releasing a player twice is
 * harmless.
 */
public class PlayerCache {
    private final List<WeakReference<Player>> players = new ArrayList<>();

    synchronized void add(Player player) {
        players.add(new WeakReference<>(player));
    }

    public synchronized void clear() {
        for (WeakReference<Player> ref : players) {
            Player player = ref.get();
            if (player != null) {
                player.release();
            }
        }
        players.clear();
    }
}
