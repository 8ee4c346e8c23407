/*
 * Chooses between a SurfaceView and a TextureView for video playback. The mode in the settings
 * wins when it names a view, while DEFAULT uses a SurfaceView only for 4K content. A rotated
 * screen rules out the SurfaceView in every case. Resolution comes from the asset's width and
 * height. In usesSurfaceForFile it comes from the file's metadata when the asset lacks them.
 */
package com.melrizo.player.util;

import android.media.MediaMetadataRetriever;

import com.melrizo.player.view.main.Rotation;
import com.melrizo.player.vo.Assets;

import app.settings.AppSettings;

import java.io.File;

public enum VideoRenderMode {
    DEFAULT,
    TEXTURE_VIEW,
    SURFACE_VIEW;

    public static VideoRenderMode fromName(String name) {
        // Names match exactly and case-sensitively, so "surface_view" or any unknown name falls
        // back to DEFAULT.
        if (name == null || name.isEmpty()) return DEFAULT;
        for (VideoRenderMode mode : values()) {
            if (mode.name().equals(name)) return mode;
        }
        return DEFAULT;
    }

    public static boolean is4K(int width, int height) {
        // Orientation does not matter: 2160x3840 counts as 4K, while 3840x2000 does not.
        return Math.max(width, height) >= 3840 && Math.min(width, height) >= 2160;
    }

    public static boolean is4KFile(File file) {
        if (file == null || !file.exists()) return false;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getAbsolutePath());
            // Missing or non-numeric metadata parses to 0, which reads as not 4K.
            int w = parseIntSafe(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            int h = parseIntSafe(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            return is4K(w, h);
        } catch (Throwable e) {
            Logger.error("VideoRenderMode::is4K failed " + file.getName() + " " + e);
            return false;
        } finally {
            try { retriever.release(); } catch (Throwable ignored) {}
        }
    }

    private static boolean isRotated(AppSettings settings) {
        String rotation = settings.getRotation();
        // A missing or empty rotation setting counts as landscape.
        return rotation != null && !rotation.isEmpty() && !Rotation.LANDSCAPE.value.equals(rotation);
    }

    private static int parseIntSafe(String s) {
        if (s == null || s.isEmpty()) return 0;
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * True means SurfaceView. Rotation is checked first, so even SURFACE_VIEW gives false when the
     * screen is rotated.
     */
    public static boolean resolveRenderMode(VideoRenderMode mode, boolean rotated, boolean highRes) {
        if (rotated) return false;
        return switch (mode) {
            case SURFACE_VIEW -> true;
            case TEXTURE_VIEW -> false;
            default -> highRes;
        };
    }

    public static boolean usesSurface(AppSettings settings, Assets asset) {
        boolean is4K = asset != null && is4K(asset.width, asset.height);
        return usesSurfaceFor(settings, is4K);
    }

    public static boolean usesSurfaceForFile(AppSettings settings, Assets asset, File file) {
        // An explicit mode ignores the 4K flag, so the asset and file checks are skipped.
        if (settings.getRenderMode() != DEFAULT) {
            return usesSurfaceFor(settings, false);
        }
        boolean is4K;
        if (asset != null && asset.width > 0 && asset.height > 0) {
            is4K = is4K(asset.width, asset.height);
        } else {
            is4K = is4KFile(file);
        }
        return usesSurfaceFor(settings, is4K);
    }

    public static boolean usesSurfaceFor(AppSettings settings, boolean is4K) {
        return resolveRenderMode(settings.getRenderMode(), isRotated(settings), is4K);
    }
}
