package download;

import io.reactivex.SingleEmitter;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * Fetches one track for a playlist build; the build's emitter tells when it was cancelled.
 */
public abstract class Downloader {
    static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .build();

    protected final String path;
    protected final SingleEmitter emitter;

    protected Downloader(String path, SingleEmitter emitter) {
        this.path = path;
        this.emitter = emitter;
    }

    public abstract TrackResult execute();
}
