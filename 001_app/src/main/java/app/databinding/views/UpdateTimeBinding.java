/*
 * Gives the update time dialog typed references to its title, its time picker and its save button.
 * The public constructor collects these three views by id into an array. The private constructor
 * casts each slot into its field and tags the root. Nothing is bound to data.
 */
package app.databinding.views;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.databinding.DataBindingComponent;

import com.melrizo.player.R;

/**
 * The views of layout/dialog_update_time.xml (UpdateTimeDialog), found by id.
 */
public class UpdateTimeBinding extends ViewOnlyBinding {

    /**
     * The ids map to slots 0 to 2, the order that the casts in the private constructor rely on.
     */
    private static final SparseIntArray viewsWithIds;
    static {
        viewsWithIds = new SparseIntArray();
        viewsWithIds.put(R.id.titleView, 0);
        viewsWithIds.put(R.id.timePicker, 1);
        viewsWithIds.put(R.id.saveButton, 2);
    }

    public final TextView titleView;
    public final TimePicker timePicker;
    public final Button saveButton;

    public UpdateTimeBinding(DataBindingComponent bindingComponent, View root) {
        // The array size 3 matches the three mapped ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, null, viewsWithIds));
    }

    private UpdateTimeBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        this.titleView = (TextView) bindings[0];
        this.timePicker = (TimePicker) bindings[1];
        this.saveButton = (Button) bindings[2];
        setRootTag(root);
    }
}
