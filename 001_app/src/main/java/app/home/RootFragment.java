package app.home;

import androidx.fragment.app.Fragment;

import com.melrizo.player.vo.KioskPlayer;

/**
 * The top fragment of a screen. Slides bound to a kiosk player show only while that player's
 * session runs; the kiosk controller tells the root fragment which player that is.
 */
public abstract class RootFragment extends Fragment {
    private KioskPlayer kioskPlayer;

    public void setKioskPlayer(KioskPlayer kioskPlayer) {
        this.kioskPlayer = kioskPlayer;
    }

    public boolean isKioskPlayerAllowed(KioskPlayer player) {
        return player != null && player == kioskPlayer;
    }
}
