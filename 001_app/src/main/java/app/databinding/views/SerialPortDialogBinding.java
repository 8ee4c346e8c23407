/*
 * Finds the serial port dialog's views by id. There are two sections, one for a sensor and one for
 * an external port, each with a status line and a connect button. Then come spinners for port
 * type, encoding and line ending, a command field with a send button, a log list and a close
 * button. All fourteen views are cast into final fields in the constructor. Nothing is observed,
 * so any text, adapters or listeners are set elsewhere.
 */
package app.databinding.views;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.databinding.DataBindingComponent;

import com.melrizo.player.R;

/**
 * The views of layout/dialog_serial_port.xml (SerialPortDialog), found by id.
 */
public class SerialPortDialogBinding extends ViewOnlyBinding {

    private static final SparseIntArray viewsWithIds;
    static {
        viewsWithIds = new SparseIntArray();
        viewsWithIds.put(R.id.content, 0);
        // The sensor section's views take slots 1 to 3 and the external section's take 4 to 6,
        // each section's container first.
        viewsWithIds.put(R.id.sensorSection, 1);
        viewsWithIds.put(R.id.sensorStatus, 2);
        viewsWithIds.put(R.id.sensorConnectButton, 3);
        viewsWithIds.put(R.id.externalSection, 4);
        viewsWithIds.put(R.id.externalStatus, 5);
        viewsWithIds.put(R.id.externalConnectButton, 6);
        // portTypeSpinner is cast to AppCompatSpinner, while the other two spinners are plain
        // Spinner. The layout must use a matching class under each id.
        viewsWithIds.put(R.id.portTypeSpinner, 7);
        viewsWithIds.put(R.id.encodingSpinner, 8);
        viewsWithIds.put(R.id.lineEndingSpinner, 9);
        viewsWithIds.put(R.id.commandInput, 10);
        viewsWithIds.put(R.id.sendButton, 11);
        // logList is a plain ListView; this binding sets no adapter on it.
        viewsWithIds.put(R.id.logList, 12);
        viewsWithIds.put(R.id.closeButton, 13);
    }

    public final LinearLayout content;
    public final LinearLayout sensorSection;
    public final TextView sensorStatus;
    public final Button sensorConnectButton;
    public final LinearLayout externalSection;
    public final TextView externalStatus;
    public final Button externalConnectButton;
    public final AppCompatSpinner portTypeSpinner;
    public final Spinner encodingSpinner;
    public final Spinner lineEndingSpinner;
    public final EditText commandInput;
    public final Button sendButton;
    public final ListView logList;
    public final Button closeButton;

    public SerialPortDialogBinding(DataBindingComponent bindingComponent, View root) {
        // Fourteen slots, since the highest slot number used above is 13.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 14, null, viewsWithIds));
    }

    private SerialPortDialogBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero local fields, so nothing is registered for change tracking.
        super(bindingComponent, root, 0);
        this.content = (LinearLayout) bindings[0];
        this.sensorSection = (LinearLayout) bindings[1];
        this.sensorStatus = (TextView) bindings[2];
        this.sensorConnectButton = (Button) bindings[3];
        this.externalSection = (LinearLayout) bindings[4];
        this.externalStatus = (TextView) bindings[5];
        this.externalConnectButton = (Button) bindings[6];
        this.portTypeSpinner = (AppCompatSpinner) bindings[7];
        this.encodingSpinner = (Spinner) bindings[8];
        this.lineEndingSpinner = (Spinner) bindings[9];
        this.commandInput = (EditText) bindings[10];
        this.sendButton = (Button) bindings[11];
        this.logList = (ListView) bindings[12];
        this.closeButton = (Button) bindings[13];
        // Called after every field is set, tying this binding to root.
        setRootTag(root);
    }
}
