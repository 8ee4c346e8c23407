/*
 * Makes sure one asset's file is in the storage and wraps it as a MediaResource. load names the
 * file after the last path segment of the asset's key, then either reuses a non-empty stored copy
 * (only when useCache is set) or downloads it. The listener is told before and after each
 * download. download streams into a ".part" file and renames it onto the target only after the
 * whole body is written.
 */
package media;

import android.text.TextUtils;

import com.melrizo.player.util.Logger;
import com.melrizo.player.util.SignatureUtil;
import com.melrizo.player.vo.Assets;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import storage.FileStorage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Gets an asset's file into the storage: it is downloaded from the asset's signed file URL
 * (bucket and key) unless useCache finds it there already. Blocks; returns null on failure.
 */
public class MediaResourceLoader {
    /**
     * One static client is shared by every loader.
     */
    private static final OkHttpClient client = new OkHttpClient();

    private final Assets assets;
    private final FileStorage storage;
    private final boolean useCache;
    private final DownloadListener listener;

    public MediaResourceLoader(Assets assets, FileStorage storage, boolean useCache, DownloadListener listener) {
        this.assets = assets;
        this.storage = storage;
        this.useCache = useCache;
        this.listener = listener;
    }

    private static int kindOf(String fileType) {
        if ("video".equals(fileType)) return MediaResource.KIND_VIDEO;
        if ("document".equals(fileType)) return MediaResource.KIND_DOCUMENT;
        return MediaResource.KIND_IMAGE;
    }

    public MediaResource load() {
        String key = assets.AWSS3ID;
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        // For example, key "media/abc/clip.mp4" gives file "clip.mp4"; a key without '/' gives
        // lastIndexOf -1, so the whole key is used.
        File file = storage.getFile(key.substring(key.lastIndexOf('/') + 1));
        // A zero-length file counts as missing and is downloaded again; with useCache false the
        // file is always downloaded.
        if (!(useCache && file.length() > 0)) {
            if (listener != null) listener.onDownloadStarted(assets);
            boolean ok = download(SignatureUtil.signedUrl(null, assets.bucket, key, false, false), file);
            // Called on failure too, with ok false, so every started call gets a finished call.
            if (listener != null) listener.onDownloadFinished(assets, ok);
            if (!ok) {
                return null;
            }
        }
        // Any fileType other than "video" or "document", null included, gives KIND_IMAGE.
        return new MediaResource(kindOf(assets.fileType), file);
    }

    /** Writes to a side file first, so an interrupted download never looks complete. */
    private static boolean download(String url, File target) {
        File part = new File(target.getPath() + ".part");
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            ResponseBody body = response.body();
            // A non-2xx status or a missing body returns false before any part file is created.
            if (!response.isSuccessful() || body == null) {
                Logger.error("MediaResourceLoader::download " + response.code() + " " + target.getName());
                return false;
            }
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[16384];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            }
            // The result is the rename's result, so a failed rename also reports failure.
            return part.renameTo(target);
        } catch (Exception e) {
            Logger.error("MediaResourceLoader::download failed " + target.getName() + " " + e);
            // Removes the partial file; the target is not touched.
            part.delete();
            return false;
        }
    }
}
