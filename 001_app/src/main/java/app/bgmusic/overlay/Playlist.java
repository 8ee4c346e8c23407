package app.bgmusic.overlay;

import android.net.Uri;

import androidx.media3.common.MediaItem;

import download.FileDownloader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * The tracks of a bed as built for one device. Durations are in milliseconds (0: unknown).
 * incomplete: some track could not be downloaded and plays from the network, so the playlist is
 * rebuilt when the network comes back. streaming: nothing is local, so the bed streams.
 */
public class Playlist {
    public final BgMusicDevice device;
    public final long createdAt;
    public final List<Item> items;
    public long totalDuration;
    public boolean incomplete;
    public final boolean streaming;
    public final boolean analyticsEnabled;

    public Playlist(BgMusicDevice device, long createdAt, List<Item> items, long totalDuration) {
        this(device, createdAt, items, totalDuration, false);
    }

    public Playlist(BgMusicDevice device, long createdAt, List<Item> items, long totalDuration, boolean incomplete) {
        this.device = device;
        this.createdAt = createdAt;
        this.items = new ArrayList<>(items);
        this.totalDuration = totalDuration;
        this.incomplete = incomplete;
        boolean local = false;
        for (Item item : items) {
            local |= item instanceof FileItem;
        }
        streaming = !local;
        analyticsEnabled = device.isV2;
    }

    public void append(Item item) {
        items.add(item);
        totalDuration += item.duration;
    }

    public boolean isPlayable() {
        return !items.isEmpty();
    }

    /** True when the other playlist plays other tracks, or the same tracks in another order. */
    public boolean differsFrom(Playlist other) {
        if (other == null || other.items.size() != items.size() || other.streaming != streaming) {
            return true;
        }
        for (int i = 0; i < items.size(); i++) {
            if (!Objects.equals(items.get(i).location, other.items.get(i).location)) {
                return true;
            }
        }
        return false;
    }

    public abstract static class Item {
        public final long duration;
        /** The file, stream URL or file key of the track. */
        public final String location;
        public String artist;
        public String album;
        public String source;
        public String title;
        public String massiveMusicTrackId;
        public String massiveMusicReleaseId;
        public String trackAssetId;

        Item(long duration, String location) {
            this.duration = duration;
            this.location = location;
        }

        /** Where the player reads the track. */
        public abstract String uri();

        public MediaItem toMediaItem() {
            return MediaItem.fromUri(uri());
        }
    }

    /** A downloaded track. */
    public static class FileItem extends Item {
        public final File file;

        public FileItem(long duration, File file) {
            super(duration, file.getPath());
            this.file = file;
        }

        @Override
        public String uri() {
            return Uri.fromFile(file).toString();
        }
    }

    /** A live stream, played from its URL. */
    public static class StreamItem extends Item {
        public StreamItem(long duration, String url) {
            super(duration, url);
        }

        @Override
        public String uri() {
            return location;
        }
    }

    /** A track played from the network: its path is resolved to a file URL when played. */
    public static class UrlItem extends Item {
        public UrlItem(long duration, String path, String source) {
            super(duration, path);
            this.source = source;
        }

        @Override
        public String uri() {
            return FileDownloader.urlOf(location, source);
        }
    }
}
