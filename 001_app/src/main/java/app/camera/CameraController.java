package app.camera;

import android.content.Context;

/**
 * The camera preview of the main screen.
 */
public class CameraController {
    private final Context context;

    public CameraController(Context context) {
        this.context = context;
    }
}
