/*
 * Console dialog for two USB serial ports, the sensor port and the external port. It shows a
 * status section for each port that is present, with a connect button that first makes sure USB
 * permission is held. It also has a command box whose text is sent to the port picked in the
 * port-type spinner, with a chosen encoding and line ending. A log list shows sent and received
 * lines, packets and triggered rules, newest first. onStart registers the permission receiver and
 * subscribes to both port managers, and onStop undoes all three. Port state callbacks run
 * refreshAll, which redraws status, resets the port-type choice and re-evaluates the send button.
 */
package app.dialog;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatSpinner;

import com.melrizo.player.App;
import com.melrizo.player.util.ExternalPortManager;
import com.melrizo.player.util.LaunchHelper;
import com.melrizo.player.util.TextBinder;
import com.melrizo.player.vo.TriggerRule;

import app.databinding.views.SerialPortDialogBinding;
import app.resource.AppIdResources;
import app.resource.ResIds;
import app.resource.StringArrayIds;

import serial.PortInfo;
import serial.Packet;
import serial.UsbDevices;
import sensor.SensorPortManager;

import java.util.ArrayList;
import java.util.List;

public class SerialPortDialog extends BaseDialog implements View.OnFocusChangeListener,
        ExternalPortManager.Listener,
        SensorPortManager.Listener {
    /**
     * Action of the permission broadcast; the PendingIntent in requestUsbPermission and the
     * receiver's IntentFilter both use it, so they match only while it is shared.
     */
    private final String grantUsbAction = "com.melrizo.player.GRANT_USB";
    /**
     * Keys stored in pendingPortType so the receiver knows which port asked for permission.
     */
    private final String sensorKey = "sensor";
    private final String externalKey = "external";
    // Connects the port that asked for USB permission once the user grants it.
    private final BroadcastReceiver permissionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing EXTRA_PERMISSION_GRANTED reads as false, so a denial or a malformed
            // broadcast connects nothing.
            if (grantUsbAction.equals(intent.getAction()) && intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                if (sensorKey.equals(pendingPortType)) {
                    sensorPort.connect();
                } else if (externalKey.equals(pendingPortType)) {
                    externalPort.connect();
                }
            }
        }
    };
    private final ExternalPortManager externalPort;
    private final SensorPortManager sensorPort;
    /**
     * Set only when a permission request is made; a later request overwrites it, so the receiver
     * connects the port of the most recent request.
     */
    private String pendingPortType;
    /**
     * Position of the port-type spinner: 0 means the sensor port, any other value the external
     * port.
     */
    private int portType;
    private LogAdapter logAdapter;

    public SerialPortDialog(Context context, ExternalPortManager externalPort, SensorPortManager sensorPort) {
        super(context);
        this.externalPort = externalPort;
        this.sensorPort = sensorPort;
    }

    /**
     * One log row. type 0 is shown in the message column, type 1 in the event column, and any
     * other type leaves both blank.
     */
    private static class LogEntry {
        final int type;
        final String label;
        final String message;

        /**
         * Joins label and message, e.g. label "door" and message "open" give "door: open", an
         * empty label gives "open", and an empty message gives "door: ".
         */
        public String getDisplayText() {
            String prefix = TextUtils.isEmpty(label) ? "" : label + ": ";
            return TextUtils.isEmpty(message) ? prefix : prefix + message;
        }

        private LogEntry(int type, String label, String message) {
            this.type = type;
            this.label = label;
            this.message = message;
        }
    }

    /**
     * Backs the log list; entries are only ever added, never removed, so the log grows for as long
     * as the dialog lives.
     */
    private class LogAdapter extends BaseAdapter {
        private final List entries = new ArrayList();

        /**
         * Inserting at index 0 puts the newest entry at the top; notifyDataSetChanged makes the
         * list redraw with it.
         */
        public void addEntry(LogEntry entry) {
            entries.add(0, entry);
            notifyDataSetChanged();
        }

        @Override
        public LogEntry getItem(int position) {
            return (LogEntry) entries.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getCount() {
            return entries.size();
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                view = getLayoutInflater().inflate(AppIdResources.itemSerialLog, parent, false);
            }
            LogEntry item = getItem(position);
            String text = item.getDisplayText();
            if (item.type == 0) {
                ((TextView) view.findViewById(ResIds.logMessageText)).setText(text);
                ((TextView) view.findViewById(ResIds.logEventText)).setText("");
            } else if (item.type == 1) {
                ((TextView) view.findViewById(ResIds.logEventText)).setText(text);
                ((TextView) view.findViewById(ResIds.logMessageText)).setText("");
            } else {
                ((TextView) view.findViewById(ResIds.logMessageText)).setText("");
                ((TextView) view.findViewById(ResIds.logEventText)).setText("");
            }
            return view;
        }
    }

    private UsbDevice findUsbDevice() {
        return UsbDevices.find((UsbManager) getContext().getSystemService(Context.USB_SERVICE));
    }

    private void setupCloseButton() {
        ((SerialPortDialogBinding) binding).closeButton.setOnClickListener(this::onCloseClicked);
        ((SerialPortDialogBinding) binding).closeButton.requestFocus();
    }

    private void setupInputWatcher() {
        ((SerialPortDialogBinding) binding).commandInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Re-evaluates the send button after every edit, so it enables as soon as text
                // appears and disables when the box is emptied.
                updateSendButton();
            }
        });
    }

    private void setupEncodingSpinner() {
        Spinner spinner = ((SerialPortDialogBinding) binding).encodingSpinner;
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getContext(), StringArrayIds.encodingOptions, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
    }

    private void setupLineEndingSpinner() {
        Spinner spinner = ((SerialPortDialogBinding) binding).lineEndingSpinner;
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getContext(), StringArrayIds.lineEndingOptions, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
    }

    private void setupPortButtons() {
        ((SerialPortDialogBinding) binding).sensorConnectButton.setOnClickListener(this::onSensorConnectClicked);
        ((SerialPortDialogBinding) binding).externalConnectButton.setOnClickListener(this::onExternalConnectClicked);
    }

    private void setupSendButton() {
        ((SerialPortDialogBinding) binding).sendButton.setOnClickListener(this::onSendClicked);
    }

    private void setupPortTypeSpinner() {
        AppCompatSpinner spinner = ((SerialPortDialogBinding) binding).portTypeSpinner;
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getContext(), StringArrayIds.portTypeOptions, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stores the picked position so that onSendClicked and updateSendButton target the
                // same port.
                portType = position;
                updateSendButton();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void setupLogList() {
        logAdapter = new LogAdapter();
        ((SerialPortDialogBinding) binding).logList.setAdapter(logAdapter);
    }

    private void onCloseClicked(View v) {
        dismiss();
    }

    private void onSensorConnectClicked(View v) {
        // With no USB device found nothing happens; without permission the connect waits for the
        // receiver, and with permission it connects at once.
        UsbDevice device = findUsbDevice();
        if (device != null && requestUsbPermission(device, sensorKey)) {
            sensorPort.connect();
        }
    }

    private void onExternalConnectClicked(View v) {
        // Same flow as the sensor button, but tagged with externalKey so the receiver connects the
        // external port.
        UsbDevice device = findUsbDevice();
        if (device != null && requestUsbPermission(device, externalKey)) {
            externalPort.connect();
        }
    }

    private void onSendClicked(View v) {
        String inputText = getInputText();
        // Covers both an empty box and the null that getInputText returns when there is no
        // Editable.
        if (TextUtils.isEmpty(inputText)) {
            return;
        }
        // Sends only if the chosen port is open; a closed port produces no toast and no error. The
        // sensor port uses send and the external port uses sendCommand, both with the spinner's
        // encoding and line ending.
        if (portType == 0) {
            if (sensorPort.isOpen()) {
                boolean success = sensorPort.send(inputText, getEncoding(), getLineEnding(), true);
                Toast.makeText(getContext(), success ? "Send command successful" : "Send command failed", Toast.LENGTH_SHORT).show();
            }
        } else if (externalPort.isOpen()) {
            boolean success = externalPort.sendCommand(inputText, getEncoding(), getLineEnding(), true);
            Toast.makeText(getContext(), success ? "Send command successful" : "Send command failed", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The button is enabled only when there is text and the port selected by portType is open,
     * e.g. portType 1 with the external port closed stays disabled even with text typed.
     */
    private void updateSendButton() {
        String inputText = getInputText();
        boolean isOpen = false;
        if (portType == 0) {
            if (sensorPort.isOpen()) isOpen = true;
        } else {
            if (externalPort.isOpen()) isOpen = true;
        }
        ((SerialPortDialogBinding) binding).sendButton.setEnabled((!TextUtils.isEmpty(inputText)) && isOpen);
    }

    private void selectDefaultPortType() {
        // Prefers the external port whenever it is open; because refreshAll runs this on every
        // state change, it overrides whatever the user had picked.
        if (externalPort.isOpen()) {
            portType = 1;
        } else {
            portType = 0;
        }
        ((SerialPortDialogBinding) binding).portTypeSpinner.setSelection(portType);
    }

    /**
     * Status is drawn first, then portType is set, and only then is the send button evaluated,
     * since updateSendButton reads portType.
     */
    private void refreshAll() {
        updatePortStatus();
        selectDefaultPortType();
        updateSendButton();
    }

    // Returns true if permission is already granted; otherwise requests it and lets the receiver connect later.
    private boolean requestUsbPermission(UsbDevice device, String portTypeKey) {
        UsbManager manager = (UsbManager) getContext().getSystemService(Context.USB_SERVICE);
        if (!manager.hasPermission(device)) {
            // Remembered so the receiver can connect the right port once the user answers the
            // system prompt.
            pendingPortType = portTypeKey;
            // The USB permission PendingIntent must be mutable so the system can add
            // EXTRA_PERMISSION_GRANTED and the device to it; from target SDK 34 a mutable one
            // needs an explicit intent, so it names this app's package.
            int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_MUTABLE : 0;
            Intent permissionIntent = new Intent(grantUsbAction).setPackage(getContext().getPackageName());
            PendingIntent pendingIntent = PendingIntent.getBroadcast(getContext(), 0, permissionIntent, flags);
            manager.requestPermission(device, pendingIntent);
            return false;
        }
        return true;
    }

    private String getInputText() {
        Editable editable = ((SerialPortDialogBinding) binding).commandInput.getText();
        // Returns null rather than an empty string when the field holds no Editable; callers check
        // with TextUtils.isEmpty, which treats both alike.
        return editable != null ? editable.toString() : null;
    }

    public String getEncoding() {
        // Position 0 gives "ascii" and every other position, including -1 when nothing is
        // selected, gives "hex".
        return ((SerialPortDialogBinding) binding).encodingSpinner.getSelectedItemPosition() == 0 ? "ascii" : "hex";
    }

    public String getLineEnding() {
        // Position 0 gives CR LF, 1 gives CR, 2 gives LF, and any other position, including -1,
        // gives null.
        int index = ((SerialPortDialogBinding) binding).lineEndingSpinner.getSelectedItemPosition();
        if (index == 0) {
            return "\r\n";
        }
        if (index == 1) {
            return "\r";
        }
        if (index == 2) {
            return "\n";
        }
        return null;
    }

    /**
     * Creates the adapters and listeners that refreshAll and the port callbacks rely on, so
     * onCreate runs it before refreshAll.
     */
    public void setupViews() {
        setupPortButtons();
        setupInputWatcher();
        setupEncodingSpinner();
        setupLineEndingSpinner();
        setupPortTypeSpinner();
        setupSendButton();
        setupLogList();
        setupCloseButton();
    }

    @Override
    public void onPacketReceived(Packet packet) {
        if (logAdapter != null) {
            // Incoming packets go to the event column with no label, so the row shows just the
            // packet data.
            LogEntry entry = new LogEntry(1, "", packet.data);
            logAdapter.addEntry(entry);
        }
    }

    @Override
    public void onLineSent(String line) {
        if (logAdapter != null) {
            // Sent and received lines both use type 0, so they share the message column and cannot
            // be told apart in the log.
            LogEntry entry = new LogEntry(0, "", line);
            logAdapter.addEntry(entry);
        }
    }

    @Override
    public void onExternalStateChanged(boolean active) {
        refreshAll();
    }

    @Override
    public void onLineReceived(String line) {
        if (logAdapter != null) {
            LogEntry entry = new LogEntry(0, "", line);
            logAdapter.addEntry(entry);
        }
    }

    @Override
    public void onSensorStateChanged(boolean active) {
        refreshAll();
    }

    @Override
    public void onRuleTriggered(String event, TriggerRule rule) {
        if (logAdapter != null) {
            // A triggered rule is shown in the event column as "ruleEvent: event"; a null rule
            // leaves the label empty, so only the event is shown.
            LogEntry entry = new LogEntry(1, rule != null ? rule.event : "", event);
            logAdapter.addEntry(entry);
        }
    }

    @Override
    protected int getLayoutId() {
        return AppIdResources.dialogSerialPort;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sizes the window to 80% of screen width and 90% of screen height, e.g. a 1920x1080
        // screen gives 1536x972, with the fractions truncated by the int cast.
        getWindow().setLayout((int) (LaunchHelper.getScreenWidth() * 0.8), (int) (LaunchHelper.getScreenHeight() * 0.9));
        String fontPath = App.getInstance().settings.getFontPath();
        TextBinder.bind(((SerialPortDialogBinding) binding).content, fontPath);
        setupViews();
        refreshAll();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Hides the soft keyboard for a view once it loses focus.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            LaunchHelper.hideKeyboard(v);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration here is paired with unregisterReceiver in onStop. Unregistering a receiver
        // that was never registered throws IllegalArgumentException.
        // The flags form exists from API 26.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Registered with RECEIVER_EXPORTED because the grant broadcast is sent through the
            // system's USB permission flow.
            getContext().registerReceiver(permissionReceiver, new IntentFilter(grantUsbAction), Context.RECEIVER_EXPORTED);
        } else {
            getContext().registerReceiver(permissionReceiver, new IntentFilter(grantUsbAction));
        }
        // Subscribing here means state changes reach refreshAll only while the dialog is started;
        // onStop removes both subscriptions.
        externalPort.addListener(this);
        sensorPort.addListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        externalPort.removeListener(this);
        sensorPort.removeListener(this);
        // Must stay paired with the registration in onStart; unregistering a receiver that was not
        // registered throws.
        getContext().unregisterReceiver(permissionReceiver);
    }

    /**
     * Each present port gets a visible section and one status line, e.g. "Sensor port: P - not
     * open (total: 3, index: 1, name: N)". An index of -1 or below and a null name are left out,
     * and a null PortInfo drops the parenthesised part entirely. An absent port's section is
     * hidden.
     */
    public void updatePortStatus() {
        String portName;
        String statusText;
        PortInfo info;
        boolean skipSensor = false;
        if (externalPort.isPresent()) {
            ((SerialPortDialogBinding) binding).externalSection.setVisibility(View.VISIBLE);
            portName = externalPort.getPortName();
            info = externalPort.getPortInfo();
            boolean isOpen = externalPort.isOpen();
            ((SerialPortDialogBinding) binding).externalConnectButton.setVisibility(isOpen ? View.GONE : View.VISIBLE);
            if (!isOpen) {
                ((SerialPortDialogBinding) binding).externalConnectButton.requestFocus();
                // A present but closed external port takes focus, and skipSensor stops the sensor
                // button from taking it afterwards, so the external connect button wins when both
                // are closed.
                skipSensor = true;
            }
            StringBuilder status = new StringBuilder("External COM port: ");
            status.append(portName != null ? portName + " - " : "");
            status.append(isOpen ? "opened" : "not open");
            statusText = status.toString();
            if (info != null) {
                statusText = statusText + " (total: " + info.total;
                if (info.index > -1) {
                    statusText = statusText + ", index: " + info.index;
                }
                if (info.name != null) {
                    statusText = statusText + ", name: " + info.name;
                }
                statusText = statusText + ")";
            }
            ((SerialPortDialogBinding) binding).externalStatus.setText(statusText);
        } else {
            ((SerialPortDialogBinding) binding).externalSection.setVisibility(View.GONE);
        }
        if (sensorPort.isPresent()) {
            ((SerialPortDialogBinding) binding).sensorSection.setVisibility(View.VISIBLE);
            portName = sensorPort.getPortName();
            info = sensorPort.getPortInfo();
            boolean isOpen = sensorPort.isOpen();
            ((SerialPortDialogBinding) binding).sensorConnectButton.setVisibility(isOpen ? View.GONE : View.VISIBLE);
            // The sensor connect button takes focus only if the external port did not already
            // claim it and the sensor port is closed.
            if (!skipSensor && !isOpen) {
                ((SerialPortDialogBinding) binding).sensorConnectButton.requestFocus();
            }
            StringBuilder status = new StringBuilder("Sensor port: ");
            status.append(portName != null ? portName + " - " : "");
            status.append(isOpen ? "opened" : "not open");
            statusText = status.toString();
            if (info != null) {
                statusText = statusText + " (total: " + info.total;
                if (info.index > -1) {
                    statusText = statusText + ", index: " + info.index;
                }
                if (info.name != null) {
                    statusText = statusText + ", name: " + info.name;
                }
                statusText = statusText + ")";
            }
            ((SerialPortDialogBinding) binding).sensorStatus.setText(statusText);
        } else {
            ((SerialPortDialogBinding) binding).sensorSection.setVisibility(View.GONE);
        }
    }
}
