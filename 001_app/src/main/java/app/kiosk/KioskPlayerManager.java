package app.kiosk;

import com.melrizo.player.vo.KioskPlayer;
import com.melrizo.player.vo.KioskSession;

/**
 * State of the kiosk player beside the main player: the running session (active), the module
 * screen opened over the main player (screen active), and whether the main player is ready. The
 * main player is hidden while the screen is open and shown again, once ready, when it closes.
 */
public class KioskPlayerManager {

    public interface VisibilityListener {
        void onVisibilityChanged(boolean isVisible);
    }

    public interface ReadyProvider {
        boolean isReady();
    }

    private VisibilityListener visibilityListener;
    private ReadyProvider readyProvider;
    private KioskPlayer player;
    private KioskSession session;
    private String moduleId;
    private boolean showPending;

    public void setVisibilityListener(VisibilityListener listener) {
        this.visibilityListener = listener;
    }

    public void setReadyProvider(ReadyProvider provider) {
        this.readyProvider = provider;
    }

    public boolean isActive() {
        return session != null;
    }

    public boolean isScreenActive() {
        return moduleId != null;
    }

    public KioskPlayer getPlayer() {
        return player;
    }

    /** The main player's readiness, pushed while a session runs. */
    public void setReady(boolean ready) {
        if (ready && showPending) {
            showPending = false;
            notifyVisibility(true);
        }
    }

    private boolean isPlayerReady() {
        return readyProvider != null && readyProvider.isReady();
    }

    public void startSession(KioskPlayer player, KioskSession session) {
        this.player = player;
        this.session = session;
    }

    public void updateSession(KioskSession session) {
        if (isActive()) {
            this.session = session;
        }
    }

    public void openScreen(String moduleId) {
        boolean wasOpen = isScreenActive();
        this.moduleId = moduleId;
        showPending = false;
        if (!wasOpen) {
            notifyVisibility(false);
        }
    }

    public void closeScreen() {
        if (!isScreenActive()) {
            return;
        }
        moduleId = null;
        if (isPlayerReady()) {
            notifyVisibility(true);
        } else {
            showPending = true;
        }
    }

    public void endSession() {
        closeScreen();
        player = null;
        session = null;
    }

    private void notifyVisibility(boolean visible) {
        if (visibilityListener != null) {
            visibilityListener.onVisibilityChanged(visible);
        }
    }
}
