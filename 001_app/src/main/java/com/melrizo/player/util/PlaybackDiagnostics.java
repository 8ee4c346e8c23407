package com.melrizo.player.util;

/**
 * Video playback figures, logged for the app's reports: the video format, the dropped frames with
 * their total so far, and the errors.
 */
public class PlaybackDiagnostics {
    private long droppedFrames;

    public void reportVideoFormat(String mimeType, int width, int height, float frameRate) {
        Logger.debug("video format " + mimeType + " " + width + "x" + height + " @" + frameRate);
    }

    public synchronized void addDroppedFrames(int count) {
        droppedFrames += count;
        Logger.debug("dropped frames " + count + ", total " + droppedFrames);
    }

    public void reportError(Throwable error, String message) {
        Logger.error("PlaybackDiagnostics " + message + ": " + error);
    }
}
