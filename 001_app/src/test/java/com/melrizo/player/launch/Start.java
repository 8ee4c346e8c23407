package com.melrizo.player.launch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.melrizo.player.App;
import com.melrizo.player.view.main.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import standin.PlayerServer;

/**
 * The start command (README, "Start"): Android's part of starting the player, done in Robolectric.
 * Starts the server stand-in on 127.0.0.1 with a data file, points the app at it, launches App and
 * MainActivity, lets the main looper run for the given time, then prints the texts on the screen
 * and writes the screen as a PNG.
 *
 *   java -Drobolectric.usePreinstrumentedJars=false -cp "target/test-classes:target/classes:$(cat target/cp.txt)" \
 *       com.melrizo.player.launch.Start [--data FILE] [--seconds N] [--uuid DEVICE-UUID] [--out FILE.png]
 *
 * --uuid starts the player as the device of that UUID (a device of the data file, such as a
 * paired one); without it the player is a new device and registers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    public static void main(String[] args) {
        for (int i = 0; i + 1 < args.length; i += 2) {
            System.setProperty("player." + args[i].replaceFirst("^--", ""), args[i + 1]);
        }
        Result result = new JUnitCore().run(Start.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        PlayerServer server = StandInServer.start(app, System.getProperty("player.data", StandInServer.DATA_FILE));
        StandInServer.pointPlayerContent(app, server);
        System.out.println("Server stand-in: " + server.getBaseUrl());

        MainActivity activity = StandInServer.startMain(app, System.getProperty("player.uuid"));
        long runMillis = (long) (Double.parseDouble(System.getProperty("player.seconds", "20")) * 1000);
        long end = System.currentTimeMillis() + runMillis;
        while (System.currentTimeMillis() < end) {
            // Background work (the REST calls) runs on real threads; the main looper keeps pace.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }

        View screen = activity.getWindow().getDecorView();
        System.out.println("On screen:");
        printTexts(screen);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                System.out.println("In a dialog:");
                printTexts(dialog.getWindow().getDecorView());
            }
        }
        Fragment player = activity.getSupportFragmentManager().findFragmentByTag("MainPlayerTag");
        if (player != null) {
            Fragment slide = player.getChildFragmentManager().findFragmentByTag("SlideTag");
            System.out.println("Playing: " + player.getClass().getSimpleName()
                    + (slide != null ? ", slide " + slide.getClass().getSimpleName() : ""));
        }

        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File out = new File(System.getProperty("player.out", "target/screen.png"));
        if (out.getAbsoluteFile().getParentFile() != null) {
            out.getAbsoluteFile().getParentFile().mkdirs();
        }
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screenshot: " + out.getPath());
        server.stop();
    }

    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
