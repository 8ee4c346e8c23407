package overlay;

import androidx.databinding.ObservableFloat;

import com.melrizo.player.App;
import com.melrizo.player.util.ComController;
import com.melrizo.player.vo.Device;

import app.bgmusic.overlay.BackgroundMusicController;
import app.bgmusic.overlay.PlaybackListener;

/**
 * The background music beside the content, for players with the feature flag: the music
 * controller is bound to every device update, plays only while the screen is on (the screen's
 * operating schedule), takes up unfinished downloads when the network comes back, and is released
 * when the main screen goes to the background (a later update binds it again). A video on screen
 * releases the bed and holds queued announcements; overlays over the content go to the listener.
 */
public class MediaController implements ScreenController.Listener {
    private final ScreenController screenController;
    private final boolean featureEnabled;
    private BackgroundMusicController music;
    private Device device;
    private Boolean connected;
    private PlaybackListener playbackListener;
    private boolean videoPlaying;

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
            music.setPlaybackListener(playbackListener);
            music.setQueueGate(() -> videoPlaying);
        }
        if (reconnected) {
            music.onNetworkChanged(true);
        }
        music.bindData(device, screenController.isScreenOn());
    }

    public void setPlaybackListener(PlaybackListener listener) {
        playbackListener = listener;
    }

    public void setVideoPlaying(boolean videoPlaying) {
        if (this.videoPlaying == videoPlaying) {
            return;
        }
        this.videoPlaying = videoPlaying;
        if (music != null) {
            music.setVideoPlaying(videoPlaying);
        }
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
