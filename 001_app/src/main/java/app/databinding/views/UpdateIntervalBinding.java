/*
 * Gives the update interval dialog typed references to its title, value input and its preset and
 * custom buttons. The public constructor has mapBindings fill a four-slot array with the views
 * listed in viewsWithIds. The private constructor casts the slots into the final fields and tags
 * the root. There are no bound expressions, so the fields never change.
 */
package app.databinding.views;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;

import com.melrizo.player.R;

/**
 * The views of layout/dialog_update_interval.xml (UpdateIntervalDialog), found by id.
 */
public class UpdateIntervalBinding extends ViewOnlyBinding {

    /**
     * Each id's value is its slot from 0 to 3, in the same order as the casts in the private
     * constructor.
     */
    private static final SparseIntArray viewsWithIds;
    static {
        viewsWithIds = new SparseIntArray();
        viewsWithIds.put(R.id.titleView, 0);
        viewsWithIds.put(R.id.valueInput, 1);
        viewsWithIds.put(R.id.presetButton, 2);
        viewsWithIds.put(R.id.customButton, 3);
    }

    public final TextView titleView;
    public final EditText valueInput;
    public final Button presetButton;
    public final Button customButton;

    public UpdateIntervalBinding(DataBindingComponent bindingComponent, View root) {
        // 4 is the slot count. It must match the number of ids mapped, or a cast reads the wrong
        // or a missing slot.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, null, viewsWithIds));
    }

    private UpdateIntervalBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        this.titleView = (TextView) bindings[0];
        this.valueInput = (EditText) bindings[1];
        this.presetButton = (Button) bindings[2];
        this.customButton = (Button) bindings[3];
        setRootTag(root);
    }
}
