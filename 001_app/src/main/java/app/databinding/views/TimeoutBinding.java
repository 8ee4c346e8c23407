/*
 * Gives the timeout dialog typed references to its title, its timeout input and its cancel and
 * save buttons. The public constructor collects the four views by id into an array through
 * mapBindings. The private constructor casts each slot into its field and then tags the root. No
 * values are bound, so reading and saving the input is left to the dialog.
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
 * The views of layout/dialog_timeout.xml (TimeoutDialog), found by id.
 */
public class TimeoutBinding extends ViewOnlyBinding {

    /**
     * Each id's number is its slot in the bindings array, from 0 to 3, matching the cast order in
     * the private constructor.
     */
    private static final SparseIntArray viewsWithIds;
    static {
        viewsWithIds = new SparseIntArray();
        viewsWithIds.put(R.id.titleView, 0);
        viewsWithIds.put(R.id.timeoutInput, 1);
        viewsWithIds.put(R.id.cancelButton, 2);
        viewsWithIds.put(R.id.saveButton, 3);
    }

    public final TextView titleView;
    public final EditText timeoutInput;
    public final Button cancelButton;
    public final Button saveButton;

    public TimeoutBinding(DataBindingComponent bindingComponent, View root) {
        // The array size 4 must cover the highest slot in viewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, null, viewsWithIds));
    }

    private TimeoutBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        this.titleView = (TextView) bindings[0];
        this.timeoutInput = (EditText) bindings[1];
        this.cancelButton = (Button) bindings[2];
        this.saveButton = (Button) bindings[3];
        setRootTag(root);
    }
}
