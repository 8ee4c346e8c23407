/*
 * Lets the user choose a time-sync mode and, in host-choice mode, a host. Choices are written to
 * AppSettings and reported to HostSelectionListener. Modes map to radios: 1 is choose host, 2
 * slave only, 3 master only, and 0 or any other value is the default radio. updateModeUi rebuilds
 * the mode-specific views from settings on create and on every sync status callback between
 * onStart and onStop. Picking a different mode or a different host saves it, notifies the listener
 * and closes; the flag checkbox saves at once without closing.
 */
package app.dialog;

import app.sync.SyncListener;
import app.sync.SyncManager;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import androidx.appcompat.widget.AppCompatRadioButton;

import com.melrizo.player.App;
import com.melrizo.player.util.AddressFormatter;
import com.melrizo.player.util.LaunchHelper;
import com.melrizo.player.util.TextBinder;
import com.melrizo.player.util.synctime.client.Host;

import app.databinding.views.SyncModeDialogBinding;

import app.resource.ResIds;
import app.resource.ResString;
import app.resource.AppIdResources;

import app.settings.AppSettings;

import java.util.List;

public class SyncModeDialog extends BaseDialog
        implements SyncListener {

    public interface HostSelectionListener {
        void onModeSelected(int newMode);

        void onHostChosen(Host host);
    }

    private final HostSelectionListener listener;
    private final SyncManager syncManager;
    private final AppSettings settings;
    /**
     * Maps the generated view id of each host button to its Host. clearViews empties it along with
     * the buttons.
     */
    private final SparseArray hostIds;

    /**
     * The mode last read from settings. onModeChanged compares against it so that a re-check of
     * the same mode does nothing.
     */
    private int mode;
    /**
     * Set by showHosts and reset by updateModeUi. onHostSelected compares a picked host against it
     * by address.
     */
    private Host connectedHost;

    public SyncModeDialog(Context context, HostSelectionListener listener, AppSettings settings) {
        super(context);
        hostIds = new SparseArray<>();
        this.settings = settings;
        this.listener = listener;
        syncManager = App.getInstance().syncManager;
    }

    @Override
    protected int getLayoutId() {
        return AppIdResources.dialog_sync_mode;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getWindow() != null) {
            // 80% of the screen width, with the height wrapping the content.
            getWindow().setLayout((int) (LaunchHelper.getScreenWidth() * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        TextBinder.bind(((SyncModeDialogBinding) binding).titleText, settings.getFontPath());
        ((SyncModeDialogBinding) binding).modeGroup.setOnCheckedChangeListener(this::onModeChanged);
        ((SyncModeDialogBinding) binding).hostGroup.setOnCheckedChangeListener(this::onHostSelected);
        ((SyncModeDialogBinding) binding).flagCheckBox.setOnCheckedChangeListener(this::onFlagToggled);
        ((SyncModeDialogBinding) binding).closeButton.setOnClickListener(this::onCloseClick);
        updateModeUi();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Status callbacks arrive only between onStart and onStop.
        syncManager.addListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        syncManager.removeListener(this);
    }

    @Override
    public void onSyncStarted() {

    }

    @Override
    public void onSyncStatusChanged(int index, int totalHostCount) {
        // Both counts are unused; any status change rebuilds the whole mode view.
        updateModeUi();
    }

    private void showHosts() {
        // The checkbox appears only in host-choice mode. setChecked may call onFlagToggled, which
        // only writes back the value just read.
        boolean withNegotiation = settings.isSyncFlagEnabled();
        ((SyncModeDialogBinding) binding).flagCheckBox.setVisibility(View.VISIBLE);
        ((SyncModeDialogBinding) binding).flagCheckBox.setChecked(withNegotiation);

        List hosts = syncManager.getHosts();
        // Set before the buttons are added. If adding the pre-checked button reports a check,
        // onHostSelected sees the same address and does nothing.
        connectedHost = syncManager.getConnectedHost();

        // With no hosts, the group stays empty but the checkbox is still shown.
        if (hosts == null || hosts.isEmpty()) {
            return;
        }

        String address, title;
        int hostId;
        for (Object host : hosts) {
            address = ((Host) host).address.getHostAddress();
            hostId = View.generateViewId();
            hostIds.append(hostId, host);
            AppCompatRadioButton button = new AppCompatRadioButton(getContext());
            button.setId(hostId);
            title = AddressFormatter.format(address);
            // Matched by address text, and the matching button gets " (connected)" appended to its
            // formatted title.
            if (address != null
                    && connectedHost != null
                    && address.equals(connectedHost.address.getHostAddress())) {
                button.setChecked(true);
                title += " (connected)";
            }
            button.setText(title);
            ((SyncModeDialogBinding) binding).hostGroup.addView(button, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    private void showConnectedHost() {
        // The default radio's label gets, in parentheses, either the connected host's formatted
        // address or the no-host string.
        String title = getContext().getString(ResString.sync_default_mode);
        Host host = syncManager.getConnectedHost();
        String address;
        if (host == null) {
            address = getContext().getString(ResString.sync_no_host);
            title += " (" + address + ")";
        } else {
            address = host.address.getHostAddress();
            title += " (" + AddressFormatter.format(address) + ")";
        }
        ((SyncModeDialogBinding) binding).defaultModeRadio.setText(title);
    }

    private void showAddresses() {
        List addresses = syncManager.getAddresses();
        // With no addresses, the text stays hidden because clearViews hid it.
        if (addresses == null || addresses.isEmpty()) {
            return;
        }
        StringBuilder builder = new StringBuilder();
        for (String address : (List<String>) addresses) {
            // ", " goes before every address except the first, so three addresses give "a, b, c"
            // in formatted form.
            if (builder.length() > 0) {
                builder.append(", ");
                builder.append(AddressFormatter.format(address));
            } else {
                builder.append(AddressFormatter.format(address));
            }
        }
        ((SyncModeDialogBinding) binding).addressesText.setVisibility(View.VISIBLE);
        ((SyncModeDialogBinding) binding).addressesText.setText(builder);
    }

    private void updateModeUi() {
        // Clears first, so repeated calls never stack host buttons or leave old text.
        clearViews();
        // mode is read before a radio is checked, so for stored values 1 to 3, and for 0, the
        // check reported to onModeChanged maps to the same number and changes nothing.
        mode = settings.getSyncMode();
        // Only showHosts sets this again, so outside host-choice mode no host counts as connected.
        connectedHost = null;
        switch (mode) {
            default:
                ((SyncModeDialogBinding) binding).defaultModeRadio.setChecked(true);
                ((SyncModeDialogBinding) binding).defaultModeRadio.requestFocus();
                showConnectedHost();
                break;
            case 1:
                ((SyncModeDialogBinding) binding).chooseHostRadio.setChecked(true);
                ((SyncModeDialogBinding) binding).chooseHostRadio.requestFocus();
                showHosts();
                break;
            case 2:
                ((SyncModeDialogBinding) binding).slaveOnlyRadio.setChecked(true);
                ((SyncModeDialogBinding) binding).slaveOnlyRadio.requestFocus();
                showAddresses();
                break;
            case 3:
                ((SyncModeDialogBinding) binding).masterOnlyRadio.setChecked(true);
                ((SyncModeDialogBinding) binding).masterOnlyRadio.requestFocus();
                break;
        }
    }

    private void clearViews() {
        hostIds.clear();
        ((SyncModeDialogBinding) binding).hostGroup.removeAllViews();
        ((SyncModeDialogBinding) binding).addressesText.setVisibility(View.GONE);
        ((SyncModeDialogBinding) binding).addressesText.setText("");
        ((SyncModeDialogBinding) binding).flagCheckBox.setVisibility(View.GONE);
    }

    private void onModeChanged(RadioGroup group, int id) {
        // Any id other than the three named radios, including the default radio, maps to 0.
        int newMode = 0;
        if (id == ResIds.choose_host_radio) {
            newMode = 1;
        } else if (id == ResIds.slave_only_radio) {
            newMode = 2;
        } else if (id == ResIds.master_only_radio) {
            newMode = 3;
        }
        // An equal mode means a re-check of the current mode; only a real change saves, notifies
        // and closes.
        if (mode != newMode) {
            mode = newMode;
            settings.setSyncMode(mode);
            listener.onModeSelected(mode);
            dismiss();
        }
    }

    private void onHostSelected(RadioGroup group, int selectedId) {
        // An id with no entry, such as the -1 a cleared group reports, yields null and is ignored.
        Host selectedHost = (Host) hostIds.get(selectedId);
        if (selectedHost != null && selectedHost.address.getHostAddress() != null) {
            // A host counts as different when none is connected or its address text differs from
            // the connected one.
            boolean selectedDifferent = connectedHost == null
                    || !selectedHost.address.getHostAddress().equals(connectedHost.address.getHostAddress());

            if (selectedDifferent) {
                connectedHost = selectedHost;
                // Only the address text is stored; the listener gets the full Host.
                settings.setSyncHostAddress(selectedHost.address.getHostAddress());
                listener.onHostChosen(selectedHost);
                dismiss();
            }
        }
    }

    private void onFlagToggled(CompoundButton btn, boolean toggled) {
        // Saved at once; unlike the mode and host choices, this does not close the dialog.
        settings.setSyncFlagEnabled(toggled);
    }

    private void onCloseClick(View button) {
        dismiss();
    }
}
