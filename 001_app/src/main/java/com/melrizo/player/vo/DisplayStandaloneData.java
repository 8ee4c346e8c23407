package com.melrizo.player.vo;

import com.melrizo.player.App;

import java.util.Collections;

/**
 * Player data of the standalone mode, where the device shows local content without the server:
 * the images and videos of the app's storage folder (StorageMonitor's first directory), as one
 * local-drive asset.
 */
public class DisplayStandaloneData extends DisplayData {
    public DisplayStandaloneData() {
        Assets asset = new Assets();
        asset.mAppType = AppType.LOCAL_DRIVE.getName();
        asset.directory = App.getInstance().storageMonitor.getStorageDirs().get(0).getAbsolutePath();
        playlist = new Playlists();
        playlist.assets = Collections.singletonList(asset);
    }
}
