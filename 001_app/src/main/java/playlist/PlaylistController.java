package playlist;

import com.melrizo.player.util.ProvisioningLookup;
import com.melrizo.player.vo.Device;
import com.melrizo.player.vo.DisplayStandaloneData;
import com.melrizo.player.vo.PlayerData;

import java.io.File;
import java.util.Objects;

/**
 * The playlist of a device set to play from its own storage (Device.externalStorage, with the
 * folder in feature.externalStoragePath): one local-drive asset over the provisioned folder.
 * When a later device update points at another folder, or the folder comes or goes, the listener
 * gets the new data.
 */
public class PlaylistController {

    public interface Listener {
        void onPlayerDataChanged(PlayerData data);
    }

    private final ProvisioningLookup lookup;
    private final Listener listener;
    private Device device;
    private String folder;

    public PlaylistController(ProvisioningLookup lookup, Listener listener) {
        this.lookup = lookup;
        this.listener = listener;
    }

    public void setDevice(Device device) {
        boolean first = this.device == null;
        this.device = device;
        String previous = folder;
        folder = findFolder();
        if (!first && !Objects.equals(previous, folder)) {
            listener.onPlayerDataChanged(getPlayerData());
        }
    }

    /**
     * Null unless the device plays from storage and the folder is there.
     */
    public PlayerData getPlayerData() {
        folder = findFolder();
        return folder == null ? null : new DisplayStandaloneData(folder);
    }

    public void stop() {
        device = null;
        folder = null;
    }

    private String findFolder() {
        Device current = device;
        if (current == null || !current.externalStorage || current.feature == null) {
            return null;
        }
        File dir = lookup.findFolder(current.feature.externalStoragePath);
        return dir != null ? dir.getAbsolutePath() : null;
    }
}
