/*
 * Opens each settings dialog against the app's device store under Robolectric and checks what it
 * stores or shows after simulated clicks. open() shows a dialog and idles the main looper so its
 * setup has run, and the tests read the dialog's view binding from its binding field. Dialogs that
 * work on background threads are waited on with await(), which polls and idles the looper for up
 * to five seconds.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.melrizo.player.App;
import com.melrizo.player.R;
import com.melrizo.player.launch.StandInServer;
import com.melrizo.player.util.ExternalPortManager;
import com.melrizo.player.vo.AutoUpdate;
import com.melrizo.player.vo.Device;
import com.melrizo.player.vo.FeatureRest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.bgmusic.overlay.Option;
import app.bgmusic.overlay.OptionSource;
import app.databinding.views.AutoUpdateDialogBinding;
import app.databinding.views.OptionListDialogBinding;
import app.databinding.views.SerialPortDialogBinding;
import app.databinding.views.StorageDialogBinding;
import app.databinding.views.UpdateIntervalBinding;
import app.databinding.views.UpdateTimeBinding;
import app.resource.ResIds;
import repository.DeviceStore;
import sensor.SensorPortManager;
import standin.EchoSerialPort;

/** The dialogs over the auto-update store, storage, options, LAN peers and the serial ports. */
@RunWith(RobolectricTestRunner.class)
public class DeviceDialogsTest {

    private Context context;
    private App app;
    private DeviceStore store;
    /**
     * Collects the values the dialogs pass to their listeners.
     */
    private final List<Object> heard = new ArrayList<>();

    @Before
    public void setUp() {
        app = App.getInstance();
        // A themed context so the dialog layouts inflate with the app theme.
        context = new ContextThemeWrapper(app, R.style.AppTheme);
        store = app.deviceManager;
    }

    private static <T extends BaseDialog> T open(T dialog) {
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    /** Runs the main looper until the condition holds (background threads post to it). */
    private static void await(BooleanSupplier condition) {
        long end = SystemClock.uptimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", SystemClock.uptimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void autoUpdateOffIsStored() {
        AutoUpdateDialog dialog = open(new AutoUpdateDialog(context, store, heard::add));
        AutoUpdateDialogBinding b = (AutoUpdateDialogBinding) dialog.binding;
        // The every-day option is checked by default.
        assertEquals(ResIds.every_day_radio, b.typeGroup.getCheckedRadioButtonId());
        b.typeGroup.check(ResIds.off_radio);
        b.saveButton.performClick();
        assertTrue(store.getAutoUpdate().isOff());
        // Off reaches the listener as type 2; the daily choice is type 1.
        assertEquals(2, ((AutoUpdate) heard.get(0)).type);
    }

    @Test
    public void updateHoursOutside1To24AreRefused() {
        UpdateIntervalDialog dialog = open(new UpdateIntervalDialog(context, store, AutoUpdate.autoUpdateEvery(), heard::add));
        UpdateIntervalBinding b = (UpdateIntervalBinding) dialog.binding;
        // The input refuses 30, leaving the field empty, so the click after it saves nothing.
        b.valueInput.setText("30");
        assertEquals("", b.valueInput.getText().toString());
        b.customButton.performClick();
        assertTrue(dialog.isShowing());
        // Deleting the 1 of 10 leaves 0, which is not saved either.
        b.valueInput.setText("10");
        // Removing the first character of "10" leaves "0".
        b.valueInput.getText().delete(0, 1);
        b.customButton.performClick();
        assertTrue(dialog.isShowing());

        b.valueInput.setText("6");
        b.customButton.performClick();
        // Six hours is stored, and only this save reached the listener.
        assertEquals(6, store.getAutoUpdate().everyHour);
        assertEquals(1, heard.size());
    }

    @Test
    public void dailyUpdateTimeIsStored() {
        UpdateTimeDialog dialog = open(new UpdateTimeDialog(context, store, AutoUpdate.autoUpdateEveryDay(), heard::add));
        UpdateTimeBinding b = (UpdateTimeBinding) dialog.binding;
        // The time picker starts at hour 3.
        assertEquals(3, b.timePicker.getHour());
        b.timePicker.setHour(22);
        b.timePicker.setMinute(15);
        b.saveButton.performClick();
        AutoUpdate stored = store.getAutoUpdate();
        assertEquals(1, stored.type);
        assertEquals(22, stored.everydayHour);
        assertEquals(15, stored.everydayMinute);
        // Saving closes the dialog.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void storageListsTheDirectoriesAndTheDeviceSetting() {
        // A directory in the cache serves as external storage; both the saved device and the
        // storage monitor point at it.
        File usb = new File(app.getCacheDir(), "usb");
        usb.mkdirs();
        Device device = new Device();
        device.externalStorage = true;
        device.feature = new FeatureRest();
        device.feature.externalStoragePath = usb.getPath();
        store.saveDevice(device).blockingGet();
        app.storageMonitor.setDevice(device);

        StorageDialog dialog = open(new StorageDialog(context));
        StorageDialogBinding b = (StorageDialogBinding) dialog.binding;
        ListAdapter rows = b.storageList.getAdapter();
        // The list fills asynchronously: the external row comes first, then the internal one.
        await(() -> rows.getCount() == 2);
        assertTrue(b.externalStorageSwitch.isChecked());
        assertEquals(usb.getPath(), b.externalPathText.getText().toString());
        assertEquals("External", rowText(rows, 0, R.id.storage_type));
        assertEquals("Internal", rowText(rows, 1, R.id.storage_type));
        dialog.dismiss();
    }

    private static String rowText(ListAdapter rows, int position, int id) {
        // Builds each row view afresh from the adapter.
        View row = rows.getView(position, null, null);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void checkingAnOptionSelectsIt() {
        OptionSource source = new OptionSource();
        Option speaker = new Option("1", "Speaker");
        Option headset = new Option("2", "Headset");
        source.setOptions(Arrays.asList(speaker, headset));
        source.select(speaker);
        OptionListDialog dialog = open(new OptionListDialog(context, source, app.settings));
        OptionListDialogBinding b = (OptionListDialogBinding) dialog.binding;
        assertEquals(2, b.optionGroup.getChildCount());
        // Clicking the second row selects the headset and closes the dialog.
        b.optionGroup.getChildAt(1).performClick();
        assertSame(headset, source.getSelected());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void serialConsoleConnectsSendsAndLogsTheEcho() {
        UsbManager usb = (UsbManager) app.getSystemService(Context.USB_SERVICE);
        UsbDevice device = StandInServer.serialAdapter();
        // The serial adapter is attached without permission.
        shadowOf(usb).addOrUpdateUsbDevice(device, false);
        // Both port managers open an echo port instead of real hardware.
        ExternalPortManager external = new ExternalPortManager(app, (manager, d) -> new EchoSerialPort());
        SensorPortManager sensor = new SensorPortManager(app, (manager, d) -> new EchoSerialPort());
        SerialPortDialog dialog = open(new SerialPortDialog(context, external, sensor));
        SerialPortDialogBinding b = (SerialPortDialogBinding) dialog.binding;
        // The status line shows the device path, that the port is not open, the device count and
        // the device name.
        assertEquals("External COM port: /dev/bus/usb/001/002 - not open (total: 1, name: Serial adapter)",
                b.externalStatus.getText().toString());

        // Without permission the dialog asks for it; the grant broadcast connects the port.
        // The request's mutable PendingIntent names this app, as target SDK 34 requires.
        b.externalConnectButton.performClick();
        assertFalse(external.isOpen());
        Intent grant = new Intent("com.melrizo.player.GRANT_USB").setPackage(app.getPackageName());
        // FLAG_NO_CREATE returns non-null only if the dialog already created a matching broadcast
        // intent, which proves it asked for permission.
        assertNotNull(PendingIntent.getBroadcast(app, 0, grant, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE));
        // Grants permission and then sends the grant broadcast the dialog listens for.
        shadowOf(usb).addOrUpdateUsbDevice(device, true);
        context.sendBroadcast(grant.putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
        // The port opens on a background thread.
        await(external::isOpen);
        shadowOf(Looper.getMainLooper()).idle();

        // Send is disabled while the command input is empty.
        assertFalse(b.sendButton.isEnabled());
        b.commandInput.setText("hello");
        b.sendButton.performClick();
        assertEquals("Send command successful", ShadowToast.getTextOfLatestToast());
        // After the send, the log fills with two rows.
        await(() -> b.logList.getAdapter().getCount() == 2);
        dialog.dismiss();
    }
}
