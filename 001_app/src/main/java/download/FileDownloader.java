package download;

import android.util.Log;

import com.melrizo.player.App;
import com.melrizo.player.util.PathUtil;
import com.melrizo.player.util.SignatureUtil;

import io.reactivex.SingleEmitter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Request;
import okhttp3.Response;

import storage.StorageMonitor;

/**
 * Downloads a track file into the first storage directory under its file name, unless a storage
 * directory holds it already.
 * The path is a URL or a file key of the file CDN (signed for the track's source). It is written
 * to name.part first; a resumable download goes on from a part left by an earlier attempt.
 */
public class FileDownloader extends Downloader {

    public static class Builder {
        private final String path;
        private final SingleEmitter emitter;
        private boolean resumable;
        private String source;

        public Builder(String path, SingleEmitter emitter) {
            this.path = path;
            this.emitter = emitter;
        }

        public Builder setResumable(boolean resumable) {
            this.resumable = resumable;
            return this;
        }

        public Builder setSource(String source) {
            this.source = source;
            return this;
        }

        public FileDownloader build() {
            return new FileDownloader(path, emitter, resumable, source);
        }
    }

    private final boolean resumable;
    private final String source;

    private FileDownloader(String path, SingleEmitter emitter, boolean resumable, String source) {
        super(path, emitter);
        this.resumable = resumable;
        this.source = source;
    }

    /** The URL of a track path: a URL as it is, a file key as a signed file-CDN URL. */
    public static String urlOf(String path, String source) {
        if (path.contains("://")) {
            return path;
        }
        return SignatureUtil.fileCdnUrl(path, false, false, source);
    }

    @Override
    public TrackResult execute() {
        StorageMonitor storage = App.getInstance().storageMonitor;
        String name = PathUtil.fileNameOf(path);
        File cached = storage.getFile(name);
        if (cached != null) {
            return TrackResult.done(cached);
        }
        File dir = storage.getStorageDirs().get(0);
        dir.mkdirs();
        File target = new File(dir, name);
        File part = new File(target.getPath() + ".part");
        long offset = resumable && part.isFile() ? part.length() : 0L;
        Request.Builder request = new Request.Builder().url(urlOf(path, source));
        if (offset > 0L) {
            request.header("Range", "bytes=" + offset + "-");
        }
        try (Response response = client.newCall(request.build()).execute()) {
            if (!response.isSuccessful()) {
                Log.w("FileDownloader", "download " + name + ": HTTP " + response.code());
                return TrackResult.failed();
            }
            // A server that ignores the range sends the whole file again.
            boolean append = offset > 0L && response.code() == 206;
            byte[] buffer = new byte[64 * 1024];
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(part, append)) {
                int read;
                while ((read = in.read(buffer)) != -1) {
                    if (emitter.isDisposed()) {
                        return TrackResult.interrupted();
                    }
                    out.write(buffer, 0, read);
                }
            }
            if (!part.renameTo(target)) {
                return TrackResult.failed();
            }
            return TrackResult.done(target);
        } catch (IOException | RuntimeException e) {
            Log.w("FileDownloader", "download " + name + " failed: " + e);
            return TrackResult.failed();
        }
    }
}
