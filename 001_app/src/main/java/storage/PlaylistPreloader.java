package storage;

import android.text.TextUtils;

import com.melrizo.player.App;
import com.melrizo.player.vo.Assets;
import com.melrizo.player.vo.Playlists;

import java.io.File;

import io.reactivex.Single;
import media.MediaResourceLoader;

/**
 * Downloads the files of a playlist before it plays, into the storage the player takes them from
 * (files/media), leaving the ones already there. The answer is whether every file is there.
 */
public class PlaylistPreloader {
    private final Playlists playlist;

    public PlaylistPreloader(Playlists playlist) {
        this.playlist = playlist;
    }

    public Single<Boolean> preload() {
        return Single.fromCallable(() -> {
            FileStorage storage = new FileStorage(new File(App.getInstance().getFilesDir(), "media"));
            boolean complete = true;
            if (playlist.assets != null) {
                for (Assets asset : playlist.assets) {
                    if ("file".equalsIgnoreCase(asset.type) && !TextUtils.isEmpty(asset.AWSS3ID)) {
                        complete &= new MediaResourceLoader(asset, storage, true, null).load() != null;
                    }
                }
            }
            return complete;
        });
    }
}
