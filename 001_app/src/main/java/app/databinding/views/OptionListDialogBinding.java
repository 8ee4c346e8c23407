/*
 * Finds the option list dialog's title, radio group and close button by id. Only these three views
 * are mapped; any radio buttons inside optionGroup are reached through the group.
 */
package app.databinding.views;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;

import com.melrizo.player.R;

/**
 * The views of layout/dialog_option_list.xml (OptionListDialog), found by id.
 */
public class OptionListDialogBinding extends ViewOnlyBinding {

    private static final SparseIntArray viewsWithIds;
    static {
        viewsWithIds = new SparseIntArray();
        // Slots 0 to 2 must match the indexes cast in the private constructor.
        viewsWithIds.put(R.id.titleText, 0);
        viewsWithIds.put(R.id.optionGroup, 1);
        viewsWithIds.put(R.id.closeButton, 2);
    }

    public final TextView titleText;
    public final RadioGroup optionGroup;
    public final Button closeButton;

    public OptionListDialogBinding(DataBindingComponent bindingComponent, View root) {
        // Three slots, matching the three ids above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, null, viewsWithIds));
    }

    private OptionListDialogBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero local fields, so nothing here is observed.
        super(bindingComponent, root, 0);
        this.titleText = (TextView) bindings[0];
        this.optionGroup = (RadioGroup) bindings[1];
        this.closeButton = (Button) bindings[2];
        setRootTag(root);
    }
}
