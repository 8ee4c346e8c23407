package androidx.media3.exoplayer.hls;

import androidx.media3.common.C;
import androidx.media3.datasource.DataSource;

import standin.UnreachableStream;

/**
 * Stand-in for media3-exoplayer-hls (not served here): only the Factory that media3's
 * DefaultMediaSourceFactory looks up by name (constructor taking the DataSource.Factory) for HLS
 * items such as a live YouTube stream. Its sources are standin.UnreachableStream: a live stream
 * that can't be reached.
 */
public final class HlsMediaSource {

    public static final class Factory extends UnreachableStream.Factory {
        public Factory(DataSource.Factory dataSourceFactory) {
            super(C.CONTENT_TYPE_HLS);
        }
    }
}
