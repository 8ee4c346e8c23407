package com.melrizo.player.vo;

import com.melrizo.player.App;

import java.util.Collections;

/**
 * Player data that shows local content without the server: the images and videos of a folder, as
 * one local-drive asset. The standalone mode's folder is the app's storage folder (StorageMonitor's
 * first directory).
 */
public class DisplayStandaloneData extends DisplayData {
    public DisplayStandaloneData() {
        this(App.getInstance().storageMonitor.getStorageDirs().get(0).getAbsolutePath());
    }

    public DisplayStandaloneData(String directory) {
        Assets asset = new Assets();
        asset.mAppType = AppType.LOCAL_DRIVE.getName();
        asset.directory = directory;
        playlist = new Playlists();
        playlist.assets = Collections.singletonList(asset);
    }
}
