package media;

import com.melrizo.player.vo.Assets;

/**
 * Told when an asset's file starts and ends downloading. Called on the loading thread.
 */
public interface DownloadListener {
    void onDownloadStarted(Assets assets);

    void onDownloadFinished(Assets assets, boolean success);
}
