package app.bgmusic.overlay;

import com.melrizo.player.vo.BackgroundMusicAsset;
import com.melrizo.player.vo.OptiSoundV2Playlist;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Turns a music-service playlist into the asset the bed is built from: one song per track, its
 * path the stream URL or else the file key, in playlist order or shuffled.
 */
public final class PlaylistConverter {

    private PlaylistConverter() {}

    public static BackgroundMusicAsset toAsset(OptiSoundV2Playlist playlist, boolean shuffle) {
        BackgroundMusicAsset asset = new BackgroundMusicAsset();
        asset.assetId = playlist._id;
        asset.playlistName = playlist.name;
        asset.lastUpdated = playlist.lastUpdateDate;
        asset.songs = new ArrayList<>();
        if (playlist.assets != null) {
            for (OptiSoundV2Playlist.PlaylistAsset track : playlist.assets) {
                BackgroundMusicAsset.Item song = new BackgroundMusicAsset.Item();
                song.path = track.url != null ? track.url : track.AWSS3ID;
                song.trackAssetId = track._id;
                song.meta = track.meta;
                song.metadata = new BackgroundMusicAsset.ItemMeta();
                song.metadata.length = track.duration * 1000.0;
                asset.songs.add(song);
            }
        }
        if (shuffle) {
            Collections.shuffle(asset.songs);
        }
        return asset;
    }
}
