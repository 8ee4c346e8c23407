package overlay;

import androidx.databinding.ObservableFloat;

import com.melrizo.player.App;
import com.melrizo.player.util.ComController;
import com.melrizo.player.vo.Device;

import app.bgmusic.overlay.BackgroundMusicController;

/**
 * The background music beside the content, for players with the feature flag: the music
 * controller is bound to every device update, plays only while the screen is on (the screen's
 * operating schedule), takes up unfinished downloads when the network comes back, and is released
 * when the main screen goes to the background (a later update binds it again).
 */
public class MediaController implements ScreenController.Listener {
    private final ScreenController screenController;
    private final boolean featureEnabled;
    private BackgroundMusicController music;
    private Device device;
    private Boolean connected;

    public MediaController(ScreenController screenController, ComController comController, ObservableFloat progress,
            boolean featureEnabled) {
        this.screenController = screenController;
        this.featureEnabled = featureEnabled;
        screenController.addListener(this);
    }

    public void update(Device device, boolean connected) {
        if (!featureEnabled) {
            return;
        }
        boolean reconnected = Boolean.FALSE.equals(this.connected) && connected;
        this.device = device;
        this.connected = connected;
        if (music == null) {
            music = new BackgroundMusicController(App.getInstance(), App.getInstance().deviceManager);
        }
        if (reconnected) {
            music.onNetworkChanged(true);
        }
        music.bindData(device, screenController.isScreenOn());
    }

    public void refresh() {
        if (music != null) {
            music.reload();
        }
    }

    public void release() {
        if (music != null) {
            music.release();
        }
        device = null;
    }

    @Override
    public void onScreenChanged(boolean on) {
        if (music != null && device != null) {
            music.bindData(device, on);
        }
    }
}
