package download;

import io.reactivex.SingleEmitter;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;

/**
 * A live stream can't be kept on the device: it is only checked that an http(s) stream answers.
 * The result never has a file; an unanswered stream is a failed attempt.
 */
public class StreamDownloader extends Downloader {

    public static class Builder {
        private final String path;
        private final SingleEmitter emitter;

        public Builder(String path, SingleEmitter emitter) {
            this.path = path;
            this.emitter = emitter;
        }

        public StreamDownloader build() {
            return new StreamDownloader(path, emitter);
        }
    }

    private StreamDownloader(String path, SingleEmitter emitter) {
        super(path, emitter);
    }

    @Override
    public TrackResult execute() {
        if (!path.startsWith("http://") && !path.startsWith("https://")) {
            return TrackResult.done(null);
        }
        try (Response response = client.newCall(new Request.Builder().url(path).build()).execute()) {
            return response.isSuccessful() ? TrackResult.done(null) : TrackResult.failed();
        } catch (IOException e) {
            return TrackResult.failed();
        }
    }
}
