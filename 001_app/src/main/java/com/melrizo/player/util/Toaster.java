package com.melrizo.player.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Long toasts from any thread (they are shown on the main thread).
 */
public final class Toaster {

    private Toaster() {
    }

    public static void show(Context context, String message) {
        Context app = context.getApplicationContext();
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(app, message, Toast.LENGTH_LONG).show());
    }
}
