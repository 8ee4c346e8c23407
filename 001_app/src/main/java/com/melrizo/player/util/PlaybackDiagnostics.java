package com.melrizo.player.util;

/**
 * Video playback figures for the app's reports: the last video format, the dropped frames and the
 * errors so far. Each report is also logged.
 */
public class PlaybackDiagnostics {
    public volatile String videoMimeType;
    public volatile int videoWidth;
    public volatile int videoHeight;
    public volatile float videoFrameRate;
    public volatile long droppedFrames;
    public volatile int errorCount;
    public volatile String lastError;

    public void reportVideoFormat(String mimeType, int width, int height, float frameRate) {
        videoMimeType = mimeType;
        videoWidth = width;
        videoHeight = height;
        videoFrameRate = frameRate;
        Logger.debug("video format " + mimeType + " " + width + "x" + height + " @" + frameRate);
    }

    public synchronized void addDroppedFrames(int count) {
        droppedFrames += count;
        Logger.debug("dropped frames " + count + ", total " + droppedFrames);
    }

    public synchronized void reportError(Throwable error, String message) {
        errorCount++;
        lastError = message + ": " + error;
        Logger.error("PlaybackDiagnostics " + lastError);
    }
}
