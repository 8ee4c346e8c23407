package app.camera;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.TextureView;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import app.settings.AppSettings;

import com.melrizo.player.util.Logger;

import java.io.IOException;

/**
 * The camera preview of the main screen, in the screen's TextureView: start opens the camera
 * facing as the front-camera setting said at first (with the CAMERA permission), switchCamera turns it to
 * the other side, release closes it. While the screen is stopped the camera is closed; it opens
 * again when the screen starts if it was running.
 */
public class CameraController implements TextureView.SurfaceTextureListener {
    private final Context context;
    private TextureView preview;
    private Camera camera;
    private int facing = -1;
    private boolean running;
    private boolean front;

    public CameraController(Context context) {
        this.context = context;
        this.front = new AppSettings(context).isFrontCamera();
    }

    public static boolean hasPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    /** The preview view (a TextureView) of activity; owner's stop and start close and reopen the camera. */
    public void attach(Activity activity, View preview, LifecycleOwner owner) {
        this.preview = (TextureView) preview;
        this.preview.setSurfaceTextureListener(this);
        owner.getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> {
            if (event == Lifecycle.Event.ON_STOP) {
                close();
            } else if (event == Lifecycle.Event.ON_START && running) {
                open();
            }
        });
    }

    /** Camera.CameraInfo.CAMERA_FACING_BACK (0) or _FRONT (1) of the open camera; -1 when none is open. */
    public int getCameraFacing() {
        return camera != null ? facing : -1;
    }

    public void start() {
        if (!hasPermission(context)) {
            return;
        }
        running = true;
        if (camera == null) {
            open();
        }
    }

    /** Turns the running camera to the front (front) or back. */
    public void switchCamera(boolean front) {
        this.front = front;
        if (camera != null) {
            close();
            open();
        }
    }

    public void release() {
        running = false;
        close();
    }

    private void open() {
        int wanted = front ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        int id = -1;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (id < 0 || info.facing == wanted) {
                id = i;
                facing = info.facing;
                if (info.facing == wanted) break;
            }
        }
        if (id < 0) {
            Logger.error("CameraController::open no camera");
            return;
        }
        try {
            camera = Camera.open(id);
        } catch (RuntimeException e) {
            Logger.error("CameraController::open " + e);
            return;
        }
        if (preview != null) {
            preview.setVisibility(View.VISIBLE);
            if (preview.isAvailable()) {
                startPreview(preview.getSurfaceTexture());
            }
        }
    }

    private void startPreview(SurfaceTexture texture) {
        try {
            camera.setPreviewTexture(texture);
            camera.startPreview();
        } catch (IOException e) {
            Logger.error("CameraController::startPreview " + e);
        }
    }

    private void close() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        if (preview != null && !running) {
            preview.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        if (camera != null) {
            startPreview(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
