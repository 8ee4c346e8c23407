package standin;

import androidx.media3.common.MediaItem;
import androidx.media3.datasource.TransferListener;
import androidx.media3.exoplayer.drm.DrmSessionManagerProvider;
import androidx.media3.exoplayer.source.BaseMediaSource;
import androidx.media3.exoplayer.source.MediaPeriod;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.upstream.Allocator;
import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy;

import java.io.IOException;

/**
 * Stand-in for the media sources of media3's RTSP and HLS modules (media3-exoplayer-rtsp and
 * media3-exoplayer-hls, not served here), which the stand-in RtspMediaSource.Factory and
 * HlsMediaSource.Factory hand to DefaultMediaSourceFactory. There is no RTSP camera or live stream
 * here and no RTSP or HLS client is built: the source never gets a timeline and reports its stream
 * as unreachable, so the player ends in its own error path as with a camera or stream that is down.
 */
public final class UnreachableStream extends BaseMediaSource {

    /** A factory of these sources for one content type (C.CONTENT_TYPE_RTSP or _HLS). */
    public static class Factory implements MediaSource.Factory {
        private final int contentType;

        protected Factory(int contentType) {
            this.contentType = contentType;
        }

        @Override
        public MediaSource.Factory setDrmSessionManagerProvider(DrmSessionManagerProvider provider) {
            return this;
        }

        @Override
        public MediaSource.Factory setLoadErrorHandlingPolicy(LoadErrorHandlingPolicy policy) {
            return this;
        }

        @Override
        public int[] getSupportedTypes() {
            return new int[] {contentType};
        }

        @Override
        public MediaSource createMediaSource(MediaItem mediaItem) {
            return new UnreachableStream(mediaItem);
        }
    }

    private final MediaItem mediaItem;

    private UnreachableStream(MediaItem mediaItem) {
        this.mediaItem = mediaItem;
    }

    @Override
    public MediaItem getMediaItem() {
        return mediaItem;
    }

    @Override
    protected void prepareSourceInternal(TransferListener transferListener) {
    }

    @Override
    public void maybeThrowSourceInfoRefreshError() throws IOException {
        throw new IOException("Stream unreachable: " + mediaItem.localConfiguration.uri);
    }

    /** Not called: the source gives no timeline, so the player asks for no period. */
    @Override
    public MediaPeriod createPeriod(MediaPeriodId id, Allocator allocator, long startPositionUs) {
        throw new IllegalStateException("no timeline");
    }

    @Override
    public void releasePeriod(MediaPeriod mediaPeriod) {
    }

    @Override
    protected void releaseSourceInternal() {
    }
}
