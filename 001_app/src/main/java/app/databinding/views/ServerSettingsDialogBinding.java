/*
 * Finds the server settings dialog's views by id. These are a primary radio group with two mode
 * options and a custom server option, a container with a URL input and a save button, and a text
 * view for advanced options. There is also a secondary radio group with three options and a cancel
 * button. The fourteen views are cast once in the constructor. No variables or observables exist,
 * so state and listeners are handled by whoever holds the binding.
 */
package app.databinding.views;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;

import com.melrizo.player.R;

/**
 * The views of layout/dialog_server_settings.xml (ServerSettingsDialog), found by id.
 */
public class ServerSettingsDialogBinding extends ViewOnlyBinding {

    private static final SparseIntArray viewsWithIds;
    static {
        viewsWithIds = new SparseIntArray();
        viewsWithIds.put(R.id.content, 0);
        // The primary group and its three options take slots 1 to 4; the URL container, input and
        // button take 5 to 7.
        viewsWithIds.put(R.id.primaryModeGroup, 1);
        viewsWithIds.put(R.id.mode0Option, 2);
        viewsWithIds.put(R.id.mode2Option, 3);
        viewsWithIds.put(R.id.customServerOption, 4);
        viewsWithIds.put(R.id.serverUrlContainer, 5);
        viewsWithIds.put(R.id.serverUrlInput, 6);
        // The view with id saveUrlButton fills the saveButton field.
        viewsWithIds.put(R.id.saveUrlButton, 7);
        viewsWithIds.put(R.id.advancedOptions, 8);
        // The secondary group and its options take slots 9 to 12. The secondaryModeStart id fills
        // the mode1Option field.
        viewsWithIds.put(R.id.secondaryModeGroup, 9);
        viewsWithIds.put(R.id.mode4Option, 10);
        viewsWithIds.put(R.id.mode3Option, 11);
        viewsWithIds.put(R.id.secondaryModeStart, 12);
        viewsWithIds.put(R.id.cancelButton, 13);
    }

    public final LinearLayout content;
    public final RadioGroup primaryModeGroup;
    public final RadioButton mode0Option;
    public final RadioButton mode2Option;
    public final RadioButton customServerOption;
    public final LinearLayout serverUrlContainer;
    public final EditText serverUrlInput;
    public final Button saveButton;
    /**
     * advancedOptions is a TextView, and the secondary group is a separate view in slot 9.
     */
    public final TextView advancedOptions;
    public final RadioGroup secondaryModeGroup;
    public final RadioButton mode4Option;
    public final RadioButton mode3Option;
    public final RadioButton mode1Option;
    public final Button cancelButton;

    public ServerSettingsDialogBinding(DataBindingComponent bindingComponent, View root) {
        // Fourteen slots, 0 to 13, one per id.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 14, null, viewsWithIds));
    }

    private ServerSettingsDialogBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        this.content = (LinearLayout) bindings[0];
        this.primaryModeGroup = (RadioGroup) bindings[1];
        this.mode0Option = (RadioButton) bindings[2];
        this.mode2Option = (RadioButton) bindings[3];
        this.customServerOption = (RadioButton) bindings[4];
        this.serverUrlContainer = (LinearLayout) bindings[5];
        this.serverUrlInput = (EditText) bindings[6];
        this.saveButton = (Button) bindings[7];
        this.advancedOptions = (TextView) bindings[8];
        this.secondaryModeGroup = (RadioGroup) bindings[9];
        this.mode4Option = (RadioButton) bindings[10];
        this.mode3Option = (RadioButton) bindings[11];
        // Slot 12, from id secondaryModeStart, is cast to RadioButton, so the layout's view under
        // that id must be one.
        this.mode1Option = (RadioButton) bindings[12];
        this.cancelButton = (Button) bindings[13];
        setRootTag(root);
    }
}
