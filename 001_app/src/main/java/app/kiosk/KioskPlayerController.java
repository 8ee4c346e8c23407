package app.kiosk;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.Objects;

import app.home.RootFragment;

import com.melrizo.player.vo.KioskPlayer;
import com.melrizo.player.vo.KioskSession;

/**
 * Runs kiosk sessions over the main player in the container: a session lets the slides bound to
 * its kiosk player show (through the container's root fragment), and opening a module screen
 * hides the main player until the session ends.
 */
public class KioskPlayerController {
    private final KioskPlayerManager manager;
    private final FragmentManager fragmentManager;
    private final View container;

    public KioskPlayerController(KioskPlayerManager manager, FragmentManager fragmentManager, View container) {
        this.manager = manager;
        this.fragmentManager = fragmentManager;
        this.container = container;
    }

    private RootFragment rootFragment() {
        Fragment fragment = fragmentManager.isDestroyed() ? null : fragmentManager.findFragmentById(container.getId());
        return fragment instanceof RootFragment ? (RootFragment) fragment : null;
    }

    public void startSession(KioskPlayer kiosk, KioskSession session) {
        manager.startSession(kiosk, session);
        RootFragment root = rootFragment();
        if (root != null) {
            root.setKioskPlayer(kiosk);
        }
    }

    /** Opens a module of the session's kiosk player; a player with no running session is ignored. */
    public void openPlayer(String moduleId, KioskPlayer kiosk) {
        if (manager.isActive() && Objects.equals(manager.getPlayer(), kiosk)) {
            manager.openScreen(moduleId);
        }
    }

    public void updateSession(KioskSession session) {
        manager.updateSession(session);
    }

    /** Ends the session: its slides stop showing and the main player is shown again. */
    public void release() {
        if (!manager.isActive()) {
            return;
        }
        manager.endSession();
        RootFragment root = rootFragment();
        if (root != null) {
            root.setKioskPlayer(null);
        }
    }
}
