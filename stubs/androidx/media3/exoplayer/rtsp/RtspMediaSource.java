package androidx.media3.exoplayer.rtsp;

import androidx.media3.common.C;

import standin.UnreachableStream;

/**
 * Stand-in for media3-exoplayer-rtsp (not served here): only the Factory that media3's
 * DefaultMediaSourceFactory looks up by name (no-argument constructor) for rtsp:// items. Its
 * sources are standin.UnreachableStream: an RTSP camera that can't be reached.
 */
public final class RtspMediaSource {

    public static final class Factory extends UnreachableStream.Factory {
        public Factory() {
            super(C.CONTENT_TYPE_RTSP);
        }
    }
}
