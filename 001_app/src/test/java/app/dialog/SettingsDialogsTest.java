/*
 * Robolectric tests that open each settings dialog, drive its bound views with typed text and
 * clicks, and check what reaches the shared AppSettings, the latest toast and the listeners. Every
 * listener in these tests appends to heard. One list comparison at the end of a test therefore
 * checks which callbacks fired and in what order. open idles the main looper after show, so work
 * the dialog posts on showing has run before a test touches its views.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.view.View;

import com.melrizo.player.App;
import com.melrizo.player.R;
import com.melrizo.player.util.VideoRenderMode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.databinding.views.BaseSettingsBinding;
import app.databinding.views.CountdownDialogBinding;
import app.databinding.views.DurationBinding;
import app.databinding.views.MessageBinding;
import app.databinding.views.ModeSelectBinding;
import app.databinding.views.ServerSettingsDialogBinding;
import app.databinding.views.TextInputBinding;
import app.databinding.views.TimeoutBinding;
import app.settings.AppSettings;

/** The dialogs that edit settings or report a choice, each opened with its layout. */
@RunWith(RobolectricTestRunner.class)
public class SettingsDialogsTest {

    /**
     * A themed wrapper over the application, built fresh before each test; every dialog here is
     * constructed on it.
     */
    private Context context;
    /**
     * The application's own settings object, so values a dialog stores can be read back here
     * directly.
     */
    private AppSettings settings;
    /**
     * Callback arguments and marker strings in arrival order. JUnit 4 creates a new test instance
     * per method, so each test starts with an empty list.
     */
    private final List<Object> heard = new ArrayList<>();

    @Before
    public void setUp() {
        context = new ContextThemeWrapper(App.getInstance(), R.style.AppTheme);
        settings = App.getInstance().settings;
    }

    /**
     * Generic so each test gets back its concrete dialog type and can build, show and settle it in
     * one expression.
     */
    private static <T extends BaseDialog> T open(T dialog) {
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void timeoutIsStoredOnlyInRange() {
        TimeoutDialog dialog = open(new TimeoutDialog(context));
        TimeoutBinding b = (TimeoutBinding) dialog.binding;
        // The field opens prefilled with the stored timeout.
        assertEquals(String.valueOf(settings.getTimeout()), b.timeoutInput.getText().toString());

        // 1 is refused: the error toast shows and the dialog stays open. The accepted 120 is then
        // stored and the dialog closes.
        b.timeoutInput.setText("1");
        b.saveButton.performClick();
        assertTrue(dialog.isShowing());
        assertEquals(context.getString(R.string.error_timeout), ShadowToast.getTextOfLatestToast());

        b.timeoutInput.setText("120");
        b.saveButton.performClick();
        assertEquals(120, settings.getTimeout());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void videoSettingsKeepTheDialogOpenOnAnInvalidDuration() {
        // Starting from 30 lets the test see that the refused save below leaves the duration
        // untouched.
        settings.setDuration(30);
        VideoSettingsDialog dialog = open(new VideoSettingsDialog(context, () -> heard.add("saved")));
        BaseSettingsBinding b = (BaseSettingsBinding) dialog.binding;
        // The third radio option is what stores VideoRenderMode.TEXTURE_VIEW on the accepted save.
        b.radioThird.setChecked(true);
        b.inputField.setText("5");
        // In this dialog subtitleView acts as the save control. With 5 in the field nothing is
        // stored, the listener is not called and the dialog stays open.
        b.subtitleView.performClick();
        assertTrue(dialog.isShowing());
        assertEquals(30, settings.getDuration());
        assertTrue(heard.isEmpty());

        // With 60 the render mode and duration are both stored, the listener fires once, and the
        // dialog closes.
        b.inputField.setText("60");
        b.subtitleView.performClick();
        assertEquals(VideoRenderMode.TEXTURE_VIEW, settings.getRenderMode());
        assertEquals(60, settings.getDuration());
        assertEquals(List.of("saved"), heard);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void modeSelectStoresExperimental() {
        // Starting from false makes the stored true observable; the listener receives that new
        // value as a Boolean.
        settings.setExperimental(false);
        ModeSelectDialog dialog = open(new ModeSelectDialog(context, heard::add, settings));
        ((ModeSelectBinding) dialog.binding).experimentalOption.performClick();
        assertTrue(settings.isExperimental());
        assertEquals(List.of(true), heard);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void customServerNeedsAUrlWithAHost() {
        // Mode 0 and a preset URL make both the switch to mode 5 and the new URL visible after
        // saving.
        settings.setMode(0);
        settings.setServerUrl("http://127.0.0.1:8080/");
        ServerSettingsDialog dialog = open(new ServerSettingsDialog(context, heard::add, settings, false));
        ServerSettingsDialogBinding b = (ServerSettingsDialogBinding) dialog.binding;
        b.customServerOption.performClick();
        // A URL with a port but no host puts an error on the field and calls no listener.
        b.serverUrlInput.setText("http://:9000/");
        b.saveButton.performClick();
        assertNotNull(b.serverUrlInput.getError());
        assertTrue(heard.isEmpty());

        b.serverUrlInput.setText("http://127.0.0.1:9000/");
        b.saveButton.performClick();
        // Choosing the custom server option stores mode 5 with the typed URL, and the listener
        // receives that mode.
        assertEquals(5, settings.getMode());
        assertEquals("http://127.0.0.1:9000/", settings.getServerUrl());
        assertEquals(List.of(5), heard);
    }

    @Test
    public void intervalsShowInTheirOwnFieldsAndAreChecked() {
        // Each selection is recorded as "interval/duration"; onConfirmed is ignored here.
        IntervalDialog.OnIntervalListener listener = new IntervalDialog.OnIntervalListener() {
            @Override
            public void onValuesSelected(int refreshInterval, int refreshDuration) {
                heard.add(refreshInterval + "/" + refreshDuration);
            }

            @Override
            public void onConfirmed() {
            }
        };
        // The title and the two values prefill the title view and the two input fields.
        IntervalDialog dialog = open(new IntervalDialog(context, "Player", 10, 60, listener));
        DurationBinding b = (DurationBinding) dialog.binding;
        assertEquals("Player", b.titleView.getText().toString());
        assertEquals("10", b.firstInput.getText().toString());
        assertEquals("60", b.secondInput.getText().toString());

        // An interval of 3 is refused with the refresh-interval toast, and the dialog stays open.
        b.firstInput.setText("3");
        b.saveButton.performClick();
        assertTrue(dialog.isShowing());
        assertEquals(context.getString(R.string.error_refresh_interval), ShadowToast.getTextOfLatestToast());

        // Only the first field changed, so the listener receives 10 with the untouched 60,
        // recorded as "10/60".
        b.firstInput.setText("10");
        b.saveButton.performClick();
        assertEquals(List.of("10/60"), heard);
    }

    @Test
    public void countdownTextAndMessageReachTheirListeners() {
        CountdownDialog countdown = open(new CountdownDialog(context, false, new CountdownDialog.CountdownListener() {
            @Override
            public void onDecline() {
                heard.add("decline");
            }

            @Override
            public void onAccept() {
                heard.add("accept");
            }
        }, "Player"));
        // The remaining seconds appear in the confirm label, for example 12 becomes "YES (12s)".
        // Clicking confirm calls onAccept.
        countdown.updateCountdown(12);
        assertEquals("YES (12s)", ((CountdownDialogBinding) countdown.binding).confirmButton.getText().toString());
        ((CountdownDialogBinding) countdown.binding).confirmButton.performClick();

        // OK passes the prefilled text "1234" to the listener unchanged.
        PrefilledTextInputDialog input = open(new PrefilledTextInputDialog(context, "Player", "1234", heard::add));
        ((TextInputBinding) input.binding).okButton.performClick();

        MessageDialog message = open(new MessageDialog(context, "No internet", "Exit", false));
        message.setListener(() -> heard.add("exit"));
        // A later notice that does not hide the button shows it again.
        message.update("No internet", "Exit", true);
        message.update("No internet", "Exit", false);
        assertEquals(View.VISIBLE, ((MessageBinding) message.binding).actionButton.getVisibility());
        ((MessageBinding) message.binding).actionButton.performClick();

        // The order proves the three callbacks ran in sequence and that onDecline never fired.
        assertEquals(List.of("accept", "1234", "exit"), heard);
    }
}
