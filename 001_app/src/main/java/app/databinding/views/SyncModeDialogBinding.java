/*
 * Gives the sync mode dialog typed, final references to its ten views: the title, a mode radio
 * group with its four choices, a flag check box, a host radio group, an address text and a close
 * button. The public constructor has mapBindings collect the views listed in viewsWithIds into a
 * ten-slot array. The private constructor casts each slot into its field and then tags the root.
 * Choosing a mode and reading the boxes is left to the dialog that owns the binding.
 */
package app.databinding.views;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;

import com.melrizo.player.R;

/**
 * The views of layout/dialog_sync_mode.xml (SyncModeDialog), found by id.
 */
public class SyncModeDialogBinding extends ViewOnlyBinding {

    /**
     * Each id's value is its slot in the bindings array. The ten slots, 0 to 9, must match the
     * size passed to mapBindings and the order of the casts in the private constructor.
     */
    private static final SparseIntArray viewsWithIds;
    static {
        viewsWithIds = new SparseIntArray();
        viewsWithIds.put(R.id.title_text, 0);
        viewsWithIds.put(R.id.mode_group, 1);
        viewsWithIds.put(R.id.default_mode_radio, 2);
        viewsWithIds.put(R.id.choose_host_radio, 3);
        viewsWithIds.put(R.id.slave_only_radio, 4);
        viewsWithIds.put(R.id.master_only_radio, 5);
        viewsWithIds.put(R.id.flag_check_box, 6);
        viewsWithIds.put(R.id.host_group, 7);
        viewsWithIds.put(R.id.addresses_text, 8);
        viewsWithIds.put(R.id.close_button, 9);
    }

    public final TextView titleText;
    public final RadioGroup modeGroup;
    public final RadioButton defaultModeRadio;
    public final RadioButton chooseHostRadio;
    public final RadioButton slaveOnlyRadio;
    public final RadioButton masterOnlyRadio;
    public final CheckBox flagCheckBox;
    public final RadioGroup hostGroup;
    public final TextView addressesText;
    public final Button closeButton;

    public SyncModeDialogBinding(DataBindingComponent bindingComponent, View root) {
        // The 10 is the array length, one slot per entry in viewsWithIds. A smaller number would
        // leave the higher slots out of range.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, null, viewsWithIds));
    }

    private SyncModeDialogBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A count of 0 means no observed fields, because the layout binds no expressions.
        super(bindingComponent, root, 0);
        this.titleText = (TextView) bindings[0];
        this.modeGroup = (RadioGroup) bindings[1];
        this.defaultModeRadio = (RadioButton) bindings[2];
        this.chooseHostRadio = (RadioButton) bindings[3];
        this.slaveOnlyRadio = (RadioButton) bindings[4];
        this.masterOnlyRadio = (RadioButton) bindings[5];
        this.flagCheckBox = (CheckBox) bindings[6];
        this.hostGroup = (RadioGroup) bindings[7];
        this.addressesText = (TextView) bindings[8];
        this.closeButton = (Button) bindings[9];
        // Tags the root with this binding so that it can be looked up again from the view.
        setRootTag(root);
    }
}
